package com.evrevia.spineart.UTILS.POJOs;

/**
 * Row data for a plain list entry: an id and the title shown.
 */
public class PojoLoaners {

    private int id;
    private String titulo;

    public PojoLoaners(int id, String titulo){
        this.id = id;
        this.titulo = titulo;
    }

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }
}

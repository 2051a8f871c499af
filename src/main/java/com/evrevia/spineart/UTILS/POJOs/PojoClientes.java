package com.evrevia.spineart.UTILS.POJOs;

/**
 * Row data for a client: its server id and its name in titulo.
 */
public class PojoClientes {

    private int id;
    private String titulo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}

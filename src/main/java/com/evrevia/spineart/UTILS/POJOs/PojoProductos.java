package com.evrevia.spineart.UTILS.POJOs;

/**
 * Row data for a catalogue product: its server id, title and reference.
 */
public class PojoProductos {

    private int id;
    private String titulo;
    private String ref;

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

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}

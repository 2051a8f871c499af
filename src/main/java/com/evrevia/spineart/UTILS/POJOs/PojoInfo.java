package com.evrevia.spineart.UTILS.POJOs;

/**
 * Row data for a PDF document: its title and the asset file name in url.
 */
public class PojoInfo {

    private int id;
    private String titulo;
    private String url;

    public PojoInfo(int id, String titulo, String url){
        this.id = id;
        this.titulo = titulo;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getUrl() {
        return url;
    }
}

package com.evrevia.spineart.UTILS.POJOs;

/**
 * Row data for a line of an order read from the server. id stays 0 for a line entered by hand;
 * producto is the reference, and the text "null" when it has none.
 */
public class PojoProductosMisPedidos {

    private int id;
    private String titulo;
    private String producto;
    private String categoria;
    private String cantidad;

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

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }
}

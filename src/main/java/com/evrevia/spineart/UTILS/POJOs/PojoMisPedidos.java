package com.evrevia.spineart.UTILS.POJOs;

/**
 * Row data for one of the user's orders. etiquetaConcatenada is the HTML label shown in the list.
 */
public class PojoMisPedidos {

    private int id;
    private String numPedido;
    private String cliente;
    private String etiquetaConcatenada;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumPedido() {
        return numPedido;
    }

    public void setNumPedido(String numPedido) {
        this.numPedido = numPedido;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getEtiquetaConcatenada() {
        return etiquetaConcatenada;
    }

    public void setEtiquetaConcatenada(String etiquetaConcatenada) {
        this.etiquetaConcatenada = etiquetaConcatenada;
    }
}

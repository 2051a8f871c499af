/*
 * Holds one added product: an id, a title, a reference text, a quantity and a second id named
 * id_bd, each with a getter and setter. The constructors differ only in which fields they fill,
 * and fields they leave out keep Java defaults, null for ref and 0 for id_bd.
 */
package com.evrevia.spineart.UTILS.POJOs;

public class PojoProductosAgregados {

    private int id;
    /**
     * The added-products adapter filters on this title with toLowerCase, so it must be non-null by
     * the time filter runs.
     */
    private String titulo;
    private String ref;
    private int cantidad;
    private int id_bd;

    public PojoProductosAgregados(){}

    public PojoProductosAgregados(int id, String titulo, String ref, int cantidad){
        this.id = id;
        this.titulo = titulo;
        this.ref = ref;
        this.cantidad = cantidad;
    }

    /**
     * ref stays null here, and the added-products adapter passes getRef straight to setText.
     */
    public PojoProductosAgregados(int id, String titulo, int cantidad, int id_bd){
        this.id = id;
        this.titulo = titulo;
        this.cantidad = cantidad;
        this.id_bd = id_bd;
    }

    public PojoProductosAgregados(int id, String titulo, String ref, int cantidad, int id_bd){
        this.id = id;
        this.titulo = titulo;
        this.ref = ref;
        this.cantidad = cantidad;
        this.id_bd = id_bd;
    }

    /**
     * Leaves ref null and id_bd at 0.
     */
    public PojoProductosAgregados(int id, String titulo, int cantidad){
        this.id = id;
        this.titulo = titulo;
        this.cantidad = cantidad;
    }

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

    public int getCantidad() {
        return cantidad;
    }

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public int getId_bd() {
        return id_bd;
    }

    public void setId_bd(int id_bd) {
        this.id_bd = id_bd;
    }
}

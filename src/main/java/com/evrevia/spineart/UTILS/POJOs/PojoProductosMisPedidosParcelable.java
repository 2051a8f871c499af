/*
 * Carries an order line across screens as a Parcel. writeToParcel flattens the five fields, and
 * the Parcel constructor, reached through CREATOR, rebuilds them in the same order. To fill one by
 * hand, use the public empty constructor and then the setters.
 */
package com.evrevia.spineart.UTILS.POJOs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The same line as PojoProductosMisPedidos, Parcelable so that a whole order can be handed to the
 * next screen under the key "arraylist".
 */
public class PojoProductosMisPedidosParcelable implements Parcelable {

    private int id;
    private String titulo;
    private String producto;
    private String categoria;
    private String cantidad;

    public PojoProductosMisPedidosParcelable(){}

    /**
     * Fields are read back in exactly the order writeToParcel writes them: id as an int, then four
     * strings. Changing one side without the other shifts every later field.
     */
    protected PojoProductosMisPedidosParcelable(Parcel in) {
        id = in.readInt();
        titulo = in.readString();
        producto = in.readString();
        categoria = in.readString();
        cantidad = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild single instances and
     * arrays, for example when a list of these is read back from an Intent extra.
     */
    public static final Creator<PojoProductosMisPedidosParcelable> CREATOR = new Creator<PojoProductosMisPedidosParcelable>() {
        @Override
        public PojoProductosMisPedidosParcelable createFromParcel(Parcel in) {
            return new PojoProductosMisPedidosParcelable(in);
        }

        @Override
        public PojoProductosMisPedidosParcelable[] newArray(int size) {
            return new PojoProductosMisPedidosParcelable[size];
        }
    };

    /**
     * Returns zero because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(titulo);
        dest.writeString(producto);
        dest.writeString(categoria);
        dest.writeString(cantidad);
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

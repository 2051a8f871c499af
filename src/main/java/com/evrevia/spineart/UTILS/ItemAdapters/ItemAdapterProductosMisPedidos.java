/*
 * Shows a read-only list of the products in an order, each row with title, product and quantity,
 * reusing the row layout of the added-products adapter. getCount, getItem and getView read the
 * caller's list directly, and rows are recycled through a ViewHolder kept in the view tag. Unlike
 * the added-products adapter it has no filter method.
 */
package com.evrevia.spineart.UTILS.ItemAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.POJOs.PojoProductosMisPedidos;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapterProductosMisPedidos extends BaseAdapter {

    /**
     * The caller's list object itself, so changes made to it by the caller show up once the
     * adapter is notified.
     */
    private List<PojoProductosMisPedidos> listaNombres = null;
    private ArrayList<PojoProductosMisPedidos> arrayNombres;
    LayoutInflater layoutInflater;
    Context context;

    public ItemAdapterProductosMisPedidos(Context context, List<PojoProductosMisPedidos> listaNombres){
        this.context = context;
        this.listaNombres = listaNombres;

        layoutInflater = LayoutInflater.from(context);

        /*Creo nuestro array list que me servira para copiar los datos obtenidos*/
        this.arrayNombres = new ArrayList<PojoProductosMisPedidos>();
        this.arrayNombres.addAll(listaNombres);
    }

    @Override
    public int getCount() {
        return listaNombres.size();
    }

    @Override
    public Object getItem(int position) {
        return listaNombres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // Inflation and view lookups happen only for a fresh row; a recycled row already carries
        // its ViewHolder in the tag.
        if (convertView == null) {
            /*Creo la instancia del viewholder*/
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.itemadapter_productos_agregados, null);

            viewHolder.layoutNotificacion = (LinearLayout) convertView.findViewById(R.id.layoutNotificacion);
            viewHolder.textViewTitulo = (TextView) convertView.findViewById(R.id.text_view_titulo);
            viewHolder.textViewProducto = (TextView) convertView.findViewById(R.id.text_view_producto);
            viewHolder.textViewCantidad = (TextView) convertView.findViewById(R.id.text_view_cantidad);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textViewTitulo.setText(listaNombres.get(position).getTitulo());
        // A product equal to the four-letter text "null" is shown as empty, and the else branch
        // also clears text left from a recycled row. equals is called on the getter's result, so
        // that result must not be a Java null.
        if (!listaNombres.get(position).getProducto().equals("null")){
            viewHolder.textViewProducto.setText(listaNombres.get(position).getProducto());
        }else{
            viewHolder.textViewProducto.setText("");
        }
        // String.valueOf is needed because setText(int) would treat the quantity as a string
        // resource id.
        viewHolder.textViewCantidad.setText(String.valueOf(listaNombres.get(position).getCantidad()));

        return convertView;
    }

    public class ViewHolder{
        LinearLayout layoutNotificacion;
        TextView textViewTitulo, textViewProducto, textViewCantidad;
    }

}

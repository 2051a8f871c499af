/*
 * Shows the products of an order using the parcelable product type, each row with title, product
 * and quantity, in the same row layout as the added-products adapter. All reads go to the caller's
 * list, and rows are recycled through a ViewHolder stored in the view tag. The product text is
 * shown as given, with no check for the text "null".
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
import com.evrevia.spineart.UTILS.POJOs.PojoProductosMisPedidosParcelable;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapterProductosMisPedidosParcelable extends BaseAdapter {

    /**
     * The caller's list object itself; getCount returns its current size.
     */
    private List<PojoProductosMisPedidosParcelable> listaNombres = null;
    private ArrayList<PojoProductosMisPedidosParcelable> arrayNombres;
    LayoutInflater layoutInflater;
    Context context;

    public ItemAdapterProductosMisPedidosParcelable(Context context, List<PojoProductosMisPedidosParcelable> listaNombres){
        this.context = context;
        this.listaNombres = listaNombres;

        layoutInflater = LayoutInflater.from(context);

        /*Creo nuestro array list que me servira para copiar los datos obtenidos*/
        this.arrayNombres = new ArrayList<PojoProductosMisPedidosParcelable>();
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

        // Only a fresh row is inflated and looked up; recycled rows take their cached views from
        // the tag.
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

        // Every bound field is rewritten on each call, so a recycled row keeps no text from its
        // earlier position.
        viewHolder.textViewTitulo.setText(listaNombres.get(position).getTitulo());
        viewHolder.textViewProducto.setText(listaNombres.get(position).getProducto());
        // String.valueOf keeps the int quantity from being taken as a resource id by setText(int).
        viewHolder.textViewCantidad.setText(String.valueOf(listaNombres.get(position).getCantidad()));

        return convertView;
    }

    public class ViewHolder{
        LinearLayout layoutNotificacion;
        TextView textViewTitulo, textViewProducto, textViewCantidad;
    }
}

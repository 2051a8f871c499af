/*
 * Backs a list view of added products showing title, reference and quantity, and narrows it by a
 * case-insensitive title search. The constructor keeps the caller's list as the live data and
 * copies its items into a second list. getCount, getItem and getView read the live list, while
 * filter rebuilds it from the copy and calls notifyDataSetChanged so the view redraws.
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
import com.evrevia.spineart.UTILS.POJOs.PojoProductosAgregados;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ItemAdapterProductosAgregados extends BaseAdapter {

    /**
     * The caller's own list object, not a copy, so filter clears and refills that list as well.
     */
    private List<PojoProductosAgregados> listaNombres = null;
    private ArrayList<PojoProductosAgregados> arrayNombres;
    LayoutInflater layoutInflater;
    Context context;

    public ItemAdapterProductosAgregados(Context context, List<PojoProductosAgregados> listaNombres){
        this.context = context;
        this.listaNombres = listaNombres;

        layoutInflater = LayoutInflater.from(context);

        /*Creo nuestro array list que me servira para copiar los datos obtenidos*/
        this.arrayNombres = new ArrayList<PojoProductosAgregados>();
        // Snapshot taken once here; filter refills from it, so items added to the list after
        // construction are lost on the next filter call.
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

        // Rows are inflated and their views looked up only when no recycled view exists; recycled
        // rows get their ViewHolder back from the tag.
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
        viewHolder.textViewProducto.setText(listaNombres.get(position).getRef());
        // String.valueOf keeps this on setText(CharSequence); setText(int) would read the quantity
        // as a string resource id.
        viewHolder.textViewCantidad.setText(String.valueOf(listaNombres.get(position).getCantidad()));

        return convertView;
    }

    public class ViewHolder{
        LinearLayout layoutNotificacion;
        TextView textViewTitulo, textViewProducto, textViewCantidad;
    }

    /**
     * Example: titles "Tornillo" and "Tuerca" with "TOR" give "tor", which keeps only "Tornillo";
     * an empty string restores every snapshot item, and a null argument or a null title throws
     * NullPointerException.
     */
    public void filter(String charText){
        charText = charText.toLowerCase(Locale.getDefault());
        listaNombres.clear();
        if (charText.length() == 0){
            listaNombres.addAll(arrayNombres);
        }else{
            for (PojoProductosAgregados pojoProductosAgregados: arrayNombres){
                if (pojoProductosAgregados.getTitulo().toLowerCase(Locale.getDefault()).contains(charText)){
                    listaNombres.add(pojoProductosAgregados);
                }
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Backs a ListView of PojoProductos, each row inflated from itemadapter_productos_agregados and
 * showing the product's title and its reference in two text views. The caller's list is displayed
 * and rewritten by filter, which rebuilds it from a copy taken once in the constructor, so a
 * filter can only bring back products that were there at construction.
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
import com.evrevia.spineart.UTILS.POJOs.PojoProductos;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows catalogue products with title and reference, and can narrow the visible rows to titles
 * containing a query.
 */
public class ItemAdapterProductos extends BaseAdapter {

    /**
     * The displayed list, read by getCount, getItem and getView. After filter it holds only the
     * matches.
     */
    private List<PojoProductos> listaNombres = null;
    private ArrayList<PojoProductos> arrayNombres;
    LayoutInflater layoutInflater;
    Context context;

    public ItemAdapterProductos(Context context, List<PojoProductos> listaNombres){
        this.context = context;
        // The caller's list is kept by reference; filter() clears and refills it.
        this.listaNombres = listaNombres;

        layoutInflater = LayoutInflater.from(context);

        /*Creo nuestro array list que me servira para copiar los datos obtenidos*/
        this.arrayNombres = new ArrayList<PojoProductos>();
        // Copies the references into a new list, so filter can clear the displayed list and still
        // rebuild from this one.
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
        // Position, not product id: after filtering, the same product can have a different item
        // id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            /*Creo la instancia del viewholder*/
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.itemadapter_productos_agregados, null);

            viewHolder.layoutNotificacion = (LinearLayout) convertView.findViewById(R.id.layoutNotificacion);
            viewHolder.textViewTitulo = (TextView) convertView.findViewById(R.id.text_view_titulo);
            viewHolder.textViewProducto = (TextView) convertView.findViewById(R.id.text_view_producto);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both text views are rewritten on every call, so a recycled row shows only the current
        // product.
        viewHolder.textViewTitulo.setText(listaNombres.get(position).getTitulo());
        viewHolder.textViewProducto.setText(listaNombres.get(position).getRef());

        return convertView;
    }

    public class ViewHolder{
        LinearLayout layoutNotificacion;
        TextView textViewTitulo, textViewProducto;
    }

    /**
     * Matches only the title, never the reference: a product titled Tornillo pedicular with ref
     * TP-45 is kept for the query torn but dropped for TP-45. Both sides are lowercased in the
     * device locale, and an empty query restores the whole copy.
     */
    public void filter(String charText){
        charText = charText.toLowerCase(Locale.getDefault());
        listaNombres.clear();
        if (charText.length() == 0){
            listaNombres.addAll(arrayNombres);
        }else{
            for (PojoProductos pojoProductos: arrayNombres){
                if (pojoProductos.getTitulo().toLowerCase(Locale.getDefault()).contains(charText)){
                    listaNombres.add(pojoProductos);
                }
            }
        }
        notifyDataSetChanged();
    }
}

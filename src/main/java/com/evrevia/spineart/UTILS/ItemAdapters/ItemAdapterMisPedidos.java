package com.evrevia.spineart.UTILS.ItemAdapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.POJOs.PojoMisPedidos;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the user's orders by their HTML label (order number in bold and client), and can narrow
 * the visible rows to labels containing a query.
 */
public class ItemAdapterMisPedidos extends BaseAdapter {

    private List<PojoMisPedidos> listaNombres = null;
    private ArrayList<PojoMisPedidos> arrayNombres;
    LayoutInflater layoutInflater;
    Context context;

    public ItemAdapterMisPedidos(Context context, List<PojoMisPedidos> listaNombres){
        this.context = context;
        // The caller's list is kept by reference; filter() clears and refills it.
        this.listaNombres = listaNombres;

        layoutInflater = LayoutInflater.from(context);

        /*Creo nuestro array list que me servira para copiar los datos obtenidos*/
        this.arrayNombres = new ArrayList<PojoMisPedidos>();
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

        if (convertView == null) {
            /*Creo la instancia del viewholder*/
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.itemadapter_loaners, null);

            viewHolder.layoutNotificacion = (LinearLayout) convertView.findViewById(R.id.layoutNotificacion);
            viewHolder.textViewTitulo = (TextView) convertView.findViewById(R.id.text_view_titulo);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textViewTitulo.setText(Html.fromHtml(listaNombres.get(position).getEtiquetaConcatenada()));

        return convertView;
    }

    public class ViewHolder{
        LinearLayout layoutNotificacion;
        TextView textViewTitulo;
    }

    public void filter(String charText){
        // The label is matched as the text shown, without its HTML tags.
        // Query and titles are both lowercased in the device locale, so matching ignores case. An
        // empty query puts back every snapshot item.
        charText = charText.toLowerCase(Locale.getDefault());
        listaNombres.clear();
        if (charText.length() == 0){
            listaNombres.addAll(arrayNombres);
        }else{
            for (PojoMisPedidos pojoMisPedidos: arrayNombres){
                if (Html.fromHtml(pojoMisPedidos.getEtiquetaConcatenada()).toString().toLowerCase(Locale.getDefault()).contains(charText)){
                    listaNombres.add(pojoMisPedidos);
                }
            }
        }
        notifyDataSetChanged();
    }
}

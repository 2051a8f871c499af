/*
 * Adapts a list of PojoLoaners to a ListView. The count, items and rows all read the list given to
 * the constructor, and getView fills one recycled row per position with that entry's title. Unlike
 * the other adapters, it keeps no snapshot copy and has no filter.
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
import com.evrevia.spineart.UTILS.POJOs.PojoLoaners;

import java.util.List;

/**
 * Shows the titles of a fixed menu or category list, one row each.
 */
public class ItemAdapterLoaners extends BaseAdapter {

    private List<PojoLoaners> listaNombres = null;
    LayoutInflater layoutInflater;
    Context context;

    public ItemAdapterLoaners(Context context, List<PojoLoaners> listaNombres){
        this.context = context;
        // The caller's list is kept by reference.
        this.listaNombres = listaNombres;

        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listaNombres.size();
    }

    @Override
    public Object getItem(int position) {
        return listaNombres.get(position);
    }

    /**
     * The id is the position itself, so it identifies an entry only while the list order stays the
     * same.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled. A new row is inflated only when the ListView offers none, and its views
     * are looked up once and kept in a ViewHolder stored as the row's tag. A reused row then skips
     * findViewById.
     */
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

        viewHolder.textViewTitulo.setText(listaNombres.get(position).getTitulo());

        return convertView;
    }

    public class ViewHolder{
        LinearLayout layoutNotificacion;
        TextView textViewTitulo;
    }
}

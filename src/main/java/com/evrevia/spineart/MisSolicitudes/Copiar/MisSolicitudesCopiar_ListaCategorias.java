/*
 * Shows a full-screen list of four fixed categories. When one is tapped and a network is
 * connected, it opens MisSolicitudesCopiar_ListaProductos with that category's id and title as
 * string extras; otherwise it shows a toast. Back opens MisSolicitudesCopiar_GestionarPedido with
 * no extras.
 */
package com.evrevia.spineart.MisSolicitudes.Copiar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterLoaners;
import com.evrevia.spineart.UTILS.POJOs.PojoLoaners;

import java.util.ArrayList;

public class MisSolicitudesCopiar_ListaCategorias extends Activity
{

    private ListView listView;

    ArrayList<PojoLoaners> listadoCategorias;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, so fullScreen must stay
        // ahead of it.
        fullScreen();
        setContentView(R.layout.solicitud_material_lista_categorias);
        findViewByIds();
    }

    private void findViewByIds()
    {
        listView = (ListView) findViewById(R.id.listaCategorias);

        // The list is filled as soon as the ListView is found, so it is ready before the first
        // frame.
        rellenarListaManual();
    }

    public void rellenarListaManual()
    {
        // Ids 1 to 4 sit at positions 0 to 3, so a tap on position 2 sends id "3" and title
        // "COMPONENTES".
        listadoCategorias = new ArrayList<PojoLoaners>(); // creo la lista que ocuparemos para rellenar inicialmente
        listadoCategorias.add(new PojoLoaners(1,"INSTRUMENTAL"));
        listadoCategorias.add(new PojoLoaners(2,"IMPLANTES"));
        listadoCategorias.add(new PojoLoaners(3,"COMPONENTES"));
        listadoCategorias.add(new PojoLoaners(4,"ACCESORIOS"));

        ItemAdapterLoaners adapter = new ItemAdapterLoaners(this, listadoCategorias); //creamos el objeto adaptador con la lista pre hecha
        listView.setAdapter(adapter); //le pasamos el objeto adaptado al ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() //ahora programamos el evento onclicklistener
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter is built from listadoCategorias, so the clicked position indexes
                // that same list.
                cambiaActivity(position);
            }
        });
    }

    public void cambiaActivity(int i)
    {
        // Connectivity is checked on each tap, because the next screen loads its products from the
        // network.
        if (verificarConexion()) {

            Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_ListaProductos.class);
            // All four cases put the same two extras read from the tapped item; any other position
            // would start the screen without them.
            switch (i)
            {
                case 0:
                    // The id is sent as text because the product list reads it back with
                    // getString.
                    intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(i).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner), String.valueOf(listadoCategorias.get(i).getTitulo()));
                    break;

                case 1:
                    intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(i).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner), String.valueOf(listadoCategorias.get(i).getTitulo()));
                    break;

                case 2:
                    intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(i).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner), String.valueOf(listadoCategorias.get(i).getTitulo()));;
                    break;

                case 3:
                    intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(i).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner), String.valueOf(listadoCategorias.get(i).getTitulo()));
                    break;
            }
            startActivity(intent);
        }
        else
        {
            Toast.makeText(this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Starts a new order-management screen without finishing this one, so this list stays on
        // the back stack.
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarPedido.class);
        startActivity(intent);
    }

    private void fullScreen()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //metodo para validar si el celular posee o internet en el momento de acceder a esta activity
    public boolean verificarConexion(){

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info != null && info.isConnected())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}

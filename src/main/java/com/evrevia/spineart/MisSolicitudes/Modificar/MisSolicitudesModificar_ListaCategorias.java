/*
 * Shows a fixed list of four material categories, each with an id from 1 to 4 and a title. Tapping
 * a row first checks for a network connection. With a connection, it opens
 * MisSolicitudesModificar_ListaProductos and passes that category's id and title as string extras.
 * Without one, it shows a toast and stays. Pressing back opens
 * MisSolicitudesModificar_GestionarPedido and finishes this screen.
 */
package com.evrevia.spineart.MisSolicitudes.Modificar;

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

public class MisSolicitudesModificar_ListaCategorias extends Activity{

    /**
     * Built once in rellenarListaManual; the index of each element equals the row position the
     * click listener receives.
     */
    ArrayList<PojoLoaners> listadoCategorias;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullScreen calls requestWindowFeature, which Android only accepts before setContentView,
        // so this order must be kept.
        fullScreen();
        setContentView(R.layout.solicitud_material_lista_categorias);
        findViewByIds();
    }

    private void findViewByIds() {
        listView = findViewById(R.id.listaCategorias);
        // The list is filled here because listView has only just been assigned and the adapter
        // needs it.
        rellenarListaManual();
    }

    public void rellenarListaManual(){
        listadoCategorias = new ArrayList<PojoLoaners>();
        // Position 0 maps to id 1 and INSTRUMENTAL; each later position adds one to the id.
        listadoCategorias.add(new PojoLoaners(1, "INSTRUMENTAL"));
        listadoCategorias.add(new PojoLoaners(2, "IMPLANTES"));
        listadoCategorias.add(new PojoLoaners(3, "COMPONENTES"));
        listadoCategorias.add(new PojoLoaners(4, "ACCESORIOS"));

        ItemAdapterLoaners adaptador = new ItemAdapterLoaners(this, listadoCategorias);
        listView.setAdapter(adaptador);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                cambiaActivity(position);
            }
        });
    }

    public void cambiaActivity(final int position){
        if(verificarConexion()){
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_ListaProductos.class);
            // Cases 0 to 3 put the same two extras, taken from the tapped element. For example,
            // position 2 sends id "3" and title "COMPONENTES". The default branch adds no extras,
            // and it cannot be reached while the list has only four rows.
            switch(position){
                case 0:
                    intent.putExtra(getString(R.string.bundle_id_loaner),String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner),String.valueOf(listadoCategorias.get(position).getTitulo()));
                    break;
                case 1:
                    intent.putExtra(getString(R.string.bundle_id_loaner),String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner),String.valueOf(listadoCategorias.get(position).getTitulo()));
                    break;
                case 2:
                    intent.putExtra(getString(R.string.bundle_id_loaner),String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner),String.valueOf(listadoCategorias.get(position).getTitulo()));
                    break;
                case 3:
                    intent.putExtra(getString(R.string.bundle_id_loaner),String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_loaner),String.valueOf(listadoCategorias.get(position).getTitulo()));
                    break;
                default:
                    break;
            }
            // The product list is started whenever there is a connection, even from the default
            // branch.
            startActivity(intent);
        }else{
            // Without a connection, nothing is started and the user stays on the category list.
            Toast.makeText(this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    //ACCION AL PRESIONAR BOTON BACK DE ANDROID
    @Override
    public void onBackPressed() {
        // Back starts GestionarPedido as a new activity and finishes this one, so this screen
        // does not stay in the back stack.
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarPedido.class);
        startActivity(intent);
        finish();
    }

    //ESCONDE LA BARRA DE NOTIFICACIÓN DE ANDROID (EL DE ARRIBA CON LOS ICONOS)
    private void fullScreen(){
        // Hides the title bar and sets the fullscreen window flag; the caller must run this before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //VERIFICAR SI HAY CONEXION A INTERNET
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Returns true only for an active network that reports itself connected.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }
}

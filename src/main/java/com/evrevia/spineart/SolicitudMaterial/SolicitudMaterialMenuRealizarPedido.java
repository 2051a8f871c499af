/*
 * Shows a fixed two-entry menu for starting an order. The entries are built locally as PojoLoaners
 * items and shown through ItemAdapterLoaners. A tap first checks connectivity. Position 0 then
 * opens a new order and position 1 the list of past orders to copy from.
 */
package com.evrevia.spineart.SolicitudMaterial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_MisSolicitudesLista;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterClientes;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterLoaners;
import com.evrevia.spineart.UTILS.POJOs.PojoLoaners;

import java.util.ArrayList;

public class SolicitudMaterialMenuRealizarPedido extends Activity {

    ArrayList <PojoLoaners> listadoCategorias;
    private ListView listView;
    public static ItemAdapterClientes adapter;

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fullScreen();
        setContentView(R.layout.solicitud_material_menu_realizar_pedido);

        findViewByIds();

        // LLAMADA METODOS
        rellenarListaManual();
    }

    private void findViewByIds() {
        listView = (ListView) findViewById(R.id.listaBotones);
    }

    public void rellenarListaManual(){

        listadoCategorias = new ArrayList<>();

        // The numeric ids are only stored in the items. Navigation depends on list position, so
        // reordering these adds changes which screen each entry opens.
        listadoCategorias.add(new PojoLoaners(1, "NUEVA SOLICITUD"));
        listadoCategorias.add(new PojoLoaners(2, "COPIAR SOLICITUD"));

        listView.setAdapter(new ItemAdapterLoaners(this, listadoCategorias));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                //Verificamos primero el acceso a internet
                if (verificarConexion()) {

                    Intent intent = null;

                    // Position maps to a target screen: 0 opens SolicitudMaterialGestionarPedido,
                    // and 1 opens the copy-from-past-orders list.
                    switch (position){
                        case 0:
                            intent = new Intent(getApplicationContext(), SolicitudMaterialGestionarPedido.class);
                            break;

                        case 1:
                            intent = new Intent(getApplicationContext(), SolicitudMaterialCopiarSolicitud_MisSolicitudesLista.class);
                            break;
                    }

                    // Positions without a case leave intent null, so nothing starts.
                    if (intent != null)
                        startActivity(intent);
                }

                else{
                    Toast.makeText(SolicitudMaterialMenuRealizarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void inicializarSharedPreferences() {
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True only with an active, connected network.
     */
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return ((networkInfo != null) && (networkInfo.isConnected()));
    }
}

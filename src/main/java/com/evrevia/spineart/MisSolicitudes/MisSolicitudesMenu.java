/*
 * Shows a fixed four-option menu for one request and sends each tap to the matching screen.
 * onCreate reads the request id and number passed by MisSolicitudesLista, inflates the menu
 * layout, and lets rellenarListaManual build the VER, ELIMINAR, MODIFICAR and COPIAR rows. On a
 * tap, after a connectivity check, the list position picks the target activity and both extras are
 * forwarded unchanged. Delete and modify are refused with a toast when the request number starts
 * with "CO".
 */
package com.evrevia.spineart.MisSolicitudes;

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
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar;
import com.evrevia.spineart.MisSolicitudes.Modificar.MisSolicitudesModificar;
import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterLoaners;
import com.evrevia.spineart.UTILS.POJOs.PojoLoaners;

import java.util.ArrayList;

public class MisSolicitudesMenu extends Activity {

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    private ListView listView;

    ArrayList<PojoLoaners> listadoCategorias;

    Bundle bundle;
    String bundle_num_pedido;
    String bundle_id_pedido;

    TextView tvTituloSeccion;

    /**
     * Holds the request number split into single characters. It is rebuilt on every tap.
     */
    String[] comprobacionNum_pedido;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, both fields stay null.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle_id_pedido = bundle.getString(getString(R.string.bundle_id_pedido));
            bundle_num_pedido = bundle.getString(getString(R.string.bundle_num_pedido));
        }


        fullScreen();
        inicializarSharedPreferences();

        // This layout's title is replaced with "MIS SOLICITUDES" in findViewByIds.
        setContentView(R.layout.solicitud_material_menu_realizar_pedido);
        findViewByIds();
        rellenarListaManual();
    }

    private void findViewByIds() {
        tvTituloSeccion = (TextView) findViewById(R.id.tvTituloSeccion);
        tvTituloSeccion.setText("MIS SOLICITUDES");

        listadoCategorias = new ArrayList<>();

        listView = (ListView) findViewById(R.id.listaBotones);

    }

    /**
     * The switch in onItemClick relies on this row order: position 0 is VER, 1 is ELIMINAR, 2 is
     * MODIFICAR and 3 is COPIAR. Reordering these rows means reordering the cases.
     */
    public void rellenarListaManual() {
        listadoCategorias = new ArrayList<>();

        listadoCategorias.add(new PojoLoaners(1, "VER"));
        listadoCategorias.add(new PojoLoaners(2, "ELIMINAR"));
        listadoCategorias.add(new PojoLoaners(3, "MODIFICAR"));
        listadoCategorias.add(new PojoLoaners(4, "COPIAR"));

        listView.setAdapter(new ItemAdapterLoaners(this, listadoCategorias));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(verificarConexion()){

                    // Separa el numero de pedido en caracteres sueltos
                    comprobacionNum_pedido = bundle_num_pedido.split("(?!^)");
                    // The pattern (?!^) matches between characters but not at the start, so "CO15"
                    // becomes ["C","O","1","5"]. The checks below compare its first two entries. i
                    // stays null when an option is refused.
                    Intent i = null;
                    switch (position){
                        case 0:
                            // VER opens MisSolicitudesDetalle without the "CO" check, and COPIAR
                            // below is also always allowed.
                            i = new Intent(getApplicationContext(), MisSolicitudesDetalle.class);
                            i.putExtra(getString(R.string.bundle_id_pedido), bundle_id_pedido);
                            i.putExtra(getString(R.string.bundle_num_pedido), bundle_num_pedido);
                            break;
                        case 1:
                            //Si el pedido ha sido validado no se permite eliminarlo
                            if(comprobacionNum_pedido[0].equals("C") && comprobacionNum_pedido[1].equals("O")){
                                Toast.makeText(MisSolicitudesMenu.this, "La solicitud ya ha sido validada y no es posible eliminarla", Toast.LENGTH_SHORT).show();
                            }else{
                                i = new Intent(getApplicationContext(), MisSolicitudesEliminar.class);
                                i.putExtra(getString(R.string.bundle_id_pedido), bundle_id_pedido);
                                i.putExtra(getString(R.string.bundle_num_pedido), bundle_num_pedido);
                            }
                            break;
                        case 2:
                            //Si el pedido ha sido validado no se permite modificarlo
                            if(comprobacionNum_pedido[0].equals("C") && comprobacionNum_pedido[1].equals("O")){
                                Toast.makeText(MisSolicitudesMenu.this, "La solicitud ya ha sido validada y no es posible modificarla", Toast.LENGTH_SHORT).show();
                            }else{
                                i = new Intent(getApplicationContext(), MisSolicitudesModificar.class);
                                i.putExtra(getString(R.string.bundle_id_pedido), bundle_id_pedido);
                                i.putExtra(getString(R.string.bundle_num_pedido), bundle_num_pedido);
                            }
                            break;
                        case 3:
                            i = new Intent(getApplicationContext(), MisSolicitudesCopiar.class);
                            i.putExtra(getString(R.string.bundle_id_pedido), bundle_id_pedido);
                            i.putExtra(getString(R.string.bundle_num_pedido), bundle_num_pedido);
                            break;
                    }

                    // i stays null after a refused delete or modify, and for any position outside
                    // 0 to 3, so nothing starts.
                    if(i != null){
                        startActivity(i);
                    }
                }else{
                    Toast.makeText(MisSolicitudesMenu.this, "Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void inicializarSharedPreferences() {
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    private void fullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns false when there is no active network or when it is not connected. The tap then only
     * shows the connection toast.
     */
    public boolean verificarConexion(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


}

/*
 * Shows the lines of one order. onCreate reads the order id and number from the Intent, sets up a
 * full-screen layout and the login preferences, then posts the order id to the server. The OkHttp
 * callback builds listadoCategorias from the JSON array and copies cliente and fecha from the rows
 * into fields. It then always hands off to the UI thread, where eventoCargaLista fills the header
 * and the list. Tapping a row opens MisSolicitudesDetalleProductos unless the row's id is 0; in
 * that case a toast says the line was entered by hand.
 */
package com.evrevia.spineart.MisSolicitudes;

import android.annotation.SuppressLint;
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

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterProductosMisPedidos;
import com.evrevia.spineart.UTILS.POJOs.PojoProductosMisPedidos;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisSolicitudesDetalle extends Activity {

    /**
     * Built on the OkHttp thread and handed to the adapter only after the callback's loop ends.
     */
    ArrayList<PojoProductosMisPedidos> listadoCategorias;
    ItemAdapterProductosMisPedidos adapter;
    PojoProductosMisPedidos pojoNotificacion;
    Bundle bundle;
    /**
     * idPedido is posted to the server and numPedido is only displayed. cliente and fecha are
     * overwritten by each parsed row, so the header shows the values from the last row.
     */
    String numPedido, idPedido, cliente, fecha;

    TextView tv_cliente, tv_fecha, tv_num_pedido;
    /**
     * Login preferences file, opened in private mode by inicializarSharedPreferences.
     */
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    String URL_mis_pedidos_detalle = "https://app.example/App/Detalle_pedido.php";

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            idPedido = bundle.getString(getString(R.string.bundle_id_pedido));
            numPedido = bundle.getString(getString(R.string.bundle_num_pedido));
        }
        // fullScreen requests a window feature, so it has to run before setContentView.
        fullScreen();
        inicializarSharedPreferences();
        setContentView(R.layout.mis_solicitudes_detalle);

        // Views must be looked up after setContentView and before the callback reaches
        // eventoCargaLista.
        findViewByIds();
        recuperarJSON();
    }

    //--------------------------------------------------------------------------------------------
    //RECUPERA EL JSON
    //--------------------------------------------------------------------------------------------
    private void recuperarJSON()
    {
        // Reset before each request so rows from an earlier load are not kept.
        listadoCategorias = new ArrayList<>();

        OkHttpClient client = new OkHttpClient();
        // The form field is named by the bundle_id_pedido string resource, the same key used to
        // read the Intent extra.
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bundle_id_pedido), idPedido)
                .build();
        Request request = new Request.Builder()
                .url(URL_mis_pedidos_detalle)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure only a toast appears; the header's client and date fields
                // and the list stay empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesDetalle.this,
                                "Por favor verifique su conexión a internet y vuelva a intentarlo",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try
                {
                    String responseStr = response.body().string();
                    JSONArray array = new JSONArray(responseStr);

                    // Each element needs string fields cliente, fecha, titulo, producto, categoria
                    // and cantidad. A missing one throws JSONException and ends the loop.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        cliente = object.getString("cliente");
                        fecha = object.getString("fecha");

                        pojoNotificacion = new PojoProductosMisPedidos();

                        // id_producto may be JSON null. In that case setId is skipped and the row
                        // keeps whatever id the POJO starts with.
                        if (!object.isNull("id_producto"))
                        {
                            // The id arrives as a string and is parsed, so "25" becomes 25.
                            int id = Integer.valueOf(object.getString("id_producto"));
                            pojoNotificacion.setId(id);
                        }

                        String titulo = object.getString("titulo");

                        String producto = object.getString("producto");

                        String categoria = object.getString("categoria");
                        String cantidad = object.getString("cantidad");

                        pojoNotificacion.setTitulo(titulo);
                        pojoNotificacion.setProducto(producto);
                        pojoNotificacion.setCategoria(categoria);
                        pojoNotificacion.setCantidad(cantidad);


                        listadoCategorias.add(pojoNotificacion);
                    }

                }
                catch (JSONException e)
                {
                    // There is no return here. The UI still receives every row parsed before the
                    // failing element; for example, a bad third element still shows the first two
                    // rows.
                    e.printStackTrace();
                }

                // Runs after both a successful parse and a parse error.
                runOnUiThread(new Runnable() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void run() {
                        eventoCargaLista();
                    }
                });
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //PARA CARGAR LA LISTA Y EL CLICK EN SUS ELEMENTOS
    //--------------------------------------------------------------------------------------------
    public void eventoCargaLista()
    {
        // These values come from the last parsed row; with an empty array they are still null.
        tv_cliente.setText(cliente);
        tv_fecha.setText(fecha);
        adapter = new ItemAdapterProductosMisPedidos(MisSolicitudesDetalle.this, listadoCategorias);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The id is compared as text. An id of 0 gives "0" and the hand-entered toast; any
                // other id opens the detail screen.
                if (!String.valueOf(listadoCategorias.get(position).getId()).equals("0")) {
                    if (verificarConexion()) {

                        Intent intent = new Intent(getApplicationContext(), MisSolicitudesDetalleProductos.class);
                        // The row's categoria is sent under the loaner key. The detail screen
                        // parses it as an integer to decide whether to show its components button.
                        intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(position).getCategoria()));
                        intent.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                        intent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                        startActivity(intent);

                    } else {
                        Toast.makeText(MisSolicitudesDetalle.this,
                                "Por favor verifique su conexión a internet y vuelva a intentarlo",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(MisSolicitudesDetalle.this,
                            "Este producto ha sido insertado a mano y no tiene detalle",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //ENCUENTRA LAS VISTAS
    //--------------------------------------------------------------------------------------------
    private void findViewByIds()
    {

        // The order number from the Intent is shown immediately; cliente and fecha arrive later
        // from the server.
        tv_num_pedido = (TextView) findViewById(R.id.tvCliente);
        tv_num_pedido.setText(numPedido);

        tv_fecha = (TextView) findViewById(R.id.tv_fecha);

        tv_cliente = (TextView) findViewById(R.id.tv_cliente);

        listView = (ListView) findViewById(R.id.listaPedidos);
    }

    //--------------------------------------------------------------------------------------------
    //SHARED PREFERENCES
    //--------------------------------------------------------------------------------------------
    private void inicializarSharedPreferences()
    {
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    //--------------------------------------------------------------------------------------------
    //PANTALLA FULL Y VALIDAR CONEXIÓN A INTERNET
    //--------------------------------------------------------------------------------------------

    private void fullScreen()
    {
        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True only when there is an active network that reports itself connected.
     */
    public boolean verificarConexion()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        else{
            return false;
        }
    }
}

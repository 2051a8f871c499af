/*
 * Loads one order's lines from the server by posting its id, copies the header fields (client,
 * dates, note) and builds one list entry per returned element. Once parsing ends, a background
 * task inserts a new row into the local Cabeceras table and stores its row id in preferences; only
 * after that are the header views filled and the list bound. Tapping a row opens the product
 * detail if the row has a non-zero id. The modify button, after confirmation, resets the
 * "hay_registros_bd" flag and hands the list and client to the next screen.
 */
package com.evrevia.spineart.MisSolicitudes.Modificar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.spineart.MisSolicitudes.MisSolicitudesDetalleProductos;
import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterProductosMisPedidosParcelable;
import com.evrevia.spineart.UTILS.POJOs.PojoProductosMisPedidosParcelable;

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

public class MisSolicitudesModificar extends Activity {

    Bundle bundle;

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    private ListView listView;
    /**
     * Filled on the OkHttp thread in recuperarJSON and read on the UI thread only after the insert
     * task has finished.
     */
    ArrayList<PojoProductosMisPedidosParcelable> listadoCategorias;
    PojoProductosMisPedidosParcelable pojoNotificacion;
    ItemAdapterProductosMisPedidosParcelable adapter;
    String URL_mis_pedidos_detalle = "https://app-server.example/App/Detalle_pedido.php";

    LinearLayout buttonModificarPedido;

    /**
     * Each element of the server reply rewrites the header fields below, so after the loop they
     * hold the last element's values.
     */
    String idPedido = "";
    String numPedido = "";
    String cliente = "";
    String fechaOperacion = "";
    String fechaEntrega = "";
    String fechaDevolucion = "";
    String idCliente = "";
    String nota = "";

    TextView tv_num_pedido;
    TextView tv_fecha;
    TextView tv_cliente;
    TextView tvNota;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        // Without extras, idPedido stays "" and is posted and stored as such.
        if (bundle != null) {
            idPedido = bundle.getString(getString(R.string.bundle_id_pedido));
            numPedido = bundle.getString(getString(R.string.bundle_num_pedido));
        }
        // requestWindowFeature only works before content is set, so this must come before
        // setContentView.
        fullScreen();
        // Runs after the extras are read because it stores idPedido, and before recuperarJSON
        // because the insert task uses editor.
        inicializarSharedPreferences();
        setContentView(R.layout.mis_solicitudes_modificar);
        // Views must exist before recuperarJSON, whose callbacks end in eventoCargaLista writing
        // to them.
        findViewByIds();
        recuperarJSON();
    }

    /**
     * Posts the order id as a form field, turns the JSON array reply into header fields plus list
     * entries, then starts the header insert on the UI thread.
     */
    private void recuperarJSON() {
        // The list is recreated on each call, so entries never pile up across calls.
        listadoCategorias = new ArrayList<>();
        final OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add(getString(R.string.bundle_id_pedido), idPedido)
                .build();
        Request request = new Request.Builder()
                .url(URL_mis_pedidos_detalle)
                .post(body)
                .build();
        final Call call = client.newCall(request);
        // OkHttp runs these callbacks off the main thread, so every toast and view update is
        // posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesModificar.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesModificar.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String json = response.body().string();
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        idCliente = obj.getString("id_cliente");
                        cliente = obj.getString("cliente");
                        fechaOperacion = obj.getString("fecha");
                        fechaEntrega = obj.getString("fecha_entrega");
                        fechaDevolucion = obj.getString("fecha_devolucion");
                        nota = obj.getString("nota");
                        pojoNotificacion = new PojoProductosMisPedidosParcelable();
                        // When id_producto is null the id is not set; rows whose id later reads
                        // "0" are treated as entered by hand.
                        if(!obj.isNull("id_producto")){
                            int idProducto = Integer.valueOf(obj.getString("id_producto"));
                            pojoNotificacion.setId(idProducto);
                        }
                        final String titulo = obj.getString("titulo");
                        final String producto = obj.getString("producto");
                        final String categoria = obj.getString("categoria");
                        final String cantidad = obj.getString("cantidad");
                        Log.i("+titulo: " + titulo, "");
                        Log.i("+producto: " + producto, "");
                        pojoNotificacion.setTitulo(titulo);
                        pojoNotificacion.setProducto(producto);
                        pojoNotificacion.setCategoria(categoria);
                        pojoNotificacion.setCantidad(cantidad);
                        listadoCategorias.add(pojoNotificacion);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MisSolicitudesModificar.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MisSolicitudesModificar.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Reached only when the whole array parsed without error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        crearCabeceraSoloCliente();
                    }
                });
            }
        });
    }

    private void crearCabeceraSoloCliente() {
        new InitTaskInsertar ().execute();
    }

    /**
     * Inserts one Cabeceras row built from the parsed header fields on a background thread, then
     * fills the screen on the UI thread.
     */
    class InitTaskInsertar extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            DatabaseSpineart admin = new DatabaseSpineart(MisSolicitudesModificar.this);
            SQLiteDatabase db = admin.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("fecha_entrega", fechaEntrega);
            values.put("fecha_operacion", fechaOperacion);
            values.put("fecha_devolucion", fechaDevolucion);
            values.put("id_cliente", idCliente);
            values.put("nota", nota);
            // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is
            // stored either way.
            Long idCabecera = db.insert("Cabeceras", null, values);

            // Remember the new header row so later order lines can reference it
            editor.putLong(getString(R.string.bundle_id_cabecera), idCabecera);
            // commit writes synchronously, so the id is saved before onPostExecute opens any other
            // screen.
            editor.commit();
            db.close();
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so touching views here is allowed.
            eventoCargaLista();
        }
    }

    /**
     * Shows the client, date and note and binds the parsed list, so these views stay empty until
     * the insert task ends.
     */
    public void eventoCargaLista(){
        tv_cliente.setText(cliente);
        tv_fecha.setText(fechaOperacion);
        tvNota.setText(nota);
        adapter = new ItemAdapterProductosMisPedidosParcelable(this, listadoCategorias);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is compared as text: an id of 0 shows the hand-entered toast, while an id
                // such as 17 opens the detail screen if a network is up.
                if(!String.valueOf(listadoCategorias.get(position).getId()).equals("0")) {
                    if (verificarConexion()) {
                        Intent intent = new Intent(getApplicationContext(), MisSolicitudesDetalleProductos.class);
                        // The category is sent under the loaner key, with the id and title as the
                        // product extras.
                        intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(position).getCategoria()));
                        intent.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                        intent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(MisSolicitudesModificar.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(MisSolicitudesModificar.this, "Este producto ha sido insertado a mano y no tiene detalle", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void findViewByIds() {
        // The view with id tvCliente receives the order number, set right away because it comes
        // from the extras, not the reply.
        tv_num_pedido = (TextView) findViewById(R.id.tvCliente);
        tv_num_pedido.setText(numPedido);

        tv_fecha = (TextView) findViewById(R.id.tv_fecha);
        tv_cliente = (TextView) findViewById(R.id.tv_cliente);
        tvNota = (TextView) findViewById(R.id.tvNota);

        listView = (ListView) findViewById(R.id.listaPedidos);

        buttonModificarPedido = (LinearLayout) findViewById(R.id.buttonModificarPedido);
        buttonModificarPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder altBld;
                    // The AlertStyle theme is applied only on API 21 and above; older devices get
                    // the default dialog.
                    if (Build.VERSION.SDK_INT >= 21) {
                        altBld = new AlertDialog.Builder(MisSolicitudesModificar.this, R.style.AlertStyle);
                    } else {
                        altBld = new AlertDialog.Builder(MisSolicitudesModificar.this);
                    }
                    altBld.setMessage(getString(R.string.modificar_pedido));
                    altBld.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (verificarConexion()) {
                                // Clears the flag before moving on; the product detail screen sets
                                // it to "hayRegistros" after it stores a line.
                                editor.putString(getString(R.string.hay_registros_bd), "NOhayRegistros");
                                editor.commit();
                                Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarPedido_CrearArray.class);
                                Bundle bundle = new Bundle();
                                // The list goes as a parcelable array under "arraylist", with the
                                // client name under "cliente".
                                bundle.putParcelableArrayList("arraylist", listadoCategorias);
                                bundle.putString("cliente", cliente);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                Toast.makeText(MisSolicitudesModificar.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // A null listener makes "No" just close the dialog.
                    altBld.setNegativeButton("No", null);
                    AlertDialog alert = altBld.create();
                    alert.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

    }

    private void inicializarSharedPreferences() {
        // Mode 0 is MODE_PRIVATE; the same preferences file holds the header id and the records
        // flag.
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), 0);
        editor = preferencesLogin.edit();
        // Stores the order being edited so other screens can read it from preferences.
        editor.putString(getString(R.string.id_pedido_modificando), idPedido);
        editor.commit();
    }

    private void fullScreen() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True only when an active network exists and reports connected; it does not check that the
     * server is reachable.
     */
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

}

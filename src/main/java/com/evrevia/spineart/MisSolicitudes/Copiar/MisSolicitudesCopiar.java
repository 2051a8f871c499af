/*
 * Loads the lines of an earlier order from the backend and creates a new empty order header for
 * that order's client in the local SQLite database. It then shows the lines so they can be copied
 * into a new order. onCreate reads the order id and number from the intent, and recuperarJSON
 * posts the id. Its OkHttp callback fills listadoCategorias and the client fields on a worker
 * thread, then moves to the UI thread to start InitTaskInsertar. That task inserts the Cabeceras
 * row, saves the new row id in the login preferences, and then calls eventoCargaLista, which binds
 * the list and enables copying. Confirming the copy resets the records flag and passes the list
 * and the client name to the array-building screen.
 */
package com.evrevia.spineart.MisSolicitudes.Copiar;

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

public class MisSolicitudesCopiar extends Activity {

    LinearLayout buttonCopiarProductos;
    /**
     * idCliente, cliente and fecha are written on the OkHttp callback thread and read later by
     * InitTaskInsertar and on the UI thread. Each one holds the value from the last row of the
     * response.
     */
    String idPedido, numPedido, idCliente, cliente, fecha;
    TextView tv_num_pedido, tv_cliente, tv_fecha;
    private ListView listView;
    /**
     * Lines of the fetched order, in response order. The same list object is given to the adapter
     * and, as a parcelable list, to the next screen.
     */
    ArrayList<PojoProductosMisPedidosParcelable> listadoCategorias;
    ItemAdapterProductosMisPedidosParcelable adapter;
    String URL_mis_pedidos_detalle = "https://backend.example/App/Detalle_pedido.php";
    PojoProductosMisPedidosParcelable pojoNotificacion;
    /**
     * Editor shared by the header task and the copy dialog. Each change is made durable with
     * commit() straight away.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferencesLogin;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            idPedido = bundle.getString(getString(R.string.bundle_id_pedido));
            numPedido = bundle.getString(getString(R.string.bundle_num_pedido));
        }

        // Must run before setContentView, because Android accepts requestWindowFeature only before
        // content is added to the window.
        fullScreen();
        inicializarSharedPreferences();
        setContentView(R.layout.mis_solicitudes_copiar);

        // Views are looked up, and the copy button disabled, before the request starts, so the
        // callback always finds them ready.
        findViewByIds();

        recuperarJSON();
    }

    private void recuperarJSON() {

        // Starts a new list on each load, so reloading never appends rows to an earlier result.
        listadoCategorias = new ArrayList<>();

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bundle_id_pedido), idPedido)
                .build();
        Request request = new Request.Builder()
                .url(URL_mis_pedidos_detalle)
                .post(formBody)
                .build();

        // On failure only a toast is shown, so no header row is created and the list and client
        // fields stay empty.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesCopiar.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesCopiar.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is expected to be a top-level JSON array with one object per order
                    // line.
                    final String response_string = response.body().string();

                    JSONArray json = new JSONArray(response_string);

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        // Every row repeats the client and date, so the last row wins. With an
                        // empty array these fields stay null, and the header is later inserted
                        // with a null id_cliente.
                        idCliente= jsonObject.getString("id_cliente");
                        cliente = jsonObject.getString("cliente");
                        fecha = jsonObject.getString("fecha");

                        pojoNotificacion = new PojoProductosMisPedidosParcelable();

                        // A row with a null id_producto keeps the id the new object starts with.
                        // eventoCargaLista treats an id of "0" as a hand-entered product that has
                        // no detail.
                        if (!jsonObject.isNull("id_producto")) {
                            int id_producto = Integer.valueOf(jsonObject.getString("id_producto"));
                            pojoNotificacion.setId(id_producto);
                        }

                        String titulo = jsonObject.getString("titulo");
                        String producto = jsonObject.getString("producto");
                        String categoria = jsonObject.getString("categoria");
                        String cantidad = jsonObject.getString("cantidad");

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
                    MisSolicitudesCopiar.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MisSolicitudesCopiar.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // AsyncTask must be started from the main thread, so the header creation is posted
                // there rather than run in the callback.
                MisSolicitudesCopiar.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        crearCabeceraSoloCliente();
                    }
                });
            }
        });
    }

    /**
     * The header carries only the client. Its dates and note are stored as empty strings, to be
     * filled in later in the order flow.
     */
    private void crearCabeceraSoloCliente() {
        new InitTaskInsertar().execute();
    }

    class InitTaskInsertar extends AsyncTask<Void, Integer, Boolean> {
        protected Boolean doInBackground(Void... params) {

            //Creamos el registro
            DatabaseSpineart dbDat = new DatabaseSpineart(MisSolicitudesCopiar.this);
            SQLiteDatabase db = dbDat.getWritableDatabase();

            ContentValues registroNuevo = new ContentValues();
            registroNuevo.put("fecha_entrega","");
            registroNuevo.put("fecha_operacion","");
            registroNuevo.put("fecha_devolucion","");
            registroNuevo.put("id_cliente",idCliente);
            registroNuevo.put("nota","");

            //Insertamos
            Long idInsertado = db.insert("Cabeceras", null, registroNuevo);

            //Preparamos un registro de preferencias para su uso en sucesivos fragmentos y pantallas
            editor.putLong(getString(R.string.bundle_id_cabecera), idInsertado);
            editor.commit();

            db.close();
            return true;
        }

        /**
         * Runs on the UI thread after doInBackground, so eventoCargaLista can touch views here.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            eventoCargaLista();
        }
    }

    public void eventoCargaLista(){
        // The copy is offered only now, with the whole list read and the new header stored.
        buttonCopiarProductos.setEnabled(true);
        tv_cliente.setText(cliente);
        tv_fecha.setText(fecha);

        adapter = new ItemAdapterProductosMisPedidosParcelable(this, listadoCategorias);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The id is compared as text, so only an id of exactly 0 blocks opening the
                // detail.
                if (!String.valueOf(listadoCategorias.get(position).getId()).equals("0")) {
                    if (verificarConexion()) {
                        Intent intent = new Intent(getApplicationContext(), MisSolicitudesDetalleProductos.class);
                        // The product's category is sent under the loaner key, together with its
                        // id and title.
                        intent.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(position).getCategoria()));
                        intent.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                        intent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(MisSolicitudesCopiar.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(MisSolicitudesCopiar.this, "Este producto ha sido insertado a mano y no tiene detalle", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void findViewByIds() {
        // The view with id tvCliente shows the order number here, while tv_cliente shows the
        // client name.
        tv_num_pedido = findViewById(R.id.tvCliente);
        tv_num_pedido.setText(numPedido);

        tv_fecha = findViewById(R.id.tv_fecha);
        tv_cliente = findViewById(R.id.tv_cliente);

        listView = findViewById(R.id.listaPedidos);

        buttonCopiarProductos = findViewById(R.id.buttonCopiarProductos);
        // Disabled until eventoCargaLista, so the list is not copied while it is being filled.
        buttonCopiarProductos.setEnabled(false);
        buttonCopiarProductos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    AlertDialog.Builder builder;
                    // The AlertStyle theme is applied only on Lollipop and newer; older versions
                    // get the default dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(MisSolicitudesCopiar.this, R.style.AlertStyle);
                    } else {
                        builder = new AlertDialog.Builder(MisSolicitudesCopiar.this);
                    }
                    builder.setMessage(getString(R.string.copiar_productos));
                    builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets the flag to "NOhayRegistros". The detail screen sets it to
                            // "hayRegistros" once it inserts a line.
                            editor.putString(getString(R.string.hay_registros_bd), "NOhayRegistros");
                            editor.commit();

                            Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarPedido_CrearArray.class);

                            Bundle bundle = new Bundle();
                            // putParcelableArrayList needs an ArrayList of Parcelable elements, so
                            // the list is passed as is, with no copy into another type.
                            bundle.putParcelableArrayList("arraylist", listadoCategorias);
                            bundle.putString("cliente", cliente);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    // A null listener just dismisses the dialog and leaves the stored header in
                    // place.
                    builder.setNegativeButton("No", null);
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void inicializarSharedPreferences() {
        // Same preferences file as the detail screen, so both read and write the same header id
        // and records flag.
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    private void fullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns true only when an active network reports itself connected. Whether the backend can
     * be reached is not checked.
     */
    public boolean verificarConexion() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo infoRed = connectivityManager.getActiveNetworkInfo();

        if (infoRed != null && infoRed.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}

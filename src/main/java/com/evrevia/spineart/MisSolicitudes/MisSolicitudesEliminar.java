/*
 * Shows one request's lines and lets the user delete that request after confirming. onCreate reads
 * the request id and number from the launching intent, and recuperarJSON posts the id to the
 * detail endpoint. The reply is parsed on an OkHttp background thread into listadoCategorias,
 * cliente and fecha, then eventoCargaLista binds them on the UI thread. The delete button opens a
 * yes/no dialog whose yes branch checks connectivity and calls eliminarPedido. That method posts
 * the stored user id and the request id, and only on a "true" confirmation returns to
 * MisSolicitudesLista and finishes this screen.
 */
package com.evrevia.spineart.MisSolicitudes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisSolicitudesEliminar extends Activity {

    String URL_mis_pedidos_detalle = "https://app.example/App/Detalle_pedido.php";
    String URL_mis_pedidos_eliminar = "https://app.example/App/Eliminar_pedido.php";
    /**
     * Holds the delete reply. It starts empty, so a reply that yields no confirmacion value (bad
     * JSON or an empty array) leaves it unequal to "true" and the failure message is shown.
     */
    String confirmacion = "";

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    /**
     * Set by inicializarSharedPreferences to "" when no user id is stored, and it is then posted
     * as "".
     */
    String idUsuario;
    String idPedido;
    String numPedido;
    /**
     * Written on the OkHttp thread and read on the UI thread in eventoCargaLista. Each parsed row
     * overwrites them, so the screen shows the last row's values.
     */
    String cliente;
    String fecha;

    Bundle bundle;

    TextView tv_num_pedido;
    TextView tv_fecha;
    TextView tv_cliente;

    LinearLayout buttonEliminarPedido;

    private ListView listView;
    ArrayList<PojoProductosMisPedidos> listadoCategorias;
    ItemAdapterProductosMisPedidos adapter;

    PojoProductosMisPedidos pojoNotificacion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras, idPedido and numPedido stay null and are used later as they are.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            idPedido = bundle.getString(getString(R.string.bundle_id_pedido));
            numPedido = bundle.getString(getString(R.string.bundle_num_pedido));
        }

        // fullScreen calls requestWindowFeature, which Android only accepts before setContentView,
        // so this order must stay.
        fullScreen();
        inicializarSharedPreferences();
        setContentView(R.layout.mis_solicitudes_eliminar);
        // findViewByIds needs the inflated layout and numPedido from the extras, so it comes after
        // both.
        findViewByIds();
        // Runs last because its reply writes into the views bound by findViewByIds.
        recuperarJSON();
    }

    private void recuperarJSON(){
        // A fresh list for each load. The callback appends to it and eventoCargaLista wraps it in
        // the adapter.
        listadoCategorias = new ArrayList<>();

        OkHttpClient client = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add(getString(R.string.bundle_id_pedido), idPedido)
                .build();

        Request request = new Request.Builder()
                .url(URL_mis_pedidos_detalle)
                .post(formBody)
                .build();

        // enqueue runs the call off the main thread. Both callbacks arrive on an OkHttp worker
        // thread, so all UI work is posted through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesEliminar.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesEliminar.this,
                                "Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only JSONException is caught. On a parse failure the rows read so far stay
                    // in the list, and the screen is still loaded below with them, possibly empty.
                    String responseStr = response.body().string();
                    JSONArray jsonArray = new JSONArray(responseStr);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        cliente = jsonObject.getString("cliente");
                        fecha = jsonObject.getString("fecha");
                        pojoNotificacion = new PojoProductosMisPedidos();

                        int id = 0;
                        // The id is set only when id_producto is present. For a null field the
                        // pojo keeps whatever id it starts with, and the click handler later
                        // compares that id with 0.
                        if(!jsonObject.isNull("id_producto")){
                            id = Integer.valueOf(jsonObject.getString("id_producto"));
                            pojoNotificacion.setId(id);
                        }

                        String titulo = jsonObject.getString("titulo");
                        String producto = jsonObject.getString("producto");
                        String categoria = jsonObject.getString("categoria");
                        String cantidad = jsonObject.getString("cantidad");

                        Log.i("+titulo: " + titulo, "");
                        Log.i("+producto: " +producto, "");

                        pojoNotificacion.setTitulo(titulo);
                        pojoNotificacion.setProducto(producto);
                        pojoNotificacion.setCategoria(categoria);
                        pojoNotificacion.setCantidad(cantidad);


                        listadoCategorias.add(pojoNotificacion);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try block whether or not parsing succeeded, so every reply that
                // reaches onResponse binds the list once.
                MisSolicitudesEliminar.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eventoCargaLista();
                    }
                });

            }
        });
    }

    /**
     * Must run on the UI thread. It shows cliente and fecha from the last parsed row and builds a
     * new adapter over listadoCategorias.
     */
    public void eventoCargaLista() {
        tv_cliente.setText(cliente);
        tv_fecha.setText(fecha);


        adapter = new ItemAdapterProductosMisPedidos(this, listadoCategorias);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Los productos con id 0 se han insertado a mano y no tienen detalle
                if(!String.valueOf(listadoCategorias.get(position).getId()).equals("0")){
                    // A row with a non-zero id opens MisSolicitudesDetalleProductos with categoria
                    // as the loaner extra, plus the id and titulo. For example, id 57 is sent as
                    // "57" in the product extra.
                    if(verificarConexion()){
                        Intent i = new Intent(getApplicationContext(), MisSolicitudesDetalleProductos.class);
                        i.putExtra(getString(R.string.bundle_id_loaner), String.valueOf(listadoCategorias.get(position).getCategoria()));
                        i.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                        i.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                        startActivity(i);
                    }else{
                        Toast.makeText(MisSolicitudesEliminar.this,
                                "Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo",
                                Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(MisSolicitudesEliminar.this,
                            "Este producto ha sido insertado a mano y no tiene detalle",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the user id and request id to the delete endpoint. It is reached only from the
     * dialog's yes button, after verificarConexion.
     */
    private void eliminarPedido(){
        OkHttpClient client = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add(getString(R.string.id_usuario), idUsuario)
                .add(getString(R.string.bundle_id_pedido), idPedido)
                .build();

        Request request = new Request.Builder()
                .url(URL_mis_pedidos_eliminar)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesEliminar.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesEliminar.this,
                                "Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseStr = response.body().string();
                    JSONArray jsonArray = new JSONArray(responseStr);

                    // If the array holds several objects, the last confirmacion wins. An empty
                    // array leaves confirmacion at its previous value.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        confirmacion = jsonObject.getString("confirmacion");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The decision runs on the UI thread after parsing, so both the toasts and the
                // navigation happen there.
                MisSolicitudesEliminar.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Solo se da por eliminada si el servidor lo confirma
                        if (!confirmacion.equals("true")) {
                            Toast.makeText(MisSolicitudesEliminar.this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(MisSolicitudesEliminar.this, "La solicitud se ha eliminado correctamente", Toast.LENGTH_SHORT).show();
                        // CLEAR_TOP removes the activities stacked above an existing
                        // MisSolicitudesLista, so back does not return to the menu or to this
                        // deleted request. finish() also ends this screen.
                        Intent i = new Intent(getApplicationContext(), MisSolicitudesLista.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                });

            }
        });
    }


    private void findViewByIds() {
        // The view with id tvCliente shows numPedido. tv_cliente below receives the client name
        // once the detail arrives.
        tv_num_pedido = (TextView) findViewById(R.id.tvCliente);
        tv_num_pedido.setText(numPedido);

        tv_fecha = (TextView) findViewById(R.id.tv_fecha);
        tv_cliente = (TextView) findViewById(R.id.tv_cliente);

        listView = (ListView) findViewById(R.id.listaPedidos);

        // The view with id buttonModificarPedido serves as this screen's delete button.
        buttonEliminarPedido = (LinearLayout) findViewById(R.id.buttonModificarPedido);
        buttonEliminarPedido.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any exception while building or showing the dialog is printed, and the tap then
                // does nothing else.
                try {
                AlertDialog.Builder alertBuilder;
                // From API 21 the dialog uses the R.style.AlertStyle theme. Older versions use the
                // default builder.
                if (Build.VERSION.SDK_INT >= 21) {
                    alertBuilder = new AlertDialog.Builder(
                            MisSolicitudesEliminar.this,
                            R.style.AlertStyle);
                } else {
                    alertBuilder = new AlertDialog.Builder(MisSolicitudesEliminar.this);
                }

                alertBuilder.setMessage(getString(R.string.eliminar_pedido));

                alertBuilder.setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Connectivity is checked again when the user confirms, because
                                // the network may have dropped while the dialog was open.
                                if(verificarConexion()){
                                    eliminarPedido();
                                }else{
                                    Toast.makeText(MisSolicitudesEliminar.this,
                                            "Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                // A null listener only dismisses the dialog, and nothing is deleted.
                alertBuilder.setNegativeButton("No", null);

                alertBuilder.create().show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void inicializarSharedPreferences() {
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), MODE_PRIVATE);
        editor = preferencesLogin.edit();
        // Falls back to "" when no user id has been stored in the preferences_login file.
        idUsuario = preferencesLogin.getString(getString(R.string.id_usuario),"");
    }

    private void fullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns false when there is no active network (getActiveNetworkInfo returns null) or when
     * the active one is not connected.
     */
    public boolean verificarConexion(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


}

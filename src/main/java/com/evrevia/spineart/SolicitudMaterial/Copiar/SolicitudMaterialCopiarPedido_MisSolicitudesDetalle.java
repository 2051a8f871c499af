/*
 * Shows the products of one earlier order and lets the user copy them into a new order. onCreate
 * reads the order id and number from the intent and builds the window. It then posts the id to the
 * order-detail endpoint. The JSON reply fills listadoCategorias on OkHttp's background thread, and
 * eventoCargaLista then binds that list on the UI thread. The same list feeds two actions: row
 * clicks open product detail, and the copy button sends the whole list as a parcelable ArrayList
 * to the order-lines screen.
 */
package com.evrevia.spineart.SolicitudMaterial.Copiar;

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

import com.evrevia.spineart.MisSolicitudes.MisSolicitudesDetalleProductos;
import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterProductosMisPedidosParcelable;
import com.evrevia.spineart.UTILS.POJOs.PojoProductosMisPedidosParcelable;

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

public class SolicitudMaterialCopiarPedido_MisSolicitudesDetalle extends Activity {

    PojoProductosMisPedidosParcelable pojoNotificacion;
    /**
     * Created empty by recuperarJSON before the request is sent, so the copy button never sees
     * null. Rows are appended as the reply is parsed.
     */
    ArrayList<PojoProductosMisPedidosParcelable> listadoCategorias;
    private ListView listView;
    ItemAdapterProductosMisPedidosParcelable adapter;

    String URL_mis_pedidos_detalle = "https://app.example/App/Detalle_pedido.php";
    LinearLayout buttonCopiarProductos;

    TextView tv_num_pedido, tv_fecha, tv_cliente;
    /**
     * cliente and fecha are overwritten for every JSON row, so the header shows the last row's
     * values. With three rows, tv_cliente shows the third row's "cliente".
     */
    String idPedido, numPedido, cliente, fecha;

    Bundle bundle;

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before findViewByIds, which writes numPedido into a view. idPedido
        // is later sent as the request's form value. Without extras both stay null.
        bundle=this.getIntent().getExtras();

        if (bundle != null) {
            idPedido = bundle.getString((getString(R.string.bundle_id_pedido)));
            numPedido = bundle.getString((getString(R.string.bundle_num_pedido)));
        }

        // requestWindowFeature must run before any content is set, so fullScreen has to come
        // before setContentView. findViewByIds must come after setContentView, and recuperarJSON
        // after both, because its callback writes into those views.
        fullScreen();
        inicializarSharedPreferences();

        setContentView(R.layout.solicitud_material_copiar_solicitud__mis_solicitudes_detalle);

        findViewByIds();

        // LLAMADA METODOS
        recuperarJSON();
    }

    /**
     * Sends idPedido as a form field to the order-detail endpoint. The field key is the same
     * string resource used as the bundle key. The reply is expected to be a JSON array with one
     * object per product line.
     */
    private void recuperarJSON() {

        listadoCategorias = new ArrayList<>();

        //Creacion de cliente de peticion
        OkHttpClient client = new OkHttpClient();

        //Parametros del body
        FormBody formBody = new FormBody.Builder()
                .add(getString(R.string.bundle_id_pedido), idPedido)
                .build();

        //Enviamos la request
        Request request = new Request.Builder()
                .url(URL_mis_pedidos_detalle)
                .post(formBody)
                .build();

        // enqueue runs the call off the UI thread. Both callbacks therefore reach views and toasts
        // only through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                SolicitudMaterialCopiarPedido_MisSolicitudesDetalle.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SolicitudMaterialCopiarPedido_MisSolicitudesDetalle.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json;
                try {
                    int id;
                    String titulo, producto, categoria, cantidad;

                    json = response.body().string();

                    JSONArray jsonArr = new JSONArray(json);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObject = jsonArr.getJSONObject(i);

                        cliente = jsonObject.getString("cliente");
                        fecha = jsonObject.getString("fecha");
                        pojoNotificacion = new PojoProductosMisPedidosParcelable();

                        // When id_producto is null, setId is skipped and the item keeps whatever
                        // id the POJO starts with. The click handler treats an id of 0 as a
                        // hand-entered product with no detail.
                        if (!jsonObject.isNull("id_producto")) {
                            id = Integer.valueOf(jsonObject.getString("id_producto"));
                            pojoNotificacion.setId(id);
                        }

                        titulo = jsonObject.getString("titulo");
                        producto = jsonObject.getString("producto");
                        categoria = jsonObject.getString("categoria");
                        cantidad  = jsonObject.getString("cantidad");

                        Log.i("+titulo: " + titulo, "");
                        Log.i("+producto: " + producto, "");

                        pojoNotificacion.setTitulo(titulo);
                        pojoNotificacion.setProducto(producto);
                        pojoNotificacion.setCategoria(categoria);
                        pojoNotificacion.setCantidad(cantidad);

                        listadoCategorias.add(pojoNotificacion);
                    }

                } catch (JSONException jsone) {

                    // Rows parsed before the bad one stay in the list. Execution then falls
                    // through, so eventoCargaLista still runs with that partial list.
                    jsone.printStackTrace();
                }


                SolicitudMaterialCopiarPedido_MisSolicitudesDetalle.this.runOnUiThread(new Runnable() {
                    public void run() {
                        eventoCargaLista();
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread once parsing ends. It fills the header, wraps listadoCategorias in the
     * adapter, and sets the row click rule. The click handler indexes listadoCategorias by
     * position.
     */
    public void eventoCargaLista(){

        tv_cliente.setText(cliente);
        tv_fecha.setText(fecha);

        adapter = new ItemAdapterProductosMisPedidosParcelable(this, listadoCategorias);
        listView.setAdapter(adapter);

        // A row click has three outcomes. If the id reads "0", a toast says the product has no
        // detail. If there is no connection, a connection toast is shown. Otherwise
        // MisSolicitudesDetalleProductos opens with the item's categoria under the loaner key,
        // plus its id and titulo.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Si id no sea 0
                if (!String.valueOf(listadoCategorias.get(position).getId()).equals("0")){

                    //Verificamos primero el acceso a internet
                    if (verificarConexion()) {

                        Intent intent = new Intent(getApplicationContext(), MisSolicitudesDetalleProductos.class);

                        intent.putExtra(getString(R.string.bundle_id_loaner),String.valueOf(listadoCategorias.get(position).getCategoria()));
                        intent.putExtra(getString(R.string.bundle_id_producto),String.valueOf(listadoCategorias.get(position).getId()));
                        intent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));

                        startActivity(intent);
                    }

                    else{
                        Toast.makeText(SolicitudMaterialCopiarPedido_MisSolicitudesDetalle.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                }

                else{

                    Toast.makeText(SolicitudMaterialCopiarPedido_MisSolicitudesDetalle.this, "Este producto ha sido insertado a mano y no tiene detalle", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Binds the views and gives tv_num_pedido the order number from the intent. It also wires the
     * copy button, which asks for confirmation before leaving the screen.
     */
    private void findViewByIds() {
        tv_num_pedido = (TextView) findViewById(R.id.tvCliente);
        tv_num_pedido.setText(numPedido);

        tv_fecha = (TextView) findViewById(R.id.tv_fecha);
        tv_cliente = (TextView) findViewById(R.id.tv_cliente);

        listView = (ListView) findViewById(R.id.listaPedidos);

        buttonCopiarProductos = (LinearLayout) findViewById(R.id.buttonCopiarProductos);
        buttonCopiarProductos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception while building or showing the dialog is printed, and the click is
                // otherwise ignored.
                try {

                    //ALERT DIALOG

                    AlertDialog.Builder dialogo = null;

                    // From API 21 the dialog uses the AlertStyle theme; older devices get the
                    // default theme.
                    if (Build.VERSION.SDK_INT >= 21) {
                        dialogo = new AlertDialog.Builder(SolicitudMaterialCopiarPedido_MisSolicitudesDetalle.this, R.style.AlertStyle);
                    } else {
                        dialogo = new AlertDialog.Builder(SolicitudMaterialCopiarPedido_MisSolicitudesDetalle.this);
                    }

                    dialogo.setMessage(getString(R.string.copiar_productos));
                    dialogo.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            //Verificamos primero el acceso a internet
                            if (verificarConexion()) {

                                Intent intent = new Intent(getApplicationContext(), SolicitudMaterialCopiarSolicitud_LineasDePedido.class);

                                Bundle bundle = new Bundle();
                                // putParcelableArrayList needs an ArrayList of Parcelable, so the
                                // POJO type must stay Parcelable. The receiving screen has to read
                                // the list back under the "arraylist" key.
                                bundle.putParcelableArrayList("arraylist", listadoCategorias);
                                intent.putExtras(bundle);

                                startActivity(intent);
                            }

                            else{
                                Toast.makeText(SolicitudMaterialCopiarPedido_MisSolicitudesDetalle.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // A null listener makes "No" just dismiss the dialog.
                    dialogo.setNegativeButton("No", null);

                    AlertDialog alertDialog = dialogo.create();
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Returns true only when an active network exists and reports itself connected. No active
     * network, for example airplane mode, gives false.
     */
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return ((networkInfo != null) && (networkInfo.isConnected()));
    }
}

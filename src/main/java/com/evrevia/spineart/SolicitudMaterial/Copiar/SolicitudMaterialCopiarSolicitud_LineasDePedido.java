package com.evrevia.spineart.SolicitudMaterial.Copiar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.evrevia.spineart.MainMenu;
import com.evrevia.spineart.R;
import com.evrevia.spineart.SolicitudMaterial.SolicitudMaterialEliminarModificarProducto;
import com.evrevia.spineart.SolicitudMaterial.SolicitudMaterialGestionarPedido;
import com.evrevia.spineart.SolicitudMaterial.SolicitudMaterialListaCategorias;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterProductosAgregados;
import com.evrevia.spineart.UTILS.POJOs.PojoProductosAgregados;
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

public class SolicitudMaterialCopiarSolicitud_LineasDePedido extends Activity {

    private ListView listView;
    LinearLayout buttonAdd, buttonTerminar, buttonCancelar;
    ArrayList<PojoProductosAgregados> listadoCategorias = null;
    public static ItemAdapterProductosAgregados adapter;

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    PojoProductosMisPedidosParcelable object;

    long idCabecera = -1;
    int id, id_cliente, idUsuario = -1;
    String fecha_entrega, fecha_operacion, fecha_devolucion, nota, arrayEnviar, tipo_envio;

    ArrayList<PojoProductosMisPedidosParcelable> listadoParcelable;

    Bundle extras;

    JsonArray arrayLineasJSON;

    String URL_Cabcera = "https://pedidos.example/App/Insertar_cabecera_pedido.php";
    String URL_LineasPedido = "https://pedidos.example/App/Insertar_linea_pedido.php";

    /**
     * Both start as "mentira" so that, until a server reply overwrites them, neither isNumeric nor
     * equals("true") passes and the order counts as not saved.
     */
    String idCabeceraBD = "mentira", respuestaLineas = "mentira";

    /**
     * The background insert started here is not awaited, so the list read below shows only rows
     * already present in the local database at this point. The screen opened when the insert
     * finishes reads the copied lines itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inicializarSharedPreferences();
        // requestWindowFeature must be called before setContentView, otherwise Android throws when
        // adding the feature.
        fullScreen();

        setContentView(R.layout.solicitud_material_gestionar_pedido);

        findViewByIds();

        // Recuperamos de la vista anterior el ArrayList<POJO> con los datos de las lineas del pedido para el reenvío
        extras = getIntent().getExtras();
        // The calling screen must put the lines to copy under the key "arraylist". The insert task
        // loops over this list without a null check.
        listadoParcelable = extras.getParcelableArrayList("arraylist");

        // Preparamos la información para agregarla en la base de datos recogiendo los datos que se pasaron en el Parcelable POJO
        new InitTaskInsertar().execute();

        // Código para obtener registros de la base de datos y pintar la lista de productos
        if(preferencesLogin.contains(getString(R.string.hay_registros_bd))){
            if(preferencesLogin.getString(getString(R.string.hay_registros_bd), "").equals("hayRegistros")){
                recuperarDatabase();
                // Cargamos el listview con los registros obtenidos
                eventoCargaLista();
            }
        }

    }

    private void recuperarDatabase() {

        listadoCategorias = new ArrayList<>();

        // Recogemos información de la BD, para pintar al principio toda la tabla
        DatabaseSpineart dsm = new DatabaseSpineart(this);
        SQLiteDatabase db = dsm.getWritableDatabase();

        // Hacemos la consulta de los datos
        String consulta;

        // With no header id, the list stays empty but not null, so Terminar shows the "at least
        // one product" message.
        if (idCabecera != -1) {
            // Seleccionamos todos las lineas de pedido que pertenecen a la cabecera seleccionada
            consulta = "SELECT id_producto, nombre_producto, cantidad, Lineas_pedido.id FROM Cabeceras INNER JOIN Lineas_pedido on Cabeceras.id = Lineas_pedido.id_cabecera WHERE Lineas_pedido.id_cabecera='" + idCabecera + "'";

            // Insertamos los registros obtenidos al ArrayList del POJO
            Cursor tablaLineasPedido = db.rawQuery(consulta, null);

            // Metemos en la estructura creada los datos obtenidos
            if(tablaLineasPedido.moveToFirst()) {
                do {

                    // Column order matches the constructor: product id, name, quantity, then the
                    // local line id that the item click passes on as id_bd.
                    listadoCategorias.add(new PojoProductosAgregados(tablaLineasPedido.getInt(0), tablaLineasPedido.getString(1), tablaLineasPedido.getInt(2), tablaLineasPedido.getInt(3)));

                } while (tablaLineasPedido.moveToNext());
            }
            tablaLineasPedido.close();
        }

        dsm.close();
        db.close();

    }

    private void findViewByIds() {

        listView = (ListView) findViewById(R.id.listaProductosElegidos);

        buttonAdd = (LinearLayout) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The next screens need the network, so the connectivity check is done before
                // leaving.
                if(verificarConexion()) {
                    Intent accesoListaCategorias = new Intent(getApplicationContext(), SolicitudMaterialListaCategorias.class);
                    startActivity(accesoListaCategorias);
                } else {
                    Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }

            }
        });

        buttonTerminar = (LinearLayout) findViewById(R.id.buttonTerminar);
        buttonTerminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Gson gson = new GsonBuilder().create();

                    // A null list (no records flag set) and an empty list produce the same
                    // message.
                    if (listadoCategorias != null) { // Si existe la lista de lineas de pedido
                        if (listadoCategorias.size() >= 1) { // Hacemos la comprobación para saber si el Array está vacio o no

                                //Use GSON to serialize Array List to JSON
                                arrayLineasJSON = gson.toJsonTree(listadoCategorias).getAsJsonArray();

                                arrayEnviar = arrayLineasJSON.toString();

                                if (verificarConexion()) {
                                    // The header fields must be loaded before enviarCabeceraJSON
                                    // builds the form from them.
                                    recuperarDatosCabecera();

                                    // Llamada a la función que te envía la cabecera del pedido
                                    enviarCabeceraJSON();
                                } else {
                                    Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                                }

                            } else { // Si no hay ninguna linea(s) de pedido...
                                Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Debe seleccionar al menos un producto para finalizar el pedido", Toast.LENGTH_SHORT).show();
                            }
                        } else { // Si no hay ninguna linea(s) de pedido...
                            Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Debe seleccionar al menos un producto para finalizar el pedido", Toast.LENGTH_SHORT).show();
                        }


            }
        });

        buttonCancelar = (LinearLayout) findViewById(R.id.buttonCancelar);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogoCancelarPedido();
            }
        });


    }

    public void eventoCargaLista() {

        // Cargamos los datos en la View
        // Creo el adaptador para setearlo al listView
        adapter = new ItemAdapterProductosAgregados(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, listadoCategorias);

        // Setteando el Adaptador
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, final int position, long id) {

                // Al pulsar sobre un elemento nos lleva a una página donde podremos modificar la cantidad y borrarlo si lo deseamos

                // Verificamos conexión para realizar el movimiento a la siguiente pantalla.
                if(verificarConexion()) {
                    Intent eliminarModificar = new Intent(getApplicationContext(), SolicitudMaterialEliminarModificarProducto.class);
                    // position indexes listadoCategorias, the same list that backs the adapter, so
                    // it points at the tapped row.
                    eliminarModificar.putExtra(getString(R.string.bundle_id_bd), String.valueOf(listadoCategorias.get(position).getId_bd()));
                    eliminarModificar.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                    eliminarModificar.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    eliminarModificar.putExtra(getString(R.string.bundle_cantidad), String.valueOf(listadoCategorias.get(position).getCantidad()));
                    startActivity(eliminarModificar);
                } else {
                    Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void recuperarDatosCabecera() {

        DatabaseSpineart dsm = new DatabaseSpineart(this);
        SQLiteDatabase db = dsm.getWritableDatabase();

        String consulta;

        // Only the header with the stored id is read. If several rows matched, the last one would
        // win.
        if (idCabecera != -1) {
            consulta = "SELECT id, fecha_entrega, fecha_operacion, fecha_devolucion, nota, id_cliente" +
                " FROM Cabeceras WHERE id='" + idCabecera + "'";

            Cursor tablaCabeceras = db.rawQuery(consulta, null);

            if(tablaCabeceras.moveToFirst()) {

                do{

                    id = tablaCabeceras.getInt(0);
                    fecha_entrega = tablaCabeceras.getString(1);
                    fecha_operacion = tablaCabeceras.getString(2);
                    fecha_devolucion = tablaCabeceras.getString(3);
                    nota = tablaCabeceras.getString(4);
                    id_cliente = tablaCabeceras.getInt(5);

                }while(tablaCabeceras.moveToNext());

            }
            tablaCabeceras.close();
        }

        dsm.close();
        db.close();

    }

    // Envía la cabecera del pedido al servidor
    private void enviarCabeceraJSON() {

        OkHttpClient client = new OkHttpClient();

        // FormBody does not accept null values, so recuperarDatosCabecera must have found the
        // header row before this runs.
        FormBody formParametros = new FormBody.Builder()
                .add(getString(R.string.bd_id_usuario), String.valueOf(idUsuario))
                .add(getString(R.string.bd_cab_id), String.valueOf(id))
                .add(getString(R.string.bd_cab_fecha_ent), fecha_entrega)
                .add(getString(R.string.bd_cab_fecha_oper), fecha_operacion)
                .add(getString(R.string.bd_cab_fecha_dev), fecha_devolucion)
                .add(getString(R.string.bd_cab_id_cli), String.valueOf(id_cliente))
                .add(getString(R.string.bd_cab_nota), nota)
                .build();

        Request request = new Request.Builder()
                .url(URL_Cabcera)
                .post(formParametros)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    String data = response.body().string();
                    Log.i("RESPONSE: " + data, "");

                    JSONArray respuestaJSON = new JSONArray(data); //Creamos un JSONArray a partir del string recibido en el servidor

                    // If the server returns several objects, the value from the last one is kept.
                    for(int i=0;i<respuestaJSON.length();i++) {

                        JSONObject object = respuestaJSON.getJSONObject(i); // Creamos un objeto JSON a partir del JSONArray

                        // Cogemos los datos privados de cada variable
                        idCabeceraBD = object.getString("Respuesta_cabecera");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // OkHttp runs this callback on a background thread, so the Toast and the next
                // request are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        comprobarValidacionCabecera();

                    }
                });

            }
        });

    }

    public void comprobarValidacionCabecera() {

        // Any text Double.parseDouble accepts counts as a valid header id, e.g. "57" or "57.0".
        // The initial "mentira" fails, so a response that could not be parsed is treated as a
        // failed save.
        if (isNumeric(idCabeceraBD)) { // Si nos devuelve un número:
            enviarLineasPedidoJSON();
        } else { // Si no nos devuelve un numero
            Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }

    }

    public static boolean isNumeric(String cadena) {
        try {
            Double.parseDouble(cadena);
            return true;
        } catch (NumberFormatException excepcion) {
            return false;
        }
    }

    /**
     * Runs only after the header was accepted, because each line is sent with the server's header
     * id rather than the local one.
     */
    private void enviarLineasPedidoJSON() {

        OkHttpClient client = new OkHttpClient();

        FormBody formParametros = new FormBody.Builder()
                .add(getString(R.string.bd_id_usuario), String.valueOf(idUsuario))
                .add(getString(R.string.bd_lin_id_cabecera), idCabeceraBD)
                .add(getString(R.string.bd_lin_lineas), arrayEnviar)
                .build();

        Request request = new Request.Builder()
                .url(URL_LineasPedido)
                .post(formParametros)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    String data = response.body().string();
                    Log.i("RESPONSE: " + data, "");

                    JSONArray respuestaJSON = new JSONArray(data); //Creamos un JSONArray a partir del string recibido en el servidor

                    // If the server returns several objects, the value from the last one is kept.
                    for(int i=0;i<respuestaJSON.length();i++) {

                        JSONObject object = respuestaJSON.getJSONObject(i); // Creamos un objeto JSON a partir del JSONArray

                        // Cogemos los datos privados de cada variable
                        respuestaLineas = object.getString("Respuesta_lineas");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Posted to the UI thread because the validation shows a Toast and may start
                // another activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        comprobarValidacionArrayLineas();

                    }
                });

            }
        });

    }

    public void comprobarValidacionArrayLineas() {

        // Only the exact string "true" counts as success. Local data is deleted only in that case,
        // so a failed send can be retried.
        if(respuestaLineas.equals("true")) {
            Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Los datos se han enviado correctamente", Toast.LENGTH_SHORT).show();

            // Borramos los datos de la base de datos local
            borrarBD();

            // Borramos de la memoria lo relacionado con el uso de la base de datos
            borrarShared();

            // Y volvemos a MainMenu cerrando las demás ventanas
            Intent backMainMenu = new Intent(getApplicationContext(), MainMenu.class);
            // CLEAR_TOP brings back the existing MainMenu and closes the order screens above it.
            backMainMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backMainMenu);
            finish();

        } else {
            Toast.makeText(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }

    }

    private void borrarShared() {
        // Removing the flag stops onCreate from loading a list next time. Without the stored
        // header id, later reads fall back to -1.
        editor.remove(getString(R.string.hay_registros_bd)).commit();
        editor.remove(getString(R.string.bundle_id_cabecera)).commit();
    }

    private void borrarBD() {
        // Borramos la base de datos
        // Establecemos conexión con la base de datos
        DatabaseSpineart dsm = new DatabaseSpineart(this);
        SQLiteDatabase db = dsm.getWritableDatabase();

        // Reseteamos los números
        db.execSQL("DROP TABLE IF EXISTS Lineas_pedido");
        db.execSQL("CREATE TABLE IF NOT EXISTS Lineas_pedido (id INTEGER PRIMARY KEY AUTOINCREMENT, id_cabecera INTEGER, id_producto INTEGER, nombre_producto VARCHAR(20), referencia_producto VARCHAR(20), cantidad INTEGER);");

        db.execSQL("DROP TABLE IF EXISTS Cabeceras");
        db.execSQL("CREATE TABLE IF NOT EXISTS Cabeceras (id INTEGER PRIMARY KEY AUTOINCREMENT, fecha_entrega VARCHAR(20), fecha_operacion VARCHAR(20), fecha_devolucion VARCHAR(20), id_cliente INTEGER, tipo_envio VARCHAR(20), nota VARCHAR(20));");

        dsm.close();
        db.close();
    }

    // Tarea asíncrona que inserta las lineas de pedido copiadas -----------------------------------
    class InitTaskInsertar extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Establecemos conexión con la base de datos
            DatabaseSpineart dsm = new DatabaseSpineart(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this);
            SQLiteDatabase dbInsertar = dsm.getWritableDatabase();

            // Insertamos los registros
            for (int i = 0; i < listadoParcelable.size(); i++) {

                // A partir de la posición nos vamos cepillando los datos
                object = listadoParcelable.get(i);

                ContentValues values = new ContentValues();
                values.put("id_cabecera", idCabecera);
                values.put("id_producto", listadoParcelable.get(i).getId());
                values.put("nombre_producto", listadoParcelable.get(i).getTitulo());
                // Only the exact text "null" is replaced; any other value is stored as it is.
                if (!listadoParcelable.get(i).getProducto().equals("null")) { // Si la referencia llega como el texto "null" se guarda vacía
                    values.put("referencia_producto", listadoParcelable.get(i).getProducto());
                } else {
                    values.put("referencia_producto", "");
                }
                values.put("cantidad", listadoParcelable.get(i).getCantidad());
                // Insertamos los datos a la tabla
                dbInsertar.insert("Lineas_pedido", null, values);
            }

            // Cerramos la BD
            dbInsertar.close();


            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Marcamos en SharedPreferences que hay registros en la base de datos
            editor.putString(getString(R.string.hay_registros_bd), "hayRegistros");
            editor.commit();

            // Una vez insertados los registros se abre la gestión del pedido
            Intent backMisPedidos = new Intent(getApplicationContext(), SolicitudMaterialGestionarPedido.class);
            // The header id is passed as a long, the same type it is read with from preferences.
            backMisPedidos.putExtra(getString(R.string.bundle_id_cabecera), idCabecera);
            startActivity(backMisPedidos);
        }
    }

    private void inicializarSharedPreferences() {
        // Inicializar las preferencias Compartidas que vamos a utilizar
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();

        // Recuperamos el código del usuario y de la cabecera
        idUsuario = Integer.valueOf(preferencesLogin.getString(getString(R.string.id_usuario), ""));
        // -1 means no header is stored. Both local queries are then skipped, and copied lines are
        // inserted with id_cabecera -1.
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
    }

    public boolean verificarConexion() {

        ConnectivityManager connectivityManager;
        boolean connected;
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Capturamos si hay conexión
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        connected = activeNetwork != null && activeNetwork.isConnected();

        return connected;
    }

    private void fullScreen() {
        //  Quita el titulo de la activity y hace el activity en FullScreen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        dialogoCancelarPedido();
    }

    private void dialogoCancelarPedido() {
        try {

            AlertDialog.Builder builder;
            // The custom dialog style is applied only on Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this, R.style.AlertStyle);
            } else {
                builder = new AlertDialog.Builder(com.evrevia.spineart.SolicitudMaterial.Copiar.SolicitudMaterialCopiarSolicitud_LineasDePedido.this);
            }

            builder.setMessage(getString(R.string.cancelar_pedido));

            builder.setPositiveButton("Si", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    // Borramos los datos de la base de datos local
                    borrarBD();

                    // Borramos de la memoria lo relacionado con el uso de la base de datos
                    borrarShared();

                    // Y volvemos a MainMenu cerrando las demás ventanas
                    Intent backMainMenu = new Intent(getApplicationContext(), MainMenu.class);
                    // CLEAR_TOP brings back the existing MainMenu and closes the order screens
                    // above it.
                    backMainMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(backMainMenu);
                    finish();
                }
            });


            builder.setNegativeButton("No",null);

            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

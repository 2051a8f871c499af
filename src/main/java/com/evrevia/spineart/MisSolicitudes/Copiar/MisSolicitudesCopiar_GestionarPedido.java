package com.evrevia.spineart.MisSolicitudes.Copiar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.evrevia.spineart.MainMenu;
import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterProductosAgregados;
import com.evrevia.spineart.UTILS.POJOs.PojoProductosAgregados;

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

public class MisSolicitudesCopiar_GestionarPedido extends Activity {

    ArrayList<PojoProductosAgregados> listadoCategorias = null;

    private ListView listView;

    /*  Layouts  */
    LinearLayout buttonGestionarCabecera, buttonAdd, buttonTerminar, buttonCancelar; //buttons

    TextView tvCliente;

    String cliente;

    /*  Variables para sql */
    String fecha_entrega, fecha_operacion, fecha_devolucion, tipo_envio, nota;
    int id, id_cliente;

    /* Preferences y editores*/
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;
    long idCabecera = -1;
    int idUsuario = -1;

    /* Elementos para enviar el JSON al server */
    JsonArray arrayLineasJSON;
    String arrayEnviar;

    String URL_Cabcera = "https://orders.example/App/Insertar_cabecera_pedido.php";
    String URL_LineasPedido = "https://orders.example/App/Insertar_linea_pedido.php";
    String idCabeceraBD = "mentira";
    String respuestaLineas = "mentira";

    /*  Adapter    */
    ItemAdapterProductosAgregados adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inicializarSharedPreferences();
        fullScreen();

        setContentView(R.layout.mis_solicitudes_copiar_gestionar_pedido);

        //  Llamada a findViewByIds para inicializar los botones y otros elementos necesarios
        findViewByIds();

        if (preferencesLogin.contains(getString(R.string.nombre_cliente_actual))) {
            cliente = preferencesLogin.getString(getString(R.string.nombre_cliente_actual), "");
            if (!cliente.equals("")) {
                tvCliente.setText(cliente);
            }
        }

        //  Comprobar si existen ya productos seleccionados
        if (preferencesLogin.contains(getString(R.string.hay_registros_bd))) {
            boolean hayProductos;
            String valor = preferencesLogin.getString(getString(R.string.hay_registros_bd), "");
            hayProductos = valor.equals("hayRegistros");

            //  Si hayProductos seleccionados se recuperan y se cargan en el Adapter
            if (hayProductos) {
                recuperarDatabase();
                eventoCargaLista();  //  Metodo para cargar la lista del adaptador con el ArrayList de los productos elegidos
            }
        }
        //  No hay productos seleccionados aún
        else {
            Toast.makeText(this, "Todavía no hay productos seleccionados", Toast.LENGTH_SHORT).show();
        }
    }

    //  RECUPERACIÓN BASE DE DATOS
    private void recuperarDatabase() {

        listadoCategorias = new ArrayList<>();

        //  Instancia para tener acceso a la clase para recuperar la base de datos
        DatabaseSpineart conn = new DatabaseSpineart(this);

        //  Obtiene la base de datos
        SQLiteDatabase bd = conn.getWritableDatabase();


        //  Si el idCabecera está creado y en uso, se comprueban qué productos pertenecen a la cabecera
        if (idCabecera != -1) {
            Cursor cursor = bd.rawQuery("SELECT id_producto, nombre_producto, referencia_producto, cantidad, Lineas_pedido.id FROM Cabeceras INNER JOIN Lineas_pedido on Cabeceras.id = Lineas_pedido.id_cabecera WHERE Lineas_pedido.id_cabecera='" + idCabecera + "'", null);

            //  Se recuperan todos los productos de la cabecera
            if (cursor.moveToFirst()) {
                do {
                    //  Se añaden los productos encontrados al arrayList que carga el ListView
                    listadoCategorias.add(new PojoProductosAgregados(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            cursor.getInt(3), cursor.getInt(4)));
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        //  Se cierra la base de datos
        conn.close();
        bd.close();
    }

    // CONFIGURACION BOTONES
    private void findViewByIds() {

        /*  ListViews   */
        listView = findViewById(R.id.listaProductosElegidos);

        /*  Botones   */
        buttonGestionarCabecera = findViewById(R.id.buttonGestionarCabecera);
        buttonGestionarCabecera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarCabecera.class);
                startActivity(intent);
            }
        });

        buttonAdd = findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  Se inicia el intent a la lista de categorias
                Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_ListaCategorias.class);
                startActivity(intent);
            }
        });

        buttonTerminar = findViewById(R.id.buttonTerminar);
        buttonTerminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  Se procede a enviar el arrayList creado por json para verificar el estado de la cabecera y de las lineas
                Gson gson = new GsonBuilder().create();

                if (listadoCategorias != null) {
                    //  El arrayList tiene al menos 1 elemento se puede enviar
                    if (listadoCategorias.size() >= 1) {
                        arrayLineasJSON = gson.toJsonTree(listadoCategorias).getAsJsonArray();

                        //  CONVERSION A STRING PARA EL WEBSERVICE
                        arrayEnviar = arrayLineasJSON.toString();

                        //  Se comprueba la conexion a internet
                        if (verificarConexion()) {
                            //  Función que recupera los datos de la cabecera que se va a enviar
                            recuperarDatosCabecera();

                            //  En este bloque se comprueban que los datos de la cabecera no estén vacios
                            if (!fecha_entrega.equals("") && !fecha_operacion.equals("") && !fecha_devolucion.equals("")) {
                                dialogoFinalizarPedido();
                            }
                            //  ERROR deben rellenarse todos los datos de la cabecera
                            else {
                                Toast.makeText(MisSolicitudesCopiar_GestionarPedido.this, "Por favor verifique que ha rellenado correctamente todos los datos de la cabecera", Toast.LENGTH_SHORT).show();
                            }
                        }
                        //  ERROR no hay internet
                        else {
                            Toast.makeText(MisSolicitudesCopiar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    }
                    //  ERROR no hay productos en el array
                    else {
                        Toast.makeText(MisSolicitudesCopiar_GestionarPedido.this, "Debe seleccionar al menos un producto para finalizar el pedido", Toast.LENGTH_SHORT).show();
                    }
                }
                //  ERROR no hay productos seleccionados
                else {
                    Toast.makeText(MisSolicitudesCopiar_GestionarPedido.this, "Debe seleccionar al menos un producto para finalizar el pedido", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonCancelar = findViewById(R.id.buttonCancelar);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogoCancelarPedido();
            }
        });

        /*  TextViews    */
        tvCliente = findViewById(R.id.tvCliente);
    }

    //  CARGA LISTVIEW
    public void eventoCargaLista() {

        /*    Carga de datos en los adaptadores   */
        //  Listado seleccionado
        adapter = new ItemAdapterProductosAgregados(this, listadoCategorias);

        /*========== Cargar ListView en el adapter ==========*/
        listView.setAdapter(adapter);


        /*========== Listener para cuando un usuario pulsa uno de los items de la listView =========*/
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                if (verificarConexion()) {

                /* Declaración del intent */
                    Intent miltent = new Intent(getApplicationContext(), MisSolicitudesCopiar_EliminarProducto.class);

                /* Inclusión de variables en el Bundle */
                    miltent.putExtra(getString(R.string.bundle_id_bd), String.valueOf(listadoCategorias.get(position).getId_bd()));
                    miltent.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                    miltent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    miltent.putExtra(getString(R.string.bundle_cantidad), String.valueOf(listadoCategorias.get(position).getCantidad()));

                /* Llamada al nuevo intent e inicio de actividad */
                    startActivity(miltent);
                } else {
                    Toast.makeText(MisSolicitudesCopiar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void recuperarDatosCabecera() {

        //  Instancia para tener acceso a la clase para recuperar la base de datos
        DatabaseSpineart conn = new DatabaseSpineart(this);

        //  Obtiene la base de datos
        SQLiteDatabase db = conn.getWritableDatabase();

        //  Bloque para recuperar los datos de la cabecera actual
        if (idCabecera != -1) {
            Cursor cursor = db.rawQuery("SELECT id, fecha_entrega, fecha_operacion, fecha_devolucion, nota, id_cliente FROM Cabeceras WHERE id='" + idCabecera + "'", null);

            //  Se recuperan los datos de la cabecera
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getInt(0);
                    fecha_entrega = cursor.getString(1);
                    fecha_operacion = cursor.getString(2);
                    fecha_devolucion = cursor.getString(3);
                    nota = cursor.getString(4);
                    id_cliente = cursor.getInt(5);
                }

                while (cursor.moveToNext());
            }
            cursor.close();
        }

        conn.close();
        db.close();
    }

    //  ENVIAR DATOS CABECERA A LA BBDD ONLINE
    private void enviarCabeceraJSON() {
        OkHttpClient client = new OkHttpClient();

        //  Comenzar la petición a la base de datos online
        FormBody body = new FormBody.Builder()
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
                .post(body)
                .build();

        //  Aquí comienza la llamada a la base de datos online
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesCopiar_GestionarPedido.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesCopiar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //  Apertura de la query para recuperar el id_cabecera correcto
                try {
                    String resp = response.body().string();

                    //  Logs para comprobación desde AndroidStudio
                    Log.i("RESPONSE: " + resp, "");

                    String idCab;

                    //  Transformación de la respuesta a JSON
                    JSONArray json = new JSONArray(resp);

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObj = json.getJSONObject(i);

                        idCab = jsonObj.getString("Respuesta_cabecera");
                        idCabeceraBD = idCab;

                    }
                } catch (JSONException j) {
                    j.printStackTrace();
                }
                MisSolicitudesCopiar_GestionarPedido.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comprobarValidacionCabecera();
                    }
                });
            }
        });
    }

    //  METODO COMPROBACIÓN CABECERA INSERTADA CORRECTAMENTE
    public void comprobarValidacionCabecera() {

        if (isNumeric(idCabeceraBD)) {
            enviarLineasPedidoJSON();
        } else {
            Toast.makeText(this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    //  ENVIAR DATOS LINEAS DEL PEDIDO A LA BASE DE DATOS ONLINE
    private void enviarLineasPedidoJSON() {
        OkHttpClient client = new OkHttpClient();

        //  Comenzar la petición a la base de datos online
        FormBody body = new FormBody.Builder()
                .add(getString(R.string.bd_id_usuario), String.valueOf(idUsuario))
                .add(getString(R.string.bd_lin_id_cabecera), idCabeceraBD)
                .add(getString(R.string.bd_lin_lineas), arrayEnviar)
                .build();

        Request request = new Request.Builder()
                .url(URL_LineasPedido)
                .post(body)
                .build();

        //  Aquí comienza la llamada a la base de datos online
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesCopiar_GestionarPedido.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesCopiar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //  Lectura de la respuesta sobre las lineas insertadas
                try {
                    String resp = response.body().string();

                    //  Logs para comprobación desde AndroidStudio
                    Log.i("RESPONSE: " + resp, "");

                    String respLineas;

                    //  Transformación de la respuesta a JSON
                    JSONArray json = new JSONArray(resp);

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObj = json.getJSONObject(i);

                        respLineas = jsonObj.getString("Respuesta_lineas");
                        respuestaLineas = respLineas;

                    }
                } catch (JSONException j) {
                    j.printStackTrace();
                }
                MisSolicitudesCopiar_GestionarPedido.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comprobarValidacionArrayLineas();
                    }
                });
            }
        });
    }

    //  METODO COMPROBACION ARRAY LINEAS
    public void comprobarValidacionArrayLineas() {
        if (respuestaLineas.equals("true")) {
            Toast.makeText(this, "Los datos se han enviado correctamente", Toast.LENGTH_SHORT).show();

            //  Rutina para limpiar las tablas
            borrarBD();
            //  Borrado de los datos del pedido en preferences
            borrarShared();

            //  Se comienza el intent para volver al Main Menu
            Intent intentMenu = new Intent(getApplicationContext(), MainMenu.class); //intent

            //  Reforzar que se borra la back stack
            intentMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMenu);
            finish(); //  Cerrar la clase a la que se llama por intent

        } else {
            Toast.makeText(this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    //  Borrado shared preferences
    private void borrarShared() {

        editor.remove(getString(R.string.hay_registros_bd)).commit();
        editor.remove(getString(R.string.bundle_id_cabecera)).commit();
        editor.remove(getString(R.string.nombre_cliente_actual)).commit();
    }

    //  Borrado base de datos
    private void borrarBD() {
        //  Instancia para tener acceso a la clase para recuperar la base de datos
        DatabaseSpineart conn = new DatabaseSpineart(this);

        //  Obtiene la base de datos
        SQLiteDatabase bd = conn.getWritableDatabase();

        //  Borrar y volver a crear las tablas
        bd.execSQL("DROP TABLE IF EXISTS Lineas_pedido");
        bd.execSQL("CREATE TABLE IF NOT EXISTS Lineas_pedido " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_cabecera INTEGER, " +
                "id_producto INTEGER, " +
                "nombre_producto VARCHAR(20), " +
                "referencia_producto VARCHAR(20), " +
                "cantidad INTEGER);");

        bd.execSQL("DROP TABLE IF EXISTS Cabeceras");
        bd.execSQL("CREATE TABLE IF NOT EXISTS Cabeceras " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fecha_entrega VARCHAR(20), " +
                "fecha_operacion VARCHAR(20), " +
                "fecha_devolucion VARCHAR(20), " +
                "id_cliente INTEGER, " +
                "tipo_envio VARCHAR(20), " +
                "nota VARCHAR(20));");
        //  Cerrar las conexiones con la base de datos
        conn.close();
        bd.close();
    }

    //  Verificación de internet
    public boolean verificarConexion() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //  Metodo para inicializar sharedPreferences
    private void inicializarSharedPreferences() {

        //  Se crea el objeto que manejará todos los datos con la instancia al contexto de la actividad y el nombre del archivo donde se almacenará el fichero
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), MODE_PRIVATE);

        //  Creación del editor que afectará a las preferencias que se alimentarán o modificaran
        editor = preferencesLogin.edit();

        //  Obtención de los datos sobre la cuenta del usuario
        idUsuario = Integer.valueOf(preferencesLogin.getString(getString(R.string.id_usuario), ""));
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
    }

    //  Metodo para situar la activity en modo pantalla completa
    private void fullScreen() {
        //  Poner pantalla completa
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


    }

    @Override
    public void onBackPressed() {
        dialogoCancelarPedido();
    }

    private void dialogoCancelarPedido() {
        try {
            //  Contruir el dialog con las caracteristicas correspondientes
            AlertDialog.Builder alerta;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                alerta = new AlertDialog.Builder(this, R.style.AlertStyle);
            } else {
                alerta = new AlertDialog.Builder(this);
            }

            //  Dialog que pide confirmación al usuario
            alerta.setMessage(getString(R.string.cancelar_pedido));
            alerta.setPositiveButton("Si", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //  Rutina para limpiar las tablas
                    borrarBD();
                    //  Borrado de los datos del pedido en preferences
                    borrarShared();

                    Intent intentMenu = new Intent(getApplicationContext(), MainMenu.class); //intent
                    //  Reforzar que se borra la back stack
                    intentMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentMenu);
                    finish(); //  Cerrar la clase a la que se llama por intent
                }
            });

            alerta.setNegativeButton("No", null);

            //  Mostrar el dialog ya configurado
            AlertDialog dialog = alerta.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*      OPERATIVAS DEL TERMINAR PEDIDO     */
    //  Rutina de validación y aviso al usuario
    private void dialogoFinalizarPedido() {
        try {
            //  Contruir el dialog con las caracteristicas correspondientes
            AlertDialog.Builder alerta;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                alerta = new AlertDialog.Builder(this, R.style.AlertStyle);
            } else {
                alerta = new AlertDialog.Builder(this);
            }

            //  Dialog que pide confirmación al usuario
            alerta.setMessage(getString(R.string.finalizar_pedido));
            alerta.setPositiveButton("Si", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enviarCabeceraJSON();
                }
            });

            alerta.setNegativeButton("No", null);

            //  Mostrar el dialog ya configurado
            AlertDialog dialog = alerta.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

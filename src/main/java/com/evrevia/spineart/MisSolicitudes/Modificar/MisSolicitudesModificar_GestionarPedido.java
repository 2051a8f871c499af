package com.evrevia.spineart.MisSolicitudes.Modificar;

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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisSolicitudesModificar_GestionarPedido extends Activity {

    private ListView listView; //LISTA
    ItemAdapterProductosAgregados adapter;

    ArrayList<PojoProductosAgregados> listadoCategorias = null;

    LinearLayout buttonGestionarCabecera, buttonAdd, buttonTerminar, buttonCancelar;
    TextView tvCliente;

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    //Variables
    String cliente;
    String idPedidoModificando;
    long idCabecera = -1;
    int idUsuario = -1;
    /******
     * SQLITE
     ******/
    int id, id_cliente;
    String fecha_entrega, fecha_operacion, fecha_devolucion, nota, arrayEnviar;
    JsonArray arrayLineasJSON;

    //URLS
    String URL_Cabcera = "https://api.example/App/Actualizar_cabecera_pedido.php";
    String URL_LineasPedido = "https://api.example/App/Actualizar_linea_pedido.php";
    //Variables usadas para la verificacion'
    String respuestaLineas = "mentira";
    String validacionUpdate = "mentira";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inicializarSharedPreferences();
        fullScreen();
        setContentView(R.layout.mis_solicitudes_copiar_gestionar_pedido);
        findViewByIds();

        //Si hay un cliente guardado se recupera
        if (preferencesLogin.contains(getString(R.string.nombre_cliente_actual))) {
            cliente = preferencesLogin.getString(getString(R.string.nombre_cliente_actual), "");
            if (!cliente.equals("")) { // Si hay algún cliente seleccionado entonces lo metemos en el textview
                tvCliente.setText(cliente);
            }
        }

        //Si en las shared preferences existe el nombre que queremos usar para verifica, entra
        if (preferencesLogin.contains(getString(R.string.hay_registros_bd))) {
            //por si acaso, comprobaremos que realmente tenga el dato que queremos encontrar
            if (preferencesLogin.getString(getString(R.string.hay_registros_bd), "").equals("hayRegistros")) {
                recuperarDatabase();
                eventoCargaLista();
            }
        } else {
            Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Todavía no hay productos seleccionados", Toast.LENGTH_SHORT).show();
        }
    }

    //Funcion para recuperar lineas de la sqlite
    private void recuperarDatabase() {
        listadoCategorias = new ArrayList<PojoProductosAgregados>();
        DatabaseSpineart conn = new DatabaseSpineart(MisSolicitudesModificar_GestionarPedido.this);
        SQLiteDatabase db = conn.getWritableDatabase();
        //Si hay un id de cabecera guardado
        if (idCabecera != -1) {
            //SE RECUPERAN A PARTIR DEL ID DE CABECERA LAS LINEAS RELACIONADAS CON ELLA
            String query = "SELECT id_producto, nombre_producto, referencia_producto, cantidad, Lineas_pedido.id FROM Cabeceras INNER JOIN Lineas_pedido on Cabeceras.id = Lineas_pedido.id_cabecera WHERE Lineas_pedido.id_cabecera='" + idCabecera + "'";
            Cursor cursor = db.rawQuery(query, null);
            //Mientras hayan registros en el cursor
            if (cursor.moveToFirst()) {
                do {
                    //Asignar los datos a las variables anteriores
                    listadoCategorias.add(new PojoProductosAgregados(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getInt(4)));
                } //Se repetira hasta que no queden registros
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        //Se cierra la conexion y la database
        conn.close();
        db.close();
    }

    //Encontrar las views por ID
    private void findViewByIds() {
        listView = (ListView) findViewById(R.id.listaProductosElegidos);

        //Evento del boton para ir a la activity gestionarCabecera
        buttonGestionarCabecera = (LinearLayout) findViewById(R.id.buttonGestionarCabecera);
        buttonGestionarCabecera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Si hay conexión a internet podremos realizar el pedido
                if (verificarConexion()) {
                    Intent i = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarCabecera.class);
                    startActivity(i);
                } else {
                    Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Evento del boton para ir a la activity de categorías para seleccionar un nuevo producto
        buttonAdd = (LinearLayout) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Si hay conexión a internet podremos realizar el pedido
                if (verificarConexion()) {
                    Intent i = new Intent(getApplicationContext(), MisSolicitudesModificar_ListaCategorias.class);
                    startActivity(i);
                } else {
                    Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Evento del boton para donde se modificara todo y se vaciara la database
        buttonTerminar = (LinearLayout) findViewById(R.id.buttonTerminar);
        buttonTerminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();

                /*
                Tan pronto como se pulse se debe convertir la lista que se cargue en la listview a un json array
                 */
                if (listadoCategorias != null) {
                    if (listadoCategorias.size() >= 1) {
                        //Se transforma a un json array la lista de productos
                        arrayLineasJSON = gson.toJsonTree(listadoCategorias).getAsJsonArray();
                        arrayEnviar = arrayLineasJSON.toString();

                        //Si hay conexión a internet podremos realizar el pedido
                        if (verificarConexion()) {
                            //Se recuperan todos los datos de la cabecera
                            recuperarDatosCabecera();
                            //se verifica si la fecha de entrega, fecha de uso y fecha de recogida no están vacias
                            if (!(fecha_entrega.equals("")) && !(fecha_operacion.equals("")) && !(fecha_devolucion.equals(""))) {
                                //Se pide confirmacion antes de enviar la informacion del pedido
                                dialogoFinalizarPedido();
                            } else {
                                Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Por favor verifique que ha rellenado correctamente todos los datos de la cabecera", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Debe seleccionar al menos un producto para finalizar el pedido", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Debe seleccionar al menos un producto para finalizar el pedido", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Evento del botón cancelar
        buttonCancelar = (LinearLayout) findViewById(R.id.buttonCancelar);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogoCancelarPedido();
            }
        });

        //TextView del cliente
        tvCliente = (TextView) findViewById(R.id.tvCliente);
    }

    public void eventoCargaLista() {
        //creación del itemadapter y asignarlo la listview
        adapter = new ItemAdapterProductosAgregados(MisSolicitudesModificar_GestionarPedido.this, listadoCategorias);
        listView.setAdapter(adapter);

        //Evento onclick para la listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Aquí ira el intent para ir a la activity de borrar un producto seleccionado
                //Si hay conexión a internet entra
                if (verificarConexion()) {
                    Intent i = new Intent(getApplicationContext(), MisSolicitudesModificar_EliminarProducto.class);
                    //Las lineas siguientes son para enviar datos del producto hacia la otra activity
                    i.putExtra(getString(R.string.bundle_id_bd), String.valueOf(listadoCategorias.get(position).getId_bd()));
                    i.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                    i.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    i.putExtra(getString(R.string.bundle_cantidad), String.valueOf(listadoCategorias.get(position).getCantidad()));
                    startActivity(i);
                } else {
                    Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void recuperarDatosCabecera() {
        DatabaseSpineart conn = new DatabaseSpineart(MisSolicitudesModificar_GestionarPedido.this);
        SQLiteDatabase db = conn.getWritableDatabase();
        //Si hay un id de cabecera guardado
        if (idCabecera != -1) {
            //SE RECUPERA TODOS LOS VALORES DE LA CABEZERA Y SE ASIGNAN A VARIABLES
            String query = "SELECT id, fecha_entrega, fecha_operacion, fecha_devolucion, nota, id_cliente FROM Cabeceras WHERE id='" + idCabecera + "'";
            Cursor cursor = db.rawQuery(query, null);
            //Mientras hayan registros en el cursor
            if (cursor.moveToFirst()) {
                do {
                    //Asignar los datos a las variables anteriores
                    id = cursor.getInt(0);
                    fecha_entrega = cursor.getString(1);
                    fecha_operacion = cursor.getString(2);
                    fecha_devolucion = cursor.getString(3);
                    nota = cursor.getString(4);
                    id_cliente = cursor.getInt(5);

                } //Se repetira hasta que no queden registros
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        //Se cierra la conexion y la database
        conn.close();
        db.close();
    }

    //Enviar informacion de la cabecera
    private void enviarCabeceraJSON() {
        final OkHttpClient client = new OkHttpClient();
        //Se envia el contenido necesario
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_id_pedido), idPedidoModificando)
                .add(getString(R.string.bd_id_usuario), String.valueOf(idUsuario))
                .add(getString(R.string.bd_cab_id), String.valueOf(id))
                .add(getString(R.string.bd_cab_fecha_ent), fecha_entrega)
                .add(getString(R.string.bd_cab_fecha_oper), fecha_operacion)
                .add(getString(R.string.bd_cab_fecha_dev), fecha_devolucion)
                .add(getString(R.string.bd_cab_id_cli), String.valueOf(id_cliente))
                .add(getString(R.string.bd_cab_nota), nota)
                .build();

        Request request = new Request.Builder().url(URL_Cabcera).post(formBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesModificar_GestionarPedido.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String myresponse = response.body().string();
                    Log.i("RESPONSE: " + myresponse, "");
                    JSONArray jsonArray = new JSONArray(myresponse);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject objects = jsonArray.getJSONObject(i);

                        //Scribe la respuesta en la variable validacion
                        validacionUpdate = objects.getString("Respuesta_cabecera");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                MisSolicitudesModificar_GestionarPedido.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comprobarValidacionCabecera();
                    }
                });
            }
        });
    }

    //Se comprueba si se han guardado los datos de las cabeceras correctamente
    public void comprobarValidacionCabecera() {
        if (isNumeric(validacionUpdate)) {
            enviarLineasPedidoJSON();
        } else {
            Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    //Funcion para verificar si el texto recibido es numerico o un string
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    private void enviarLineasPedidoJSON() {
        final OkHttpClient client = new OkHttpClient();
        //Se envia el contenido necesario
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_id_usuario), String.valueOf(idUsuario))
                .add(getString(R.string.bd_lin_id_cabecera), idPedidoModificando)
                .add(getString(R.string.bd_lin_lineas), arrayEnviar)
                .build();

        Request request = new Request.Builder().url(URL_LineasPedido).post(formBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesModificar_GestionarPedido.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String myresponse = response.body().string();
                    Log.i("RESPONSE: " + myresponse, "");

                    JSONArray jsonArray = new JSONArray(myresponse);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject objects = jsonArray.getJSONObject(i);

                        //Se recupera mediante el JSONobject las variables de la base de datos
                        respuestaLineas = objects.getString("Respuesta_lineas");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MisSolicitudesModificar_GestionarPedido.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comprobarValidacionArrayLineas();
                    }
                });
            }
        });
    }

    //Si el servidor acepta las lineas se limpian los datos locales y se vuelve al menu principal
    public void comprobarValidacionArrayLineas() {
        if (respuestaLineas.equals("true")) {
            Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Los datos se han enviado correctamente", Toast.LENGTH_SHORT).show();

            borrarBD();
            borrarShared();
            Intent i = new Intent(getApplicationContext(), MainMenu.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            Toast.makeText(MisSolicitudesModificar_GestionarPedido.this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    //BORRAR EL CONTENIDO DE LAS SHARED
    private void borrarShared() {
        editor.remove(getString(R.string.hay_registros_bd)).commit();
        editor.remove(getString(R.string.bundle_id_cabecera)).commit();
        editor.remove(getString(R.string.nombre_cliente_actual)).commit();
        editor.remove(getString(R.string.id_pedido_modificando)).commit();
    }

    //BORRAR LAS TABLAS DE LAS BASES DE DATOS
    private void borrarBD() {
        DatabaseSpineart conn = new DatabaseSpineart(MisSolicitudesModificar_GestionarPedido.this);
        SQLiteDatabase db = conn.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS Lineas_pedido");
        String createDB = "CREATE TABLE IF NOT EXISTS Lineas_pedido (id INTEGER PRIMARY KEY AUTOINCREMENT, id_cabecera INTEGER, id_producto INTEGER, nombre_producto VARCHAR(20), referencia_producto VARCHAR(20), cantidad INTEGER);";
        db.execSQL(createDB);

        db.execSQL("DROP TABLE IF EXISTS Cabeceras");
        String createBaseCabeceras = "CREATE TABLE IF NOT EXISTS Cabeceras (id INTEGER PRIMARY KEY AUTOINCREMENT, fecha_entrega VARCHAR(20), fecha_operacion VARCHAR(20), fecha_devolucion VARCHAR(20), id_cliente INTEGER, tipo_envio VARCHAR(20), nota VARCHAR(20));";
        db.execSQL(createBaseCabeceras);
        conn.close();
        db.close();
    }

    //Compropar conexion wifi o datos
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected())
            return true;
        else
            return false;
    }

    private void inicializarSharedPreferences() {
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
        //Se recupera el id del usuario
        idUsuario = Integer.valueOf(preferencesLogin.getString(getString(R.string.id_usuario), ""));
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
        //Se recupera el id del pedido que se está modificando
        idPedidoModificando = preferencesLogin.getString(getString(R.string.id_pedido_modificando), "");
    }

    //Funcion para ajustar la activity a fullscreen
    private void fullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //Cuando se pulsa el boton volver del dispositivo
    @Override
    public void onBackPressed() {
        dialogoCancelarPedido();
    }

    //DIALOGO PARA CANCELAR EL PEDIDO
    private void dialogoCancelarPedido() {
        try {
            AlertDialog.Builder dialogo1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, R.style.AlertStyle);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }
            dialogo1.setMessage(getString(R.string.cancelar_pedido));
            dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    borrarBD();
                    borrarShared();
                    Intent i = new Intent(getApplicationContext(), MainMenu.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            });
            dialogo1.setNegativeButton("No", null);
            dialogo1.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //DIALOGO PARA FINALIZAR EL PEDIDO
    private void dialogoFinalizarPedido() {
        try {
            AlertDialog.Builder dialogo1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialogo1 = new AlertDialog.Builder(this, R.style.AlertStyle);
            } else {
                dialogo1 = new AlertDialog.Builder(this);
            }
            dialogo1.setMessage(getString(R.string.finalizar_modificacion_pedido));
            dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    enviarCabeceraJSON();
                }
            });
            dialogo1.setNegativeButton("No", null);
            dialogo1.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.evrevia.spineart.SolicitudMaterial;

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

/**
 * Actividad con un layout mas simple donde se mostrara el resumen del pedido, para poder modificar,
 * eliminar o agregar productos al pedido.
 */
public class SolicitudMaterialGestionarPedido extends Activity {
    //Listview y objeto adaptador para la lista que contendrá los productos seleccionados
    private ListView listView;
    public static ItemAdapterProductosAgregados adapter;

    //Objeto que contendrá todos los productos elegidos por el usuario
    ArrayList<PojoProductosAgregados> listadoCategorias = null;

    //ID de usuario para el envío de datos
    int idUsuario = -1;

    //Recuperamos id de la base de datos de la cabecera
    long idCabecera = -1;

    /*
     Datos de la cabecera. Se ha de tener en cuenta, que aquí solo inicializamos o guardamos dichos datos, no los editamos,
     si por ejemplo se cambia la fecha de entrega del producto esto no se guardará aquí.
     */
    int id;
    String fecha_entrega;
    String fecha_operacion;
    String fecha_devolucion;
    String nota;
    int id_cliente;
    String tipo_envio;

    //Array función para enviar datos
    String arrayEnviar;
    JsonArray arrayLineasJSON;

    //Cadenas para guardar el mensaje devuelto por los archivos php
    String idCabeceraBD = "mentira";
    String respuestaLineas = "mentira";
    String URL_Cabcera = "https://pedidos.example/App/Insertar_cabecera_pedido.php"; //Dirección del script php que recoge los datos de la cabecera de pedido enviados por la aplicación
    String URL_LineasPedido = "https://pedidos.example/App/Insertar_linea_pedido.php"; //Dirección del script php que recoge los datos de las líneas de pedido enviados por la aplicación

    //Botones
    LinearLayout buttonAdd, buttonTerminar, buttonCancelar;

    //Preferencias compartidas
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Recuperamos datos del shared preferences
        inicializarSharedPreferences();

        //Metodo para colocar la aplicación en modo pantalla completa
        fullScreen();
        setContentView(R.layout.solicitud_material_gestionar_pedido);
        //Metodo con los findViewById de los elementos del layout.
        findViewByIds();

        /*Si el usuario ya ha elegido un producto, es decir existen registros en la base de datos, se recupera de la base de datos
        y se imprimen en la listview, y permite continuar con el resto del pedido
        */
        if(preferencesLogin.contains(getString(R.string.hay_registros_bd))) {
            if (preferencesLogin.getString(getString(R.string.hay_registros_bd), "").equals("hayRegistros")) {
                //1ro Recuperamos los datos de nuestra base de datos sqlite
                recuperarDatabase();
                //2do cargamos los datos recuperados de la base de datos a un listview mediante un objeto personalizado
                eventoCargaLista();
            }
        }else {
            Toast.makeText(this, "Todavía no hay productos seleccionados", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Metodo para recuperar el listado de productos del pedido de la base de datos sqlite, y meterlos en el objeto personalizado (PojoProductosAgregados)
     * para poder cargarlos posteriormente en un listview mediante su adaptador
     */
    private void recuperarDatabase(){
        listadoCategorias = new ArrayList<>();//Inicializar el objeto donde cargamos los datos
        //objetos para acceder a la base de datos
        DatabaseSpineart admin = new DatabaseSpineart(this);
        SQLiteDatabase db = admin.getWritableDatabase();
        //Solo se consulta si hay una cabecera guardada en el shared preferences
        if(idCabecera != -1) {
            Cursor fila = db.rawQuery("SELECT id_producto, nombre_producto, referencia_producto, cantidad, Lineas_pedido.id FROM Cabeceras INNER JOIN Lineas_pedido on Cabeceras.id = Lineas_pedido.id_cabecera WHERE Lineas_pedido.id_cabecera='" + idCabecera + "'", null);
            //bucle para recuperar los datos a través de la consulta "rawQuery"
            if (fila.moveToFirst() == true) {
                do {
                    //para recuperar los datos: fila.getDato(Numero de columna) (siempre comienza en 0)
                    listadoCategorias.add(new PojoProductosAgregados(fila.getInt(0), fila.getString(1), fila.getString(2), fila.getInt(3), fila.getInt(4)));
                } while (fila.moveToNext());
            }
            fila.close();
        }
        //Cerrar objetos de la base de datos
        admin.close();
        db.close();
    }

    /**
     * Metodo para setear las acciones que deberán realizar los botones del layout
     */
    private void findViewByIds(){
        //Listview donde se mostrarán todos los productos elegidos para el pedido
        listView = (ListView)findViewById(R.id.listaProductosElegidos);

        //Botón para agregar más productos al pedido
        buttonAdd = (LinearLayout) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Comprobamos si el usuario tiene conexión a internet o no, si lo tiene se pasará a la siguiente actividad si no se mostrará el mensaje es pertinente.
                if(verificarConexion()){
                    Intent intent = new Intent(getApplicationContext(), SolicitudMaterialListaCategorias.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(SolicitudMaterialGestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Botón para enviar el pedido al web service
        buttonTerminar = (LinearLayout) findViewById(R.id.buttonTerminar);
        buttonTerminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new GsonBuilder().create();
                //Comprobar si se han elegido productos para el pedido
                if (listadoCategorias != null) {
                    //Comprobar que haya al menos un producto en el pedido
                    if (listadoCategorias.size() >= 1) {
                        arrayLineasJSON = gson.toJsonTree(listadoCategorias).getAsJsonArray();
                        arrayEnviar = arrayLineasJSON.toString();
                        //Comprobar que el usuario tenga conexión a internet, sino no dejarlo enviar el pedido
                        if (verificarConexion()) {
                            //Acción para cuando el usuario presiona el botón, enviar el pedido al web service
                            dialogoFinalizarPedido();
                        }else{
                            Toast.makeText(SolicitudMaterialGestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(SolicitudMaterialGestionarPedido.this, "Debe seleccionar al menos un producto para finalizar el pedido", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SolicitudMaterialGestionarPedido.this, "Debe seleccionar al menos un producto para finalizar el pedido", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Botón para cancelar el pedido
        buttonCancelar = (LinearLayout) findViewById(R.id.buttonCancelar);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cancelar pedido
                dialogoCancelarPedido();
            }
        });

    }

    /**
     * Metodo para cargar los productos recuperados de la base de datos en un listview
     */
    public void eventoCargaLista() {
        //Instanciando al nuevo objeto adapter
        adapter = new ItemAdapterProductosAgregados(this, listadoCategorias);
        //Seteando el adapter
        listView.setAdapter(adapter);

        //Si presiona alguno de los elementos de la lista, lo enviara a otra ventana con los datos de este evento
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Comprobamos si el usuario tiene conexión a internet o no, si lo tiene se pasará a la siguiente actividad si no se mostrará el mensaje es pertinente.
                if (verificarConexion()) {
                    Intent intent = new Intent(getApplicationContext(), SolicitudMaterialEliminarModificarProducto.class);
                    //con putExtra se pasan los datos a la otra actividad. Cada "getExtra" se inicializa con "putExtra"
                    intent.putExtra(getString(R.string.bundle_id_bd), String.valueOf(listadoCategorias.get(position).getId_bd()));
                    intent.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    intent.putExtra(getString(R.string.bundle_cantidad), String.valueOf(listadoCategorias.get(position).getCantidad()));
                    startActivity(intent);
                } else {
                    Toast.makeText(SolicitudMaterialGestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Metodo para recuperar los datos de la cabecera del pedido de la base de datos sqlite
     */
    private void recuperarDatosCabecera(){
        //objetos para acceder a la base de datos
        DatabaseSpineart admin = new DatabaseSpineart(this);
        SQLiteDatabase db = admin.getWritableDatabase();
        //Solo se consulta si hay una cabecera guardada en el shared preferences
        if(idCabecera != -1) {
            Cursor fila = db.rawQuery("SELECT id, fecha_entrega, fecha_operacion, fecha_devolucion, nota, id_cliente FROM Cabeceras WHERE id='" + idCabecera + "'", null);
            //bucle para recuperar los datos a través de la consulta "rawQuery"
            if (fila.moveToFirst() == true) {
                do {
                    //para recuperar los datos: fila.getDato(Numero de columna) (siempre comienza en 0)
                    id = fila.getInt(0);
                    fecha_entrega = fila.getString(1);
                    fecha_operacion = fila.getString(2);
                    fecha_devolucion = fila.getString(3);
                    nota = fila.getString(4);
                    id_cliente = fila.getInt(5);
                } while (fila.moveToNext());
            }
            fila.close();
        }
        //Cerrar objetos de la base de datos
        admin.close();
        db.close();

    }

    /**
     * Metodo para enviar los datos de la cabecera al web service para que se guarden en la base de datos y nos devuelva el ID
     * que recibirá esa cabecera, para posteriormente enviar las líneas
     */
    private void enviarCabeceraJSON(){
        //Inicializamos un nuevo cliente
        OkHttpClient client = new OkHttpClient();
        //agregamos los datos que queremos enviar, como si fuera un formulario
        RequestBody body = new FormBody.Builder()
                .add(getString(R.string.bd_id_usuario), String.valueOf(idUsuario))
                .add(getString(R.string.bd_cab_id), String.valueOf(id))
                .add(getString(R.string.bd_cab_fecha_ent), fecha_entrega)
                .add(getString(R.string.bd_cab_fecha_oper), fecha_operacion)
                .add(getString(R.string.bd_cab_fecha_dev), fecha_devolucion)
                .add(getString(R.string.bd_cab_id_cli), String.valueOf(id_cliente))
                .add(getString(R.string.bd_cab_nota), nota)
                .build();

        //Creamos la petición POST a dicha URL
        Request request = new Request.Builder().url(URL_Cabcera).post(body).build();
        /*
        Con enqueue "ponemos en cola" la petición y le pasamos un objeto Callback, que recibe el resultado en "onResponse".
        Este método se ejecuta en un hilo aparte, por lo que cualquier cambio en la IU de esta actividad
        se hace llamando al método "runOnUiThread".
        */
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SolicitudMaterialGestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //Capturamos la respuesta de la URL
                try {
                    String respuesta = response.body().string();
                    Log.i("RESPONSE: "+respuesta, "");
                    JSONArray json= new JSONArray(respuesta);
                    //Recorremos el array json recuperado de la url
                    for(int i =0; i<json.length(); i++){
                        JSONObject object = json.getJSONObject(i);
                        idCabeceraBD = object.getString("Respuesta_cabecera");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comprobarValidacionCabecera();
                    }
                });
            }
        });
    }

    /**
     * Metodo para verificar si los datos de la cabecera se han guardado correctamente o no, y así informar al usuario.
     */
    public void comprobarValidacionCabecera(){
        //Primero verificamos que la respuesta sea un numero o no
        if(isNumeric(idCabeceraBD) == true){
            enviarLineasPedidoJSON();
        }else{
            Toast.makeText(this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Metodo para verificar si la cadena es un numero o no, recibe por parametro la cadena
     * @param cadena cadena a comprobar
     * @return true si la cadena se puede convertir a numero
     */
    public static boolean isNumeric(String cadena){
        try {
            //verificamos que la cadena pueda pasar a numeros o nos marque exception
            Double.parseDouble(cadena);
            return true;
        }
        catch (NumberFormatException excepcion) {
            return false;    //Se cae por exception por tanto no es un numero
        }
    }

    /**
     * Metodo para enviar las líneas del pedido
     */
    private void enviarLineasPedidoJSON(){
        //Inicializamos un nuevo cliente
        OkHttpClient client = new OkHttpClient();
        //agregamos los datos que queremos enviar, como si fuera un formulario
        RequestBody body = new FormBody.Builder()
                .add(getString(R.string.bd_id_usuario), String.valueOf(idUsuario))
                .add(getString(R.string.bd_lin_id_cabecera), idCabeceraBD)
                .add(getString(R.string.bd_lin_lineas), arrayEnviar)
                .build();

        //Creamos la petición POST a dicha URL
        Request request = new Request.Builder().url(URL_LineasPedido).post(body).build();
        //El metodo "enqueue" "pone en cola" la petición, la ejecuta y una vez realizada recibe el resultado en "response"
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SolicitudMaterialGestionarPedido.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //Capturamos la respuesta del archivo php
                try {
                    String respuesta = response.body().string();
                    Log.i("RESPONSE: " + respuesta, "");
                    JSONArray json = new JSONArray(respuesta);
                    //Recorremos el array json recuperado de la url para guardar el string en "respuestaLineas"
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject object = json.getJSONObject(i);
                        respuestaLineas = object.getString("Respuesta_lineas");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comprobarValidacionArrayLineas();
                    }
                });
            }
        });
    }

    /**
     * Metodo que informa al usuario del envío de las líneas de pedido y regresa al menú principal; si el servidor no las ha guardado
     * se avisa al usuario y el pedido se queda en el dispositivo para volver a enviarlo
     */
    public void comprobarValidacionArrayLineas(){
        if(!respuestaLineas.equals("true")){
            Toast.makeText(this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(SolicitudMaterialGestionarPedido.this, "Los datos se han enviado correctamente", Toast.LENGTH_SHORT).show();

        //Todo ejecutado regresar al menú principal
        borrarBD();
        borrarShared();
        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Si el usuario presiona el botón "atrás" del dispositivo siempre irá al inicio
        startActivity(intent);
        finish();
    }

    /**
     * Metodo para borrar los datos del pedido de las preferencias compartidas
     */
    private void borrarShared(){
        editor.remove(getString(R.string.hay_registros_bd)).commit();
        editor.remove(getString(R.string.bundle_id_cabecera)).commit();
    }

    /**
     * Metodo para borrar todos los datos de la base de datos sqlite, útil para eliminar las líneas y cabeceras del pedido
     */
    private void borrarBD() {
        //objetos para acceder a la base de datos
        DatabaseSpineart admin = new DatabaseSpineart(this);
        SQLiteDatabase db = admin.getWritableDatabase();
        //Tabla Lineas
        db.execSQL("DROP TABLE IF EXISTS Lineas_pedido");
        db.execSQL("CREATE TABLE IF NOT EXISTS Lineas_pedido (id INTEGER PRIMARY KEY AUTOINCREMENT, id_cabecera INTEGER, id_producto INTEGER, nombre_producto VARCHAR(20), referencia_producto VARCHAR(20), cantidad INTEGER);");
        //Tabla Cabeceras
        db.execSQL("DROP TABLE IF EXISTS Cabeceras");
        db.execSQL("CREATE TABLE IF NOT EXISTS Cabeceras (id INTEGER PRIMARY KEY AUTOINCREMENT, fecha_entrega VARCHAR(20), fecha_operacion VARCHAR(20), fecha_devolucion VARCHAR(20), id_cliente INTEGER, tipo_envio VARCHAR(20), nota VARCHAR(20));");
        //Cerrar objetos de la base de datos
        admin.close();
        db.close();
    }

    /**
     * Metodo para verificar la conexión a internet del dispositivo
     * @return true si hay una red activa conectada
     */
    public boolean verificarConexion(){
        //Recibimos un objeto ConnectivityManager ya es quien administra el estado de la red del dispositivo
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                 if(networkInfo!= null && networkInfo.isConnected())
        {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Inicializa las preferencias compartidas "SharedPreferences" y recupera de ellas el usuario y la cabecera
     */
    private void inicializarSharedPreferences(){
        //Para inicializar los "preferences" tenemos que decirle de qué archivo hay que recuperar los datos
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();


        //Obtenemos el id de usuario guardado en las preferencias
        idUsuario = Integer.valueOf(preferencesLogin.getString(getString(R.string.id_usuario), ""));
        //Id cabecera recuperado de la base de datos
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);

    }

    //Metodo para entrar en modo de pantalla completa
    private void fullScreen(){
        //Desactivar título de la actividad
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Colocar pantalla en modo full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Al presionar el botón "retroceso" del dispositivo se pregunta si se quiere cancelar el pedido
     */
    @Override
    public void onBackPressed()
    {
        dialogoCancelarPedido();
    }

    /**
     * Metodo que genera un cuadro de dialogo para confirmar la acción de cancelar el pedido, si el usuario presiona que si, entonces cancelara el pedido
     * sino simplemente ciera el cuadro de diálogo, por default quedará en la misma actividad.
     */
    private void dialogoCancelarPedido(){
        try {

            //Se muestra un cuadro de dialogo para confirmar la cancelación del pedido
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lo colocamos con estilos solo a partir de lollipop
                builder = new AlertDialog.Builder(this, R.style.AlertStyle);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            //metodo para colocar el cuadro y sus botones
            builder.setMessage(getString(R.string.cancelar_pedido));
            //botón positivo
            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Cancelar pedido
                    //Borramos datos de las tablas de la base de datos y regresamos al menú, teniendo en cuenta borrar el "SharedPreferences"
                    borrarBD();
                    borrarShared();
                    Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//Si el usuario presiona el botón "atrás" del dispositivo siempre irá al inicio
                    startActivity(intent);
                    finish();
                }
            });
            //botón negativo
            builder.setNegativeButton("No", null);
            //Creamos y mostramos el cuadro de diálogo
            builder.create().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Metodo para mostrar un dialogo de confirmación de si quiere terminar el pedido o no, si el usuario presiona "si" se enviarán los datos al web service
     * esto lo permite llamando al método enviar cabecera si es afirmativo, y sino simplemente cerrará el dialogo y se quedará en elmismo lugar hasta que
     * presione algún otro botón.
     */
    private void dialogoFinalizarPedido(){
        try {
            //Se muestra un cuadro de dialogo para confirmar la finalización del pedido
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lo colocamos con estilos solo a partir de lollipop
                builder = new AlertDialog.Builder(this, R.style.AlertStyle);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            //metodo para colocar el cuadro y sus botones
            builder.setMessage(getString(R.string.finalizar_pedido));
            //botón positivo
            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //Cargar datos de la cabecera antes de enviar el json
                    recuperarDatosCabecera();

                    //Enviar cabecera
                    enviarCabeceraJSON();
                }
            });
            //botón negativo
            builder.setNegativeButton("No", null);
            //Creamos y mostramos el cuadro de diálogo
            builder.create().show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

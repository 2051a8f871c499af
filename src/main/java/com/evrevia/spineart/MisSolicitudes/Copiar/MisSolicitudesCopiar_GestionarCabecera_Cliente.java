package com.evrevia.spineart.MisSolicitudes.Copiar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterClientes;
import com.evrevia.spineart.UTILS.POJOs.PojoClientes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client picker. It loads the client list from a web service and filters it as the user types. The
 * chosen client is saved to preferences and to the current Cabeceras row.
 */
public class MisSolicitudesCopiar_GestionarCabecera_Cliente extends Activity {

    //VARIABLES UTILIZADAS PARA LA LECTURA DE DATOS JSON
    private ListView listView;
    /**
     * GET endpoint expected to return a JSON array of objects, each with an "id" and a "clientes"
     * name.
     */
    String URL_info_lista =
            "https://app.example/App/Listado_clientes.php";

    //variables utilizadas en la actividad
    ArrayList<PojoClientes> listadoCategorias;
    PojoClientes pojoNotificacion;
    ItemAdapterClientes adapter;

    //buscador dinamico
    EditText ediTextBusqueda;

    //Boton Add
    LinearLayout buttonAdd;

    //referencias y claves para el sharedpreference
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    //para saber que id que cabecera he elegido
    long idCabecera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //quitar barra de arriba
        fullScreen();

        // Loads idCabecera, which the item click later uses to update the header row.
        inicializarSharedPreferences();

        // Must follow fullScreen, because window features can only be requested before content is
        // set.
        setContentView(R.layout.solicitud_material_clientes);

        //inicializar objetos de la ventana
        findViewByIds();

        //ocultar el teclado touch screen
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

        //metodos que llaman a la lectura de JSONS
        recuperarJSON(); //obtiene la lista de los registros referente al JSON
    }

    ///METODOS QUE AYUDAN CUANDO SE HACE TOUCH EN LA PANTALLA PARA OCULTAR TECLADO
    public void ocultarTecladoTouchScreen(View view){
        // Every view except EditTexts hides the keyboard on touch, so tapping a field still opens
        // it.
        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    InputMethodManager ocultarTeclado = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    ocultarTeclado.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // reach the view.
                    return false;
                }
            });
        }

        if(view instanceof ViewGroup){
            for(int i=0; i < ((ViewGroup)view).getChildCount(); i++){
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    //METODO PARA INICIALIZAR LOS OBJETOS DE LA VENTANA
    private void findViewByIds(){

        //inicializar listViwe
        listView = (ListView) findViewById(R.id.listaClientes);

        //find edittext by ID
        ediTextBusqueda = (EditText) findViewById(R.id.ediTextBusqueda);

        //find linearLayour as a buttonAdd by Id
        buttonAdd = (LinearLayout) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarCabecera_ClienteAdd.class);
                startActivity(intent);
            }
        });
    }

    //METODO QUE AYUDA A LEER EL JSON
    //metodo que llama al servicio web para recuperar los datos de la lista
    private void recuperarJSON(){
        // A fresh list is created on every call, so repeated loads never append to old entries.
        listadoCategorias = new ArrayList<>();

        //envio con peticion GET
        OkHttpClient client = new OkHttpClient();
        //peticion con okhttp
        Request request = new Request.Builder()
                .url(URL_info_lista)
                .build();
        //llamado asincrono
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesCopiar_GestionarCabecera_Cliente.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //obtener respuesta
                final String miRespuesta = response.body().string();
                JSONArray jsonArray = null;
                //procesar respuesta Json
                try {
                    //convertir respuesta a un JSONArray ya que el servicio web lo retorna en formato Json array
                    jsonArray = new JSONArray(miRespuesta);
                    // If a later element fails to parse, the elements already added stay and the
                    // partial list is still shown.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // getString also returns numeric JSON values as text, so "id" may arrive
                        // as a number or a numeric string. Either way it must parse as an int.
                        int id = Integer.valueOf(jsonObject.getString("id"));
                        String titulo = jsonObject.getString("clientes");

                        Log.i("+id: " + id, "");
                        Log.i("+cliente: " + titulo, "");

                        //instanciar objeto pojo
                        pojoNotificacion = new PojoClientes();

                        //asignando atributos al objeto Pojo producto
                        pojoNotificacion.setId(id);
                        pojoNotificacion.setTitulo(titulo);

                        //agregar al contenedor
                        listadoCategorias.add(pojoNotificacion);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // enqueue delivers this callback on an OkHttp background thread, and the adapter
                // and ListView must be touched on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //metodo principal que llena el listview
                        eventoCargaLista();
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread after each load and replaces the adapter.
     */
    public void eventoCargaLista(){
        adapter = new ItemAdapterClientes(this, listadoCategorias);
        listView.setAdapter(adapter);

        //evento click para cada iteam de la lista
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //ocultar teclado
                InputMethodManager hideInput = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                hideInput.hideSoftInputFromWindow(view.getWindowToken(), 0);
                //pasar id del cliente y nombre del cliente hacia la cabecera para visualizarlo
                editor.putString(getString(R.string.id_cliente_actual), String.valueOf(listadoCategorias.get(i).getId()));
                editor.putString(getString(R.string.nombre_cliente_actual), listadoCategorias.get(i).getTitulo());
                // Both stores are written because the header screen takes the client name from
                // preferences and idCliente from the Cabeceras table.
                editor.commit();//salvar preferencias
                //actualizar cliente en la BD interna
                updateClienteBDInterna(listadoCategorias.get(i).getId());
                //volver a la cabecera
                Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarCabecera.class);
                // Without FLAG_ACTIVITY_SINGLE_TOP, CLEAR_TOP finishes the existing header screen
                // and recreates it. Its onCreate then rereads the preferences and the table.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        ediTextBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased in the device locale before it reaches the adapter's
                // filter.
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    ////////////METODOS PARA GESTIONAR CAMPOS SQLITE

    private void updateClienteBDInterna(int idCliente) {
        // Changes only id_cliente of the row whose id equals idCabecera, and runs on the calling
        // UI thread.
        DatabaseSpineart connBD = new DatabaseSpineart(this);
        SQLiteDatabase db = connBD.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put("id_cliente", idCliente);
        db.update("Cabeceras", valores, "id="+idCabecera, null);
        db.close();
    }

    ////////////METODOS PARA INICIALIZAR LAS VARIABLES O ACTIVIDADES DEL SISTEMA ANDROID
    private void inicializarSharedPreferences(){
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
        // -1 when no header id is stored.
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
    }

    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);//para ocultar barra superior
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//para ocultar barra superior
    }

}

package com.evrevia.spineart.MisSolicitudes.Modificar;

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
 * Selector de cliente de la cabecera al modificar una solicitud. Carga la lista de clientes del
 * servicio web y la filtra mientras el usuario escribe. El cliente elegido se guarda en las
 * preferencias y en la fila actual de Cabeceras, y se vuelve a la cabecera.
 */
public class MisSolicitudesModificar_GestionarCabecera_Cliente extends Activity {

    //VARIABLES UTILIZADAS PARA LA LECTURA DE DATOS JSON
    private ListView listView;
    /**
     * Petición GET que devuelve un array JSON de objetos, cada uno con "id" y "clientes" (nombre).
     */
    String URL_info_lista =
            "https://app.example/App/Listado_clientes.php";

    //variables utilizadas en la actividad
    ArrayList<PojoClientes> listadoCategorias;
    PojoClientes pojoNotificacion;
    ItemAdapterClientes adapter;

    //buscador dinamico
    EditText ediTextBusqueda;

    //Boton Add (al modificar no se pueden añadir clientes, se oculta)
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

        //Carga idCabecera, que el click en un cliente usa para actualizar la fila de la cabecera
        inicializarSharedPreferences();

        //Después de fullScreen, las características de la ventana solo se piden antes de setContentView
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
        //Todas las vistas menos los EditText ocultan el teclado al tocarlas
        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    InputMethodManager ocultarTeclado = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        ocultarTeclado.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                    //Devolver false deja pasar el toque, así los clicks y el scroll siguen funcionando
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

        //inicializar listView
        listView = (ListView) findViewById(R.id.listaClientes);

        //find edittext by ID
        ediTextBusqueda = (EditText) findViewById(R.id.ediTextBusqueda);

        //el layout es compartido con el selector de "Copiar", aquí el botón de añadir se oculta
        buttonAdd = (LinearLayout) findViewById(R.id.buttonAdd);
        buttonAdd.setVisibility(View.GONE);
    }

    //METODO QUE AYUDA A LEER EL JSON
    //metodo que llama al servicio web para recuperar los datos de la lista
    private void recuperarJSON(){
        //Una lista nueva en cada llamada, así las cargas repetidas no se suman a las anteriores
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
                MisSolicitudesModificar_GestionarCabecera_Cliente.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesModificar_GestionarCabecera_Cliente.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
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
                    //Si un elemento falla, los ya añadidos se quedan y se muestra la lista parcial
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        //getString devuelve también los números como texto, el "id" debe ser un entero
                        int id = Integer.valueOf(jsonObject.getString("id"));
                        String titulo = jsonObject.getString("clientes");

                        Log.i("+id: " + id, "");
                        Log.i("+cliente: " + titulo, "");

                        //instanciar objeto pojo
                        pojoNotificacion = new PojoClientes();

                        //asignando atributos al objeto Pojo cliente
                        pojoNotificacion.setId(id);
                        pojoNotificacion.setTitulo(titulo);

                        //agregar al contenedor
                        listadoCategorias.add(pojoNotificacion);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //enqueue responde en un hilo de OkHttp, el adapter y el ListView se tocan en el hilo de la IU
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
     * Se ejecuta en el hilo de la IU tras cada carga y sustituye el adapter.
     */
    public void eventoCargaLista(){
        adapter = new ItemAdapterClientes(this, listadoCategorias);
        listView.setAdapter(adapter);

        //evento click para cada item de la lista
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //ocultar teclado
                InputMethodManager hideInput = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                hideInput.hideSoftInputFromWindow(view.getWindowToken(), 0);
                //pasar id del cliente y nombre del cliente hacia la cabecera para visualizarlo
                editor.putString(getString(R.string.id_cliente_actual), String.valueOf(listadoCategorias.get(i).getId()));
                editor.putString(getString(R.string.nombre_cliente_actual), listadoCategorias.get(i).getTitulo());
                //Se guardan los dos porque la cabecera lee el nombre de las preferencias y el
                //idCliente de la tabla Cabeceras
                editor.commit();//salvar preferencias
                //actualizar cliente en la BD interna
                updateClienteBDInterna(listadoCategorias.get(i).getId());
                //volver a la cabecera
                Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarCabecera.class);
                //Sin FLAG_ACTIVITY_SINGLE_TOP, CLEAR_TOP cierra la cabecera existente y la vuelve a
                //crear, y su onCreate vuelve a leer las preferencias y la tabla
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        ediTextBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //El texto se pasa en minúsculas al filtro del adapter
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
        //Cambia solo el id_cliente de la fila de la cabecera actual, en el hilo de la IU
        DatabaseSpineart connBD = new DatabaseSpineart(this);
        SQLiteDatabase db = connBD.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put("id_cliente", idCliente);
        db.update("Cabeceras", valores, "id=?", new String[]{String.valueOf(idCabecera)});
        db.close();
    }

    ////////////METODOS PARA INICIALIZAR LAS VARIABLES O ACTIVIDADES DEL SISTEMA ANDROID
    private void inicializarSharedPreferences(){
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
        //-1 si no hay ninguna cabecera guardada
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
    }

    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);//para ocultar barra superior
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//para ocultar barra superior
    }

}

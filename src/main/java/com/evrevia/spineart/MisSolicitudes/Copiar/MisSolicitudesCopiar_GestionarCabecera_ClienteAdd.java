package com.evrevia.spineart.MisSolicitudes.Copiar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;

import java.io.IOException;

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
 * Pantalla para añadir un cliente nuevo desde el selector de clientes de la cabecera. El nombre se
 * envía al servicio web y el cliente creado pasa a ser el cliente de la cabecera, igual que al
 * elegirlo en la lista: se guarda en las preferencias y en la fila actual de Cabeceras.
 */
public class MisSolicitudesCopiar_GestionarCabecera_ClienteAdd extends Activity {

    /**
     * Petición POST con el nombre del cliente. Devuelve un array JSON con el cliente creado:
     * [{"id","clientes"}].
     */
    String URL_insertar_cliente = "https://app.example/App/Insertar_cliente.php";

    //vistas de la ventana
    EditText etCliente;
    Button btSiguiente;

    //datos del cliente devuelto por el servicio web (null si no se ha guardado)
    String idClienteNuevo, nombreClienteNuevo;

    //referencias y claves para el sharedpreference
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    //para saber que id que cabecera he elegido
    long idCabecera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //quitar barra de arriba (antes de setContentView)
        fullScreen();

        //Carga idCabecera, que se usa para actualizar la fila de la cabecera
        inicializarSharedPreferences();

        setContentView(R.layout.mis_solicitudes_copiar_gestionar_cabecera_cliente_add);

        //inicializar objetos de la ventana
        findViewByIds();

        //ocultar el teclado touch screen
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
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
                    //Devolver false deja pasar el toque, así los clicks siguen funcionando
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
        etCliente = (EditText) findViewById(R.id.etCliente);

        btSiguiente = (Button) findViewById(R.id.btSiguiente);
        btSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //ocultar teclado
                InputMethodManager hideInput = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                hideInput.hideSoftInputFromWindow(view.getWindowToken(), 0);

                String nombre = etCliente.getText().toString().trim();
                //El nombre es obligatorio
                if (nombre.equals("")) {
                    Toast.makeText(MisSolicitudesCopiar_GestionarCabecera_ClienteAdd.this,
                            "Por favor verifique que ha rellenado correctamente los datos y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                } else if (verificarConexion()) {
                    //enviar el cliente nuevo al servicio web
                    enviarClienteJSON(nombre);
                } else {
                    Toast.makeText(MisSolicitudesCopiar_GestionarCabecera_ClienteAdd.this,
                            "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //METODO QUE ENVIA EL CLIENTE NUEVO Y LEE EL JSON DE RESPUESTA
    private void enviarClienteJSON(String nombre){
        //se borran los datos de un intento anterior
        idClienteNuevo = null;
        nombreClienteNuevo = null;

        //envio con peticion POST, como si fuera un formulario
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_cliente), nombre)
                .build();
        Request request = new Request.Builder()
                .url(URL_insertar_cliente)
                .post(formBody)
                .build();
        //llamado asincrono
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesCopiar_GestionarCabecera_ClienteAdd.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //obtener respuesta
                final String miRespuesta = response.body().string();
                Log.i("RESPONSE: " + miRespuesta, "");
                //procesar respuesta Json
                try {
                    JSONArray jsonArray = new JSONArray(miRespuesta);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        idClienteNuevo = jsonObject.getString("id");
                        nombreClienteNuevo = jsonObject.getString("clientes");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //enqueue responde en un hilo de OkHttp, los Toast y el cambio de pantalla van en el hilo de la IU
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comprobarClienteGuardado();
                    }
                });
            }
        });
    }

    /**
     * Si el servicio web ha devuelto un id de cliente válido, se pone como cliente de la cabecera y
     * se vuelve a ella, igual que al elegir un cliente en la lista. Si no, se avisa al usuario.
     */
    public void comprobarClienteGuardado(){
        if (isNumeric(idClienteNuevo)) {
            //pasar id del cliente y nombre del cliente hacia la cabecera para visualizarlo
            editor.putString(getString(R.string.id_cliente_actual), idClienteNuevo);
            editor.putString(getString(R.string.nombre_cliente_actual), nombreClienteNuevo);
            editor.commit();//salvar preferencias
            //actualizar cliente en la BD interna
            updateClienteBDInterna(Integer.parseInt(idClienteNuevo));
            //volver a la cabecera, CLEAR_TOP cierra el selector y esta pantalla y vuelve a crear la cabecera
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarCabecera.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Los datos no se han guardado correctamente, por favor vuelva a intentarlo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Metodo para verificar si la cadena es un numero entero o no
     * @param cadena cadena a comprobar (puede ser null)
     * @return true si la cadena se puede convertir a entero
     */
    public static boolean isNumeric(String cadena){
        try {
            Integer.parseInt(cadena);
            return true;
        } catch (NumberFormatException excepcion) {
            return false;
        }
    }

    ////////////METODOS PARA GESTIONAR CAMPOS SQLITE

    private void updateClienteBDInterna(int idCliente) {
        //Cambia solo el id_cliente de la fila de la cabecera actual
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

    /**
     * True solo si hay una red activa y conectada. No comprueba que el servidor responda.
     */
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

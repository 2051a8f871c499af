/*
 * Handles login and restores a saved login. On start it reads the login preferences: if the
 * completed flag is true, the saved user and password are non-empty and a network is active, it
 * sends them again without showing the form. Otherwise it shows the form, filled in when the flag
 * is true. Both requests post the two values as form fields with OkHttp and parse the reply as a
 * JSON array, keeping id_usuario from the last element. comprobarLogin then runs on the UI thread:
 * a numeric id saves the login and opens MainMenu, and anything else reloads the form.
 */
package com.evrevia.spineart;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class Registro extends Activity{

    EditText etUsuario, etPassword;
    Button btEntrar;
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;
    /**
     * usuario and password hold the values of the last attempt, or the saved ones on start.
     * idUsuario holds the id parsed from the latest reply.
     */
    String usuario = "", password = "", idUsuario;
    /**
     * Endpoint that both the first login and the automatic retry post to.
     */
    String URL_Login = "https://backend.example/App/Registro.php";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        fullScreen();
        inicializarSharedPreferences();

        // Trace: on a first launch the key is absent, so the plain form is shown. After a
        // successful login the flag is true and both values are stored; with a network the request
        // is sent again and the form is never inflated unless the reply fails.
        if(preferencesLogin.contains(getString(R.string.registro_completado))){
            Log.i("bucle 1", "existe");
            usuario = preferencesLogin.getString(getString(R.string.registro_user), "");
            password = preferencesLogin.getString(getString(R.string.registro_password), "");
            // getBoolean defaults to false, but contains has already confirmed the key, so this
            // reads the value stored by comprobarLogin.
            if(preferencesLogin.getBoolean(getString(R.string.registro_completado), false) == true){
                Log.i("bucle 2", "true");
                if(!usuario.equals("") && !password.equals("")){
                    Log.i("bucle 3", "no vacio");
                    if(verificarConexion()){
                        Log.i("bucle 4", "si INTERNET");
                        // No layout is set on this path. The window stays empty until the callback
                        // either inflates the form or opens MainMenu.
                        recuperarJSON_reintento();
                    }
                    else{
                        Log.i("bucle else 4", "no INTERNET");
                        // The form is inflated and bound before the fields are filled, because
                        // etUsuario and etPassword are null until findViewByIds runs.
                        setContentView(R.layout.registro);
                        findViewByIds();
                        Toast.makeText(Registro.this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        etUsuario.setText(usuario);
                        etPassword.setText(password);
                        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
                    }
                }
                else{
                    Log.i("bucle else 3", "si vacio");
                    setContentView(R.layout.registro);
                    findViewByIds();
                    Toast.makeText(Registro.this,"Por favor verifique los campos y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    etUsuario.setText(usuario);
                    etPassword.setText(password);
                    ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
                }
            }
            else{
                Log.i("bucle else 2", "false");
                setContentView(R.layout.registro);
                findViewByIds();
                ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
            }
        }
        else{
            Log.i("bucle else 1", "no existe");
            setContentView(R.layout.registro);
            findViewByIds();
            ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
        }
    }

    /**
     * Walks the whole view tree from the given root. Every view that is not an EditText, including
     * ViewGroups, gets a touch listener that hides the soft keyboard. EditTexts are skipped, so
     * touching one still opens the keyboard. Each call replaces any touch listener the view
     * already had.
     */
    public void ocultarTecladoTouchScreen(View view) {
        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so taps still reach the view;
                    // for example, the button still fires its click while the keyboard is hidden.
                    return false;
                }
            });
        }

        // Recurses into each child, so nested layouts at any depth get the listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    /**
     * Binds the form views and attaches the button handler. It has to run again after every
     * setContentView, because each inflate creates new view objects that have no listeners.
     */
    private void findViewByIds(){
        etUsuario = (EditText)findViewById(R.id.etUsuario);
        etPassword = (EditText)findViewById(R.id.etPassword);
        btEntrar = (Button)findViewById(R.id.btEntrar);

        btEntrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are trimmed before the empty check, so input made of spaces only
                // counts as empty.
                if(!etUsuario.getText().toString().trim().equals("") && !etPassword.getText().toString().trim().equals("")) {
                    if(verificarConexion()){
                        // The trimmed values are copied only after both checks pass. A tap while
                        // offline keeps the previous usuario and password, for example "ana" from
                        // "  ana ".
                        usuario = etUsuario.getText().toString().trim();
                        password = etPassword.getText().toString().trim();
                        recuperarJSON();
                    }
                    else{
                        Toast.makeText(Registro.this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(Registro.this,"Por favor rellene todos los campos y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the typed login. The field names come from the bd_user and bd_password string
     * resources, and a new OkHttpClient is built for each call.
     */
    private void recuperarJSON(){

        OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new FormBody.Builder()
                .add(getString(R.string.bd_user), usuario)
                .add(getString(R.string.bd_password), password)
                .build();

        Request request = new Request.Builder().url(URL_Login).post(requestBody).build();

        // enqueue returns at once. Both callbacks run on an OkHttp background thread, so every
        // view and Toast change below is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only a toast is shown; the form stays as it is, so the user
                // can tap again.
                Registro.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Registro.this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // The HTTP status is not checked, so any body, including an error page, goes
                    // through the same parsing.
                    final String res = response.body().string();
                    Log.i("RESPONSE: "+res, "");

                    JSONArray jsonArrayEmpleados = new JSONArray(res);

                    // Each element overwrites idUsuario, so the last element's id_usuario wins. An
                    // empty array leaves idUsuario unchanged.
                    for(int i = 0; i < jsonArrayEmpleados.length(); i++) {
                        JSONObject jobject = jsonArrayEmpleados.getJSONObject(i);
                        idUsuario = jobject.getString("id_usuario");

                        Log.i("RECUPERAMOS: "+idUsuario, "");
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

                //Si se recupera el ID al convertirse en numérico se guarda en las preferencias
                Registro.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        comprobarLogin();
                    }
                });

            }
        });

    }

    /**
     * Decides the result of an attempt from idUsuario alone. A numeric value saves the login and
     * moves on; anything else, such as "" after a bad reply, counts as wrong credentials.
     */
    public void comprobarLogin(){
        if(isNumeric(idUsuario)){
            editor.putString(getString(R.string.registro_user), usuario);
            editor.putString(getString(R.string.registro_password), password);
            editor.putString(getString(R.string.id_usuario), idUsuario);
            editor.putBoolean(getString(R.string.registro_completado), true);
            // commit writes synchronously, so the completed flag and the credentials are stored
            // before MainMenu starts.
            editor.commit();

            Toast.makeText(Registro.this,"Datos correctos", Toast.LENGTH_SHORT).show();

            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            // finish removes the login screen, so back in MainMenu does not return here.
            finish();
        }
        else{
            // The form is inflated again here because this method is also reached from the
            // automatic retry, where no layout has been set yet.
            setContentView(R.layout.registro);
            findViewByIds();
            Toast.makeText(Registro.this,"Los datos introducidos son incorrectos", Toast.LENGTH_SHORT).show();
            etUsuario.setText(usuario);
            etPassword.setText(password);
        }
    }

    /**
     * Accepts any text that Double.parseDouble parses, such as "42", "3.5" or "1e3". An empty
     * string throws NumberFormatException and gives false.
     */
    public static boolean isNumeric(String s) {
        try{
            Double.parseDouble(s);
            return true;
        }catch(NumberFormatException e){
            return false;
        }
    }

    /**
     * Resends the saved login at start-up. It differs from recuperarJSON only in the failure
     * callback, which has to build the form because nothing is on screen yet.
     */
    private void recuperarJSON_reintento(){

        OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new FormBody.Builder()
                .add(getString(R.string.bd_user), usuario)
                .add(getString(R.string.bd_password), password)
                .build();

        Request request = new Request.Builder().url(URL_Login).post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //Sin respuesta del servidor se muestra el formulario, como sin conexión
                Registro.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The form is inflated, bound and filled with the saved values, the same
                        // as the offline branch of onCreate.
                        setContentView(R.layout.registro);
                        findViewByIds();
                        Toast.makeText(Registro.this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        etUsuario.setText(usuario);
                        etPassword.setText(password);
                        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    final String res = response.body().string();
                    Log.i("RESPONSE: "+res, "");

                    JSONArray jsonArrayEmpleados = new JSONArray(res);

                    for(int i = 0; i < jsonArrayEmpleados.length(); i++) {
                        JSONObject jobject = jsonArrayEmpleados.getJSONObject(i);
                        idUsuario = jobject.getString("id_usuario");

                        Log.i("RECUPERAMOS: "+idUsuario, "");
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }

                //Si se recupera el ID al convertirse en numérico se guarda en las preferencias
                Registro.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses comprobarLogin, whose failure branch inflates the form; this path
                        // needs that because no layout has been set yet.
                        comprobarLogin();
                    }
                });

            }
        });

    }

    /**
     * The success path matches comprobarLogin. On failure only a toast is shown and the layout is
     * left as it is, so a form must already be on screen.
     */
    public void comprobarLogin_reintento(){
        if(isNumeric(idUsuario)){
            editor.putString(getString(R.string.registro_user), usuario);
            editor.putString(getString(R.string.registro_password), password);
            editor.putString(getString(R.string.id_usuario), idUsuario);
            editor.putBoolean(getString(R.string.registro_completado), true);
            editor.commit();

            Toast.makeText(Registro.this,"Datos correctos", Toast.LENGTH_SHORT).show();

            startActivity(new Intent(getApplicationContext(), MainMenu.class));
            finish();
        }
        else{
            Toast.makeText(Registro.this,"Los datos introducidos son incorrectos", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    public boolean verificarConexion(){
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Runs before the stored-login check in onCreate, which reads preferencesLogin. The single
     * editor collects the puts that comprobarLogin later commits together.
     */
    private void inicializarSharedPreferences(){
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login),Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
        //El id solo se toma de la respuesta del servidor: el guardado no vale como login correcto
        idUsuario = "";
    }

    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        dialogoSalir();
    }

    /**
     * Same exit confirmation as MainMenu: the AlertStyle theme is used from API 21 on, Yes
     * finishes this activity and ends the process, and No just closes the dialog.
     */
    private void dialogoSalir() {
        AlertDialog.Builder builder;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(Registro.this, R.style.AlertStyle);
            } else {
                builder = new AlertDialog.Builder(Registro.this);
            }
            builder.setMessage(getString(R.string.salir_app));
            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });
            builder.setNegativeButton("No", null);
            builder.create().show();
        }catch (Exception e){
            // Any failure while building the dialog is swallowed, so in that case back has no
            // effect.
            e.printStackTrace();
        }
    }

}

/*
 * Shows the user's own requests, fetched from a web service, so that one can be picked and copied.
 * onCreate reads the login preferences, finds the views and posts the stored user id. The
 * asynchronous response is parsed into PojoMisPedidos items in listadoCategorias. eventoCargaLista
 * then runs on the UI thread, builds the adapter and hooks up item clicks and the search box. A
 * click opens the detail screen only when a network is connected, and the search box lowercases
 * its text and hands it to the adapter's filter.
 */
package com.evrevia.spineart.SolicitudMaterial.Copiar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterMisPedidos;
import com.evrevia.spineart.UTILS.POJOs.PojoMisPedidos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lista de las solicitudes del usuario, cargada del servicio web y con buscador, para copiar una
 * de ellas en la solicitud nueva. Al pulsar una se abre su detalle con el botón de copiar.
 */
public class SolicitudMaterialCopiarSolicitud_MisSolicitudesLista extends Activity {

    /**
     * POST endpoint that receives the user id and answers with a JSON array of objects holding
     * "id", "ref" and "cliente".
     */
    String URL_mis_pedidos_lista = "https://app.example/App/Listado_pedidos.php";
    String idUsuario;

    SharedPreferences preferencesLogin;

    private ListView listView;

   EditText ediTextBusqueda;

    /**
     * Filled by the network callback and read by the click listener; each load replaces it with a
     * new list.
     */
    ArrayList<PojoMisPedidos> listadoCategorias;

    /**
     * Static, so every instance of this screen shares it; each load replaces it.
     */
    public static ItemAdapterMisPedidos adapter;

    PojoMisPedidos pojoNotificacion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature is only accepted before
        // content is set.
        fullScreen();
        // Must run before recuperarJSON, which reads the user id from preferencesLogin.
        inicializarSharedPreferences();
        setContentView(R.layout.mis_solicitudes_lista);
        findViewByIds();
        // Starts at the root so that every view in the inflated layout is reached, which is why it
        // runs after setContentView.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

        recuperarJSON();
    }

    public void ocultarTecladoTouchScreen(View view) {
        //Configuracion para esconder el teclado al tocar la pantalla y no en el botón aceptar
        if (!(view instanceof EditText)) {
            // Configurar evento de toque para cerrar el teclado (ocultar) en todas las no-EditText
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                    // Returning false leaves the touch unconsumed, so list clicks and scrolling
                    // keep working.
                    return false;
                }
            });
        }

        // En caso de ser cualquier vista de grupo, recorremor todos sus niveles llamando a esta función.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                // The recursion walks the whole tree; EditText children get no listener, so
                // tapping them still opens the keyboard.
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    private void findViewByIds() {
        listView = (ListView) findViewById(R.id.listaCategorias);
        ediTextBusqueda = (EditText) findViewById(R.id.ediTextBusqueda);
    }

    private void recuperarJSON(){
        listadoCategorias = new ArrayList<>();
        // The same string resource serves as both the preferences key and the form field name.
        idUsuario = preferencesLogin.getString(getString(R.string.id_usuario), "");

        OkHttpClient client = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add(getString(R.string.id_usuario), idUsuario)
                .build();

        Request request = new Request.Builder()
                .url(URL_mis_pedidos_lista)
                .post(formBody)
                .build();

        // enqueue returns at once and runs the callbacks on an OkHttp thread, so views are only
        // touched through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only a toast appears; eventoCargaLista is not called, so no adapter,
                // click listener or search listener is set.
                SolicitudMaterialCopiarSolicitud_MisSolicitudesLista.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SolicitudMaterialCopiarSolicitud_MisSolicitudesLista.this, "Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can be read only once, so it is kept as a string before parsing.
                    String responseStr = response.body().string();
                    JSONArray jsonArray = new JSONArray(responseStr);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The id arrives as a JSON string, for example "42", and is parsed to the
                        // int 42.
                        int id = Integer.valueOf(jsonObject.getString("id"));
                        String ref = jsonObject.getString("ref");
                        String cliente = jsonObject.getString("cliente");

                        pojoNotificacion = new PojoMisPedidos();

                        pojoNotificacion.setId(id);
                        pojoNotificacion.setNumPedido(ref);
                        pojoNotificacion.setCliente(cliente);

                        // For ref "P-7" and cliente "Norte" this gives "<b>P-7</b> - Norte".
                        String etiquetaConcatenada = "<b>" + ref + "</b> - " + cliente;
                        pojoNotificacion.setEtiquetaConcatenada(etiquetaConcatenada);

                        listadoCategorias.add(pojoNotificacion);
                    }
                } catch (JSONException e) {
                    // If parsing stops partway, the items added so far are still shown, because
                    // the UI update below runs either way.
                    e.printStackTrace();
                }

                SolicitudMaterialCopiarSolicitud_MisSolicitudesLista.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        eventoCargaLista();
                    }
                });

            }
        });
    }

    public void eventoCargaLista() {

        // Wraps the list built by the callback; setting it replaces any earlier adapter on the
        // ListView.
        adapter = new ItemAdapterMisPedidos(this, listadoCategorias);

        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The network is checked on each click rather than at load time, since the detail
                // screen needs it.
                if(verificarConexion()){
                    //los dos datos se pasan como String, así los lee el detalle
                    Intent i = new Intent(getApplicationContext(), SolicitudMaterialCopiarPedido_MisSolicitudesDetalle.class);
                    // position is used directly as an index into listadoCategorias.
                    i.putExtra(getString(R.string.bundle_id_pedido), String.valueOf(listadoCategorias.get(position).getId()));
                    i.putExtra(getString(R.string.bundle_num_pedido), listadoCategorias.get(position).getNumPedido());
                    startActivity(i);
                }else{
                    Toast.makeText(SolicitudMaterialCopiarSolicitud_MisSolicitudesLista.this,
                            "Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        ediTextBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Both callbacks pass the whole current text of the field, lowercased with the
                // device locale, so "P-7" becomes "p-7".
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }




    private void inicializarSharedPreferences() {
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), MODE_PRIVATE);
    }

    private void fullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public boolean verificarConexion(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both checks are needed
        // to return true.
        return networkInfo != null && networkInfo.isConnected();
    }


}

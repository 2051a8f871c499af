/*
 * Lists the products of one loaner category and opens a product's detail when a row is tapped.
 * onCreate reads the loaner id and title from the intent, builds the window, and makes taps
 * outside text fields hide the keyboard. It then posts the loaner id to the listing endpoint. The
 * JSON reply fills listadoCategorias off the UI thread, and eventoCargaLista binds it on the UI
 * thread. The search box feeds lower-cased text into the shared adapter's filter. Back navigation
 * always returns to the category list.
 */
package com.evrevia.spineart.SolicitudMaterial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterProductos;
import com.evrevia.spineart.UTILS.POJOs.PojoProductos;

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

public class SolicitudMaterialListaProductos extends Activity {

    PojoProductos pojoNotificacion;
    ArrayList <PojoProductos> listadoCategorias;
    private ListView listView;
    /**
     * Static, so the adapter is shared by every instance of this screen. The search watcher calls
     * its filter method.
     */
    public static ItemAdapterProductos adapter;

    String URL_loaners_lista_productos = "https://app.example/App/Listado_loaner.php";
    EditText ediTextBusqueda;

    Bundle bundle;
    /**
     * loaner is posted to the server and forwarded to the detail screen; loanerTitulo is only
     * displayed and forwarded.
     */
    String loaner, loanerTitulo;

    TextView tvCategoria;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle=this.getIntent().getExtras();

        if (bundle != null) {
            loaner = bundle.getString((getString(R.string.bundle_id_loaner)));
            loanerTitulo = bundle.getString((getString(R.string.bundle_loaner)));
        }

        fullScreen();
        setContentView(R.layout.solicitud_material_lista_productos);

        findViewByIds();

        // Runs after setContentView so the whole view tree exists, starting from the decor view's
        // root.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

        // LLAMADA METODOS
        recuperarJSON();
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText gets a touch listener
     * that hides the soft keyboard. Any ViewGroup, including the root, is both given the listener
     * and descended into. setOnTouchListener replaces any touch listener a view already had.
     */
    public void ocultarTecladoTouchScreen(View view) {

        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // reach the view's normal handling.
                    return false;
                }

            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    private void findViewByIds() {
        tvCategoria = (TextView) findViewById(R.id.tv_categoria);
        tvCategoria.setText(loanerTitulo);

        listView = (ListView) findViewById(R.id.listaProductosElegidos);
        ediTextBusqueda = (EditText) findViewById(R.id.ediTextBusqueda);
    }

    /**
     * Posts the loaner id under the bd_tipo key. The reply must be a JSON array of objects with
     * id, ref and titulo.
     */
    private void recuperarJSON() {

        listadoCategorias = new ArrayList<>();

        //Creacion de cliente de peticion
        OkHttpClient client = new OkHttpClient();

        //Parametros del body
        FormBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_tipo), loaner)
                .build();

        //Enviamos la request
        Request request = new Request.Builder()
                .url(URL_loaners_lista_productos)
                .post(formBody)
                .build();

        // Callbacks run on OkHttp's thread. The list is filled there, and all UI work is posted
        // back with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                SolicitudMaterialListaProductos.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(SolicitudMaterialListaProductos.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json;
                try {

                    int id;
                    String ref, titulo;

                    json = response.body().string();

                    JSONArray jsonArr = new JSONArray(json);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject jsonObject = jsonArr.getJSONObject(i);

                        // id arrives as a string and is parsed to int. A non-numeric value throws
                        // NumberFormatException, which the JSONException handler does not catch.
                        id = Integer.valueOf(jsonObject.getString("id"));
                        ref = jsonObject.getString("ref");
                        titulo = jsonObject.getString("titulo");


                        Log.i("+ID" + i + ": " + id, "");
                        Log.i("+FECHA" + i + ": " + titulo, "");

                        pojoNotificacion = new PojoProductos();

                        pojoNotificacion.setId(id);
                        pojoNotificacion.setTitulo(titulo);
                        pojoNotificacion.setRef(ref);

                        listadoCategorias.add(pojoNotificacion);
                    }

                } catch (JSONException jsone) {

                    // Unlike a successful parse, this path shows the connection toast and returns
                    // before eventoCargaLista. The list view is then never given an adapter.
                    jsone.printStackTrace();
                    SolicitudMaterialListaProductos.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SolicitudMaterialListaProductos.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                SolicitudMaterialListaProductos.this.runOnUiThread(new Runnable() {
                    public void run() {
                        eventoCargaLista();
                    }
                });
            }
        });
    }

    /**
     * Creates the static adapter over the freshly parsed list before wiring the click and search
     * listeners. The watcher's filter calls therefore always hit this list's adapter.
     */
    public void eventoCargaLista(){

        adapter = new ItemAdapterProductos(this, listadoCategorias);
        listView.setAdapter(adapter);

        // With a connection, a tap opens SolicitudMaterialDetalleProducto. It passes the loaner id
        // and title along with the item's id and titulo, taken from listadoCategorias at the
        // tapped position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Verificamos primero el acceso a internet
                if (verificarConexion()) {

                    Intent intent = new Intent(getApplicationContext(), SolicitudMaterialDetalleProducto.class);

                    intent.putExtra(getString(R.string.bundle_id_loaner),loaner);
                    intent.putExtra(getString(R.string.bundle_loaner),loanerTitulo);
                    intent.putExtra(getString(R.string.bundle_id_producto),String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));

                    startActivity(intent);
                }

                else{
                    Toast.makeText(SolicitudMaterialListaProductos.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ediTextBusqueda.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Runs before the edit is applied, so it filters by the text as it still stands.
                // Typing "Tor" over "To" filters by "to" here.
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Runs after the edit is applied, so the filter gets the new text, lower-cased
                // with the default locale: "Tor" becomes "tor".
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Back always opens SolicitudMaterialListaCategorias and finishes this screen. This screen is
     * not left on the back stack.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(getApplicationContext(), SolicitudMaterialListaCategorias.class);
        startActivity(intent);
        finish();
    }

    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return ((networkInfo != null) && (networkInfo.isConnected()));
    }
}

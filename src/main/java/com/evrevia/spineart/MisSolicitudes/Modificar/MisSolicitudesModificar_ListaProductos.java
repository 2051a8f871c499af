/*
 * Lists the products of one category, fetched from a server. The category id and title arrive as
 * intent extras. The id is sent as a POST form field, and the JSON array in the reply is parsed
 * into PojoProductos objects holding id, ref and titulo. The list is parsed on OkHttp's background
 * thread and then handed to the UI thread. There, eventoCargaLista sets the adapter, a click
 * handler that opens MisSolicitudesModificar_DetalleProducto, and a search field that filters the
 * adapter. Touching any view other than an edit text hides the keyboard, and back returns to the
 * category list.
 */
package com.evrevia.spineart.MisSolicitudes.Modificar;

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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* LISTA DE LOS PRODUCTOS DE UN LOANER */

public class MisSolicitudesModificar_ListaProductos extends Activity{

    /**
     * Filled on OkHttp's background thread inside onResponse; it is read on the UI thread only
     * after runOnUiThread hands off to eventoCargaLista.
     */
    ArrayList<PojoProductos> listadoCategorias;
    /**
     * Reused as the holder of each new product while the response is parsed.
     */
    PojoProductos pojoNotificacion;

    /**
     * loaner is the category id as a string; it is sent as the form value and passed on to the
     * detail screen. loanerTitulo is used as the header text.
     */
    String loaner,loanerTitulo;
    Bundle bundle;

    ItemAdapterProductos adapter;
    private ListView listView;
    TextView tvCategoria;
    EditText ediTextBusqueda;

    String URL_loaners_lista_productos = "https://catalogo.example/App/Listado_loaner.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = getIntent().getExtras();
        if (bundle != null){
            // Both values remain null when the activity starts without extras.
            loaner = bundle.getString(getString(R.string.bundle_id_loaner));
            loanerTitulo = bundle.getString(getString(R.string.bundle_loaner));
        }
        // Must run before setContentView because it requests a window feature.
        fullScreen();
        setContentView(R.layout.solicitud_material_lista_productos);
        findViewByIds();
        // Starts from the root view, so every view in the inflated layout gets the keyboard-hiding
        // touch listener.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
        // The request is sent last, because its callback uses listView and ediTextBusqueda, which
        // findViewByIds has just assigned.
        recuperarJSON();
    }

    //OCULTA EL TECLADO DE ANDROID SI HACE CLICK POR FUERA
    public void ocultarTecladoTouchScreen (View view) {
        // Every view that is not an EditText gets a listener that hides the keyboard of the
        // focused view. It returns false, so the touch still reaches the view's normal handling.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View foco = getCurrentFocus();
                    if (foco != null) {
                        imm.hideSoftInputFromWindow(foco.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        // Recurses into every child of a ViewGroup, so nested layouts are covered at any depth.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ocultarTecladoTouchScreen(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void findViewByIds() {
        tvCategoria = findViewById(R.id.tv_categoria);
        tvCategoria.setText(loanerTitulo);
        listView = findViewById(R.id.listaProductosElegidos);
        ediTextBusqueda = findViewById(R.id.ediTextBusqueda);
    }

    //RECUPERA EL JSON MEDIANTE POST
    private void recuperarJSON(){
        // A fresh list per request keeps earlier results from mixing into this load.
        listadoCategorias = new ArrayList<>();

        OkHttpClient client = new OkHttpClient();
        // The body carries a single form field: its name comes from a string resource and its
        // value is the category id.
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_tipo), loaner)
                .build();
        Request request = new Request.Builder()
                .url(URL_loaners_lista_productos)
                .post(formBody)
                .build();

        Call call = client.newCall(request);
        // enqueue returns at once; both callbacks run on an OkHttp background thread, which is why
        // UI work is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only a toast is shown, and no adapter is set, so the list
                // stays empty.
                MisSolicitudesModificar_ListaProductos.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesModificar_ListaProductos.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                try {
                    // The body must be a top-level JSON array. For example,
                    // [{"id":"7","ref":"R1","titulo":"Caja"}] yields one product with id 7, ref
                    // "R1" and titulo "Caja".
                    JSONArray jsonArray = new JSONArray(jsonData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The id must parse as an integer. A non-numeric value throws
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        int id = Integer.valueOf(jsonObject.getString("id"));
                        String ref = jsonObject.getString("ref");
                        String titulo = jsonObject.getString("titulo");

                        Log.i("+ID" + i + ": " + id,"");
                        Log.i("+FECHA" + i + ": " + titulo,"");
                        pojoNotificacion = new PojoProductos();
                        pojoNotificacion.setId(id);
                        pojoNotificacion.setTitulo(titulo);
                        pojoNotificacion.setRef(ref);
                        listadoCategorias.add(pojoNotificacion);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs whether or not parsing failed, so the adapter is always set after a
                // response.
                runOnUiThread(new Runnable() {
                    public void run() {
                        eventoCargaLista();
                    }
                });
            }
        });
    }

    //CARGA LA LISTA CON LOS RESPECTIVOS PRODUCTOS DEPENDIENDO DE CADA LOANER
    public void eventoCargaLista(){
        // The adapter is replaced on every load.
        adapter= new ItemAdapterProductos(this,listadoCategorias);
        // A new ItemAdapterProductos is built from the list currently held in listadoCategorias.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Connectivity is checked on each tap, so the detail screen only opens while a
                // network is connected.
                if(verificarConexion()){
                    Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_DetalleProducto.class);
                    intent.putExtra(getString(R.string.bundle_id_loaner),loaner);
                    intent.putExtra(getString(R.string.bundle_loaner),loanerTitulo);
                    // The product id and title are sent as strings, taken from listadoCategorias
                    // at the tapped position.
                    intent.putExtra(getString(R.string.bundle_id_producto),String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_producto),String.valueOf(listadoCategorias.get(position).getTitulo()));
                    startActivity(intent);
                }else{
                    Toast.makeText(MisSolicitudesModificar_ListaProductos.this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each call to eventoCargaLista adds another watcher to the same search field.
        ediTextBusqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Filters by the lower-cased text as it was before the edit. onTextChanged then
                // filters again with the new text, so the new text is the filter that stays.
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //VERIFICAR SI HAY CONEXION A INTERNET
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // Returns true only for an active network that reports itself connected.
            return true;
        }
        return false;
    }

    //ACCION AL PRESIONAR BOTON BACK DE ANDROID
    @Override
    public void onBackPressed() {
        // Back starts the category list as a new activity and finishes this one.
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_ListaCategorias.class);
        startActivity(intent);
        finish();
    }

    //ESCONDE LA BARRA DE NOTIFICACIÓN DE ANDROID (EL DE ARRIBA CON LOS ICONOS)
    private void fullScreen(){
        // Removes the title bar and sets the fullscreen flag; the caller must run this before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

/*
 * Shows the products of one loaner. onCreate reads the loaner id and title from the launching
 * Intent, builds a full-screen layout, makes touches hide the keyboard, and posts the id to the
 * server. The OkHttp callback parses a JSON array of id/ref/titulo objects into listadoCategorias
 * on a background thread. Only after that does it move to the UI thread, where eventoCargaLista
 * installs the adapter, a row click listener and a search listener. A tapped row opens
 * MisSolicitudesDetalleProductos with the loaner id, product id and title. A transport failure or
 * an unparsable answer only shows a toast and leaves the list with no adapter or listeners.
 */
package com.evrevia.spineart.Loaners;

import android.annotation.SuppressLint;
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

import com.evrevia.spineart.MisSolicitudes.MisSolicitudesDetalleProductos;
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

/**
 * Activity that lists the products of one loaner, loaded by a POST request, with a search box that
 * filters the list. Tapping a row opens MisSolicitudesDetalleProductos.
 */
public class LoanersListaProductos extends Activity {

    /**
     * Filled by the network callback and read back by index in the row click listener.
     */
    ArrayList<PojoProductos> listadoCategorias;
    /**
     * Static, so every instance of this activity shares it; eventoCargaLista replaces it each time
     * it runs.
     */
    public static ItemAdapterProductos adapter;
    /**
     * Scratch reference for the parse loop; each pass assigns a new object before adding it to the
     * list.
     */
    PojoProductos pojoNotificacion;
    Bundle bundle;
    /**
     * loaner is both posted to the server and forwarded to the detail screen; loanerTitulo is only
     * shown in the header. Both stay null when the Intent carries no extras.
     */
    String loaner, loanerTitulo;
    TextView tvCategoria;
    EditText ediTextBusqueda;

    String URL_loaners_lista_productos = "https://app.example/App/Listado_loaner.php";

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // Extras must be read before findViewByIds, which writes loanerTitulo into the header, and
        // before recuperarJSON, which posts loaner.
        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            loaner = bundle.getString(getString(R.string.bundle_id_loaner));
            loanerTitulo = bundle.getString(getString(R.string.bundle_loaner));
        }

        // fullScreen calls requestWindowFeature, which Android only accepts before setContentView;
        // after content is set it throws.
        fullScreen();
        setContentView(R.layout.loaners_lista_productos);

        findViewByIds();
        // Walks the whole view tree from the decor root, so the layout must already be inflated.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
        // Starts the asynchronous load; the screen has no adapter until the callback finishes.
        recuperarJSON();
    }

    //--------------------------------------------------------------------------------------------
    //OCULTA EL TECLADO EN EL TOUCHSCREEN
    //--------------------------------------------------------------------------------------------
    public void ocultarTecladoTouchScreen(View view) {

        // Hide the Virtual keyboard when outside touch of screen!
        if (!(view instanceof EditText)) {
            // Every view except an EditText gets a listener that hides the soft keyboard.
            // Returning false leaves the touch unconsumed, so clicks and scrolling still reach the
            // view. The call replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and call the same function with the child
        if (view instanceof ViewGroup) {
            // Recursing into containers reaches every descendant, so touching almost anywhere on
            // the screen dismisses the keyboard.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    //ENCUENTRA LAS VISTAS
    //--------------------------------------------------------------------------------------------
    private void findViewByIds()
    {
        // Header text comes from the Intent, so this line relies on the extras having been read in
        // onCreate.
        tvCategoria = (TextView) findViewById(R.id.tv_categoria);
        tvCategoria.setText(loanerTitulo);

        listView = (ListView) findViewById(R.id.listaCategorias);

        ediTextBusqueda = (EditText) findViewById(R.id.ediTextBusqueda);
    }

    //--------------------------------------------------------------------------------------------
    //RECUPERA EL JSON
    //--------------------------------------------------------------------------------------------
    private void recuperarJSON()
    {
        // A new list on each call, so a repeated load does not append to earlier rows.
        listadoCategorias = new ArrayList<>();

        OkHttpClient client = new OkHttpClient();
        // The loaner id is the only form field; its name is the bd_tipo string resource.
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_tipo), loaner)
                .build();
        Request request = new Request.Builder()
                .url(URL_loaners_lista_productos)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        // enqueue runs the request on OkHttp's own threads, so both callbacks go through
        // runOnUiThread for any UI work.
        call.enqueue(new Callback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failure shows only a toast. eventoCargaLista is never called, so no
                // adapter, click or search listener is installed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoanersListaProductos.this,
                                "Por favor verifique su conexión a internet y vuelva a intentarlo",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try
                {
                    // body().string() reads the whole answer into memory and can be called only
                    // once per response.
                    String responseStr = response.body().string();

                    // The server must answer with a top-level JSON array. Anything else throws
                    // JSONException, and the user gets the toast instead of a partial list.
                    JSONArray array = new JSONArray(responseStr);

                    Log.i("array: ", array.toString());

                    if (array.equals(""))
                    {
                        Log.e("!= NULL", "!= NULL");
                    }
                    else
                    {
                        Log.e("NULL", "NULL");
                    }

                    // Each element must be an object with string fields id, ref and titulo. The id
                    // is parsed to int, so "17" becomes 17. A missing key throws JSONException and
                    // jumps to the catch.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        int id = Integer.valueOf(object.getString("id"));
                        String ref = object.getString("ref");
                        String titulo = object.getString("titulo");

                        pojoNotificacion = new PojoProductos();
                        pojoNotificacion.setId(id);
                        pojoNotificacion.setTitulo(titulo);
                        pojoNotificacion.setRef(ref);
                        // Rows are appended in the order the server sent them.
                        listadoCategorias.add(pojoNotificacion);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoanersListaProductos.this,
                                    "Por favor verifique su conexión a internet y vuelva a intentarlo",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Reached only when the whole answer was parsed; an empty array gives an empty
                // list.
                runOnUiThread(new Runnable() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void run() {
                        eventoCargaLista();
                    }
                });
            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //PARA CARGAR LA LISTA, CON CADA UNA DE SUS FUNCIONES: CLICK EN ELEMENTOS Y CLICK EN FILTROS
    //--------------------------------------------------------------------------------------------
    public void eventoCargaLista()
    {
        // Built only here, after parsing is complete, so the adapter never sees the list while the
        // background thread is still adding to it.
        adapter = new ItemAdapterProductos(LoanersListaProductos.this, listadoCategorias);
        listView.setAdapter(adapter);
        // position is used to index listadoCategorias directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Without a connection only a toast appears and no screen is opened.
                if(verificarConexion())
                {

                    Intent intent = new Intent(getApplicationContext(), MisSolicitudesDetalleProductos.class);
                    // The loaner id travels under the bundle_id_loaner key. The detail screen
                    // reads it as its category and hides its components button when the value is 0
                    // or 2.
                    intent.putExtra(getString(R.string.bundle_id_loaner), loaner);
                    // Id and title are sent as strings, for example id 17 becomes "17", because
                    // the detail screen reads them with getString.
                    intent.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    startActivity(intent);

                }
                else
                {
                    Toast.makeText(LoanersListaProductos.this,
                            "Por favor verifique su conexión a internet y vuelva a intentarlo",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Added only after the adapter exists, so this listener never calls filter on a null
        // adapter.
        ediTextBusqueda.addTextChangedListener(new TextWatcher() {


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
                // Uses the whole field text rather than the change arguments, lowercased in the
                // device locale before it reaches the adapter.
                String text = ediTextBusqueda.getText().toString()
                        .toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // Runs after the edit has been applied, so the last filter call for each keystroke
                // uses the field's current text.
                String text = ediTextBusqueda.getText().toString()
                        .toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }


            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    //--------------------------------------------------------------------------------------------
    //PANTALLA FULL Y VALIDAR CONEXIÓN A INTERNET
    //--------------------------------------------------------------------------------------------

    private void fullScreen()
    {
        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True only when there is an active network that reports itself connected; with no active
     * network the result is false.
     */
    public boolean verificarConexion()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        else{
            return false;
        }
    }
}

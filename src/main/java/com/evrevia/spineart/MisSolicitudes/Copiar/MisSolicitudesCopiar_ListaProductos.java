/*
 * Lists the products of one category, fetched from a remote endpoint, and lets the user filter
 * them and open one. The category id and title come from the Intent. The id is posted as a form
 * field through an asynchronous OkHttp call. Its callback parses the JSON array on a worker thread
 * into listadoCategorias, then switches to the UI thread to build the adapter and attach the tap
 * and search listeners. A failed request or unparsable body only shows a toast, and the list stays
 * without an adapter. Tapping an item while online opens MisSolicitudesCopiar_DetalleProducto with
 * the category and product ids and titles.
 */
package com.evrevia.spineart.MisSolicitudes.Copiar;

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

public class MisSolicitudesCopiar_ListaProductos extends Activity
{

    private ListView listView;
    TextView tvCategoria;
    EditText ediTextBusqueda;

    /**
     * Category id and title, both null when the Intent has no extras.
     */
    String loaner;
    String loanerTitulo;

    /**
     * Filled on OkHttp's worker thread, then read on the UI thread only after parsing completes.
     */
    ArrayList<PojoProductos> listadoCategorias;
    Bundle bundle;

    ItemAdapterProductos adapter;
    PojoProductos pojoNotificacion;

    /**
     * Endpoint that receives the category id in a POST form body and answers with the product
     * array.
     */
    String URL_loaners_lista_productos = "https://pedidos.example/App/Listado_loaner.php"; //URL para metodo post (acceder a datos web)

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            loaner = bundle.getString(getString(R.string.bundle_id_loaner));
            loanerTitulo = bundle.getString(getString(R.string.bundle_loaner)); //titulo de loaners para ponerle nombre a texview
        }
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        fullScreen();

        setContentView(R.layout.solicitud_material_lista_productos);

        findViewByIds();

        // Starting at the decor root walks the whole view tree, so touching any non-EditText view
        // hides the keyboard.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView()); // esconder teclado al tocar el layout

        // Runs after findViewByIds, because the response handler uses listView and
        // ediTextBusqueda.
        recuperarJSON();
    }

    /**
     * Recursively adds a keyboard-hiding touch listener to the given view and every descendant
     * except EditText fields.
     */
    public void ocultarTecladoTouchScreen(View view)
    {
        if (!(view instanceof EditText))
        {
            view.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // work normally.
                    return false;
                }
            });
        }

        // Only ViewGroups have children; leaf views end the recursion.
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
            {
                View ViewInGroup = ((ViewGroup)view).getChildAt(i);
                ocultarTecladoTouchScreen(ViewInGroup);
            }
        }
    }

    private void findViewByIds()
    {
        tvCategoria = (TextView) findViewById(R.id.tv_categoria);
        tvCategoria.setText(loanerTitulo);
        listView = (ListView) findViewById(R.id.listaProductosElegidos);
        ediTextBusqueda = (EditText) findViewById(R.id.ediTextBusqueda);
    }

    //metodo para recuperar JSON (lista de productos)
    private void recuperarJSON()
    {
        // The list is recreated before each request, so one response never appends to an earlier
        // one.
        listadoCategorias = new ArrayList<PojoProductos>(); // creamos lista de items vacia

        OkHttpClient okHttpClient=new OkHttpClient();

        // One form field, named by the bd_tipo resource, carrying the category id.
        RequestBody body=new FormBody.Builder()
                //parametros a pasar al servidor: 1
                .add(getString(R.string.bd_tipo),loaner)
                .build();

        Request request=new Request.Builder()
                .url(URL_loaners_lista_productos).post(body)
                .build();

        Call call = okHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's threads, so every UI update below has to go through
        // runOnUiThread.
        call.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(MisSolicitudesCopiar_ListaProductos.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                //recibir JSON
                try
                {
                    // string() reads the whole body into memory.
                    String getResponse = response.body().string();
                    // The body must be a JSON array of objects with "id", "ref" and "titulo"; for
                    // example, an "id" of "12" is read as text and parsed to 12.
                    JSONArray jsonMainNode = new JSONArray(getResponse);

                    for (int i = 0; i<jsonMainNode.length(); i++)
                    {

                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                        int id = Integer.valueOf(jsonChildNode.getString("id"));
                        String ref = jsonChildNode.getString("ref");
                        String titulo = jsonChildNode.getString("titulo");

                        Log.i("+ID"+i+": "+id,"");
                        Log.i("+FECHA"+i+": "+titulo,"");

                        pojoNotificacion = new PojoProductos();
                        pojoNotificacion.setId(id);
                        pojoNotificacion.setTitulo(titulo);
                        pojoNotificacion.setRef(ref);
                        listadoCategorias.add(pojoNotificacion);
                    }
                }
                catch (JSONException e) {
                    // Items parsed before the error stay in the list but are never shown, because
                    // the method returns before the adapter is set.
                    e.printStackTrace();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(MisSolicitudesCopiar_ListaProductos.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Building the adapter touches views, so it is posted to the UI thread after
                // parsing completes.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        eventoCargaLista();
                    }
                });
            }
        });
    }

    public void eventoCargaLista()
    {
        // The adapter receives the full parsed list; typing in the search box narrows it with
        // adapter.filter.
        adapter = new ItemAdapterProductos(this, listadoCategorias); //creamos el objeto adaptador con la lista pre hecha
        listView.setAdapter(adapter); //le pasamos el objeto adaptado al ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Connectivity is checked on each tap, because the detail screen depends on the
                // network.
                if (verificarConexion()) {
                    Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_DetalleProducto.class);
                    intent.putExtra(getString(R.string.bundle_id_loaner), loaner);
                    intent.putExtra(getString(R.string.bundle_loaner), loanerTitulo);
                    // The product id is sent as text, like the category id.
                    intent.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(MisSolicitudesCopiar_ListaProductos.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //filtrado para la Edittext del titulo
        ediTextBusqueda.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // beforeTextChanged still sees the old text, so this pass filters by the previous
                // query.
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = ediTextBusqueda.getText().toString().toLowerCase(Locale.getDefault());
                // onTextChanged sees the edited text, so the filter from this call is the one left
                // in effect; for example, typing "Tor" filters by "tor".
                adapter.filter(text);
            }
            @Override
            public void afterTextChanged(Editable s)
            {}
        });
    }

    @Override
    public void onBackPressed()
    {
        // Opens a new category list without finishing this screen, so it remains on the back
        // stack.
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_ListaCategorias.class);
        startActivity(intent);
    }

    private void fullScreen()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //metodo para validar si el celular posee o internet en el momento de acceder a esta activity
    public boolean verificarConexion()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A null result from getActiveNetworkInfo means no default network, which is treated as
        // offline.
        if (info != null && info.isConnected())
        {
            return true;

        }
        else
        {
            return false;
        }
    }
}

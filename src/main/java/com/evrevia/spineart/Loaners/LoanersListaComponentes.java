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
 * Activity que lista los componentes de un producto, cargados con una petición POST, con un
 * buscador que filtra la lista. Al pulsar una fila se abre el detalle de ese componente.
 */
public class LoanersListaComponentes extends Activity {

    //Id de la categoría de componentes (la misma que en la lista de categorías)
    private static final String ID_CATEGORIA_COMPONENTES = "3";

    ArrayList<PojoProductos> listadoCategorias;
    /**
     * Estático, como en la lista de productos. Cada carga de la lista lo sustituye.
     */
    public static ItemAdapterProductos adapter;
    PojoProductos pojoNotificacion;
    Bundle bundle;
    String idProducto;
    TextView tvCategoria;
    EditText ediTextBusqueda;

    String URL_loaners_lista_componentes = "https://app.example/App/Listado_componentes.php";

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Recuperamos el id del producto del que se quieren ver los componentes
        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            idProducto = bundle.getString(getString(R.string.bundle_id_producto));
        }

        //fullScreen llama a requestWindowFeature, que solo se acepta antes de setContentView
        fullScreen();
        setContentView(R.layout.loaners_lista_productos);

        findViewByIds();
        //Despues de setContentView, para que todas las vistas reciban el listener
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
        recuperarJSON();
    }

    //--------------------------------------------------------------------------------------------
    //OCULTA EL TECLADO EN EL TOUCHSCREEN
    //--------------------------------------------------------------------------------------------
    public void ocultarTecladoTouchScreen(View view) {

        //Los EditText se saltan, así al tocarlos sí aparece el teclado. Cualquier otra vista lo oculta
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                    //Devolver false deja pasar el toque, así los clicks y el scroll siguen funcionando
                    return false;
                }
            });
        }

        //Si es un contenedor, se recorren sus hijos llamando a esta misma función
        if (view instanceof ViewGroup) {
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
        tvCategoria = (TextView) findViewById(R.id.tv_categoria);
        tvCategoria.setText("COMPONENTES");

        listView = (ListView) findViewById(R.id.listaCategorias);

        ediTextBusqueda = (EditText) findViewById(R.id.ediTextBusqueda);
    }

    //--------------------------------------------------------------------------------------------
    //RECUPERA EL JSON
    //--------------------------------------------------------------------------------------------
    private void recuperarJSON()
    {
        //Una lista nueva en cada petición
        listadoCategorias = new ArrayList<>();

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_id_producto), idProducto)
                .build();
        Request request = new Request.Builder()
                .url(URL_loaners_lista_componentes)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        //OkHttp ejecuta estos callbacks en un hilo aparte, las vistas solo se tocan desde runOnUiThread
        call.enqueue(new Callback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoanersListaComponentes.this,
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
                    String responseStr = response.body().string();

                    //El servidor responde con un array JSON: [{"id","ref","titulo"}]
                    JSONArray array = new JSONArray(responseStr);

                    Log.i("array: ", array.toString());

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        int id = Integer.valueOf(object.getString("id"));
                        String ref = object.getString("ref");
                        String titulo = object.getString("titulo");

                        pojoNotificacion = new PojoProductos();
                        pojoNotificacion.setId(id);
                        pojoNotificacion.setTitulo(titulo);
                        pojoNotificacion.setRef(ref);
                        listadoCategorias.add(pojoNotificacion);
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoanersListaComponentes.this,
                                    "Por favor verifique su conexión a internet y vuelva a intentarlo",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                //Solo se llega aquí si la respuesta se ha leído entera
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
        adapter = new ItemAdapterProductos(LoanersListaComponentes.this, listadoCategorias);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if(verificarConexion())
                {

                    Intent intent = new Intent(getApplicationContext(), MisSolicitudesDetalleProductos.class);
                    //Los tres valores se pasan como String, como en la lista de productos
                    intent.putExtra(getString(R.string.bundle_id_loaner), ID_CATEGORIA_COMPONENTES);
                    intent.putExtra(getString(R.string.bundle_id_producto), String.valueOf(listadoCategorias.get(position).getId()));
                    intent.putExtra(getString(R.string.bundle_producto), String.valueOf(listadoCategorias.get(position).getTitulo()));
                    startActivity(intent);

                }
                else
                {
                    Toast.makeText(LoanersListaComponentes.this,
                            "Por favor verifique su conexión a internet y vuelva a intentarlo",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        //El texto de búsqueda se pasa en minúsculas al filtro del adapter en cada cambio
        ediTextBusqueda.addTextChangedListener(new TextWatcher() {


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
                String text = ediTextBusqueda.getText().toString()
                        .toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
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
        //Ocultar la barra de título
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Ocultar la barra de estado
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * True solo si hay una red activa y conectada. No comprueba que el servidor responda.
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

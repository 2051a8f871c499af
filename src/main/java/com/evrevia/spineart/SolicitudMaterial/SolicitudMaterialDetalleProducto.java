/*
 * Shows one product of the chosen loaner family, fetches its reference, label and type from the
 * server, and lets the user add it with a quantity as a line of the current order. onCreate reads
 * the loaner and product from the intent extras, then posts the product id and fills the text
 * views from the JSON reply on the UI thread. The add button stays disabled until that reply has
 * been shown. Pressing it validates the quantity and the network, reads the header id saved in the
 * login preferences, and stores the line through InitTaskInsertar, which then opens the order
 * management screen.
 */
package com.evrevia.spineart.SolicitudMaterial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.spineart.Loaners.LoanersListaComponentes;
import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolicitudMaterialDetalleProducto extends Activity {

    TextView tv_producto, tv_tipo_producto, tv_referencia, tv_etiqueta;
    EditText etCantidad;
    Button btAddProducto, btComponentes;

    Bundle bundle;
    /**
     * Filled from the extras; loaner is the family id and has to hold an integer, since
     * findViewByIds parses it.
     */
    String loanerTitulo, loaner, idProducto, producto;
    /**
     * Written by the server reply on an OkHttp thread and read on the UI thread only after
     * runOnUiThread hands control back.
     */
    String referencia, etiqueta, tipo, reutilizable;

    String URL_detallesProducto = "https://servidor.example/App/Datos_producto.php";

    //para guardar los diferentes datos en la base de datos de forma local
    int cantidad = -1;
    long idCabecera = -1; //valores por defecto mientras no se asignen

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //recibo los datos de la vista anterior
        bundle = getIntent().getExtras();
        if (bundle != null) {
            loaner = bundle.getString(getString(R.string.bundle_id_loaner));
            loanerTitulo = bundle.getString(getString(R.string.bundle_loaner));
            idProducto = bundle.getString(getString(R.string.bundle_id_producto));
            producto = bundle.getString(getString(R.string.bundle_producto));
        }

        inicializarSharedPreferences();
        // Must come before setContentView, because window features are only accepted before the
        // content is added.
        fullScreen();
        setContentView(R.layout.solicitud_material_detalle_producto);
        findViewByIds();

        //ocultar el teclado en cualquier lugar que se toque sobre la pantalla
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

        // The request is asynchronous, so onCreate returns with the details still blank and the
        // add button disabled.
        recuperarJSON();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void ocultarTecladoTouchScreen(View view) {

        // Para ocultar el keyboard cuando se pulse fuera de él y no sobre una etiqueta
        if (!(view instanceof EditText)) {
            // Same depth-first walk as on the header screen: every view except an EditText gets a
            // listener that hides the keyboard and returns false, leaving the touch to its normal
            // handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return false;
                }

            });

        }

        //si la vista es un grupo de vistas, se aplica lo mismo a cada una de sus vistas hijas

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    //para sacar los datos de la referencia, etiqueta y tipo de producto
    private void recuperarJSON() {
        OkHttpClient client = new OkHttpClient();

        // The product id is sent as a form field whose name comes from the bd_id_producto
        // resource.
        FormBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_id_producto), idProducto)
                .build();

        Request request = new Request.Builder()
                .url(URL_detallesProducto)
                .post(formBody)
                .build();

        Call call = client.newCall(request);
        // enqueue runs the call on OkHttp's own threads, so both callbacks switch to the UI thread
        // before showing toasts or touching views.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SolicitudMaterialDetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    String data = response.body().string();
                    // The reply is expected to be a JSON array of product objects.
                    JSONArray array = new JSONArray(data);

                    // Each object overwrites the four fields, so with several objects the last one
                    // wins; an empty array leaves them as they were, null on first load, and the
                    // button is still enabled below.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objectJSON = array.getJSONObject(i); //saco cada objeto del array

                        referencia = objectJSON.getString("referencia");
                        etiqueta = objectJSON.getString("etiqueta");
                        tipo = objectJSON.getString("tipo");
                        reutilizable = objectJSON.getString("reutilizable");
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key ends here: the connection message is shown
                    // and the method returns, so cargarDatos never runs and the add button stays
                    // disabled.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SolicitudMaterialDetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Reached only after the whole array has been parsed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cargarDatos();
                    }
                });
            }
        });
    }

    /**
     * Must run on the UI thread; it is the only place that enables the add button.
     */
    private void cargarDatos() {

            tv_referencia.setText(referencia);
            tv_etiqueta.setText(etiqueta);
            tv_tipo_producto.setText(tipo);
            btAddProducto.setEnabled(true);
    }

    private void findViewByIds() {

        tv_producto = findViewById(R.id.tv_producto);
        tv_producto.setText(producto);

        tv_referencia = findViewById(R.id.tv_referencia);
        tv_etiqueta = findViewById(R.id.tv_etiqueta);
        tv_tipo_producto = findViewById(R.id.tv_tipo_producto);

        etCantidad = findViewById(R.id.etCantidad);

        btAddProducto = findViewById(R.id.btAddProducto);
        // Enabled by cargarDatos, so no line is stored before the reference has arrived.
        btAddProducto.setEnabled(false);
        btAddProducto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three checks in order: the text parses as an int, it is at least 1, then the
                // network is up. For example "0" and "-3" pass the first and fail the second, and
                // "abc" fails the first.
                if (isNumeric(etCantidad.getText().toString().trim())) {
                    if (Integer.valueOf(etCantidad.getText().toString().trim()) >= 1) {
                        if (verificarConexion()) {
                            cantidad = Integer.valueOf(etCantidad.getText().toString().trim());
                            // Gives -1 if no header id was ever saved, or the -1 that a failed
                            // replace stored; the line is inserted with that value as it stands.
                            idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
                            // cantidad and idCabecera are set just before execute, because the
                            // task reads them from its background thread.
                            new InitTaskInsertar().execute();
                        } else {
                            Toast.makeText(SolicitudMaterialDetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SolicitudMaterialDetalleProducto.this, "La cantidad introducida no es correcta", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(SolicitudMaterialDetalleProducto.this, "La cantidad introducida no es correcta", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btComponentes = findViewById(R.id.btComponentes);
        btComponentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (verificarConexion()) {
                    // Opens the component list for this product, passing only the product id.
                    Intent intent = new Intent(getApplicationContext(), LoanersListaComponentes.class);
                    intent.putExtra(getString(R.string.bundle_id_producto), idProducto);
                    startActivity(intent);
                } else {
                    Toast.makeText(SolicitudMaterialDetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //ocultar o mostrar el boton de los componentes dependiendo de la familia a la que pertenezca
        if(Integer.valueOf(loaner) > 2){

            //ocultar el botón
            ViewGroup.LayoutParams params = btComponentes.getLayoutParams();
            // Only reached when the loaner id is above 2, for example 3; ids of 2 or less keep the
            // button. INVISIBLE alone would keep its space, so the layout params are also zeroed.
            btComponentes.setVisibility(View.INVISIBLE);
            params.height = 0;
            params.width = 0;
        }

    }

    /**
     * Only whole numbers that fit in an int count, since the quantity is read with Integer.valueOf.
     * It returns false for "", "abc" or "2.5".
     */
    public boolean isNumeric(String str) {
        try {
            // parseInt rejects surrounding spaces, which is why the caller trims the text first.
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and both that case and a
        // network that is not connected give false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Inserts the order line off the UI thread, with the reference that the server sent.
     */
    class InitTaskInsertar extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {
            DatabaseSpineart db = new DatabaseSpineart(SolicitudMaterialDetalleProducto.this);
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            // The header id links this line to its Cabeceras row. referencia is the value from the
            // server reply, which is present because the button is only enabled after cargarDatos.
            values.put("id_cabecera", idCabecera);
            values.put("id_producto", idProducto);
            values.put("nombre_producto", producto);
            values.put("referencia_producto", referencia);
            values.put("cantidad", cantidad);

            database.insert("Lineas_pedido", null, values);
            database.close();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean bolean) {
            super.onPostExecute(bolean);

            // Marks in the login preferences, with the text hayRegistros, that a line has been
            // stored.
            editor.putString(getString(R.string.hay_registros_bd), "hayRegistros");
            editor.commit();

            Intent intent = new Intent(getApplicationContext(), SolicitudMaterialGestionarPedido.class);
            // The header id is passed as a long extra as well as living in the preferences. This
            // screen then finishes, so it is no longer in the back stack behind the order screen.
            intent.putExtra(getString(R.string.bundle_id_cabecera), idCabecera);
            startActivity(intent);
            SolicitudMaterialDetalleProducto.this.finish();
        }
    }

    @Override
    public void onBackPressed(){
        // Restarts the product list of the same family, passing back the loaner id and title it
        // needs, and finishes this screen.
        Intent intent = new Intent(getApplicationContext(), SolicitudMaterialListaProductos.class);
        intent.putExtra(getString(R.string.bundle_id_loaner), loaner);
        intent.putExtra(getString(R.string.bundle_loaner), loanerTitulo);
        startActivity(intent);

        this.finish();
    }

    private void inicializarSharedPreferences(){
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    // Método para mostrar la app en pantalla completa
    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

    }
}

/*
 * Shows one product's reference, label and type fetched from the server by product id, and lets
 * the user add it with a quantity as a line of the local order header created earlier. The add
 * button stays disabled until the reply has been shown. Adding checks for a whole number of at
 * least 1 and a network, reads the header id from preferences, and inserts into Lineas_pedido in
 * the background. It then sets the "hayRegistros" flag, opens the order management screen with the
 * header id and closes. Back returns to the product list with the loaner id and title.
 */
package com.evrevia.spineart.MisSolicitudes.Modificar;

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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisSolicitudesModificar_DetalleProducto extends Activity {

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    EditText etCantidad;
    Button btAddProducto;
    Button btComponentes;

    Bundle bundle;
    /**
     * Parsed with Integer.valueOf in findViewByIds, so it has to arrive as numeric text.
     */
    String loaner;
    String loanerTitulo;
    String idProducto;
    String producto;

    TextView tv_producto;
    TextView tv_referencia;
    TextView tv_etiqueta;
    TextView tv_tipo_producto;

    String URL_detallesProducto = "https://app-server.example/App/Datos_producto.php";

    String referencia;
    String etiqueta;
    String tipo;
    String reutilizable;
    /**
     * Both stay -1 until a valid quantity is confirmed, when the click handler sets them just
     * before the insert task starts.
     */
    int cantidad = -1;
    long idCabecera = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            loaner = bundle.getString(getString(R.string.bundle_id_loaner));
            loanerTitulo = bundle.getString(getString(R.string.bundle_loaner));
            idProducto = bundle.getString(getString(R.string.bundle_id_producto));
            producto = bundle.getString(getString(R.string.bundle_producto));
        }
        inicializarSharedPreferences();
        // Window features must be requested before setContentView.
        fullScreen();
        setContentView(R.layout.solicitud_material_detalle_producto);
        findViewByIds();
        // Called on the root after the layout is inflated, so the listeners reach every view in
        // the tree.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
        recuperarJSON();
    }

    /**
     * Gives every view except EditText a touch listener that hides the soft keyboard, recursing
     * through ViewGroup children. Returning false lets the touch carry on to the view's own
     * handling, so buttons still get their clicks.
     */
    public void ocultarTecladoTouchScreen(View view) {
        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        }
        if(view instanceof ViewGroup){
            for( int i = 0 ; i < ((ViewGroup)view).getChildCount() ; i++ ) {
                View innerView = ((ViewGroup)view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    /**
     * Posts the product id as a form field and copies reference, label, type and reusable flag
     * from the JSON array reply, then calls cargarDatos on the UI thread.
     */
    private void recuperarJSON() {
        final OkHttpClient client = new OkHttpClient();
        RequestBody body = new FormBody.Builder().add(getString(R.string.bd_id_producto), idProducto).build();
        Request request = new Request.Builder().url(URL_detallesProducto).post(body).build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesModificar_DetalleProducto.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesModificar_DetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    final String json = response.body().string();
                    JSONArray jsonArray = new JSONArray(json);
                    // Later elements overwrite earlier ones; with an empty array the loop does
                    // nothing and the fields keep their earlier values.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        referencia = obj.getString("referencia");
                        etiqueta = obj.getString("etiqueta");
                        tipo = obj.getString("tipo");
                        reutilizable = obj.getString("reutilizable");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MisSolicitudesModificar_DetalleProducto.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MisSolicitudesModificar_DetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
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
     * Runs on the UI thread and is the only place that enables the add button.
     */
    private void cargarDatos() {
        tv_referencia.setText(referencia);
        tv_etiqueta.setText(etiqueta);
        tv_tipo_producto.setText(tipo);
        btAddProducto.setEnabled(true);
    }

    private void findViewByIds() {
        tv_producto = (TextView) findViewById(R.id.tv_producto);
        tv_producto.setText(producto);
        tv_referencia = (TextView) findViewById(R.id.tv_referencia);
        tv_etiqueta = (TextView) findViewById(R.id.tv_etiqueta);
        tv_tipo_producto = (TextView) findViewById(R.id.tv_tipo_producto);
        etCantidad = (EditText) findViewById(R.id.etCantidad);

        btAddProducto = (Button) findViewById(R.id.btAddProducto);
        // Enabled by cargarDatos, so no line is stored before the reference has arrived.
        btAddProducto.setEnabled(false);
        btAddProducto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first: " 3 " gives 3 and goes on; "0" or "-2" parse but fail
                // num >= 1; "", "abc" and "2.5" fail isNumeric.
                if (isNumeric(etCantidad.getText().toString().trim())) {
                    int num = Integer.valueOf(etCantidad.getText().toString().trim());
                    if(num >= 1){
                        if (verificarConexion()) {
                            cantidad      = Integer.valueOf(etCantidad.getText().toString().trim());
                            // Reads the header row id saved by MisSolicitudesModificar's insert
                            // task; -1 when none was stored.
                            idCabecera    = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
                            new InitTaskInsertar().execute();
                        } else {
                            Toast.makeText(MisSolicitudesModificar_DetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(MisSolicitudesModificar_DetalleProducto.this, "La cantidad introducida no es correcta", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(MisSolicitudesModificar_DetalleProducto.this, "La cantidad introducida no es correcta", Toast.LENGTH_SHORT).show();
                }
            }});

        btComponentes = (Button) findViewById(R.id.btComponentes);
        btComponentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verificarConexion()) {
                    Intent intent = new Intent(getApplicationContext(), LoanersListaComponentes.class);
                    intent.putExtra(getString(R.string.bundle_id_producto), idProducto);
                    startActivity(intent);
                } else {
                    Toast.makeText(MisSolicitudesModificar_DetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Hide the components button for loaner ids above 2
        int loanerItInt = Integer.valueOf(loaner);
        // INVISIBLE alone keeps the button's space, so its layout params are set to zero size as
        // well. This runs in onCreate before the first layout pass, so the change takes effect.
        // For example, loaner "3" collapses the button and "2" keeps it.
        if(loanerItInt > 2){
            ViewGroup.LayoutParams params = btComponentes.getLayoutParams();
            btComponentes.setVisibility(View.INVISIBLE);
            params.height = 0;
            params.width = 0;
        }
    }

    /**
     * Writes one Lineas_pedido row linking the header id to the product id, name, fetched
     * reference and quantity, then leaves for the order management screen.
     */
    class InitTaskInsertar extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            DatabaseSpineart admin = new DatabaseSpineart(MisSolicitudesModificar_DetalleProducto.this);
            SQLiteDatabase db = admin.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id_cabecera", idCabecera);
            values.put("id_producto", idProducto);
            values.put("nombre_producto", producto);
            values.put("referencia_producto", referencia);
            values.put("cantidad", cantidad);
            db.insert("Lineas_pedido", null, values);
            db.close();
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Marks that local lines exist, the reverse of the reset done on the order screen
            // before editing starts.
            editor.putString(getString(R.string.hay_registros_bd), "hayRegistros");
            editor.commit();
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarPedido.class);
            // The header id goes as a long extra.
            intent.putExtra(getString(R.string.bundle_id_cabecera), idCabecera);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so leaving the management screen
            // does not return here.
            finish();
        }
    }

    /**
     * Integer.parseInt accepts an optional sign and rejects empty text, decimals and values
     * outside the int range, such as "3000000000".
     */
    public boolean isNumeric (String cadena){
        try {
            Integer.parseInt(cadena);
            return true;
        }catch(NumberFormatException excepcion){
            return false;
        }
    }

    /**
     * True only when an active network exists and reports connected.
     */
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the default back action: it opens the product list with the loaner id and title
     * this screen received, then finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_ListaProductos.class);
        intent.putExtra(getString(R.string.bundle_id_loaner), loaner);
        intent.putExtra(getString(R.string.bundle_loaner), loanerTitulo);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike the order screen, this only opens the editor; it writes nothing until a line is
     * added.
     */
    private void inicializarSharedPreferences() {
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), 0);
        editor = preferencesLogin.edit();
    }

    private void fullScreen() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}

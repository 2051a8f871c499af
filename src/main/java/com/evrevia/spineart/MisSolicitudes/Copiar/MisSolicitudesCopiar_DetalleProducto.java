/*
 * Shows one product's details, fetched from the backend by product id, and lets the user add it
 * with a quantity as a line of the locally stored order header. onCreate reads the loaner, its
 * title, and the product id and name from the intent, and sets up the views with the add button
 * disabled. It then installs keyboard-hiding touch listeners and posts the product id. The
 * callback stores the reference, label, type and reusable flag, and cargarDatos then fills the
 * views on the UI thread and enables adding. Adding checks the quantity and reads the header id
 * saved in the login preferences. InitTaskInsertar then inserts a Lineas_pedido row, marks that
 * records exist, and opens order management for that header.
 */
package com.evrevia.spineart.MisSolicitudes.Copiar;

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

public class MisSolicitudesCopiar_DetalleProducto extends Activity {

    String URL_detallesProducto = "https://backend.example/App/Datos_producto.php";
    Button btAddProducto, btComponentes;
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;
    TextView tv_producto, tv_referencia, tv_etiqueta, tv_tipo_producto;
    EditText etCantidad;
    String idProducto, producto, referencia, etiqueta, tipo, reutilizable, loaner, loanerTitulo;
    Bundle bundle;
    /**
     * Both are -1 until the add button sets them. idCabecera stays -1 if no header id was saved
     * under the preferences key.
     */
    int cantidad=-1;
    long idCabecera=-1;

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
        fullScreen();
        setContentView(R.layout.solicitud_material_detalle_producto);

        findViewByIds();

        // Starts at the root of the decor view, so every view in the window is visited.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

        recuperarJSON();
    }

    /**
     * Walks the view tree depth-first. Every view that is not an EditText gets a listener that
     * hides the soft keyboard when touched. Text fields are left out, so tapping a field still
     * brings up or keeps the keyboard.
     */
    public void ocultarTecladoTouchScreen(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View focus = getCurrentFocus();
                    if (focus != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still get their own click handling.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    private void recuperarJSON() {

        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_id_producto), idProducto)
                .build();
        Request request = new Request.Builder()
                .url(URL_detallesProducto)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MisSolicitudesCopiar_DetalleProducto.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesCopiar_DetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String response_string = response.body().string();

                    JSONArray json = new JSONArray(response_string);


                    // Each object overwrites the four fields, so the last one wins. With an empty
                    // array they stay null, and cargarDatos shows empty text.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject = json.getJSONObject(i);

                        referencia = jsonObject.getString("referencia");
                        etiqueta = jsonObject.getString("etiqueta");
                        tipo = jsonObject.getString("tipo");
                        reutilizable = jsonObject.getString("reutilizable");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    MisSolicitudesCopiar_DetalleProducto.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MisSolicitudesCopiar_DetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // View updates must run on the UI thread, not on the OkHttp callback thread.
                MisSolicitudesCopiar_DetalleProducto.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cargarDatos();
                    }
                });
            }
        });
    }

    /**
     * Fills only the fields that came from the network. The product name was already set from the
     * intent in findViewByIds.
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

                // Checking isNumeric first keeps Integer.valueOf below from throwing. For example,
                // "3" passes both checks, while "0" or "-2" pass isNumeric but fail the >= 1
                // check, and "2.5" or "" fail isNumeric.
                if (isNumeric(etCantidad.getText().toString().trim())) {
                    if (Integer.valueOf(etCantidad.getText().toString().trim()) >= 1) {
                        if (verificarConexion()) {

                            cantidad = Integer.valueOf(etCantidad.getText().toString().trim());
                            // Reads the header id saved by the copy screen's header task, with -1
                            // if none was saved.
                            idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
                            new InitTaskInsertar().execute();
                        } else {
                            Toast.makeText(MisSolicitudesCopiar_DetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                        // The order screen is opened only by onPostExecute, once the line is
                        // inserted; offline this screen stays with the quantity typed.
                    } else {
                        Toast.makeText(MisSolicitudesCopiar_DetalleProducto.this, "La cantidad introducida no es correcta", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MisSolicitudesCopiar_DetalleProducto.this, "La cantidad introducida no es correcta", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btComponentes = (Button) findViewById(R.id.btComponentes);
        // The components screen gets only the product id and is opened only while a network is
        // connected.
        btComponentes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (verificarConexion()) {

                    Intent intent = new Intent(getApplicationContext(), LoanersListaComponentes.class);
                    intent.putExtra(getString(R.string.bundle_id_producto), idProducto);
                    startActivity(intent);
                } else {
                    Toast.makeText(MisSolicitudesCopiar_DetalleProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // loaner must be a numeric string, because Integer.valueOf throws on null or non-digits. A
        // value above 2, for example "3", hides the components button and sets its size to zero so
        // it takes no space. "2" leaves the button shown.
        if (Integer.valueOf(loaner) > 2) {
            ViewGroup.LayoutParams params = btComponentes.getLayoutParams();
            btComponentes.setVisibility(View.INVISIBLE);
            params.height = 0;
            params.width = 0;
        }
    }

    class InitTaskInsertar extends AsyncTask<Void, Integer, Boolean> {
        protected Boolean doInBackground(Void... params) {

            //Creamos el registro
            DatabaseSpineart dbDat = new DatabaseSpineart(MisSolicitudesCopiar_DetalleProducto.this);
            SQLiteDatabase db = dbDat.getWritableDatabase();

            ContentValues registroNuevo = new ContentValues();
            // id_cabecera links this line to the header whose id was read from preferences when
            // the button was pressed.
            registroNuevo.put("id_cabecera",idCabecera);
            registroNuevo.put("id_producto",idProducto);
            registroNuevo.put("nombre_producto",producto);
            // The reference comes from the product fetch, which is why adding stays disabled until
            // cargarDatos runs.
            registroNuevo.put("referencia_producto", referencia);
            registroNuevo.put("cantidad", cantidad);

            //Insertamos
            db.insert("Lineas_pedido", null, registroNuevo);
            db.close();
            return true;
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Marks the local order as having lines. The copy screen resets this flag to
            // "NOhayRegistros".
            editor.putString(getString(R.string.hay_registros_bd), "hayRegistros");
            editor.commit();

            Intent intent = new Intent(getApplicationContext(),MisSolicitudesCopiar_GestionarPedido.class);
            // The header id is sent as a long extra under the same key used in preferences.
            intent.putExtra(getString(R.string.bundle_id_cabecera), idCabecera);
            startActivity(intent);
            // Finishing removes this screen, so going back from order management does not return
            // to it.
            finish();
        }
    }

    // Only whole numbers that fit in an int count, since the quantity is read with Integer.valueOf
    public boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * True only when an active network reports itself connected; the backend is not contacted.
     */
    public boolean verificarConexion() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo infoRed = connectivityManager.getActiveNetworkInfo();

        if (infoRed != null && infoRed.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_ListaProductos.class);
        intent.putExtra(getString(R.string.bundle_id_loaner), loaner);
        intent.putExtra(getString(R.string.bundle_loaner), loanerTitulo);
        startActivity(intent);
        finish();
    }

    private void inicializarSharedPreferences() {
        // Same preferences file as the copy screen, which is where the header id read at add time
        // is stored.
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    private void fullScreen() {
        // Must run before setContentView, because requestWindowFeature is accepted only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

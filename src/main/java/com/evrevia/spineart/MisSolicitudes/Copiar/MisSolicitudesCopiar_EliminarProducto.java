/*
 * Shows one line of a copied order so the user can change its amount or delete it, then returns to
 * MisSolicitudesCopiar_GestionarPedido. onCreate reads the line's data from the Intent extras and
 * the header id from shared preferences, builds the full-screen layout and binds the views. It
 * then posts the product id to a server to fetch reference, label and type, and shows them once
 * the reply arrives. The two buttons ask for confirmation and start background tasks that update
 * or delete the matching row in the local Lineas_pedido table.
 */
package com.evrevia.spineart.MisSolicitudes.Copiar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class MisSolicitudesCopiar_EliminarProducto extends Activity {

    Bundle bundle;
    /**
     * The endpoint receives idProducto as a form field and replies with a JSON array of product
     * records, which recuperarJSON parses.
     */
    String loaner, loanerTitulo, idBD, idProducto, producto, cantidad,
            referencia, etiqueta, tipo, reutilizable, URL_detallesProducto = "https://server.example/App/Datos_producto.php";
    TextView tv_producto, tv_referencia,tv_tipo_producto, tv_etiqueta;
    EditText etCantidad;
    LinearLayout btModificar, btEliminarProducto;
    /**
     * Holds -1 until the modify button parses a valid amount; InitTaskModificarCantidad reads this
     * field when it runs.
     */
    int nuevaCantidad;
    /**
     * Read from preferences with -1 as the default and passed on to the management screen after an
     * update or delete.
     */
    long idCabecera;

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These defaults are set before the extras are read, so they stay in place when the Intent
        // carries no extras.
        cantidad = "";
        idCabecera = -1;
        idBD = "";
        nuevaCantidad = -1;

        bundle = getIntent().getExtras();
        if(bundle!= null) {

            loaner = bundle.getString(getString(R.string.bundle_id_loaner));
            loanerTitulo = bundle.getString(getString(R.string.bundle_loaner));

            idProducto = bundle.getString(getString(R.string.bundle_id_producto));
            producto = bundle.getString(getString(R.string.bundle_producto));
            cantidad = bundle.getString(getString(R.string.bundle_cantidad));
            idBD = bundle.getString(getString(R.string.bundle_id_bd));
        }

        // fullScreen calls requestWindowFeature, which Android only accepts before setContentView,
        // so it has to come first.
        inicializarSharedPreferences();
        fullScreen();

        setContentView(R.layout.solicitud_material_eliminar_modificar_producto);

        // The views must be bound before recuperarJSON, because its callback writes into them
        // through cargarDatos.
        findViewByIds();
        // Starts at the decor view so every view in the inflated layout gets the keyboard-hiding
        // listener.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
        recuperarJSON();
    }

    /**
     * Metodo para ocultar el teclado al clickar fuera del mismo
     */
    public void ocultarTecladoTouchScreen(View view) {
        // EditTexts are left out so that touching the amount field does not hide the keyboard it
        // needs.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager)    getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so clicks and other handling on
                    // the view still work.
                    return false;
                }
            });
        }
        //Si el elemento recibido por parametro es un viewgroup es porque puede contener o mas vistas
        //o mas viewgroup por lo que se tiene que hacer la comprobacion anterior
        if (view instanceof ViewGroup) {
            // For example, decor view → LinearLayout → TextView: each non-EditText node at every
            // depth gets its own listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    private void recuperarJSON() {

        OkHttpClient client = new OkHttpClient();
        RequestBody postData;

        postData = new FormBody.Builder()
                .add(getString(R.string.bd_id_producto), idProducto)
                .build();

        final Request request = new Request.Builder()
                .url(URL_detallesProducto)
                .post(postData)
                .build();

        Call call = client.newCall(request);
        // enqueue returns at once and OkHttp runs both callbacks off the main thread, which is why
        // each one switches back with runOnUiThread before touching views.
        call.enqueue(new Callback() {

            // On a network failure a toast says so; the detail TextViews keep their layout text.
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesCopiar_EliminarProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // A response body can be read only once, so it is stored before parsing.
                    final String respuestaInit = response.body().string();

                    JSONArray jsonArray = new JSONArray(respuestaInit);

                    // Each pass overwrites the same four fields, so with two records the second
                    // one's values are shown. An empty array leaves the fields as they were.
                    // reutilizable is stored but never displayed on this screen.
                    for (int i = 0 ; i < jsonArray.length(); i++) {

                        JSONObject json = jsonArray.getJSONObject(i);

                        referencia = json.getString("referencia");
                        etiqueta = json.getString("etiqueta");
                        tipo = json.getString("tipo");
                        reutilizable = json.getString("reutilizable");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * tv_producto is not set here because findViewByIds already filled it from the extras.
     */
    private void cargarDatos() {

        tv_referencia.setText(referencia);
        tv_etiqueta.setText(etiqueta);
        tv_tipo_producto.setText(tipo);
    }

    private void findViewByIds() {

        tv_producto = (TextView) findViewById(R.id.tv_producto);
        tv_producto.setText(producto);

        tv_referencia = (TextView) findViewById(R.id.tv_referencia);
        tv_etiqueta = (TextView) findViewById(R.id.tv_etiqueta);
        tv_tipo_producto = (TextView) findViewById(R.id.tv_tipo_producto);

        etCantidad = (EditText) findViewById(R.id.etCantidad);
        // The amount from the extras is the starting value that the user edits.
        etCantidad.setText(cantidad);

        btModificar = (LinearLayout) findViewById(R.id.btModificar);
        btModificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Surrounding spaces are removed first, so " 3 " parses to 3.
                    nuevaCantidad = Integer.valueOf(etCantidad.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // A blank or non-numeric amount counts as invalid
                    nuevaCantidad = -1;
                }

                // 0 and negative numbers fall through to the toast, the same as the -1 a failed
                // parse leaves.
                if(nuevaCantidad>=1) {

                    try {

                        AlertDialog.Builder alert;

                        // The custom dialog style is applied only from Lollipop up; older versions
                        // use the default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alert = new AlertDialog.Builder(MisSolicitudesCopiar_EliminarProducto.this, R.style.AlertStyle);
                        } else {
                            alert = new AlertDialog.Builder(MisSolicitudesCopiar_EliminarProducto.this);
                        }
                        alert.setMessage(getString(R.string.modificar_producto));
                        alert.setPositiveButton("Si",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The task is created only after the user confirms, so the row
                                // does not change unless they accept.
                                new InitTaskModificarCantidad().execute();

                            }
                        });
                        // A null listener only closes the dialog and leaves the row untouched.
                        alert.setNegativeButton("No", null);
                        alert.create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(MisSolicitudesCopiar_EliminarProducto.this, "La cantidad de producto no puede inferior a 1", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btEliminarProducto = (LinearLayout) findViewById(R.id.btEliminarProducto);
        // Deleting asks for confirmation but does not read the amount field.
        btEliminarProducto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    AlertDialog.Builder alert;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alert = new AlertDialog.Builder(MisSolicitudesCopiar_EliminarProducto.this, R.style.AlertStyle);
                    } else {
                        alert = new AlertDialog.Builder(MisSolicitudesCopiar_EliminarProducto.this);
                    }
                    alert.setMessage(getString(R.string.eliminar_producto));
                    alert.setPositiveButton("Si",  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the row whose id is idBD.
                            new InitTaskEliminar().execute();

                        }
                    });
                    alert.setNegativeButton("No", null);
                    alert.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Going back passes the loaner extras and not idCabecera, then finish removes this screen
        // from the stack.
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarPedido.class);

        intent.putExtra(getString(R.string.bundle_id_loaner), loaner);
        intent.putExtra(getString(R.string.bundle_loaner), loanerTitulo);

        startActivity(intent);
        finish();
    }

    /**
     * Metodo para inicializar las preferencias compartidas
     */
    private void inicializarSharedPreferences() {

        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
        // Assumes an earlier screen stored the current header id under this key; if it is missing,
        // -1 is used.
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
    }

    /**
     * Metodo para eliminar los margenes de la pantalla y ponerla a pantalla completa
     */
    private void fullScreen() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    /**
     * Runs the delete off the main thread and then opens the management screen. It always returns
     * true, and onPostExecute ignores that value.
     */
    class InitTaskEliminar extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Se obtiene la base de datos
            DatabaseSpineart BD = new DatabaseSpineart(MisSolicitudesCopiar_EliminarProducto.this);

            //Abrimos la base de datos en modo escritura
            SQLiteDatabase spineart = BD.getWritableDatabase();

            //Ejecutar sql 1 (eliminarLineaPedido)
            spineart.execSQL("DELETE FROM Lineas_pedido WHERE id = ?", new Object[]{idBD});

            // Closing the helper ends its connection; the database was opened here only for this
            // one statement.
            BD.close();
            spineart.close();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // The header id from preferences is passed so the management screen can load that
            // header's lines.
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarPedido.class);
            intent.putExtra(getString(R.string.bundle_id_cabecera), idCabecera);
            startActivity(intent);
        }
    }

    /**
     * Writes the validated amount into the cantidad column of the row with id idBD, for example
     * nuevaCantidad 5 gives SET cantidad='5'. The id is bound as an argument.
     */
    class InitTaskModificarCantidad extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            // Se obtiene la base de datos
            DatabaseSpineart BD = new DatabaseSpineart(MisSolicitudesCopiar_EliminarProducto.this);

            //Abrimos la base de datos en modo escritura
            SQLiteDatabase spineart = BD.getWritableDatabase();

            //Ejecutar sql 1
            spineart.execSQL("UPDATE Lineas_pedido SET cantidad='"+nuevaCantidad+"' WHERE id = ?", new Object[]{idBD});

            BD.close();
            spineart.close();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Like the delete task, it opens the management screen with the header id.
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarPedido.class);
            intent.putExtra(getString(R.string.bundle_id_cabecera), idCabecera);
            startActivity(intent);
        }
    }
}

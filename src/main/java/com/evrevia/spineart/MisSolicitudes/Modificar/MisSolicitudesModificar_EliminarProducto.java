/*
 * Shows the details of one product on an order and lets the user change its quantity or delete its
 * line from the local SQLite table Lineas_pedido. onCreate reads the line's identifiers from the
 * launching Intent extras and the header id from the login SharedPreferences. It then builds a
 * full-screen layout and posts the product id to a web service with OkHttp; the asynchronous reply
 * fills the reference, label and type fields on the UI thread. Each button asks for confirmation
 * and, when a network is active, runs an AsyncTask that updates or deletes the row by its database
 * id, then opens MisSolicitudesModificar_GestionarPedido with the header id.
 */
package com.evrevia.spineart.MisSolicitudes.Modificar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class MisSolicitudesModificar_EliminarProducto extends Activity {

    /**
     * Values from the Intent extras (idProducto, producto, cantidad, loaner, loanerTitulo, idBD)
     * and product details filled in from the server reply (referencia, etiqueta, tipo,
     * reutilizable); cantidad starts as "" so the quantity box gets an empty string when the
     * activity opens without extras.
     */
    String idProducto, producto, cantidad= "", loaner, loanerTitulo, referencia, etiqueta, tipo, reutilizable, idBD
        ;
    /**
     * Order header id loaded in inicializarSharedPreferences, -1 when none was saved; it is handed
     * to the order screen after an update or delete.
     */
    long idCabecera = -1;

    /**
     * Quantity parsed when Modificar is pressed; -1 marks a blank or non-numeric entry, which the
     * later check for a value of at least 1 rejects.
     */
    int nuevaCantidad= -1;

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    Bundle bundle;
    TextView tv_producto, tv_referencia, tv_etiqueta, tv_tipo_producto;

    EditText etCantidad;
    LinearLayout btModificar, btEliminarProducto;

    /**
     * Form endpoint that answers with a JSON array of product details for the posted product id.
     */
    String URL_detallesProducto = "https://api.example/App/Datos_producto.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getIntent().getExtras();
        if(bundle != null) {
            loaner = bundle.getString(getString(R.string.bundle_id_loaner));
            loanerTitulo = bundle.getString(getString(R.string.bundle_loaner));
            idProducto = bundle.getString(getString(R.string.bundle_id_producto));
            producto = bundle.getString(getString(R.string.bundle_producto));
            cantidad = bundle.getString(getString(R.string.bundle_cantidad));
            idBD = bundle.getString(getString(R.string.bundle_id_bd));
        }

        // Runs before setContentView because fullScreen calls requestWindowFeature, which Android
        // only accepts before content is added.
        inicializarSharedPreferences();
        fullScreen();

        setContentView(R.layout.solicitud_material_eliminar_modificar_producto);

        // Must follow setContentView so the ids resolve; it also writes producto and cantidad from
        // the extras into their views.
        findViewByIds();

        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

        // Called after findViewByIds because the reply handler ends by writing into the detail
        // TextViews bound there.
        recuperarJSON();

    }

    /**
     * Walks the view tree recursively: every view that is not an EditText gets a touch listener
     * that hides the soft keyboard, and each ViewGroup passes the call to its children. Touching
     * anywhere outside a text field therefore dismisses the keyboard, while tapping an EditText
     * still opens it.
     */
    public void ocultarTecladoTouchScreen(View view) {
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still receive their normal clicks.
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

    /**
     * Sends idProducto as a form field and handles the reply asynchronously; OkHttp calls back on
     * a background thread, so both the failure and success paths switch to the UI thread before
     * touching views.
     */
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
                MisSolicitudesModificar_EliminarProducto.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesModificar_EliminarProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    String serverResponse = response.body().string();

                    JSONArray jsonArray = new JSONArray(serverResponse);

                    // Each array element overwrites the same four fields, so the last one wins:
                    // with two objects, the second's reference, label and type are displayed, and
                    // with an empty array the fields keep their previous values.
                    for(int i= 0; i <jsonArray.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        referencia = jsonObject.getString("referencia");
                        etiqueta = jsonObject.getString("etiqueta");
                        tipo= jsonObject.getString("tipo");
                        reutilizable= jsonObject.getString("reutilizable");
                    }

                } catch (JSONException  e) {
                    e.printStackTrace();
                }

                // Reached after a JSONException as well, so the views show whatever the fields
                // held at that point.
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
     * Copies only the reference, label and type into their views; reutilizable is stored but not
     * shown.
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
        etCantidad.setText(cantidad);

        btModificar = (LinearLayout) findViewById(R.id.btModificar);
        btModificar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Example: " 3 " trims to 3 and passes the check; "0" parses to 0 and shows
                    // the error toast; "abc" throws and becomes -1.
                    nuevaCantidad = Integer.valueOf(etCantidad.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // A blank or non-numeric amount counts as invalid
                    nuevaCantidad = -1;
                }
                if(nuevaCantidad >= 1) {
                    try {
                        AlertDialog.Builder builder;
                        // On API 21 and above the dialog uses the R.style.AlertStyle theme; older
                        // versions get the default dialog look.
                        if(Build.VERSION.SDK_INT >= 21) {
                            builder = new AlertDialog.Builder(MisSolicitudesModificar_EliminarProducto.this, R.style.AlertStyle);
                        }else {
                            builder = new AlertDialog.Builder(MisSolicitudesModificar_EliminarProducto.this);
                        }
                        builder.setMessage(getString(R.string.modificar_producto));
                        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The connectivity check guards only starting the task; the update
                                // itself runs against the local database.
                                if(verificarConexion()) {
                                    new InitTaskModificarCantidad().execute();
                                }else {
                                    Toast.makeText(MisSolicitudesModificar_EliminarProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // A null listener means "No" only dismisses the dialog and changes
                        // nothing.
                        builder.setNegativeButton("No", null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(MisSolicitudesModificar_EliminarProducto.this, "La cantidad de producto no puede inferior a 1", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btEliminarProducto = (LinearLayout) findViewById(R.id.btEliminarProducto);
        // Same confirmation flow as Modificar, but it removes the whole line and needs no quantity
        // input.
        btEliminarProducto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder builder;
                    if(Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(MisSolicitudesModificar_EliminarProducto.this, R.style.AlertStyle);
                    }else {
                        builder = new AlertDialog.Builder(MisSolicitudesModificar_EliminarProducto.this);
                    }
                    builder.setMessage(getString(R.string.eliminar_producto));
                    builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(verificarConexion()) {
                                new InitTaskEliminar().execute();
                            }else {
                                Toast.makeText(MisSolicitudesModificar_EliminarProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    builder.setNegativeButton("No", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs the quantity UPDATE off the main thread and always returns true; onPostExecute then
     * runs on the UI thread and opens the order management screen.
     */
    class InitTaskModificarCantidad extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            DatabaseSpineart databaseSpineart = new DatabaseSpineart(MisSolicitudesModificar_EliminarProducto.this);
            SQLiteDatabase db = databaseSpineart.getWritableDatabase();

            // The row is matched by idBD through a bound argument, while the new quantity is
            // placed in the SQL text as a quoted number, for example SET cantidad='5'.
            db.execSQL(
                    "UPDATE Lineas_pedido " +
                            "SET cantidad='" + nuevaCantidad + "' " +
                            "WHERE id = ?",
                    new Object[]{idBD}
            );
            // The helper and the database handle are both closed before returning, so each task
            // opens its own fresh connection.
            databaseSpineart.close();
            db.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarPedido.class);
            // Passes the header id loaded from preferences so the order screen can show the same
            // order; this is -1 when none was saved.
            intent.putExtra(getString(R.string.bundle_id_cabecera), idCabecera);
            startActivity(intent);
        }
    }

    /**
     * Deletes the line with the given idBD off the main thread, then opens the order management
     * screen with the header id, like the update task.
     */
    class InitTaskEliminar extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            DatabaseSpineart databaseSpineart = new DatabaseSpineart(MisSolicitudesModificar_EliminarProducto.this);
            SQLiteDatabase db = databaseSpineart.getWritableDatabase();

            db.execSQL("DELETE FROM Lineas_pedido " +
                    "WHERE id = ?", new Object[]{idBD});
            databaseSpineart.close();
            db.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarPedido.class);
            intent.putExtra(getString(R.string.bundle_id_cabecera), idCabecera);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Going back sends the loaner id and title instead of the header id, and finish removes
        // this screen from the back stack.
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarPedido.class);
        intent.putExtra(getString(R.string.bundle_id_loaner), loaner);
        intent.putExtra(getString(R.string.bundle_loaner), loanerTitulo);
        startActivity(intent);
        finish();
    }

    private void inicializarSharedPreferences() {
        // The editor is obtained for the same login preferences; idCabecera falls back to -1 when
        // the key is absent.
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), MODE_PRIVATE);
        editor = preferencesLogin.edit();
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
    }

    private void fullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    public boolean verificarConexion() {
        boolean connected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
        connected = nInfo != null && nInfo.isConnected();
        return connected;
    }
}

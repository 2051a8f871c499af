package com.evrevia.spineart.SolicitudMaterial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * Actividad para cambiar la cantidad de una línea del pedido nuevo o eliminarla de la tabla local
 * Lineas_pedido, mostrando los datos del producto que se recuperan del servidor. Al terminar se
 * vuelve a la gestión del pedido.
 */
public class SolicitudMaterialEliminarModificarProducto extends Activity {

    //Datos recibidos de la gestión del pedido y datos del producto recuperados del servidor
    String idProducto, producto, cantidad = "", referencia, etiqueta, tipo, reutilizable, idBD;

    //Nueva cantidad introducida por el usuario, -1 si no es válida
    int nuevaCantidad = -1;

    Bundle bundle;
    TextView tv_producto, tv_referencia, tv_etiqueta, tv_tipo_producto;

    EditText etCantidad;
    LinearLayout btModificar, btEliminarProducto;

    String URL_detallesProducto = "https://servidor.example/App/Datos_producto.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Recuperamos los datos de la línea elegida, todos como String
        bundle = getIntent().getExtras();
        if(bundle != null) {
            idProducto = bundle.getString(getString(R.string.bundle_id_producto));
            producto = bundle.getString(getString(R.string.bundle_producto));
            cantidad = bundle.getString(getString(R.string.bundle_cantidad));
            idBD = bundle.getString(getString(R.string.bundle_id_bd));
        }

        //fullScreen llama a requestWindowFeature, que solo se acepta antes de setContentView
        fullScreen();

        setContentView(R.layout.solicitud_material_eliminar_modificar_producto);

        //Las vistas solo se pueden buscar después de setContentView
        findViewByIds();

        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

        //La respuesta rellena los TextView, así que se pide después de findViewByIds
        recuperarJSON();

    }

    /**
     * Recorre todas las vistas y da a todas menos a los EditText un listener que oculta el teclado.
     */
    public void ocultarTecladoTouchScreen(View view) {
        //Los EditText se saltan, así al tocar la cantidad sí aparece el teclado
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                    //Devolver false deja pasar el toque, así los clicks de los botones siguen funcionando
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

    /**
     * Envía idProducto por POST y recibe un array JSON con los datos del producto.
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

        //enqueue ejecuta los callbacks en un hilo de OkHttp, no en el de la IU
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SolicitudMaterialEliminarModificarProducto.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SolicitudMaterialEliminarModificarProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    String serverResponse = response.body().string();

                    JSONArray jsonArray = new JSONArray(serverResponse);

                    //Con varios objetos se queda el último. Con un array vacío los datos quedan a null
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

                //Las vistas solo se tocan desde el hilo principal
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cargarDatos();
                    }
                });
            }
        });
    }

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
                    //Un valor vacío, con letras o decimales o fuera del rango de int lanza NumberFormatException
                    nuevaCantidad = Integer.valueOf(etCantidad.getText().toString().trim());
                } catch (NumberFormatException e) {
                    //Una cantidad vacía o no numérica se considera no válida
                    nuevaCantidad = -1;
                }
                //Cero y negativos no se aceptan, para quitar la línea está el botón eliminar
                if(nuevaCantidad >= 1) {
                    try {
                        AlertDialog.Builder builder;
                        //El estilo AlertStyle solo se aplica a partir de Lollipop (API 21)
                        if(Build.VERSION.SDK_INT >= 21) {
                            builder = new AlertDialog.Builder(SolicitudMaterialEliminarModificarProducto.this, R.style.AlertStyle);
                        }else {
                            builder = new AlertDialog.Builder(SolicitudMaterialEliminarModificarProducto.this);
                        }
                        builder.setMessage(getString(R.string.modificar_producto));
                        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //Solo se modifica si hay conexión, si no se pide volver a intentarlo
                                if(verificarConexion()) {
                                    new InitTaskModificarCantidad().execute();
                                }else {
                                    Toast.makeText(SolicitudMaterialEliminarModificarProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        builder.setNegativeButton("No", null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(SolicitudMaterialEliminarModificarProducto.this, "La cantidad de producto no puede inferior a 1", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btEliminarProducto = (LinearLayout) findViewById(R.id.btEliminarProducto);
        btEliminarProducto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder builder;
                    if(Build.VERSION.SDK_INT >= 21) {
                        builder = new AlertDialog.Builder(SolicitudMaterialEliminarModificarProducto.this, R.style.AlertStyle);
                    }else {
                        builder = new AlertDialog.Builder(SolicitudMaterialEliminarModificarProducto.this);
                    }
                    builder.setMessage(getString(R.string.eliminar_producto));
                    builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(verificarConexion()) {
                                new InitTaskEliminar().execute();
                            }else {
                                Toast.makeText(SolicitudMaterialEliminarModificarProducto.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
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
     * Guarda la nueva cantidad fuera del hilo principal. onPostExecute vuelve a la gestión del pedido.
     */
    class InitTaskModificarCantidad extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            DatabaseSpineart databaseSpineart = new DatabaseSpineart(SolicitudMaterialEliminarModificarProducto.this);
            SQLiteDatabase db = databaseSpineart.getWritableDatabase();

            //La cantidad y el id de la línea se pasan como parámetros
            db.execSQL(
                    "UPDATE Lineas_pedido " +
                            "SET cantidad = ? " +
                            "WHERE id = ?",
                    new Object[]{nuevaCantidad, idBD}
            );
            databaseSpineart.close();
            db.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            //La gestión del pedido vuelve a leer las líneas de la base de datos
            Intent intent = new Intent(getApplicationContext(), SolicitudMaterialGestionarPedido.class);
            startActivity(intent);
        }
    }

    /**
     * Borra la fila de Lineas_pedido cuyo id es idBD y vuelve a la gestión del pedido. Si era la
     * última línea, la gestión del pedido muestra la lista vacía.
     */
    class InitTaskEliminar extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {

            DatabaseSpineart databaseSpineart = new DatabaseSpineart(SolicitudMaterialEliminarModificarProducto.this);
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
            Intent intent = new Intent(getApplicationContext(), SolicitudMaterialGestionarPedido.class);
            startActivity(intent);
        }
    }

    /**
     * Al presionar el botón "retroceso" del dispositivo se vuelve a la gestión del pedido y se
     * cierra esta pantalla.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), SolicitudMaterialGestionarPedido.class);
        startActivity(intent);
        finish();
    }

    private void fullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Devuelve true solo si hay una red activa y conectada.
     */
    public boolean verificarConexion() {
        boolean connected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
        connected = nInfo != null && nInfo.isConnected();
        return connected;
    }
}

/*
 * Shows the details of one product. onCreate reads a category or loaner id, the product id and the
 * product name from the Intent, shows the name at once and posts the product id to the server. The
 * OkHttp callback copies referencia, etiqueta, tipo, reutilizable and num_hijos from the answer
 * into fields. It then always posts cargarDatos to the UI thread, which displays three of them. A
 * button opens LoanersListaComponentes for the same product; findViewByIds hides and collapses
 * that button when the category id is 0 or 2.
 */
package com.evrevia.spineart.MisSolicitudes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.spineart.Loaners.LoanersListaComponentes;
import com.evrevia.spineart.R;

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

public class MisSolicitudesDetalleProductos extends Activity {

    Bundle bundle;
    /**
     * idCategoria, idProducto and producto come from the Intent. The rest come from the server
     * answer and stay null until the callback sets them.
     */
    String idProducto, producto, idCategoria, referencia, etiqueta, reutilizable, tipo, hijos;

    TextView tv_referencia, tv_producto, tv_etiqueta, tv_tipo_producto ;
    Button btComponentes;

    String URL_detallesProducto = "https://app.example/App/Datos_producto.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        
        super.onCreate(savedInstanceState);

        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Arrives under the loaner key from both LoanersListaProductos and
            // MisSolicitudesDetalle. It must be an integer string because findViewByIds parses it.
            idCategoria = bundle.getString(getString(R.string.bundle_id_loaner));
            idProducto = bundle.getString(getString(R.string.bundle_id_producto));
            producto = bundle.getString(getString(R.string.bundle_producto));
        }
        // Must run before setContentView because it requests a window feature.
        fullScreen();

        setContentView(R.layout.loaners_detalle_producto);

        // Runs before the request so the TextViews already exist by the time cargarDatos writes to
        // them.
        findViewByIds();
        recuperarJSON();
    }

    //--------------------------------------------------------------------------------------------
    //RECUPERA EL JSON
    //--------------------------------------------------------------------------------------------
    private void recuperarJSON()
    {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add(getString(R.string.bd_id_producto), idProducto)
                .build();
        Request request = new Request.Builder()
                .url(URL_detallesProducto)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MisSolicitudesDetalleProductos.this,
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
                    JSONArray array = new JSONArray(responseStr);

                    // Each element overwrites the same fields, so with several elements the last
                    // one wins; an empty array leaves them null.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        referencia = object.getString("referencia");
                        etiqueta = object.getString("etiqueta");
                        tipo = object.getString("tipo");
                        reutilizable = object.getString("reutilizable");
                        hijos = object.getString("num_hijos");
                    }

                }
                catch (JSONException e)
                {
                    // There is no return here: cargarDatos still runs and shows whatever fields
                    // were set before the error.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void run() {
                        cargarDatos();
                    }
                });
            }
        });
    }

    private void cargarDatos()
    {
        // Runs on the UI thread. Values may be null when the answer was empty or could not be
        // parsed.
        tv_referencia.setText(referencia);
        tv_etiqueta.setText(etiqueta);
        tv_tipo_producto.setText(tipo);
    }

    private void findViewByIds()
    {
        tv_producto = (TextView) findViewById(R.id.tv_producto);
        tv_producto.setText(producto);

        tv_referencia = (TextView) findViewById(R.id.tv_referencia);
        tv_etiqueta = (TextView) findViewById(R.id.tv_etiqueta);
        tv_tipo_producto = (TextView) findViewById(R.id.tv_tipo_producto);

        btComponentes = (Button) findViewById(R.id.btComponentes);
        btComponentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Without a connection only a toast appears and the components screen is not
                // opened.
                if (verificarConexion()) {

                    Intent intent = new Intent(getApplicationContext(), LoanersListaComponentes.class);

                    // Only the product id is forwarded.
                    intent.putExtra(getString(R.string.bundle_id_producto), idProducto);

                    startActivity(intent);
                } else {
                    Toast.makeText(MisSolicitudesDetalleProductos.this,
                            "Por favor verifique su conexión a internet y vuelva a intentarlo",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Categories 0 and 2 have no components: hide the button
        if (Integer.valueOf(idCategoria) == 0 || Integer.valueOf(idCategoria) == 2)
        {
            // Example: idCategoria "2" parses to 2, so the button is made invisible and its layout
            // size set to 0 by 0. INVISIBLE alone would still reserve its space. The params object
            // is edited in place during onCreate, before the first layout pass uses it.
            ViewGroup.LayoutParams params = btComponentes.getLayoutParams();
            btComponentes.setVisibility(View.INVISIBLE);
            params.height = 0;
            params.width = 0;
        }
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

/*
 * Takes a list of chosen products and a client name from the intent extras and saves the client
 * name in the login preferences. It then inserts each product into the Lineas_pedido table under
 * the header id read from those preferences, on a background thread. When insertion ends, it sets
 * a preferences flag saying there are local rows and opens MisSolicitudesModificar_GestionarPedido
 * with that header id. Pressing back asks whether to cancel the order. On yes, it empties both
 * local tables, removes the flag and header id keys, and returns to MainMenu.
 * inicializarSharedPreferences must run before anything that uses editor or idCabecera.
 */
package com.evrevia.spineart.MisSolicitudes.Modificar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.evrevia.spineart.MainMenu;
import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterProductosAgregados;
import com.evrevia.spineart.UTILS.POJOs.PojoProductosMisPedidosParcelable;

import java.util.ArrayList;

public class MisSolicitudesModificar_GestionarPedido_CrearArray extends Activity{

    Bundle extras;
    /**
     * Overwritten in inicializarSharedPreferences; stays -1 when no header id is stored, and every
     * inserted row then carries -1.
     */
    long idCabecera = -1;
    int idUsuario = -1;
    String idPedido = "", cliente="";

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;
    public static ItemAdapterProductosAgregados adapter;

    PojoProductosMisPedidosParcelable object;
    ArrayList<PojoProductosMisPedidosParcelable> listadoParcelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first because the extras handling below and the insertion task both use editor and
        // idCabecera.
        inicializarSharedPreferences();
        extras = getIntent().getExtras();
        if (extras != null) {
            // The insertion task iterates this list, so the intent must carry it under the
            // "arraylist" key.
            listadoParcelable = extras.getParcelableArrayList("arraylist");
            cliente = extras.getString("cliente");
            // The client name is only written when the extra is present, so otherwise the
            // previously stored client name stays in preferences.
            if(extras.getString("cliente") != null){
                editor.putString(getString(R.string.nombre_cliente_actual), cliente);
                editor.commit();
            }
        }
        // The database writes run off the UI thread, and navigation waits for onPostExecute, so
        // GestionarPedido opens only after every row has been inserted.
        new InitTaskInsertar().execute();
    }

    /** INSERTA LOS PRODUCTOS DEL ARRAY LIST EN LA TABLA LINEAS DE PEDIDO **/
    class InitTaskInsertar extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            SQLiteOpenHelper admin = new DatabaseSpineart(MisSolicitudesModificar_GestionarPedido_CrearArray.this);
            SQLiteDatabase db = admin.getWritableDatabase();

            // One row is inserted per list element, in list order.
            for(int i = 0; i < listadoParcelable.size(); i++) {
                object = listadoParcelable.get(i);
                ContentValues values = new ContentValues();
                values.put("id_cabecera", idCabecera);
                values.put("id_producto", listadoParcelable.get(i).getId());
                values.put("nombre_producto", listadoParcelable.get(i).getTitulo());
                // A reference that arrives as the literal text "null" is stored as an empty
                // string. For example, a getProducto() value of "null" gives referencia_producto
                // "". getProducto() itself must not be null, since equals is called on it.
                if(!listadoParcelable.get(i).getProducto().equals("null")){
                    values.put("referencia_producto", listadoParcelable.get(i).getProducto());
                }else{
                    values.put("referencia_producto", "");
                }
                values.put("cantidad", listadoParcelable.get(i).getCantidad());

                // db.insert returns the new row id, or -1 on failure. The task returns true in
                // both cases.
                db.insert("Lineas_pedido", null, values);
            }

            db.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // This flag tells later screens that Lineas_pedido holds rows; borrarShared removes it
            // again.
            editor.putString(getString(R.string.hay_registros_bd), "hayRegistros");
            editor.commit();
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarPedido.class);
            intent.putExtra(getString(R.string.bundle_id_cabecera),idCabecera);
            // This activity is not finished here, so it stays in the back stack below
            // GestionarPedido.
            startActivity(intent);
        }
    }

    //ELIMINA LOS DATOS DEL PEDIDO DE SHARED PREFERENCES
    private void borrarShared(){
        // Removes exactly the two keys this order flow relies on. Each commit writes to disk
        // synchronously before the next step.
        editor.remove(getString(R.string.hay_registros_bd)).commit();
        editor.remove(getString(R.string.bundle_id_cabecera)).commit();
    }
    //VACÍA LAS TABLAS DE LA BASE DE DATOS (LAS BORRA Y LAS VUELVE A CREAR)
    private void borrarBD(){
        DatabaseSpineart admin = new DatabaseSpineart(this);
        SQLiteDatabase base_datos = admin.getWritableDatabase();

        // Dropping and recreating both tables empties them; the column lists given here define the
        // tables from then on.
        base_datos.execSQL("DROP TABLE IF EXISTS Lineas_pedido");
        base_datos.execSQL("CREATE TABLE IF NOT EXISTS Lineas_pedido (id INTEGER PRIMARY KEY AUTOINCREMENT, id_cabecera INTEGER, id_producto INTEGER, nombre_producto VARCHAR(20), referencia_producto VARCHAR(20), cantidad INTEGER);");
        base_datos.execSQL("DROP TABLE IF EXISTS Cabeceras");
        base_datos.execSQL("CREATE TABLE IF NOT EXISTS Cabeceras (id INTEGER PRIMARY KEY AUTOINCREMENT, fecha_entrega VARCHAR(20), fecha_operacion VARCHAR(20), fecha_devolucion VARCHAR(20), id_cliente INTEGER, tipo_envio VARCHAR(20), nota VARCHAR(20));");

        admin.close();
        base_datos.close();
    }

    //INICIALIZA SHARED PREFERENCES
    private void inicializarSharedPreferences () {
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
        // The stored user id must be a numeric string. A missing key yields "", and
        // Integer.valueOf then throws NumberFormatException during onCreate.
        idUsuario = Integer.valueOf(preferencesLogin.getString(getString(R.string.id_usuario), ""));
        // The default of -1 is returned when no header id has been saved.
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
        idPedido = preferencesLogin.getString(getString(R.string.id_pedido_modificando), "");
    }
    //VERIFICAR SI HAY CONEXION A INTERNET
    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen directly; the user leaves only
        // through the dialog or the post-insert navigation.
        dialogoCancelarPedido();
    }

    private void dialogoCancelarPedido(){
        try{
            AlertDialog.Builder builder;
            // The custom AlertStyle theme is applied only on API 21 and later.
            if (Build.VERSION.SDK_INT >= 21) {
                builder = new AlertDialog.Builder(this, R.style.AlertStyle);
            }else{
                builder = new AlertDialog.Builder(this);
            }
            builder.setMessage(getString(R.string.cancelar_pedido));
            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    borrarBD();
                    borrarShared();
                    Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                    // CLEAR_TOP removes every activity above an existing MainMenu instance, so the
                    // order screens leave the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            // A null listener just dismisses the dialog and leaves the local data untouched.
            builder.setNegativeButton("No", null);
            AlertDialog dialog = builder.create();
            dialog.show();
        }catch(Exception e){
            // Any failure while building or showing the dialog is only printed, and the back press
            // then does nothing.
            e.printStackTrace();
        }
    }

}

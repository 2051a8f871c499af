/*
 * Copies the product lines passed in the launching Intent into the local SQLite table
 * Lineas_pedido, then opens MisSolicitudesCopiar_GestionarPedido for the same header id. onCreate
 * reads the login preferences first, so the header id and the editor exist before the extras are
 * handled and before the background insert starts. The AsyncTask inserts the rows off the UI
 * thread. When it finishes, it writes a preferences flag saying the database has rows and moves
 * on. No layout is set here. Back asks for confirmation; if accepted, it recreates both local
 * tables empty, clears the flag and the stored header id, and returns to MainMenu.
 */
package com.evrevia.spineart.MisSolicitudes.Copiar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.evrevia.spineart.MainMenu;
import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterProductosAgregados;
import com.evrevia.spineart.UTILS.POJOs.PojoProductosMisPedidosParcelable;

import java.util.ArrayList;

public class MisSolicitudesCopiar_GestionarPedido_CrearArray extends Activity
{
    Bundle extras;
    /**
     * Stays -1 when the preferences hold no header id; that -1 is then written into every inserted
     * row and passed to the next screen.
     */
    long idCabecera=-1;
    int idUsuario=-1;
    public static ItemAdapterProductosAgregados adapter;

    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    String cliente = "";

    ArrayList<PojoProductosMisPedidosParcelable> listadoParcelable;
    PojoProductosMisPedidosParcelable object;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before the extras block: it creates editor, which is used when a client name is
        // present.
        inicializarSharedPreferences();

        extras = getIntent().getExtras();
        if (extras != null)
        {
            // The Intent must carry this list, because the insert task calls size() on it
            // unconditionally.
            listadoParcelable = extras.<PojoProductosMisPedidosParcelable>getParcelableArrayList("arraylist");
            cliente = extras.getString("cliente");
            // The stored current client is overwritten only when a name was passed; otherwise the
            // previous value is kept.
            if (extras.getString("cliente") != null)
            {
                editor.putString(getString(R.string.nombre_cliente_actual), cliente);
                editor.commit();
            }
        }
        // Inserting in the background keeps the database writes off the UI thread; navigation
        // waits for onPostExecute.
        new InitTaskInsertar().execute(); //execute doInBackground
    }

    /**
     * Writes one Lineas_pedido row per received item, then records the flag and navigates once all
     * inserts are done.
     */
    class InitTaskInsertar extends AsyncTask<Void, Integer, Boolean>
    {
        protected Boolean doInBackground(Void... params)
        {
            DatabaseSpineart crearBD = new DatabaseSpineart(MisSolicitudesCopiar_GestionarPedido_CrearArray.this); //crearBD hace referencia a clase helperSQLite
            SQLiteDatabase bd = crearBD.getWritableDatabase(); //especificar SQLite para lectura y escritura

            // Rows are inserted in list order; an empty list inserts nothing but still reaches
            // onPostExecute and navigates.
            for (int i = 0; i<listadoParcelable.size(); i++)
            {
                //CREAR ARRAYS
                object = listadoParcelable.get(i);

                //INGRESO DE DATOS
                ContentValues view = new ContentValues();

                // Every row of this copy shares the single header id read from preferences.
                view.put("id_cabecera", idCabecera);
                view.put("id_producto", listadoParcelable.get(i).getId());
                view.put("nombre_producto", listadoParcelable.get(i).getTitulo());

                //una referencia con el texto "null" se guarda vacia
                if (!listadoParcelable.get(i).getProducto().equals("null"))
                {
                    view.put("referencia_producto", listadoParcelable.get(i).getProducto());
                }
                else
                {
                    // An item whose reference is the literal text "null" gets an empty reference
                    // column instead.
                    view.put("referencia_producto", "");
                }

                view.put("cantidad", listadoParcelable.get(i).getCantidad());
                // The returned row id is not checked, so the loop continues past any failed insert
                // and the task still returns true.
                bd.insert("Lineas_pedido", null, view);
            }//insertar productos
            bd.close();

            return true;
        }
        /**
         * Runs on the UI thread after doInBackground, so the flag is set only once every row has
         * been written.
         */
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            //indicar que hay registros en la BD para no borrar BD apenas se cree la activity
            editor.putString(getString(R.string.hay_registros_bd), "hayRegistros");
            editor.commit();

            //ir a lista de productos
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarPedido.class);
            // The header id travels as a long extra, -1 when none was stored.
            intent.putExtra(getString(R.string.bundle_id_cabecera), idCabecera);
            // This activity is not finished, so it stays on the back stack beneath the order
            // screen.
            startActivity(intent);
        }
    }

    /**
     * Undoes the two preference entries this flow relies on; each removal is committed separately.
     */
    private void borrarShared()
    {
        editor.remove(getString(R.string.hay_registros_bd)).commit();
        editor.remove(getString(R.string.bundle_id_cabecera)).commit();
    }

    /**
     * Drops and recreates both tables, which erases every stored header and line, not only those
     * of the current order.
     */
    private void borrarBD()
    {
        DatabaseSpineart crearBD = new DatabaseSpineart(MisSolicitudesCopiar_GestionarPedido_CrearArray.this); //crearBD hace referencia a clase helperSQLite
        SQLiteDatabase bd = crearBD.getWritableDatabase(); //especificar SQLite para lectura y escritura

        bd.execSQL("DROP TABLE IF EXISTS Lineas_pedido"); //eliminar tabla y volver a crear
        bd.execSQL("CREATE TABLE IF NOT EXISTS Lineas_pedido (id " + "INTEGER PRIMARY KEY AUTOINCREMENT, " + "id_cabecera " + "INTEGER, " + "id_producto " + "INTEGER, " + "nombre_producto " + "VARCHAR(20), " + "referencia_producto " + "VARCHAR(20), " + "cantidad INTEGER);");

        bd.execSQL("DROP TABLE IF EXISTS Cabeceras"); //eliminar tabla y volver a crear
        bd.execSQL("CREATE TABLE IF NOT EXISTS Cabeceras (id " + "INTEGER PRIMARY KEY AUTOINCREMENT, " + "fecha_entrega " + "VARCHAR(20), " + "fecha_operacion " + "VARCHAR(20), " + "fecha_devolucion " + "VARCHAR(20), " + "id_cliente " + "INTEGER, " + "tipo_envio " + "VARCHAR(20), " + "nota " + "VARCHAR(20));");

        crearBD.close();
        bd.close();
    }

    private void inicializarSharedPreferences()
    {
        preferencesLogin = getSharedPreferences(this.getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
        String id = preferencesLogin.getString(getString(R.string.id_usuario), "");
        // The stored user id must be a numeric string; the empty default would make
        // Integer.valueOf throw.
        idUsuario = Integer.valueOf(id);

        // The header id comes from preferences, not from the Intent.
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
    }

    @Override
    public void onBackPressed()
    {
        dialogoCancelarPedido();
    }

    private void dialogoCancelarPedido() {
        try
        {
            //estilo de ventana propio solo desde API 21
            AlertDialog.Builder dialogBuilder;
            // The custom AlertStyle theme is applied only on API 21 and above; older devices get
            // the default dialog.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                dialogBuilder = new AlertDialog.Builder(this,R.style.AlertStyle);
            }else {
                dialogBuilder = new AlertDialog.Builder(this);
            }

            dialogBuilder.setMessage(getString(R.string.cancelar_pedido));
            dialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Database and preferences are reset before navigating, so the menu starts
                    // with no order in progress.
                    borrarBD();
                    borrarShared();
                    Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                    // CLEAR_TOP reuses an existing MainMenu in the task and closes the activities
                    // above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            // A null listener just dismisses the dialog and leaves the order untouched.
            dialogBuilder.setNegativeButton("No", null);
            AlertDialog dialogSalirApp = dialogBuilder.create();
            dialogSalirApp.show();
        }catch (Exception error){
            error.printStackTrace();
        }
    }

}

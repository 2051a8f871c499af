/*
 * Shows the app's full-screen main menu. On start it sets up the window and opens the login
 * preferences. If the database file is missing it creates the Cabeceras and Lineas_pedido tables,
 * then fills a list with six fixed entries. A tap maps the row position to a screen: the first
 * three rows open only when a network is active, and otherwise a toast is shown, while the last
 * three open with no check. Back asks for confirmation and, on yes, ends the whole process.
 */
package com.evrevia.spineart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evrevia.spineart.Ayuda.AyudaMenu;
import com.evrevia.spineart.Informacion.InformacionLista;
import com.evrevia.spineart.Loaners.LoanersCategorias;
import com.evrevia.spineart.MisSolicitudes.MisSolicitudesLista;
import com.evrevia.spineart.RecordatorioAnatomico.RecordatorioAnatomicoMain;
import com.evrevia.spineart.SolicitudMaterial.SolicitudMaterialClientes;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;
import com.evrevia.spineart.UTILS.ItemAdapters.ItemAdapterLoaners;
import com.evrevia.spineart.UTILS.POJOs.PojoLoaners;

import java.io.File;
import java.util.ArrayList;

public class MainMenu extends Activity{

    /**
     * Bound in findViewByIds, which must run after setContentView, because findViewById returns
     * null before the layout is set.
     */
    private ListView listView;
    ArrayList<PojoLoaners> listadoCategorias;
    /**
     * Opened once in onCreate. The editor is taken from it a single time and reused by
     * borrarShared for every removal.
     */
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;
    String versionName;
    int versionNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView: Android accepts requestWindowFeature only before any
        // content is added to the window, and throws after that.
        fullScreen();
        inicializarSharedPreferences();
        setContentView(R.layout.main_menu);

        // Only the file at getDatabasePath for that name is checked. If the file exists, both
        // tables are taken to be present and crearDatabase is skipped. If it is missing, the
        // tables are created, and the IF NOT EXISTS clauses keep a repeated run harmless.
        if (baseDatosCreada(getApplicationContext(), getString(R.string.database_tabla)) == false){
            crearDatabase();
        }

        // Runs after the layout is set and before rellenarListaManual, which calls setAdapter on
        // listView and would fail if listView were still null.
        findViewByIds();

        rellenarListaManual();


    }

    /**
     * Removes the two keys with a synchronous commit after each one, so both are gone from storage
     * when the method returns.
     */
    private void borrarShared() {
        editor.remove(getString(R.string.hay_registros_bd)).commit();
        editor.remove(getString(R.string.bundle_id_cabecera)).commit();
    }

    /**
     * Drops and recreates both tables with the same schema as crearDatabase, so every header row
     * and every line row is lost. Callers get empty tables, not missing ones.
     */
    private void borrarBD() {
        DatabaseSpineart DatabaseSpineart = new DatabaseSpineart(MainMenu.this);
        SQLiteDatabase database = DatabaseSpineart.getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS Lineas_pedido");
        database.execSQL("CREATE TABLE IF NOT EXISTS Lineas_pedido (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id_cabecera INTEGER," +
                " id_producto INTEGER," +
                " nombre_producto VARCHAR(20)," +
                " referencia_producto VARCHAR(20)," +
                " cantidad INTEGER" +
                ");");

        database.execSQL("DROP TABLE IF EXISTS Cabeceras");
        database.execSQL("CREATE TABLE IF NOT EXISTS Cabeceras (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " fecha_entrega VARCHAR(20)," +
                " fecha_operacion VARCHAR(20)," +
                " fecha_devolucion VARCHAR(20)," +
                " id_cliente INTEGER," +
                " tipo_envio VARCHAR(20)," +
                " nota VARCHAR(20)" +
                ");");
        DatabaseSpineart.close();
        database.close();
    }

    /**
     * Creates both tables on the app's database. Each CREATE uses IF NOT EXISTS, so existing rows
     * survive if this runs on a database that already has the tables.
     */
    private void crearDatabase() {

        DatabaseSpineart DatabaseSpineart = new DatabaseSpineart(getBaseContext());
        // getWritableDatabase creates the database file if it is absent, which is what makes
        // baseDatosCreada true on the next launch.
        SQLiteDatabase database = DatabaseSpineart.getWritableDatabase();

        Log.i(getClass().toString(), "Creando base de datos");

        database.execSQL("CREATE TABLE IF NOT EXISTS Cabeceras (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " fecha_entrega VARCHAR(20)," +
                " fecha_operacion VARCHAR(20)," +
                " fecha_devolucion VARCHAR(20)," +
                " id_cliente INTEGER," +
                " tipo_envio VARCHAR(20)," +
                " nota VARCHAR(20)" +
                ");");
        // No foreign key is declared, so the schema itself does not tie id_cabecera to any row in
        // Cabeceras.
        database.execSQL("CREATE TABLE IF NOT EXISTS Lineas_pedido (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " id_cabecera INTEGER," +
                " id_producto INTEGER," +
                " nombre_producto VARCHAR(20)," +
                " referencia_producto VARCHAR(20)," +
                " cantidad INTEGER" +
                ");");

        database.close();
        Log.i(getClass().toString(), "Tabla *Cabeceras* y *Lineas_pedido* creada");
        Log.i(getClass().toString(), "Base de datos creada");
    }

    /**
     * Checks only that the file exists, not which tables it holds. For example, a name whose file
     * was deleted returns false, and the tables are rebuilt.
     */
    private static boolean baseDatosCreada(Context context, String nombreBD){
        File databasePath = context.getDatabasePath(nombreBD);
        return databasePath.exists();
    }

    private void findViewByIds() {
        listadoCategorias = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listaCategorias);
    }

    /**
     * Builds the menu rows and the click handling. The order of the add calls is the contract with
     * the switch below: reordering them changes which screen each row opens.
     */
    public void rellenarListaManual()
    {

        listadoCategorias = new ArrayList<>();

        // Ids run from 1 to 6 but the switch uses the zero-based row position, so the row with id
        // 1 is position 0 and opens LoanersCategorias.
        listadoCategorias.add(new PojoLoaners(1, "LOANERS"));
        listadoCategorias.add(new PojoLoaners(2, "SOLICITUD DE MATERIAL"));
        listadoCategorias.add(new PojoLoaners(3, "MIS SOLICITUDES"));
        listadoCategorias.add(new PojoLoaners(4, "INFORMACIÓN"));
        listadoCategorias.add(new PojoLoaners(5, "RECORDATORIO ANATÓMICO"));
        listadoCategorias.add(new PojoLoaners(6, "AYUDA"));



        ItemAdapterLoaners adapter = new ItemAdapterLoaners(this, listadoCategorias);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View item, int position, long id) {
                Intent intent = null;
                // A position outside 0 to 5 matches no case and leaves intent null.
                switch (position) {

                    case 0:
                        // Positions 0, 1 and 2 check the network first. When offline, the toast is
                        // shown and intent stays null.
                        if(verificarConexion()) {
                            intent = new Intent(getApplicationContext(), LoanersCategorias.class);
                        }
                        else {
                            Toast.makeText(MainMenu.this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        if(verificarConexion()) {
                            intent = new Intent(getApplicationContext(), SolicitudMaterialClientes.class);
                        }
                        else {
                            Toast.makeText(MainMenu.this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        if(verificarConexion()) {
                            intent = new Intent(getApplicationContext(), MisSolicitudesLista.class);
                        }
                        else {
                            Toast.makeText(MainMenu.this,"Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        intent = new Intent(getApplicationContext(), InformacionLista.class);
                        break;
                    case 4:
                        intent = new Intent(getApplicationContext(), RecordatorioAnatomicoMain.class);
                        break;
                    case 5:
                        intent = new Intent(getApplicationContext(), AyudaMenu.class);
                        break;
                }
                // The null check covers the offline branches and any unmatched position, so no
                // activity is started for them.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }

    private void inicializarSharedPreferences(){
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login),Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns true only when an active network exists and reports itself connected. With no
     * network at all, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean verificarConexion() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the default back action, which would just finish the activity, with the exit
     * confirmation.
     */
    @Override
    public void onBackPressed() {
        dialogoSalir();
    }

    private void dialogoSalir() {
        AlertDialog.Builder builder;
        try {
            // The custom AlertStyle theme is used from API 21 on; older versions use the default
            // dialog theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(MainMenu.this, R.style.AlertStyle);
            } else {
                builder = new AlertDialog.Builder(MainMenu.this);
            }
            builder.setMessage(getString(R.string.salir_app));
            builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // finish closes this activity, then System.exit stops the whole process, so no
                    // other open screen of the app stays in memory.
                    finish();
                    System.exit(0);
                }
            });
            // A null listener makes No just close the dialog.
            builder.setNegativeButton("No", null);
            builder.create().show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

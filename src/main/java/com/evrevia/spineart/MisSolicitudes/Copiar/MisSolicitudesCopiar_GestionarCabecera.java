/*
 * Edits the header of a copied request, held as a row of the local Cabeceras table. On creation it
 * reads the current header id, client name and client id from the login preferences, loads that
 * row's dates, note and client id, and fills the form. Three date pickers write dd/MM/yyyy text
 * into the three date fields. Tapping the client label opens the client list screen, which saves
 * the chosen client to the same preferences and row and then reopens this screen. The next button
 * checks the connection, the three dates and the client id, copies the form into fields, and a
 * background task writes them to the row before the order screen opens.
 */
package com.evrevia.spineart.MisSolicitudes.Copiar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MisSolicitudesCopiar_GestionarCabecera extends Activity {

    EditText etFecha, etFechaOp, etFechaDev, etNota;
    Button btSiguiente;
    TextView tvCliente;

    /**
     * Each dialog is built once in onCreate, starting at that day, and is reused for every tap on
     * its field.
     */
    private DatePickerDialog datePickerDialog;
    private DatePickerDialog datePickerDialogOp;
    private DatePickerDialog datePickerDialogDev;
    /**
     * Only the onDateSet callbacks use this, and it is created in onCreate before any picker can
     * be shown.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * newDate and systemMiliseconds are shared by all three pickers and hold whichever date was
     * set last.
     */
    Calendar newDate;
    private Long systemMiliseconds;

    //referencias y claves para el sharedpreference
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before recuperarDatosCabeceraMySQLite, which needs idCabecera, and before
        // colocarCampos, which reads cliente.
        inicializarSharedPreferences();
        // Called before setContentView because a window feature can't be requested once content
        // has been added.
        fullScreen();
        setContentView(R.layout.mis_solicitudes_copiar_gestionar_cabecera);
        recuperarDatosCabeceraMySQLite();
        // Views are bound here so that colocarCampos, on the next lines, has targets to write
        // into.
        findViewByIds();
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
        colocarCampos();
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        setDateTimeField();
        setDateTimeFieldOp();
        setDateTimeFieldDev();
    }

    /**
     * Walks the view tree recursively and gives every view that isn't an EditText a touch listener
     * that hides the soft keyboard. Returning false lets the touch go on to the view's own
     * handling, so clicks on those views still work.
     */
    public void ocultarTecladoTouchScreen(View view){
        if(!(view instanceof EditText)){
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    InputMethodManager ocultarTeclado = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    ocultarTeclado.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return false;
                }
            });
        }
        if(view instanceof ViewGroup){
            for(int i=0; i < ((ViewGroup)view).getChildCount(); i++){
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    /**
     * These start empty so that colocarCampos leaves the layout's text alone when no header row
     * was loaded.
     */
    int id;
    String fechaEntrega = "", fechaOperacion = "", fechaDevolucion = "", nota = "", cliente;
    long idCabecera;
    int idCliente;

    /**
     * Each view is written only when its value is non-empty; otherwise it keeps the layout's text.
     */
    private void colocarCampos(){
        if (!cliente.equals("")){
            tvCliente.setText(cliente);
        }
        if (!fechaEntrega.equals("")){
            etFecha.setText(fechaEntrega);
        }
        if(!fechaOperacion.equals("")){
            etFechaOp.setText(fechaOperacion);
        }
        if (!fechaDevolucion.equals("")){
            etFechaDev.setText(fechaDevolucion);
        }
        if(!nota.equals("")){
            etNota.setText(nota);
        }
    }

    /**
     * Runs only when preferences held a header id, since -1 marks none. If several rows come back,
     * the last one wins. A found row replaces the idCliente read from preferences with the row's
     * id_cliente, so the database value is the one used.
     */
    private void recuperarDatosCabeceraMySQLite(){
        DatabaseSpineart connBD = new DatabaseSpineart(this);
        SQLiteDatabase db = connBD.getWritableDatabase();
        if(idCabecera != -1) {
            Cursor result = db.rawQuery("SELECT id, fecha_entrega, fecha_operacion, fecha_devolucion, nota, id_cliente FROM Cabeceras WHERE id='" + idCabecera + "'", null);
            if (result.moveToFirst()) {
                do {
                    id = result.getInt(0);
                    fechaEntrega = result.getString(1);
                    fechaOperacion = result.getString(2);
                    fechaDevolucion = result.getString(3);
                    nota = result.getString(4);
                    idCliente = result.getInt(5);
                } while (result.moveToNext());
            }
            result.close();
        }
        connBD.close();
        db.close();
    }

    private void findViewByIds(){
        tvCliente = (TextView) findViewById(R.id.tvCliente);
        tvCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager hideInput = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                hideInput.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The client list is downloaded, so it opens only while a network is connected;
                // otherwise a toast asks the user to check the connection.
                if(verificarConexion()) {
                    Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarCabecera_Cliente.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MisSolicitudesCopiar_GestionarCabecera.this,
                            "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
        etFecha = (EditText) findViewById(R.id.etFecha);
        etFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager hideInput = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                hideInput.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sacarFecha(v);
            }
        });
        etFechaOp = (EditText) findViewById(R.id.etFechaOp);
        // TYPE_NULL keeps the keyboard from opening, so this field gets its text from its picker.
        etFechaOp.setInputType(InputType.TYPE_NULL);
        etFechaOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager hideInput = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                hideInput.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sacarFechaOp(v);
            }
        });
        etFechaDev = (EditText) findViewById(R.id.etFechaDev);
        etFechaDev.setInputType(InputType.TYPE_NULL);
        etFechaDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager hideInput = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                hideInput.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sacarFechaDev(v);
            }
        });
        etNota = (EditText) findViewById(R.id.etNota);
        btSiguiente = (Button) findViewById(R.id.btSiguiente);
        btSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(verificarConexion()) {
                    // All three dates must be non-empty and idCliente must be positive. The -99
                    // default from preferences fails this, so a client has to be chosen first.
                    if (!etFecha.getText().toString().trim().equals("") &&
                            !etFechaOp.getText().toString().trim().equals("") &&
                            !etFechaDev.getText().toString().trim().equals("") &&
                            idCliente > 0) {
                        if (!etFecha.getText().toString().trim().equals("")) {
                            fechaEntrega = etFecha.getText().toString().trim();
                        }
                        if (!etFechaOp.getText().toString().trim().equals("")) {
                            fechaOperacion = etFechaOp.getText().toString().trim();
                        }
                        if (!etFechaDev.getText().toString().trim().equals("")) {
                            fechaDevolucion = etFechaDev.getText().toString().trim();
                        }
                        if (!etNota.getText().toString().trim().equals("")) {
                            nota = etNota.getText().toString().trim();
                        }
                        //actualizar cabecera en bd interna y saltar a la siguiente ventana
                        new InitTaskUpdate().execute();
                    } else {
                        Toast.makeText(MisSolicitudesCopiar_GestionarCabecera.this,
                                "Por favor verifique que ha rellenado correctamente los datos y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MisSolicitudesCopiar_GestionarCabecera.this,
                            "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void sacarFecha(View view){
        datePickerDialog.show();
    }

    /**
     * onDateSet receives a zero-based month, which Calendar.set also expects, and the formatter
     * prints it one-based. For example, month 2 and day 5 become 05/03 followed by the year.
     */
    private void setDateTimeField(){
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                systemMiliseconds = newDate.getTimeInMillis();
                etFecha.setText(simpleDateFormat.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    public void sacarFechaOp(View view){
        datePickerDialogOp.show();
    }

    /**
     * Same as setDateTimeField, but the result goes to the operation date field.
     */
    private void setDateTimeFieldOp(){
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialogOp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                systemMiliseconds = newDate.getTimeInMillis();
                etFechaOp.setText(simpleDateFormat.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    public void sacarFechaDev(View view){
        datePickerDialogDev.show();
    }

    /**
     * Same as setDateTimeField, but the result goes to the return date field.
     */
    private void setDateTimeFieldDev(){
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialogDev = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                systemMiliseconds = newDate.getTimeInMillis();
                etFechaDev.setText(simpleDateFormat.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes the activities stacked above the order screen, and finish closes this
        // one. Nothing typed in the form is written to the database.
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarPedido.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network counts as offline.
     */
    public boolean verificarConexion() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return isConnected;
    }

    private void inicializarSharedPreferences(){
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
        // -1 marks that no header id is stored.
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
        cliente = preferencesLogin.getString(getString(R.string.nombre_cliente_actual), "");
        // The client list screen stores the id as a string, so it is parsed here. The -99 default
        // is not positive, so the next button rejects it.
        idCliente = Integer.parseInt(preferencesLogin.getString(getString(R.string.id_cliente_actual), "-99"));//el -99 es un id vacio por ningun cliente elegido
    }

    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);//para ocultar barra superior
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//para ocultar barra superior
    }

    //classes que nos ayudan a realizar las tareas en segundo plano
    class InitTaskUpdate extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Runs off the UI thread. It writes the values copied into the activity's fields just
         * before execute(), idCliente included, to the Cabeceras row whose id is idCabecera. It
         * returns true whatever number of rows the update changed.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            //Conexion a la bd
            DatabaseSpineart connBD = new DatabaseSpineart(MisSolicitudesCopiar_GestionarCabecera.this);
            SQLiteDatabase db = connBD.getWritableDatabase();
            ContentValues valores = new ContentValues();
            valores.put("fecha_entrega", fechaEntrega);
            valores.put("fecha_operacion", fechaOperacion);
            valores.put("fecha_devolucion", fechaDevolucion);
            valores.put("id_cliente", idCliente);
            valores.put("nota", nota);
            db.update("Cabeceras", valores, "id="+idCabecera, null);
            db.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Executed in the UI thread
            super.onPostExecute(aBoolean);
            // Runs on the UI thread after the write has finished. Unlike onBackPressed, it adds no
            // flag and does not finish this activity.
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesCopiar_GestionarPedido.class);
            startActivity(intent);
        }

    }
}

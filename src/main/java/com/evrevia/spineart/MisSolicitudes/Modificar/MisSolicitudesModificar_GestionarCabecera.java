/*
 * Lets the user edit one header row of the local SQLite table Cabeceras: its delivery, operation
 * and return dates, its note and its client id. onCreate reads the header id, client name and
 * client id from shared preferences, loads the row's values into fields, and shows them in the
 * form. Three date pickers write formatted dates into the date fields. The next button checks the
 * network and the required values, then saves the fields back to the row on a background task.
 * After the save, and also on back, it opens MisSolicitudesModificar_GestionarPedido. The onCreate
 * steps share these fields, so their order matters.
 */
package com.evrevia.spineart.MisSolicitudes.Modificar;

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

public class MisSolicitudesModificar_GestionarCabecera extends Activity{
    /**
     * Row id of the header being edited, read from preferences; -1 when the key is absent, which
     * skips the load and makes the update's where clause name id -1.
     */
    long idCabecera;
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;
    TextView tvCliente;
    EditText etFecha, etFechaOp, etFechaDev, etNota;
    Button btSiguiente;
    String cliente;
    int id;
    String fechaEntrega;
    String fechaOperacion;
    String fechaDevolucion;
    String nota;
    /**
     * Starts as the preference value (default -99) and is replaced by the row's id_cliente when a
     * row loads; saving requires it to be above zero.
     */
    int idCliente;
    private DatePickerDialog datePickerDialog;
    private DatePickerDialog datePickerDialogOp;
    private DatePickerDialog datePickerDialogDev;
    Calendar newDate;
    private Long systemMiliseconds;
    /**
     * Formats picked dates as dd/MM/yyyy with two-digit day and month; picker months count from
     * zero, so month index 2 is shown as 03.
     */
    private SimpleDateFormat simpleDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must run first: idCabecera, cliente and idCliente come from here, and the query at the
        // next steps needs idCabecera.
        inicializarSharedPreferences();
        // Calls requestWindowFeature, which Android only accepts before setContentView, so this
        // has to stay above it.
        fullScreen();
        setContentView(R.layout.mis_solicitudes_copiar_gestionar_cabecera);
        // Runs after the preferences are read; a loaded row overwrites idCliente taken from
        // preferences.
        recuperarDatosCabeceraMySQLite();
        findViewByIds();
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());
        // Needs both the loaded fields and the views found just above, so it cannot move earlier.
        colocarCampos();
        // Assigned after the dialogs' listeners could reference it but before any can fire, since
        // onDateSet only runs after a user picks a date.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
        setDateTimeField();
        setDateTimeFieldOp();
        setDateTimeFieldDev();
    }

    /**
     * Walks the view tree depth first, giving every non-EditText view a touch listener that hides
     * the soft keyboard. Its children are visited through the recursion. The listener returns
     * false, so the touch still reaches the view's normal handling.
     */
    public void ocultarTecladoTouchScreen(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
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

    /**
     * Fills only the fields that have a value. They stay null when no header row was loaded or a
     * column is null, and then the view is left empty.
     */
    private void colocarCampos(){
        // cliente comes from preferences with default "", so only emptiness is checked here.
        if (!cliente.equals(""))tvCliente.setText(cliente);
        if (fechaEntrega != null && !fechaEntrega.equals(""))etFecha.setText(fechaEntrega);
        if (fechaOperacion != null && !fechaOperacion.equals(""))etFechaOp.setText(fechaOperacion);
        if (fechaDevolucion != null && !fechaDevolucion.equals(""))etFechaDev.setText(fechaDevolucion);
        if (nota != null && !nota.equals(""))etNota.setText(nota);
    }

    private void recuperarDatosCabeceraMySQLite(){
        DatabaseSpineart spineart = new DatabaseSpineart(this);
        SQLiteDatabase db = spineart.getWritableDatabase();
        Cursor filas;
        // With no header id, no query runs and the date, note and id fields stay null.
        if (idCabecera != -1) {
            filas = db.rawQuery("SELECT id, fecha_entrega, fecha_operacion, fecha_devolucion, nota, id_cliente FROM Cabeceras WHERE id=" + "'"+ idCabecera+"'", null);
            if (filas.moveToFirst()) {
                // If several rows matched, the last one read would win, because each pass
                // overwrites the same fields.
                do {
                    this.id = filas.getInt(0);
                    this.fechaEntrega = filas.getString(1);
                    this.fechaOperacion = filas.getString(2);
                    this.fechaDevolucion = filas.getString(3);
                    this.nota = filas.getString(4);
                    this.idCliente = filas.getInt(5);
                } while(filas.moveToNext());
            }
            filas.close();
        }
        spineart.close();
        db.close();
    }

    private void findViewByIds(){
        tvCliente = findViewById(R.id.tvCliente);
        // Tapping the client name opens the client selection screen, but only while a network
        // connection is reported.
        tvCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (verificarConexion()) {
                    Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarCabecera_Cliente.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(MisSolicitudesModificar_GestionarCabecera.this ,"Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
        etFecha = findViewById(R.id.etFecha);
        etFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sacarFecha(v);
            }
        });
        etFechaOp = findViewById(R.id.etFechaOp);
        // With input type TYPE_NULL the soft keyboard does not open, so the text normally comes
        // from the picker.
        etFechaOp.setInputType(InputType.TYPE_NULL);
        etFechaOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sacarFechaOp(v);
            }
        });
        etFechaDev = findViewById(R.id.etFechaDev);
        etFechaDev.setInputType(InputType.TYPE_NULL);
        etFechaDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sacarFechaDev(v);
            }
        });
        etNota = findViewById(R.id.etNota);
        btSiguiente = findViewById(R.id.btSiguiente);
        btSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verificarConexion()) {
                    // The three dates must be non-blank and a client id above zero must be known.
                    // The preference default of -99 fails this test until a client id has been
                    // stored or loaded.
                    if (!etFecha.getText().toString().trim().equals("") && !etFechaOp.getText().toString().trim().equals("") && !etFechaDev.getText().toString().trim().equals("") && idCliente > 0 ) {

                        if (!etFecha.getText().toString().trim().equals(""))
                            fechaEntrega = etFecha.getText().toString().trim();
                        if (!etFechaOp.getText().toString().trim().equals(""))
                            fechaOperacion = etFechaOp.getText().toString().trim();
                        if (!etFechaDev.getText().toString().trim().equals(""))
                            fechaDevolucion = etFechaDev.getText().toString().trim();
                        // A blank note leaves nota with its loaded value, so clearing the field
                        // does not clear the stored note.
                        if (!etNota.getText().toString().trim().equals(""))
                            nota = etNota.getText().toString().trim();

                        // Runs the database update off the UI thread; the next screen opens from
                        // onPostExecute once it finishes.
                        new InitTaskUpdate().execute();
                    } else {
                        Toast.makeText(MisSolicitudesModificar_GestionarCabecera.this, "Por favor verifique que ha rellenado correctamente los datos y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MisSolicitudesModificar_GestionarCabecera.this, "Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void sacarFecha(View v) {datePickerDialog.show();}

    /**
     * Builds the dialog once, opened on the date current at creation time rather than on the
     * stored delivery date.
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // getInstance keeps the present time of day; only the date part is set and later
                // formatted.
                newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                systemMiliseconds = newDate.getTimeInMillis();
                etFecha.setText(simpleDateFormat.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    public void sacarFechaOp(View v) {datePickerDialogOp.show();}

    /**
     * Same as the delivery picker but writes into etFechaOp; each dialog is bound to its own
     * field.
     */
    private void setDateTimeFieldOp() {
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialogOp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                systemMiliseconds = newDate.getTimeInMillis();
                etFechaOp.setText(simpleDateFormat.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    public void sacarFechaDev(View v) {datePickerDialogDev.show();}
    /**
     * Same pattern for the return date, writing into etFechaDev.
     */
    private void setDateTimeFieldDev() {
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialogDev = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                systemMiliseconds = newDate.getTimeInMillis();
                etFechaDev.setText(simpleDateFormat.format(newDate.getTime()));
            }
        },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP closes the activities above an existing Pedido screen in the task and brings
        // it forward. finish then removes this screen too.
        Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarPedido.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * True only when an active network exists and reports connected; it does not test that any
     * server is reachable.
     */
    public boolean verificarConexion(){
        ConnectivityManager conectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Saves the form fields to the Cabeceras row whose id is idCabecera, then opens the order
     * screen.
     */
    class InitTaskUpdate extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            DatabaseSpineart dbHelper = new DatabaseSpineart(MisSolicitudesModificar_GestionarCabecera.this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("fecha_entrega", fechaEntrega);
            values.put("fecha_operacion", fechaOperacion);
            values.put("fecha_devolucion", fechaDevolucion);
            values.put("id_cliente", idCliente);
            values.put("nota", nota);
            // The where clause matches on idCabecera alone, so at most the row loaded on open is
            // changed; the row count returned is not checked.
            db.update("Cabeceras", values, "id=" + idCabecera, null);
            db.close();
            // Always returns true, and onPostExecute opens the next screen without reading the
            // result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Intent intent = new Intent(getApplicationContext(), MisSolicitudesModificar_GestionarPedido.class);
            // Unlike onBackPressed, this adds no flags and does not finish this activity.
            startActivity(intent);
        }
    }

    private void inicializarSharedPreferences(){
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
        idCabecera = preferencesLogin.getLong(getString(R.string.bundle_id_cabecera), -1);
        cliente = preferencesLogin.getString(getString(R.string.nombre_cliente_actual), "");
        // parseInt throws NumberFormatException if the stored text is not a whole number. The
        // "-99" default keeps idCliente negative when no client id is saved.
        idCliente = Integer.parseInt(preferencesLogin.getString(getString(R.string.id_cliente_actual), "-99"));
    }

    private void fullScreen() {
        // Hides the title bar; like the full-screen flag below, it must be set before the content
        // view is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

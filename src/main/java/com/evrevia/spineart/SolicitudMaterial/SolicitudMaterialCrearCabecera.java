/*
 * Collects the header of a material request for one client and stores it as a row in the local
 * Cabeceras table, then opens the order menu. The client id and title arrive as intent extras, and
 * onCreate reads them before findViewByIds, which shows the title. Each of the three date fields
 * opens its own DatePickerDialog, built once in onCreate. That dialog's listener writes the chosen
 * day back into the field as dd/MM/yyyy text. The next button checks the network and that all
 * dates are filled, copies the fields into the string fields, and runs InitTaskInsertar, which
 * also publishes the header id through the login preferences.
 */
package com.evrevia.spineart.SolicitudMaterial;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class SolicitudMaterialCrearCabecera extends Activity{

    String tituloCliente;
    TextView tvCliente;
    EditText etNota, etFecha, etFechaOp, etFechaDev;

    private SimpleDateFormat simpleDateFormat;

    //obtener el id del cliente de la vista anterior (pantalla de clientes)
    String idCliente;
    Bundle bundle;

    //recoger la info que se vaya a introducir en la tabla de la BBDD
    String fechaEntrega = "", fechaOperacion = "", fechaDevolucion = "", nota = "";
    private Long systemMiliseconds;
    Button btSiguiente;
    /**
     * Starts at the long default 0, which InitTaskInsertar reads as not yet stored; after a save
     * it holds the id that replace returned.
     */
    long idCabecera;

    /**
     * Opened on the preferences_login file, the same one the product screen reads the header id
     * from; the editor is created once and reused by the background insert.
     */
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;
    private DatePickerDialog datePickerDialog, datePickerDialogOp, datePickerDialogDev;
    /**
     * Scratch calendar shared by all three dialog listeners; each selection overwrites it.
     */
    Calendar newDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bundle = getIntent().getExtras();
        if (bundle != null) {
            idCliente = bundle.getString(getString(R.string.bundle_id_cliente));
            tituloCliente = bundle.getString(getString(R.string.bundle_titulo_cliente));
        }

        inicializarSharedPreferences();
        // Must come before setContentView, because requestWindowFeature is only accepted before
        // the content is added.
        fullScreen();
        setContentView(R.layout.solicitud_material_crear_cabecera);
        // Sets the client title from tituloCliente, so the extras above have to be read first.
        findViewByIds();

        //ocultar el teclado en cualquier lugar que se toque sobre la pantalla
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

        // Fixed pattern and locale, so the date text saved in the database has the same dd/MM/yyyy
        // form whatever the device locale.
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // The click listeners set in findViewByIds already refer to these dialogs, which is fine
        // because a click can only come after onCreate has built them.
        setDateTimeField();
        setDateTimeFieldOp();
        setDateTimeFieldDev();
    }

    /**
     * Walks the view tree depth-first from the given root, so it must run after setContentView;
     * views added later get no listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void ocultarTecladoTouchScreen(View view) {

        // Para ocultar el keyboard cuando se pulse fuera de él y no sobre una etiqueta
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning false leaves the touch unconsumed, so buttons and other views
                    // still get their normal click handling after the keyboard is hidden.
                    return false;
                }

            });

        }

        //si la vista es un grupo de vistas, se aplica lo mismo a cada una de sus vistas hijas

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    private void findViewByIds() {
        tvCliente = findViewById(R.id.tv_cliente);
        tvCliente.setText(tituloCliente);

        etFecha = findViewById(R.id.etFecha);
        etFecha.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {

                //esto hace que el teclado no se despliegue automáticamente
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                sacarFecha(view);
            }
        });


        etFechaOp = findViewById(R.id.etFechaOp);
        // TYPE_NULL keeps the field from taking typed text, so its value only comes from the date
        // dialog.
        etFechaOp.setInputType(InputType.TYPE_NULL);
        etFechaOp.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {

                //esto hace que el teclado no se despliegue automáticamente
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                sacarFechaOp(view);
            }
        });

        etFechaDev = findViewById(R.id.etFechaDev);
        etFechaDev.setInputType(InputType.TYPE_NULL);
        etFechaDev.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {

                //esto hace que el teclado no se despliegue automáticamente
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                sacarFechaDev(view);
            }
        });

        etNota = findViewById(R.id.etNota);

        btSiguiente = findViewById(R.id.btSiguiente);
        btSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the form, so with no connection the connection
                // message is shown even when dates are missing.
                if(verificarConexion()) {
                    // All three dates are required; the note is optional. After this check the
                    // inner date checks always pass. An empty note is stored as "".
                    if (!etFecha.getText().toString().trim().equals("") &&
                    !etFechaOp.getText().toString().trim().equals("") &&
                    !etFechaDev.getText().toString().trim().equals("")){

                        if(!etFecha.getText().toString().trim().equals("")){
                            fechaEntrega = etFecha.getText().toString().trim();
                        }

                        if(!etFechaOp.getText().toString().trim().equals("")){
                            fechaOperacion = etFechaOp.getText().toString().trim();
                        }

                        if(!etFechaDev.getText().toString().trim().equals("")){
                            fechaDevolucion = etFechaDev.getText().toString().trim();
                        }

                        nota = etNota.getText().toString().trim();

                        // The string fields above must be set before execute, since the task reads
                        // them from its background thread.
                        new InitTaskInsertar().execute();

                    }else{
                        Toast.makeText(SolicitudMaterialCrearCabecera.this, "Por favor verifique que ha rellenado correctamente los datos y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(SolicitudMaterialCrearCabecera.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void sacarFecha(View view) {
        // Shows the dialog built in setDateTimeField, which must have run first or the field is
        // still null.
        datePickerDialog.show();
    }

    private void setDateTimeField() {
        // The dialog opens on the current day, read once when onCreate runs.
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                newDate = Calendar.getInstance();
                // monthOfYear is zero-based, as Calendar expects, so a picked month of 0 is
                // January and is formatted as 01.
                newDate.set(year, monthOfYear, dayOfMonth);
                systemMiliseconds = newDate.getTimeInMillis();
                // Only this formatted text is kept; the header is later saved from what the field
                // shows.
                etFecha.setText(simpleDateFormat.format(newDate.getTime()));

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    public void sacarFechaOp(View view) {
        datePickerDialogOp.show();
    }

    private void setDateTimeFieldOp() {
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialogOp = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                systemMiliseconds = newDate.getTimeInMillis();
                // Same steps as the delivery date dialog, but the text goes into the operation
                // date field.
                etFechaOp.setText(simpleDateFormat.format(newDate.getTime()));

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    public void sacarFechaDev(View view) {
        datePickerDialogDev.show();
    }

    private void setDateTimeFieldDev() {
        Calendar newCalendar = Calendar.getInstance();
        datePickerDialogDev = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                systemMiliseconds = newDate.getTimeInMillis();
                // Same steps again, writing into the return date field.
                etFechaDev.setText(simpleDateFormat.format(newDate.getTime()));

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Inserts the header off the UI thread; if this screen already stored it (the user came back
     * and pressed next again), the same row is replaced, keeping its id. replace returns the row
     * id, or -1 if the row was not written. That id is saved under bundle_id_cabecera in the login
     * preferences, where the product screen reads it to link order lines to this header.
     */
    class InitTaskInsertar extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... args) {
            DatabaseSpineart db = new DatabaseSpineart(SolicitudMaterialCrearCabecera.this);
            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("fecha_entrega", fechaEntrega);
            values.put("fecha_operacion", fechaOperacion);
            values.put("fecha_devolucion", fechaDevolucion);
            values.put("id_cliente", idCliente);
            values.put("nota", nota);

            // On the first press idCabecera is 0, so no id is sent and SQLite assigns one, say 7.
            // On a later press id 7 is sent and replace rewrites that row. If replace returned -1,
            // the next press again omits the id and a fresh row is inserted.
            if (idCabecera > 0) values.put("id", idCabecera);
            idCabecera = database.replace("Cabeceras", null, values);

            // commit writes before returning, so the id is in the preferences file before
            // onPostExecute opens the next screen; it also stores -1 when the row was not written.
            editor.putLong(getString(R.string.bundle_id_cabecera), idCabecera);
            editor.commit();

            database.close();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean bolean) {
            super.onPostExecute(bolean);

            // Runs on the UI thread after the insert; this activity is not finished here, so
            // idCabecera keeps its value while it stays alive.
            Intent intent = new Intent(getApplicationContext(), SolicitudMaterialMenuRealizarPedido.class);
            startActivity(intent);

        }
    }

    @Override
    public void onBackPressed(){
        // CLEAR_TOP brings back an existing clients screen in the task and drops the screens above
        // it instead of stacking a new one; finish then ends this screen too.
        Intent intent = new Intent(getApplicationContext(), SolicitudMaterialClientes.class);
        intent. addFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        this.finish();
    }

    public boolean verificarConexion() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and both that case and a
        // network that is not connected give false.
        return networkInfo != null && networkInfo.isConnected();
    }

    private void inicializarSharedPreferences(){
        // MODE_PRIVATE keeps the file private to this app.
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    // Método para mostrar la app en pantalla completa
    private void fullScreen(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

    }
}

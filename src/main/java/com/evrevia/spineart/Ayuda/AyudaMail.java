/*
 * Lets the user write a note and hand it to an installed mail app as a support message. onCreate
 * sets the window to fullscreen before inflating the layout, binds the views, and then walks the
 * whole view tree to attach keyboard-hiding touch listeners. Pressing the button checks
 * connectivity first and then checks that the note is not empty. Only then does it build an
 * ACTION_SEND intent with fixed recipients and subject, and each failure path ends in a short
 * toast.
 */
package com.evrevia.spineart.Ayuda;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evrevia.spineart.R;

public class AyudaMail extends Activity {

    EditText etNota;
    String nota ="";
    long idCabecera;
    Button btSiguiente;
    SharedPreferences preferencesLogin;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inicializarSharedPreferences();
        // fullScreen calls requestWindowFeature, which Android accepts only before content is set,
        // so it has to run before setContentView.
        fullScreen();
        setContentView(R.layout.ayuda_mail);
        findViewByIds();
        // Starts from the decor view's root, so every view in the window gets the touch listener,
        // not just the inflated layout.
        ocultarTecladoTouchScreen(getWindow().getDecorView().getRootView());

    }

    /**
     * Método para ocultar el teclado al pulsar fuera del edittext
     */
    public void ocultarTecladoTouchScreen (View view) {
        //Ocultar teclado al pulsar en otra parte del layout
        if (!(view instanceof EditText)) {
            // Only non-EditText views get the listener, so touching the text field still focuses
            // it and keeps the keyboard, while a touch anywhere else hides it.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager inputMethodManager = (InputMethodManager) AyudaMail.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View foco = AyudaMail.this.getCurrentFocus();
                    if (foco != null) {
                        inputMethodManager.hideSoftInputFromWindow(foco.getWindowToken(), 0);
                    }
                    // Returning false leaves the touch unconsumed, so the button still receives
                    // its click.
                    return false;
                }
            });
        }

        // Recurses depth-first into every child, so nested layouts are covered too; a ViewGroup
        // first gets its own listener and then its children get theirs.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                ocultarTecladoTouchScreen(innerView);
            }
        }
    }

    private void findViewByIds(){

        etNota = (EditText) findViewById(R.id.etNota);

        btSiguiente = (Button) findViewById(R.id.btSiguiente);
        btSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The note is read at click time, so what is sent is whatever the field holds at
                // that moment.
                final String nota = etNota.getText().toString();
                if (verificarConexion()) {
                    // Only an exactly empty string is rejected; a note made only of spaces passes.
                    if (!nota.equals("")) {


                                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    // The message/rfc822 type narrows the chooser to apps that
                                    // handle mail.
                                    emailIntent.setType("message/rfc822");
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"usuario@correo.example, soporte@correo.example"});
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Incidencia APP Ejemplo Spain Android");
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, nota);
                                    try {
                                        // createChooser shows the app picker every time; if no
                                        // activity can take the intent, startActivity throws
                                        // ActivityNotFoundException, which is caught below.
                                        AyudaMail.this.startActivity(Intent.createChooser(emailIntent, "Enviar mail..."));

                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(AyudaMail.this, "No existe ningún gestor de correo instalado. Por favor instale uno y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                                    }

                    } else {

                        Toast.makeText(AyudaMail.this, "Por favor verifique que ha rellenado correctamente los datos y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(AyudaMail.this, "Por favor verifique su conexión a internet y vuelva a intentarlo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean verificarConexion() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so both conditions
        // are needed; a network that exists but is still connecting yields false.
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();
        return isConnected;
    }

    private void inicializarSharedPreferences() {

        // Opens the app-private preferences file named by a string resource and keeps an editor on
        // it.
        preferencesLogin = getSharedPreferences(getString(R.string.preferences_login), Context.MODE_PRIVATE);
        editor = preferencesLogin.edit();
    }

    private void fullScreen(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

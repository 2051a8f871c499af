/*
 * Exercises the login screen that the package's launch intent opens, typing into the user and
 * password fields and clicking the enter button, then waiting with esperar for the server's
 * answer, which shows up later as a finishing activity or a toast. The tests check what a right
 * login stores and that a later launch goes straight to the menu, that blank or wrong data are
 * refused without leaving the screen, and that a saved login which is rejected, or which can't
 * reach the server, leaves the form filled with the saved user.
 */
package com.evrevia.spineart;

import static com.evrevia.spineart.Pasos.contexto;
import static com.evrevia.spineart.Pasos.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher's login, checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class RegistroTest {

    /**
     * The cast inside Pasos.abrir fails unless the launch intent names Registro, so this also
     * checks which activity the manifest starts first.
     */
    private Registro lanzar() {
        Intent intent = contexto().getPackageManager().getLaunchIntentForPackage("com.evrevia.spineart");
        assertNotNull("el manifiesto no declara una actividad de inicio", intent);
        return Pasos.abrir(intent);
    }

    /**
     * Only sets the fields and clicks; the answer arrives later, so callers wait with esperar
     * before asserting on toasts or started activities.
     */
    private void entrar(Registro registro, String usuario, String password) {
        ((EditText) registro.findViewById(R.id.etUsuario)).setText(usuario);
        ((EditText) registro.findViewById(R.id.etPassword)).setText(password);
        registro.findViewById(R.id.btEntrar).performClick();
    }

    private SharedPreferences preferencias() {
        return contexto().getSharedPreferences(contexto().getString(R.string.preferences_login), Context.MODE_PRIVATE);
    }

    @Test
    public void loginCorrectoAbreElMenuYLaSiguienteVezEntraDirecto() {
        Registro registro = lanzar();
        entrar(registro, "comercial", "spine2018");
        // isFinishing turns true once Registro closes itself after a login that the server
        // accepts.
        esperar(registro::isFinishing);

        MainMenu menu = Pasos.siguiente(registro);
        assertEquals(6, Pasos.filas((ListView) menu.findViewById(R.id.listaCategorias)));
        assertEquals("7", preferencias().getString(contexto().getString(R.string.id_usuario), ""));

        // This launch types nothing, so finishing and starting MainMenu shows that the stored
        // login is reused.
        Registro otraVez = lanzar();
        esperar(otraVez::isFinishing);
        assertEquals(MainMenu.class.getName(), shadowOf(otraVez).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void camposVaciosYDatosIncorrectosSeRechazan() {
        Registro registro = lanzar();
        // A single space counts as blank; the toast is asserted without esperar, so the check must
        // show it before any request is made.
        entrar(registro, " ", "spine2018");
        assertEquals("Por favor rellene todos los campos y vuelva a intentarlo", ShadowToast.getTextOfLatestToast());

        entrar(registro, "comercial", "otra");
        esperar(() -> "Los datos introducidos son incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(registro.isFinishing());
        // After a refused login the completion flag must be absent altogether, not merely false.
        assertFalse(preferencias().contains(contexto().getString(R.string.registro_completado)));
        assertNull(shadowOf(registro).getNextStartedActivity());
    }

    @Test
    public void loginGuardadoRechazadoOSinServidorMuestraElFormulario() {
        Pasos.sesionIniciada();
        // Only the saved password is overwritten, so the automatic login at launch is refused by
        // the server.
        preferencias().edit().putString(contexto().getString(R.string.registro_password), "otra").commit();
        Registro rechazado = lanzar();
        esperar(() -> "Los datos introducidos son incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rechazado.isFinishing());
        assertNull(shadowOf(rechazado).getNextStartedActivity());
        assertEquals("comercial", Pasos.texto(rechazado, R.id.etUsuario));

        String sinConexion = "Por favor verifique su conexión a internet y vuelva a intentarlo";
        Pasos.sesionIniciada();
        // Affects only OkHttpClients built afterwards, so it is set before lanzar; the finally
        // restores the direct selector for later tests.
        Pasos.servidorCaido(true);
        try {
            Registro sinServidor = lanzar();
            esperar(() -> sinConexion.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("comercial", Pasos.texto(sinServidor, R.id.etUsuario));
            assertFalse(sinServidor.isFinishing());

            // Without the reset, esperar would see the earlier no-connection toast and pass before
            // the new attempt had answered.
            ShadowToast.reset();
            entrar(sinServidor, "comercial", "spine2018");
            esperar(() -> sinConexion.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(sinServidor).getNextStartedActivity());

            // Un toque fuera de los campos cuando ninguna vista tiene el foco
            Pasos.tocarSinFoco(sinServidor, R.id.btEntrar);
        } finally {
            Pasos.servidorCaido(false);
        }
    }
}

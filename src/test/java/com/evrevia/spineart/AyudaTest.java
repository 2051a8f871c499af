/*
 * Drives the help screens under Robolectric, starting from the main menu. A shared helper opens
 * AyudaMenu. One test follows the video, PDF and contact rows, and the other checks the toasts
 * shown when the note is empty or there is no network. Started activities are read from the
 * shadow's queue, so each getNextStartedActivity call takes the next intent launched.
 */
package com.evrevia.spineart;

import static com.evrevia.spineart.Pasos.contexto;
import static com.evrevia.spineart.Pasos.pulsarFila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evrevia.spineart.Ayuda.AyudaMail;
import com.evrevia.spineart.Ayuda.AyudaMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Help: video, help PDF and a note to support through a mail chooser. */
@RunWith(RobolectricTestRunner.class)
public class AyudaTest {

    /**
     * Opens MainMenu with a started session, taps the AYUDA row and returns the screen that tap
     * opened.
     */
    private AyudaMenu ayuda() {
        Pasos.sesionIniciada();
        MainMenu menu = Pasos.abrir(MainMenu.class);
        pulsarFila((ListView) menu.findViewById(R.id.listaCategorias), "AYUDA");
        return Pasos.siguiente(menu);
    }

    @Test
    public void videoPdfYNotaPorCorreo() {
        Pasos.visorPdf(true);
        AyudaMenu ayuda = ayuda();
        ListView lista = ayuda.findViewById(R.id.listaCategorias);

        pulsarFila(lista, "VIDEO");
        Intent video = shadowOf(ayuda).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("vnd.youtube:GkLGRG-t7zA", video.getDataString());

        pulsarFila(lista, "PDF");
        InformacionTest.pdfAbierto(ayuda, "AYUDA.pdf");

        pulsarFila(lista, "CONTACTO");
        AyudaMail mail = Pasos.siguiente(ayuda);
        ((EditText) mail.findViewById(R.id.etNota)).setText("La lista de loaners no carga");
        mail.findViewById(R.id.btSiguiente).performClick();
        // The mail goes through a chooser, so the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT, and it carries the typed note as its text.
        Intent selector = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        assertEquals("message/rfc822", correo.getType());
        assertEquals("La lista de loaners no carga", correo.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notaVaciaYSinRedSeAvisaSinAbrirNada() {
        AyudaMenu ayuda = ayuda();
        pulsarFila((ListView) ayuda.findViewById(R.id.listaCategorias), "CONTACTO");
        AyudaMail mail = Pasos.siguiente(ayuda);
        // The note is still empty here, so the button only shows the fill-in toast and starts
        // nothing.
        mail.findViewById(R.id.btSiguiente).performClick();
        assertEquals("Por favor verifique que ha rellenado correctamente los datos y vuelva a intentarlo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mail).getNextStartedActivity());

        // From here on there is no network, so even a filled note must be refused with the
        // connection toast.
        Pasos.sinRed();
        String sinRed = "Por favor verifique su conexión a internet y vuelva a intentarlo";
        ((EditText) mail.findViewById(R.id.etNota)).setText("Sin red");
        mail.findViewById(R.id.btSiguiente).performClick();
        assertEquals(sinRed, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mail).getNextStartedActivity());

        // Clearing toasts first makes the next assertion prove that the PDF tap itself raised the
        // no-network toast, not the earlier contact attempt.
        ShadowToast.reset();
        pulsarFila((ListView) ayuda.findViewById(R.id.listaCategorias), "PDF");
        assertEquals(sinRed, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ayuda).getNextStartedActivity());
    }
}

/*
 * Drives the information section under Robolectric: from the main menu it lists the PDFs, filters
 * them by typed text, and checks what happens when a PDF is tapped. A tap copies the asset into
 * the app's files directory and sends a view intent to a PDF viewer. pdfAbierto checks that intent
 * and returns the copied file, which the tests compare byte for byte with asset. With no viewer
 * available, the copy is still written but no screen starts.
 */
package com.evrevia.spineart;

import static com.evrevia.spineart.Pasos.contexto;
import static com.evrevia.spineart.Pasos.filas;
import static com.evrevia.spineart.Pasos.pulsarFila;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evrevia.spineart.Informacion.InformacionLista;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The information PDFs, with search, copied from the assets and offered to a PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class InformacionTest {

    /** Checks that the screen offered the app's copy of the PDF to a viewer, and returns that copy. */
    static File pdfAbierto(Activity pantalla, String nombre) {
        // Consumes the next started intent, so a second call sees only a later launch. If nothing
        // was started, visor is null and the next line throws.
        Intent visor = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals("application/pdf", visor.getType());
        assertEquals("content://com.evrevia.spineart.provider/pdf/" + nombre, visor.getData().toString());
        // Checked with a bit mask because other flags may be set alongside the read grant.
        assertTrue((visor.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return new File(contexto().getFilesDir(), nombre);
    }

    /**
     * Reads the whole packaged asset and closes the stream even if reading fails.
     */
    private static byte[] asset(String nombre) throws IOException {
        try (InputStream in = contexto().getAssets().open(nombre)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void buscarYAbrirPdfsYElDeLoanersDelBotonFlotante() throws IOException {
        Pasos.visorPdf(true);
        Pasos.sesionIniciada();
        MainMenu menu = Pasos.abrir(MainMenu.class);
        pulsarFila((ListView) menu.findViewById(R.id.listaCategorias), "INFORMACIÓN");
        InformacionLista info = Pasos.siguiente(menu);
        ListView lista = info.findViewById(R.id.listaInformacion);
        assertEquals(34, filas(lista));

        ((EditText) info.findViewById(R.id.ediTextBusqueda)).setText("juliet t");
        // Lowercase "juliet t" still matches the uppercase row title "JULIET TL", so the filter
        // ignores case here.
        assertEquals(3, filas(lista));
        pulsarFila(lista, "JULIET TL");
        File copia = pdfAbierto(info, "16_JULIET_TL.pdf");
        assertArrayEquals(asset("16_JULIET_TL.pdf"), Files.readAllBytes(copia.toPath()));

        // Tapping the same row a second time, when the copy already exists, must still open the
        // viewer.
        pulsarFila(lista, "JULIET TL");
        pdfAbierto(info, "16_JULIET_TL.pdf");

        info.findViewById(R.id.botonFlotante).performClick();
        // The floating button opens the loaners PDF through the same copy-and-view path.
        assertArrayEquals(asset("loaners_2018_V2.pdf"), Files.readAllBytes(pdfAbierto(info, "loaners_2018_V2.pdf").toPath()));
    }

    @Test
    public void sinVisorDePdfNoSeAbreNada() {
        Pasos.visorPdf(false);
        InformacionLista info = Pasos.abrir(InformacionLista.class);
        pulsarFila((ListView) info.findViewById(R.id.listaInformacion), "PERLA");
        // The copy is written even though no viewer can open it.
        assertTrue(new File(contexto().getFilesDir(), "19_PERLA.pdf").exists());
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}

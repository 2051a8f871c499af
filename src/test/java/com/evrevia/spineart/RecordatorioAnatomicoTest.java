/*
 * Drives the anatomical reminder from the main menu with a saved login and a registered PDF
 * viewer: it taps each of the twelve region tiles in turn, opens the list screen that each tile
 * starts, and checks its row count and first title against the parallel tables. For the tenth
 * region it also checks the header title and taps one row to check that the matching PDF is
 * opened.
 */
package com.evrevia.spineart;

import static com.evrevia.spineart.Pasos.filas;
import static com.evrevia.spineart.Pasos.pulsarFila;
import static com.evrevia.spineart.Pasos.titulo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevia.spineart.RecordatorioAnatomico.RecordatorioAnatomicoLista;
import com.evrevia.spineart.RecordatorioAnatomico.RecordatorioAnatomicoMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The anatomical reminder: the twelve spine-region tiles, each with its PDFs. */
@RunWith(RobolectricTestRunner.class)
public class RecordatorioAnatomicoTest {

    /**
     * TILES[i], PRIMERO[i] and FILAS[i] describe the same region, and the loop runs to
     * TILES.length, so a shorter PRIMERO or FILAS would throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] TILES = {R.id.columna_01, R.id.columna_02, R.id.columna_03, R.id.columna_04,
            R.id.columna_05, R.id.columna_06, R.id.columna_07, R.id.columna_08, R.id.columna_09,
            R.id.columna_10, R.id.columna_11, R.id.columna_12};
    /** First entry of each region's list, and its number of entries. */
    private static final String[] PRIMERO = {"FLYER PRODUCTOS", "TRYPTIK LA", "SCARLET AC-T", "BAGUERA C", "TEKTONA",
            "ROMEO2 LC", "RETRACTOR OTELO", "BGEL", "ROMEO2 DEG", "JULIET PO OL", "BAGUERA L", "FOLLETO ESTERILIDAD"};
    /**
     * For example, FILAS[7] = 7 means the eighth tile's list shows seven rows, with BGEL first.
     */
    private static final int[] FILAS = {3, 2, 5, 1, 1, 1, 4, 7, 1, 6, 1, 1};

    @Test
    public void cadaRegionMuestraSusPdfsYJulietPoOlAbreElSuyo() {
        // Clears FileProvider's cached roots and registers a viewer, so the PDF tap at the tenth
        // region can resolve an activity.
        Pasos.visorPdf(true);
        Pasos.sesionIniciada();
        MainMenu menu = Pasos.abrir(MainMenu.class);
        pulsarFila((ListView) menu.findViewById(R.id.listaCategorias), "RECORDATORIO ANATÓMICO");
        RecordatorioAnatomicoMain regiones = Pasos.siguiente(menu);

        RecordatorioAnatomicoLista region = null;
        // Every pass clicks a tile on the same regiones screen; getNextStartedActivity consumes
        // each intent, so the next pass reads only the intent that the newest click started.
        for (int i = 0; i < TILES.length; i++) {
            regiones.findViewById(TILES[i]).performClick();
            Intent intent = shadowOf(regiones).getNextStartedActivity();
            assertEquals(RecordatorioAnatomicoLista.class.getName(), intent.getComponent().getClassName());
            region = Pasos.abrir(intent);
            ListView lista = region.findViewById(R.id.listaInformacion);
            assertEquals("región " + (i + 1), FILAS[i], filas(lista));
            assertEquals("región " + (i + 1), PRIMERO[i], titulo(lista.getAdapter().getItem(0)));
            // Index 9 is columna_10, the tenth tile, whose list begins with JULIET PO OL.
            if (i == 9) {
                assertEquals("LUMBAR IBD", ((TextView) region.findViewById(R.id.tv_titulo)).getText().toString());
                pulsarFila(lista, "JULIET PO OL");
                InformacionTest.pdfAbierto(region, "12_JULIET_PO_OL.pdf");
            }
        }
    }
}

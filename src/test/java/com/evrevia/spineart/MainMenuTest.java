/*
 * Checks the main menu on a fresh install and without network. Opening it creates the SQLite
 * database with the Cabeceras and Lineas_pedido tables. Each of the six rows starts its own
 * section screen in the order of SECCIONES, and back asks for a confirmation that can be
 * cancelled. Without network the three online sections only show a toast.
 */
package com.evrevia.spineart;

import static com.evrevia.spineart.Pasos.contexto;
import static com.evrevia.spineart.Pasos.pulsarFila;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.evrevia.spineart.Ayuda.AyudaMenu;
import com.evrevia.spineart.Informacion.InformacionLista;
import com.evrevia.spineart.Loaners.LoanersCategorias;
import com.evrevia.spineart.MisSolicitudes.MisSolicitudesLista;
import com.evrevia.spineart.RecordatorioAnatomico.RecordatorioAnatomicoMain;
import com.evrevia.spineart.SolicitudMaterial.SolicitudMaterialClientes;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main menu creates the local database, opens the six sections and asks before leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Row order of the menu list: row i must start SECCIONES[i].
     */
    private static final Class<?>[] SECCIONES = {LoanersCategorias.class, SolicitudMaterialClientes.class,
            MisSolicitudesLista.class, InformacionLista.class, RecordatorioAnatomicoMain.class, AyudaMenu.class};

    @Test
    public void primerArranqueCreaLaBaseDeDatosAbreLasSeccionesYPreguntaAlSalir() {
        File bd = contexto().getDatabasePath(contexto().getString(R.string.database_tabla));
        // Robolectric gives each test a fresh app directory, so the database must not exist before
        // MainMenu opens.
        assertFalse(bd.exists());
        Pasos.sesionIniciada();
        MainMenu menu = Pasos.abrir(MainMenu.class);

        assertTrue(bd.exists());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bd.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Counts how many of the two table names appear in sqlite_master; 2 means both tables were
        // created.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('Cabeceras','Lineas_pedido')", null)) {
            assertEquals(2, c.getCount());
        } finally {
            db.close();
        }

        ListView lista = menu.findViewById(R.id.listaCategorias);
        for (int i = 0; i < SECCIONES.length; i++) {
            pulsarFila(lista, i);
            // getNextStartedActivity consumes the intent, so each loop pass sees only the launch
            // from its own tap.
            assertEquals(SECCIONES[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        menu.onBackPressed();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(contexto().getString(R.string.salir_app), shadowOf(dialogo).getMessage().toString());
        // The negative button cancels leaving, so the menu must not be finishing.
        dialogo.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(menu.isFinishing());
    }

    @Test
    public void sinRedLasSeccionesEnLineaAvisanYNoAbrenNada() {
        Pasos.sesionIniciada();
        MainMenu menu = Pasos.abrir(MainMenu.class);
        Pasos.sinRed();
        ListView lista = menu.findViewById(R.id.listaCategorias);

        for (String seccion : new String[] {"LOANERS", "SOLICITUD DE MATERIAL", "MIS SOLICITUDES"}) {
            // Reset for each section so one section's toast cannot satisfy the check for the next.
            ShadowToast.reset();
            pulsarFila(lista, seccion);
            // The section name is the assertion message, so a failure shows which of the three
            // sections broke.
            assertEquals(seccion, "Por favor verifique su conexión a internet y vuelva a intentarlo", ShadowToast.getTextOfLatestToast());
            assertNull(seccion, shadowOf(menu).getNextStartedActivity());
        }
    }
}

/*
 * Walks the loaners section: from the main menu to a category, its products loaded from the
 * server, a search, a product's detail and its components. productosDe is the shared path into the
 * product list. The other tests check three cases: implants hide the components button, taps
 * without network only show a toast and start nothing, and a down server gives the same toast and
 * an empty list. Pasos.servidorCaido is switched back off in a finally block, so a failure does
 * not leave the server down for the next test.
 */
package com.evrevia.spineart;

import static com.evrevia.spineart.Pasos.texto;
import static com.evrevia.spineart.Pasos.contexto;
import static com.evrevia.spineart.Pasos.esperar;
import static com.evrevia.spineart.Pasos.filas;
import static com.evrevia.spineart.Pasos.pulsarFila;
import static com.evrevia.spineart.Pasos.siguiente;
import static com.evrevia.spineart.Pasos.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrevia.spineart.Loaners.LoanersCategorias;
import com.evrevia.spineart.Loaners.LoanersListaComponentes;
import com.evrevia.spineart.Loaners.LoanersListaProductos;
import com.evrevia.spineart.MisSolicitudes.MisSolicitudesDetalleProductos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Loaner categories -> products of one (server, search) -> product detail -> its components. */
@RunWith(RobolectricTestRunner.class)
public class LoanersTest {

    /**
     * Exact toast text compared against ShadowToast; a change in the app's string breaks every
     * check that uses it.
     */
    private static final String SIN_RED = "Por favor verifique su conexión a internet y vuelva a intentarlo";

    /**
     * A logged-in session must exist before MainMenu opens; returns the products screen that
     * follows the category tap.
     */
    private LoanersListaProductos productosDe(String categoria) {
        Pasos.sesionIniciada();
        MainMenu menu = Pasos.abrir(MainMenu.class);
        pulsarFila((ListView) menu.findViewById(R.id.listaCategorias), "LOANERS");
        LoanersCategorias categorias = siguiente(menu);
        pulsarFila((ListView) categorias.findViewById(R.id.listaCategorias), categoria);
        return siguiente(categorias);
    }

    @Test
    public void categoriaProductosBusquedaDetalleYComponentes() {
        LoanersListaProductos productos = productosDe("INSTRUMENTAL");
        ListView lista = productos.findViewById(R.id.listaCategorias);
        // Products arrive asynchronously, so the test waits for the four rows instead of asserting
        // straight away.
        esperar(() -> filas(lista) == 4);
        assertEquals("INSTRUMENTAL", texto(productos, R.id.tv_categoria));

        ((EditText) productos.findViewById(R.id.ediTextBusqueda)).setText("JULIET");
        // The count is read right after typing, with no wait, so the filter applies at once.
        assertEquals(1, filas(lista));
        pulsarFila(lista, "Caja de instrumental JULIET");

        MisSolicitudesDetalleProductos detalle = siguiente(productos);
        // Detail fields are filled after a request, so the reference is polled before the other
        // fields are read.
        esperar(() -> texto(detalle, R.id.tv_referencia).equals("INS-001"));
        assertEquals("Caja de instrumental JULIET", texto(detalle, R.id.tv_producto));
        assertEquals("Instrumental fijación posterior JULIET", texto(detalle, R.id.tv_etiqueta));
        assertEquals("Instrumental", texto(detalle, R.id.tv_tipo_producto));

        detalle.findViewById(R.id.btComponentes).performClick();
        LoanersListaComponentes componentes = siguiente(detalle);
        ListView listaComponentes = componentes.findViewById(R.id.listaCategorias);
        esperar(() -> filas(listaComponentes) == 3);
        assertEquals("Destornillador poliaxial", titulo(listaComponentes.getAdapter().getItem(0)));
        assertEquals("Medidor de profundidad", titulo(listaComponentes.getAdapter().getItem(2)));
    }

    @Test
    public void implantesSinBotonDeComponentesYSinRedNoSeAbreNada() {
        LoanersListaProductos productos = productosDe("IMPLANTES");
        ListView lista = productos.findViewById(R.id.listaCategorias);
        pulsarFila(lista, "Tornillo pedicular 5.5x40");
        MisSolicitudesDetalleProductos detalle = siguiente(productos);
        View boton = detalle.findViewById(R.id.btComponentes);
        // Implants hide the button and also collapse it to zero height, so it takes no space in
        // the layout.
        assertEquals(View.INVISIBLE, boton.getVisibility());
        assertEquals(0, boton.getLayoutParams().height);

        Pasos.sinRed();
        // The same row is tapped again after the network is turned off, and this time it must not
        // open a second detail.
        pulsarFila(lista, "Tornillo pedicular 5.5x40");
        assertEquals(SIN_RED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(productos).getNextStartedActivity());

        // Cleared so the next check cannot pass on the toast left over from the product list.
        ShadowToast.reset();
        LoanersCategorias categorias = Pasos.abrir(LoanersCategorias.class);
        pulsarFila((ListView) categorias.findViewById(R.id.listaCategorias), "ACCESORIOS");
        assertEquals(SIN_RED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(categorias).getNextStartedActivity());
    }

    @Test
    public void sinServidorSeAvisaYTocarSinFocoNoCierraLaApp() {
        Pasos.servidorCaido(true);
        try {
            LoanersListaProductos productos = productosDe("INSTRUMENTAL");
            // Waits for the toast because the failure only shows once the request has been
            // attempted.
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, filas((ListView) productos.findViewById(R.id.listaCategorias)));

            ShadowToast.reset();
            // Opens the components screen directly with product id "1", the same extra the detail
            // screen passes, to check its own failure toast.
            Intent intent = new Intent(contexto(), LoanersListaComponentes.class)
                    .putExtra(contexto().getString(R.string.bundle_id_producto), "1");
            Pasos.abrir(intent);
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));

            // Un toque fuera del buscador cuando ninguna vista tiene el foco
            Pasos.tocarSinFoco(productos, R.id.tv_categoria);
        } finally {
            Pasos.servidorCaido(false);
        }
    }
}

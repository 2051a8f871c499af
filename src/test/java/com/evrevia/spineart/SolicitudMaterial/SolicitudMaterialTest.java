/*
 * Drives the material-request screens end to end under Robolectric. Each test logs in, picks a
 * client by search, fills a header, then adds, edits, removes or copies lines, and checks what the
 * server stored by reading its order-list and order-detail endpoints. The helpers at the bottom
 * build the navigation in layers (cabecera, then cabeceraCreada; detalle, then anadir) and read
 * local state: the Cabeceras and Lineas_pedido tables through DatabaseSpineart, and the login
 * SharedPreferences. Connectivity fails in two ways. sinRed removes the active NetworkInfo, so the
 * app's own network check refuses the step. servidorCaido and servidorCaeTrasUnaPeticion instead
 * make the requests themselves fail.
 */
package com.evrevia.spineart.SolicitudMaterial;

import static com.evrevia.spineart.Pasos.enServidor;
import static com.evrevia.spineart.Pasos.escribir;
import static com.evrevia.spineart.Pasos.siguienteAlTerminar;
import static com.evrevia.spineart.Pasos.texto;
import static com.evrevia.spineart.Pasos.tocarSinFoco;
import static com.evrevia.spineart.Pasos.abrir;
import static com.evrevia.spineart.Pasos.aceptarDialogo;
import static com.evrevia.spineart.Pasos.contexto;
import static com.evrevia.spineart.Pasos.esperar;
import static com.evrevia.spineart.Pasos.filas;
import static com.evrevia.spineart.Pasos.pulsarFila;
import static com.evrevia.spineart.Pasos.servidorCaeTrasUnaPeticion;
import static com.evrevia.spineart.Pasos.servidorCaido;
import static com.evrevia.spineart.Pasos.sesionIniciada;
import static com.evrevia.spineart.Pasos.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.evrevia.spineart.MainMenu;
import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.DataBase.DatabaseSpineart;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


/** A new material request, and copying an earlier request into the new one, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SolicitudMaterialTest {

    /**
     * Row labels that the tests tap, and toast texts that they compare with equals, so a change in
     * the app's wording breaks the matching asserts.
     */
    private static final String NAVARRA = "Clínica Universidad de Navarra";
    private static final String CRUCES = "Hospital Universitario Cruces";
    private static final String JULIET = "Caja de instrumental JULIET";
    private static final String TORNILLO = "Tornillo pedicular 5.5x40";
    private static final String CANTIDAD_MAL = "La cantidad introducida no es correcta";
    private static final String SIN_CONEXION = "Por favor verifique su conexión a internet y vuelva a intentarlo";
    private static final String NO_GUARDADO = "Los datos no se han guardado correctamente, por favor vuelva a intentarlo";

    /** Unique per test, so the order it sends is found again on the stand-in. */
    private final String nota = "Nota " + UUID.randomUUID();

    /**
     * Full happy path: two lines added, one edited from 2 to 5, one removed, and the single
     * remaining line checked on the server.
     */
    @Test
    public void nuevaSolicitudSeEnviaConLasLineasQueQuedan() throws Exception {
        // The search text "navarra" narrows the client list before NAVARRA is tapped; the helper
        // returns the request menu that opens after the header is accepted.
        SolicitudMaterialMenuRealizarPedido menu = cabeceraCreada("navarra", NAVARRA);
        pulsarFila(lista(menu, R.id.listaBotones), "NUEVA SOLICITUD");
        SolicitudMaterialGestionarPedido gestion = siguiente(menu);
        // A new order starts with no lines and says so at once by toast.
        assertEquals("Todavía no hay productos seleccionados", ShadowToast.getTextOfLatestToast());

        // Each anadir finishes the old order screen and returns the newly opened one, so gestion
        // must be reassigned every time.
        gestion = anadir(gestion, "INSTRUMENTAL", JULIET, "1");
        gestion = anadir(gestion, "IMPLANTES", TORNILLO, "2");
        assertEquals(2, filas(lista(gestion, R.id.listaProductosElegidos)));

        // The line screen opens with the stored quantity 2. Changing it to 5 and confirming the
        // dialog updates the line and yields a fresh order screen.
        pulsarFila(lista(gestion, R.id.listaProductosElegidos), TORNILLO);
        SolicitudMaterialEliminarModificarProducto linea = siguiente(gestion);
        assertEquals("2", texto(linea, R.id.etCantidad));
        escribir(linea, R.id.etCantidad, "5");
        linea.findViewById(R.id.btModificar).performClick();
        aceptarDialogo();
        gestion = siguienteAlTerminar(linea);

        pulsarFila(lista(gestion, R.id.listaProductosElegidos), JULIET);
        linea = siguiente(gestion);
        linea.findViewById(R.id.btEliminarProducto).performClick();
        aceptarDialogo();
        gestion = siguienteAlTerminar(linea);
        assertEquals(1, filas(lista(gestion, R.id.listaProductosElegidos)));

        // Finishing sends the header and the one remaining line, then goes back to the main menu
        // with both local tables emptied.
        gestion.findViewById(R.id.buttonTerminar).performClick();
        aceptarDialogo();
        vuelveAlMenuConLasTablasVacias(gestion);

        // Every detail row repeats the header fields. Client id 2 is what NAVARRA's header became.
        // fecha carries the date typed in etFechaOp, while etFecha arrives as fecha_entrega.
        // Product 5 / IMP-001 is TORNILLO with its edited quantity 5.
        JSONObject pedido = pedidoEnServidor(nota);
        assertTrue(pedido.getString("ref").startsWith("SO-"));
        JSONArray lineas = pedido.getJSONArray("lineas");
        assertEquals(1, lineas.length());
        JSONObject l = lineas.getJSONObject(0);
        assertEquals("2", l.getString("id_cliente"));
        assertEquals("01/06/2026", l.getString("fecha_entrega"));
        assertEquals("02/06/2026", l.getString("fecha"));
        assertEquals("09/06/2026", l.getString("fecha_devolucion"));
        assertEquals("5", l.getString("id_producto"));
        assertEquals("IMP-001", l.getString("producto"));
        assertEquals("5", l.getString("cantidad"));
    }

    /**
     * Validation and failure paths, in order: header, empty order, bad quantities, offline add, a
     * header the server refuses, the line screen's own check, and finally cancel.
     */
    @Test
    public void datosQueFaltanCantidadesMalasYRespuestasMalasSeRechazanYCancelarVaciaElPedido() {
        // etFechaOp is left empty, so the header is refused before any network use.
        SolicitudMaterialCrearCabecera cabecera = cabecera("navarra", NAVARRA);
        escribir(cabecera, R.id.etFecha, "01/06/2026");
        escribir(cabecera, R.id.etFechaDev, "09/06/2026");
        cabecera.findViewById(R.id.btSiguiente).performClick();
        assertEquals("Por favor verifique que ha rellenado correctamente los datos y vuelva a intentarlo",
                ShadowToast.getTextOfLatestToast());
        // With all dates filled but no network, the header is neither stored locally nor followed
        // by another screen.
        escribir(cabecera, R.id.etFechaOp, "02/06/2026");
        sinRed(() -> cabecera.findViewById(R.id.btSiguiente).performClick());
        assertEquals("Por favor verifique su conexión a internet y vuelva a intentarlo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cabecera).getNextStartedActivity());
        assertEquals(0, filasLocales("Cabeceras"));
        tocarSinFoco(cabecera, R.id.tv_cliente);

        // The same screen, now with network, creates the header and opens the menu.
        cabecera.findViewById(R.id.btSiguiente).performClick();
        SolicitudMaterialMenuRealizarPedido menu = siguienteAlTerminar(cabecera);
        pulsarFila(lista(menu, R.id.listaBotones), "NUEVA SOLICITUD");
        SolicitudMaterialGestionarPedido gestion = siguiente(menu);
        // An order with no lines cannot be finished.
        gestion.findViewById(R.id.buttonTerminar).performClick();
        assertEquals("Debe seleccionar al menos un producto para finalizar el pedido", ShadowToast.getTextOfLatestToast());

        SolicitudMaterialDetalleProducto detalle = detalle(gestion, "IMPLANTES", TORNILLO);
        // Both zero and a fraction are refused with the same toast. The quantity is the assert
        // message, so a failure names the value that got through.
        for (String cantidad : new String[] {"0", "2.5"}) {
            escribir(detalle, R.id.etCantidad, cantidad);
            detalle.findViewById(R.id.btAddProducto).performClick();
            assertEquals(cantidad, CANTIDAD_MAL, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(detalle).getNextStartedActivity());
        }
        // A refused quantity stores nothing locally.
        assertEquals(0, filasLocales("Lineas_pedido"));
        tocarSinFoco(detalle, R.id.tv_producto);

        // Offline the add button only tells so: the screen and the quantity stay.
        escribir(detalle, R.id.etCantidad, "3");
        sinRed(() -> detalle.findViewById(R.id.btAddProducto).performClick());
        assertEquals(SIN_CONEXION, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detalle).getNextStartedActivity());
        assertFalse(detalle.isFinishing());
        assertEquals("3", texto(detalle, R.id.etCantidad));

        // The stored session names a user the server does not know: the header is refused.
        preferencias().edit().putString(contexto().getString(R.string.id_usuario), "99").commit();
        // The stored user id is now 99, yet the add still succeeds and returns to the order
        // screen. The refusal shows up only when the order is finished.
        detalle.findViewById(R.id.btAddProducto).performClick();
        gestion = siguienteAlTerminar(detalle);

        pulsarFila(lista(gestion, R.id.listaProductosElegidos), TORNILLO);
        SolicitudMaterialEliminarModificarProducto linea = siguiente(gestion);
        // The edit screen refuses 0 with its own wording, which differs from CANTIDAD_MAL on the
        // detail screen.
        escribir(linea, R.id.etCantidad, "0");
        linea.findViewById(R.id.btModificar).performClick();
        assertEquals("La cantidad de producto no puede inferior a 1", ShadowToast.getTextOfLatestToast());

        // The server rejects the header sent under user 99. The screen stays open and the line
        // stays in Lineas_pedido, so the user can try again.
        gestion.findViewById(R.id.buttonTerminar).performClick();
        aceptarDialogo();
        esperar(() -> "Los datos no se han guardado correctamente, por favor vuelva a intentarlo"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gestion.isFinishing());
        assertEquals(1, filasLocales("Lineas_pedido"));

        // Cancel empties both tables and also removes the hay_registros_bd flag from the login
        // preferences.
        gestion.findViewById(R.id.buttonCancelar).performClick();
        aceptarDialogo();
        vuelveAlMenuConLasTablasVacias(gestion);
        assertFalse(preferencias().contains(contexto().getString(R.string.hay_registros_bd)));
    }

    /**
     * Copying request SO-0002 under a new header for CRUCES, then sending the copy as a new order.
     */
    @Test
    public void copiarSolicitudPoneSusLineasBajoLaCabeceraYSeEnviaComoNueva() throws Exception {
        SolicitudMaterialMenuRealizarPedido menu = cabeceraCreada("cruces", CRUCES);
        pulsarFila(lista(menu, R.id.listaBotones), "COPIAR SOLICITUD");
        Activity detalle = lineasDeSO0002(siguiente(menu));

        detalle.findViewById(R.id.buttonCopiarProductos).performClick();
        aceptarDialogo();
        Activity copia = siguiente(detalle);
        SolicitudMaterialGestionarPedido gestion = siguienteAlTerminar(copia);

        // The new header's id is read from preferences under bundle_id_cabecera. The default -1
        // would match no line, and the assert would then fail on an empty list.
        long idCabecera = preferencias().getLong(contexto().getString(R.string.bundle_id_cabecera), -1);
        // Each string is "id_producto name quantity". The hand-entered separator reads 0 as its
        // product id.
        assertEquals(List.of("7 Caja intersomática PLIF 10 mm 2", "0 Separador especial a medida 1"),
                lineasLocales(idCabecera));
        assertEquals(2, filas(lista(gestion, R.id.listaProductosElegidos)));

        gestion.findViewById(R.id.buttonTerminar).performClick();
        aceptarDialogo();
        vuelveAlMenuConLasTablasVacias(gestion);

        // On the server the copy becomes a new SO- order for client 6. Its catalogue line keeps
        // product 7 with quantity 2. The hand-entered line has a null id_producto and is known
        // only by its titulo.
        JSONObject pedido = pedidoEnServidor(nota);
        assertTrue(pedido.getString("ref").startsWith("SO-"));
        JSONArray lineas = pedido.getJSONArray("lineas");
        assertEquals(2, lineas.length());
        assertEquals("6", lineas.getJSONObject(0).getString("id_cliente"));
        assertEquals("7", lineas.getJSONObject(0).getString("id_producto"));
        assertEquals("2", lineas.getJSONObject(0).getString("cantidad"));
        assertTrue(lineas.getJSONObject(1).isNull("id_producto"));
        assertEquals("Separador especial a medida", lineas.getJSONObject(1).getString("titulo"));
        assertEquals("1", lineas.getJSONObject(1).getString("cantidad"));
    }

    /**
     * Copy-flow refusals: opening a request offline, opening detail of a hand-entered line, and
     * confirming the copy offline.
     */
    @Test
    public void copiarSolicitudSinRedOLineaAManoSinDetalleSeRechazan() {
        SolicitudMaterialMenuRealizarPedido menu = cabeceraCreada("cruces", CRUCES);
        pulsarFila(lista(menu, R.id.listaBotones), "COPIAR SOLICITUD");
        Activity mias = siguiente(menu);
        ListView pedidos = lista(mias, R.id.listaCategorias);
        // The list must be loaded first, so that only the tap runs without network.
        esperar(() -> filas(pedidos) > 0);
        sinRed(() -> pulsarFila(pedidos, "SO-0002"));
        assertEquals("Por favor verifique su conexión a internet y vuelva a intentarlo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mias).getNextStartedActivity());

        Activity detalle = lineasDeSO0002(mias);
        // A hand-entered line has no catalogue product, so tapping it only shows a toast.
        pulsarFila(lista(detalle, R.id.listaPedidos), "Separador especial a medida");
        assertEquals("Este producto ha sido insertado a mano y no tiene detalle", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detalle).getNextStartedActivity());

        detalle.findViewById(R.id.buttonCopiarProductos).performClick();
        // Only the dialog's confirmation runs offline; the copy button itself was pressed with
        // network.
        sinRed(() -> aceptarDialogo());
        assertEquals("Por favor verifique su conexión a internet y vuelva a intentarlo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detalle).getNextStartedActivity());
    }

    /**
     * Server failures while loading clients and products, and while sending lines. A line unknown
     * to the catalogue makes the server refuse the lines. In every case the order stays on the
     * device.
     */
    @Test
    public void sinServidorOSiRechazaLasLineasElPedidoSeQuedaEnElMovil() throws Exception {
        // Each try/finally puts the server back up even if the wait fails, so later steps are not
        // left without one.
        sesionIniciada();
        try {
            servidorCaido(true);
            abrir(SolicitudMaterialClientes.class);
            esperar(() -> SIN_CONEXION.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }
        SolicitudMaterialMenuRealizarPedido menu = cabeceraCreada("navarra", NAVARRA);
        pulsarFila(lista(menu, R.id.listaBotones), "NUEVA SOLICITUD");
        SolicitudMaterialGestionarPedido gestion = siguiente(menu);
        gestion.findViewById(R.id.buttonAdd).performClick();
        Activity categorias = siguiente(gestion);
        pulsarFila(lista(categorias, R.id.listaCategorias), "IMPLANTES");
        // The products intent is captured rather than followed, so the same screen can be opened
        // once with the server down and once with it up.
        Intent aProductos = shadowOf(categorias).getNextStartedActivity();
        // Clears the earlier connectivity toast so the next wait cannot be satisfied by it.
        ShadowToast.reset();
        try {
            servidorCaido(true);
            abrir(aProductos);
            esperar(() -> SIN_CONEXION.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }
        Activity productos = abrir(aProductos);
        tocarSinFoco(productos, R.id.tv_categoria);
        // anadir goes through the add path again from the order screen and returns a new one.
        gestion = anadir(gestion, "IMPLANTES", TORNILLO, "2");

        // No server for the lines once the header is stored.
        ShadowToast.reset();
        // The order count before finishing. After the failure exactly one more order exists,
        // proving that the header was sent and only the lines failed.
        int pedidos = enServidor("Listado_pedidos.php", "id_usuario", "7").length();
        gestion.findViewById(R.id.buttonTerminar).performClick();
        try {
            servidorCaeTrasUnaPeticion();
            aceptarDialogo();
            esperar(() -> SIN_CONEXION.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }
        assertEquals("la cabecera no llegó", pedidos + 1, enServidor("Listado_pedidos.php", "id_usuario", "7").length());
        // After the line failure the screen stays, nothing new opens, and the one line remains
        // local.
        assertFalse(gestion.isFinishing());
        assertNull(shadowOf(gestion).getNextStartedActivity());
        assertEquals(1, filasLocales("Lineas_pedido"));

        // A line of a product the catalogue no longer has: the server refuses the lines.
        long idCabecera = preferencias().getLong(contexto().getString(R.string.bundle_id_cabecera), -1);
        // Adds a line for product 999 directly to the local table under the current header.
        // Reopening the order screen shows it as a second row.
        SQLiteDatabase db = new DatabaseSpineart(contexto()).getWritableDatabase();
        db.execSQL("INSERT INTO Lineas_pedido (id_cabecera, id_producto, nombre_producto, referencia_producto, cantidad)"
                + " VALUES (?, 999, 'Producto retirado', 'RET-999', 1)", new Object[] {idCabecera});
        gestion = abrir(SolicitudMaterialGestionarPedido.class);
        assertEquals(2, filas(lista(gestion, R.id.listaProductosElegidos)));
        gestion.findViewById(R.id.buttonTerminar).performClick();
        aceptarDialogo();
        esperar(() -> NO_GUARDADO.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(gestion.isFinishing());
        assertNull(shadowOf(gestion).getNextStartedActivity());
        // A refused line set leaves both lines, the header and the hay_registros_bd flag in place.
        assertEquals(2, filasLocales("Lineas_pedido"));
        assertEquals(1, filasLocales("Cabeceras"));
        assertTrue(preferencias().contains(contexto().getString(R.string.hay_registros_bd)));
    }

    /**
     * The copy screen's own send, with the server down for the header and then for the lines,
     * leaves the device's lines untouched.
     */
    @Test
    public void copiarSolicitudSinServidorDejaLasLineasEnElMovil() throws Exception {
        SolicitudMaterialMenuRealizarPedido menu = cabeceraCreada("cruces", CRUCES);
        pulsarFila(lista(menu, R.id.listaBotones), "COPIAR SOLICITUD");
        // The intents are taken without being followed, so each screen can first be opened with
        // the server down and then opened again with it up.
        Intent aMias = shadowOf(menu).getNextStartedActivity();
        try {
            servidorCaido(true);
            abrir(aMias);
            esperar(() -> SIN_CONEXION.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }
        Activity mias = abrir(aMias);
        ListView lista = lista(mias, R.id.listaCategorias);
        pulsarFila(lista, "SO-0002");
        Intent aDetalle = shadowOf(mias).getNextStartedActivity();
        ShadowToast.reset();
        try {
            servidorCaido(true);
            abrir(aDetalle);
            esperar(() -> SIN_CONEXION.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }
        Activity detalle = abrir(aDetalle);
        esperar(() -> filas(lista(detalle, R.id.listaPedidos)) == 2);
        detalle.findViewById(R.id.buttonCopiarProductos).performClick();
        aceptarDialogo();
        Intent aCopia = shadowOf(detalle).getNextStartedActivity();
        // The first copy-screen run is followed to its end. A second copy screen on the same
        // intent then works on lines already stored locally.
        siguienteAlTerminar(abrir(aCopia));

        // The copy screen again, now with the copied lines on the device: no server for the
        // header, then none for the lines once the header is stored.
        Activity copia = abrir(aCopia);
        siguienteAlTerminar(copia);
        // Local line count before both failed sends; it must be unchanged afterwards.
        long lineas = filasLocales("Lineas_pedido");
        ShadowToast.reset();
        try {
            servidorCaido(true);
            copia.findViewById(R.id.buttonTerminar).performClick();
            esperar(() -> SIN_CONEXION.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }
        ShadowToast.reset();
        int pedidos = enServidor("Listado_pedidos.php", "id_usuario", "7").length();
        try {
            servidorCaeTrasUnaPeticion();
            copia.findViewById(R.id.buttonTerminar).performClick();
            esperar(() -> SIN_CONEXION.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }
        assertEquals("la cabecera no llegó", pedidos + 1, enServidor("Listado_pedidos.php", "id_usuario", "7").length());
        assertFalse(copia.isFinishing());
        assertNull(shadowOf(copia).getNextStartedActivity());
        assertEquals(lineas, filasLocales("Lineas_pedido"));
    }

    // ---- steps ----

    /** From my requests (searching "so-0002" narrows the list) to SO-0002's lines. */
    private static Activity lineasDeSO0002(Activity mias) {
        // Waiting for more than one row first makes the search assert meaningful. The lower-case
        // "so-0002" still leaves exactly the one SO-0002 row, which shows the filter ignores case.
        ListView pedidos = lista(mias, R.id.listaCategorias);
        esperar(() -> filas(pedidos) > 1);
        escribir(mias, R.id.ediTextBusqueda, "so-0002");
        assertEquals(1, filas(pedidos));
        pulsarFila(pedidos, "SO-0002");
        Activity detalle = siguiente(mias);
        // The detail screen shows the request's ref in tvCliente and lists its two lines.
        assertEquals("SO-0002", texto(detalle, R.id.tvCliente));
        esperar(() -> filas(lista(detalle, R.id.listaPedidos)) == 2);
        return detalle;
    }

    /** MainMenu -> SOLICITUD DE MATERIAL -> the client, found with the search box -> header screen. */
    private static SolicitudMaterialCrearCabecera cabecera(String busqueda, String cliente) {
        sesionIniciada();
        MainMenu inicio = abrir(MainMenu.class);
        pulsarFila(lista(inicio, R.id.listaCategorias), "SOLICITUD DE MATERIAL");
        Activity clientes = siguiente(inicio);
        ListView lista = lista(clientes, R.id.listaClientes);
        // Waits for at least six clients, then requires the search to shrink the list, so a search
        // that filters nothing fails here.
        esperar(() -> filas(lista) >= 6);
        int todos = filas(lista);
        escribir(clientes, R.id.ediTextBusqueda, busqueda);
        assertTrue(filas(lista) < todos);
        pulsarFila(lista, cliente);
        SolicitudMaterialCrearCabecera cabecera = siguiente(clientes);
        assertEquals(cliente, texto(cabecera, R.id.tv_cliente));
        return cabecera;
    }

    /**
     * Not static, because every header it creates carries this test's nota.
     */
    private SolicitudMaterialMenuRealizarPedido cabeceraCreada(String busqueda, String cliente) {
        SolicitudMaterialCrearCabecera cabecera = cabecera(busqueda, cliente);
        escribir(cabecera, R.id.etFecha, "01/06/2026");
        escribir(cabecera, R.id.etFechaOp, "02/06/2026");
        escribir(cabecera, R.id.etFechaDev, "09/06/2026");
        escribir(cabecera, R.id.etNota, nota);
        cabecera.findViewById(R.id.btSiguiente).performClick();
        return siguienteAlTerminar(cabecera);
    }

    /** ADD -> category -> product -> its detail, once the server's data shows. */
    private static SolicitudMaterialDetalleProducto detalle(Activity gestion, String categoria, String producto) {
        gestion.findViewById(R.id.buttonAdd).performClick();
        Activity categorias = siguiente(gestion);
        pulsarFila(lista(categorias, R.id.listaCategorias), categoria);
        Activity productos = siguiente(categorias);
        pulsarFila(lista(productos, R.id.listaProductosElegidos), producto);
        SolicitudMaterialDetalleProducto detalle = siguiente(productos);
        // The reference text fills only once product data has loaded, so callers type the quantity
        // into a complete screen.
        esperar(() -> !texto(detalle, R.id.tv_referencia).isEmpty());
        return detalle;
    }

    /** The add button opens the order once, when the insert task has stored the line, and leaves. */
    private static SolicitudMaterialGestionarPedido anadir(Activity gestion, String categoria, String producto, String cantidad) {
        SolicitudMaterialDetalleProducto detalle = detalle(gestion, categoria, producto);
        escribir(detalle, R.id.etCantidad, cantidad);
        detalle.findViewById(R.id.btAddProducto).performClick();
        // If a second start were still queued, the add button would have opened the order screen
        // twice.
        SolicitudMaterialGestionarPedido siguiente = siguienteAlTerminar(detalle);
        assertNull(shadowOf(detalle).getNextStartedActivity());
        assertTrue(detalle.isFinishing());
        return siguiente;
    }

    private static void vuelveAlMenuConLasTablasVacias(Activity gestion) {
        // The main menu opens only after the order screen finishes, and both local tables are
        // empty by then.
        esperar(gestion::isFinishing);
        assertEquals(MainMenu.class.getName(), shadowOf(gestion).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, filasLocales("Lineas_pedido"));
        assertEquals(0, filasLocales("Cabeceras"));
    }

    private static void sinRed(Runnable paso) {
        // Saves the current NetworkInfo and restores it after the step, so only that step sees no
        // active network.
        ConnectivityManager cm = (ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        paso.run();
        shadowOf(cm).setActiveNetworkInfo(red);
    }

    private static ListView lista(Activity pantalla, int id) {
        return (ListView) pantalla.findViewById(id);
    }

    private static android.content.SharedPreferences preferencias() {
        // The same preference file the app keeps its login data in, named by
        // R.string.preferences_login.
        return contexto().getSharedPreferences(contexto().getString(R.string.preferences_login), Context.MODE_PRIVATE);
    }

    private static long filasLocales(String tabla) {
        // Opens a fresh DatabaseSpineart helper on each call and counts rows with
        // DatabaseUtils.queryNumEntries.
        SQLiteDatabase db = new DatabaseSpineart(contexto()).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, tabla);
    }

    private static List<String> lineasLocales(long idCabecera) {
        List<String> lineas = new ArrayList<>();
        SQLiteDatabase db = new DatabaseSpineart(contexto()).getReadableDatabase();
        // Ordered by id, so the list follows insertion order and the copied lines can be compared
        // as a fixed sequence.
        try (Cursor c = db.rawQuery("SELECT id_producto, nombre_producto, cantidad FROM Lineas_pedido WHERE id_cabecera = ? ORDER BY id",
                new String[] {String.valueOf(idCabecera)})) {
            while (c.moveToNext()) {
                lineas.add(c.getInt(0) + " " + c.getString(1) + " " + c.getInt(2));
            }
        }
        return lineas;
    }

    // ---- the stand-in's state, read through its own endpoints ----

    /** {"ref", "lineas": Detalle_pedido's rows} of user 7's order whose note is the given one. */
    private static JSONObject pedidoEnServidor(String nota) throws Exception {
        // Scans user 7's orders and fetches each one's detail. The note is repeated on every
        // detail row, so the first row is enough. Orders without lines are skipped.
        JSONArray pedidos = enServidor("Listado_pedidos.php", "id_usuario", "7");
        for (int i = 0; i < pedidos.length(); i++) {
            JSONArray lineas = enServidor("Detalle_pedido.php", "id_pedido", pedidos.getJSONObject(i).getString("id"));
            if (lineas.length() > 0 && nota.equals(lineas.getJSONObject(0).getString("nota"))) {
                return new JSONObject().put("ref", pedidos.getJSONObject(i).getString("ref")).put("lineas", lineas);
            }
        }
        fail("el servidor no tiene ningún pedido con la nota " + nota);
        // Never reached, because fail throws AssertionError; it only satisfies the compiler.
        return null;
    }

}

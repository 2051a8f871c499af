/*
 * Covers the user's requests reached from MIS SOLICITUDES: listing, searching, viewing lines,
 * products and components, deleting, modifying and copying as new, plus failures without network
 * or server. Each test enters through misSolicitudes, menuDelPedido and opcion. The modify and
 * copy paths go through modificar and copiar, which confirm the dialog and end on the locally
 * stored order screen. Results are checked on screen and against the server's own answers for user
 * 7, through enServidor and peticion. Tests that bring the server down turn it back on in finally,
 * since later steps and tests need it.
 */
package com.evrevia.spineart.MisSolicitudes;

import static com.evrevia.spineart.Pasos.enServidor;
import static com.evrevia.spineart.Pasos.escribir;
import static com.evrevia.spineart.Pasos.sinRed;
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
import static com.evrevia.spineart.Pasos.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.evrevia.spineart.Loaners.LoanersListaComponentes;
import com.evrevia.spineart.MainMenu;
import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar;
import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar_DetalleProducto;
import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar_EliminarProducto;
import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar_GestionarCabecera;
import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar_GestionarCabecera_Cliente;
import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar_GestionarCabecera_ClienteAdd;
import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar_GestionarPedido;
import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar_ListaCategorias;
import com.evrevia.spineart.MisSolicitudes.Copiar.MisSolicitudesCopiar_ListaProductos;
import com.evrevia.spineart.MisSolicitudes.Modificar.MisSolicitudesModificar;
import com.evrevia.spineart.MisSolicitudes.Modificar.MisSolicitudesModificar_DetalleProducto;
import com.evrevia.spineart.MisSolicitudes.Modificar.MisSolicitudesModificar_EliminarProducto;
import com.evrevia.spineart.MisSolicitudes.Modificar.MisSolicitudesModificar_GestionarCabecera;
import com.evrevia.spineart.MisSolicitudes.Modificar.MisSolicitudesModificar_GestionarCabecera_Cliente;
import com.evrevia.spineart.MisSolicitudes.Modificar.MisSolicitudesModificar_GestionarPedido;
import com.evrevia.spineart.MisSolicitudes.Modificar.MisSolicitudesModificar_ListaCategorias;
import com.evrevia.spineart.MisSolicitudes.Modificar.MisSolicitudesModificar_ListaProductos;
import com.evrevia.spineart.R;
import com.evrevia.spineart.UTILS.POJOs.PojoMisPedidos;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;


/** My requests (see, delete, modify, copy as new), from MainMenu's MIS SOLICITUDES. */
@RunWith(RobolectricTestRunner.class)
public class MisSolicitudesTest {

    // ---- ver ----

    @Test
    public void verListaBuscaYMuestraLineasProductoYComponentes() {
        // Counted before searching so the filtered count can be compared with it.
        MisSolicitudesLista mis = misSolicitudes();
        ListView pedidos = lista(mis, R.id.listaCategorias);
        int todos = filas(pedidos);
        assertTrue(refs(pedidos).containsAll(Arrays.asList("SO-0002", "CO-0003")));
        // The list holds only this session's requests; SO-0005 belongs to another user.
        assertFalse("SO-0005 es de otro usuario", refs(pedidos).contains("SO-0005"));

        // "clínic" keeps SO-0002 (Clínica Universidad de Navarra) and CO-0003 (Hospital Clínic de
        // Barcelona), so it matches inside the name and ignores case.
        escribir(mis, R.id.ediTextBusqueda, "clínic");
        assertTrue(filas(pedidos) < todos);
        // Every remaining row must contain the text in its client, so no unrelated request
        // survives the filter.
        for (int i = 0; i < filas(pedidos); i++) {
            assertTrue(((PojoMisPedidos) pedidos.getAdapter().getItem(i)).getCliente().contains("Clínic"));
        }
        assertTrue(refs(pedidos).containsAll(Arrays.asList("SO-0002", "CO-0003")));

        pulsarFila(pedidos, "CO-0003");
        MisSolicitudesMenu menu = siguiente(mis);
        // A request's menu offers four options, among them VER, ELIMINAR, MODIFICAR and COPIAR
        // used below.
        assertEquals(4, filas(lista(menu, R.id.listaBotones)));
        MisSolicitudesDetalle detalle = opcion(menu, "VER");
        ListView lineas = lista(detalle, R.id.listaPedidos);
        esperar(() -> filas(lineas) == 1);
        // On this screen tvCliente holds the request reference, while tv_cliente holds the client
        // name.
        assertEquals("CO-0003", texto(detalle, R.id.tvCliente));
        assertEquals("Hospital Clínic de Barcelona", texto(detalle, R.id.tv_cliente));
        assertEquals("2018-05-02", texto(detalle, R.id.tv_fecha));

        pulsarFila(lineas, "Caja de instrumental ROMEO");
        MisSolicitudesDetalleProductos producto = siguiente(detalle);
        // The product detail loads after the screen opens, so the reference is polled first.
        esperar(() -> "INS-002".equals(texto(producto, R.id.tv_referencia)));
        assertEquals("Caja de instrumental ROMEO", texto(producto, R.id.tv_producto));
        assertEquals("Instrumental", texto(producto, R.id.tv_tipo_producto));
        // The line leads to the product's detail and from there to its components, as in the
        // loaners section.
        pulsar(producto, R.id.btComponentes);
        LoanersListaComponentes componentes = siguiente(producto);
        ListView hijos = lista(componentes, R.id.listaCategorias);
        esperar(() -> filas(hijos) == 1);
        assertEquals("Reductor de barra", titulo(hijos.getAdapter().getItem(0)));

        // The list screen is still alive, so a second request can be opened from it directly.
        pulsarFila(pedidos, "SO-0002");
        MisSolicitudesDetalle otro = opcion(siguiente(mis), "VER");
        ListView lineas2 = lista(otro, R.id.listaPedidos);
        esperar(() -> filas(lineas2) == 2);
        // A hand-entered line has no catalogue product behind it, so tapping it only shows a
        // toast.
        pulsarFila(lineas2, "Separador especial a medida");
        assertEquals("Este producto ha sido insertado a mano y no tiene detalle", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(otro).getNextStartedActivity());
    }

    @Test
    public void sinRedNiLaListaNiElMenuAbrenNada() {
        MisSolicitudesLista mis = misSolicitudes();
        pulsarFila(lista(mis, R.id.listaCategorias), "SO-0002");
        MisSolicitudesMenu menu = siguiente(mis);
        // The network goes off only after the menu is open, so the menu tap is the one that must
        // fail.
        sinRed();
        pulsarFila(lista(menu, R.id.listaBotones), "VER");
        assertEquals(SIN_RED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        ShadowToast.reset();
        // The list itself also checks the network before opening a request's menu.
        pulsarFila(lista(mis, R.id.listaCategorias), "SO-0002");
        assertEquals(SIN_RED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mis).getNextStartedActivity());
    }

    // ---- eliminar ----

    @Test
    public void eliminarBorraLaSolicitudYVuelveALaListaSinElla() throws Exception {
        MisSolicitudesEliminar eliminar = opcion(menuDelPedido("SO-0004"), "ELIMINAR");
        // The delete screen first loads the request's lines; SO-0004 has one.
        esperar(() -> filas(lista(eliminar, R.id.listaPedidos)) == 1);
        assertEquals("Hospital Universitario Virgen del Rocío", texto(eliminar, R.id.tv_cliente));

        pulsar(eliminar, R.id.buttonModificarPedido);
        aceptarDialogo();
        // After a successful delete the screen finishes and leads back to a reloaded list.
        MisSolicitudesLista lista = siguienteAlTerminar(eliminar);
        assertEquals("La solicitud se ha eliminado correctamente", ShadowToast.getTextOfLatestToast());
        ListView pedidos = lista(lista, R.id.listaCategorias);
        // The reloaded list comes from the server, so the test waits for rows before checking.
        esperar(() -> filas(pedidos) > 0);
        assertFalse(refs(pedidos).contains("SO-0004"));
        // Checked on the server too, not only in the list on screen.
        assertFalse(refsEnServidor().contains("SO-0004"));
    }

    /** Delete and modify: a validated ("CO-") request is neither deleted nor modified. */
    @Test
    public void laSolicitudValidadaNoSeEliminaNiSeModifica() throws Exception {
        MisSolicitudesMenu menu = menuDelPedido("CO-0003");
        pulsarFila(lista(menu, R.id.listaBotones), "ELIMINAR");
        assertEquals("La solicitud ya ha sido validada y no es posible eliminarla", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        pulsarFila(lista(menu, R.id.listaBotones), "MODIFICAR");
        assertEquals("La solicitud ya ha sido validada y no es posible modificarla", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        // The server still lists the request after both refusals.
        assertTrue(refsEnServidor().contains("CO-0003"));
    }

    /** Ver: with no answer from the server, the lines and the product detail say so. */
    @Test
    public void sinServidorVerYElProductoLoDicen() {
        MisSolicitudesMenu menu = menuDelPedido("CO-0003");
        MisSolicitudesDetalle detalle = opcion(menu, "VER");
        ListView lineas = lista(detalle, R.id.listaPedidos);
        // This first VER runs with the server up and loads a line that is tapped later, while the
        // server is down.
        esperar(() -> filas(lineas) == 1);
        servidorCaido(true);
        try {
            // A second VER from the same menu, now with the server down.
            MisSolicitudesDetalle sinLineas = opcion(menu, "VER");
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));
            // The failed load leaves the new screen with no lines.
            assertEquals(0, filas(lista(sinLineas, R.id.listaPedidos)));

            ShadowToast.reset();
            pulsarFila(lineas, "Caja de instrumental ROMEO");
            // The first detail screen's line list is still there to tap.
            MisSolicitudesDetalleProductos producto = siguiente(detalle);
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));
            // With no answer the reference field stays empty.
            assertEquals("", texto(producto, R.id.tv_referencia));
        } finally {
            servidorCaido(false);
        }
    }

    /** Delete: a request that the server no longer deletes (deleted meanwhile) is not shown as deleted. */
    @Test
    public void eliminarRechazadoPorElServidorLoDiceYSeQueda() throws Exception {
        // Creates a fresh header on the server for user 7 and reads its id from Respuesta_cabecera
        // in the first object of the answer.
        String id = new JSONArray(peticion("Insertar_cabecera_pedido.php", "id_usuario", "7", "id_cliente", "4",
                "fecha_operacion", "01/07/2018", "fecha_entrega", "02/07/2018", "fecha_devolucion", "09/07/2018",
                "nota", "Eliminada en otro equipo")).getJSONObject(0).getString("Respuesta_cabecera");
        String ref = null;
        // The insert answer carries no reference, so the user's list is searched for the new id to
        // get it.
        JSONArray pedidos = enServidor("Listado_pedidos.php", "id_usuario", "7");
        for (int i = 0; i < pedidos.length(); i++) {
            if (id.equals(pedidos.getJSONObject(i).getString("id"))) {
                ref = pedidos.getJSONObject(i).getString("ref");
            }
        }
        MisSolicitudesEliminar eliminar = opcion(menuDelPedido(ref), "ELIMINAR");
        // The request is deleted on the server behind the open delete screen, so the app's own
        // delete then fails.
        peticion("Eliminar_pedido.php", "id_usuario", "7", "id_pedido", id);

        pulsar(eliminar, R.id.buttonModificarPedido);
        aceptarDialogo();
        // Any toast ends the wait; the exact message is checked next.
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Los datos no se han guardado correctamente, por favor vuelva a intentarlo",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(eliminar).getNextStartedActivity());
        assertFalse(eliminar.isFinishing());
    }

    /** POSTs the field/value pairs to the stand-in's endpoint; its answer. */
    private static String peticion(String endpoint, String... campos) throws Exception {
        // campos alternates names and values, e.g. ("id_usuario", "7") adds id_usuario=7. An odd
        // count throws ArrayIndexOutOfBoundsException at the last name.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < campos.length; i += 2) {
            form.add(campos[i], campos[i + 1]);
        }
        Request peticion = new Request.Builder().url("https://app.example/App/" + endpoint).post(form.build()).build();
        // A synchronous call on the test thread; try-with-resources closes the response after its
        // body is read.
        try (Response respuesta = new OkHttpClient().newCall(peticion).execute()) {
            return respuesta.body().string();
        }
    }

    // ---- modificar ----

    @Test
    public void modificarCambiaCabeceraYLineasDeLaMismaSolicitud() throws Exception {
        // SO-0001 starts with two lines on the server, the screw at 4 and the JULIET box at 1.
        MisSolicitudesModificar_GestionarPedido pedido = modificar("SO-0001");
        ListView lineas = lista(pedido, R.id.listaProductosElegidos);
        assertEquals(2, filas(lineas));
        assertEquals("Hospital Universitario La Paz", texto(pedido, R.id.tvCliente));

        pulsar(pedido, R.id.buttonGestionarCabecera);
        MisSolicitudesModificar_GestionarCabecera cabecera = siguiente(pedido);
        assertEquals("2018-05-16", texto(cabecera, R.id.etFecha));
        // The client is picked on another screen that returns a new header screen, so cabecera is
        // reassigned.
        cabecera.findViewById(R.id.tvCliente).performClick();
        MisSolicitudesModificar_GestionarCabecera_Cliente clientes = siguiente(cabecera);
        pulsarFila(lista(clientes, R.id.listaClientes), "Hospital Universitario Cruces");
        cabecera = siguiente(clientes);
        assertEquals("Hospital Universitario Cruces", texto(cabecera, R.id.tvCliente));
        // etFecha is the delivery date: the server later shows it as fecha_entrega, while fecha
        // keeps the original date.
        escribir(cabecera, R.id.etFecha, "20/06/2018");
        pulsar(cabecera, R.id.btSiguiente);
        pedido = siguienteAlTerminar(cabecera);
        assertEquals("Hospital Universitario Cruces", texto(pedido, R.id.tvCliente));

        // Adds a third line through the category, product and quantity screens.
        pulsar(pedido, R.id.buttonAdd);
        MisSolicitudesModificar_ListaCategorias categorias = siguiente(pedido);
        pulsarFila(lista(categorias, R.id.listaCategorias), "ACCESORIOS");
        MisSolicitudesModificar_ListaProductos productos = siguiente(categorias);
        pulsarFila(lista(productos, R.id.listaProductosElegidos), "Kit de injerto óseo");
        MisSolicitudesModificar_DetalleProducto producto = siguiente(productos);
        esperar(() -> "ACC-003".equals(texto(producto, R.id.tv_referencia)));
        escribir(producto, R.id.etCantidad, "3");
        pulsar(producto, R.id.btAddProducto);
        pedido = siguienteAlTerminar(producto); // opened once, after the line is stored
        assertNull(shadowOf(producto).getNextStartedActivity());
        // The two original lines plus the added kit.
        assertEquals(3, filas(lista(pedido, R.id.listaProductosElegidos)));

        // The screw goes from 4 to 6 and the JULIET box is removed, leaving two lines.
        pedido = cambiarLinea(pedido, "Tornillo pedicular 5.5x40", R.id.btModificar, "6");
        pedido = cambiarLinea(pedido, "Caja de instrumental JULIET", R.id.btEliminarProducto, null);
        assertEquals(2, filas(lista(pedido, R.id.listaProductosElegidos)));

        // Only now is the request sent; the server's lines are compared below.
        pulsar(pedido, R.id.buttonTerminar);
        aceptarDialogo();
        assertTrue(siguienteAlTerminar(pedido) instanceof MainMenu);
        assertEquals("Los datos se han enviado correctamente", ShadowToast.getTextOfLatestToast());

        // Order id 1 is SO-0001 on the server. Each detail row carries one line, and the header
        // fields are read from the first row.
        JSONArray detalle = enServidor("Detalle_pedido.php", "id_pedido", "1");
        assertEquals(set("Tornillo pedicular 5.5x40 x6", "Kit de injerto óseo x3"), lineas(detalle));
        JSONObject cab = detalle.getJSONObject(0);
        // 6 is the server's id for the client chosen above, Hospital Universitario Cruces.
        assertEquals("6", cab.getString("id_cliente"));
        assertEquals("20/06/2018", cab.getString("fecha_entrega"));
        // The request date and note are unchanged, since only the delivery date and client were
        // edited.
        assertEquals("2018-05-14", cab.getString("fecha"));
        assertEquals("Artrodesis lumbar L4-L5", cab.getString("nota"));
        // Modifying keeps the same reference instead of creating a new request.
        assertTrue(refsEnServidor().contains("SO-0001"));
    }

    @Test
    public void modificarRechazaFechaVaciaCantidadesNoValidasYPedidoSinLineas() {
        MisSolicitudesModificar_GestionarPedido pedido = modificar("SO-0001");

        pulsar(pedido, R.id.buttonGestionarCabecera);
        MisSolicitudesModificar_GestionarCabecera cabecera = siguiente(pedido);
        // An empty return date must block the header from being saved.
        escribir(cabecera, R.id.etFechaDev, "");
        pulsar(cabecera, R.id.btSiguiente);
        assertEquals("Por favor verifique que ha rellenado correctamente los datos y vuelva a intentarlo",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cabecera).getNextStartedActivity());

        pulsar(pedido, R.id.buttonAdd);
        MisSolicitudesModificar_ListaCategorias categorias = siguiente(pedido);
        pulsarFila(lista(categorias, R.id.listaCategorias), "IMPLANTES");
        MisSolicitudesModificar_ListaProductos productos = siguiente(categorias);
        pulsarFila(lista(productos, R.id.listaProductosElegidos), "Barra de titanio 5.5x300");
        MisSolicitudesModificar_DetalleProducto producto = siguiente(productos);
        // Zero, a word and a decimal are each refused, so a quantity must be a whole number of at
        // least 1.
        for (String cantidad : new String[] {"0", "dos", "2.5"}) {
            escribir(producto, R.id.etCantidad, cantidad);
            pulsar(producto, R.id.btAddProducto);
            assertEquals("La cantidad introducida no es correcta", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(producto).getNextStartedActivity());
        }

        // Row 0 of the order opens its line screen, where the quantity can be changed or the line
        // deleted.
        pulsarFila(lista(pedido, R.id.listaProductosElegidos), 0);
        MisSolicitudesModificar_EliminarProducto linea = siguiente(pedido);
        escribir(linea, R.id.etCantidad, "0");
        pulsar(linea, R.id.btModificar);
        assertEquals("La cantidad de producto no puede inferior a 1", ShadowToast.getTextOfLatestToast());
        // Refused before any confirmation dialog appears.
        sinDialogo();

        // Deletes the first line until none remain; each pass reads the list from the new order
        // screen that cambiarLinea returns.
        while (filas(lista(pedido, R.id.listaProductosElegidos)) > 0) {
            String primera = titulo(lista(pedido, R.id.listaProductosElegidos).getAdapter().getItem(0));
            pedido = cambiarLinea(pedido, primera, R.id.btEliminarProducto, null);
        }
        pulsar(pedido, R.id.buttonTerminar);
        // Finishing an order with no lines is refused before any confirmation.
        assertEquals("Debe seleccionar al menos un producto para finalizar el pedido", ShadowToast.getTextOfLatestToast());
        sinDialogo();
    }

    @Test
    public void modificarSinServidorNiRedLoDiceYNoPierdeNada() {
        MisSolicitudesMenu menu = menuDelPedido("SO-0001");
        // First check: MODIFICAR with the server down shows the network toast.
        servidorCaido(true);
        try {
            opcion(menu, "MODIFICAR");
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }

        // A second, fresh trip into MODIFICAR with the server back up.
        MisSolicitudesModificar_GestionarPedido pedido = modificar("SO-0001");
        pulsar(pedido, R.id.buttonAdd);
        MisSolicitudesModificar_ListaCategorias categorias = siguiente(pedido);
        ShadowToast.reset();
        servidorCaido(true);
        try {
            // The server goes down after the category list is open, so loading the products fails.
            pulsarFila(lista(categorias, R.id.listaCategorias), "IMPLANTES");
            MisSolicitudesModificar_ListaProductos sinLista = siguiente(categorias);
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));
            // Back must close both screens even after the failed load.
            sinLista.onBackPressed();
            assertTrue(sinLista.isFinishing());
            categorias.onBackPressed();
            assertTrue(categorias.isFinishing());
            shadowOf(sinLista).getNextStartedActivity(); // the screens that back opened
            shadowOf(categorias).getNextStartedActivity();

            ShadowToast.reset();
            // The finish request fails with the server down, and the order screen keeps its two
            // lines.
            pulsar(pedido, R.id.buttonTerminar);
            aceptarDialogo();
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(pedido).getNextStartedActivity());
            assertEquals(2, filas(lista(pedido, R.id.listaProductosElegidos)));
        } finally {
            servidorCaido(false);
        }

        pulsar(pedido, R.id.buttonAdd);
        MisSolicitudesModificar_ListaCategorias otra = siguiente(pedido);
        pulsarFila(lista(otra, R.id.listaCategorias), "IMPLANTES");
        MisSolicitudesModificar_ListaProductos productos = siguiente(otra);
        pulsarFila(lista(productos, R.id.listaProductosElegidos), "Barra de titanio 5.5x300");
        MisSolicitudesModificar_DetalleProducto producto = siguiente(productos);
        // With the network off, adding a product keeps the screen open and the typed quantity, so
        // nothing is lost.
        sinRed();
        escribir(producto, R.id.etCantidad, "2");
        pulsar(producto, R.id.btAddProducto);
        assertEquals(SIN_RED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(producto).getNextStartedActivity());
        assertFalse(producto.isFinishing());
        assertEquals("2", texto(producto, R.id.etCantidad));
    }

    @Test
    public void modificarNoDaPorEnviadaLaSolicitudQueElServidorRechaza() throws Exception {
        MisSolicitudesModificar_GestionarPedido pedido = modificar("SO-0001");
        // A product that the catalogue no longer has: the server refuses the order lines.
        Intent retirado = new Intent(contexto(), MisSolicitudesModificar_DetalleProducto.class)
                .putExtra(contexto().getString(R.string.bundle_id_loaner), "4")
                .putExtra(contexto().getString(R.string.bundle_loaner), "ACCESORIOS")
                .putExtra(contexto().getString(R.string.bundle_id_producto), "999")
                .putExtra(contexto().getString(R.string.bundle_producto), "Producto retirado");
        // Opened directly with product id 999 and loaner id 4, the same extras the product list
        // passes.
        MisSolicitudesModificar_DetalleProducto producto = abrir(retirado);
        escribir(producto, R.id.etCantidad, "1");
        pulsar(producto, R.id.btAddProducto);
        // The line is accepted locally, making three lines.
        pedido = siguienteAlTerminar(producto);
        // The two original lines plus the withdrawn product.
        assertEquals(3, filas(lista(pedido, R.id.listaProductosElegidos)));

        pulsar(pedido, R.id.buttonTerminar);
        aceptarDialogo();
        esperar(() -> "Los datos no se han guardado correctamente, por favor vuelva a intentarlo"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pedido).getNextStartedActivity());
        // After the refused send, the server keeps SO-0001's original lines and quantities.
        assertEquals(set("Caja de instrumental JULIET x1", "Tornillo pedicular 5.5x40 x4"),
                lineas(enServidor("Detalle_pedido.php", "id_pedido", "1")));

        // The local order is kept, and a changed line returns to it with its header id.
        pulsarFila(lista(pedido, R.id.listaProductosElegidos), "Tornillo pedicular 5.5x40");
        MisSolicitudesModificar_EliminarProducto linea = siguiente(pedido);
        escribir(linea, R.id.etCantidad, "6");
        pulsar(linea, R.id.btModificar);
        aceptarDialogo();
        // Waits until the line screen has started the next screen, then reads the id that screen
        // carries.
        esperar(() -> shadowOf(linea).peekNextStartedActivity() != null);
        // The header id is kept in the login preferences, with -1 meaning none stored. The extra's
        // default of -2 differs from both, so a missing extra fails the match.
        long cabecera = contexto().getSharedPreferences(contexto().getString(R.string.preferences_login), 0)
                .getLong(contexto().getString(R.string.bundle_id_cabecera), -1);
        assertTrue(cabecera != -1);
        assertEquals(cabecera, shadowOf(linea).getNextStartedActivity()
                .getLongExtra(contexto().getString(R.string.bundle_id_cabecera), -2));
    }

    @Test
    public void modificarCabeceraSinGuardarYToquesSinFocoNoFallan() {
        sesionIniciada();
        // Opened with no extras, its date and note fields come up empty instead of failing.
        MisSolicitudesModificar_GestionarCabecera cabecera = abrir(MisSolicitudesModificar_GestionarCabecera.class);
        assertEquals("", texto(cabecera, R.id.etFecha));
        assertEquals("", texto(cabecera, R.id.etNota));

        // The line screen is opened directly with the extras that the order screen gives it.
        Intent linea = new Intent(contexto(), MisSolicitudesModificar_EliminarProducto.class)
                .putExtra(contexto().getString(R.string.bundle_id_bd), "1")
                .putExtra(contexto().getString(R.string.bundle_id_producto), "5")
                .putExtra(contexto().getString(R.string.bundle_producto), "Tornillo pedicular 5.5x40")
                .putExtra(contexto().getString(R.string.bundle_cantidad), "4");
        // Touching outside the fields with nothing focused must not crash either screen.
        tocarSinFoco(abrir(linea), R.id.tv_producto);
        tocarSinFoco(cabecera, R.id.tvCliente);
    }

    // ---- copiar como nueva ----

    @Test
    public void copiarCreaUnaSolicitudNuevaConLasLineasYUnClienteNuevo() throws Exception {
        // SO-0002 has two lines and the client Clínica Universidad de Navarra.
        MisSolicitudesCopiar_GestionarPedido pedido = copiar("SO-0002");
        assertEquals(2, filas(lista(pedido, R.id.listaProductosElegidos)));
        assertEquals("Clínica Universidad de Navarra", texto(pedido, R.id.tvCliente));

        pulsar(pedido, R.id.buttonGestionarCabecera);
        MisSolicitudesCopiar_GestionarCabecera cabecera = siguiente(pedido);
        cabecera.findViewById(R.id.tvCliente).performClick();
        MisSolicitudesCopiar_GestionarCabecera_Cliente clientes = siguiente(cabecera);
        pulsar(clientes, R.id.buttonAdd);
        MisSolicitudesCopiar_GestionarCabecera_ClienteAdd nuevo = siguiente(clientes);
        // The timestamp keeps the client name unique across runs, so the new request can be found
        // by client name later.
        String nombre = "Clínica Nueva " + System.currentTimeMillis();
        escribir(nuevo, R.id.etCliente, nombre);
        pulsar(nuevo, R.id.btSiguiente);
        // Saving the new client finishes its screen and returns to a header that shows it.
        cabecera = siguienteAlTerminar(nuevo);
        assertEquals(nombre, texto(cabecera, R.id.tvCliente));

        escribir(cabecera, R.id.etFecha, "03/07/2018");
        escribir(cabecera, R.id.etFechaOp, "02/07/2018");
        escribir(cabecera, R.id.etFechaDev, "10/07/2018");
        escribir(cabecera, R.id.etNota, "Copia de SO-0002");
        pulsar(cabecera, R.id.btSiguiente);
        pedido = siguienteAlTerminar(cabecera);
        // The order screen shows the new client once the header is saved.
        assertEquals(nombre, texto(pedido, R.id.tvCliente));
        pulsar(pedido, R.id.buttonTerminar);
        aceptarDialogo();
        // A successful send ends at the main menu.
        assertTrue(siguienteAlTerminar(pedido) instanceof MainMenu);
        assertEquals("Los datos se han enviado correctamente", ShadowToast.getTextOfLatestToast());

        // The new request is found by its unique client name; if several match, the last one wins.
        JSONArray todos = enServidor("Listado_pedidos.php", "id_usuario", "7");
        String id = null;
        for (int i = 0; i < todos.length(); i++) {
            if (nombre.equals(todos.getJSONObject(i).getString("cliente"))) {
                id = todos.getJSONObject(i).getString("id");
            }
        }
        assertNotNull("no hay solicitud nueva para el cliente nuevo", id);
        JSONArray copia = enServidor("Detalle_pedido.php", "id_pedido", id);
        // Both lines are copied with their quantities, and the new header carries the dates and
        // note typed above.
        assertEquals(set("Caja intersomática PLIF 10 mm x2", "Separador especial a medida x1"), lineas(copia));
        assertEquals("03/07/2018", copia.getJSONObject(0).getString("fecha_entrega"));
        // fecha here is the operation date typed into etFechaOp.
        assertEquals("02/07/2018", copia.getJSONObject(0).getString("fecha"));
        assertEquals("Copia de SO-0002", copia.getJSONObject(0).getString("nota"));

        // The original SO-0002, order id 2, keeps its lines, client and delivery date.
        JSONArray original = enServidor("Detalle_pedido.php", "id_pedido", "2");
        assertEquals(set("Caja intersomática PLIF 10 mm x2", "Separador especial a medida x1"), lineas(original));
        assertEquals("Clínica Universidad de Navarra", original.getJSONObject(0).getString("cliente"));
        assertEquals("2018-05-18", original.getJSONObject(0).getString("fecha_entrega"));
    }

    @Test
    public void copiarRechazaTerminarSinFechasYClienteSinNombre() {
        MisSolicitudesCopiar_GestionarPedido pedido = copiar("SO-0002");
        // A copy starts without dates, so finishing is refused until the header is filled.
        pulsar(pedido, R.id.buttonTerminar);
        assertEquals("Por favor verifique que ha rellenado correctamente todos los datos de la cabecera",
                ShadowToast.getTextOfLatestToast());
        sinDialogo();

        pulsar(pedido, R.id.buttonGestionarCabecera);
        MisSolicitudesCopiar_GestionarCabecera cabecera = siguiente(pedido);
        cabecera.findViewById(R.id.tvCliente).performClick();
        MisSolicitudesCopiar_GestionarCabecera_Cliente clientes = siguiente(cabecera);
        pulsar(clientes, R.id.buttonAdd);
        MisSolicitudesCopiar_GestionarCabecera_ClienteAdd nuevo = siguiente(clientes);
        // A name of only spaces counts as empty.
        escribir(nuevo, R.id.etCliente, "   ");
        pulsar(nuevo, R.id.btSiguiente);
        assertEquals("Por favor verifique que ha rellenado correctamente los datos y vuelva a intentarlo",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(nuevo).getNextStartedActivity());
    }

    @Test
    public void copiarCambiaYAnadeLineasSinFallosNiPantallasDeMas() {
        MisSolicitudesCopiar_GestionarPedido pedido = copiar("SO-0002");
        pulsarFila(lista(pedido, R.id.listaProductosElegidos), 0);
        MisSolicitudesCopiar_EliminarProducto linea = siguiente(pedido);
        // An empty quantity is refused in the same way as zero.
        escribir(linea, R.id.etCantidad, "");
        pulsar(linea, R.id.btModificar);
        assertEquals("La cantidad de producto no puede inferior a 1", ShadowToast.getTextOfLatestToast());
        sinDialogo();

        pulsar(pedido, R.id.buttonAdd);
        MisSolicitudesCopiar_ListaCategorias categorias = siguiente(pedido);
        pulsarFila(lista(categorias, R.id.listaCategorias), "IMPLANTES");
        MisSolicitudesCopiar_ListaProductos productos = siguiente(categorias);
        pulsarFila(lista(productos, R.id.listaProductosElegidos), "Barra de titanio 5.5x300");
        // Two product screens are opened from the same list before either is used.
        MisSolicitudesCopiar_DetalleProducto barra = siguiente(productos);
        pulsarFila(lista(productos, R.id.listaProductosElegidos), "Tornillo pedicular 5.5x40");
        MisSolicitudesCopiar_DetalleProducto tornillo = siguiente(productos);

        escribir(barra, R.id.etCantidad, "3");
        pulsar(barra, R.id.btAddProducto);
        // Waits for barra to start the order screen. That screen must carry the header id, meaning
        // the line was stored first, and must start only once.
        esperar(() -> shadowOf(barra).peekNextStartedActivity() != null);
        Intent abierta = shadowOf(barra).getNextStartedActivity();
        assertTrue("pedido abierto antes de guardar la línea",
                abierta.hasExtra(contexto().getString(R.string.bundle_id_cabecera)));
        assertNull("pedido abierto dos veces", shadowOf(barra).getNextStartedActivity());
        // Opening that intent shows three lines: the two copied ones plus the bar.
        assertEquals(3, filas(lista((Activity) abrir(abierta), R.id.listaProductosElegidos)));

        // tornillo, still open, now tries to add its product with the network off.
        sinRed();
        escribir(tornillo, R.id.etCantidad, "2");
        pulsar(tornillo, R.id.btAddProducto);
        assertEquals(SIN_RED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tornillo).getNextStartedActivity());
        assertFalse(tornillo.isFinishing());
        assertEquals("2", texto(tornillo, R.id.etCantidad));

        // Removes the stored header id with commit, which writes at once, so the header screen
        // opens with nothing to load.
        contexto().getSharedPreferences(contexto().getString(R.string.preferences_login), Context.MODE_PRIVATE).edit()
                .remove(contexto().getString(R.string.bundle_id_cabecera)).commit();
        MisSolicitudesCopiar_GestionarCabecera sinCabecera = abrir(MisSolicitudesCopiar_GestionarCabecera.class);
        assertEquals("", texto(sinCabecera, R.id.etFecha));
    }

    @Test
    public void sinServidorCopiarLoDiceYNoPierdeLaSolicitud() throws Exception {
        MisSolicitudesCopiar_GestionarPedido pedido = copiar("SO-0002");
        pulsar(pedido, R.id.buttonAdd);
        MisSolicitudesCopiar_ListaCategorias categorias = siguiente(pedido);
        pulsarFila(lista(categorias, R.id.listaCategorias), "IMPLANTES");
        MisSolicitudesCopiar_ListaProductos productos = siguiente(categorias);
        // Waits for the products so the product list can still be tapped after the server goes
        // down.
        esperar(() -> filas(lista(productos, R.id.listaProductosElegidos)) > 0);
        try {
            servidorCaido(true);
            // Three taps, on a category, a product and an order line, each reach a screen whose
            // load fails with the network toast.
            pulsarFila(lista(categorias, R.id.listaCategorias), "INSTRUMENTAL");
            siguiente(categorias);
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));

            ShadowToast.reset();
            // products is still on screen behind categorias, so its rows can still be tapped.
            pulsarFila(lista(productos, R.id.listaProductosElegidos), "Barra de titanio 5.5x300");
            siguiente(productos);
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));

            ShadowToast.reset();
            // Row 0 of the copied order, whose line screen also loads from the server.
            pulsarFila(lista(pedido, R.id.listaProductosElegidos), 0);
            siguiente(pedido);
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }

        pulsar(pedido, R.id.buttonGestionarCabecera);
        MisSolicitudesCopiar_GestionarCabecera cabecera = siguiente(pedido);
        // All three dates are filled so that finishing passes validation and reaches the server.
        escribir(cabecera, R.id.etFecha, "03/07/2018");
        escribir(cabecera, R.id.etFechaOp, "02/07/2018");
        escribir(cabecera, R.id.etFechaDev, "10/07/2018");
        pulsar(cabecera, R.id.btSiguiente);
        MisSolicitudesCopiar_GestionarPedido terminar = siguienteAlTerminar(cabecera);
        // Counts the user's requests before sending, to see afterwards whether the header arrived.
        int antes = enServidor("Listado_pedidos.php", "id_usuario", "7").length();
        ShadowToast.reset();
        pulsar(terminar, R.id.buttonTerminar);
        try {
            // The server answers one more request and then goes down, so the header is stored and
            // the lines are not.
            servidorCaeTrasUnaPeticion();
            aceptarDialogo();
            esperar(() -> SIN_RED.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            servidorCaido(false);
        }
        // The header arrived, yet the screen stays open with both lines, so the order is not lost.
        assertEquals("la cabecera no llegó", antes + 1, enServidor("Listado_pedidos.php", "id_usuario", "7").length());
        assertFalse(terminar.isFinishing());
        assertEquals(2, filas(lista(terminar, R.id.listaProductosElegidos)));
    }

    // ---- pasos ----

    private static final String SIN_RED = "Por favor verifique su conexi\u00f3n a internet y vuelva a intentarlo";

    /** MainMenu -> MIS SOLICITUDES, once the stand-in's list has arrived. */
    private static MisSolicitudesLista misSolicitudes() {
        // A session must exist before MainMenu opens; the wait covers the list arriving from the
        // server.
        sesionIniciada();
        MainMenu menu = abrir(MainMenu.class);
        pulsarFila(lista(menu, R.id.listaCategorias), "MIS SOLICITUDES");
        MisSolicitudesLista mis = siguiente(menu);
        esperar(() -> filas(lista(mis, R.id.listaCategorias)) > 0);
        return mis;
    }

    private static MisSolicitudesMenu menuDelPedido(String ref) {
        MisSolicitudesLista mis = misSolicitudes();
        pulsarFila(lista(mis, R.id.listaCategorias), ref);
        return siguiente(mis);
    }

    /**
     * The type parameter lets each caller name the screen it expects; a wrong one fails with
     * ClassCastException at the assignment.
     */
    private static <T extends Activity> T opcion(MisSolicitudesMenu menu, String boton) {
        pulsarFila(lista(menu, R.id.listaBotones), boton);
        return siguiente(menu);
    }

    /** MODIFICAR -> its lines -> button + confirm -> the order's lines, stored locally. */
    private static MisSolicitudesModificar_GestionarPedido modificar(String ref) {
        // Waits for the request's lines before pressing. After the confirm, siguiente takes the
        // screen it started and siguienteAlTerminar the order screen that one leads to.
        MisSolicitudesModificar modificar = opcion(menuDelPedido(ref), "MODIFICAR");
        esperar(() -> filas(lista(modificar, R.id.listaPedidos)) > 0);
        pulsar(modificar, R.id.buttonModificarPedido);
        aceptarDialogo();
        return siguienteAlTerminar(siguiente(modificar));
    }

    /** COPIAR -> its lines -> button + confirm -> the copied lines, under a new local header. */
    private static MisSolicitudesCopiar_GestionarPedido copiar(String ref) {
        // The same path as modificar, but through COPIAR and buttonCopiarProductos.
        MisSolicitudesCopiar copiar = opcion(menuDelPedido(ref), "COPIAR");
        esperar(() -> filas(lista(copiar, R.id.listaPedidos)) > 0);
        pulsar(copiar, R.id.buttonCopiarProductos);
        aceptarDialogo();
        return siguienteAlTerminar(siguiente(copiar));
    }

    /** Taps a line, then changes its quantity (cantidad) or deletes it (cantidad null), confirmed. */
    private static MisSolicitudesModificar_GestionarPedido cambiarLinea(
            MisSolicitudesModificar_GestionarPedido pedido, String fila, int boton, String cantidad) {
        pulsarFila(lista(pedido, R.id.listaProductosElegidos), fila);
        MisSolicitudesModificar_EliminarProducto linea = siguiente(pedido);
        // A null cantidad leaves the quantity as it is, for the delete button.
        if (cantidad != null) {
            escribir(linea, R.id.etCantidad, cantidad);
        }
        pulsar(linea, boton);
        aceptarDialogo();
        return siguienteAlTerminar(linea);
    }

    /** No confirmation is on screen. */
    private static void sinDialogo() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Passes when no dialog was ever shown or the latest one is closed.
        assertTrue(dialogo == null || !dialogo.isShowing());
    }

    private static ListView lista(Activity pantalla, int id) {
        return (ListView) pantalla.findViewById(id);
    }

    private static void pulsar(Activity pantalla, int id) {
        pantalla.findViewById(id).performClick();
    }

    /**
     * Row titles of the list on screen; duplicates collapse in the set.
     */
    private static Set<String> refs(ListView pedidos) {
        Set<String> refs = new HashSet<>();
        for (int i = 0; i < filas(pedidos); i++) {
            refs.add(titulo(pedidos.getAdapter().getItem(i)));
        }
        return refs;
    }

    private static Set<String> set(String... elementos) {
        return new HashSet<>(Arrays.asList(elementos));
    }

    /** An order's lines on the stand-in, as "titulo xcantidad". */
    private static Set<String> lineas(JSONArray detalle) throws Exception {
        Set<String> lineas = new HashSet<>();
        for (int i = 0; i < detalle.length(); i++) {
            // E.g. titulo "Kit de injerto óseo" with cantidad "3" gives "Kit de injerto óseo x3".
            lineas.add(detalle.getJSONObject(i).getString("titulo") + " x" + detalle.getJSONObject(i).getString("cantidad"));
        }
        // Two identical lines would collapse in the set and still pass an equality check, so the
        // set's size is compared with the row count.
        assertEquals("líneas repetidas", detalle.length(), lineas.size());
        return lineas;
    }

    private static Set<String> refsEnServidor() throws Exception {
        // References of user 7's requests as the server lists them, independent of any screen.
        JSONArray pedidos = enServidor("Listado_pedidos.php", "id_usuario", "7");
        Set<String> refs = new HashSet<>();
        for (int i = 0; i < pedidos.length(); i++) {
            refs.add(pedidos.getJSONObject(i).getString("ref"));
        }
        return refs;
    }

}

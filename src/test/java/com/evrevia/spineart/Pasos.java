package com.evrevia.spineart;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Test steps shared by the screen tests: the user's taps, and waiting for the stand-in's answers,
 * which OkHttp delivers on its own threads and the screens post to the main looper.
 */
public final class Pasos {

    private Pasos() {}

    public static Context contexto() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("la condición no se cumplió en 10 s");
    }

    /** Stores the login of the data file's user, as Registro does after a right login. */
    public static void sesionIniciada() {
        Context c = contexto();
        c.getSharedPreferences(c.getString(R.string.preferences_login), Context.MODE_PRIVATE).edit()
                .putString(c.getString(R.string.registro_user), "comercial")
                .putString(c.getString(R.string.registro_password), "spine2018")
                .putString(c.getString(R.string.id_usuario), "7")
                .putBoolean(c.getString(R.string.registro_completado), true)
                .commit();
    }

    /** Starts the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T abrir(Intent intent) {
        try {
            Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clase, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T abrir(Class<T> clase) {
        return abrir(new Intent(contexto(), clase));
    }

    /** The next activity that the screen started, opened. */
    public static <T extends Activity> T siguiente(Activity pantalla) {
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        assertNotNull("no se abrió ninguna pantalla", intent);
        return abrir(intent);
    }

    public static void pulsarFila(ListView lista, int posicion) {
        shadowOf(lista).performItemClick(posicion);
    }

    /** Taps the row whose adapter item prints (toString or title) the given text. */
    public static void pulsarFila(ListView lista, String texto) {
        esperar(() -> posicion(lista, texto) >= 0);
        pulsarFila(lista, posicion(lista, texto));
    }

    private static int posicion(ListView lista, String texto) {
        if (lista.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (texto.equals(titulo(lista.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** The title a row shows, read through the item's getTitulo or getNumPedido. */
    public static String titulo(Object item) {
        for (String metodo : new String[] {"getTitulo", "getNumPedido"}) {
            try {
                return String.valueOf(item.getClass().getMethod(metodo).invoke(item));
            } catch (ReflectiveOperationException ignorado) {
                // prueba el siguiente
            }
        }
        return String.valueOf(item);
    }

    public static int filas(ListView lista) {
        return lista.getAdapter() == null ? 0 : lista.getAdapter().getCount();
    }

    /** Answers "Si" to the dialog on screen. */
    public static void aceptarDialogo() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no hay diálogo", dialogo);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Empties FileProvider's static cache of roots, which still points at an earlier test's data
     * directory, and, if asked, registers a PDF viewer (ACTION_VIEW of application/pdf) so that
     * resolveActivity finds one.
     */
    public static void visorPdf(boolean instalado) {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            if (!instalado) {
                return;
            }
            android.content.ComponentName visor = new android.content.ComponentName("com.visor.pdf", "com.visor.pdf.Visor");
            android.content.IntentFilter filtro = new android.content.IntentFilter(Intent.ACTION_VIEW);
            filtro.addCategory(Intent.CATEGORY_DEFAULT);
            filtro.addDataScheme("content");
            filtro.addDataType("application/pdf");
            shadowOf(contexto().getPackageManager()).addActivityIfNotPresent(visor);
            shadowOf(contexto().getPackageManager()).addIntentFilterForActivity(visor, filtro);
        } catch (ReflectiveOperationException | android.content.IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
    }

    public static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    public static void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    /** Touches a view (not a text field) while no view holds the focus. */
    public static void tocarSinFoco(Activity pantalla, int id) {
        if (pantalla.getCurrentFocus() != null) {
            pantalla.getCurrentFocus().clearFocus();
        }
        assertNull(pantalla.getCurrentFocus());
        pantalla.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** The screen that a background task or a server answer starts, once it is started. */
    public static <T extends Activity> T siguienteAlTerminar(Activity pantalla) {
        esperar(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
        return siguiente(pantalla);
    }

    /** Takes the network away, as the screens' verificarConexion sees it. */
    public static void sinRed() {
        shadowOf((ConnectivityManager) contexto().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * With true, every OkHttpClient made from now on reaches the server through a proxy at a closed
     * port, so its calls fail as with no server or no network; false gives the direct way back.
     */
    public static void servidorCaido(boolean caido) {
        ProxySelector.setDefault(!caido ? DIRECTO : new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress direccion, IOException e) {}
        });
    }

    private static final ProxySelector DIRECTO = ProxySelector.getDefault();

    /** The server answers the next request (an order's header) only, then is down as with servidorCaido(true). */
    public static void servidorCaeTrasUnaPeticion() {
        servidorCaido(true);
        ProxySelector caido = ProxySelector.getDefault();
        AtomicInteger peticiones = new AtomicInteger();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return (peticiones.getAndIncrement() == 0 ? DIRECTO : caido).select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress direccion, IOException e) {}
        });
    }

    /** What the stand-in answers, read through its own endpoint. */
    public static JSONArray enServidor(String endpoint, String campo, String valor) throws Exception {
        Request peticion = new Request.Builder().url("https://app.example/App/" + endpoint)
                .post(new FormBody.Builder().add(campo, valor).build()).build();
        try (Response respuesta = new OkHttpClient().newCall(peticion).execute()) {
            return new JSONArray(respuesta.body().string());
        }
    }
}

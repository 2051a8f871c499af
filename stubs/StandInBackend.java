// Stand-in for the SpineArt company server (not the real one): serves the app's PHP endpoints
// from stubs/backend-data.json, changes kept in memory while it runs.
//
// Run (Java 17 single-file source launcher, Gson on the class path):
//   java -cp gson-2.10.1.jar stubs/StandInBackend.java stubs/backend-data.json <certDir>
// Ports: -Dstandin.http.port (default 80), -Dstandin.https.port (default 443), both on 127.0.0.1.
// -Dstandin.exitWithParent=true ends this server when the process that started it ends.
// <certDir> gets standin-keystore.p12 (server key), standin-truststore.jks and standin-cert.pem
// (the self-signed certificate, for clients to trust); all passwords "changeit".

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInBackend {

    // The data file's shape; every value is a string (or null).
    static class User { String id, usuario, password; }
    static class Client { String id, clientes; }
    static class Product { String id, ref, titulo, etiqueta, categoria, tipo, reutilizable, padre; }
    static class Line { String id_producto, titulo, producto, categoria, cantidad; }
    static class Order {
        String id, ref, id_usuario, id_cliente, fecha, fecha_entrega, fecha_devolucion, nota;
        List<Line> lineas = new ArrayList<>();
    }
    static class Data { List<User> users; List<Client> clients; List<Product> products; List<Order> orders; }

    static final String PASS = "changeit";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    static Data data;
    static int lastOrderId, lastOrderNumber; // like auto-increment: numbers of deleted orders are not reused

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -cp gson.jar StandInBackend.java <backend-data.json> <certDir>");
            System.exit(2);
        }
        data = GSON.fromJson(Files.readString(Path.of(args[0]), UTF_8), Data.class);
        lastOrderId = data.orders.stream().mapToInt(x -> number(x.id)).max().orElse(0);
        lastOrderNumber = data.orders.stream().mapToInt(x -> number(x.ref)).max().orElse(0);
        Path certDir = Path.of(args[1]);
        makeCertificates(certDir);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.http.port", 80)), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.https.port", 443)), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(certDir.resolve("standin-keystore.p12"))));
        var pool = Executors.newFixedThreadPool(8);
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", StandInBackend::handle);
            server.setExecutor(pool);
            server.start();
        }
        if (Boolean.getBoolean("standin.exitWithParent")) {
            ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
        }
        System.out.println("stand-in backend listening");
    }

    // ---- TLS: a self-signed certificate made once with keytool ----

    static void makeCertificates(Path dir) throws Exception {
        Path keystore = dir.resolve("standin-keystore.p12"), cert = dir.resolve("standin-cert.pem");
        Path truststore = dir.resolve("standin-truststore.jks");
        if (Files.exists(keystore)) return;
        Files.createDirectories(dir);
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=backend.example", "-validity", "3650",
                "-ext", "SAN=dns:backend.example,dns:app.example,dns:servidor.example,dns:server.example,"
                        + "dns:pedidos.example,dns:orders.example,dns:api.example,dns:app-server.example,"
                        + "dns:catalogo.example,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", PASS);
        keytool("-exportcert", "-rfc", "-alias", "standin", "-file", cert.toString(),
                "-storetype", "PKCS12", "-keystore", keystore.toString(), "-storepass", PASS);
        Files.deleteIfExists(truststore);
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(),
                "-storetype", "JKS", "-keystore", truststore.toString(), "-storepass", PASS);
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exit != 0) throw new IOException("keytool " + args[0] + " failed with exit code " + exit);
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, PASS.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---- HTTP ----

    static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            readForm(ex.getRequestURI().getRawQuery(), p);
            readForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            String path = ex.getRequestURI().getPath();
            List<Map<String, String>> reply;
            synchronized (LOCK) {
                reply = path.startsWith("/App/") ? answer(path.substring("/App/".length()), p) : null;
            }
            System.out.println(ex.getRequestMethod() + " " + path + " " + p.keySet() + " -> " + (reply == null ? "404" : reply.size() + " rows"));
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = GSON.toJson(reply).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    // Adds the fields of an application/x-www-form-urlencoded string (query or body) to p.
    static void readForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) p.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    // The JSON array answered by one endpoint, or null for an unknown one (404).
    static List<Map<String, String>> answer(String endpoint, Map<String, String> p) {
        return switch (endpoint) {
            case "Registro.php" -> login(p);
            case "Listado_loaner.php" -> rows(find(data.products, x -> x.padre == null && x.categoria.equals(p.get("tipo"))));
            case "Datos_producto.php" -> productData(p);
            case "Listado_componentes.php" -> rows(find(data.products, x -> x.padre != null && x.padre.equals(p.get("id_producto"))));
            case "Listado_clientes.php" -> clientRows(data.clients);
            case "Insertar_cliente.php" -> addClient(p);
            case "Insertar_cabecera_pedido.php" -> addOrder(p);
            case "Actualizar_cabecera_pedido.php" -> updateOrder(p);
            case "Insertar_linea_pedido.php" -> setLines(p, false);
            case "Actualizar_linea_pedido.php" -> setLines(p, true);
            case "Listado_pedidos.php" -> orderList(p);
            case "Detalle_pedido.php" -> orderDetail(p);
            case "Eliminar_pedido.php" -> deleteOrder(p);
            default -> null;
        };
    }

    // ---- endpoints ----

    static List<Map<String, String>> login(Map<String, String> p) {
        User u = first(data.users, x -> x.usuario.equals(p.get("usuario")) && x.password.equals(p.get("password")));
        return u == null ? List.of() : List.of(row("id_usuario", u.id));
    }

    static List<Map<String, String>> productData(Map<String, String> p) {
        Product x = first(data.products, y -> y.id.equals(p.get("id_producto")));
        if (x == null) return List.of();
        long children = data.products.stream().filter(y -> x.id.equals(y.padre)).count();
        return List.of(row("referencia", x.ref, "etiqueta", x.etiqueta, "tipo", x.tipo,
                "reutilizable", x.reutilizable, "num_hijos", String.valueOf(children)));
    }

    static List<Map<String, String>> addClient(Map<String, String> p) {
        String name = p.getOrDefault("clientes", "").trim();
        if (name.isEmpty()) return List.of();
        Client c = new Client();
        c.id = nextId(data.clients.stream().map(x -> x.id).toList());
        c.clientes = name;
        data.clients.add(c);
        return clientRows(List.of(c));
    }

    static List<Map<String, String>> addOrder(Map<String, String> p) {
        if (user(p) == null || client(p) == null) return List.of(row("Respuesta_cabecera", "error"));
        Order o = new Order();
        o.id = String.valueOf(++lastOrderId);
        o.ref = String.format("SO-%04d", ++lastOrderNumber);
        o.id_usuario = p.get("id_usuario");
        setHeader(o, p);
        data.orders.add(o);
        return List.of(row("Respuesta_cabecera", o.id));
    }

    static List<Map<String, String>> updateOrder(Map<String, String> p) {
        Order o = editableOrder(p.get("id_usuario"), p.get("id_pedido"));
        if (o == null || client(p) == null) return List.of(row("Respuesta_cabecera", "error"));
        setHeader(o, p);
        return List.of(row("Respuesta_cabecera", o.id));
    }

    static void setHeader(Order o, Map<String, String> p) {
        o.id_cliente = p.get("id_cliente");
        o.fecha = p.getOrDefault("fecha_operacion", "");
        o.fecha_entrega = p.getOrDefault("fecha_entrega", "");
        o.fecha_devolucion = p.getOrDefault("fecha_devolucion", "");
        o.nota = p.getOrDefault("nota", "");
    }

    // Insertar_linea_pedido appends lines; Actualizar_linea_pedido replaces them (and refuses validated orders).
    static List<Map<String, String>> setLines(Map<String, String> p, boolean replace) {
        Order o = replace ? editableOrder(p.get("id_usuario"), p.get("id_cabecera")) : ownOrder(p.get("id_usuario"), p.get("id_cabecera"));
        List<Line> lines = o == null ? null : parseLines(p.get("lineas"));
        if (lines == null) return List.of(row("Respuesta_lineas", "false"));
        if (replace) o.lineas.clear();
        o.lineas.addAll(lines);
        return List.of(row("Respuesta_lineas", "true"));
    }

    static List<Map<String, String>> orderList(Map<String, String> p) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Order o : find(data.orders, x -> x.id_usuario.equals(p.get("id_usuario")))) {
            Client c = first(data.clients, x -> x.id.equals(o.id_cliente));
            out.add(row("id", o.id, "ref", o.ref, "cliente", c == null ? null : c.clientes));
        }
        out.sort((a, b) -> Integer.compare(number(a.get("id")), number(b.get("id"))));
        return out;
    }

    static List<Map<String, String>> orderDetail(Map<String, String> p) {
        Order o = first(data.orders, x -> x.id.equals(p.get("id_pedido")));
        if (o == null) return List.of();
        Client c = first(data.clients, x -> x.id.equals(o.id_cliente));
        List<Map<String, String>> out = new ArrayList<>();
        for (Line l : o.lineas) {
            out.add(row("id_cliente", o.id_cliente, "cliente", c == null ? null : c.clientes, "fecha", o.fecha,
                    "fecha_entrega", o.fecha_entrega, "fecha_devolucion", o.fecha_devolucion, "nota", o.nota,
                    "id_producto", l.id_producto, "titulo", l.titulo, "producto", l.producto,
                    "categoria", l.categoria, "cantidad", l.cantidad));
        }
        return out;
    }

    static List<Map<String, String>> deleteOrder(Map<String, String> p) {
        Order o = editableOrder(p.get("id_usuario"), p.get("id_pedido"));
        if (o != null) data.orders.remove(o);
        return List.of(row("confirmacion", String.valueOf(o != null)));
    }

    // ---- helpers ----

    // The app's "lineas": [{"id":int, "titulo":..., "ref":... (optional), "cantidad":int, "id_bd":int}].
    // id 0 is a hand-entered line. Returns null when the JSON or a catalogue id is not usable.
    static List<Line> parseLines(String json) {
        try {
            List<Line> out = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String id = String.valueOf(o.get("id").getAsInt()), ref = text(o, "ref"), titulo = text(o, "titulo");
                Line l = new Line();
                l.cantidad = o.get("cantidad").getAsString();
                if (id.equals("0")) {
                    l.titulo = titulo;
                    l.producto = ref;
                } else {
                    Product x = first(data.products, y -> y.id.equals(id));
                    if (x == null) return null;
                    l.id_producto = x.id;
                    l.titulo = titulo != null ? titulo : x.titulo;
                    l.producto = ref != null ? ref : x.ref;
                    l.categoria = x.categoria;
                }
                out.add(l);
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // A string member of o, or null when absent, JSON null or empty.
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        String s = e == null || e.isJsonNull() ? null : e.getAsString();
        return s == null || s.isEmpty() ? null : s;
    }

    static User user(Map<String, String> p) { return first(data.users, x -> x.id.equals(p.get("id_usuario"))); }

    static Client client(Map<String, String> p) { return first(data.clients, x -> x.id.equals(p.get("id_cliente"))); }

    static Order ownOrder(String userId, String orderId) {
        return first(data.orders, x -> x.id.equals(orderId) && x.id_usuario.equals(userId));
    }

    // An order of that user that has not been validated (validated refs start with "CO").
    static Order editableOrder(String userId, String orderId) {
        Order o = ownOrder(userId, orderId);
        return o == null || o.ref.startsWith("CO") ? null : o;
    }

    static <T> List<T> find(List<T> list, Predicate<T> test) { return list.stream().filter(test).toList(); }

    static <T> T first(List<T> list, Predicate<T> test) { return list.stream().filter(test).findFirst().orElse(null); }

    // The digits of an id or ref as a number ("SO-0004" -> 4), 0 when there are none.
    static int number(String s) {
        String digits = s == null ? "" : s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static String nextId(List<String> ids) {
        return String.valueOf(ids.stream().mapToInt(StandInBackend::number).max().orElse(0) + 1);
    }

    static Map<String, String> row(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put(keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static List<Map<String, String>> rows(List<Product> products) {
        return products.stream().map(x -> row("id", x.id, "ref", x.ref, "titulo", x.titulo)).toList();
    }

    static List<Map<String, String>> clientRows(List<Client> clients) {
        return clients.stream().map(x -> row("id", x.id, "clientes", x.clientes)).toList();
    }
}

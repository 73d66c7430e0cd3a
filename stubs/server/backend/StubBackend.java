/*
 * The project's stand-in backend for tests and the start command (not the real server). It keeps
 * its state in memory, seeded from stubs/server/seed.json, and computes each reply from that state
 * and the request. It serves, on 127.0.0.1 and free ports:
 *  - the socket (Urls.SOCKET_PORT): one request line in, one JSON line out, plus pushed lines;
 *  - the file upload (Urls.FILE_SOCKET_PORT): "<name>|<size>\n" + bytes, answered "OK|<name>\n";
 *  - HTTP: POST /pinelabs (terminal stand-in), GET /qr?queueid=&dimensions= (placeholder PNG),
 *    GET /doc/<name> (placeholder RC, insurance and licence images named in the seed).
 * Usage: new StubBackend(seedFile, uploadDir).start(); point Urls at socketPort(), filePort(),
 * httpPort(); stop() and start() again keep the ports and the state.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubBackend {
    private static final String LOGOUT = "{\"rproc\":\"LOGOUT!\"}";

    private final BackendState state;
    private final Path uploadDir;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Conn> connByUser = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private ServerSocket socketServer, fileServer;
    private HttpServer http;
    private ExecutorService httpPool;
    private int socketPort, filePort, httpPort;
    /** The ambassador last logged in: the session of a connection that has not logged in (yet). */
    private volatile String lastUser;

    /** One app connection on the socket port and the ambassador logged in on it. */
    private static class Conn {
        final Socket socket;
        final OutputStream out;
        volatile String userId;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized boolean send(String line) {
            try {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    public StubBackend(Path seedFile, Path uploadDir) throws IOException {
        this.state = new BackendState(seedFile);
        this.uploadDir = uploadDir;
    }

    public synchronized void start() throws IOException {
        Files.createDirectories(uploadDir);
        socketServer = listen(socketPort);
        socketPort = socketServer.getLocalPort();
        fileServer = listen(filePort);
        filePort = fileServer.getLocalPort();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/pinelabs", this::pineLabs);
        http.createContext("/qr", this::qr);
        http.createContext("/doc/", this::doc);
        httpPool = Executors.newCachedThreadPool(r -> daemon(r, "stub-http"));
        http.setExecutor(httpPool);
        http.start();
        httpPort = http.getAddress().getPort();
        state.httpPort = httpPort;
        final ServerSocket ss = socketServer, fs = fileServer;
        daemon(() -> accept(ss, this::serveApp), "stub-socket").start();
        daemon(() -> accept(fs, this::serveFiles), "stub-files").start();
    }

    /** Closes the servers and every open connection (the app sees the backend go down). */
    public synchronized void stop() {
        close(socketServer);
        close(fileServer);
        for (Socket s : sockets) close(s);
        sockets.clear();
        connByUser.clear();
        if (http != null) http.stop(0);
        if (httpPool != null) httpPool.shutdownNow();
    }

    public int socketPort() {
        return socketPort;
    }

    public int filePort() {
        return filePort;
    }

    public int httpPort() {
        return httpPort;
    }

    /** Offers the next queued task (PUSHREFRESH!, screen 7) to a connected, checked-in, free ambassador. */
    public boolean pushOffer(String userId) {
        synchronized (state) {
            Conn c = connByUser.get(userId);
            String line = c == null ? null : state.offer(userId);
            return line != null && c.send(line);
        }
    }

    /** Adds a notification to report 29 and pushes it in record0[0].notification (PUSHREFRESH!). */
    public boolean pushNotification(String userId, String text) {
        synchronized (state) {
            String line = state.notification(userId, text);
            Conn c = connByUser.get(userId);
            return line != null && c != null && c.send(line);
        }
    }

    /** Support closes the open ticket of the ambassador's task; pushes the task (PUSHREFRESH!). */
    public boolean resolveTicket(String userId) {
        synchronized (state) {
            String line = state.resolveTicket(userId);
            Conn c = connByUser.get(userId);
            return line != null && c != null && c.send(line);
        }
    }

    /** A QR or terminal payment for the task arrived: the task leaves its payment step (PUSHREFRESH!). */
    public boolean paymentReceived(String queueId) {
        synchronized (state) {
            String[] push = state.paymentReceived(queueId);
            Conn c = push == null ? null : connByUser.get(push[0]);
            return c != null && c.send(push[1]);
        }
    }

    /** Ends the ambassador's session: sends {"rproc":"LOGOUT!"} on its connection. */
    public boolean logout(String userId) {
        synchronized (state) {
            Conn c = connByUser.remove(userId);
            if (userId.equals(lastUser)) lastUser = null;
            if (c == null) return false;
            c.userId = null;
            return c.send(LOGOUT);
        }
    }

    /** Test set-up: gives the queued task to the ambassador at its first step on that screen_id_v3. */
    public boolean placeTask(String userId, String queueId, int screen) {
        synchronized (state) {
            return state.place(userId, queueId, screen, 0);
        }
    }

    /** Test set-up: as placeTask, at the step of that screen with that queue_status. */
    public boolean placeTask(String userId, String queueId, int screen, int queueStatus) {
        synchronized (state) {
            return state.place(userId, queueId, screen, queueStatus);
        }
    }

    /** What the backend keeps of a task (screen, queue_status, done, complaints, review, payment, tickets), or null. */
    public JsonObject task(String queueId) {
        synchronized (state) {
            return state.taskRecord(queueId);
        }
    }

    /** A copy of what the backend keeps for the ambassador under key (devices, attendance, ...), or null. */
    public JsonElement kept(String userId, String key) {
        synchronized (state) {
            return state.kept(userId, key);
        }
    }

    /** Operations change the ambassador's shift times (HH:mm:ss); later payloads carry them. */
    public void setShift(String userId, String start, String markBusy, String end) {
        synchronized (state) {
            state.setShift(userId, start, markBusy, end);
        }
    }

    /** Sets the day the goals are counted for (null: the real date). */
    public void setGoalsDay(LocalDate day) {
        synchronized (state) {
            state.goalsDay = day;
        }
    }

    /** The ambassador's current record (record0[0] of its payloads), or null. */
    public JsonObject ambassador(String userId) {
        synchronized (state) {
            return state.ambassador(userId);
        }
    }

    /** Request lines received on the socket, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---------------------------------------------------------------- socket

    private void serveApp(Socket s) throws IOException {
        Conn c = new Conn(s);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.trim().isEmpty()) answer(c, line);
            }
        } finally {
            String id = c.userId;
            if (id != null) connByUser.remove(id, c);
        }
    }

    private void answer(Conn c, String line) {
        requests.add(line);
        synchronized (state) {
            String reply;
            try {
                reply = state.handle(line, c.userId != null ? c.userId : lastUser, id -> {
                    Conn old = connByUser.put(id, c);
                    if (old != null && old != c) old.userId = null;
                    c.userId = id;
                    lastUser = id;
                });
            } catch (RuntimeException e) {
                reply = state.gson.toJson(BackendState.error("ERROR!", String.valueOf(e)));
            }
            c.send(reply);
        }
    }

    // ---------------------------------------------------------------- file upload

    private void serveFiles(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        String header;
        while ((header = readLine(in)) != null) {
            int bar = header.lastIndexOf('|');
            if (bar < 0) continue;
            String name = Path.of(header.substring(0, bar).trim()).getFileName().toString();
            long size = Long.parseLong(header.substring(bar + 1).trim());
            Path tmp = uploadDir.resolve(name + ".part");
            try (OutputStream f = Files.newOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                long left = size;
                while (left > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) throw new IOException("upload of " + name + " cut short");
                    f.write(buf, 0, n);
                    left -= n;
                }
            }
            Files.move(tmp, uploadDir.resolve(name), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            out.write(("OK|" + name + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int ch;
        while ((ch = in.read()) != '\n') {
            if (ch < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            if (ch != '\r') b.write(ch);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    private void pineLabs(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        synchronized (state) {
            reply = state.pineLabs(body);
        }
        send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void qr(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        boolean known;
        synchronized (state) {
            known = state.knownQueue(q.getOrDefault("queueid", ""));
        }
        if (!known) {
            send(ex, 404, "text/plain", "unknown queue id".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int size = (int) Math.max(1, Math.min(2048, BackendState.num(q.getOrDefault("dimensions", "300"))));
        send(ex, 200, "image/png", png(size, size, Color.BLACK));
    }

    private void doc(HttpExchange ex) throws IOException {
        boolean known;
        synchronized (state) {
            known = state.knownDoc(ex.getRequestURI().getPath());
        }
        if (known) send(ex, 200, "image/png", png(320, 200, Color.GRAY));
        else send(ex, 404, "text/plain", new byte[0]);
    }

    private static byte[] png(int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- plumbing

    private interface Server {
        void serve(Socket s) throws IOException;
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return ss;
    }

    private void accept(ServerSocket ss, Server server) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                synchronized (this) {
                    // accepted while stop() ran: closed, not served
                    if (ss.isClosed()) {
                        close(s);
                        return;
                    }
                    sockets.add(s);
                }
                daemon(() -> {
                    try {
                        server.serve(s);
                    } catch (IOException | RuntimeException ignored) {
                        // the connection ends
                    } finally {
                        sockets.remove(s);
                        close(s);
                    }
                }, "stub-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void close(AutoCloseable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
            // already closed
        }
    }
}

// Stand-in for the SDK's backend (its HTTP API and socket.io call server), for tests and local runs:
// the real backend can't be had. Replies come from its own state and stubs/backend/backend-data.json.
package com.synedex.ecarvideocall.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.netty.channel.EventLoopGroup;
import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInBackend {
    static final String HOST = "127.0.0.1";

    static final class Session {
        final String id, idCode;
        final UUID client;
        volatile boolean inCall, removed;
        volatile String status, stream;
        Session(String id, String idCode, UUID client) { this.id = id; this.idCode = idCode; this.client = client; }
    }

    private final int httpPort, socketPort, seats;
    private final JSONObject data;
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>(), cars = new ConcurrentHashMap<>(); // by imei
    private final Map<String, String> validity = new ConcurrentHashMap<>();
    private final Map<String, Boolean> firstItemUsed = new ConcurrentHashMap<>();
    private final Set<String> withoutItems = ConcurrentHashMap.newKeySet();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>(), byCallNo = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> commands = new CopyOnWriteArrayList<>();
    private volatile String lastSessionId;
    private int nextTerminalId = 1001, nextStream = 1;
    private HttpServer http;
    private SocketIOServer io;

    /** Uses the data file stubs/backend/backend-data.json (paths are relative to the project root). */
    public StandInBackend(int httpPort, int socketPort, int seats) throws IOException {
        this.httpPort = httpPort; this.socketPort = socketPort; this.seats = seats;
        data = JSON.parseObject(Files.readString(Path.of("stubs/backend/backend-data.json")));
    }

    /** Reads the settings file; the data file is backend-data.json beside it. */
    public StandInBackend(String settingsPath) throws IOException {
        Properties p = new Properties();
        try (Reader r = new FileReader(settingsPath, UTF_8)) { p.load(r); }
        httpPort = Integer.parseInt(p.getProperty("http.port").trim());
        socketPort = Integer.parseInt(p.getProperty("socket.port").trim());
        seats = Integer.parseInt(p.getProperty("seats").trim());
        data = JSON.parseObject(Files.readString(Path.of(settingsPath).toAbsolutePath().resolveSibling("backend-data.json")));
    }

    @SuppressWarnings("unchecked")
    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        Configuration c = new Configuration();
        c.setHostname(HOST);
        c.setPort(socketPort);
        c.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(c);
        io.addEventListener("joinClient", Map.class, (cl, d, ack) -> join(cl, d, ack));
        // A client that disconnects (hung up by the server, app closed, network lost) frees its seat.
        io.addDisconnectListener(cl -> sessions.values().stream().filter(s -> s.client.equals(cl.getSessionId())).forEach(s -> s.inCall = false));
        io.addEventListener("heartbeat", Map.class, (cl, d, ack) -> { session(d).ifPresent(s -> s.status = str(d, "status")); ok(ack); });
        io.addEventListener("receiveStreamID", Map.class, (cl, d, ack) -> { session(d).ifPresent(s -> s.stream = str(d, "streamId")); ok(ack); });
        io.addEventListener("trigger", Map.class, (cl, d, ack) -> {
            if (Arrays.asList("HangOnEvent", "RescueCancelEvent").contains(str(d, "event"))) session(d).ifPresent(s -> s.inCall = false);
            else commands.add(d);
            ok(ack);
        });
        io.addEventListener("command", Map.class, (cl, d, ack) -> { commands.add(d); ok(ack); });
        io.addEventListener("removeClient", Map.class, (cl, d, ack) -> {
            session(d).ifPresent(s -> { s.inCall = false; s.removed = true; });
            ok(ack);
        });
        io.addEventListener("checkClient", Map.class, (cl, d, ack) -> {
            boolean busy = sessions.values().stream().anyMatch(s -> s.inCall && Objects.equals(s.idCode, str(d, "idCode")));
            ack.sendAckData(Map.of("scene", busy ? "0" : "-1"));
        });
        io.start();
    }

    /** Stops both servers; both ports are free when it returns. */
    public void stop() {
        if (http != null) http.stop(0);
        if (io != null) {
            try { // io.stop() alone waits 2 s per event loop group
                for (String f : new String[] {"bossGroup", "workerGroup"}) {
                    Field fd = SocketIOServer.class.getDeclaredField(f);
                    fd.setAccessible(true);
                    ((EventLoopGroup) fd.get(io)).shutdownGracefully(0, 1, TimeUnit.SECONDS);
                }
            } catch (ReflectiveOperationException e) { /* then io.stop() is just slower */ }
            io.stop();
        }
        http = null; io = null;
    }

    // ---- for tests ----
    public void setServiceValidity(String imei, String yyyyMMdd) { validity.put(imei, yyyyMMdd); }
    public void setFirstItemUsed(String imei, boolean used) { firstItemUsed.put(imei, used); }
    /** The device's login then answers an empty proItemList. */
    public void clearProItems(String imei) { withoutItems.add(imei); }
    public boolean isRegistered(String imei) { return devices.containsKey(imei); }
    /** The operator deletes a device: its login answers 151108 until it registers again. */
    public void removeDevice(String imei) { devices.remove(imei); }
    public int callsInProgress() { return (int) sessions.values().stream().filter(s -> s.inCall).count(); }
    public String lastSessionId() { return lastSessionId; }
    public String heartbeatStatus(String ioSessionId) { return session(ioSessionId).map(s -> s.status).orElse(null); }
    public String clientStream(String ioSessionId) { return session(ioSessionId).map(s -> s.stream).orElse(null); }
    public boolean isRemoved(String ioSessionId) { return session(ioSessionId).map(s -> s.removed).orElse(false); }
    /** command events and trigger events other than hang-ups, as received. */
    public List<Map<String, Object>> commands() { return commands; }

    /** Sends event to every connected client with an ack callback; text that isn't JSON goes as a string. */
    public void push(String event, String json) {
        Object payload;
        try { payload = JSON.parse(json); } catch (RuntimeException e) { payload = json; }
        for (SocketIOClient cl : io.getAllClients()) send(cl, event, payload);
    }

    // ---- socket.io ----
    private void join(SocketIOClient cl, Map<?, ?> d, AckRequest ack) {
        Session s = new Session(UUID.randomUUID().toString(), str(d, "idCode"), cl.getSessionId());
        int free;
        synchronized (this) {
            free = seats - callsInProgress();
            s.inCall = free > 0;
            sessions.put(s.id, s);
            if (str(d, "callNo") != null) byCallNo.put(str(d, "callNo"), s);
            lastSessionId = s.id;
        }
        ack.sendAckData(Map.of("data", JSON.toJSONString(obj("IOSessionId", s.id, "freeSeatNum", String.valueOf(free)))));
        if (!s.inCall) return;
        String type = Objects.toString(d.get("skill"), "").replaceFirst("^([a-z]*).*$", "$1");
        send(cl, "trigger", obj("event", "ReplyEvent", "type", type, "streamId", "agent-stream-" + next(false),
                "roomId", Objects.toString(d.get("roomId"), "room-" + s.id), "loginName", data.getString("agentName"), "IOSessionId", s.id));
    }

    private synchronized int next(boolean terminal) { return terminal ? nextTerminalId++ : nextStream++; }

    /** By IOSessionId; a client that has none yet names its latest join by callNo. */
    private Optional<Session> session(Map<?, ?> d) {
        Optional<Session> s = session(str(d, "IOSessionId"));
        return s.isPresent() || str(d, "callNo") == null ? s : Optional.ofNullable(byCallNo.get(str(d, "callNo")));
    }

    private Optional<Session> session(String id) { return Optional.ofNullable(id == null ? null : sessions.get(id)); }

    private static void send(SocketIOClient cl, String event, Object payload) {
        cl.sendEvent(event, new AckCallback<>(Object.class, 10) {
            @Override public void onSuccess(Object r) { System.out.println("client ack for " + event + ": " + r); }
        }, payload);
    }

    private static void ok(AckRequest ack) { ack.sendAckData(Map.of("success", "true")); }

    private static String str(Map<?, ?> d, String k) { return d.get(k) == null ? null : d.get(k).toString(); }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] p = kv.split("=", 2);
            if (!kv.isEmpty()) f.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
        Object r = "POST".equals(ex.getRequestMethod()) ? route(ex.getRequestURI().getPath(), f) : new Object[] {404, "not found"};
        Object[] err = r instanceof Object[] e ? e : null;
        byte[] b = (err == null ? JSON.toJSONString(r) : (String) err[1]).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", (err == null ? "application/json" : "text/plain") + ";charset=UTF-8");
        ex.sendResponseHeaders(err == null ? 200 : (Integer) err[0], b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** A JSON answer, or {status, message} for a non-200 one. */
    private Object route(String path, Map<String, String> f) {
        String imei = f.getOrDefault("imei", "");
        switch (path) {
            case "/ws/config":
                return ok(obj("ip", HOST, "port", String.valueOf(socketPort)));
            case "/user/directLogin": {
                if (imei.isEmpty() || f.getOrDefault("mobile", "").isEmpty())
                    return obj("success", "false", "errorCode", imei.isEmpty() ? "151101" : "151102", "error", "imei or mobile is empty");
                JSONObject dev = devices.computeIfAbsent(imei, k -> {
                    String id = String.valueOf(next(true));
                    return obj("terminalId", id, "cid", "C" + id);
                });
                dev.putAll(pick(f, "imei", "mobile", "carCode", "deviceType", "spCode", "businessCode", "productId"));
                return obj("success", "true");
            }
            case "/user/login": {
                JSONObject dev = devices.get(imei);
                if (dev == null) return obj("success", "false", "errorCode", "151108", "error", "device not registered",
                        "errorMesaage", "device not registered");
                List<JSONObject> items = new ArrayList<>();
                for (Object o : data.getJSONArray("proItemList")) items.add(pick((Map<?, ?>) o, "itemCode", "serviceAbility", "used"));
                if (!items.isEmpty() && firstItemUsed.containsKey(imei)) items.get(0).put("used", firstItemUsed.get(imei));
                if (withoutItems.contains(imei)) items.clear();
                return ok(obj("terminal", pick(dev, "terminalId", "imei", "mobile", "cid"), "serviceItem", obj("proItemList", items),
                        "serviceValidity", validity.getOrDefault(imei, "")));
            }
            case "/car/add": {
                JSONObject car = pick(f, "imei", "vin", "carCode", "engineNum", "deviceType");
                cars.put(imei, car);
                return ok(car);
            }
            case "/car/weizhang": {
                String carCode = f.getOrDefault("carCode", "");
                if (carCode.isEmpty()) return new Object[] {400, "carCode is missing"};
                Object v = data.getJSONObject("violations").get(carCode);
                return ok(v == null ? List.of() : v);
            }
            case "/package/info": {
                JSONObject dev = byCid(f.get("cid"));
                Object pkg = dev == null ? null : data.getJSONObject("packages").get(dev.getString("productId"));
                if (pkg == null) return new Object[] {404, "unknown cid or no package for its productId"};
                JSONObject d = pick(dev, "cid", "productId");
                d.putAll((JSONObject) pkg);
                return ok(d);
            }
            case "/rescue/info": {
                JSONObject dev = byCid(f.get("cid"));
                if (dev == null) return new Object[] {404, "unknown cid"};
                JSONObject d = pick(dev, "cid", "terminalId", "imei", "mobile", "carCode");
                d.put("vin", cars.getOrDefault(dev.getString("imei"), obj("vin", "")).get("vin"));
                d.putAll(pick(f, "terminalType", "answerState"));
                d.putAll(data.getJSONObject("rescue"));
                return ok(d);
            }
            default:
                return new Object[] {404, "not found"};
        }
    }

    private JSONObject byCid(String cid) {
        return devices.values().stream().filter(d -> d.getString("cid").equals(cid)).findFirst().orElse(null);
    }

    /** An ordered JSON object from key, value pairs. */
    private static JSONObject obj(Object... kv) {
        JSONObject r = new JSONObject(new LinkedHashMap<>());
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** The given keys of m, "" for a missing one. */
    private static JSONObject pick(Map<?, ?> m, String... keys) {
        JSONObject r = obj();
        for (String k : keys) r.put(k, m.get(k) == null ? "" : m.get(k));
        return r;
    }

    private static JSONObject ok(Object d) { return obj("success", "true", "data", d); }

    /** Args: [settings file], default stubs/backend/backend.properties. Stdin lines "EVENT JSON" go to all clients. */
    public static void main(String[] args) throws Exception {
        StandInBackend b = new StandInBackend(args.length > 0 ? args[0] : "stubs/backend/backend.properties");
        b.start();
        System.out.println("StandInBackend: HTTP " + HOST + ":" + b.httpPort + ", socket.io " + HOST + ":" + b.socketPort
                + ", seats " + b.seats + "; stdin: EVENT JSON");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] p = line.trim().split("\\s+", 2);
            if (p[0].isEmpty()) continue;
            b.push(p[0], p.length > 1 ? p[1] : "{}");
            System.out.println("pushed " + p[0]);
        }
        Thread.currentThread().join(); // runs until killed
    }
}

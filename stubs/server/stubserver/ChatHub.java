package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.SSLContext;
import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.Handshakedata;

/**
 * Stand-in for the chat backend's SignalR hub, https://host/hub/chat (port 443, property stub.hub.port): one TLS
 * port answers the negotiate POST and takes the WebSocket (Java-WebSocket does the framing), which speaks the JSON
 * hub protocol: records ending in 0x1E, the handshake, invocations, pings and close. Clients sign in with the
 * "Authorization: OAuth token" header. ChatApi pushes what it stores to the members' connections; typing is passed
 * on and users going online or offline are told to the others. One hub per process, serving the latest server's
 * store (a new store closes the old connections).
 */
public final class ChatHub {

    private static final String RS = "\u001e";
    private static final Pattern TOKEN = Pattern.compile("(?im)^Authorization:\\s*(?:OAuth|Bearer)\\s+(\\S+)");
    private static ChatHub hub;

    private volatile Store store;
    /** Open connections that finished the hub handshake, with their user. */
    private final Map<WebSocket, Long> clients = new ConcurrentHashMap<>();

    /** The hub, listening from the first call on, now serving this store. */
    static synchronized ChatHub serve(Store store) {
        if (hub == null) {
            hub = new ChatHub();
            try {
                hub.listen(Integer.getInteger("stub.hub.port", 443));
            } catch (Exception e) {
                System.out.println("stub hub: not listening: " + e);
            }
        }
        for (WebSocket ws : hub.clients.keySet()) ws.close();
        hub.clients.clear();
        hub.store = store;
        return hub;
    }

    private void listen(int port) throws Exception {
        SSLContext ssl = StubServer.tls();
        ServerSocket server = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket s = server.accept();
                daemon(() -> serve(s));
            }
        });
        Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }).scheduleAtFixedRate(() -> clients.keySet().forEach(ws -> send(ws, "{\"type\":6}")), 10, 10, TimeUnit.SECONDS);
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread t = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the connection or the port is gone
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** One connection: a negotiate request, or the WebSocket of a signed-in user. */
    private void serve(Socket socket) throws Exception {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
            }
            String request = head.toString(StandardCharsets.ISO_8859_1);
            Matcher token = TOKEN.matcher(request);
            JsonObject user = store.userByToken(token.find() ? token.group(1) : null);
            if (user == null || request.startsWith("POST")) {
                String id = UUID.randomUUID().toString();
                // The connectionToken is the same value as the connectionId, whereas a SignalR
                // server's negotiate version 1 response gives the token as a value separate from
                // the id.
                String body = user == null ? "" : "{\"negotiateVersion\":1,\"connectionId\":\"" + id + "\",\"connectionToken\":\""
                        + id + "\",\"availableTransports\":[{\"transport\":\"WebSockets\",\"transferFormats\":[\"Text\"]}]}";
                out.write(((user == null ? "HTTP/1.1 401 Unauthorized" : "HTTP/1.1 200 OK") + "\r\nContent-Type: application/json"
                        + "\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
                out.flush();
                return;
            }
            long userId = user.get("id").getAsLong();
            WebSocketImpl ws = new WebSocketImpl(new Listener(out, userId), (List<Draft>) null);
            ws.decode(ByteBuffer.wrap(head.toByteArray()));
            byte[] buf = new byte[8192];
            int n;
            try {
                while (!ws.isClosed() && (n = in.read(buf)) > 0) ws.decode(ByteBuffer.wrap(buf, 0, n));
            } finally {
                ws.eot();
            }
        }
    }

    /** The hub protocol on one WebSocket; writes what the engine queues to the socket. */
    private class Listener extends WebSocketAdapter {
        private final OutputStream out;
        private final long userId;

        Listener(OutputStream out, long userId) {
            this.out = out;
            this.userId = userId;
        }

        @Override
        public void onWebsocketMessage(WebSocket ws, String text) {
            for (String record : text.split(RS)) {
                if (record.isBlank()) continue;
                JsonObject m = JsonParser.parseString(record).getAsJsonObject();
                if (!clients.containsKey(ws)) {
                    // the handshake: {"protocol":"json","version":1}
                    send(ws, "{}");
                    clients.forEach((other, id) -> {
                        invoke(other, "connect_user", new JsonPrimitive(userId));
                        invoke(ws, "connect_user", new JsonPrimitive(id));
                    });
                    clients.put(ws, userId);
                } else if (m.get("type").getAsInt() == 1 && "sendTyping".equals(m.get("target").getAsString())) {
                    // Invocations never get a completion message here, even when they carry an
                    // invocationId, and targets other than sendTyping are dropped silently,
                    // whereas a SignalR server sends a completion to every invocation that has an
                    // id, with an error for an unknown method.
                    JsonObject typing = m.getAsJsonArray("arguments").get(0).getAsJsonObject();
                    synchronized (store) {
                        JsonObject chat = store.find("chats", typing.get("chain_id").getAsLong());
                        if (chat == null) continue;
                        typing.addProperty("user_id", userId);
                        typing.add("name", store.require("users", userId).get("full_name"));
                        for (JsonElement member : chat.getAsJsonArray("members")) {
                            if (member.getAsLong() != userId) push(member.getAsLong(), "typing", typing);
                        }
                    }
                } else if (m.get("type").getAsInt() == 7) {
                    ws.close();
                }
            }
        }

        @Override
        public void onWebsocketMessage(WebSocket ws, ByteBuffer bytes) {
        }

        @Override
        public void onWebsocketOpen(WebSocket ws, Handshakedata handshake) {
        }

        @Override
        public void onWebsocketClose(WebSocket ws, int code, String reason, boolean remote) {
            if (clients.remove(ws) != null) clients.keySet().forEach(other -> invoke(other, "disconnect_user", new JsonPrimitive(userId)));
        }

        @Override
        public void onWebsocketClosing(WebSocket ws, int code, String reason, boolean remote) {
        }

        @Override
        public void onWebsocketCloseInitiated(WebSocket ws, int code, String reason) {
        }

        @Override
        public void onWebsocketError(WebSocket ws, Exception e) {
        }

        @Override
        public void onWriteDemand(WebSocket ws) {
            WebSocketImpl engine = (WebSocketImpl) ws;
            synchronized (out) {
                try {
                    ByteBuffer b;
                    while ((b = engine.outQueue.poll()) != null) {
                        byte[] bytes = new byte[b.remaining()];
                        b.get(bytes);
                        out.write(bytes);
                    }
                    out.flush();
                } catch (Exception e) {
                    engine.eot();
                }
            }
        }

        @Override
        public InetSocketAddress getLocalSocketAddress(WebSocket ws) {
            return null;
        }

        @Override
        public InetSocketAddress getRemoteSocketAddress(WebSocket ws) {
            return null;
        }
    }

    private static void send(WebSocket ws, String record) {
        if (ws.isOpen()) ws.send(record + RS);
    }

    private static void invoke(WebSocket ws, String target, JsonElement argument) {
        JsonObject m = new JsonObject();
        m.addProperty("type", 1);
        m.addProperty("target", target);
        JsonArray args = new JsonArray();
        args.add(argument);
        m.add("arguments", args);
        send(ws, m.toString());
    }

    /** Calls target(argument) on every connection of the user. */
    void push(long userId, String target, JsonElement argument) {
        clients.forEach((ws, id) -> {
            if (id == userId) invoke(ws, target, argument);
        });
    }
}

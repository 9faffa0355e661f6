package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The stand-in backend's data: named tables of JSON objects, seeded from seed.json (property stub.seed, default
 * stubs/server/seed.json). What the app writes is stored here and later reads return it. "{base}" in seeded
 * strings becomes the server's own address once it listens.
 */
public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    /** Uploaded or seeded file contents by id. */
    public final Map<Long, byte[]> blobs = new HashMap<>();
    /** What the server "sent" (SMS and e-mail codes), newest last, for a run to read. */
    public final List<String> outbox = new ArrayList<>();
    private String baseUrl = "https://localhost:8443";

    public static Store seeded() throws Exception {
        Store store = new Store();
        store.load(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
        return store;
    }

    private void load(java.nio.file.Path file) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            for (JsonElement r : e.getValue().getAsJsonArray()) table(e.getKey()).add(r.getAsJsonObject());
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    void setBaseUrl(String url) {
        for (List<JsonObject> rows : tables.values()) for (JsonObject row : rows) replaceBase(row, url);
        baseUrl = url;
    }

    private void replaceBase(JsonElement e, String url) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                JsonElement v = f.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().contains("{base}")) {
                    f.setValue(new JsonPrimitive(v.getAsString().replace("{base}", url)));
                } else {
                    replaceBase(v, url);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().contains("{base}")) {
                    a.set(i, new JsonPrimitive(v.getAsString().replace("{base}", url)));
                } else {
                    replaceBase(v, url);
                }
            }
        }
    }

    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> test) {
        return table(table).stream().filter(test).collect(Collectors.toList());
    }

    public JsonObject find(String table, long id) {
        for (JsonObject o : table(table)) if (o.has("id") && o.get("id").getAsLong() == id) return o;
        return null;
    }

    /** The row with this id, or a 404 answer. */
    public JsonObject require(String table, long id) {
        JsonObject o = find(table, id);
        if (o == null) throw new StubServer.HttpError(404, StubServer.error("not_found", table + " " + id));
        return o;
    }

    public long nextId(String table) {
        long max = 0;
        for (JsonObject o : table(table)) if (o.has("id")) max = Math.max(max, o.get("id").getAsLong());
        return max + 1;
    }

    /** Stores the row, giving it the next id when it has none, and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", nextId(table));
        table(table).add(row);
        return row;
    }

    public boolean remove(String table, long id) {
        return table(table).removeIf(o -> o.has("id") && o.get("id").getAsLong() == id);
    }

    /** Signs the user in: a new token that later requests carry. */
    public String issueToken(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public JsonObject userByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", id);
    }

    public void revoke(String token) {
        tokens.remove(token);
    }
}

package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the backend's groups (GroupsService, UserService.getGroupParticipants), documents, stored files and
 * links to them (FilesService but uploads and references), wiki pages (WikiService) and events (EventsService), on
 * the store's tables "groups" (with the user ids of "members", "admins" and "requests"), "docs" (a folder, a
 * "doc_files" row or a "wikies" row, in a group or the network, owned by a user), "wikies" and "events" (each
 * user's answer in "eventUsers": 0 going, 1 maybe, 2 not going, 3 invited without an answer), and store.blobs.
 */
public class GroupsApi implements StubServer.Api {

    private static final int PAGE = 20;
    private static final Pattern PLACEHOLDER = Pattern.compile("[a-z_]+\\d*\\.png");
    private static final Pattern CLIP = Pattern.compile("[a-z_]+\\d*\\.mp4");
    private static final String[] ANSWERS = {"Attending", "MaybeAttending", "NotAttending"};

    private Store st;

    @Override
    public void register(StubServer s) {
        st = s.store;
        s.get("api/v2/groups/all", r -> groups(r, g -> true));
        s.get("api/v2/groups/by_user/{userId}", r -> groups(r, g -> ids(g, "members").contains(r.pathLong("userId"))));
        s.get("api/v2/groups/by_id/{id}", r -> withGroup(group(st.require("groups", r.pathLong("id")), r.userId())));
        s.get("api/v2/groups/autocomplete", r -> groups(r, g -> g.get("title").getAsString().toLowerCase()
                .contains(r.require("search_text").trim().toLowerCase())
                && (!"true".equals(r.param("only_admined_groups")) || ids(g, "admins").contains(r.userId()))));
        s.post("api/v2/groups/join", r -> join(st.require("groups", Long.parseLong(r.require("id"))), r.userId()));
        s.post("api/v3/groups/join", r -> join(byAlias(r.require("alias")), r.userId()));
        s.post("api/v2/groups/leave", r -> {
            JsonObject g = st.require("groups", Long.parseLong(r.require("id")));
            List<Long> members = ids(g, "members");
            members.remove(r.userId());
            put(g, "members", members);
            return ok();
        });
        s.post("api/v3/groups/create", this::create);
        s.post("api/v2/groups/add_users", this::addUsers);
        s.get("api/v2/users/by_group/{id}", r -> {
            List<Long> members = ids(st.require("groups", r.pathLong("id")), "members");
            List<JsonObject> users = members.stream().map(id -> MainApi.user(st, st.require("users", id), r.userId())).collect(Collectors.toList());
            JsonObject o = ok();
            o.add("users", page(r, users));
            o.addProperty("load_more_url", moreUrl(r, users.size()));
            return o;
        });
        s.get("api/v3/files/all_docs", r -> {
            Long parent = longParam(r, "parent_folder_id");
            Long group = longParam(r, "group_id");
            if (group != null) allowed(st.require("groups", group), r.userId());
            return docs(r, parent, d -> parent != null || same(d.get("group_id"), group));
        });
        s.get("api/v3/files/docs_by_user_id", r -> {
            long user = Long.parseLong(r.require("user_id"));
            return docs(r, longParam(r, "parent_folder_id"), d -> d.get("user_id").getAsLong() == user);
        });
        s.get("files/{name}", this::file);
        s.get("api/v3/settings/ip_resolver_url", r -> {
            JsonObject o = ok();
            o.addProperty("data", st.baseUrl() + "/ip");
            return o;
        });
        s.get("ip", r -> new StubServer.Raw("text/plain", r.exchange.getRemoteAddress().getAddress().getHostAddress()
                .getBytes(StandardCharsets.UTF_8)));
        s.get("api/v2/templink/getlink", r -> {
            String id = r.require("file_id");
            if (!id.matches("\\d+") || st.blobs.get(Long.parseLong(id)) == null && st.find("doc_files", Long.parseLong(id)) == null) {
                throw error(404, "not_found", "Файл не найден");
            }
            JsonObject o = ok();
            o.addProperty("url", st.baseUrl() + "/files/" + id);
            return o;
        });
        s.get("api/v2/wiki/by_id/{id}", r -> {
            JsonObject o = ok();
            o.add("wiki", st.require("wikies", r.pathLong("id")));
            return o;
        });
        s.get("api/v3/events/my", r -> events(r, e -> answer(e, r.userId()) == 0 || answer(e, r.userId()) == 1, 0));
        s.get("api/v3/events/invited", r -> events(r, e -> answer(e, r.userId()) == 3 && !isPast(e), 0));
        s.get("api/v3/events/immediate", r -> events(r, e -> answer(e, r.userId()) >= 0 && !isPast(e), 5));
        s.get("api/v3/events/past", r -> events(r, e -> answer(e, r.userId()) >= 0 && isPast(e), 0));
        s.post("api/v3/events/attend", this::attend);
    }

    private static StubServer.HttpError error(int status, String code, String text) {
        return new StubServer.HttpError(status, StubServer.error(code, text));
    }

    /** The user ids a group row keeps under the key. */
    private static List<Long> ids(JsonObject row, String key) {
        List<Long> list = new ArrayList<>();
        if (row.has(key)) for (JsonElement e : row.getAsJsonArray(key)) list.add(e.getAsLong());
        return list;
    }

    private static void put(JsonObject row, String key, List<Long> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        row.add(key, a);
    }

    private static Long longParam(StubServer.Req r, String name) {
        String v = r.param(name);
        return v == null || v.isEmpty() ? null : Long.valueOf(v);
    }

    private static boolean same(JsonElement value, Long id) {
        return value == null || value.isJsonNull() ? id == null : id != null && value.getAsLong() == id;
    }

    /** This page (the "page" parameter, from 1) of the rows. */
    private static JsonArray page(StubServer.Req r, List<JsonObject> rows) {
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
        JsonArray a = new JsonArray();
        rows.stream().skip((long) (page - 1) * PAGE).limit(PAGE).forEach(a::add);
        return a;
    }

    /** The address of the next page of this request, or null after the last one. */
    private String moreUrl(StubServer.Req r, int total) {
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
        if (page * PAGE >= total) return null;
        String query = String.valueOf(r.exchange.getRequestURI().getRawQuery()).replaceAll("(^|&)page=[^&]*|^null$", "");
        return st.baseUrl() + r.exchange.getRequestURI().getRawPath() + "?" + (query.isEmpty() ? "" : query.replaceFirst("^&", "") + "&")
                + "page=" + (page + 1);
    }

    /** A hidden group is seen only by its members. */
    public static boolean visible(JsonObject g, long me) {
        return !"hidden".equals(g.get("type").getAsString()) || ids(g, "members").contains(me);
    }

    private static void allowed(JsonObject g, long me) {
        if (!visible(g, me)) throw error(403, "forbidden", "Группа скрыта");
    }

    /** The group row as the user sees it (GroupsResponse.Group). */
    public static JsonObject group(JsonObject g, long me) {
        JsonObject o = g.deepCopy();
        o.remove("members");
        o.remove("admins");
        o.remove("requests");
        o.addProperty("is_joined_by_current_user", ids(g, "members").contains(me));
        o.addProperty("current_user_can_publish_announcements", ids(g, "admins").contains(me));
        JsonObject stats = new JsonObject();
        stats.addProperty("members", ids(g, "members").size());
        o.add("stats", stats);
        return o;
    }

    private static JsonObject withGroup(JsonObject group) {
        JsonObject o = ok();
        o.add("group", group);
        return o;
    }

    private Object groups(StubServer.Req r, Predicate<JsonObject> test) {
        long me = r.userId();
        JsonObject o = ok();
        o.add("groups", page(r, st.where("groups", g -> visible(g, me) && test.test(g)).stream()
                .map(g -> group(g, me)).collect(Collectors.toList())));
        return o;
    }

    private JsonObject byAlias(String alias) {
        return st.where("groups", g -> alias.equals(g.get("main_alias").getAsString())).stream().findFirst()
                .orElseThrow(() -> error(404, "not_found", "Группа не найдена"));
    }

    /** An open group takes the user in; a closed or hidden one keeps his request. */
    private static Object join(JsonObject g, long me) {
        String key = "open".equals(g.get("type").getAsString()) ? "members" : "requests";
        List<Long> to = ids(g, key);
        if (!ids(g, "members").contains(me) && !to.contains(me)) to.add(me);
        put(g, key, to);
        return ok();
    }

    private Object create(StubServer.Req r) throws Exception {
        String title = r.param("title");
        String type = r.param("type");
        if (title == null || title.trim().isEmpty()) throw error(400, "invalid_request", "Укажите название группы");
        if (!List.of("open", "closed", "hidden").contains(type)) throw error(400, "invalid_request", "Неизвестный тип группы");
        long me = r.userId();
        JsonObject g = new JsonObject();
        long id = st.nextId("groups");
        g.addProperty("id", id);
        g.addProperty("created_at", OffsetDateTime.now().withNano(0).toString());
        g.addProperty("main_alias", "group" + id);
        g.addProperty("web_url", st.baseUrl() + "/Groups/group" + id);
        g.addProperty("url", st.baseUrl() + "/api/v2/groups/by_id/" + id);
        g.addProperty("title", title.trim());
        g.addProperty("description", r.param("description"));
        g.addProperty("type", type);
        g.addProperty("created_by_user_id", me);
        byte[] photo = r.files.get("photo");
        String url = null;
        if (photo != null && photo.length > 0) {
            long blob = st.blobs.keySet().stream().max(Long::compare).orElse(0L) + 1;
            st.blobs.put(blob, photo);
            url = st.baseUrl() + "/files/" + blob;
        }
        for (String key : new String[] {"photo_file_url", "photo_file_url_large", "photo_file_url_original"}) g.addProperty(key, url);
        g.addProperty("only_group_admin_can_create_posts", false);
        put(g, "members", List.of(me));
        put(g, "admins", List.of(me));
        return withGroup(group(st.insert("groups", g), me));
    }

    /** Members add users at once to an open group, admins to any; others only invite them. */
    private Object addUsers(StubServer.Req r) {
        JsonObject body = r.json();
        JsonObject g = st.require("groups", body.get("group_id").getAsLong());
        long me = r.userId();
        if (!ids(g, "members").contains(me)) throw error(403, "forbidden", "Вы не участник группы");
        boolean direct = "open".equals(g.get("type").getAsString()) || ids(g, "admins").contains(me);
        JsonArray added = new JsonArray();
        JsonArray invited = new JsonArray();
        List<Long> to = ids(g, direct ? "members" : "requests");
        for (JsonElement e : body.getAsJsonArray("user_ids")) {
            JsonObject u = st.require("users", e.getAsLong());
            if (ids(g, "members").contains(e.getAsLong()) || to.contains(e.getAsLong())) continue;
            to.add(e.getAsLong());
            (direct ? added : invited).add(MainApi.user(st, u, me));
        }
        put(g, direct ? "members" : "requests", to);
        JsonObject o = ok();
        o.add("added_to_group", added);
        o.add("invited_to_group", invited);
        return o;
    }

    private Object docs(StubServer.Req r, Long parent, Predicate<JsonObject> test) {
        List<JsonObject> rows = st.where("docs", d -> same(d.get("parent_folder_id"), parent) && test.test(d)).stream()
                .map(this::doc).collect(Collectors.toList());
        JsonObject o = ok();
        o.addProperty("parent_folder_id", parent);
        o.add("docs", page(r, rows));
        o.addProperty("load_more_url", moreUrl(r, rows.size()));
        return o;
    }

    private JsonObject doc(JsonObject d) {
        JsonObject o = new JsonObject();
        String type = d.get("document_type").getAsString();
        o.addProperty("document_type", type);
        if (type.equals("Folder")) {
            JsonObject folder = new JsonObject();
            folder.addProperty("title", d.get("title").getAsString());
            folder.addProperty("folder_id", d.get("id").getAsLong());
            o.add("folder", folder);
        } else if (type.equals("Wiki")) {
            JsonObject wiki = st.require("wikies", d.get("wiki_id").getAsLong()).deepCopy();
            wiki.remove("body_html");
            o.add("wiki", wiki);
        } else {
            o.add("file", attachment(st, st.require("doc_files", d.get("file_id").getAsLong())));
        }
        return o;
    }

    /** A "doc_files" row as the app reads a file (AttachmentResponse); a picture (png, jpg) with its image block. */
    public static JsonObject attachment(Store st, JsonObject docFile) {
        String name = docFile.get("name").getAsString();
        JsonObject file = new JsonObject();
        file.addProperty("id", docFile.get("id").getAsString());
        file.addProperty("url", st.baseUrl() + "/files/" + docFile.get("id").getAsString());
        file.addProperty("name", name);
        file.addProperty("type", name.substring(name.lastIndexOf('.') + 1));
        file.addProperty("size", content(docFile).length);
        if (List.of("png", "jpg").contains(file.get("type").getAsString())) {
            JsonObject image = new JsonObject();
            for (String size : new String[] {"url_ultrasmall", "url_small", "url_medium", "url_large"}) image.add(size, file.get("url"));
            file.add("image", image);
        }
        return file;
    }

    /** The row's text; a picture, which has none, is drawn as the placeholders are. */
    private static byte[] content(JsonObject docFile) {
        if (!docFile.has("text")) return png(docFile.get("name").getAsString());
        return docFile.get("text").getAsString().getBytes(StandardCharsets.UTF_8);
    }

    /** A solid square, its colour from the name. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(name.hashCode() % 360 / 360f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * Stored files by id, the seed's placeholder pictures (a solid square, its colour from the name) and its clips
     * (a second of silence, WAV).
     */
    private Object file(StubServer.Req r) throws Exception {
        String name = r.path.get("name");
        if (PLACEHOLDER.matcher(name).matches()) return new StubServer.Raw("image/png", png(name));
        if (CLIP.matcher(name).matches()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), new AudioFormat(8000, 16, 1, true, false), 8000),
                    AudioFileFormat.Type.WAVE, out);
            return new StubServer.Raw("audio/wav", out.toByteArray());
        }
        if (!name.matches("\\d+")) throw error(404, "not_found", name);
        byte[] bytes = st.blobs.get(Long.parseLong(name));
        if (bytes != null) return new StubServer.Raw("application/octet-stream", bytes);
        JsonObject docFile = st.require("doc_files", Long.parseLong(name));
        return new StubServer.Raw(docFile.has("text") ? "text/plain; charset=utf-8" : "image/png", content(docFile));
    }

    /** The user's answer to the event, -1 when he is not among its users. */
    private static int answer(JsonObject event, long user) {
        for (JsonElement e : event.getAsJsonArray("eventUsers")) {
            if (e.getAsJsonObject().get("userId").getAsLong() == user) return e.getAsJsonObject().get("attend").getAsInt();
        }
        return -1;
    }

    private static OffsetDateTime date(JsonObject event) {
        return OffsetDateTime.parse(event.get("date").getAsString());
    }

    private static boolean isPast(JsonObject event) {
        return date(event).isBefore(OffsetDateTime.now());
    }

    /** The events that pass the test (the first [limit] when it is not 0) by date, grouped by year and month. */
    private Object events(StubServer.Req r, Predicate<JsonObject> test, int limit) {
        long me = r.userId();
        Map<Integer, Map<Integer, JsonArray>> years = new TreeMap<>();
        st.where("events", test).stream().sorted(Comparator.comparing(GroupsApi::date))
                .limit(limit == 0 ? Long.MAX_VALUE : limit).forEach(e -> years
                        .computeIfAbsent(date(e).getYear(), y -> new TreeMap<>())
                        .computeIfAbsent(date(e).getMonthValue(), m -> new JsonArray()).add(event(e, me)));
        JsonArray data = new JsonArray();
        for (Map<Integer, JsonArray> months : years.values()) {
            JsonArray ms = new JsonArray();
            for (JsonArray events : months.values()) {
                JsonObject month = new JsonObject();
                month.add("events", events);
                ms.add(month);
            }
            JsonObject year = new JsonObject();
            year.add("months", ms);
            data.add(year);
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** The event as the user sees it: his answer, its owner's and users' names and pictures. */
    private JsonObject event(JsonObject e, long me) {
        JsonObject o = e.deepCopy();
        JsonObject owner = st.require("users", e.get("ownerId").getAsLong());
        o.addProperty("userId", e.get("ownerId").getAsLong());
        o.addProperty("fullName", owner.get("full_name").getAsString());
        o.addProperty("userUrl", owner.get("url").getAsString());
        o.addProperty("userItemUrlForWeb", owner.get("web_url").getAsString());
        o.addProperty("attend", answer(e, me));
        for (JsonElement x : o.getAsJsonArray("eventUsers")) {
            JsonObject eu = x.getAsJsonObject();
            JsonObject u = st.require("users", eu.get("userId").getAsLong());
            eu.addProperty("eventId", e.get("id").getAsLong());
            eu.addProperty("fullName", u.get("full_name").getAsString());
            eu.addProperty("avatar", u.get("photo").getAsString());
            eu.addProperty("userUrl", u.get("url").getAsString());
        }
        return o;
    }

    /** An answer to an event, or to an event post (kept in its event_data's "attendance" by user id, as its views read it). */
    private Object attend(StubServer.Req r) {
        JsonObject body = r.json();
        JsonObject post = st.find("posts", body.get("eventId").getAsLong());
        int answer = List.of(ANSWERS).indexOf(body.has("status") && !body.get("status").isJsonNull() ? body.get("status").getAsString() : "");
        if (answer < 0) throw error(400, "invalid_request", "Неизвестный ответ");
        long me = r.userId();
        if (post != null && post.get("event_data").isJsonObject()) {
            JsonObject event = post.getAsJsonObject("event_data");
            if (!event.has("attendance")) event.add("attendance", new JsonObject());
            event.getAsJsonObject("attendance").addProperty(String.valueOf(me), ANSWERS[answer]);
            return ok();
        }
        JsonObject e = st.require("events", body.get("eventId").getAsLong());
        for (JsonElement x : e.getAsJsonArray("eventUsers")) {
            if (x.getAsJsonObject().get("userId").getAsLong() == me) {
                x.getAsJsonObject().addProperty("attend", answer);
                return ok();
            }
        }
        JsonObject eu = new JsonObject();
        eu.addProperty("userId", me);
        eu.addProperty("attend", answer);
        e.getAsJsonArray("eventUsers").add(eu);
        return ok();
    }
}

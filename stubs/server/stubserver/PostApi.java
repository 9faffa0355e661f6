package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in backend's endpoints of one post: the post and its comments (pages, writing, editing, deleting,
 * likes), writing posts in each of their kinds, editing and reposting them, file uploads, topics and the badges a
 * user may give. Posts are stored in "posts" in the PostResponse shape, their comments inside them, plus the
 * plain "text" they were written with; uploads in "files" and Store.blobs.
 */
public class PostApi implements StubServer.Api {

    private static final int PAGE = 5;
    private static final Pattern TAG = Pattern.compile("([#@])([\\p{L}\\p{N}_-]+)");
    private Store store;

    @Override
    public void register(StubServer s) {
        store = s.store;
        s.get("api/v3/messages/by_id/{id}", r -> ok("post", view(store.require("posts", r.pathLong("id")), r.userId(), false)));
        s.get("api/v3/messages/by_id_plain_text/{id}", r -> ok("post", view(store.require("posts", r.pathLong("id")), r.userId(), true)));
        s.get("api/v3/comments/more/{id}", r -> {
            JsonArray all = store.require("posts", r.pathLong("id")).getAsJsonObject("comments").getAsJsonArray("data");
            long before = Long.parseLong(r.require("before"));
            int to = 0;
            while (to < all.size() && id(all.get(to)) < before) to++;
            return ok("comments", comments(r.pathLong("id"), all, Math.max(0, to - PAGE), to, r.userId()));
        });
        s.post("api/v2/comments/create", r -> {
            JsonObject q = r.json();
            JsonObject post = store.require("posts", q.get("target_id").getAsLong());
            JsonArray files = files(q.get("attachment_ids"));
            String text = str(q, "text");
            if (text.isBlank() && files.size() == 0) throw bad("Комментарий не может быть пустым");
            long id = 0;
            for (JsonObject p : store.table("posts")) for (JsonElement c : p.getAsJsonObject("comments").getAsJsonArray("data")) id = Math.max(id, id(c));
            JsonObject c = new JsonObject();
            c.addProperty("id", id + 1);
            c.addProperty("created_at", now());
            c.add("author", author(r.user()));
            setText(c, text);
            c.addProperty("is_manual", false);
            c.addProperty("is_helpful", false);
            c.addProperty("is_editable", true);
            c.add("attached_files", block(files));
            c.add("attached_wikies", block(new JsonArray()));
            c.add("likes", likes(new JsonArray()));
            JsonObject comments = post.getAsJsonObject("comments");
            comments.getAsJsonArray("data").add(c);
            comments.addProperty("count", comments.getAsJsonArray("data").size());
            return ok(null, null);
        });
        s.get("api/v3/comments/edit", r -> {
            setText(own(comment(r.require("commentId")), r.userId()), r.require("text"));
            return ok(null, null);
        });
        s.get("api/v3/comments/delete", r -> {
            JsonObject c = own(comment(r.require("commentId")), r.userId());
            for (JsonObject p : store.table("posts")) {
                JsonObject comments = p.getAsJsonObject("comments");
                if (comments.getAsJsonArray("data").remove(c)) comments.addProperty("count", comments.getAsJsonArray("data").size());
            }
            return ok(null, null);
        });
        s.get("api/v3/comments/plain_text/{id}", r -> ok("comment", new JsonPrimitive(plain(comment(r.path.get("id"))))));
        s.get("api/v2/comments/addlike/{id}", r -> like(comment(r.path.get("id")), r.user(), true));
        s.get("api/v2/comments/removelike/{id}", r -> like(comment(r.path.get("id")), r.user(), false));
        s.post("api/v3/messages/create", r -> {
            JsonObject q = r.json();
            JsonArray files = files(q.get("file_ids"));
            if (str(q, "text").isBlank() && files.size() == 0) throw bad("Публикация не может быть пустой");
            return created(post(r, "Message", str(q, "text"), q.get("group_id"), files));
        });
        s.post("api/v2/messages/create_event", r -> {
            JsonObject q = r.json();
            JsonObject p = post(r, "PublisherEvent", str(q, "text"), q.get("group_id"), files(q.get("file_ids")));
            JsonObject e = new JsonObject();
            e.add("title", q.get("title"));
            e.add("location", q.get("place"));
            e.addProperty("datetime", str(q, "date").replace(' ', 'T') + ":00+03:00");
            e.add("duration_minutes", q.get("duration"));
            e.add("attending", JsonNull.INSTANCE);
            p.add("title", q.get("title"));
            p.add("event_data", e);
            return created(p);
        });
        s.post("api/v2/messages/create_poll", r -> {
            JsonObject q = r.json();
            JsonArray options = new JsonArray();
            for (String o : str(q, "question_options").split(", ")) {
                if (o.isBlank()) continue;
                JsonObject votes = new JsonObject();
                votes.addProperty("count", 0);
                votes.add("data", new JsonArray());
                votes.addProperty("is_voted", false);
                JsonObject option = new JsonObject();
                option.addProperty("text", o);
                option.add("votes", votes);
                option.add("voted_user_details", new JsonArray());
                options.add(option);
            }
            if (options.size() < 2) throw bad("В опросе должно быть не меньше двух вариантов");
            JsonObject poll = new JsonObject();
            poll.addProperty("main_html", html(str(q, "title")));
            poll.addProperty("allow_add_options", str(q, "allow_user_add_option").equals("true"));
            poll.add("is_anonymous_poll", q.get("is_anon"));
            poll.add("use_multiple_choice", q.get("use_multiple_choice"));
            poll.add("options", options);
            JsonObject p = post(r, "Poll", "", q.get("group_id"), files(q.get("file_ids")));
            p.add("poll_data", poll);
            return created(p);
        });
        s.post("api/v2/messages/create_idea", r -> {
            JsonObject q = r.json();
            JsonObject idea = new JsonObject();
            for (String f : new String[] {"title", "problem", "solution", "results"}) idea.addProperty(f, str(q, f));
            idea.add("status", JsonNull.INSTANCE);
            JsonObject p = post(r, "Idea", "", q.get("group_id"), files(q.get("file_ids")));
            p.add("title", q.get("title"));
            p.add("idea_data", idea);
            return created(p);
        });
        s.post("api/v3/messages/create_badge", r -> {
            JsonObject q = r.json();
            JsonObject badge = store.require("badges", q.get("badge_id").getAsLong());
            JsonArray users = new JsonArray();
            for (String id : str(q, "assign_to_user_ids").split(",")) users.add(author(store.require("users", Long.parseLong(id.trim()))));
            JsonObject b = new JsonObject();
            b.add("id", badge.get("id"));
            b.add("url_image", badge.get("large_icon"));
            b.add("assigned_to", users);
            badge.addProperty("available_amount", badge.get("available_amount").getAsInt() - 1);
            JsonObject p = post(r, "Badge", str(q, "text"), null, new JsonArray());
            p.add("attached_badge", b);
            return created(p);
        });
        s.post("api/v3/announcements/create", r -> {
            JsonObject q = r.json();
            String image = store.require("files", Long.parseLong(str(q, "preview_image"))).get("url").getAsString();
            JsonObject images = new JsonObject();
            for (String f : new String[] {"small_image", "large_image", "ultrasmall_image"}) images.addProperty(f, image);
            JsonObject p = post(r, "Announcement", str(q, "text"), q.get("group_id"), files(q.get("attach_ids")));
            p.add("title", q.get("title"));
            p.add("announcement_images", images);
            return ok("id", p.get("id"));
        });
        s.post("api/v3/messages/edit", r -> edit(r, false));
        s.post("api/v3/messages/edit_announcement", r -> edit(r, true));
        s.post("api/v3/messages/share_post", r -> {
            JsonObject q = r.json();
            JsonObject shared = store.require("posts", q.get("shared_post_id").getAsLong()).deepCopy();
            shared.add("comments", comments(0, new JsonArray(), 0, 0, 0));
            JsonArray data = new JsonArray();
            data.add(shared);
            post(r, "Message", str(q, "text"), q.get("target_id"), files(q.get("file_ids"))).add("shared_messages", block(data));
            return ok(null, null);
        });
        s.post("api/v2/files/upload_file", this::upload);
        s.post("api/v3/videos/upload", this::upload);
        s.get("api/v2/topics/autocomplete", r -> {
            String text = r.require("search_text").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonObject t : store.table("topics")) {
                if ((t.get("label").getAsString() + " " + t.get("title").getAsString()).toLowerCase(Locale.ROOT).contains(text)) found.add(t);
            }
            return ok("topics", found);
        });
        s.get("api/v3/badges/all/{id}", r -> {
            r.user();
            JsonArray badges = new JsonArray();
            for (JsonObject b : store.where("badges", b -> b.has("available_amount") && b.get("available_amount").getAsInt() > 0)) badges.add(b);
            return ok("badges", badges);
        });
    }

    private static StubServer.HttpError bad(String text) {
        return new StubServer.HttpError(400, StubServer.error("invalid_request", text));
    }

    private static long id(JsonElement row) {
        return row.getAsJsonObject().get("id").getAsLong();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.ofHours(3)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"));
    }

    private static JsonObject block(JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("count", data.size());
        o.add("data", data);
        return o;
    }

    private static JsonObject likes(JsonArray users) {
        JsonObject o = new JsonObject();
        o.addProperty("count", users.size());
        o.add("users", users);
        return o;
    }

    /** A user as posts show their authors. */
    private static JsonObject author(JsonObject user) {
        JsonObject a = new JsonObject();
        a.add("id", user.get("id"));
        a.add("full_name", user.get("full_name"));
        a.add("photo_url", user.get("photo"));
        a.add("photo_url_x2", user.get("photo_x2"));
        a.add("main_alias", user.get("main_alias"));
        a.add("photolayer_url", user.get("photolayer_url"));
        return a;
    }

    /** The row, when the user wrote it; a 403 answer otherwise. */
    private static JsonObject own(JsonObject row, long userId) {
        if (row.getAsJsonObject("author").get("id").getAsLong() != userId) {
            throw new StubServer.HttpError(403, StubServer.error("forbidden", "not the author"));
        }
        return row;
    }

    private JsonObject comment(String id) {
        for (JsonObject p : store.table("posts")) {
            for (JsonElement c : p.getAsJsonObject("comments").getAsJsonArray("data")) if (id(c) == Long.parseLong(id)) return c.getAsJsonObject();
        }
        throw new StubServer.HttpError(404, StubServer.error("not_found", "comment " + id));
    }

    private JsonObject like(JsonObject row, JsonObject user, boolean like) {
        JsonArray users = row.getAsJsonObject("likes").getAsJsonArray("users");
        for (int i = users.size() - 1; i >= 0; i--) if (id(users.get(i)) == id(user)) users.remove(i);
        if (like) users.add(author(user));
        row.add("likes", likes(users));
        return ok(null, null);
    }

    /** Sets a post's or comment's text, its HTML with links for #topics and @users, and a post's topics. */
    private void setText(JsonObject row, String text) {
        row.addProperty("text", text);
        row.addProperty("body_html", html(text));
        if (row.has("comments")) {
            JsonArray topics = new JsonArray();
            Matcher m = TAG.matcher(text);
            while (m.find()) {
                if (!m.group(1).equals("#")) continue;
                List<JsonObject> known = store.where("topics", t -> t.get("label").getAsString().equals(m.group(2)));
                JsonObject t = new JsonObject();
                t.addProperty("label", m.group(2));
                t.addProperty("title", m.group(2));
                topics.add(known.isEmpty() ? store.insert("topics", t) : known.get(0));
            }
            row.add("topics", block(topics));
        }
    }

    private String html(String text) {
        Matcher m = TAG.matcher(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>"));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            boolean tag = m.group(1).equals("#");
            if (!tag && store.where("users", u -> m.group(2).equals(str(u, "main_alias"))).isEmpty()) continue;
            m.appendReplacement(sb, Matcher.quoteReplacement("<a href=\"" + store.baseUrl() + (tag ? "/Tags/" : "/People/")
                    + m.group(2) + "\">" + m.group() + "</a>"));
        }
        return m.appendTail(sb).toString();
    }

    /** Stored uploads by the ids the app sends (a list, or one string "1, 2"), as a post's attachments. */
    private JsonArray files(JsonElement ids) {
        List<String> list = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) for (JsonElement e : ids.getAsJsonArray()) list.add(e.getAsString());
        else if (ids != null && !ids.isJsonNull()) list.addAll(List.of(ids.getAsString().split(",")));
        JsonArray attachments = new JsonArray();
        for (String id : list) {
            JsonObject f = id.trim().matches("\\d+") ? store.find("files", Long.parseLong(id.trim())) : null;
            if (f == null) continue;
            JsonObject a = new JsonObject();
            a.addProperty("id", id.trim());
            a.add("url", f.get("url"));
            a.add("name", f.get("title"));
            a.add("type", f.get("extension"));
            a.add("size", f.get("size"));
            JsonObject image = new JsonObject();
            for (String size : new String[] {"url_ultrasmall", "url_small", "url_medium", "url_large"}) image.add(size, f.get("url"));
            boolean isImage = List.of("png", "jpg", "jpeg", "bmp").contains(f.get("extension").getAsString());
            a.add("image", isImage ? image : JsonNull.INSTANCE);
            attachments.add(a);
        }
        return attachments;
    }

    /** Stores a new post of the signed-in user and returns it. */
    private JsonObject post(StubServer.Req r, String type, String text, JsonElement groupId, JsonArray files) {
        long id = store.nextId("posts");
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.add("title", JsonNull.INSTANCE);
        p.add("comments", comments(id, new JsonArray(), 0, 0, 0));
        setText(p, text);
        p.add("attached_files", block(files));
        p.addProperty("can_delete_post", true);
        p.add("likes", likes(new JsonArray()));
        p.addProperty("created_at", now());
        p.add("author", author(r.user()));
        p.addProperty("views_count", 0);
        p.add("shared_messages", block(new JsonArray()));
        p.addProperty("web_url", store.baseUrl() + "/UserItems/Details/" + id);
        p.addProperty("url", store.baseUrl() + "/api/v3/messages/by_id/" + id);
        p.addProperty("message_type", type);
        p.addProperty("is_manual", false);
        p.addProperty("is_editable", true);
        p.add("attached_wikies", block(new JsonArray()));
        for (String f : new String[] {"group", "attached_badge", "banner_data", "attached_link", "poll_data", "cc_users",
                "event_data", "announcement_images", "idea_data"}) p.add(f, JsonNull.INSTANCE);
        p.addProperty("is_pinned", false);
        p.addProperty("can_pin_unpin_post", false);
        JsonObject group = groupId == null || groupId.isJsonNull() ? null : store.find("groups", groupId.getAsLong());
        if (group != null) {
            JsonObject g = new JsonObject();
            for (String f : new String[] {"id", "title", "type"}) g.add(f, group.get(f));
            p.add("group", g);
        }
        return store.insert("posts", p);
    }

    private static JsonObject created(JsonObject post) {
        return ok("publication_id", post.get("id"));
    }

    /** Comments from..to of all, with a link to the older ones when there are any. */
    private JsonObject comments(long postId, JsonArray all, int from, int to, long userId) {
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject c = all.get(i).getAsJsonObject().deepCopy();
            c.addProperty("is_editable", c.getAsJsonObject("author").get("id").getAsLong() == userId);
            page.add(c);
        }
        JsonObject o = block(page);
        o.addProperty("count", all.size());
        o.addProperty("load_more_url", from == 0 ? null : store.baseUrl() + "/api/v3/comments/more/" + postId + "?before=" + id(all.get(from)));
        o.addProperty("count_remains", from);
        return o;
    }

    /** A post as the user sees it on its page: as in the lists, with its last page of comments. */
    private JsonObject view(JsonObject post, long userId, boolean plain) {
        JsonObject p = reader(post, userId);
        if (plain) p.addProperty("body_html", plain(post));
        JsonArray all = post.getAsJsonObject("comments").getAsJsonArray("data");
        p.add("comments", comments(id(post), all, Math.max(0, all.size() - PAGE), all.size(), userId));
        return p;
    }

    /**
     * What depends on the reader, as the feed's lists show it: whether they may edit and delete it, their votes,
     * the poll's voters unless it is anonymous, their answer to an event; the same for a shared post.
     */
    private JsonObject reader(JsonObject post, long me) {
        JsonObject p = post.deepCopy();
        boolean mine = p.getAsJsonObject("author").get("id").getAsLong() == me;
        p.addProperty("is_editable", mine);
        p.addProperty("can_delete_post", mine);
        if (p.get("poll_data").isJsonObject()) {
            boolean anonymous = p.getAsJsonObject("poll_data").get("is_anonymous_poll").getAsBoolean();
            for (JsonElement o : p.getAsJsonObject("poll_data").getAsJsonArray("options")) {
                JsonObject votes = o.getAsJsonObject().getAsJsonObject("votes");
                JsonArray details = new JsonArray();
                boolean voted = false;
                for (JsonElement v : votes.getAsJsonArray("data")) {
                    JsonObject u = store.require("users", v.getAsLong()), d = new JsonObject();
                    d.add("user_id", u.get("id"));
                    d.add("full_name", u.get("full_name"));
                    d.add("url_photo", u.get("photo"));
                    details.add(d);
                    voted |= v.getAsLong() == me;
                }
                votes.addProperty("count", details.size());
                votes.addProperty("is_voted", voted);
                o.getAsJsonObject().add("voted_user_details", anonymous ? JsonNull.INSTANCE : details);
                if (anonymous) votes.add("data", JsonNull.INSTANCE);
            }
        }
        if (p.get("event_data").isJsonObject()) {
            JsonObject event = p.getAsJsonObject("event_data");
            JsonElement answers = event.get("attendance");
            event.add("attending", answers == null ? JsonNull.INSTANCE : answers.getAsJsonObject().get(String.valueOf(me)));
        }
        JsonArray shared = p.getAsJsonObject("shared_messages").getAsJsonArray("data");
        for (int i = 0; i < shared.size(); i++) shared.set(i, reader(shared.get(i).getAsJsonObject(), me));
        return p;
    }

    /** The text a post or comment was written with; for seeded ones, their HTML as text. */
    private static String plain(JsonObject row) {
        if (row.has("text")) return row.get("text").getAsString();
        return row.get("body_html").getAsString().replaceAll("<br ?/?>", "\n").replaceAll("<[^>]+>", "")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private JsonObject edit(StubServer.Req r, boolean announcement) {
        JsonObject q = r.json();
        JsonObject post = own(store.require("posts", q.get("post_id").getAsLong()), r.userId());
        setText(post, str(q, "text"));
        if (announcement) post.add("title", q.get("title"));
        return ok("post", view(post, r.userId(), false));
    }

    /** Stores an uploaded file and answers its info; the groups helper serves it at its url. */
    private JsonObject upload(StubServer.Req r) {
        if (r.files.isEmpty()) throw bad("no file");
        String key = r.files.keySet().iterator().next();
        byte[] bytes = r.files.get(key);
        String name = r.fileNames.get(key);
        long id = Math.max(store.nextId("files"), store.blobs.keySet().stream().max(Long::compare).orElse(0L) + 1);
        store.blobs.put(id, bytes);
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("title", name);
        f.addProperty("extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "");
        f.addProperty("size", bytes.length);
        f.addProperty("url", store.baseUrl() + "/files/" + id);
        store.insert("files", f);
        JsonObject info = f.deepCopy();
        info.addProperty("id", String.valueOf(id));
        info.remove("url");
        return ok("file_info", info);
    }
}

package stubserver;

import static stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the backend's profiles: the full profile and CV, profile edits, avatar and photo frames,
 * followers, presence status, user complaints, rewards, the wallet, and the e-mail and push settings.
 * Profile fields beyond the user row's (names, languages, educations, work, accounts...) live on that row.
 */
public class UsersApi implements StubServer.Api {

    private static final int PAGE = 20;
    private static final String[] PUSH = {"post_reply", "postReply", "commented_post", "commentedPost", "comment_like",
            "commentLike", "post_like", "postLike", "comment_helpful", "commentHelpful", "comment_mentioned",
            "commentMentioned", "post_mentioned", "postMentioned", "add_to_group", "addToGroup", "invite_to_group",
            "inviteToGroup", "new_follower", "newFollower"};
    /** update_user's form fields and the user row's fields they set. */
    private static final String[][] FIELDS = {{"first_name", "first_name"}, {"last_name", "last_name"},
            {"subdivision", "subdivision_title"}, {"position", "position"}, {"date_Of_Birth", "birth_date"},
            {"about_Me", "about_me"}, {"hobby", "hobby"}, {"region", "region"}};

    private Store st;

    @Override
    public void register(StubServer s) {
        st = s.store;
        s.get("apigateway/api/users/profile", r -> ok("user", bigUser(st.require("users", Long.parseLong(r.require("id"))), r.userId())));
        s.get("apigateway/api/users/cv", r -> ok("data", Base64.getEncoder().encodeToString(cv(st.require("users", Long.parseLong(r.require("id")))))));
        s.post("api/v3/users/update_user", r -> {
            JsonObject u = r.user();
            for (String[] f : FIELDS) if (r.param(f[0]) != null) u.addProperty(f[1], r.param(f[0]));
            if (r.param("first_name") != null) {
                u.addProperty("full_name", (str(u, "last_name") + " " + str(u, "first_name")).trim());
                u.addProperty("full_name_short", str(u, "first_name"));
            }
            for (String f : new String[] {"phone_mobile", "phone_work"}) {
                if (r.param(f) != null) u.getAsJsonObject("contacts").addProperty(f, r.param(f));
            }
            return ok("user", user(u, u));
        });
        s.post("api/v2/users/upload_photo", r -> {
            JsonObject u = r.user();
            byte[] photo = r.files.get("file");
            if (photo == null || photo.length == 0) throw new StubServer.HttpError(400, StubServer.error("invalid_request", "no file"));
            long blob = st.blobs.keySet().stream().max(Long::compare).orElse(0L) + 1;
            st.blobs.put(blob, photo);
            for (String f : new String[] {"photo", "photo_x2", "photo_large_url", "thumbnail_url", "thumbnail_x2_url"}) {
                u.addProperty(f, st.baseUrl() + "/files/" + blob);
            }
            return ok();
        });
        s.get("api/v3/users/photo_layers", r -> ok("photo_layers", st.table("photolayers")));
        s.post("api/v3/users/set_photo_layer", r -> {
            JsonObject u = r.user();
            JsonElement id = r.json().get("photolayer_id");
            u.add("photolayer_url", id == null || id.isJsonNull() ? null : st.require("photolayers", id.getAsLong()).get("image_url"));
            return ok("user", user(u, u));
        });
        s.get("api/v2/users/followers/{id}", r -> {
            JsonObject me = r.user();
            List<JsonObject> all = followers(r.pathLong("id"));
            int page = Math.max(1, Integer.parseInt(r.param("page") == null ? "1" : r.param("page")));
            JsonArray users = new JsonArray();
            for (JsonObject u : all.subList(Math.min(all.size(), (page - 1) * PAGE), Math.min(all.size(), page * PAGE))) {
                users.add(user(u, me));
            }
            JsonObject o = ok("users", users);
            o.addProperty("has_more", all.size() > page * PAGE);
            return o;
        });
        s.get("api/v2/users/stats_by_id", r -> {
            r.user();
            return ok("user_statistics", obj("followers", followers(Long.parseLong(r.require("id"))).size()));
        });
        s.post("api/v3/users/update_presence_status", r -> {
            JsonObject u = r.user(), b = r.json();
            u.add("presence_status", b.get("text"));
            u.add("presence_status_icon", b.get("icon"));
            return ok();
        });
        s.post("api/v3/users/profile/languages", r -> set(r, "languages", r.json().get("languages")));
        s.post("api/v3/users/profile/educations", r -> set(r, "educations", r.json().get("educations")));
        s.post("api/v3/users/profile/works", r -> set(r, "work_experiences", r.json().get("work_experiences")));
        s.post("api/v3/users/profile/accounts", r -> set(r, "accounts", r.jsonElement()));
        s.post("api/v3/users/profile/hide_year_birth", r -> set(r, "is_hidden_year_birth_date", r.json().get("hide")));
        s.post("api/v3/settings/set_phone_mobile_visible", r ->
                set(r, "is_phone_hidden", new com.google.gson.JsonPrimitive(!r.json().get("is_visible").getAsBoolean())));
        s.post("api/v3/users/complain", r -> {
            JsonObject c = r.json();
            st.require("users", c.get("id").getAsLong());
            c.addProperty("from_user_id", r.userId());
            st.insert("user_complaints", c);
            return ok();
        });
        s.get("api/v3/badges/by_id/{id}", r -> {
            r.user();
            return ok("badge", st.require("badges", r.pathLong("id")));
        });
        s.get("apigateway/api/mobile/wallets/state", r -> ok("data", wallet(st, st.require("wallets", r.userId()))));
        s.get("apigateway/api/mobile/wallets/transactions/personal", r -> {
            long me = r.userId();
            List<JsonObject> all = st.where("transactions", t -> t.get("user_id").getAsLong() == me);
            all.sort((a, b) -> str(b, "creation_date").compareTo(str(a, "creation_date")));
            int page = Integer.parseInt(r.require("page")), size = Integer.parseInt(r.require("itemsPerPage"));
            JsonArray items = new JsonArray();
            all.subList(Math.min(all.size(), page * size), Math.min(all.size(), (page + 1) * size)).forEach(items::add);
            int pages = (all.size() + size - 1) / size;
            return ok("data", obj("items", items, "remain_pages", Math.max(0, pages - page - 1)));
        });
        s.get("apigateway/api/mobile/wallets/settings/text_settings/{alias}", r -> {
            r.user();
            String alias = r.path.get("alias");
            List<JsonObject> texts = st.where("wallet_texts", t -> alias.equals(str(t, "alias")));
            if (texts.isEmpty()) throw new StubServer.HttpError(404, StubServer.error("not_found", alias));
            return ok("data", obj("text", str(texts.get(0), "text")));
        });
        s.get("api/v3/settings/subscribe_notifications", r -> ok("data", emailSettings(r.userId())));
        s.post("api/v3/settings/update_subscribe_notifications", r -> {
            long me = r.userId();
            JsonObject e = r.json();
            e.addProperty("id", me);
            e.addProperty("user_id", me);
            st.remove("email_settings", me);
            st.insert("email_settings", e);
            return ok();
        });
        s.get("api/v3/settings/GetPushNotifications", r -> ok("settings", pushSettings(r.userId())));
        s.post("api/v3/settings/pushnotifications", r -> {
            JsonObject p = pushSettings(r.userId());
            for (int i = 0; i < PUSH.length; i += 2) {
                if (r.param(PUSH[i + 1]) != null) p.addProperty(PUSH[i], Boolean.parseBoolean(r.param(PUSH[i + 1])));
            }
            return ok();
        });
    }

    /** The user as UserResponse.User reads it, seen by the viewer. */
    private static JsonObject user(JsonObject u, JsonObject viewer) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : u.entrySet()) {
            if (!e.getKey().matches("password|snils|following|first_name|last_name|languages|educations|work_experiences|accounts")) {
                o.add(e.getKey(), e.getValue());
            }
        }
        o.addProperty("is_followed_by_current_user", follows(viewer, u.get("id").getAsLong()));
        return o;
    }

    /** The full profile (BigUser); a hidden mobile phone is shown to its owner only. */
    private JsonObject bigUser(JsonObject u, long viewer) {
        long id = u.get("id").getAsLong();
        JsonObject c = u.getAsJsonObject("contacts");
        boolean hidden = bool(u, "is_phone_hidden");
        JsonArray received = new JsonArray();
        for (JsonElement b : arr(u, "badges")) {
            JsonObject badge = b.getAsJsonObject();
            received.add(obj("id", badge.get("id"), "count", badge.get("count"), "image_url", badge.get("icon")));
        }
        long groups = st.where("groups", g -> g.has("members") && g.getAsJsonArray("members").contains(u.get("id"))).size();
        return obj("first_name", str(u, "first_name"), "last_name", str(u, "last_name"),
                "subdivision", u.get("subdivision_title"), "position", u.get("position"), "region", u.get("region"),
                "info", obj("about_me", u.get("about_me"), "hobby", u.get("hobby"), "languages", u.get("languages"),
                        "birth_date", u.get("birth_date"), "is_hidden_year_birth_date", bool(u, "is_hidden_year_birth_date"),
                        "educations", arr(u, "educations"), "work_experiences", arr(u, "work_experiences")),
                "contacts", obj("phone", hidden && viewer != id ? null : c.get("phone_mobile"), "work_phone", c.get("phone_work"),
                        "email", c.get("email"), "accounts", arr(u, "accounts"), "is_phone_hidden", hidden),
                "counters", obj("followers", followers(id).size(), "groups", groups),
                "badges", obj("received", received));
    }

    /** A PDF of one page listing the resume, its text in Latin letters (the standard PDF fonts have no Cyrillic). */
    private static byte[] cv(JsonObject u) {
        StringBuilder lines = new StringBuilder(line(str(u, "full_name"), 16)).append(line(str(u, "position"), 12))
                .append(line(str(u, "subdivision_title"), 12)).append(line("Education", 14));
        for (JsonElement e : arr(u, "educations")) {
            JsonObject o = e.getAsJsonObject();
            lines.append(line(str(o, "title") + ", " + str(o, "description") + ", " + str(o, "date_completion"), 12));
        }
        lines.append(line("Work", 14));
        for (JsonElement e : arr(u, "work_experiences")) {
            JsonObject o = e.getAsJsonObject();
            lines.append(line(str(o, "title") + ", " + str(o, "position") + ", " + str(o, "description"), 12));
        }
        String content = "BT /F1 12 Tf 50 800 Td 16 TL " + lines + "ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String line(String text, int size) {
        String[] lat = {"a", "b", "v", "g", "d", "e", "zh", "z", "i", "i", "k", "l", "m", "n", "o", "p", "r", "s", "t",
                "u", "f", "kh", "ts", "ch", "sh", "shch", "", "y", "", "e", "yu", "ya"};
        StringBuilder out = new StringBuilder();
        for (char ch : text.toCharArray()) {
            char lower = Character.toLowerCase(ch);
            String t = lower >= 'а' && lower <= 'я' ? lat[lower - 'а'] : lower == 'ё' ? "e" : ch < 128 ? String.valueOf(ch) : "?";
            if (ch != lower && !t.isEmpty()) t = Character.toUpperCase(t.charAt(0)) + t.substring(1);
            out.append(t.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"));
        }
        return "/F1 " + size + " Tf (" + out + ") ' ";
    }

    private List<JsonObject> followers(long id) {
        st.require("users", id);
        return st.where("users", u -> follows(u, id));
    }

    private static boolean follows(JsonObject u, long id) {
        for (JsonElement f : arr(u, "following")) if (f.getAsLong() == id) return true;
        return false;
    }

    /** My e-mail settings, with one switch for each group I am in (on unless I turned it off). */
    private JsonObject emailSettings(long me) {
        JsonObject e = st.find("email_settings", me);
        if (e == null) {
            e = obj("id", me, "user_id", me, "activity_type", null, "group_notifications", new JsonArray());
            for (String f : new String[] {"mention_me_in_message", "receive_replies", "receive_private_message",
                    "invited_to_group", "get_new_followers", "new_message_in_my_followers", "new_message_in_all_site",
                    "liked_posted_message"}) e.addProperty("subscribe_" + f, true);
            st.insert("email_settings", e);
        }
        JsonArray groups = new JsonArray();
        for (JsonObject g : st.where("groups", g -> g.has("members") && g.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(me)))) {
            boolean on = true;
            for (JsonElement n : arr(e, "group_notifications")) {
                JsonObject o = n.getAsJsonObject();
                if (o.get("group_id").getAsLong() == g.get("id").getAsLong()) on = o.get("subscribe_new_message").getAsBoolean();
            }
            groups.add(obj("group_id", g.get("id"), "group_name", g.get("title"), "subscribe_new_message", on));
        }
        e.add("group_notifications", groups);
        return e;
    }

    /** My push settings row (every event on until changed). */
    private JsonObject pushSettings(long me) {
        JsonObject p = st.find("push_settings", me);
        if (p == null) {
            p = obj("id", me);
            for (int i = 0; i < PUSH.length; i += 2) p.addProperty(PUSH[i], true);
            st.insert("push_settings", p);
        }
        return p;
    }

    private static JsonObject set(StubServer.Req r, String field, JsonElement value) {
        if (value == null) throw new StubServer.HttpError(400, StubServer.error("invalid_request", "missing " + field));
        r.user().add(field, value);
        return ok();
    }

    /** A user's wallet row (when he has none, only its settings) in the currency of the network; none where it has no currency. */
    static JsonObject wallet(Store st, JsonObject row) {
        JsonElement currency = st.table("networks").get(0).get("wallet_settings");
        if (currency == null) return null;
        JsonObject w = row == null ? new JsonObject() : row.deepCopy();
        w.add("settings", currency);
        return w;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonArray arr(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static boolean bool(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}

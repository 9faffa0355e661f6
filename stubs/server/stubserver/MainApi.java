package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the backend of the main screen: notifications ("notifications": user_id and the
 * NotificationResponse fields), colleagues and following (each user's "following" ids), who has an app
 * ("installed_apps" of a user), the web apps by alias ("apps") and the search over people, posts, groups,
 * topics, wiki pages and files (the other areas' tables, shown through their views).
 */
public class MainApi implements StubServer.Api {

    private static final int PAGE = 20;

    private Store st;

    @Override
    public void register(StubServer s) {
        st = s.store;
        s.get("api/v2/notifications/get_last_network_notifications", r -> {
            long me = r.userId();
            List<JsonObject> mine = st.where("notifications", n -> n.get("user_id").getAsLong() == me);
            mine.sort(Comparator.comparing((JsonObject n) -> n.get("last_modified_at").getAsString()).reversed());
            JsonArray list = new JsonArray();
            mine.stream().limit(Integer.parseInt(r.require("count"))).forEach(n -> {
                JsonObject o = n.deepCopy();
                o.remove("user_id");
                list.add(o);
            });
            JsonObject o = ok();
            o.add("notifications", list);
            o.addProperty("total_unread_count", mine.stream().filter(n -> !n.get("is_read").getAsBoolean()).count());
            return o;
        });
        s.post("api/v2/notifications/mark_as_read", r -> {
            long me = r.userId();
            List<String> ids = r.params.getOrDefault("notification_ids", List.of());
            for (JsonObject n : st.where("notifications", n -> n.get("user_id").getAsLong() == me
                    && ids.contains(n.get("id").getAsString()))) n.addProperty("is_read", true);
            return ok();
        });

        s.get("api/v2/users/all", r -> {
            int page = Integer.parseInt(r.require("page"));
            List<JsonObject> all = st.where("users", u -> u.get("is_active").getAsBoolean());
            JsonObject o = users(r, all.stream().skip((long) (page - 1) * PAGE).limit(PAGE));
            boolean more = page * PAGE < all.size();
            o.addProperty("has_more", more);
            o.addProperty("load_more_url", more ? st.baseUrl() + "/api/v2/users/all?page=" + (page + 1) : null);
            return o;
        });
        s.post("api/v2/users/by_ids", r -> users(r, r.params.getOrDefault("ids", List.of()).stream()
                .map(id -> st.require("users", Long.parseLong(id)))));
        s.get("api/v2/users/autocomplete", r -> users(r, st.where("users", u -> u.get("is_active").getAsBoolean()
                && matches(r.param("search_text"), u, "full_name", "login")).stream()));
        s.get("api/v2/users/following/{userId}", r -> {
            List<Long> ids = following(st.require("users", r.pathLong("userId")));
            int page = Integer.parseInt(r.require("page"));
            JsonObject o = users(r, ids.stream().skip((long) (page - 1) * PAGE).limit(PAGE).map(id -> st.require("users", id)));
            o.addProperty("has_more", page * PAGE < ids.size());
            return o;
        });
        s.get("api/v2/users/follow/{id}", r -> follow(r, true));
        s.get("api/v2/users/unfollow/{id}", r -> follow(r, false));
        s.post("api/v3/users/get_users_installed_app", r -> {
            long me = r.userId();
            return users(r, st.where("users", u -> u.get("id").getAsLong() != me && u.has("installed_apps")
                    && u.getAsJsonArray("installed_apps").toString().contains("\"" + r.require("app_name") + "\"")).stream());
        });

        s.get("api/v3/appsUrl/get_by_alias", r -> {
            JsonObject app = st.where("apps", a -> a.get("alias").getAsString().equals(r.require("alias"))).stream()
                    .findFirst().orElseThrow(() -> new StubServer.HttpError(404, StubServer.error("not_found", "Приложение не найдено")));
            JsonObject o = ok();
            o.add("data", app);
            return o;
        });

        s.get("api/v2/search/autocomplete", r -> {
            String text = r.param("autocomplete_text");
            long me = r.userId();
            JsonObject o = new JsonObject();
            o.add("users", found(st.where("users", u -> matches(text, u, "full_name", "position")).stream().map(u -> user(st, u, me))));
            o.add("user_items", found(st.where("posts", p -> matches(text, p, "title", "body_html", "text")).stream()
                    .map(p -> FeedApi.view(st, p, me))));
            o.add("groups", found(st.where("groups", g -> GroupsApi.visible(g, me) && matches(text, g, "title", "description"))
                    .stream().map(g -> GroupsApi.group(g, me))));
            o.add("tags", found(st.where("topics", t -> matches(text, t, "title", "label")).stream()));
            o.add("wikies", found(st.where("wikies", w -> matches(text, w, "name", "body_short_text")).stream().map(w -> {
                JsonObject c = w.deepCopy();
                c.remove("body_html");
                return c;
            })));
            o.add("files", found(st.where("doc_files", f -> matches(text, f, "name")).stream().map(f -> GroupsApi.attachment(st, f))));
            JsonObject res = ok();
            res.add("search_results", o);
            return res;
        });
    }

    /** Whether any of the fields holds the text (its HTML tags left out), ignoring case; a blank text finds nothing. */
    private static boolean matches(String text, JsonObject row, String... fields) {
        if (text == null || text.isBlank()) return false;
        for (String f : fields) {
            JsonElement v = row.get(f);
            if (v != null && v.isJsonPrimitive() && v.getAsString().replaceAll("<[^>]*>", "").toLowerCase()
                    .contains(text.trim().toLowerCase())) return true;
        }
        return false;
    }

    private static JsonObject found(Stream<JsonObject> rows) {
        JsonArray items = new JsonArray();
        rows.forEach(items::add);
        JsonObject o = new JsonObject();
        o.add("items", items);
        o.addProperty("count", items.size());
        return o;
    }

    private Object follow(StubServer.Req r, boolean follow) {
        JsonObject me = r.user();
        long id = st.require("users", r.pathLong("id")).get("id").getAsLong();
        List<Long> ids = following(me);
        ids.remove(id);
        if (follow) ids.add(id);
        JsonArray a = new JsonArray();
        ids.forEach(a::add);
        me.add("following", a);
        return ok();
    }

    private static List<Long> following(JsonObject user) {
        List<Long> ids = new ArrayList<>();
        if (user.has("following")) for (JsonElement e : user.getAsJsonArray("following")) ids.add(e.getAsLong());
        return ids;
    }

    /** The user as the reader sees him (UserResponse.User): with whether the reader follows him, no secrets. */
    public static JsonObject user(Store st, JsonObject row, long me) {
        JsonObject u = row.deepCopy();
        u.remove("password");
        u.remove("phone");
        u.addProperty("is_followed_by_current_user", following(st.require("users", me)).contains(row.get("id").getAsLong()));
        return u;
    }

    private JsonObject users(StubServer.Req r, Stream<JsonObject> rows) {
        long me = r.userId();
        JsonArray list = new JsonArray();
        rows.forEach(u -> list.add(user(st, u, me)));
        JsonObject o = ok();
        o.add("users", list);
        return o;
    }
}

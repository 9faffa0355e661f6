package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The stand-in backend's endpoints of one area: references and custom pages with the web pages they show, support
 * requests, links' aliases (users, groups, files) and the devices registered for pushes.
 */
public class MiscApi implements StubServer.Api {

    @Override
    public void register(StubServer s) {
        Store store = s.store;

        s.get("api/v2/MobileIntranet/FavoritesJson", req -> {
            req.user();
            JsonObject out = ok();
            out.add("categories", array(store.table("reference_categories")));
            return out;
        });

        s.get("api/v2/MobileIntranet/custom_pages", req -> {
            req.user();
            int size = Integer.parseInt(req.require("page_size"));
            int from = (Integer.parseInt(req.require("page")) - 1) * size;
            List<JsonObject> pages = store.table("custom_pages");
            JsonObject data = new JsonObject();
            data.add("pages", array(pages.subList(Math.min(from, pages.size()), Math.min(from + size, pages.size()))));
            JsonObject out = ok();
            out.add("data", data);
            return out;
        });

        s.get("api/v3/pages/by_alias", req -> {
            req.user();
            JsonObject page = one(store.where("web_pages", p -> p.get("alias").getAsString().equalsIgnoreCase(req.require("alias"))));
            String html = "<html><head><meta charset=\"utf-8\"><title>" + page.get("title").getAsString() + "</title></head><body>"
                    + page.get("html").getAsString() + "</body></html>";
            return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });

        s.post("api/v2/tools/send_to_support", req -> {
            req.require("email");
            JsonObject row = new JsonObject();
            JsonObject user = store.userByToken(req.token());
            row.add("user_id", user == null ? null : user.get("id"));
            for (String name : new String[] {"application_name", "company_title", "email", "phone_number", "login"}) {
                row.addProperty(name, req.param(name));
            }
            row.addProperty("text", req.require("text"));
            store.insert("support_requests", row);
            return ok();
        });

        s.get("api/v3/users/alias", req -> {
            req.user();
            JsonObject user = one(store.where("users", u -> alias(u).equalsIgnoreCase(req.require("alias")))).deepCopy();
            user.remove("password");
            user.remove("phone");
            JsonObject out = ok();
            out.add("user", user);
            return out;
        });

        s.get("api/v3/groups/alias", req -> {
            req.user();
            JsonObject out = ok();
            out.add("group", one(store.where("groups", g -> alias(g).equalsIgnoreCase(req.require("alias")))));
            return out;
        });

        // A file of the stand-in's "files" table (uploads: id, title, extension, size, url).
        s.get("api/v3/Files/Details_by_id", req -> {
            req.user();
            String id = req.require("file_id");
            JsonObject file = one(store.where("files", f -> f.get("id").getAsString().equals(id)));
            JsonObject info = new JsonObject();
            info.addProperty("file_id", file.get("id").getAsLong());
            info.addProperty("id", id);
            info.add("name", file.get("title"));
            info.add("type", file.get("extension"));
            info.add("url", file.get("url"));
            info.addProperty("auth_token", req.token());
            JsonObject out = ok();
            out.add("file_info", info);
            return out;
        });

        s.post("api/v2/notifications/register_android_device", req -> {
            long userId = req.userId();
            String token = req.require("registration_id");
            store.table("push_devices").removeIf(d -> d.get("registration_id").getAsString().equals(token));
            JsonObject row = new JsonObject();
            row.addProperty("user_id", userId);
            row.addProperty("registration_id", token);
            row.addProperty("app_name", req.param("app_name"));
            row.addProperty("package_id", req.param("package_id"));
            store.insert("push_devices", row);
            return ok();
        });

        s.post("api/v2/notifications/unregister_android_device", req -> {
            String token = req.require("registration_id");
            store.table("push_devices").removeIf(d -> d.get("registration_id").getAsString().equals(token));
            return ok();
        });
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private static String alias(JsonObject row) {
        return row.has("main_alias") && !row.get("main_alias").isJsonNull() ? row.get("main_alias").getAsString() : "";
    }

    private static JsonObject one(List<JsonObject> rows) {
        if (rows.isEmpty()) throw new StubServer.HttpError(404, StubServer.error("not_found", "no such object"));
        return rows.get(0);
    }
}

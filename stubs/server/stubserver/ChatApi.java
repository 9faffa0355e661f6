package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The chat's endpoints (MessagesService). Chats are stored in "chats" in the ChatModel shape less what differs
 * per reader (is_in_chain, muted, unread count, users, last message), which is worked out from "members" and
 * "muted_by"; messages in "messages" in the MessageModel shape with "read_by" (who read it) instead of the status.
 * What is stored is pushed through {@link ChatHub} to the chat's members, as the backend's hub does.
 */
public class ChatApi implements StubServer.Api {

    private static final String[] USER_FIELDS = {"id", "login", "position", "created_at", "url", "full_name", "is_active",
            "web_url", "thumbnail_url", "thumbnail_x2_url", "photo_large_url", "main_alias"};
    private Store store;
    private ChatHub hub;

    @Override
    public void register(StubServer s) {
        store = s.store;
        hub = ChatHub.serve(store);
        s.get("api/privatemessages/active", r -> {
            JsonArray chats = new JsonArray();
            store.table("chats").stream().filter(c -> has(c, "members", r.userId()))
                    .sorted(Comparator.comparingLong(c -> -last(c.get("id").getAsLong()))).forEach(c -> chats.add(chatView(c, r.userId())));
            return page(chats);
        });
        s.get("api/privatemessages/unread", r -> {
            JsonArray ids = new JsonArray();
            for (JsonObject c : store.table("chats")) {
                if (has(c, "members", r.userId()) && unread(c, r.userId()) > 0) ids.add(c.get("id"));
            }
            return ok("data", ids);
        });
        s.get("api/privatemessages/chain_by_id/{id}", r -> ok("chat", chatView(member(r, r.pathLong("id")), r.userId())));
        s.get("api/privatemessages/chain_by_user_id/{id}", r -> {
            JsonObject chat = privateChat(r.userId(), r.pathLong("id"));
            if (chat == null) throw new StubServer.HttpError(404, StubServer.error("not_found", "Чата ещё нет"));
            return ok("chat", chatView(chat, r.userId()));
        });
        s.get("api/privatemessages/chain/{id}", r -> page(messages(member(r, r.pathLong("id")), r.userId(), null)));
        s.get("api/v2.1/messages/search", r -> page(messages(member(r, Long.parseLong(r.require("chain_id"))), r.userId(),
                r.require("term").toLowerCase(Locale.ROOT))));
        s.get("api/v2.1/messages/{id}", r -> page(messages(member(r, r.pathLong("id")), r.userId(), null)));
        s.get("api/v2.1/chains/attachments", this::attachments);
        s.get("api/privatemessages/get_sticker_sets", r -> ok("sticker_sets", list("sticker_sets")));

        s.post("api/privatemessages/create_private", r -> {
            JsonObject q = r.json();
            JsonObject chat = openPrivate(r.userId(), q.get("user_id").getAsLong());
            send(chat, r.userId(), q.get("message").getAsString(), q.get("payload"), q.get("file_ids"));
            return ok("chat", chatView(chat, r.userId()));
        });
        s.post("api/privatemessages/send_sticker_to_contact", r -> {
            JsonObject q = r.json();
            JsonObject chat = openPrivate(r.userId(), q.get("user_id").getAsLong());
            sticker(chat, r.userId(), q);
            return ok("chat", chatView(chat, r.userId()));
        });
        s.post("api/privatemessages/create_group", r -> {
            JsonObject q = r.json();
            JsonArray members = new JsonArray();
            members.add(r.userId());
            for (JsonElement id : q.getAsJsonArray("user_ids")) if (!members.contains(id)) members.add(id);
            JsonObject chat = chat(q.get("title").getAsString(), true, members);
            chat.getAsJsonArray("admin_list").add(r.userId());
            for (JsonElement m : members) hub.push(m.getAsLong(), "create_chat", chatView(chat, m.getAsLong()));
            system(chat, r.userId(), "create_group", name(r.userId()) + " создал(а) чат «" + q.get("title").getAsString() + "»");
            return ok("chat", chatView(chat, r.userId()));
        });
        s.post("api/privatemessages/reply", r -> {
            JsonObject q = r.json();
            return answer(send(member(r, q.get("chain_id").getAsLong()), r.userId(), q.get("message").getAsString(),
                    q.get("payload"), q.get("file_ids")), r.userId());
        });
        s.post("api/privatemessages/quote", r -> {
            JsonObject q = r.json();
            JsonObject chat = member(r, q.get("chain_id").getAsLong());
            JsonObject quoted = message(chat, q.get("quote_message_id").getAsLong());
            JsonArray files = new JsonArray();
            if (r.params.containsKey("file_ids")) r.params.get("file_ids").forEach(files::add);
            JsonObject m = insert(chat, r.userId(), "quote", q.get("message").getAsString(), q.get("payload"), files);
            m.add("original_message", view(quoted, r.userId()));
            return answer(push(chat, m), r.userId());
        });
        s.post("api/v2.1/messages/send_forwards", r -> {
            JsonObject q = r.json();
            JsonObject chat = member(r, q.get("chain_id").getAsLong());
            JsonArray forwards = new JsonArray();
            for (JsonElement id : q.getAsJsonArray("forwards")) {
                JsonObject original = store.require("messages", id.getAsLong());
                member(r, original.get("chain_id").getAsLong());
                forwards.add(view(original, r.userId()));
            }
            JsonElement text = q.get("message");
            JsonObject m = insert(chat, r.userId(), "forwards", text == null || text.isJsonNull() ? null : text.getAsString(), q.get("payload"), null);
            m.add("forward_messages", forwards);
            return answer(push(chat, m), r.userId());
        });
        s.post("api/privatemessages/send_sticker_to_chain", r -> {
            JsonObject q = r.json();
            return answer(sticker(member(r, q.get("chain_id").getAsLong()), r.userId(), q), r.userId());
        });
        s.post("api/v2.1/messages/send_activated_button", r -> {
            JsonObject q = r.json();
            JsonObject chat = member(r, q.get("chain_id").getAsLong());
            message(chat, q.get("message_id").getAsLong());
            return answer(send(chat, r.userId(), q.get("text").getAsString(), q.get("payload"), null), r.userId());
        });
        s.put("api/privatemessages/messages", r -> {
            JsonObject q = r.json();
            JsonObject m = own(r, q.get("message_id").getAsLong());
            m.addProperty("body_html", html(q.get("message").getAsString()));
            m.addProperty("updated_at", OffsetDateTime.now().toString());
            JsonObject chat = store.require("chats", m.get("chain_id").getAsLong());
            for (long member : ids(chat)) hub.push(member, "mobile_update_message", view(m, member));
            return answer(m, r.userId());
        });
        s.delete("api/privatemessages/messages", r -> {
            JsonObject q = r.json();
            JsonObject chat = member(r, q.get("chain_id").getAsLong());
            for (JsonElement id : q.getAsJsonArray("message_ids")) own(r, id.getAsLong());
            for (JsonElement id : q.getAsJsonArray("message_ids")) store.remove("messages", id.getAsLong());
            for (long member : ids(chat)) hub.push(member, "deleted_messages", q);
            return ok(null, null);
        });
        s.post("api/privatemessages/markasread", r -> {
            List<Long> chats = new ArrayList<>();
            for (String id : r.params.getOrDefault("ids", List.of())) {
                JsonObject m = store.require("messages", Long.parseLong(id));
                JsonObject chat = member(r, m.get("chain_id").getAsLong());
                if (!has(m, "read_by", r.userId())) m.getAsJsonArray("read_by").add(r.userId());
                if (!chats.contains(chat.get("id").getAsLong())) chats.add(chat.get("id").getAsLong());
            }
            for (long chatId : chats) {
                JsonObject event = new JsonObject();
                event.addProperty("user_id", r.userId());
                event.addProperty("chain_id", chatId);
                for (long member : ids(store.require("chats", chatId))) hub.push(member, "marked_as_read", event);
            }
            return ok(null, null);
        });

        s.post("api/privatemessages/rename_chain", r -> {
            JsonObject q = r.json();
            JsonObject chat = admin(r, q.get("chain_id").getAsLong());
            chat.add("title", q.get("title"));
            system(chat, r.userId(), "title_update", name(r.userId()) + " изменил(а) название чата на «" + q.get("title").getAsString() + "»");
            return ok(null, null);
        });
        s.post("api/privatemessages/upload_chain_avatar", r -> {
            JsonObject chat = admin(r, Long.parseLong(r.require("chain_id").replace("\"", "")));
            if (r.files.isEmpty()) throw new StubServer.HttpError(400, StubServer.error("invalid_request", "Нет файла"));
            String key = r.files.keySet().iterator().next();
            long id = store.nextId("files");
            store.blobs.put(id, r.files.get(key));
            String name = r.fileNames.get(key);
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("title", name);
            f.addProperty("extension", name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            f.addProperty("size", r.files.get(key).length);
            f.addProperty("url", store.baseUrl() + "/files/" + id);
            store.insert("files", f);
            chat.add("chain_avatar_large", f.get("url"));
            system(chat, r.userId(), "avatar_update", name(r.userId()) + " изменил(а) фото чата");
            return ok("chain_avatar_large", f.get("url"));
        });
        s.post("api/privatemessages/add_participant", r -> {
            JsonObject q = r.json();
            JsonObject chat = admin(r, q.get("chain_id").getAsLong());
            List<String> names = new ArrayList<>();
            for (JsonElement id : q.getAsJsonArray("user_ids")) {
                if (has(chat, "members", id.getAsLong())) continue;
                chat.getAsJsonArray("members").add(store.require("users", id.getAsLong()).get("id"));
                names.add(name(id.getAsLong()));
                hub.push(id.getAsLong(), "create_chat", chatView(chat, id.getAsLong()));
            }
            return answer(system(chat, r.userId(), "add_participant", name(r.userId()) + " добавил(а) в чат: " + String.join(", ", names)), r.userId());
        });
        s.post("api/privatemessages/remove_participant", r -> {
            JsonObject q = r.json();
            JsonObject chat = admin(r, q.get("chain_id").getAsLong());
            List<String> names = new ArrayList<>();
            for (JsonElement id : q.getAsJsonArray("user_ids")) {
                if (chat.getAsJsonArray("members").remove(id)) names.add(name(id.getAsLong()));
                chat.getAsJsonArray("admin_list").remove(id);
            }
            return answer(system(chat, r.userId(), "remove_participant", name(r.userId()) + " исключил(а) из чата: " + String.join(", ", names)), r.userId());
        });
        s.post("api/privatemessages/add_to_chain_admins", r -> {
            JsonObject q = r.json();
            JsonObject chat = admin(r, q.get("chain_id").getAsLong());
            if (!has(chat, "members", q.get("user_id").getAsLong())) throw new StubServer.HttpError(400, StubServer.error("invalid_request", "Не участник чата"));
            if (!has(chat, "admin_list", q.get("user_id").getAsLong())) chat.getAsJsonArray("admin_list").add(q.get("user_id"));
            system(chat, r.userId(), "add_new_admin", name(r.userId()) + " назначил(а) администратором: " + name(q.get("user_id").getAsLong()));
            return ok(null, null);
        });
        s.delete("api/privatemessages/remove_from_chain_admins", r -> {
            JsonObject q = r.json();
            admin(r, q.get("chain_id").getAsLong()).getAsJsonArray("admin_list").remove(q.get("user_id"));
            return ok(null, null);
        });
        s.put("api/v2.1/chains/notification", r -> {
            JsonObject q = r.json();
            JsonArray muted = member(r, q.get("chain_id").getAsLong()).getAsJsonArray("muted_by");
            muted.remove(new JsonPrimitive(r.userId()));
            if (q.get("muted").getAsBoolean()) muted.add(r.userId());
            return ok(null, null);
        });
        s.delete("api/v2.1/chains/users/exit/{id}", r -> {
            JsonObject chat = member(r, r.pathLong("id"));
            chat.getAsJsonArray("members").remove(new JsonPrimitive(r.userId()));
            chat.getAsJsonArray("admin_list").remove(new JsonPrimitive(r.userId()));
            system(chat, r.userId(), "self_remove", name(r.userId()) + " покинул(а) чат");
            return ok(null, null);
        });
        s.delete("api/privatemessages/delete/{id}", r -> {
            JsonObject chat = member(r, r.pathLong("id"));
            if (chat.get("is_group_chain").getAsBoolean()) admin(r, r.pathLong("id"));
            store.remove("chats", r.pathLong("id"));
            store.table("messages").removeIf(m -> m.get("chain_id").getAsLong() == r.pathLong("id"));
            return ok(null, null);
        });
    }

    private static JsonObject page(JsonArray data) {
        JsonObject o = ok("data", data);
        o.add("additional", new JsonObject());
        return o;
    }

    private JsonObject answer(JsonObject m, long reader) {
        return ok("message", view(m, reader));
    }

    private JsonArray list(String table) {
        JsonArray a = new JsonArray();
        store.table(table).forEach(a::add);
        return a;
    }

    private static boolean has(JsonObject row, String list, long id) {
        return row.getAsJsonArray(list).contains(new JsonPrimitive(id));
    }

    private static List<Long> ids(JsonObject chat) {
        List<Long> ids = new ArrayList<>();
        chat.getAsJsonArray("members").forEach(e -> ids.add(e.getAsLong()));
        return ids;
    }

    private String name(long userId) {
        return store.require("users", userId).get("full_name").getAsString();
    }

    /** The chat, when the user is one of its members. */
    private JsonObject member(StubServer.Req r, long chatId) {
        JsonObject chat = store.require("chats", chatId);
        if (!has(chat, "members", r.userId())) throw new StubServer.HttpError(403, StubServer.error("forbidden", "Вы не участник этого чата"));
        return chat;
    }

    /** The chat, when the user administers it. */
    private JsonObject admin(StubServer.Req r, long chatId) {
        JsonObject chat = member(r, chatId);
        if (!has(chat, "admin_list", r.userId())) throw new StubServer.HttpError(403, StubServer.error("forbidden", "Это может только администратор чата"));
        return chat;
    }

    /** The message of this chat. */
    private JsonObject message(JsonObject chat, long id) {
        JsonObject m = store.require("messages", id);
        if (m.get("chain_id").getAsLong() != chat.get("id").getAsLong()) throw new StubServer.HttpError(404, StubServer.error("not_found", "Нет такого сообщения"));
        return m;
    }

    /** The user's own message. */
    private JsonObject own(StubServer.Req r, long id) {
        JsonObject m = store.require("messages", id);
        if (m.get("author_id").getAsLong() != r.userId()) throw new StubServer.HttpError(403, StubServer.error("forbidden", "Можно менять только свои сообщения"));
        return m;
    }

    /** The one-to-one chat of a and b, no one else in it (a chat of a with himself when b is a). */
    private JsonObject privateChat(long a, long b) {
        for (JsonObject c : store.table("chats")) {
            if (!c.get("is_group_chain").getAsBoolean() && has(c, "members", a) && has(c, "members", b)
                    && ids(c).stream().allMatch(id -> id == a || id == b)) return c;
        }
        return null;
    }

    /** The one-to-one chat of the two, made and announced to both when there is none yet. */
    private JsonObject openPrivate(long self, long other) {
        JsonObject chat = privateChat(self, other);
        if (chat != null) return chat;
        JsonArray members = new JsonArray();
        members.add(self);
        members.add(store.require("users", other).get("id"));
        chat = chat(null, false, members);
        for (long member : ids(chat)) hub.push(member, "create_chat", chatView(chat, member));
        return chat;
    }

    private JsonObject chat(String title, boolean group, JsonArray members) {
        JsonObject c = new JsonObject();
        long id = store.nextId("chats");
        c.addProperty("id", id);
        c.addProperty("chain_id", id);
        c.addProperty("title", title);
        c.add("chain_avatar_large", JsonNull.INSTANCE);
        c.addProperty("is_group_chain", group);
        c.add("admin_list", new JsonArray());
        c.add("members", members);
        c.add("muted_by", new JsonArray());
        JsonObject settings = new JsonObject();
        settings.addProperty("is_editable", true);
        c.add("settings", settings);
        return store.insert("chats", c);
    }

    private List<JsonObject> messagesOf(long chatId) {
        List<JsonObject> list = store.where("messages", m -> m.get("chain_id").getAsLong() == chatId);
        list.sort(Comparator.comparingLong((JsonObject m) -> m.get("id").getAsLong()).reversed());
        return list;
    }

    private long last(long chatId) {
        List<JsonObject> list = messagesOf(chatId);
        return list.isEmpty() ? 0 : list.get(0).get("id").getAsLong();
    }

    private long unread(JsonObject chat, long reader) {
        return messagesOf(chat.get("id").getAsLong()).stream()
                .filter(m -> m.get("author_id").getAsLong() != reader && !has(m, "read_by", reader)).count();
    }

    /** The chat as this reader sees it. */
    private JsonObject chatView(JsonObject chat, long reader) {
        JsonObject v = chat.deepCopy();
        JsonArray members = (JsonArray) v.remove("members");
        JsonArray muted = (JsonArray) v.remove("muted_by");
        v.addProperty("is_in_chain", members.contains(new JsonPrimitive(reader)));
        v.addProperty("muted", muted.contains(new JsonPrimitive(reader)));
        v.addProperty("unread_messages_count", unread(chat, reader));
        JsonArray users = new JsonArray();
        for (JsonElement id : members) {
            JsonObject u = store.require("users", id.getAsLong());
            JsonObject cu = new JsonObject();
            for (String f : USER_FIELDS) cu.add(f, u.get(f));
            users.add(cu);
        }
        v.add("users", users);
        List<JsonObject> messages = messagesOf(chat.get("id").getAsLong());
        if (!messages.isEmpty()) {
            JsonObject m = view(messages.get(0), reader);
            JsonObject last = new JsonObject();
            last.add("id", m.get("author_id"));
            last.add("message_id", m.get("id"));
            last.add("text", m.get("body_html"));
            last.add("created_at", m.get("created_at"));
            last.add("read_status", m.get("status"));
            last.add("message_type", m.get("message_type"));
            v.add("last_message", last);
        }
        return v;
    }

    /** The message as this reader sees it: its author and whether it was read. */
    private JsonObject view(JsonObject message, long reader) {
        JsonObject v = message.deepCopy();
        JsonArray readBy = (JsonArray) v.remove("read_by");
        long author = v.get("author_id").getAsLong();
        boolean read = author == reader ? readBy.size() > 1 : readBy.contains(new JsonPrimitive(reader));
        v.addProperty("status", read ? "read" : "unread");
        JsonObject u = store.require("users", author);
        v.add("author_full_name", u.get("full_name"));
        v.add("author_avatar_url", u.get("thumbnail_url"));
        v.add("author_alias", u.get("main_alias"));
        return v;
    }

    /** The messages of the chat, newest first; with a term only those whose text has it. */
    private JsonArray messages(JsonObject chat, long reader, String term) {
        JsonArray a = new JsonArray();
        for (JsonObject m : messagesOf(chat.get("id").getAsLong())) {
            JsonElement body = m.get("body_html");
            String text = body == null || body.isJsonNull() ? "" : body.getAsString().replaceAll("<[^>]*>", "");
            if (term == null || text.toLowerCase(Locale.ROOT).contains(term)) a.add(view(m, reader));
        }
        return a;
    }

    /** Escapes the text and makes its web addresses links. */
    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replaceAll("(https?://[^\\s<]+)", "<a href=\"$1\">$1</a>").replace("\n", "<br>");
    }

    /** Stores a new message of the author in the chat (not yet told to anyone). */
    private JsonObject insert(JsonObject chat, long author, String type, String text, JsonElement payload, JsonElement fileIds) {
        JsonObject m = new JsonObject();
        m.addProperty("id", store.nextId("messages"));
        m.add("chain_id", chat.get("id"));
        m.addProperty("created_at", OffsetDateTime.now().toString());
        m.addProperty("author_id", author);
        m.addProperty("body_html", text == null || text.isEmpty() ? null : html(text));
        m.add("payload", payload);
        m.addProperty("message_type", type);
        if (fileIds != null && !fileIds.isJsonNull() && fileIds.getAsJsonArray().size() > 0) {
            JsonObject files = new JsonObject();
            for (JsonElement id : fileIds.getAsJsonArray()) {
                JsonObject f = store.find("files", Long.parseLong(id.getAsString().trim()));
                if (f == null) continue;
                String kind = kind(f.get("extension").getAsString());
                JsonObject a = new JsonObject();
                a.addProperty("id", id.getAsString());
                a.add("name", f.get("title"));
                a.add("type", f.get("extension"));
                a.add("url", f.get("url"));
                a.add("size", f.get("size"));
                if (kind.equals("images_2")) {
                    JsonObject image = new JsonObject();
                    for (String size : new String[] {"urlUltrasmall", "urlSmall", "urlMedium", "urlLarge"}) image.add(size, f.get("url"));
                    a.add("image", image);
                }
                if (!files.has(kind)) files.add(kind, new JsonArray());
                files.getAsJsonArray(kind).add(a);
                if (type.equals("message")) m.addProperty("message_type", kind.equals("images_2") ? "file_image" : kind.equals("videos_2") ? "file_video" : "file_document");
            }
            m.add("attached_files", files);
        }
        JsonArray readBy = new JsonArray();
        readBy.add(author);
        m.add("read_by", readBy);
        return store.insert("messages", m);
    }

    private static String kind(String extension) {
        String e = extension.toLowerCase(Locale.ROOT);
        if (List.of("png", "jpg", "jpeg", "bmp").contains(e)) return "images_2";
        return List.of("mp4", "mov", "m4v", "avi", "3gp", "mkv", "mpg", "mpeg", "wmv", "flv").contains(e) ? "videos_2" : "files_2";
    }

    /** Tells the chat's members of the new message. */
    private JsonObject push(JsonObject chat, JsonObject m) {
        for (long member : ids(chat)) hub.push(member, "send_message", view(m, member));
        return m;
    }

    private JsonObject send(JsonObject chat, long author, String text, JsonElement payload, JsonElement fileIds) {
        return push(chat, insert(chat, author, "message", text, payload, fileIds));
    }

    private JsonObject system(JsonObject chat, long author, String type, String text) {
        return push(chat, insert(chat, author, type, text, JsonNull.INSTANCE, null));
    }

    private JsonObject sticker(JsonObject chat, long author, JsonObject q) {
        long id = q.get("sticker_id").getAsLong();
        JsonObject sticker = null;
        for (JsonObject set : store.table("sticker_sets")) {
            for (JsonElement st : set.getAsJsonArray("stickers")) if (st.getAsJsonObject().get("id").getAsLong() == id) sticker = st.getAsJsonObject();
        }
        if (sticker == null) throw new StubServer.HttpError(404, StubServer.error("not_found", "Нет такого стикера"));
        JsonObject m = insert(chat, author, "sticker", null, q.get("payload"), null);
        m.add("sticker", sticker);
        return push(chat, m);
    }

    private JsonObject attachments(StubServer.Req r) {
        JsonObject chat = member(r, Long.parseLong(r.require("chainId")));
        List<String> kinds = new ArrayList<>();
        for (String type : r.params.getOrDefault("types", List.of())) kinds.add(type.equals("img") ? "images_2" : type.equals("video") ? "videos_2" : "files_2");
        JsonArray data = new JsonArray();
        if ("1".equals(r.param("page")) || r.param("page") == null) {
            for (JsonObject m : messagesOf(chat.get("id").getAsLong())) {
                JsonObject files = m.getAsJsonObject("attached_files");
                if (files == null) continue;
                for (String kind : kinds) {
                    if (!files.has(kind)) continue;
                    for (JsonElement a : files.getAsJsonArray(kind)) {
                        JsonObject item = new JsonObject();
                        item.add("attachment", a);
                        data.add(item);
                    }
                }
            }
        }
        return page(data);
    }
}

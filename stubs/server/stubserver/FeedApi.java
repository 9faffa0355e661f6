package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands in for the backend's feed: the post lists (all, following, recommended, a user's, a group's, a tag's,
 * news) page by page, likes, polls, deleting and hiding posts, the feed type, head tags, complaints, and stories
 * (announcement posts). Posts are the "posts" table in the PostResponse shape; what depends on the reader
 * (may delete or edit, my votes, my event answer) is filled in by {@link #view} for each request.
 */
public class FeedApi implements StubServer.Api {

    static final int PAGE = 5;

    @Override
    public void register(StubServer s) {
        Store st = s.store;
        s.get("api/v3/messages/all", r -> page(st, r, "api/v3/messages/all", p -> true, false));
        s.get("api/v3/messages/recommended", r -> page(st, r, "api/v3/messages/recommended", p -> true, true));
        s.get("api/v3/messages/following", r -> {
            JsonElement following = r.user().get("following");
            return page(st, r, "api/v3/messages/following",
                    p -> following != null && has(following.getAsJsonArray(), authorId(p)), false);
        });
        s.get("api/v3/messages/from_user/{id}", r -> page(st, r, "api/v3/messages/from_user/" + r.path.get("id")
                + "?showAll=" + r.param("showAll"), p -> authorId(p) == r.pathLong("id"), false));
        s.get("api/v3/messages/in_group/{id}", r -> page(st, r, "api/v3/messages/in_group/" + r.path.get("id"),
                p -> obj(p, "group") != null && id(obj(p, "group")) == r.pathLong("id"), false));
        s.get("api/v3/messages/by_topic_label/{label}", r -> page(st, r, "api/v3/messages/by_topic_label/"
                + r.path.get("label"), p -> labels(p).contains(r.path.get("label")), false));
        s.get("api/v3/messages/announcements", r -> page(st, r, "api/v3/messages/announcements", FeedApi::isAnnouncement, false));

        s.get("api/v3/messages/addlike/{id}", r -> like(st.require("posts", r.pathLong("id")), r.user(), true));
        s.get("api/v3/messages/removelike/{id}", r -> like(st.require("posts", r.pathLong("id")), r.user(), false));
        s.get("api/v3/messages/delete/{id}", r -> {
            if (authorId(st.require("posts", r.pathLong("id"))) != r.userId()) {
                throw new StubServer.HttpError(403, StubServer.error("forbidden", "not your post"));
            }
            st.remove("posts", r.pathLong("id"));
            return ok();
        });
        s.post("api/v3/IgnoreUserItems/Ignore", r -> ignore(st, r, "post_id", "id", true));
        s.post("api/v3/IgnoreUserItems/Unignore", r -> ignore(st, r, "post_id", "id", false));
        s.post("api/v3/IgnoreUserItems/Ignore_by_user", r -> ignore(st, r, "author_id", "user_id", true));
        s.post("api/v3/IgnoreUserItems/Unignore_by_user", r -> ignore(st, r, "author_id", "user_id", false));
        s.get("api/v3/users/update_defaultfeedtype", r -> {
            r.user().addProperty("default_feed_type", r.require("feedType"));
            return ok();
        });
        s.get("api/v3/HeadTags/Get", r -> {
            JsonObject o = ok();
            JsonArray tags = new JsonArray();
            st.table("head_tags").forEach(tags::add);
            o.add("data", tags);
            return o;
        });
        s.post("api/v3/messages/complain", r -> {
            JsonObject c = r.json();
            JsonObject row = new JsonObject();
            row.addProperty("post_id", id(st.require("posts", id(c))));
            row.addProperty("user_id", r.userId());
            row.add("reason", c.get("reason"));
            row.add("text", c.get("text"));
            st.insert("complaints", row);
            return ok();
        });

        s.post("api/v3/polls/Add_option", r -> {
            JsonObject poll = poll(st, r.json());
            if (!poll.get("allow_add_options").getAsBoolean()) {
                throw new StubServer.HttpError(403, StubServer.error("forbidden", "options are closed"));
            }
            JsonObject option = new JsonObject();
            option.addProperty("text", r.json().get("option").getAsString());
            option.add("votes", new JsonObject());
            option.getAsJsonObject("votes").add("data", new JsonArray());
            poll.getAsJsonArray("options").add(option);
            return pollAnswer(st, poll, r.userId());
        });
        s.post("api/v3/polls/Update_voted_options", r -> {
            JsonObject poll = poll(st, r.json());
            JsonArray chosen = r.json().getAsJsonArray("voted_options");
            JsonArray options = poll.getAsJsonArray("options");
            for (int i = 0; i < options.size(); i++) {
                JsonArray voters = options.get(i).getAsJsonObject().getAsJsonObject("votes").getAsJsonArray("data");
                drop(voters, v -> v.getAsLong() == r.userId());
                if (has(chosen, i)) voters.add(r.userId());
            }
            return pollAnswer(st, poll, r.userId());
        });
        s.get("api/v3/polls/get_voted_user_details", r -> {
            JsonObject poll = poll(st, st.require("posts", Long.parseLong(r.require("message_id"))));
            if (poll.get("is_anonymous_poll").getAsBoolean()) {
                throw new StubServer.HttpError(403, StubServer.error("forbidden", "the poll is anonymous"));
            }
            JsonArray voters = poll.getAsJsonArray("options").get(Integer.parseInt(r.require("option_index")))
                    .getAsJsonObject().getAsJsonObject("votes").getAsJsonArray("data");
            // Voters' pages count from 1.
            int page = Integer.parseInt(r.require("page")) - 1;
            JsonArray data = new JsonArray();
            for (int i = page * PAGE; i < Math.min(voters.size(), (page + 1) * PAGE); i++) {
                data.add(voter(st, voters.get(i).getAsLong()));
            }
            JsonObject o = ok();
            o.add("data", data);
            o.addProperty("load_more_url", (page + 1) * PAGE < voters.size()
                    ? st.baseUrl() + "/api/v3/polls/get_voted_user_details" : null);
            return o;
        });

        s.get("api/v3/announcements/get", r -> {
            long me = r.userId();
            // The network's stories, then each group's.
            Map<Long, JsonObject> sources = new LinkedHashMap<>();
            sources.put(0L, source(null));
            for (JsonObject p : newestFirst(st.where("posts", FeedApi::isAnnouncement))) {
                JsonObject group = obj(p, "group");
                sources.computeIfAbsent(group == null ? 0L : id(group), id -> {
                    JsonObject detail = new JsonObject();
                    JsonObject row = st.find("groups", id);
                    detail.add("title", group.get("title"));
                    detail.add("large_url", row == null ? null : row.get("photo_file_url_large"));
                    return source(detail);
                }).getAsJsonArray("announcements").add(story(p, me));
            }
            JsonArray data = new JsonArray();
            sources.values().forEach(data::add);
            JsonObject o = ok();
            o.add("data", data);
            return o;
        });
        s.get("api/v3/announcements/markAsViewed", r -> {
            JsonObject p = st.require("posts", Long.parseLong(r.require("id")));
            if (!p.has("viewed_by")) p.add("viewed_by", new JsonArray());
            if (!has(p.getAsJsonArray("viewed_by"), r.userId())) {
                p.getAsJsonArray("viewed_by").add(r.userId());
                p.addProperty("views_count", p.get("views_count").getAsInt() + 1);
            }
            return ok();
        });
    }

    /**
     * One page of the posts that pass the test, newest (or for recommended, most liked) first, less those the
     * reader hid and those without the chosen head tags. The next page's URL is the list's own, the app adds the
     * page number; it is null after the last page.
     */
    private static JsonObject page(Store st, StubServer.Req r, String path, Predicate<JsonObject> test, boolean mostLiked) {
        long me = r.userId();
        List<JsonObject> hidden = st.where("ignored", i -> i.get("user_id").getAsLong() == me);
        List<String> tags = r.param("filter_by_tag_ids") == null ? null : st.where("head_tags",
                t -> ("," + r.param("filter_by_tag_ids") + ",").contains("," + id(t) + ","))
                .stream().map(t -> t.get("label").getAsString()).collect(Collectors.toList());
        List<JsonObject> posts = newestFirst(st.where("posts", p -> test.test(p)
                && hidden.stream().noneMatch(i -> i.has("post_id") ? i.get("post_id").getAsLong() == id(p)
                        : i.get("author_id").getAsLong() == authorId(p))
                && (tags == null || labels(p).stream().anyMatch(tags::contains))));
        if (mostLiked) posts.sort(Comparator.comparing(p -> -p.getAsJsonObject("likes").get("count").getAsLong()));
        int page = r.param("page") == null ? 0 : Integer.parseInt(r.param("page"));
        JsonArray data = new JsonArray();
        posts.stream().skip((long) page * PAGE).limit(PAGE).forEach(p -> data.add(view(st, p, me)));
        JsonObject o = ok();
        o.add("posts", data);
        o.addProperty("load_more_url", (page + 1) * PAGE < posts.size() ? st.baseUrl() + "/" + path : null);
        return o;
    }

    /**
     * The post as the given user reads it: whether they may delete and edit it, their votes and their answer to
     * an event, the poll's voters by name unless it is anonymous; the same for a shared post.
     */
    public static JsonObject view(Store st, JsonObject post, long me) {
        JsonObject p = post.deepCopy();
        boolean mine = authorId(p) == me;
        p.addProperty("can_delete_post", mine);
        p.addProperty("is_editable", mine);
        if (obj(p, "poll_data") != null) p.add("poll_data", pollView(st, obj(p, "poll_data"), me));
        JsonObject event = obj(p, "event_data");
        if (event != null) {
            JsonObject answers = obj(event, "attendance");
            event.add("attending", answers == null ? null : answers.get(String.valueOf(me)));
        }
        JsonArray shared = obj(p, "shared_messages") == null ? new JsonArray() : obj(p, "shared_messages").getAsJsonArray("data");
        for (int i = 0; i < shared.size(); i++) shared.set(i, view(st, shared.get(i).getAsJsonObject(), me));
        return p;
    }

    private static JsonObject pollView(Store st, JsonObject poll, long me) {
        JsonObject o = poll.deepCopy();
        boolean anonymous = o.get("is_anonymous_poll").getAsBoolean();
        for (JsonElement e : o.getAsJsonArray("options")) {
            JsonObject votes = e.getAsJsonObject().getAsJsonObject("votes");
            JsonArray voters = votes.getAsJsonArray("data");
            votes.addProperty("count", voters.size());
            votes.addProperty("is_voted", has(voters, me));
            JsonArray details = new JsonArray();
            for (JsonElement v : voters) details.add(voter(st, v.getAsLong()));
            e.getAsJsonObject().add("voted_user_details", anonymous ? null : details);
            if (anonymous) votes.add("data", null);
        }
        return o;
    }

    private static JsonObject pollAnswer(Store st, JsonObject poll, long me) {
        JsonObject o = ok();
        o.add("data", pollView(st, poll, me));
        return o;
    }

    /** The stored poll of the post a request's "message_id" names. */
    private static JsonObject poll(Store st, JsonObject request) {
        JsonObject p = st.require("posts", request.has("message_id") ? request.get("message_id").getAsLong() : id(request));
        if (obj(p, "poll_data") == null) throw new StubServer.HttpError(400, StubServer.error("invalid_request", "not a poll"));
        return obj(p, "poll_data");
    }

    private static JsonObject voter(Store st, long userId) {
        JsonObject u = st.require("users", userId);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", userId);
        o.add("full_name", u.get("full_name"));
        o.add("url_photo", u.get("photo"));
        return o;
    }

    private static JsonObject like(JsonObject post, JsonObject user, boolean like) {
        JsonObject likes = post.getAsJsonObject("likes");
        JsonArray users = likes.getAsJsonArray("users");
        long me = id(user);
        drop(users, u -> id(u.getAsJsonObject()) == me);
        if (like) {
            JsonObject u = new JsonObject();
            u.addProperty("id", me);
            u.add("full_name", user.get("full_name"));
            u.add("photo_url", user.get("photo"));
            u.add("photo_url_x2", user.get("photo_x2"));
            u.add("main_alias", user.get("main_alias"));
            u.add("photolayer_url", user.get("photolayer_url"));
            users.add(u);
        }
        likes.addProperty("count", users.size());
        return ok();
    }

    /** Hides a post (or all of an author's posts) from the user's lists, or shows it again. */
    private static JsonObject ignore(Store st, StubServer.Req r, String field, String param, boolean hide) {
        long me = r.userId();
        long target = Long.parseLong(r.require(param));
        st.table("ignored").removeIf(i -> i.get("user_id").getAsLong() == me && i.has(field) && i.get(field).getAsLong() == target);
        if (hide) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", me);
            row.addProperty(field, target);
            st.insert("ignored", row);
        }
        return ok();
    }

    private static JsonObject story(JsonObject p, long me) {
        JsonObject o = new JsonObject();
        o.add("id", p.get("id"));
        o.add("title", p.get("title"));
        o.add("text", p.get("body_html"));
        JsonObject images = obj(p, "announcement_images");
        o.add("large_url", images == null ? null : images.get("large_image"));
        o.addProperty("is_viewed", p.has("viewed_by") && has(p.getAsJsonArray("viewed_by"), me));
        JsonArray likers = p.getAsJsonObject("likes").getAsJsonArray("users");
        boolean liked = false;
        for (JsonElement u : likers) liked |= id(u.getAsJsonObject()) == me;
        o.addProperty("already_liked", liked);
        o.addProperty("likes_count", likers.size());
        o.add("comments_count", p.getAsJsonObject("comments").get("count"));
        o.add("views_count", p.get("views_count"));
        return o;
    }

    private static boolean isAnnouncement(JsonObject p) {
        JsonElement type = p.get("message_type");
        return type != null && !type.isJsonNull() && "Announcement".equalsIgnoreCase(type.getAsString());
    }

    private static List<String> labels(JsonObject p) {
        List<String> labels = new ArrayList<>();
        JsonObject topics = obj(p, "topics");
        if (topics != null) for (JsonElement t : topics.getAsJsonArray("data")) labels.add(t.getAsJsonObject().get("label").getAsString());
        return labels;
    }

    private static JsonObject source(JsonObject groupDetail) {
        JsonObject o = new JsonObject();
        o.add("group_detail", groupDetail);
        o.add("announcements", new JsonArray());
        return o;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> posts) {
        posts.sort(Comparator.comparing((JsonObject p) -> p.get("created_at").getAsString())
                .thenComparing(p -> id(p)).reversed());
        return posts;
    }

    /** The object a row holds under the name, or null when it has none. */
    private static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static long authorId(JsonObject p) {
        return id(p.getAsJsonObject("author"));
    }

    private static boolean has(JsonArray a, long value) {
        for (JsonElement e : a) if (e.getAsLong() == value) return true;
        return false;
    }

    private static void drop(JsonArray a, Predicate<JsonElement> test) {
        for (int i = a.size() - 1; i >= 0; i--) if (test.test(a.get(i))) a.remove(i);
    }
}

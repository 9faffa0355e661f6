/*
 * Registers the sign-in, user and state endpoints on the server and serves them from the store's
 * JSON tables, changing rows in place. register must run first, as it sets store for every
 * handler. Most flows go through confirmations rows: send adds a four-digit code, check accepts
 * that code once and marks the row confirmed, and later steps find the row by id, hash or
 * home_code. attempts counts wrong passwords per login and codes sent per phone digits. guard
 * turns a count at LIMIT into a 403 with a new captcha, and a solved captcha clears that count.
 */
package stubserver;

import static stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.imageio.ImageIO;
import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;

/**
 * Stands in for the backend's sign-in (AuthService: network and home code, SMS codes, companies, registration,
 * agreement, e-mail confirmation, SNILS password, captcha, restore, renew, logout), the signed-in user, the usage
 * links and the state. What the backend would send by SMS or e-mail goes to store.outbox and the log. Past
 * {@link #LIMIT} wrong passwords of a login or codes sent to a phone, the next try needs a solved captcha.
 */
public class AuthApi implements StubServer.Api {

    private static final int LIMIT = 3;
    /** Seven-segment digits: bits a (top), b, c, d (bottom), e, f, g (middle). */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final Random random = new Random();
    private final Map<String, Integer> attempts = new HashMap<>();
    private Store store;

    @Override
    public void register(StubServer s) {
        store = s.store;
        s.get("api/v2/network", req -> ok("network", network()));
        s.post("net_home/api/v2/oauth/homecode", this::homeCode);
        s.post("api/v2/oauth/token", req -> {
            switch (req.require("grant_type")) {
                case "client_credentials":
                    return token(0);
                case "home_authorization_code":
                    JsonObject c = one("confirmations", "home_code", req.require("code"));
                    if (c == null || !req.require("uid").equals(c.get("user_id").getAsString())) {
                        throw new HttpError(400, StubServer.error("invalid_grant", "Код входа недействителен"));
                    }
                    store.remove("confirmations", c.get("id").getAsLong());
                    return token(c.get("user_id").getAsLong());
                default:
                    throw new HttpError(400, StubServer.error("unsupported_grant_type", req.param("grant_type")));
            }
        });
        s.post("api/v2/oauth/token_by_email", req ->
                token(check(one("confirmations", "hash", req.require("confirmation_hash")), req.require("code")).get("user_id").getAsLong()));
        s.post("api/v3/login/renew", req -> {
            long id = req.userId();
            store.revoke(req.token());
            return token(id);
        });
        s.get("api/v2/sms/logout", req -> {
            store.revoke(req.token());
            return ok(null, null);
        });
        s.get("net_home/api/v2/registration/restore_password", req -> {
            String login = req.require("email");
            JsonObject user = null;
            for (JsonObject u : store.table("users")) {
                if (login.equals(str(u, "login")) || login.equals(str(u.getAsJsonObject("contacts"), "email"))) user = u;
            }
            if (user == null) throw notFound();
            String password = UUID.randomUUID().toString().substring(0, 8);
            user.addProperty("password", password);
            post(str(user.getAsJsonObject("contacts"), "email"), "новый пароль " + password);
            return ok(null, null);
        });

        s.post("api/v2/sms/start_login_by_sms", this::startLogin);
        s.post("api/v2/sms/chose_company", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : companies(userByPhone(req.require("phone_number")), null)) {
                list.add(obj("title", c.get("title"), "url", c.get("url")));
            }
            return ok("companies", list);
        });
        s.post("api/v2/sms/{company}/usage_rules", req -> {
            JsonObject c = store.require("companies", req.pathLong("company"));
            return obj("status", "ok", "agreement_title", c.get("agreement_title"), "agreement_text", c.get("agreement_text"),
                    "accept_url", smsUrl(c, "accept_usage_rules"));
        });
        s.post("api/v2/sms/{company}/accept_usage_rules", req -> {
            JsonObject c = store.require("companies", req.pathLong("company"));
            String phone = req.require("phone_number");
            JsonObject user = userByPhone(phone);
            if (user != null && members(c).contains(user.get("id"))) {
                user.addProperty("policy_accepted", true);
                return step("signup_ext_user", smsUrl(c, "signup_existing"));
            }
            store.insert("acceptances", obj("phone", digits(phone), "company", c.get("id")));
            return step("signup_user", smsUrl(c, "signup"));
        });
        s.post("api/v2/sms/{company}/signup", req -> {
            JsonObject c = store.require("companies", req.pathLong("company"));
            String phone = req.require("phone_number");
            if (userByPhone(phone) != null) throw new HttpError(409, StubServer.error("phone_number_busy", phone));
            if (store.where("acceptances", a -> a.get("phone").getAsString().equals(digits(phone)) && a.get("company").equals(c.get("id"))).isEmpty()) {
                throw new HttpError(403, StubServer.error("default", "Примите пользовательское соглашение"));
            }
            JsonObject signup = obj("first_name", req.require("first_name"), "last_name", req.require("last_name"),
                    "position", req.param("position"), "subdivision", req.param("subdivision"));
            return codeStep(phone, obj("company", c.get("id"), "signup", signup));
        });
        s.post("api/v2/sms/{company}/signup_existing", req -> {
            JsonObject user = userByPhone(req.require("phone_number"));
            if (user == null) throw notFound();
            return codeStep(req.param("phone_number"), obj("user_id", user.get("id"), "company", req.pathLong("company")));
        });
        s.post("api/v2/sms/token", req -> {
            JsonObject c = check(store.find("confirmations", Long.parseLong(req.require("sms_confirmation_id"))), req.require("sms_confirmation_code"));
            JsonObject user = c.has("signup") ? newUser(c) : store.require("users", c.get("user_id").getAsLong());
            if (user.has("password_required")) return ok("next_step", "sign_in_with_login");
            return token(user.get("id").getAsLong(), c.get("company"));
        });
        s.post("api/v2/sms/start_confirm_phone_number", req ->
                ok("confirmation_id", sms(req.require("phone_number"), obj("purpose", "confirm_phone")).get("id").getAsString()));
        s.post("api/v2/sms/complete_confirm_phone_number", req -> {
            check(store.find("confirmations", Long.parseLong(req.require("sms_confirmation_id"))), req.require("sms_confirmation_code"));
            return ok(null, null);
        });

        s.post("api/v3/login/Begin_Registration", req -> {
            JsonObject user = userByPhone(req.require("phone_number"));
            if (user == null) throw notFound();
            if (str(user, "password") != null) throw new HttpError(409, StubServer.error("password_already_set", "Пароль уже задан"));
            return ok("data", snilsStep("confirm_login_registration", req.param("phone_number"), user));
        });
        s.post("api/v3/login/Begin_Reset_Password", req -> {
            JsonObject user = userByPhone(req.require("phone_number"));
            if (user == null || !digits(req.require("login")).equals(str(user, "snils"))) throw notFound();
            return snilsStep("confirm_reset_password_with_login", req.param("phone_number"), user);
        });
        s.post("api/v3/login/Confirm", req -> {
            JsonObject c = check(store.find("confirmations", Long.parseLong(req.require("confirmation_id"))), req.require("code"));
            String hash = UUID.randomUUID().toString();
            c.addProperty("hash", hash);
            JsonObject data = step(c.get("step").getAsString().startsWith("confirm_login")
                    ? "complete_login_registration" : "complete_reset_password_with_login", store.baseUrl() + "/api/v3/login/Complete");
            data.addProperty("hash", hash);
            data.add("password_settings", network().get("password_settings"));
            return ok("data", data);
        });
        s.post("api/v3/login/Complete", req -> {
            JsonObject c = one("confirmations", "hash", req.require("hash"));
            if (c == null) throw new HttpError(403, StubServer.error("hash_verification_error", "Подтверждение не найдено"));
            JsonObject user = store.require("users", c.get("user_id").getAsLong());
            String password = req.require("client_secret");
            String fault = !req.require("login").equals(str(user, "snils")) ? "СНИЛС не совпадает с указанным в учётной записи"
                    : !password.equals(req.require("password")) ? "Пароли не совпадают" : null;
            if (fault != null) throw new HttpError(400, StubServer.error("default", fault));
            fault = broken(password, network().getAsJsonObject("password_settings"));
            if (fault != null) throw new HttpError(400, StubServer.error("password", fault));
            user.addProperty("password", password);
            store.remove("confirmations", c.get("id").getAsLong());
            return token(user.get("id").getAsLong());
        });

        s.get("api/v2/captcha/{id}", req -> {
            JsonObject c = store.require("captchas", req.pathLong("id"));
            String code = String.format("%04d", random.nextInt(10000));
            c.addProperty("code", code);
            return ok("data", obj("confirmation_url", store.baseUrl() + "/api/v2/captcha/" + c.get("id") + "/check",
                    "base64_image", Base64.getEncoder().encodeToString(png(code))));
        });
        s.get("api/v2/captcha/{id}/check", req -> {
            JsonObject c = store.require("captchas", req.pathLong("id"));
            boolean solved = str(c, "code") != null && str(c, "code").equals(req.param("captcha"));
            if (solved) {
                attempts.remove(c.get("key").getAsString());
                store.remove("captchas", c.get("id").getAsLong());
            }
            return ok("data", obj("is_confirmed", solved));
        });

        s.get("api/v3/users/get_usage_agreements", req -> ok("data", network().get("usage_agreements")));
        s.get("api/v3/users/by_id/{id}", req -> {
            req.user();
            JsonObject user = store.require("users", req.pathLong("id")).deepCopy();
            user.remove("password");
            user.remove("snils");
            return ok("user", user);
        });
        s.get("api/v3/state/get", req -> {
            JsonObject user = req.user();
            return ok("data", obj("user", user.has("rights") ? user.get("rights") : network().get("rights"),
                    "features", network().get("features"), "wallets", UsersApi.wallet(store, store.find("wallets", user.get("id").getAsLong()))));
        });
    }

    /** Checks the login and password at the network's home; gives a code to exchange for a token, or asks for a second step. */
    private Object homeCode(Req req) {
        String login = req.require("login");
        guard(login);
        JsonObject user = one("users", "login", login);
        if (user == null || !req.require("password").equals(str(user, "password"))) {
            attempts.merge(login, 1, Integer::sum);
            throw new HttpError(400, StubServer.error("default", "Неверный логин или пароль"));
        }
        attempts.remove(login);
        JsonObject id = obj("user_id", user.get("id"));
        if ("email".equals(str(user, "confirm_login"))) {
            String hash = UUID.randomUUID().toString();
            id.addProperty("hash", hash);
            send(str(user.getAsJsonObject("contacts"), "email"), id);
            JsonObject r = step("confirm_email", store.baseUrl() + "/api/v2/oauth/token_by_email");
            r.addProperty("confirmation_hash", hash);
            return r;
        }
        if ("sms".equals(str(user, "confirm_login"))) {
            String phone = digits(str(user.getAsJsonObject("contacts"), "phone_mobile"));
            List<JsonObject> done = store.where("confirmations", c -> "confirm_phone".equals(str(c, "purpose"))
                    && c.has("confirmed") && phone.equals(digits(str(c, "phone"))));
            if (done.isEmpty()) return step("start_login_user", store.baseUrl() + "/api/v2/sms/start_login_by_sms");
            store.remove("confirmations", done.get(0).get("id").getAsLong());
        }
        String code = UUID.randomUUID().toString();
        id.addProperty("home_code", code);
        store.insert("confirmations", id);
        return obj("status", "ok", "code", code, "uid", user.get("id").getAsString());
    }

    /** The first SMS step: the company the phone signs in to, its agreement, or a code. */
    private Object startLogin(Req req) {
        String phone = req.require("phone_number");
        JsonObject user = userByPhone(phone);
        List<JsonObject> companies = companies(user, req.param("company_host"));
        if (companies.isEmpty()) return step("create_company", store.baseUrl() + "/net_home/create_company");
        if (companies.size() > 1) return step("chose_company", null);
        JsonObject company = companies.get(0);
        if (user == null || !members(company).contains(user.get("id")) || user.has("policy_accepted") && !user.get("policy_accepted").getAsBoolean()) {
            return step("accept_policy", smsUrl(company, "usage_rules"));
        }
        return codeStep(phone, obj("user_id", user.get("id"), "company", company.get("id")));
    }

    /** The companies a phone may sign in to: its user's, else those open to registration; or the one at host. */
    private List<JsonObject> companies(JsonObject user, String host) {
        return store.where("companies", c -> {
            boolean member = user != null && members(c).contains(user.get("id"));
            if (host != null) {
                URI url = URI.create(c.get("url").getAsString());
                return host.equals(url.getHost() + url.getPath()) && (member || c.get("open_registration").getAsBoolean());
            }
            return user != null ? member : c.get("open_registration").getAsBoolean();
        });
    }

    private JsonObject newUser(JsonObject c) {
        JsonObject s = c.getAsJsonObject("signup");
        long id = store.nextId("users");
        JsonObject user = obj("id", id, "login", "user" + id, "full_name", str(s, "last_name") + " " + str(s, "first_name"),
                "full_name_short", str(s, "first_name"), "position", str(s, "position"), "subdivision_title", str(s, "subdivision"),
                "created_at", OffsetDateTime.now().toString(), "url", store.baseUrl() + "/api/v3/users/by_id/" + id, "is_active", true,
                "contacts", obj("phone_mobile", "+" + digits(str(c, "phone"))), "badges", new JsonArray(),
                "is_followed_by_current_user", false);
        members(store.require("companies", c.get("company").getAsLong())).add(id);
        return store.insert("users", user);
    }

    private JsonObject codeStep(String phone, JsonObject row) {
        JsonObject r = step("get_token", store.baseUrl() + "/api/v2/sms/token");
        r.addProperty("confirm_id", sms(phone, row).get("id").getAsString());
        return r;
    }

    private JsonObject snilsStep(String step, String phone, JsonObject user) {
        JsonObject r = step(step, store.baseUrl() + "/api/v3/login/Confirm");
        r.addProperty("confirm_id", sms(phone, obj("user_id", user.get("id"), "step", step)).get("id").getAsString());
        return r;
    }

    /** Sends a code to a phone; past LIMIT codes to one phone a captcha is needed first. */
    private JsonObject sms(String phone, JsonObject row) {
        guard(digits(phone));
        attempts.merge(digits(phone), 1, Integer::sum);
        row.addProperty("phone", phone);
        return send(phone, row);
    }

    /** Makes a code, keeps it with what it confirms and "sends" it. */
    private JsonObject send(String to, JsonObject row) {
        String code = String.format("%04d", random.nextInt(10000));
        row.addProperty("code", code);
        post(to, "код подтверждения " + code);
        return store.insert("confirmations", row);
    }

    private void post(String to, String text) {
        store.outbox.add(to + ": " + text);
        System.out.println("stub: sent to " + to + ": " + text);
    }

    /** The confirmation, once its code is right; a code serves once. */
    private JsonObject check(JsonObject c, String code) {
        if (c == null) throw new HttpError(404, StubServer.error("confirmation_not_found", "Код не запрашивался"));
        if (!code.equals(str(c, "code"))) {
            throw new HttpError(400, StubServer.error("invalid_confirmation_code", "Неверный код подтверждения"));
        }
        c.remove("code");
        c.addProperty("confirmed", true);
        return c;
    }

    private void guard(String key) {
        if (attempts.getOrDefault(key, 0) < LIMIT) return;
        JsonObject captcha = store.insert("captchas", obj("key", key));
        JsonObject e = StubServer.error("captcha_required", "Введите код с картинки");
        e.addProperty("captcha_url", store.baseUrl() + "/api/v2/captcha/" + captcha.get("id"));
        throw new HttpError(403, e);
    }

    /** The first of the network's password rules the password breaks, or null. */
    private static String broken(String p, JsonObject rules) {
        int min = rules.get("min_password_length").getAsInt();
        if (p.length() < min) return "Не короче " + min + " символов";
        if (flag(rules, "is_exclude_repeats") && p.matches(".*(.)\\1\\1.*")) return "Без повторов символов";
        if (flag(rules, "is_exclude_easy_combinations") && p.toLowerCase().matches(".*(123|qwe|abc|password|пароль).*")) {
            return "Без простых сочетаний";
        }
        if (flag(rules, "is_upper_case_letters_required") && p.equals(p.toLowerCase())) return "Нужны заглавные буквы";
        if (flag(rules, "is_lower_case_letters_required") && p.equals(p.toUpperCase())) return "Нужны строчные буквы";
        if (flag(rules, "is_numbers_required") && !p.matches(".*\\d.*")) return "Нужны цифры";
        if (flag(rules, "is_symbols_required") && p.matches("[\\p{L}\\d]*")) return "Нужны символы";
        return null;
    }

    /** The code drawn as seven-segment digits over noise lines, as a PNG. */
    private byte[] png(String code) throws Exception {
        BufferedImage image = new BufferedImage(40 * code.length() + 20, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.GRAY);
        for (int i = 0; i < 8; i++) {
            g.drawLine(random.nextInt(image.getWidth()), random.nextInt(80), random.nextInt(image.getWidth()), random.nextInt(80));
        }
        g.setColor(Color.BLACK);
        for (int i = 0; i < code.length(); i++) {
            int x = 12 + 40 * i, y = 8 + random.nextInt(16), bits = SEGMENTS[code.charAt(i) - '0'];
            int[][] segments = {{x, y, 24, 4}, {x + 20, y, 4, 26}, {x + 20, y + 24, 4, 26}, {x, y + 46, 24, 4},
                    {x, y + 24, 4, 26}, {x, y, 4, 26}, {x, y + 23, 24, 4}};
            for (int k = 0; k < 7; k++) if ((bits >> k & 1) != 0) g.fillRect(segments[k][0], segments[k][1], segments[k][2], segments[k][3]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private JsonObject token(long userId) {
        return token(userId, null);
    }

    /** A token on the network of the company signed in to, if it names one, else on the first network. */
    private JsonObject token(long userId, JsonElement company) {
        JsonObject c = company == null ? null : store.find("companies", company.getAsLong());
        JsonObject network = c != null && c.has("network_id")
                ? store.require("networks", c.get("network_id").getAsLong()) : network();
        return ok("token", obj("access_token", store.issueToken(userId), "user_id", userId == 0 ? null : userId,
                "company_title", network.get("title"), "base_url", network.get("base_url"), "api_url", network.get("api_url")));
    }

    private JsonObject network() {
        return store.table("networks").get(0);
    }

    private JsonArray members(JsonObject company) {
        return company.getAsJsonArray("members");
    }

    private String smsUrl(JsonObject company, String step) {
        return store.baseUrl() + "/api/v2/sms/" + company.get("id") + "/" + step;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : store.table("users")) {
            if (digits(phone).equals(digits(str(u.getAsJsonObject("contacts"), "phone_mobile")))) return u;
        }
        return null;
    }

    private JsonObject one(String table, String field, String value) {
        for (JsonObject o : store.table(table)) if (value.equals(str(o, field))) return o;
        return null;
    }

    private static HttpError notFound() {
        return new HttpError(404, StubServer.error("user_not_found", "Пользователь не найден"));
    }

    private static JsonObject step(String next, String url) {
        JsonObject r = ok("next_step", next);
        r.addProperty("url", url);
        return r;
    }

    private static JsonObject ok(String key, Object value) {
        JsonObject r = obj("status", "ok");
        if (key != null) r.add(key, StubServer.GSON.toJsonTree(value));
        return r;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean flag(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsBoolean();
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }
}

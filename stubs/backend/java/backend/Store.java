// Stand-in for the app's backend, used for runs and tests: the state it keeps (seeded from seed.json) and the rules of each endpoint.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Store {

    static class Req {
        String method;
        String base;
        List<String> seg;
        Map<String, String> params;
        Map<String, String> headers;
        JsonElement json;

        String param(String key) {
            return params.getOrDefault(key, "");
        }

        boolean flag(String key) {
            return "true".equals(params.get(key));
        }

        JsonObject body() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }
    }

    static class Reply {
        int status;
        String text;
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        Map<String, String> headers = new LinkedHashMap<>();
    }

    private static final List<String> EDITABLE = Arrays.asList("name", "last_name", "rut", "sex", "occupation",
            "cellphone", "birthdate_day", "birthdate_month", "birthdate_year", "bank_name", "bank_account_type",
            "bank_account_number", "bank_account_key", "phone_company", "mercado_pago_email", "device_token",
            "accept_terms_and_conditions", "active_gps_permissions");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    final Map<String, List<JsonObject>> lists = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, JsonObject> responses = new HashMap<>();
    private final JsonObject seed;
    String lastPhoneCode;
    private int nextId = 5000;

    Store() {
        seed = JsonParser.parseReader(new InputStreamReader(
                Store.class.getClassLoader().getResourceAsStream("backend/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : seed.keySet()) {
            if (seed.get(key).isJsonArray()) {
                seed.getAsJsonArray(key).forEach(e -> l(key).add(e.getAsJsonObject()));
            }
        }
        for (JsonObject u : l("users")) {
            seed.getAsJsonObject("user_defaults").entrySet().forEach(e -> {
                if (!u.has(e.getKey())) {
                    u.add(e.getKey(), e.getValue().deepCopy());
                }
            });
        }
        seed.getAsJsonObject("assets").entrySet().forEach(e -> objects.put(e.getKey(), e.getKey().endsWith(".pdf")
                ? Files.pdf(e.getValue().getAsString()) : Files.png(Integer.parseInt(e.getValue().getAsString().substring(1), 16))));
    }

    Reply api(Req r) {
        List<String> ids = Arrays.asList("missions", "campains", "headquarters", "shopper_schedules", "documents", "forms");
        List<String> pattern = new ArrayList<>(r.seg);
        if (pattern.size() > 1 && ids.contains(pattern.get(0))) {
            pattern.set(1, "*");
        }
        String route = r.method + " " + String.join("/", pattern);
        switch (route) {
            case "GET sessions", "POST sessions":
                return login(r);
            case "POST shoppers":
                return signUp(r);
            case "POST passwords":
                return forgotPassword(r);
            case "GET countries":
                return ok(arr(l("countries")));
            case "GET communes":
                return ok(arr(filter(l("communes"), c -> s(c, "country_id").equals(r.param("country_id")))));
            default:
                break;
        }
        JsonObject u = auth(r);
        if (u == null) {
            return error(401, "unauthorized", "Sesión no válida", "Inicia sesión nuevamente", null);
        }
        int uid = i(u, "id");
        String id = r.seg.size() > 1 ? r.seg.get(1) : "";
        JsonObject m = mission(route.contains("missions/*") ? id : r.param("mission_id"));
        JsonObject c = find(l("campains"), "id", route.contains("campains/*") ? id : "");
        boolean offered = m != null && (own(m, u) || pool(u, false, 0).contains(m));
        if ((route.contains("missions/*") && m == null) || (route.contains("campains/*") && c == null)) {
            return notFound("misión o campaña");
        }
        boolean mine = m != null && own(m, u);
        if (route.startsWith("PUT missions/*/")) {
            return move(r, u, m, r.seg.get(2), offered);
        } else if (route.contains(" third_party/toc/")) {
            return toc(r, u, m, r.seg.get(2));
        }
        JsonObject banks = seed.getAsJsonObject("banks").getAsJsonObject(s(u, "country_id"));
        switch (route) {
            case "DELETE sessions":
                u.addProperty("authentication_token", token());
                return empty(204);
            case "GET me":
                return ok(userJson(u));
            case "PATCH me", "PUT me":
                return patchMe(r, u);
            case "POST me/request_confirmation_code", "POST me/request_reactivation_code":
                return phoneCode(r, u, route.contains("reactivation"));
            case "GET me/validate_confirmation_code", "GET me/validate_reactivation_code":
                String code = r.param(route.contains("reactivation") ? "reactivation_token" : "confirmation_token");
                if (s(u, "_code").isEmpty() || !s(u, "_code").equals(code)) {
                    return error(400, "invalid_code", "Código inválido", "El código ingresado no es correcto", "Código");
                }
                o(u, "cellphone", s(u, "_code_cellphone"), "confirmed", true, "status", "active");
                u.remove("_code");
                return ok(userJson(u));
            case "POST me/rupload_profile_image":
                String image = r.params.containsKey("me[avatar]") ? r.param("me[avatar]") : s(r.body(), "image");
                String avatar = "avatars/" + uid + "-" + next() + ".jpg";
                objects.put(avatar, decode(image));
                u.addProperty("avatar", "{base}s3/" + avatar + "?v=" + now());
                return ok(userJson(u));
            case "GET internal_ads":
                return ok(arr(filter(l("ads"), a -> i(a, "country_id") == i(u, "country_id")
                        && l(a, "starting_at") <= now() && now() <= l(a, "finishing_at"))));
            case "GET missions":
                return missionList(r, u, pool(u, r.flag("without_interested_missions"), 0));
            case "GET my/missions":
                return missionList(r, u, filter(l("missions"), x -> own(x, u) || (r.flag("show_interested_missions") && interested(x, u))));
            case "GET missions/*":
                return offered ? ok(missionJson(m, u, null, null)) : notFound("misión");
            case "PUT missions/*":
                if (mine) {
                    r.body().entrySet().stream().filter(e -> !(e.getValue().isJsonPrimitive() && e.getValue().getAsString().isEmpty()))
                            .forEach(e -> child(m, "_data").add(e.getKey(), e.getValue()));
                    touch(m);
                }
                return mine ? empty(204) : notFound("misión");
            case "POST missions/*/responses":
                if (!mine || !(s(m, "state").equals("taken") || s(m, "state").equals("started"))) {
                    return refuse("Misión", "La misión no acepta respuestas en su estado actual");
                }
                JsonObject stored = responses.computeIfAbsent(id, k -> new JsonObject());
                (r.json.isJsonArray() ? r.json.getAsJsonArray() : new JsonArray()).forEach(e -> stored.add(
                        s(e.getAsJsonObject(), "form_object_id").isEmpty() ? "#" + stored.size() : s(e.getAsJsonObject(), "form_object_id"),
                        e.getAsJsonObject().get("value")));
                touch(m);
                return empty(201);
            case "POST missions/*/audios":
                if (!mine) {
                    return notFound("misión");
                }
                String key = s(u, "files_bucket") + "/records/mission-" + id + "-" + next() + ".amr";
                objects.put(key, decode(r.param("audio[input_file]")));
                grow(m, "_audios").add(key);
                return json(201, o("id", key, "url", r.base + "s3/" + key));
            case "GET campains":
                List<JsonObject> out = new ArrayList<>();
                filter(l("campains"), x -> i(x, "country_id") == i(u, "country_id") && s(x, "object_state").equals("published")).forEach(x ->
                        out.add(campainJson(x, u, number(r, "lat"), number(r, "long"), r.flag("show_description"), r.flag("missions_in_campains"))));
                out.sort(Comparator.comparingDouble(x -> x.has("distance") ? d(x, "distance") : Double.MAX_VALUE));
                return ok(arr(out));
            case "GET campains/*":
                return ok(campainJson(c, u, null, null, r.flag("show_description"), false));
            case "GET campains/*/missions":
                return missionList(r, u, pool(u, false, i(c, "id")));
            case "POST campains/*/missions":
                return takeSurvey(u, c);
            case "GET forms/*":
                JsonObject form = find(l("forms"), "id", id);
                return form == null ? notFound("formulario") : ok(form);
            case "POST alerts/wrong_address":
                if (m == null) {
                    return notFound("misión");
                }
                JsonObject alert = o("id", String.valueOf(next()), "mission_id", s(m, "id"), "reason", r.param("reason"), "_user", uid);
                l("alerts").add(alert);
                return json(201, strip(alert));
            case "PUT headquarters/*":
                JsonObject h = find(l("headquarters"), "id", id);
                JsonObject address = obj(obj(r.body(), "headquarter"), "address");
                if (h == null || !address.has("lat")) {
                    return notFound("sucursal");
                }
                o(h, "lat", address.get("lat"), "long", address.get("long"));
                return empty(204);
            case "GET bank/names":
                return ok(banks.get("names"));
            case "GET bank/accounTypes":
                return ok(banks.get("account_types"));
            case "GET phone_company/names":
                return ok(banks.get("phone_companies"));
            case "GET ranking", "GET ranking/me":
                return ranking(r, u);
            case "GET documents/*":
                JsonObject doc = mine ? find(list(arr(obj(campain(m), "_mission"), "documents")), "id", id.replace(".pdf", "")) : null;
                if (doc == null) {
                    return notFound("documento");
                }
                Reply pdf = empty(200);
                pdf.type = "application/pdf";
                pdf.bytes = Files.pdf(s(doc, "title") + " - misión " + s(m, "id") + " - " + s(u, "name") + " " + s(u, "last_name"));
                return pdf;
            case "GET shopper_schedules", "POST shopper_schedules", "DELETE shopper_schedules/*":
                return schedules(r, u);
            case "GET my/notifications":
                List<JsonObject> list = filter(l("notifications"), n -> i(n, "_user") == uid);
                list.sort(Comparator.comparingLong((JsonObject n) -> l(n, "create_date")).reversed());
                return ok(arr(list));
            case "POST notifications":
                JsonObject done = mission(s(r.body(), "mission_id"));
                if (done == null || !own(done, u) || !s(done, "state").equals("started")) {
                    return refuse("Misión", "La misión no está en curso");
                }
                child(done, "_data").addProperty("smu_finished_at", now());
                notify(u, "Checkout recibido", "Recibimos el cierre de " + s(campain(done), "public_name")
                        + ". En 5 minutos podrás finalizar tu misión.", "3", "");
                return empty(201);
            case "POST agent_pro/postulations":
                if (b(u, "is_pro") || s(obj(u, "last_agent_pro_postulation"), "state").equals("pending")) {
                    return refuse("Postulación", "Ya tienes una postulación en curso");
                }
                o(u, "agent_pro_postulated", true, "last_agent_pro_postulation", o("state", "pending", "updated_at", now()));
                return empty(204);
            case "POST my/events":
                JsonObject event = r.body();
                event.addProperty("_user", uid);
                l("events").add(event);
                return empty(201);
            case "GET my/wallet":
                return ok(wallet(u));
            case "GET orders":
                List<JsonObject> orders = filter(l("orders"), x -> i(x, "_user") == uid
                        && s(x, "kind").equals("air_miles") == r.param("kind").equals("air_miles"));
                orders.sort(Comparator.comparingLong((JsonObject x) -> l(x, "created_at")).reversed());
                return ok(arr(orders));
            case "POST orders":
                return order(u, s(obj(r.body(), "order"), "type"));
            default:
                return notFound("recurso");
        }
    }

    private Reply forgotPassword(Req r) {
        JsonObject u = find(l("users"), "email", r.param("password[email]").trim().toLowerCase());
        if (u == null) {
            JsonObject body = errorBody(404, "not_found", "Email no registrado", "No existe una cuenta con ese email", "Email");
            return json(404, body);
        }
        u.addProperty("_reset_token", token());
        System.out.println("[backend] Enlace para cambiar la contraseña de " + s(u, "email") + ": "
                + r.base + "reset_password?token=" + s(u, "_reset_token"));
        return ok(o("message", "Te enviamos un enlace para cambiar tu contraseña"));
    }

    private Reply login(Req r) {
        JsonObject u = find(l("users"), "email", r.param("session[email]").trim().toLowerCase());
        if (u == null || !s(u, "_password").equals(r.param("session[password]"))) {
            return error(401, "invalid_credentials", "Credenciales inválidas", "El email o la contraseña no son correctos", null);
        }
        if (s(u, "authentication_token").isEmpty()) {
            u.addProperty("authentication_token", token());
        }
        return ok(userJson(u));
    }

    private Reply signUp(Req r) {
        String email = r.param("shopper[email]").trim().toLowerCase();
        String password = r.param("shopper[password]");
        JsonObject commune = find(l("communes"), "id", r.param("shopper[commune_id]"));
        JsonObject explain = new JsonObject();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            grow(explain, "email").add("no es un email válido");
        } else if (find(l("users"), "email", email) != null) {
            grow(explain, "email").add("ya está en uso");
        }
        if (!r.param("shopper[email_confirmation]").trim().equalsIgnoreCase(email)) {
            grow(explain, "email").add("no coincide con la confirmación");
        }
        for (String field : new String[]{"name", "last_name"}) {
            if (r.param("shopper[" + field + "]").trim().isEmpty()) {
                grow(explain, field).add("no puede estar en blanco");
            }
        }
        if (password.length() < 8) {
            grow(explain, "password").add("debe tener al menos 8 caracteres");
        } else if (!password.equals(r.param("shopper[password_confirmation]"))) {
            grow(explain, "password").add("no coincide con la confirmación");
        }
        if (commune == null) {
            grow(explain, "commune_id").add("no existe");
        }
        if (explain.size() > 0) {
            JsonObject body = errorBody(422, "invalid_shopper", "No se pudo crear tu cuenta", "Revisa los datos ingresados", null);
            body.getAsJsonArray("explain").add(explain);
            return json(422, body);
        }
        JsonObject u = seed.getAsJsonObject("user_defaults").deepCopy();
        o(u, "id", next(), "email", email, "name", r.param("shopper[name]").trim(), "last_name", r.param("shopper[last_name]").trim(),
                "_password", password, "commune_id", i(commune, "id"), "status", "pending", "confirmed", false,
                "country_id", r.params.containsKey("shopper[country_id]") ? integer(r.param("shopper[country_id]")) : i(commune, "country_id"),
                "accept_terms_and_conditions", r.flag("shopper[accept_terms_and_conditions]"), "registerEpoch", now(),
                "authentication_token", token());
        l("users").add(u);
        return json(201, userJson(u));
    }

    private Reply phoneCode(Req r, JsonObject u, boolean reactivation) {
        String cellphone = r.param("cellphone").trim();
        JsonObject other = find(l("users"), "cellphone", cellphone);
        if (cellphone.isEmpty() || (other != null && other != u)) {
            return refuse("Teléfono", cellphone.isEmpty() ? "no puede estar en blanco" : "ya está en uso");
        } else if (reactivation && !b(u, "confirmed")) {
            return refuse("Teléfono", "tu cuenta aún no está confirmada");
        }
        lastPhoneCode = String.format("%04d", random.nextInt(10000));
        o(u, "_code", lastPhoneCode, "_code_cellphone", cellphone);
        System.out.println("[backend] Código de " + (reactivation ? "reactivación" : "confirmación") + " ("
                + r.param("source") + ") para " + s(u, "email") + " al " + cellphone + ": " + lastPhoneCode);
        return ok(userJson(u));
    }

    /** PATCH api/me with a JSON body, or the me[...] form fields of a PUT. */
    private Reply patchMe(Req r, JsonObject u) {
        JsonObject body = r.body();
        r.params.forEach((k, v) -> {
            if (k.startsWith("me[")) {
                body.addProperty(k.substring(3, k.length() - 1), v);
            }
        });
        JsonObject copy = u.deepCopy();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String key = e.getKey();
            if (e.getValue().isJsonNull()) {
                continue;
            }
            String value = e.getValue().getAsString();
            JsonObject other = key.equals("email") ? find(l("users"), "email", value.trim().toLowerCase()) : null;
            if (key.equals("password") && value.length() < 8) {
                return refuse("Contraseña", "debe tener al menos 8 caracteres");
            } else if (other != null && other != u) {
                return refuse("Email", "ya está en uso");
            } else if (key.equals("commune_id") && find(l("communes"), "id", value) == null) {
                return refuse("Comuna", "no existe");
            } else if (key.equals("password") || key.equals("email") || key.equals("commune_id") || EDITABLE.contains(key)) {
                copy.add(key.equals("password") ? "_password" : key, key.equals("email") ? new JsonPrimitive(value.trim().toLowerCase()) : e.getValue());
            }
            if (key.equals("cellphone") && s(u, "status").equals("save_phone")) {
                copy.addProperty("status", "active");
            }
        }
        copy.entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
        return ok(userJson(u));
    }

    JsonObject userJson(JsonObject u) {
        int level = i(u, "points") / 1000 + 1;
        boolean bank = !s(u, "mercado_pago_email").isEmpty() || (!s(u, "bank_name").isEmpty() && !s(u, "bank_account_number").isEmpty());
        boolean basic = !s(u, "name").isEmpty() && !s(u, "last_name").isEmpty();
        boolean personal = !s(u, "cellphone").isEmpty() && !s(u, "sex").isEmpty() && i(u, "birthdate_year") > 0 && i(u, "commune_id") > 0;
        JsonObject country = find(l("countries"), "id", s(u, "country_id"));
        JsonObject commune = find(l("communes"), "id", s(u, "commune_id"));
        return o(strip(u), "country", country == null ? new JsonObject() : country, "commune", commune == null ? new JsonObject() : commune,
                "full_name", (s(u, "name") + " " + s(u, "last_name")).trim(),
                "level", o("number", level, "required_points", (level - 1) * 1000),
                "total_payment", String.valueOf((long) d(wallet(u).get(0).getAsJsonObject(), "available_to_charge")),
                "having_bank_profile", bank, "having_basic_profile", basic, "having_personal_profile", personal,
                "profile_complete", bank && basic && personal, "birthdate", i(u, "birthdate_year") > 0
                        ? s(u, "birthdate_day") + "/" + s(u, "birthdate_month") + "/" + s(u, "birthdate_year") : "");
    }

    /** The user whose token and email the request's X-AdminUser-Token and X-AdminUser-Email headers carry. */
    private JsonObject auth(Req r) {
        String token = r.headers.getOrDefault("x-adminuser-token", "");
        for (JsonObject u : l("users")) {
            if (!token.isEmpty() && token.equals(s(u, "authentication_token")) && s(u, "email").equalsIgnoreCase(r.headers.get("x-adminuser-email"))) {
                return u;
            }
        }
        return null;
    }

    private void notify(JsonObject u, String title, String body, String category, String subCategory) {
        l("notifications").add(o("id", next(), "_user", i(u, "id"), "title", title, "body", body, "category", category,
                "sub_category", subCategory, "arguments", "{}", "create_date", System.currentTimeMillis()));
    }

    JsonObject mission(String id) {
        return find(l("missions"), "id", id);
    }

    private JsonObject campain(JsonObject m) {
        return find(l("campains"), "id", s(m, "campain_id"));
    }

    private boolean own(JsonObject m, JsonObject u) {
        return m.has("_user") && i(m, "_user") == i(u, "id");
    }

    private boolean interested(JsonObject m, JsonObject u) {
        return arr(m, "_interested").contains(new JsonPrimitive(i(u, "id")));
    }

    private boolean levelOk(JsonObject u, JsonObject c) {
        return i(u, "points") / 1000 + 1 >= i(obj(c, "level"), "number");
    }

    /** Missions offered to the user: of a published campaign of the user's country, not held by someone else. */
    private List<JsonObject> pool(JsonObject u, boolean withoutInterested, int campainId) {
        return filter(l("missions"), m -> {
            JsonObject c = campain(m);
            return i(c, "country_id") == i(u, "country_id") && s(c, "object_state").equals("published")
                    && (!m.has("_user") || own(m, u)) && !(withoutInterested && interested(m, u))
                    && (campainId == 0 || i(c, "id") == campainId);
        });
    }

    /** The mission as the app reads it: the campaign's mission settings, the mission's own keys, its headquarter's address. */
    private JsonObject missionJson(JsonObject m, JsonObject u, Double lat, Double lng) {
        JsonObject c = campain(m);
        JsonObject j = obj(c, "_mission").deepCopy();
        for (String key : new String[]{"public_name", "title", "logo", "amount", "air_miles", "campain_type", "country_id", "information"}) {
            j.add(key, c.get(key));
        }
        j.addProperty("has_required_level", levelOk(u, c));
        o(j, strip(m));
        JsonObject h = find(l("headquarters"), "id", s(m, "headquarter_id"));
        if (h != null) {
            o(j, "address", o("name", s(h, "address"), "lat", h.get("lat"), "long", h.get("long")), "headquarter_name", s(h, "name"));
            if (lat != null && lng != null) {
                j.addProperty("distance", Directions.meters(lat, lng, d(h, "lat"), d(h, "long")) / 1000);
            }
        }
        arr(j, "documents").forEach(doc -> doc.getAsJsonObject().addProperty("already_signed",
                arr(m, "_signed").contains(doc.getAsJsonObject().get("id"))));
        return j;
    }

    private Reply missionList(Req r, JsonObject u, List<JsonObject> source) {
        Double lat = number(r, "lat");
        Double lng = r.params.containsKey("long") ? number(r, "long") : number(r, "lng");
        boolean miles = r.param("kind").equals("air_miles");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : source) {
            JsonObject j = missionJson(m, u, lat, lng);
            if (matches(j, r) && !(r.params.containsKey("kind") && (i(j, miles ? "air_miles" : "amount") == 0
                    || obj(m, "_exchanged").has(miles ? "air_miles" : "cash")))) {
                out.add(j);
            }
        }
        List<String> rank = Arrays.asList("started", "taken", "collecting_stakeholders", "completed");
        if (lat != null && lng != null) {
            out.sort(Comparator.comparingDouble(j -> j.has("distance") ? d(j, "distance") : Double.MAX_VALUE));
        } else if (r.flag("order_by_relevance")) {
            out.sort(Comparator.comparingInt(j -> rank.contains(s(j, "state")) ? rank.indexOf(s(j, "state")) : rank.size()));
        } else if (r.flag("order")) {
            out.sort(Comparator.comparingLong((JsonObject j) -> l(j, "updated_at")).reversed());
        }
        int total = out.size();
        if (r.params.containsKey("page") && r.params.containsKey("perPage")) {
            int per = integer(r.param("perPage"));
            int from = Math.min(total, (integer(r.param("page")) - 1) * per);
            out = out.subList(from, Math.min(total, from + per));
        }
        if (r.params.containsKey("limit")) {
            out = out.subList(0, Math.min(out.size(), integer(r.param("limit"))));
        }
        Reply reply = ok(arr(out));
        reply.headers.put("Total-Missions", String.valueOf(total));
        return reply;
    }

    /** The ransack-style filters the app sends: q[field_eq], q[field_not_eq], q[field_in], q[field_not_in] ("ov_" ignored). */
    private boolean matches(JsonObject j, Req r) {
        if (r.flag("show_in_process_missions") && !s(j, "state").equals("completed")) {
            return false;
        }
        // Only the eq and in predicates and their not_ forms are understood, because the field
        // name is cut at a three-letter suffix. Other ransack predicates such as _cont, _lt or _gt
        // are not applied as ransack would apply them.
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String name = e.getKey().startsWith("q[") ? e.getKey().substring(2, e.getKey().length() - 1).replaceFirst("^ov_", "") : null;
            if (name != null) {
                boolean in = name.endsWith("_in");
                String field = name.substring(0, name.length() - 3).replaceFirst("_not$", "");
                boolean found = in ? Arrays.asList(e.getValue().split(",")).contains(s(j, field)) : e.getValue().equals(s(j, field));
                if (found == name.contains("_not_")) {
                    return false;
                }
            }
        }
        return true;
    }

    private Reply move(Req r, JsonObject u, JsonObject m, String action, boolean offered) {
        JsonObject c = campain(m);
        String state = s(m, "state");
        boolean own = own(m, u);
        JsonObject toc = toc(u);
        switch (action) {
            case "take_on":
                if (!offered || !state.equals("initial") || m.has("_user")) {
                    return refuse("Misión", "Esta misión ya no está disponible");
                } else if (!levelOk(u, c)) {
                    return refuse("Nivel", "No tienes el nivel requerido para esta misión");
                } else if (b(obj(c, "_mission"), "is_pro") && !b(u, "is_pro")) {
                    return refuse("Agente PRO", "Esta misión es solo para agentes PRO");
                }
                o(m, "_user", i(u, "id"), "state", "taken", "taken_at", now());
                break;
            case "interested_in":
                if (!offered || !state.equals("collecting_stakeholders") || interested(m, u)) {
                    return refuse("Misión", interested(m, u) ? "Ya postulaste a esta misión" : "Esta misión no recibe postulaciones");
                }
                grow(m, "_interested").add(i(u, "id"));
                return empty(204);
            case "start_up":
                if (!own || !state.equals("taken")) {
                    return refuse("Misión", "Solo puedes iniciar una misión asignada");
                } else if (b(obj(c, "_mission"), "need_toc_validation") && !(s(toc, "face_vs_doc_status").equals("confirmed")
                        && s(toc, "face_vs_face_status").equals("confirmed"))) {
                    return refuse("Identidad", "Debes validar tu identidad antes de iniciar");
                } else if (unsigned(m, "before_start_up")) {
                    return refuse("Documentos", "Debes firmar los documentos antes de iniciar");
                }
                o(m, "state", "started", "_start_lat", r.param("lat"), "_start_long", r.param("long"));
                break;
            case "finish":
                if (!own || !state.equals("started")) {
                    return refuse("Misión", "Solo puedes finalizar una misión iniciada");
                } else if (!responses.containsKey(s(m, "id"))) {
                    return refuse("Formulario", "Aún no se reciben las respuestas del formulario");
                } else if (unsigned(m, "before_finish")) {
                    return refuse("Documentos", "Debes firmar los documentos antes de finalizar");
                }
                m.addProperty("state", "completed");
                notify(u, "Misión enviada", "Tu misión de " + s(c, "public_name") + " quedó en revisión", "3", "");
                break;
            case "reset":
                if (!own || !(state.equals("taken") || state.equals("started"))) {
                    return refuse("Misión", "Solo puedes soltar una misión asignada o iniciada");
                }
                m.remove("_user");
                m.remove("taken_at");
                o(m, "state", "initial", "_alert", r.param("alert_id"));
                responses.remove(s(m, "id"));
                break;
            default:
                return notFound("acción");
        }
        m.addProperty("update_state_at", now());
        touch(m);
        return ok(missionJson(m, u, null, null));
    }

    private boolean unsigned(JsonObject m, String trigger) {
        return !filter(list(arr(obj(campain(m), "_mission"), "documents")), doc -> b(doc, "signature")
                && s(doc, "trigger_action").equals(trigger) && !arr(m, "_signed").contains(doc.get("id"))).isEmpty();
    }

    /** POST api/campains/{id}/missions: a survey or scout campaign hands the user a new mission of its own. */
    private Reply takeSurvey(JsonObject u, JsonObject c) {
        if (s(c, "campain_type").equals("geo")) {
            return refuse("Campaña", "Las misiones de esta campaña se toman desde el mapa");
        } else if (tied(c, u)) {
            return refuse("Campaña", "Ya tienes una misión de esta campaña en curso");
        } else if (!levelOk(u, c)) {
            return refuse("Nivel", "No tienes el nivel requerido para esta campaña");
        }
        JsonObject m = o("id", String.valueOf(next()), "campain_id", i(c, "id"), "state", "taken", "_user", i(u, "id"),
                "created_at", now(), "taken_at", now(), "update_state_at", now(), "updated_at", now());
        l("missions").add(m);
        return json(201, missionJson(m, u, null, null));
    }

    private boolean tied(JsonObject c, JsonObject u) {
        return !filter(l("missions"), m -> s(m, "campain_id").equals(s(c, "id")) && own(m, u)
                && (s(m, "state").equals("taken") || s(m, "state").equals("started"))).isEmpty();
    }

    private JsonObject campainJson(JsonObject c, JsonObject u, Double lat, Double lng, boolean description, boolean withMissions) {
        JsonObject j = o(strip(c), "has_required_level", levelOk(u, c), "tied", tied(c, u));
        if (!description) {
            j.addProperty("description", "");
        }
        JsonObject training = find(l("campains"), "id", s(c, "_training_campain_id"));
        if (training != null) {
            JsonObject t = o("id", i(training, "id"), "mission_id", "", "state", "");
            filter(l("missions"), m -> s(m, "campain_id").equals(s(training, "id")) && own(m, u))
                    .forEach(m -> o(t, "mission_id", s(m, "id"), "state", s(m, "state")));
            j.add("training", t);
        }
        JsonArray missions = new JsonArray();
        for (JsonObject m : pool(u, true, i(c, "id"))) {
            if (s(m, "state").equals("initial") || s(m, "state").equals("collecting_stakeholders")) {
                JsonObject mj = missionJson(m, u, lat, lng);
                if (mj.has("distance") && (!j.has("distance") || d(mj, "distance") < d(j, "distance"))) {
                    j.add("distance", mj.get("distance"));
                }
                missions.add(mj);
            }
        }
        j.add("missions", withMissions ? missions : new JsonArray());
        return j;
    }

    /** The cash and LATAM wallets: approved missions not yet paid out, missions in review, and what orders paid out. */
    JsonArray wallet(JsonObject u) {
        JsonArray out = new JsonArray();
        for (String type : new String[]{"cash", "latam"}) {
            boolean miles = type.equals("latam");
            float available = 0;
            float inProcess = 0;
            float charged = 0;
            for (JsonObject m : filter(l("missions"), m -> own(m, u))) {
                int value = i(campain(m), miles ? "air_miles" : "amount");
                if (s(m, "state").equals("approved") && !obj(m, "_exchanged").has(miles ? "air_miles" : "cash")) {
                    available += value;
                } else if (s(m, "state").equals("completed")) {
                    inProcess += value;
                }
            }
            for (JsonObject x : filter(l("orders"), x -> i(x, "_user") == i(u, "id") && s(x, "kind").equals("air_miles") == miles)) {
                charged += d(x, "amount");
            }
            out.add(o("coin_type", type, "available_to_charge", available, "total_in_process", inProcess,
                    "total_charged", charged, "status", "active"));
        }
        return out;
    }

    /** POST api/orders: pays out the whole available cash by bank transfer ("cash") or phone recharge. */
    private Reply order(JsonObject u, String type) {
        JsonObject j = userJson(u);
        int available = integer(s(j, "total_payment"));
        boolean cash = type.equals("cash");
        if (!cash && !type.equals("phone_recharge")) {
            return refuse("Orden", "Tipo de orden desconocido");
        } else if (available <= 0 || available < i(j.getAsJsonObject("country"), cash ? "min_amount_cash" : "min_amount_phone_recharge")) {
            return refuse("Orden", "No alcanzas el monto mínimo para esta orden");
        } else if (cash ? !b(j, "having_bank_profile") : (s(u, "cellphone").isEmpty() || s(u, "phone_company").isEmpty())) {
            return refuse("Orden", cash ? "Completa tus datos bancarios" : "Completa tu teléfono y compañía");
        }
        filter(l("missions"), m -> own(m, u) && s(m, "state").equals("approved")).forEach(m -> child(m, "_exchanged").addProperty("cash", true));
        JsonObject x = o("id", next(), "_user", i(u, "id"), "type", type, "kind", type, "amount", available, "state", "pending", "created_at", now());
        l("orders").add(x);
        notify(u, "Orden recibida", "Procesaremos tu orden por $" + available, "1", "105");
        return json(201, strip(x));
    }

    /** GET api/ranking (the top) and api/ranking/me (the rows around the user), among the users of the user's country. */
    private Reply ranking(Req r, JsonObject u) {
        List<JsonObject> users = filter(l("users"), x -> i(x, "country_id") == i(u, "country_id"));
        users.sort(Comparator.comparingInt((JsonObject x) -> i(x, "points")).reversed());
        int limit = r.params.containsKey("limit") ? integer(r.param("limit")) : 20;
        int from = r.seg.size() == 1 ? 0 : Math.max(0, Math.min(users.indexOf(u) - limit / 2, users.size() - limit));
        JsonArray out = new JsonArray();
        for (int k = from; k < Math.min(users.size(), from + limit); k++) {
            JsonObject x = users.get(k);
            JsonArray who = new JsonArray();
            who.add(o("id", x.get("id"), "name", x.get("name"), "last_name", x.get("last_name"), "avatar", x.get("avatar")));
            out.add(o("position", k + 1, "reward_points", i(x, "points"), "users", who));
        }
        return ok(out);
    }

    private Reply schedules(Req r, JsonObject u) {
        int uid = i(u, "id");
        if (r.method.equals("GET")) {
            return integer(r.param("shopper_id")) != uid ? error(403, "forbidden", "Acceso denegado", "Solo puedes ver tus horarios", null)
                    : ok(arr(filter(l("schedules"), x -> i(x, "_user") == uid)));
        }
        if (r.method.equals("DELETE")) {
            JsonObject x = find(l("schedules"), "id", r.seg.get(1));
            if (x == null || i(x, "_user") != uid) {
                return notFound("horario");
            }
            l("schedules").remove(x);
            return empty(204);
        }
        JsonObject in = obj(r.body(), "shopper_pro_schedule");
        int day = i(in, "day_of_week");
        int start = hour(s(in, "start_time"));
        int end = hour(s(in, "end_time"));
        if (day < 0 || day > 6 || start < 0 || end > 24 || start >= end) {
            return refuse("Horario", "El horario no es válido");
        } else if (!filter(l("schedules"), x -> i(x, "_user") == uid && i(x, "day_of_week") == day
                && start < hour(s(x, "end_time")) && hour(s(x, "start_time")) < end).isEmpty()) {
            return refuse("Horario", "Se cruza con otro de tus horarios");
        }
        JsonObject x = o("id", next(), "_user", uid, "day_of_week", day,
                "start_time", String.format("%02d:00", start), "end_time", String.format("%02d:00", end));
        l("schedules").add(x);
        return json(201, o("shopper_pro_schedule", strip(x)));
    }

    private static int hour(String time) {
        return integer(time.split(":")[0]);
    }

    private JsonObject toc(JsonObject u) {
        if (!u.has("_toc")) {
            u.add("_toc", o("face_vs_doc_status", "pending", "face_vs_face_status", "pending", "biometric_result", 0));
        }
        return u.getAsJsonObject("_toc");
    }

    /**
     * The identity checks: face_vs_doc confirms when the selfie and the document photos are stored
     * in the S3 stand-in ("partial" when a side is missing); face_vs_face confirms a stored selfie
     * once the document is confirmed; sign_pdf marks a document of the mission signed.
     */
    private Reply toc(Req r, JsonObject u, JsonObject m, String action) {
        JsonObject t = toc(u);
        JsonObject body = r.body();
        boolean passport = s(body, "dni_type").equals("PASS");
        if (action.equals("face_vs_doc") && (s(body, "dni_type").isEmpty() || s(body, "dni_front").isEmpty()
                || (!passport && s(body, "dni_back").isEmpty()))) {
            t.addProperty("face_vs_doc_status", "partial");
        } else if (action.equals("face_vs_doc")) {
            boolean found = stored(s(body, "selfie")) && stored(s(body, "dni_front")) && (passport || stored(s(body, "dni_back")));
            o(t, "face_vs_doc_status", found ? "confirmed" : "rejected", "biometric_result", found ? 1 : 0);
            if (found) {
                t.addProperty("face_vs_face_status", "confirmed");
            }
        } else if (action.equals("face_vs_face")) {
            boolean found = stored(s(body, "current_selfie")) && s(t, "face_vs_doc_status").equals("confirmed");
            o(t, "face_vs_face_status", found ? "confirmed" : "rejected", "biometric_result", found ? 1 : 0);
        } else if (action.equals("sign_pdf")) {
            if (m == null || !own(m, u) || find(list(arr(obj(campain(m), "_mission"), "documents")), "id", s(body, "document_id")) == null) {
                return notFound("documento");
            } else if (!s(t, "face_vs_doc_status").equals("confirmed") || !s(t, "face_vs_face_status").equals("confirmed")) {
                return refuse("Identidad", "Debes validar tu identidad antes de firmar");
            }
            grow(m, "_signed").add(body.get("document_id").getAsLong());
        }
        return ok(t);
    }

    /** Whether a public file URL points at an object held by the S3 stand-in. */
    private boolean stored(String url) {
        int at = url.indexOf("/s3/");
        return at >= 0 && objects.containsKey(url.substring(at + 4).split("\\?")[0]);
    }

    List<JsonObject> l(String name) {
        return lists.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        list.stream().filter(test).forEach(out::add);
        return out;
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        return list.stream().filter(x -> s(x, key).equals(value)).findFirst().orElse(null);
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    /** A copy without the keys the backend keeps to itself (those starting with "_"). */
    static JsonObject strip(JsonObject x) {
        JsonObject j = new JsonObject();
        x.entrySet().stream().filter(e -> !e.getKey().startsWith("_")).forEach(e -> j.add(e.getKey(), e.getValue().deepCopy()));
        return j;
    }

    private static JsonArray arr(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(x -> a.add(strip(x)));
        return a;
    }

    private static JsonArray arr(JsonObject x, String key) {
        return x != null && x.has(key) && x.get(key).isJsonArray() ? x.getAsJsonArray(key) : new JsonArray();
    }

    private static JsonObject obj(JsonObject x, String key) {
        return x != null && x.has(key) && x.get(key).isJsonObject() ? x.getAsJsonObject(key) : new JsonObject();
    }

    private static JsonArray grow(JsonObject x, String key) {
        if (!x.has(key)) {
            x.add(key, new JsonArray());
        }
        return x.getAsJsonArray(key);
    }

    private static JsonObject child(JsonObject x, String key) {
        if (!x.has(key)) {
            x.add(key, new JsonObject());
        }
        return x.getAsJsonObject(key);
    }

    static JsonObject o(Object... pairs) {
        return o(new JsonObject(), pairs);
    }

    /** Puts key, value pairs (or all members of a JsonObject) into the object and returns it. */
    static JsonObject o(JsonObject x, Object... pairs) {
        if (pairs.length == 1) {
            ((JsonObject) pairs[0]).entrySet().forEach(e -> x.add(e.getKey(), e.getValue()));
        }
        for (int k = 0; k + 1 < pairs.length; k += 2) {
            Object v = pairs[k + 1];
            x.add((String) pairs[k], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return x;
    }

    static String s(JsonObject x, String key) {
        return x == null || !x.has(key) || !x.get(key).isJsonPrimitive() ? "" : x.get(key).getAsString();
    }

    static int i(JsonObject x, String key) {
        return (int) d(x, key);
    }

    static long l(JsonObject x, String key) {
        return (long) d(x, key);
    }

    static double d(JsonObject x, String key) {
        return s(x, key).isEmpty() ? 0 : Double.parseDouble(s(x, key));
    }

    static boolean b(JsonObject x, String key) {
        return s(x, key).equals("true");
    }

    /** The bytes of a Base64 text, with or without a "data:...;base64," prefix. */
    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64.substring(base64.indexOf(',') + 1));
    }

    private static Double number(Req r, String key) {
        return r.params.containsKey(key) ? Double.valueOf(r.param(key)) : null;
    }

    static int integer(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private void touch(JsonObject m) {
        m.addProperty("updated_at", now());
    }

    private int next() {
        return nextId++;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    Reply ok(JsonElement body) {
        return json(200, body);
    }

    Reply json(int status, JsonElement body) {
        Reply reply = empty(status);
        reply.text = gson.toJson(body);
        return reply;
    }

    static Reply empty(int status) {
        Reply reply = new Reply();
        reply.status = status;
        return reply;
    }

    private Reply refuse(String key, String message) {
        return error(422, "unprocessable_entity", "Acción no permitida", message, key);
    }

    private Reply notFound(String what) {
        return error(404, "not_found", "No encontrado", "No existe ese recurso (" + what + ")", null);
    }

    /** The RocketpinError body: status, code, title, detail, explain [{key, messages}], and the older errors [{model_name, message}]. */
    private JsonObject errorBody(int status, String code, String title, String detail, String key) {
        JsonArray explain = new JsonArray();
        JsonArray messages = new JsonArray();
        messages.add(detail);
        if (key != null) {
            explain.add(o("key", key, "messages", messages));
        }
        JsonArray errors = new JsonArray();
        errors.add(o("model_name", key == null ? title : key, "message", messages));
        return o("status", status, "code", code, "title", title, "detail", detail, "explain", explain, "errors", errors);
    }

    Reply error(int status, String code, String title, String detail, String key) {
        return json(status, errorBody(status, code, title, detail, key));
    }
}

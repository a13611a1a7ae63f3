/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * ProfileApi: the member's account (getUserAccount / saveUserAccount with validation and SMS-verified phone),
 * /mobile/sendVerificationCode, profile questions (per-member answers), and password change.
 */
package com.cyvotor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import static com.cyvotor.stubserver.Store.b;
import static com.cyvotor.stubserver.Store.has;
import static com.cyvotor.stubserver.Store.i;
import static com.cyvotor.stubserver.Store.list;
import static com.cyvotor.stubserver.Store.obj;
import static com.cyvotor.stubserver.Store.s;

class ProfileApi {
    private static final Random RANDOM = new Random();

    static void register(StubServer srv) {
        final Store st = srv.store;

        srv.route("GET", "/api/getUserAccount", (r, v) -> r.ok(account(st, r.user)));

        srv.route("POST", "/api/saveUserAccount", (r, v) -> {
            JsonObject u = r.user, acc = st.seed.getAsJsonObject("account");
            String first = r.required("firstName"), last = r.required("lastName"), name = r.required("username"), email = r.required("email");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Req.ApiError("Invalid value for email");
            if (!name.equals(s(u, "username")) && !b(acc, "isChangeUsernameAllowed")) throw new Req.ApiError("The user name can't be changed");
            for (JsonObject o : list(st.users)) {
                if (o == u) continue;
                if (name.equalsIgnoreCase(s(o, "username")) || name.equalsIgnoreCase(s(o, "email"))) throw new Req.ApiError("This user name is already taken");
                if (email.equalsIgnoreCase(s(o, "email"))) throw new Req.ApiError("This e-mail address is already in use");
            }
            String gender = r.param("gender");
            if (b(acc, "isGenderRequired") && gender == null && !has(u, "gender")) throw new Req.ApiError("Required field: gender");
            Long birth = null;
            if (r.param("birthDate") != null && !r.param("birthDate").trim().isEmpty()) {
                SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy");
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                f.setLenient(false);
                try { birth = f.parse(r.param("birthDate").trim()).getTime(); } catch (Exception e) { throw new Req.ApiError("Invalid value for birthDate"); }
            } else if (b(acc, "isAgeRequired") && !has(u, "birthDate")) {
                throw new Req.ApiError("Required field: birthDate");
            }
            String digits = r.param("mobileDigits");
            if (digits != null) digits = digits.replaceAll("[^0-9]", "");
            boolean newPhone = digits != null && !digits.isEmpty() && !digits.equals(s(u, "mobileDigits"));
            if (newPhone) {
                JsonObject pending = u.has("pendingPhone") ? u.getAsJsonObject("pendingPhone") : null;
                if (pending == null || !digits.equals(s(pending, "digits")) || !s(pending, "code").equals(r.param("mobileVerificationCode")))
                    throw new Req.ApiError("Token not found");
            }
            if (b(acc, "isMobileNumberRequired") && !newPhone && !has(u, "mobileDigits")) throw new Req.ApiError("Required field: mobileDigits");
            u.addProperty("firstName", first);
            u.addProperty("lastName", last);
            u.addProperty("username", name);
            u.addProperty("email", email);
            if (gender != null && !gender.trim().isEmpty()) u.addProperty("gender", gender.trim().toUpperCase());
            if (birth != null) u.addProperty("birthDate", birth);
            if (newPhone) {
                u.addProperty("mobileDigits", digits);
                u.addProperty("mobileCountryCode", r.param("mobileCountryCode") != null ? r.param("mobileCountryCode") : s(u.getAsJsonObject("pendingPhone"), "countryCode"));
                u.remove("pendingPhone");
            }
            u.addProperty("accountComplete", true);
            r.ok(account(st, u));
        });

        srv.route("POST", "/mobile/sendVerificationCode", (r, v) -> {
            JsonObject u = r.user;
            String digits = String.valueOf(r.param("mobileDigits")).replaceAll("[^0-9]", "");
            String cc = r.param("mobileCountryCode") == null ? "01" : r.param("mobileCountryCode");
            int code = 0;
            if (digits.length() < 7 || digits.length() > 15) code = 1;
            else for (JsonObject o : list(st.users)) if (o != u && digits.equals(s(o, "mobileDigits"))) code = 2;
            if (code == 0 && i(u, "smsSent") >= 5) code = 3;
            // 555-0100..555-0199 numbers are reserved for fiction: the SMS gateway can't deliver to them
            if (code == 0 && digits.matches("\\d*55501\\d\\d")) code = 4;
            if (code != 0) {
                String[] msgs = {null, "Invalid phone number", "Phone number already in use", "Too many attempts", "The SMS could not be sent"};
                JsonObject o = obj("success", false, "error", false, "errorCode", code, "errorMessage", msgs[code], "data", null);
                r.json(200, o);
                return;
            }
            String pin = String.format("%04d", RANDOM.nextInt(10000));
            u.add("pendingPhone", obj("digits", digits, "countryCode", cc, "code", pin));
            u.addProperty("smsSent", i(u, "smsSent") + 1);
            st.mail("+" + cc + digits, "Verification code", "Your code is " + pin, null, pin);
            r.ok(new JsonObject());
        });

        srv.route("POST", "/api/changePassword", (r, v) -> {
            String old = r.required("oldPassword"), pw = r.required("password"), confirm = r.required("confirmPassword");
            if (!old.equals(s(r.user, "password"))) throw new Req.ApiError("The current password is not correct");
            if (!pw.equals(confirm)) throw new Req.ApiError("The passwords do not match");
            r.user.addProperty("password", pw);
            r.ok(new JsonObject());
        });

        srv.route("GET", "/api/getProfileQuestions", (r, v) -> {
            JsonObject pq = st.seed.getAsJsonObject("profileQuestions");
            JsonObject answers = answers(r.user);
            JsonArray qs = new JsonArray();
            for (JsonObject q : list(pq.getAsJsonArray("questions"))) qs.add(questionView(q, answers));
            r.ok(obj("title", s(pq, "title"), "description", s(pq, "description"), "questions", qs));
        });

        // The app sends the answers in the query string: question_<id>=<answer id or text>, question_<id>_choice_<id>=<answer id>.
        srv.route("POST", "/api/saveProfileQuestions", (r, v) -> {
            JsonObject pq = st.seed.getAsJsonObject("profileQuestions");
            Map<String, List<String>> given = new LinkedHashMap<>();
            for (String[] p : r.pairs()) {
                if (!p[0].startsWith("question_")) continue;
                String[] parts = p[0].split("_");
                JsonObject q = Store.byId(pq.getAsJsonArray("questions"), Store.parseId(parts[1]));
                if (q == null) throw new Req.ApiError("Invalid question " + p[0]);
                String type = s(q, "questionType");
                if (!"TEXT_BOX".equals(type)) {
                    JsonArray allowed = type.startsWith("GRID") ? q.getAsJsonArray("gridAnswers") : q.getAsJsonArray("answers");
                    if (Store.byId(allowed, Store.parseId(p[1])) == null) throw new Req.ApiError("Invalid answer for " + p[0]);
                    if (type.startsWith("GRID") && (parts.length < 4 || Store.byId(q.getAsJsonArray("choices"), Store.parseId(parts[3])) == null))
                        throw new Req.ApiError("Invalid question " + p[0]);
                }
                List<String> l = given.get(p[0]);
                if (l == null) given.put(p[0], l = new ArrayList<>());
                if (!l.contains(p[1])) l.add(p[1]);
            }
            JsonObject answers = answers(r.user);
            for (Map.Entry<String, List<String>> e : given.entrySet()) answers.add(e.getKey(), Store.toArray(e.getValue()));
            r.ok(new JsonObject());
        });
    }

    static JsonObject answers(JsonObject u) {
        if (!u.has("profileAnswers")) u.add("profileAnswers", new JsonObject());
        return u.getAsJsonObject("profileAnswers");
    }

    static JsonObject account(Store st, JsonObject u) {
        JsonObject acc = st.seed.getAsJsonObject("account");
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : acc.entrySet()) o.add(e.getKey(), e.getValue());
        o.add("user", st.selfAuthor(u));
        return o;
    }

    static JsonObject questionView(JsonObject q, JsonObject answers) {
        String key = "question_" + i(q, "id");
        String type = s(q, "questionType");
        JsonObject v = obj("id", i(q, "id"), "choiceId", 0, "message", s(q, "message"), "questionType", type,
                "answerRequired", b(q, "answerRequired"), "completed", false, "answerValue", null);
        if (type.startsWith("GRID")) {
            JsonArray choices = new JsonArray();
            boolean any = false;
            for (JsonObject c : list(q.getAsJsonArray("choices"))) {
                String ck = key + "_choice_" + i(c, "id");
                any |= answers.has(ck);
                choices.add(obj("id", i(c, "id"), "choiceId", 0, "message", s(c, "message"), "questionType", type,
                        "answerRequired", b(q, "answerRequired"), "completed", answers.has(ck), "answerValue", null,
                        "answers", answerViews(q.getAsJsonArray("gridAnswers"), answers, ck, i(c, "id"))));
            }
            v.add("choices", choices);
            v.addProperty("completed", any);
        } else {
            v.addProperty("completed", answers.has(key));
            if ("TEXT_BOX".equals(type) && first(answers, key) != null) v.addProperty("answerValue", first(answers, key));
            if (q.has("answers")) v.add("answers", answerViews(q.getAsJsonArray("answers"), answers, key, i(q, "id")));
        }
        return v;
    }

    static String first(JsonObject answers, String key) {
        return answers.has(key) && answers.getAsJsonArray(key).size() > 0 ? answers.getAsJsonArray(key).get(0).getAsString() : null;
    }

    static JsonArray answerViews(JsonArray options, JsonObject answers, String key, int questionId) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list(options)) {
            boolean checked = false;
            if (answers.has(key)) for (JsonElement e : answers.getAsJsonArray(key)) if (e.getAsString().equals(String.valueOf(i(a, "id")))) checked = true;
            out.add(obj("id", i(a, "id"), "message", s(a, "message"), "checked", checked, "questionId", questionId));
        }
        return out;
    }
}

/*
 * Part of the stand-in for the community's REST server (for tests and the start command).
 * RewardApi: rewards catalog with the member's points, redemption (GET /api/redeemReward/{id} deducts points and
 * keeps the redemption), redemption history, and the member's shipping info.
 */
package com.cyvotor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.cyvotor.stubserver.Store.b;
import static com.cyvotor.stubserver.Store.has;
import static com.cyvotor.stubserver.Store.i;
import static com.cyvotor.stubserver.Store.list;
import static com.cyvotor.stubserver.Store.obj;
import static com.cyvotor.stubserver.Store.parseId;
import static com.cyvotor.stubserver.Store.s;

/**
 * Registers the reward routes, and each handler reads and changes the shared Store and the
 * request's user JSON in place. Redemption checks that the reward exists, is unlocked and is
 * affordable, and that four shipping fields are set, before it deducts points and appends an
 * INITIATED redemption. The info method lazily creates the user's rewardUserInfo object, which
 * saveRewardUserInfo fills from trimmed parameters.
 */
class RewardApi {
    static final String[] INFO = {"firstName", "lastName", "email", "addressLine1", "addressLine2", "city", "state", "zip", "description"};

    static void register(StubServer srv) {
        final Store st = srv.store;

        srv.route("GET", "/api/rewardsCatalog", (r, v) -> {
            JsonArray items = new JsonArray();
            for (JsonObject rw : list(st.rewards)) if (!b(rw, "deleted")) items.add(st.rewardView(rw, r.user, null));
            r.ok(obj("availablePoints", i(r.user, "points"), "description", "Redeem your points for rewards.", "items", items));
        });

        srv.route("GET", "/api/userRewardsHistory", (r, v) -> r.ok(history(st, r.user)));

        srv.route("GET", "/api/redeemReward/{rewardId}", (r, v) -> {
            JsonObject rw = Store.byId(st.rewards, parseId(v[0]));
            if (rw == null || b(rw, "deleted")) throw new Req.ApiError("Invalid content");
            if (b(rw, "locked")) throw new Req.ApiError("This reward is not available yet");
            if (i(r.user, "points") < i(rw, "redemptionValue")) throw new Req.ApiError("You don't have enough points for this reward");
            JsonObject info = info(r.user);
            for (String k : new String[]{"firstName", "lastName", "addressLine1", "city"})
                if (!has(info, k)) throw new Req.ApiError("Required field: " + k);
            r.user.addProperty("points", i(r.user, "points") - i(rw, "redemptionValue"));
            JsonObject red = obj("id", st.newId(), "rewardId", i(rw, "id"), "userId", i(r.user, "id"), "date", st.now(), "status", "INITIATED");
            st.redemptions.add(red);
            JsonArray items = new JsonArray();
            items.add(st.rewardView(rw, r.user, red));
            r.ok(obj("availablePoints", i(r.user, "points"), "items", items, "description", "Your reward is on its way."));
        });

        srv.route("GET", "/api/getRewardUserInfo", (r, v) -> r.ok(info(r.user)));

        srv.route("POST", "/api/saveRewardUserInfo", (r, v) -> {
            JsonObject info = info(r.user);
            String email = r.param("email");
            if (email != null && !email.trim().isEmpty() && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new Req.ApiError("Invalid value for email");
            for (String k : INFO) {
                String val = r.param(k);
                if (val != null) info.addProperty(k, val.trim());
            }
            r.ok(info);
        });
    }

    static JsonObject info(JsonObject u) {
        if (!u.has("rewardUserInfo")) u.add("rewardUserInfo", new JsonObject());
        return u.getAsJsonObject("rewardUserInfo");
    }

    static JsonObject history(Store st, JsonObject me) {
        JsonArray items = new JsonArray();
        for (JsonObject red : st.redemptionsOf(me)) {
            JsonObject rw = Store.byId(st.rewards, i(red, "rewardId"));
            if (rw != null) items.add(st.rewardView(rw, me, red));
        }
        return obj("availablePoints", i(me, "points"), "items", items, "description", s(me, "username") + "'s redeemed rewards");
    }
}

/* Part of the stand-in server (see StandInServer): how a user is shown, with counts from the state. */
package com.bm.stub.server;

import com.google.gson.JsonObject;

final class Users {

    /** The user as the app reads it; viewerId decides targetAttention (whether the viewer follows). */
    static JsonObject view(Store st, JsonObject user, String viewerId) {
        JsonObject v = user.deepCopy();
        String id = user.get("userId").getAsString();
        int fans = st.where("follows", "targetId", id).size();
        int follows = st.where("follows", "userId", id).size();
        v.addProperty("userFansCount", String.valueOf(fans));
        v.addProperty("myFansCount", String.valueOf(fans));
        v.addProperty("userAttentionCount", String.valueOf(follows));
        v.addProperty("concernCount", String.valueOf(follows));
        boolean following = false;
        for (JsonObject f : st.where("follows", "userId", viewerId == null ? "" : viewerId)) {
            following |= f.get("targetId").getAsString().equals(id);
        }
        v.addProperty("targetAttention", following ? "1" : "0");
        return v;
    }
}

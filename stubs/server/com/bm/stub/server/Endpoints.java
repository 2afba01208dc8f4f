/* Part of the stand-in server (see StandInServer): the paths the app calls under /api/. */
package com.bm.stub.server;

import com.google.gson.JsonObject;

final class Endpoints {

    static void register(StandInServer s) {
        Store st = s.store;

        s.route("greetings/getGreetings", r -> {
            JsonObject g = new JsonObject();
            g.addProperty("greetingsPath", Store.BASE + st.settings().get("greeting").getAsString());
            return g;
        });

        s.route("version/getVersion", r -> {
            JsonObject v = st.find("versions", "type", r.get("type") == null ? "1" : r.get("type"));
            if (v == null) throw new StandInServer.Fail("没有版本信息");
            return v;
        });

        s.route("user/login", r -> {
            String account = r.need("phoneEmail");
            JsonObject user = st.find("users", "userPhone", account);
            if (user == null) user = st.find("users", "userEmail", account);
            if (user == null) throw new StandInServer.Fail("用户不存在！");
            if (!user.get("userPassword").getAsString().equals(r.need("password"))) {
                throw new StandInServer.Fail("密码不正确！");
            }
            return Users.view(st, user, user.get("userId").getAsString());
        });

        s.route("user/getUserInfo", r -> {
            JsonObject user = st.find("users", "userId", r.need("userId"));
            if (user == null) throw new StandInServer.Fail("用户不存在！");
            return Users.view(st, user, "1".equals(r.get("isOtherUser")) ? r.get("myuserId") : r.get("userId"));
        });
    }
}

/* Part of the stand-in server (see StandInServer): the start path and the account paths under /api/. */
package com.bm.stub.server;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import static com.bm.stub.server.Store.s;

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

        s.route("companyMessage/getCompanyMessage", r -> {
            JsonObject m = st.find("companyMessages", "type", r.get("type"));
            if (m == null) throw new StandInServer.Fail("没有相关信息");
            return m;
        });

        s.route("user/login", r -> {
            String account = r.need("phoneEmail");
            JsonObject user = st.find("users", "userPhone", account);
            if (user == null) user = st.find("users", "userEmail", account);
            if (user == null) throw new StandInServer.Fail("用户不存在！");
            if (!user.get("userPassword").getAsString().equals(r.need("password"))) {
                throw new StandInServer.Fail("密码不正确！");
            }
            return Users.view(st, user, s(user, "userId"));
        });

        s.route("user/getUserInfo", r -> {
            JsonObject user = Users.need(st, r.need("userId"));
            return Users.view(st, user, "1".equals(r.get("isOtherUser")) ? r.get("myuserId") : r.get("userId"));
        });

        s.route("user/getSingerInfo", r -> {
            JsonObject user = Users.need(st, r.need("userId"));
            JsonObject info = new JsonObject();
            boolean singer = "1".equals(s(user, "userApproveSingerChecked")) && user.has("approveSinger");
            info.addProperty("allBlank", singer ? "1" : "0");
            if (singer) info.add("approveSinger", user.get("approveSinger"));
            return info;
        });

        s.route("user/updateUser", r -> {
            JsonObject user = Users.need(st, r.need("userId"));
            for (String key : new String[]{"userNickname", "userSignature", "userGender", "userBirthday", "userAddress"}) {
                String value = r.get(key);
                if (value == null) continue;
                if (key.equals("userNickname")) {
                    if (value.trim().isEmpty()) throw new StandInServer.Fail("昵称不能为空");
                    JsonObject other = st.find("users", "userNickname", value);
                    if (other != null && other != user) throw new StandInServer.Fail("该昵称已被使用");
                }
                user.addProperty(key, value);
            }
            return "修改成功";
        });

        s.route("user/updateUserImage", r -> {
            JsonObject user = Users.need(st, r.need("userId"));
            byte[] image = r.files.get("avatar");
            if (image == null) throw new StandInServer.Fail("请选择头像");
            String link = st.keep("covers/avatar" + s(user, "userId") + "-" + st.newId() + ".png", image);
            user.addProperty("userHeadlink", link);
            return link;
        });

        s.route("sign/saveSign", r -> {
            JsonObject user = Users.need(st, r.need("userId"));
            if (Users.today().equals(s(user, "lastSign"))) throw new StandInServer.Fail("今天已经签到过了");
            user.addProperty("lastSign", Users.today());
            return award(st, user, "signCoins");
        });

        // 短信验证码：发不出短信，打印在服务器控制台上
        s.route("user/getAuthCode", r -> {
            String phone = r.need("phone");
            if (!phone.matches("1\\d{10}")) throw new StandInServer.Fail("请输入正确的手机号码");
            if ("2".equals(r.get("type")) && st.find("users", "userPhone", phone) == null) {
                throw new StandInServer.Fail("该手机号未注册");
            }
            String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
            st.table("authCodes").removeAll(st.where("authCodes", "phone", phone));
            st.row("authCodes", "phone", phone, "code", code);
            System.out.println("SMS code for " + phone + ": " + code);
            return "验证码已发送";
        });

        s.route("user/checkAuthCode", r -> {
            checkCode(st, r.need("phone"), r.need("code"));
            return "验证成功";
        });

        StandInServer.Route register = r -> {
            String phone = r.need("phone");
            String password = r.need("password");
            checkCode(st, phone, r.need("code"));
            if (st.find("users", "userPhone", phone) != null) throw new StandInServer.Fail("该手机号已注册");
            if (password.length() < 6) throw new StandInServer.Fail("密码不能少于6位");
            st.table("authCodes").removeAll(st.where("authCodes", "phone", phone));
            JsonObject user = newUser(st, r.get("userNickname"));
            user.addProperty("userPhone", phone);
            user.addProperty("userPassword", password);
            return Users.view(st, user, s(user, "userId"));
        };
        s.route("user/register", register);
        s.route("user/newVersionRegister", register);

        // 忘记密码带 phone + code，修改密码带 userId + oldPassword
        s.route("user/changePasswordNew", r -> {
            JsonObject user;
            if (r.get("code") != null) {
                checkCode(st, r.need("phone"), r.get("code"));
                user = st.find("users", "userPhone", r.get("phone"));
                if (user == null) throw new StandInServer.Fail("该手机号未注册");
                st.table("authCodes").removeAll(st.where("authCodes", "phone", r.get("phone")));
            } else if (r.get("authId") != null) {
                // 第三方账号设置登录密码：该第三方账号须绑定在这个用户上
                String userId = r.need("userId");
                user = Users.need(st, userId);
                if (st.match("sns", "authType", r.need("authType"), "authId", r.get("authId")).stream()
                        .noneMatch(b -> s(b, "userId").equals(userId))) throw new StandInServer.Fail("第三方账号未绑定");
            } else {
                user = Users.need(st, r.need("userId"));
                if (!r.need("oldPassword").equals(s(user, "userPassword"))) throw new StandInServer.Fail("原密码不正确");
            }
            if (r.need("password").length() < 6) throw new StandInServer.Fail("密码不能少于6位");
            user.addProperty("userPassword", r.get("password"));
            return Users.view(st, user, s(user, "userId"));
        });

        // 第三方登录：authType 1 微信 / 2 QQ / 3 微博；第一次登录时建一个绑定它的用户（firstAuth 1）
        s.route("userSns/userSnsLogin", r -> {
            String type = r.need("authType"), authId = r.need("authId");
            List<JsonObject> bound = st.match("sns", "authType", type, "authId", authId);
            JsonObject user;
            boolean first = bound.isEmpty();
            if (first) {
                user = newUser(st, r.get("authName"));
                user.addProperty("userRegisterType", Integer.parseInt(type) + 2); // 注册方式 3 微信 / 4 QQ / 5 微博
                st.row("sns", "userId", s(user, "userId"), "authType", type, "authId", authId, "authName", r.get("authName"));
            } else {
                user = st.user(s(bound.get(0), "userId"));
            }
            JsonObject v = Users.view(st, user, s(user, "userId"));
            v.addProperty("firstAuth", first ? 1 : 0);
            return v;
        });

        // 绑定/解绑：isBingding 0 绑定 / 1 解绑；bingdingType 1 微信 / 2 QQ / 3 微博 / 4 手机（bingdingValue）
        s.route("userSns/bingdingAuthInfo", r -> {
            String type = r.need("bingdingType");
            JsonObject user = r.get("userId") != null ? Users.need(st, r.get("userId")) : null;
            if (user == null && r.get("authId") != null) {
                for (JsonObject b : st.where("sns", "authId", r.get("authId"))) user = st.user(s(b, "userId"));
            }
            if (user == null) throw new StandInServer.Fail("请先登录");
            String id = s(user, "userId");
            boolean bind = !"1".equals(r.get("isBingding"));
            if (type.equals("4")) {
                String phone = r.need("bingdingValue");
                JsonObject other = st.find("users", "userPhone", phone);
                if (bind && other != null && other != user) throw new StandInServer.Fail("该手机号已绑定其他账号");
                if (bind) user.addProperty("userPhone", phone);
                else user.remove("userPhone");
            } else if (bind) {
                String authId = r.need("authId");
                List<JsonObject> other = st.match("sns", "authType", type, "authId", authId);
                if (!other.isEmpty() && !id.equals(s(other.get(0), "userId"))) throw new StandInServer.Fail("该账号已绑定其他用户");
                st.table("sns").removeAll(st.match("sns", "userId", id, "authType", type));
                st.row("sns", "userId", id, "authType", type, "authId", authId, "authName", r.get("authName"));
                if (type.equals("3") && r.get("userWeibo") != null) user.addProperty("userWeibo", r.get("userWeibo"));
            } else {
                st.table("sns").removeAll(st.match("sns", "userId", id, "authType", type));
            }
            return Users.view(st, user, id);
        });
    }

    private static void checkCode(Store st, String phone, String code) {
        if (st.match("authCodes", "phone", phone, "code", code).isEmpty()) throw new StandInServer.Fail("验证码错误");
    }

    private static JsonObject newUser(Store st, String nickname) {
        String id = st.newId();
        String name = nickname == null || nickname.trim().isEmpty() || st.find("users", "userNickname", nickname) != null
                ? "咕噜" + id : nickname;
        JsonObject user = st.row("users", "userId", id, "userNickname", name, "userGender", "", "userSignature", "",
                "userHeadlink", Store.BASE + "covers/user" + id + ".png", "userCoin", "0", "userApproveSingerChecked", "0");
        user.addProperty("userRegisterType", 1);
        st.likedList(id);
        return user;
    }

    /** Adds the day's coins for an action (a settings key) once a day; the user with isaddpoint and point. */
    static JsonObject award(Store st, JsonObject user, String action) {
        String id = s(user, "userId");
        boolean add = st.match("awards", "userId", id, "action", action, "day", Users.today()).isEmpty();
        int point = st.settings().get(action).getAsInt();
        if (add) {
            st.row("awards", "userId", id, "action", action, "day", Users.today());
            user.addProperty("userCoin", String.valueOf(Integer.parseInt(s(user, "userCoin")) + point));
        }
        JsonObject v = Users.view(st, user, id);
        v.addProperty("isaddpoint", add ? "1" : "0");
        v.addProperty("point", String.valueOf(add ? point : 0));
        return v;
    }
}

/* Part of the stand-in server (see StandInServer): private messages and conversations. */
package com.bm.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.bm.stub.server.Store.s;

final class Messages {

    /** The conversation between two users, or a singer's conversation with all fans (other == null); made when missing. */
    static JsonObject conversation(Store st, String me, String other) {
        for (JsonObject c : st.table("conversations")) {
            String a = s(c, "userA"), b = s(c, "userB");
            if (other == null ? me.equals(a) && b == null : (me.equals(a) && other.equals(b)) || (other.equals(a) && me.equals(b))) return c;
        }
        return st.row("conversations", "conversationId", st.newId(), "userA", me, "userB", other);
    }

    static int unread(Store st, String userId) {
        int n = 0;
        for (JsonObject m : st.where("privateMessages", "toUserId", userId)) if (!m.has("read")) n++;
        return n;
    }

    private static JsonObject add(Store st, JsonObject conv, String from, String to, String content) {
        st.table("closed").removeAll(st.where("closed", "conversationId", s(conv, "conversationId")));
        return st.row("privateMessages", "messageId", st.newId(), "conversationId", s(conv, "conversationId"),
                "fromUserId", from, "toUserId", to, "content", content);
    }

    /** A message as PrivateMessageDetailEntity, seen by viewerId (checkUser 1 own, 2 the other's). */
    private static JsonObject view(Store st, JsonObject m, String viewerId) {
        JsonObject v = new JsonObject();
        JsonObject from = st.user(s(m, "fromUserId")), to = st.user(s(m, "toUserId"));
        for (String k : new String[]{"messageId", "conversationId", "fromUserId", "toUserId", "content"}) v.addProperty(k, s(m, k));
        v.addProperty("sendTime", String.valueOf(Store.time(m)));
        v.addProperty("userId", s(from, "userId"));
        v.addProperty("userNickname", s(from, "userNickname"));
        v.addProperty("userHeadlink", s(from, "userHeadlink"));
        v.addProperty("userSingerCheck", "1".equals(s(from, "userApproveSingerChecked")));
        v.addProperty("toUserNickname", s(to, "userNickname"));
        v.addProperty("sendStatus", 2);
        v.addProperty("checkUser", s(from, "userId").equals(viewerId) ? 1 : 2);
        return v;
    }

    private static JsonObject singer(Store st, String userId) {
        JsonObject me = Users.need(st, userId);
        if (!"1".equals(s(me, "userApproveSingerChecked"))) throw new StandInServer.Fail("只有认证歌手可以给全体粉丝发私信");
        return me;
    }

    static void register(StandInServer s) {
        Store st = s.store;

        s.route("privateMessage/getPrivateConversation", r -> {
            String from = s(Users.need(st, r.need("fromUserId")), "userId"), to = s(Users.need(st, r.need("toUserId")), "userId");
            if (from.equals(to)) throw new StandInServer.Fail("不能给自己发私信");
            return s(conversation(st, from, to), "conversationId");
        });

        // toUserNickname 为空：给全体粉丝群发
        s.route("privateMessage/checkUserSendable", r -> {
            String me = s(Users.need(st, r.need("userId")), "userId"), name = r.get("toUserNickname");
            if (name == null || name.isEmpty()) return Users.view(st, singer(st, me), me);
            JsonObject to = st.find("users", "userNickname", name);
            if (to == null) throw new StandInServer.Fail("用户不存在！");
            if (me.equals(s(to, "userId"))) throw new StandInServer.Fail("不能给自己发私信");
            return Users.view(st, to, me);
        });

        s.route("privateMessage/sendPrivateMessage", r -> {
            String me = s(Users.need(st, r.need("userId")), "userId"), content = r.need("content");
            if (content.trim().isEmpty()) throw new StandInServer.Fail("请输入内容");
            JsonObject sent;
            if (r.get("toUserId") != null && !r.get("toUserId").isEmpty()) {
                String to = s(Users.need(st, r.get("toUserId")), "userId");
                if (me.equals(to)) throw new StandInServer.Fail("不能给自己发私信");
                sent = add(st, conversation(st, me, to), me, to, content);
            } else {
                singer(st, me);
                sent = add(st, conversation(st, me, null), me, null, content);
                for (JsonObject f : st.where("follows", "targetId", me)) add(st, conversation(st, me, s(f, "userId")), me, s(f, "userId"), content);
            }
            JsonObject v = view(st, sent, me);
            v.addProperty("lastTIme", r.get("lastTime"));
            return v;
        });

        // 会话中的消息，最新的在前；读到的发给我的消息记为已读
        s.route("privateMessage/getPrivateMessage", r -> {
            String me = r.need("userId");
            List<JsonObject> all = Store.newest(st.where("privateMessages", "conversationId", r.need("conversationId")));
            JsonArray out = new JsonArray();
            for (JsonObject m : Store.page(all, r)) {
                if (me.equals(s(m, "toUserId"))) m.addProperty("read", true);
                out.add(view(st, m, me));
            }
            return out;
        });

        s.route("privateMessage/closeConversation", r -> {
            st.row("closed", "conversationId", r.need("conversationId"), "userId", r.need("userId"));
            return new JsonArray();
        });

        // 会话列表：第一页先列推送消息一行（打开推送列表）、歌手的"全体粉丝"一行，再列各个私聊（最近的在前）
        s.route("message/getMyConversation", r -> {
            String me = s(Users.need(st, r.need("userId")), "userId");
            List<JsonObject> chats = new ArrayList<>();
            for (JsonObject c : st.table("conversations")) {
                if (s(c, "userB") == null || !(me.equals(s(c, "userA")) || me.equals(s(c, "userB")))) continue;
                if (!st.match("closed", "conversationId", s(c, "conversationId"), "userId", me).isEmpty()) continue;
                List<JsonObject> msgs = Store.newest(st.where("privateMessages", "conversationId", s(c, "conversationId")));
                if (msgs.isEmpty()) continue;
                JsonObject other = st.user(me.equals(s(c, "userA")) ? s(c, "userB") : s(c, "userA")), last = msgs.get(0);
                JsonObject v = new JsonObject();
                v.addProperty("conversationId", s(c, "conversationId"));
                v.addProperty("conversionUserId", s(other, "userId"));
                v.addProperty("conversionUserName", s(other, "userNickname"));
                v.addProperty("userHeadlink", s(other, "userHeadlink"));
                v.addProperty("singerCheck", "1".equals(s(other, "userApproveSingerChecked")));
                v.addProperty("content", s(last, "content"));
                v.addProperty("createTime", String.valueOf(Store.time(last)));
                v.addProperty("time", Store.time(last));
                v.addProperty("fromUserId", s(last, "fromUserId"));
                v.addProperty("toUserId", s(last, "toUserId"));
                boolean unread = false;
                for (JsonObject m : msgs) unread |= me.equals(s(m, "toUserId")) && !m.has("read");
                v.addProperty("myStatus", unread ? 0 : 1);
                chats.add(v);
            }
            chats.sort(Comparator.comparingLong(Store::time).reversed());
            JsonArray out = new JsonArray();
            if (Math.max(1, r.num("currentPage", 1)) == 1) {
                List<JsonObject> system = Comments.news(st, me, "1");
                if (!system.isEmpty()) {
                    JsonObject v = new JsonObject();
                    v.addProperty("conversionUserName", "推送消息");
                    v.addProperty("content", s(system.get(0), "systemNewsTitle"));
                    v.addProperty("createTime", String.valueOf(Store.time(system.get(0))));
                    v.addProperty("singerCheck", false);
                    v.addProperty("myStatus", 1);
                    out.add(v);
                }
                if ("1".equals(s(st.user(me), "userApproveSingerChecked"))) {
                    JsonObject c = conversation(st, me, null), v = new JsonObject();
                    List<JsonObject> msgs = Store.newest(st.where("privateMessages", "conversationId", s(c, "conversationId")));
                    v.addProperty("conversationId", s(c, "conversationId"));
                    v.addProperty("content", msgs.isEmpty() ? null : s(msgs.get(0), "content"));
                    v.addProperty("createTime", String.valueOf(msgs.isEmpty() ? Store.time(c) : Store.time(msgs.get(0))));
                    v.addProperty("singerCheck", false);
                    v.addProperty("myStatus", 1);
                    out.add(v);
                }
            }
            for (JsonObject v : Store.page(chats, r)) {
                v.remove("time");
                out.add(v);
            }
            return out;
        });
    }
}

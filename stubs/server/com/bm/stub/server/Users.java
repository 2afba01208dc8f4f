/* Part of the stand-in server (see StandInServer): how a user is shown, with counts from the state, and follows. */
package com.bm.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.bm.stub.server.Store.s;

/**
 * Builds the JSON a viewer sees for a user, and registers the follow, unfollow, following, fans
 * and recommendation routes. view copies the user row, drops the password and sign fields, hides
 * phone and email from other viewers, and adds follower, work, list, favourite, history and
 * download counts from the Store tables. Follows are rows in the "follows" table in which userId
 * follows targetId, and attention gives "0", "1" or "2" for none, one way or both ways. The
 * recommendation route sorts by userApproveSingerChecked descending, then by fan count, and
 * reports mutual follows as "1".
 */
final class Users {

    private static final String[][] SNS = {{"1", "userWeixinBinding", "userWenxinName"}, {"2", "userQqBinding", "userQqName"},
            {"3", "userWeiboBinding", "userWeiboName"}};

    /**
     * The user as the app reads it, seen by viewerId: attention "0" not followed, "1" followed, "2" both ways;
     * targetAttention "1" when this user follows the viewer.
     */
    static JsonObject view(Store st, JsonObject user, String viewerId) {
        JsonObject v = user.deepCopy();
        for (String k : new String[]{"userPassword", "approveSinger", "lastSign", "time"}) v.remove(k);
        String id = s(user, "userId");
        boolean self = id.equals(viewerId);
        if (!self) {
            v.remove("userPhone");
            v.remove("userEmail");
        }
        String fans = String.valueOf(st.where("follows", "targetId", id).size());
        String follows = String.valueOf(st.where("follows", "userId", id).size());
        v.addProperty("userFansCount", fans);
        v.addProperty("myFansCount", fans);
        v.addProperty("userAttentionCount", follows);
        v.addProperty("concernCount", follows);
        v.addProperty("attention", attention(st, viewerId, id));
        v.addProperty("targetAttention", follows(st, id, viewerId) ? "1" : "0");
        int works = 0, lists = 0;
        for (JsonObject song : st.where("songs", "userId", id)) if (self || "2".equals(s(song, "checkCategoryId"))) works++;
        for (JsonObject l : st.where("songlists", "userId", id)) if (!"0".equals(s(l, "songlistCategoryId")) && SongLists.visible(l, viewerId)) lists++;
        v.addProperty("mySongCount", String.valueOf(works));
        v.addProperty("mySheetCount", String.valueOf(lists));
        v.addProperty("hisSheetCount", String.valueOf(lists));
        v.addProperty("myCollectCount", String.valueOf(st.where("songFavorites", "userId", id).size()));
        v.addProperty("mylatelyCount", String.valueOf(st.where("history", "userId", id).size()));
        v.addProperty("myDownloadCount", String.valueOf(st.where("downloads", "userId", id).size()));
        v.addProperty("playCount", "0");
        v.addProperty("signStatus", today().equals(s(user, "lastSign")) ? "1" : "0");
        v.addProperty("newsStatus", Comments.unread(st, id).get("totalCount").getAsInt() > 0 ? "0" : "1");
        v.addProperty("skipPhoneBind", s(user, "userPhone") == null ? "0" : "1");
        for (String[] sns : SNS) {
            List<JsonObject> bound = st.match("sns", "userId", id, "authType", sns[0]);
            v.addProperty(sns[1], !bound.isEmpty());
            if (!bound.isEmpty()) v.addProperty(sns[2], s(bound.get(0), "authName"));
        }
        if (!v.has("userRegisterType")) v.addProperty("userRegisterType", 1);
        return v;
    }

    static boolean follows(Store st, String userId, String targetId) {
        return !st.match("follows", "userId", userId, "targetId", targetId).isEmpty();
    }

    static String attention(Store st, String viewerId, String userId) {
        if (!follows(st, viewerId, userId)) return "0";
        return follows(st, userId, viewerId) ? "2" : "1";
    }

    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    static JsonObject need(Store st, String userId) {
        JsonObject user = st.user(userId);
        if (user == null) throw new StandInServer.Fail("用户不存在！");
        return user;
    }

    static JsonArray views(Store st, List<JsonObject> users, String viewerId) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) a.add(view(st, u, viewerId));
        return a;
    }

    static void register(StandInServer s) {
        Store st = s.store;

        s.route("attention/saveAttention", r -> {
            String me = need(st, r.need("userId")).get("userId").getAsString();
            String target = need(st, r.need("targetUserId")).get("userId").getAsString();
            if (me.equals(target)) throw new StandInServer.Fail("不能关注自己");
            if (!follows(st, me, target)) st.row("follows", "userId", me, "targetId", target);
            return "关注成功";
        });

        s.route("attention/cancelAttention", r -> {
            st.table("follows").removeAll(st.match("follows", "userId", r.need("userId"), "targetId", r.need("targetUserId")));
            return "取消关注成功";
        });

        s.route("attention/getMyAttention", r -> {
            String viewer = r.get("myuserId") == null || r.get("myuserId").trim().isEmpty() ? null : r.get("myuserId");
            String name = r.get("searchName") == null ? "" : r.get("searchName");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject f : Store.newest(st.where("follows", "userId", r.need("userId")))) {
                JsonObject u = st.user(s(f, "targetId"));
                if (u != null && s(u, "userNickname").contains(name)) users.add(u);
            }
            return views(st, Store.page(users, r), viewer);
        });

        s.route("fans/getMyfans", r -> {
            String viewer = r.get("myuserId") != null && !r.get("myuserId").trim().isEmpty() ? r.get("myuserId") : r.get("userId");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject f : Store.newest(st.where("follows", "targetId", r.need("userId")))) {
                JsonObject u = st.user(s(f, "userId"));
                if (u != null) users.add(u);
            }
            return views(st, Store.page(users, r), viewer);
        });

        s.route("userRecommend/getAllUserRecommendList", r -> {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : st.table("users")) if (!s(u, "userId").equals(r.get("userId"))) users.add(u);
            users.sort((a, b) -> {
                int singer = s(b, "userApproveSingerChecked").compareTo(s(a, "userApproveSingerChecked"));
                return singer != 0 ? singer : st.where("follows", "targetId", s(b, "userId")).size() - st.where("follows", "targetId", s(a, "userId")).size();
            });
            // 首页推荐：attention 1 已关注（互关由 targetAttention 看出）
            JsonArray out = views(st, users, r.get("userId"));
            for (com.google.gson.JsonElement v : out) {
                if ("2".equals(s(v.getAsJsonObject(), "attention"))) v.getAsJsonObject().addProperty("attention", "1");
            }
            return out;
        });
    }
}

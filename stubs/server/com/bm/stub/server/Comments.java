/* Part of the stand-in server (see StandInServer): comments on songs and song lists, their likes, mentions, the message lists and news. */
package com.bm.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.bm.stub.server.Store.s;

final class Comments {

    /** Comments not deleted. */
    static List<JsonObject> live(List<JsonObject> comments) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments) if (!c.has("deleted")) out.add(c);
        return out;
    }

    private static String prefix(JsonObject c) {
        return "song".equals(s(c, "kind")) ? "songComment" : "songlistComment";
    }

    private static JsonObject parent(Store st, JsonObject c) {
        return st.find("comments", "commentId", s(c, "replyCommentId"));
    }

    /** What the comment is on: the song or the song list. */
    private static JsonObject source(Store st, JsonObject c) {
        return "song".equals(s(c, "kind")) ? st.find("songs", "songId", s(c, "targetId")) : st.find("songlists", "songlistId", s(c, "targetId"));
    }

    /** Who a comment is addressed to: the parent's author for a reply, else the owner of the song or list. */
    private static String recipient(Store st, JsonObject c) {
        JsonObject p = parent(st, c);
        return p != null ? s(p, "userId") : s(source(st, c), "userId");
    }

    private static JsonArray mentions(Store st, JsonObject c) {
        JsonArray a = new JsonArray();
        for (JsonObject m : st.where("mentions", "commentId", s(c, "commentId"))) {
            JsonObject o = new JsonObject();
            String name = s(st.user(s(m, "atUserId")), "userNickname");
            o.addProperty("atUserId", s(m, "atUserId"));
            o.addProperty("atName", name);
            o.addProperty("name", name);
            a.add(o);
        }
        // a reply without mentions still lists one entry (no atUserId): the lists show a reply's text through it
        if (a.size() == 0 && c.has("replyCommentId")) a.add(new JsonObject());
        return a;
    }

    private static int clicks(Store st, JsonObject c) {
        return st.where("commentClicks", "commentId", s(c, "commentId")).size();
    }

    /** A comment as CommentAc / CommentChildAc read it, keys named for its kind (songComment... / songlistComment...). */
    static JsonObject view(Store st, JsonObject c, String viewerId) {
        String p = prefix(c);
        JsonObject v = new JsonObject();
        JsonObject author = st.user(s(c, "userId"));
        v.addProperty(p + "Id", s(c, "commentId"));
        v.addProperty("song".equals(s(c, "kind")) ? "songId" : "songlistId", s(c, "targetId"));
        v.addProperty("userId", s(c, "userId"));
        v.addProperty("userNickname", s(author, "userNickname"));
        v.addProperty("userHeadlink", s(author, "userHeadlink"));
        v.addProperty(p + "Content", s(c, "content"));
        v.addProperty(p + "Time", Store.date(Store.time(c)));
        v.addProperty(p + "ClickCount", String.valueOf(clicks(st, c)));
        v.addProperty(p + "Count", String.valueOf(live(st.where("comments", "replyCommentId", s(c, "commentId"))).size()));
        v.addProperty("isClick", st.match("commentClicks", "commentId", s(c, "commentId"), "userId", viewerId).isEmpty() ? "0" : "1");
        v.add("list", mentions(st, c));
        JsonObject parent = parent(st, c);
        v.addProperty("replyDeleteChecked", parent != null && parent.has("deleted"));
        if (parent != null) {
            v.addProperty("replyCommentId", s(parent, "commentId"));
            v.addProperty("beforeUserId", s(parent, "userId"));
            v.addProperty("beforeNickname", s(st.user(s(parent, "userId")), "userNickname"));
            v.addProperty("beforeContent", s(parent, "content"));
        }
        return v;
    }

    /** A comment as the message centre lists read it (AtAdapter, CommentFromAdapter, CommentToAdapter). */
    static JsonObject message(Store st, JsonObject c) {
        JsonObject v = new JsonObject();
        boolean song = "song".equals(s(c, "kind"));
        JsonObject author = st.user(s(c, "userId")), source = source(st, c), parent = parent(st, c);
        JsonObject owner = st.user(s(source, "userId"));
        JsonObject to = st.user(recipient(st, c));
        v.addProperty("commentId", s(c, "commentId"));
        v.addProperty("commentSource", song ? "1" : "2");
        v.addProperty("type", song ? "1" : "2");
        v.addProperty("commentType", parent != null ? "1" : song ? "2" : "3");
        v.addProperty("sourceId", s(c, "targetId"));
        v.addProperty("sourceTitle", s(source, song ? "songTitle" : "songlistTitle"));
        v.addProperty("sourceUserId", s(owner, "userId"));
        v.addProperty("sourceUserNickname", s(owner, "userNickname"));
        v.addProperty("commentContent", s(c, "content"));
        v.addProperty("commentTimeStr", Store.date(Store.time(c)));
        for (String p : new String[]{"user", "commentUser"}) {
            v.addProperty(p + "Id", s(author, "userId"));
            v.addProperty(p + "Nickname", s(author, "userNickname"));
            v.addProperty(p + "Headlink", s(author, "userHeadlink"));
        }
        v.addProperty("targetUserId", s(to, "userId"));
        v.addProperty("toUserNickname", s(to, "userNickname"));
        v.addProperty("replyDeleteChecked", parent != null && parent.has("deleted"));
        if (parent != null) {
            v.addProperty("replyCommentId", s(parent, "commentId"));
            v.addProperty("replyCommentContent", s(parent, "content"));
            v.addProperty("replyUserNickname", s(st.user(s(parent, "userId")), "userNickname"));
        }
        v.add("list", mentions(st, c));
        return v;
    }

    private static JsonArray views(Store st, List<JsonObject> comments, String viewerId) {
        JsonArray a = new JsonArray();
        for (JsonObject c : comments) a.add(view(st, c, viewerId));
        return a;
    }

    /** Comments received by a user: replies to the user's comments and comments on the user's songs and lists, by others. */
    private static List<JsonObject> received(Store st, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : live(st.table("comments"))) {
            if (!s(c, "userId").equals(userId) && userId.equals(recipient(st, c))) out.add(c);
        }
        return out;
    }

    private static List<JsonObject> likesOf(Store st, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject click : st.table("commentClicks")) {
            JsonObject c = st.find("comments", "commentId", s(click, "commentId"));
            if (c != null && !c.has("deleted") && userId.equals(s(c, "userId")) && !userId.equals(s(click, "userId"))) out.add(click);
        }
        return out;
    }

    /** A news item as MessageEntity reads it (the news list, and the extras of its push). */
    static JsonObject newsView(Store st, JsonObject n, String userId) {
        JsonObject v = n.deepCopy();
        v.remove("time");
        v.addProperty("systemNewsTime", Store.date(Store.time(n)));
        v.addProperty("checkRead", readState(st, userId, n));
        JsonObject song = st.find("songs", "songId", s(n, "songId")), list = st.find("songlists", "songlistId", s(n, "songlistId"));
        if (song != null) {
            v.addProperty("songTitle", s(song, "songTitle"));
            v.addProperty("songSinger", s(song, "songSinger"));
            v.addProperty("songCoverLink", s(song, "songCoverLink"));
            v.addProperty("nickName", s(st.user(s(song, "userId")), "userNickname"));
        }
        if (list != null) {
            v.addProperty("songlistTitle", s(list, "songlistTitle"));
            v.addProperty("songlistCoverLink", s(list, "songlistCoverLink"));
            v.addProperty("nickName", s(st.user(s(list, "userId")), "userNickname"));
        }
        return v;
    }

    /** News of a type for a user, newest first, without those the user cleared. */
    static List<JsonObject> news(Store st, String userId, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : Store.newest(st.where("news", "type", type))) {
            if (n.has("userId") && !s(n, "userId").equals(userId)) continue;
            if (!"2".equals(readState(st, userId, n))) out.add(n);
        }
        return out;
    }

    private static String readState(Store st, String userId, JsonObject news) {
        List<JsonObject> state = st.match("newsRead", "userId", userId, "systemNewsId", s(news, "systemNewsId"));
        return state.isEmpty() ? "0" : s(state.get(0), "checkRead");
    }

    private static int unreadCount(List<JsonObject> rows) {
        int n = 0;
        for (JsonObject o : rows) if (!o.has("read")) n++;
        return n;
    }

    private static void markRead(List<JsonObject> rows) {
        for (JsonObject o : rows) o.addProperty("read", true);
    }

    /** Unread counts for a user (MessageCount). */
    static JsonObject unread(Store st, String userId) {
        JsonObject m = new JsonObject();
        int comments = unreadCount(received(st, userId)), likes = unreadCount(likesOf(st, userId));
        int mentions = unreadCount(st.where("mentions", "atUserId", userId)), privates = Messages.unread(st, userId);
        int system = 0, push = 0;
        for (JsonObject n : news(st, userId, "0")) if ("0".equals(readState(st, userId, n))) system++;
        for (JsonObject n : news(st, userId, "1")) if ("0".equals(readState(st, userId, n))) push++;
        m.addProperty("commentCount", String.valueOf(comments));
        m.addProperty("likeCount", String.valueOf(likes));
        m.addProperty("mentionCount", String.valueOf(mentions));
        m.addProperty("privateCount", String.valueOf(privates));
        m.addProperty("systemCount", String.valueOf(system));
        m.addProperty("pushMessageCount", String.valueOf(push));
        m.addProperty("totalCount", String.valueOf(comments + likes + mentions + privates + system + push));
        return m;
    }

    /** Stores a comment (a reply when replyId is given), its @mentions, and awards the day's comment coins. */
    private static JsonObject post(Store st, String kind, String targetId, StandInServer.Req r, String contentKey, String replyKey) {
        JsonObject user = Users.need(st, r.need("userId"));
        String content = r.need(contentKey);
        if (content.trim().isEmpty()) throw new StandInServer.Fail("评论内容不能为空");
        JsonObject c = st.row("comments", "commentId", st.newId(), "kind", kind, "targetId", targetId, "userId", s(user, "userId"), "content", content);
        String replyId = r.get(replyKey);
        if (replyId != null && !replyId.isEmpty()) {
            JsonObject parent = st.find("comments", "commentId", replyId);
            if (parent == null || parent.has("deleted")) throw new StandInServer.Fail("该评论已删除");
            c.addProperty("replyCommentId", replyId);
        }
        mention(st, c);
        return Endpoints.award(st, user, "commentCoins");
    }

    /** Records each "@nickname" in a comment as a mention of that user. */
    private static void mention(Store st, JsonObject c) {
        for (JsonObject u : st.table("users")) {
            if (s(c, "content").contains("@" + s(u, "userNickname"))) st.row("mentions", "commentId", s(c, "commentId"), "atUserId", s(u, "userId"));
        }
    }

    private static JsonObject need(Store st, String commentId) {
        JsonObject c = st.find("comments", "commentId", commentId);
        if (c == null || c.has("deleted")) throw new StandInServer.Fail("该评论已删除");
        return c;
    }

    private static String like(Store st, String commentId, String userId, boolean on) {
        JsonObject c = need(st, commentId);
        Users.need(st, userId);
        List<JsonObject> mine = st.match("commentClicks", "commentId", commentId, "userId", userId);
        if (on && mine.isEmpty()) st.row("commentClicks", "commentId", commentId, "userId", userId, "clickId", st.newId());
        if (!on) st.table("commentClicks").removeAll(mine);
        return String.valueOf(clicks(st, c));
    }

    private static String delete(Store st, String commentId, String userId) {
        JsonObject c = need(st, commentId);
        if (userId != null && !userId.equals(s(c, "userId")) && !userId.equals(s(source(st, c), "userId"))) {
            throw new StandInServer.Fail("只能删除自己的评论");
        }
        c.addProperty("deleted", true);
        return "删除成功";
    }

    /** Liked comments first, most likes first; at most ten. */
    private static List<JsonObject> hot(Store st, String kind, String targetId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : live(st.match("comments", "kind", kind, "targetId", targetId))) if (clicks(st, c) > 0) out.add(c);
        out.sort(Comparator.comparingInt((JsonObject c) -> clicks(st, c)).reversed());
        return out.subList(0, Math.min(10, out.size()));
    }

    private static JsonObject newest(Store st, String kind, String targetId, StandInServer.Req r) {
        List<JsonObject> all = Store.newest(live(st.match("comments", "kind", kind, "targetId", targetId)));
        JsonObject o = new JsonObject();
        o.add("commentList", views(st, Store.page(all, r), r.get("userId")));
        o.addProperty("totalCount", String.valueOf(all.size()));
        return o;
    }

    private static JsonArray replies(Store st, String commentId, StandInServer.Req r) {
        List<JsonObject> all = live(st.where("comments", "replyCommentId", need(st, commentId).get("commentId").getAsString()));
        all.sort(Comparator.comparingLong(Store::time));
        return views(st, Store.page(all, r), r.get("userId"));
    }

    static void register(StandInServer s) {
        Store st = s.store;
        for (JsonObject c : new ArrayList<>(st.table("comments"))) mention(st, c);

        s.route("songComment/saveSongComment", r ->
                post(st, "song", s(Songs.need(st, r.need("songId")), "songId"), r, "songCommentContent", "replyCommentId"));
        s.route("songlistComment/saveComment", r ->
                post(st, "songlist", s(SongLists.need(st, r.need("songlistId")), "songlistId"), r, "songlistCommentContent", "replySonglistCommentId"));

        s.route("songComment/getHotSongCommentList", r -> views(st, hot(st, "song", r.need("songId")), r.get("userId")));
        s.route("songlistComment/getHotSongListCommentList", r -> views(st, hot(st, "songlist", r.need("songlistId")), r.get("userId")));
        s.route("songComment/getNewSongCommentList", r -> newest(st, "song", r.need("songId"), r));
        s.route("songlistComment/getNewSongListCommentList", r -> newest(st, "songlist", r.need("songlistId"), r));
        s.route("songComment/getSongCommentList", r -> replies(st, r.need("songCommentId"), r));
        s.route("songlistComment/getSonglistCommentList", r -> replies(st, r.need("songlistCommentId"), r));

        s.route("songCommentClick/saveSongCommentClick", r -> like(st, r.need("songCommentId"), r.need("userId"), true));
        s.route("songCommentClick/cancelSongCommentClick", r -> like(st, r.need("songCommentId"), r.need("userId"), false));
        s.route("songlistCommentClick/click", r -> like(st, r.need("songlistCommentId"), r.need("userId"), true));
        s.route("songlistCommentClick/cancelClick", r -> like(st, r.need("songlistCommentId"), r.need("userId"), false));

        s.route("songComment/deleteSongComment", r -> delete(st, r.need("songCommentId"), r.get("userId")));
        s.route("songlistComment/deleteSongListComment", r -> delete(st, r.need("songListCommentId"), r.get("userId")));

        // 评论消息：itemType received 收到的（listing marks them read），其他值为我发出的
        s.route("message/getAllCommentsByUserAndType", r -> {
            String user = r.need("userId");
            List<JsonObject> rows;
            if ("received".equals(r.get("itemType"))) {
                rows = Store.newest(received(st, user));
                markRead(rows);
            } else {
                rows = Store.newest(live(st.where("comments", "userId", user)));
            }
            JsonArray out = new JsonArray();
            for (JsonObject c : Store.page(rows, r)) out.add(message(st, c));
            return out;
        });

        s.route("message/getMyMentionInfo", r -> {
            List<JsonObject> mentions = st.where("mentions", "atUserId", r.need("userId"));
            markRead(mentions);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : mentions) {
                JsonObject c = st.find("comments", "commentId", s(m, "commentId"));
                if (c != null && !c.has("deleted")) rows.add(c);
            }
            JsonArray out = new JsonArray();
            for (JsonObject c : Store.page(Store.newest(rows), r)) out.add(message(st, c));
            return out;
        });

        s.route("message/getCommentLikeList", r -> {
            List<JsonObject> likes = Store.newest(likesOf(st, r.need("userId")));
            JsonArray out = new JsonArray();
            for (JsonObject click : Store.page(likes, r)) {
                JsonObject c = st.find("comments", "commentId", s(click, "commentId")), from = st.user(s(click, "userId"));
                JsonObject v = new JsonObject();
                v.addProperty("clickid", s(click, "clickId"));
                v.addProperty("clicktime", String.valueOf(Store.time(click)));
                v.addProperty("clicktimestr", Store.date(Store.time(click)));
                v.addProperty("content", s(c, "content"));
                v.addProperty("contentid", s(c, "commentId"));
                v.addProperty("parentid", s(c, "replyCommentId"));
                v.addProperty("songid", s(c, "targetId"));
                v.addProperty("type", "song".equals(s(c, "kind")) ? "1" : "2");
                v.addProperty("fromid", s(from, "userId"));
                v.addProperty("fromname", s(from, "userNickname"));
                v.addProperty("headurl", s(from, "userHeadlink"));
                v.addProperty("readCheaked", click.has("read"));
                out.add(v);
            }
            markRead(likes);
            return out;
        });

        s.route("message/getNoReadCount", r -> unread(st, r.need("userId")));

        // 消息：type 0 系统 / 1 推送（pushNewsType 1 网页 / 2 歌曲 / 3 歌单）；checkRead 0 未读 / 1 已读 / 2 清空
        s.route("news/getNewsList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject n : news(st, r.get("userId"), r.need("type"))) out.add(newsView(st, n, r.get("userId")));
            return out;
        });

        s.route("news/updateRead", r -> {
            String user = r.need("userId"), state = r.need("checkRead");
            for (JsonObject n : news(st, user, r.need("type"))) {
                st.table("newsRead").removeAll(st.match("newsRead", "userId", user, "systemNewsId", s(n, "systemNewsId")));
                st.row("newsRead", "userId", user, "systemNewsId", s(n, "systemNewsId"), "checkRead", state);
            }
            return "成功";
        });
    }
}

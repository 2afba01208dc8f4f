/* Part of the stand-in server (see StandInServer): songs, recommendations, charts, search, adverts, favourites, likes, history. */
package com.bm.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.bm.stub.server.Store.s;

final class Songs {

    private static final String[] FIELDS = {"songId", "songTitle", "songSinger", "songCoverLink", "songSize", "songTime",
            "downloadChecked", "songDescription", "checkCategoryId", "userId"};

    /** A song as the app reads it (SongEntity), seen by viewerId. */
    static JsonObject view(Store st, JsonObject song, String viewerId) {
        JsonObject v = new JsonObject();
        for (String k : FIELDS) if (song.has(k)) v.add(k, song.get(k));
        String id = s(song, "songId");
        String link = Store.BASE + "songs/" + id + ".wav";
        v.addProperty("songFileLink", link);
        v.addProperty("songFileLinkForDown", link);
        // 各音质一个链接（同一个文件）
        v.addProperty("songFileLinkLow", link + "?rate=128k");
        v.addProperty("songFileLinkMedium", link + "?rate=192k");
        v.addProperty("songFileLinkHigh", link + "?rate=320k");
        v.addProperty("songLyricLink", Store.BASE + "lyrics/" + id + ".lrc");
        JsonObject owner = st.user(s(song, "userId"));
        if (owner != null) {
            v.addProperty("uploader", s(owner, "userNickname"));
            v.addProperty("uploadUserNickName", s(owner, "userNickname"));
            v.addProperty("userNickname", s(owner, "userNickname"));
            v.addProperty("userHeadlink", s(owner, "userHeadlink"));
            v.addProperty("userGender", s(owner, "userGender"));
            v.addProperty("userApproveSingerChecked", s(owner, "userApproveSingerChecked"));
            // 歌曲里的上传者：1 已关注（互关也是 1），0 未关注
            v.addProperty("attention", Users.follows(st, viewerId, s(owner, "userId")) ? "1" : "0");
        }
        v.addProperty("songPlaycount", s(song, "songPlaycount"));
        v.addProperty("songHeat", s(song, "songPlaycount"));
        v.addProperty("songClickCount", String.valueOf(st.where("songClicks", "songId", id).size()));
        v.addProperty("songFavoritesCount", String.valueOf(st.where("songFavorites", "songId", id).size()));
        v.addProperty("songCommentCount", String.valueOf(Comments.live(st.match("comments", "kind", "song", "targetId", id)).size()));
        List<JsonObject> fav = st.match("songFavorites", "userId", viewerId, "songId", id);
        v.addProperty("favoritesStatus", fav.isEmpty() ? "0" : "1");
        if (!fav.isEmpty()) v.addProperty("songFavoritesId", s(fav.get(0), "songFavoritesId"));
        v.addProperty("clickStatus", st.match("songClicks", "userId", viewerId, "songId", id).isEmpty() ? "0" : "1");
        return v;
    }

    static JsonArray views(Store st, List<JsonObject> songs, String viewerId) {
        JsonArray a = new JsonArray();
        for (JsonObject song : songs) a.add(view(st, song, viewerId));
        return a;
    }

    static JsonObject need(Store st, String songId) {
        JsonObject song = st.find("songs", "songId", songId);
        if (song == null) throw new StandInServer.Fail("歌曲不存在");
        return song;
    }

    /** Songs that passed review: the ones others see. */
    static List<JsonObject> published(Store st) {
        return st.where("songs", "checkCategoryId", "2");
    }

    static int plays(JsonObject song) {
        return song.get("songPlaycount").getAsInt();
    }

    static void register(StandInServer s) {
        Store st = s.store;

        s.route("song/getSongInfo", r -> view(st, need(st, r.need("songId")), r.get("userId")));

        s.route("song/getSongByName", r -> {
            for (JsonObject song : published(st)) {
                if (song.get("songTitle").getAsString().equals(r.need("songTitle"))) return view(st, song, r.get("userId"));
            }
            throw new StandInServer.Fail("歌曲不存在");
        });

        // 作品：自己看到全部（含审核中），别人只看到审核通过的
        s.route("song/getMySongList", r -> {
            boolean other = "1".equals(r.get("isOtherUser"));
            List<JsonObject> songs = new ArrayList<>();
            for (JsonObject song : Store.newest(st.where("songs", "userId", r.need("userId")))) {
                if (!other || "2".equals(s(song, "checkCategoryId"))) songs.add(song);
            }
            return views(st, Store.page(songs, r), other ? r.get("myuserId") : r.get("userId"));
        });

        s.route("song/getMaker", r -> {
            JsonArray out = new JsonArray();
            JsonObject song = need(st, r.need("songId"));
            if (!song.has("makers")) return out;
            for (JsonElement e : song.getAsJsonArray("makers")) {
                JsonObject m = new JsonObject();
                m.addProperty("maker", s(e.getAsJsonObject(), "maker"));
                JsonArray users = new JsonArray();
                for (JsonElement name : e.getAsJsonObject().getAsJsonArray("names")) {
                    JsonObject u = st.user(name.getAsString());
                    JsonObject mu = u != null ? Users.view(st, u, null) : new JsonObject();
                    if (u == null) mu.addProperty("userNickname", name.getAsString());
                    mu.addProperty("register", u != null ? "1" : "0");
                    users.add(mu);
                }
                m.add("makerList", users);
                out.add(m);
            }
            return out;
        });

        // 相似歌曲：同一分类的其他歌，按播放量
        s.route("song/getAllLikeList", r -> {
            JsonObject song = need(st, r.need("songId"));
            List<JsonObject> like = new ArrayList<>();
            for (JsonObject o : published(st)) {
                if (o != song && s(o, "category").equals(s(song, "category"))) like.add(o);
            }
            like.sort(Comparator.comparingInt(Songs::plays).reversed());
            return views(st, like, r.get("userId"));
        });

        // 播放一次：计数，记入播放历史与榜单热度
        s.route("song/addSongPlaycount", r -> {
            JsonObject song = need(st, r.need("songId"));
            song.addProperty("songPlaycount", plays(song) + 1);
            st.row("plays", "songId", s(song, "songId"));
            JsonObject user = st.user(r.get("userId"));
            if (user == null) {
                JsonObject none = new JsonObject();
                none.addProperty("isaddpoint", "0"); // 没登录：不加积分
                return none;
            }
            st.table("history").removeAll(st.match("history", "userId", s(user, "userId"), "songId", s(song, "songId")));
            st.row("history", "historyId", st.newId(), "userId", s(user, "userId"), "songId", s(song, "songId"));
            JsonObject v = Users.view(st, user, s(user, "userId"));
            v.addProperty("isaddpoint", "0");
            return v;
        });

        // 推荐：recommendCategoryId -1 为全部推荐；songOriginalChecked 1 原创 / 0 翻唱；orderby 1 最新 / 2 最热
        s.route("songRecommend/getRecommendSongList", r -> {
            String category = r.get("recommendCategoryId"), original = r.get("songOriginalChecked");
            List<JsonObject> songs = new ArrayList<>();
            for (JsonObject song : published(st)) {
                JsonArray rec = song.getAsJsonArray("recommend");
                boolean in = "-1".equals(category) ? rec.size() > 0 : rec.contains(new com.google.gson.JsonPrimitive(String.valueOf(category)));
                if (in && (original == null || original.isEmpty() || original.equals(s(song, "original")))) songs.add(song);
            }
            if ("1".equals(r.get("orderby"))) songs = Store.newest(songs);
            if ("2".equals(r.get("orderby"))) songs.sort(Comparator.comparingInt(Songs::plays).reversed());
            return views(st, Store.page(songs, r), r.get("userId"));
        });

        s.route("songRecommend/getNewSongRecomend", r -> views(st, Store.page(Store.newest(published(st)), r), r.get("userId")));

        // 榜单：categoryId 0 全部 / 1 次元 / 2 国风 / 3 流行；type 1 日 / 2 周 / 3 月；original 1 原创 / 0 翻唱
        s.route("rank/getRanklist", r -> {
            int period = Math.max(0, Math.min(2, r.num("type", 1) - 1));
            long since = System.currentTimeMillis() - new long[]{1, 7, 30}[period] * 86400000L;
            String category = r.get("categoryId"), original = r.get("original");
            List<JsonObject> songs = new ArrayList<>();
            for (JsonObject song : published(st)) {
                if (category != null && !"0".equals(category) && !category.equals(s(song, "category"))) continue;
                if (original != null && !original.isEmpty() && !original.equals(s(song, "original"))) continue;
                int base = song.getAsJsonArray("heat").get(period).getAsInt(), now = base;
                for (JsonObject p : st.where("plays", "songId", s(song, "songId"))) if (Store.time(p) >= since) now++;
                if (now == 0) continue;
                JsonObject row = song.deepCopy();
                row.addProperty("base", base);
                row.addProperty("score", now);
                songs.add(row);
            }
            List<JsonObject> before = new ArrayList<>(songs);
            before.sort(Comparator.comparingInt((JsonObject o) -> o.get("base").getAsInt()).reversed());
            songs.sort(Comparator.comparingInt((JsonObject o) -> o.get("score").getAsInt()).reversed());
            JsonArray out = new JsonArray();
            for (JsonObject row : Store.page(songs, r)) {
                JsonObject v = view(st, row, r.get("userId"));
                int was = before.indexOf(row), is = songs.indexOf(row);
                v.addProperty("rankUp", row.get("base").getAsInt() == 0 ? 4 : was > is ? 1 : was < is ? 2 : 3);
                v.addProperty("songHeat", row.get("score").getAsString());
                out.add(v);
            }
            return out;
        });

        s.route("search/getSearchLabel", r -> st.table("labels"));

        // 搜索：type 1 歌曲（名称或歌手）/ 2 用户 / 3 歌单
        s.route("search/search", r -> {
            String key = r.need("title"), viewer = r.get("userId");
            JsonArray out = new JsonArray();
            if ("2".equals(r.get("type"))) {
                for (JsonObject u : st.table("users")) {
                    if (!s(u, "userNickname").contains(key)) continue;
                    JsonObject v = Users.view(st, u, viewer);
                    v.addProperty("songlistCoverLink", s(u, "userHeadlink"));
                    out.add(v);
                }
            } else if ("3".equals(r.get("type"))) {
                for (JsonObject l : st.table("songlists")) {
                    if (SongLists.visible(l, viewer) && s(l, "songlistTitle").contains(key)) {
                        JsonObject v = SongLists.view(st, l, viewer);
                        v.addProperty("songlistDetailsCount", s(v, "songCount"));
                        out.add(v);
                    }
                }
            } else {
                List<JsonObject> songs = new ArrayList<>();
                for (JsonObject song : published(st)) {
                    if (s(song, "songTitle").contains(key) || s(song, "songSinger").contains(key)) songs.add(song);
                }
                out = views(st, songs, viewer);
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : out) rows.add(e.getAsJsonObject());
            return Store.page(rows, r);
        });

        s.route("advert/getAdvertContentList", r -> st.match("adverts", "pageId", r.need("pageId"), "boardId", r.need("boardId")));

        s.route("songFavorites/saveSongFavorites", r -> {
            String user = Users.need(st, r.need("userId")).get("userId").getAsString(), song = s(need(st, r.need("songId")), "songId");
            if (st.match("songFavorites", "userId", user, "songId", song).isEmpty()) {
                st.row("songFavorites", "songFavoritesId", st.newId(), "userId", user, "songId", song);
            }
            return "收藏成功";
        });

        s.route("songFavorites/cancelSaveSongFavorites", r -> {
            st.table("songFavorites").removeAll(st.match("songFavorites", "userId", r.need("userId"), "songId", r.need("songId")));
            return "取消收藏成功";
        });

        s.route("songFavorites/deleteSongFavorites", r -> {
            st.table("songFavorites").removeAll(st.where("songFavorites", "songFavoritesId", r.need("songFavoritesId")));
            return "删除成功";
        });

        s.route("songFavorites/getSongFavoritesList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject fav : Store.newest(st.where("songFavorites", "userId", r.need("userId")))) {
                JsonObject song = st.find("songs", "songId", s(fav, "songId"));
                if (song != null) out.add(view(st, song, r.get("userId")));
            }
            return out;
        });

        s.route("songClick/saveSongClick", r -> {
            String user = Users.need(st, r.need("userId")).get("userId").getAsString(), song = s(need(st, r.need("songId")), "songId");
            if (st.match("songClicks", "userId", user, "songId", song).isEmpty()) st.row("songClicks", "userId", user, "songId", song);
            return String.valueOf(st.where("songClicks", "songId", song).size());
        });

        s.route("songClick/cancelSongClick", r -> {
            st.table("songClicks").removeAll(st.match("songClicks", "userId", r.need("userId"), "songId", r.need("songId")));
            return String.valueOf(st.where("songClicks", "songId", r.get("songId")).size());
        });

        s.route("history/getHistoryList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject h : Store.newest(st.where("history", "userId", r.need("userId")))) {
                JsonObject song = st.find("songs", "songId", s(h, "songId"));
                if (song == null) continue;
                JsonObject v = view(st, song, r.get("userId"));
                v.addProperty("historyId", s(h, "historyId"));
                out.add(v);
            }
            return out;
        });

        s.route("history/deleteHistory", r -> {
            st.table("history").removeAll(st.where("history", "historyId", r.need("historyId")));
            return "删除成功";
        });

        s.route("history/clearHistoryList", r -> {
            st.table("history").removeAll(st.where("history", "userId", r.need("userId")));
            return "清空成功";
        });

        s.route("download/addDownload", r -> {
            JsonObject song = need(st, r.need("songId"));
            if (!"1".equals(s(song, "downloadChecked"))) throw new StandInServer.Fail("该歌曲不允许下载");
            if (r.get("userId") != null) st.row("downloads", "userId", r.get("userId"), "songId", s(song, "songId"));
            return s(song, "songId");
        });

        // 分享链接：type 0 歌曲 / 1 歌单
        s.route("share/shareSong.do", r -> {
            String key = r.need("key");
            if ("1".equals(r.get("type"))) SongLists.need(st, key);
            else need(st, key);
            return Store.BASE + "share/" + ("1".equals(r.get("type")) ? "songlist" : "song") + key + ".html";
        });

        // 分享记录：每天第一次分享加金币
        s.route("share/share", r -> {
            JsonObject user = Users.need(st, r.need("userId"));
            st.row("shares", "userId", s(user, "userId"), "type", r.get("type"), "targetId", r.need("targetId"), "targetType", r.get("targetType"));
            return Endpoints.award(st, user, "shareCoins");
        });
    }
}

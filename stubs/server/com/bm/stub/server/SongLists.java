/* Part of the stand-in server (see StandInServer): song lists, their songs, favourites and likes. */
package com.bm.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.bm.stub.server.Store.s;

final class SongLists {

    private static final String[] FIELDS = {"songlistId", "userId", "songlistTitle", "songlistCoverLink", "songlistlDescription",
            "songlistCategoryId", "songlistOpenChecked"};

    /** A song list as the app reads it (SongSheetEntity), seen by viewerId; category 0 is the owner's liked songs. */
    static JsonObject view(Store st, JsonObject list, String viewerId) {
        JsonObject v = new JsonObject();
        for (String k : FIELDS) v.add(k, list.get(k));
        String id = s(list, "songlistId");
        JsonObject owner = st.user(s(list, "userId"));
        v.addProperty("songlistUserId", s(list, "userId"));
        v.addProperty("userNickname", s(owner, "userNickname"));
        v.addProperty("userHeadlink", s(owner, "userHeadlink"));
        v.addProperty("userApproveSingerChecked", s(owner, "userApproveSingerChecked"));
        v.addProperty("songlistPlayCount", s(list, "songlistPlayCount"));
        v.addProperty("songlistClickCount", String.valueOf(st.where("songlistClicks", "songlistId", id).size()));
        v.addProperty("songlistFavoritesCount", String.valueOf(st.where("songlistFavorites", "songlistId", id).size()));
        v.addProperty("commentCount", String.valueOf(Comments.live(st.match("comments", "kind", "songlist", "targetId", id)).size()));
        v.addProperty("songCount", String.valueOf(songs(st, list).size()));
        v.addProperty("favoritesStatus", st.match("songlistFavorites", "userId", viewerId, "songlistId", id).isEmpty() ? "0" : "1");
        v.addProperty("clickStatus", st.match("songlistClicks", "userId", viewerId, "songlistId", id).isEmpty() ? "0" : "1");
        return v;
    }

    static JsonArray views(Store st, List<JsonObject> lists, String viewerId) {
        JsonArray a = new JsonArray();
        for (JsonObject l : lists) a.add(view(st, l, viewerId));
        return a;
    }

    /** The list's songs: its own, or for the liked-songs list the owner's favourites, newest first. */
    static List<JsonObject> songs(Store st, JsonObject list) {
        List<JsonObject> out = new ArrayList<>();
        if ("0".equals(s(list, "songlistCategoryId"))) {
            for (JsonObject fav : Store.newest(st.where("songFavorites", "userId", s(list, "userId")))) {
                JsonObject song = st.find("songs", "songId", s(fav, "songId"));
                if (song != null) out.add(song);
            }
        } else {
            for (JsonElement e : list.getAsJsonArray("songs")) {
                JsonObject song = st.find("songs", "songId", e.getAsString());
                if (song != null) out.add(song);
            }
        }
        return out;
    }

    static boolean visible(JsonObject list, String viewerId) {
        return "1".equals(s(list, "songlistOpenChecked")) || s(list, "userId").equals(viewerId);
    }

    static JsonObject need(Store st, String songlistId) {
        JsonObject list = st.find("songlists", "songlistId", songlistId);
        if (list == null) throw new StandInServer.Fail("歌单不存在");
        return list;
    }

    private static JsonObject own(Store st, StandInServer.Req r) {
        JsonObject list = need(st, r.need("songlistId"));
        if (r.get("userId") != null && !r.get("userId").equals(s(list, "userId"))) throw new StandInServer.Fail("只能修改自己的歌单");
        return list;
    }

    /** Public lists of others (not liked-songs lists). */
    private static List<JsonObject> shared(Store st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : st.table("songlists")) {
            if ("1".equals(s(l, "songlistOpenChecked")) && !"0".equals(s(l, "songlistCategoryId"))) out.add(l);
        }
        return out;
    }

    static void register(StandInServer s) {
        Store st = s.store;

        // 自己的歌单（含"我喜欢的音乐"），或 isOtherUser 1 时他人公开的歌单
        s.route("songlist/getMySonglist", r -> {
            boolean other = "1".equals(r.get("isOtherUser"));
            String viewer = other ? r.get("myuserId") : r.get("userId");
            List<JsonObject> lists = new ArrayList<>();
            for (JsonObject l : st.where("songlists", "userId", r.need("userId"))) {
                if (!other || (visible(l, viewer) && !"0".equals(s(l, "songlistCategoryId")))) lists.add(l);
            }
            return views(st, lists, viewer);
        });

        s.route("songlistFavorites/getMysonglistFavorites", r -> {
            List<JsonObject> lists = new ArrayList<>();
            for (JsonObject f : Store.newest(st.where("songlistFavorites", "userId", r.need("userId")))) {
                JsonObject l = st.find("songlists", "songlistId", s(f, "songlistId"));
                if (l != null) lists.add(l);
            }
            return views(st, lists, r.get("userId"));
        });

        s.route("songlist/getSonglistDetails", r -> {
            JsonObject list = need(st, r.need("songlistId"));
            JsonObject v = view(st, list, r.get("userId"));
            v.add("detailsList", Songs.views(st, songs(st, list), r.get("userId")));
            return v;
        });

        // 全部歌单：type 1 最新 / 2 最热
        s.route("songlist/getSonglist", r -> {
            List<JsonObject> lists = Store.newest(shared(st));
            if ("2".equals(r.get("type"))) lists.sort(Comparator.comparingInt((JsonObject l) -> l.get("songlistPlayCount").getAsInt()).reversed());
            return views(st, Store.page(lists, r), r.get("userId"));
        });

        s.route("songlist/getSonglistRecommend", r -> {
            List<JsonObject> lists = new ArrayList<>();
            for (JsonObject l : shared(st)) if (l.has("recommend")) lists.add(l);
            return views(st, lists, r.get("userId"));
        });

        s.route("songlist/getSonglistBySong", r -> {
            List<JsonObject> lists = new ArrayList<>();
            for (JsonObject l : shared(st)) {
                for (JsonObject song : songs(st, l)) if (r.need("songId").equals(s(song, "songId"))) lists.add(l);
            }
            return views(st, lists, r.get("userId"));
        });

        s.route("songlist/saveSonglist", r -> {
            String user = Users.need(st, r.need("userId")).get("userId").getAsString(), title = r.need("songlistTitle").trim();
            if (!st.match("songlists", "userId", user, "songlistTitle", title).isEmpty()) throw new StandInServer.Fail("歌单名称已存在");
            String id = st.newId();
            JsonObject l = st.row("songlists", "songlistId", id, "userId", user, "songlistTitle", title, "songlistlDescription", "",
                    "songlistCategoryId", "1", "songlistOpenChecked", "1", "songlistCoverLink", Store.BASE + "covers/list" + id + ".png");
            l.addProperty("songlistPlayCount", 0);
            l.add("songs", new JsonArray());
            return id;
        });

        // 修改歌单：名称、简介、公开与否，封面为 multipart 文件 songlistCoverLink
        s.route("songlist/updateSonglist", r -> {
            JsonObject list = own(st, r);
            if ("0".equals(s(list, "songlistCategoryId"))) throw new StandInServer.Fail("该歌单不能修改");
            String title = r.get("songlistTitle");
            if (title != null) {
                if (title.trim().isEmpty()) throw new StandInServer.Fail("歌单名称不能为空");
                for (JsonObject o : st.match("songlists", "userId", s(list, "userId"), "songlistTitle", title.trim())) {
                    if (o != list) throw new StandInServer.Fail("歌单名称已存在");
                }
                list.addProperty("songlistTitle", title.trim());
            }
            for (String k : new String[]{"songlistlDescription", "songlistOpenChecked"}) {
                if (r.get(k) != null) list.addProperty(k, r.get(k));
            }
            byte[] cover = r.files.get("songlistCoverLink");
            if (cover != null) {
                list.addProperty("songlistCoverLink", st.keep("covers/list" + s(list, "songlistId") + "-" + st.newId() + ".png", cover));
            }
            return s(list, "songlistCoverLink");
        });

        s.route("songlist/deleteSonglist", r -> {
            JsonObject list = own(st, r);
            if ("0".equals(s(list, "songlistCategoryId"))) throw new StandInServer.Fail("该歌单不能删除");
            st.table("songlists").remove(list);
            st.table("songlistFavorites").removeAll(st.where("songlistFavorites", "songlistId", s(list, "songlistId")));
            return "删除成功";
        });

        // 加歌到歌单：songId 可为逗号分隔的多首；加到"我喜欢的音乐"即收藏
        s.route("songlistDetails/saveSonglistDetails", r -> {
            JsonObject list = own(st, r);
            boolean liked = "0".equals(s(list, "songlistCategoryId"));
            int added = 0;
            for (String id : r.need("songId").split(",")) {
                if (id.trim().isEmpty()) continue;
                String songId = s(Songs.need(st, id.trim()), "songId");
                boolean has = false;
                for (JsonObject song : songs(st, list)) has |= songId.equals(s(song, "songId"));
                if (has) continue;
                if (liked) st.row("songFavorites", "songFavoritesId", st.newId(), "userId", s(list, "userId"), "songId", songId);
                else list.getAsJsonArray("songs").add(songId);
                added++;
            }
            if (added == 0) throw new StandInServer.Fail("歌曲已在歌单中");
            return "添加成功";
        });

        s.route("songlistDetails/deleteSonglistDetails", r -> {
            JsonObject list = own(st, r);
            String songId = r.need("songId");
            if ("0".equals(s(list, "songlistCategoryId"))) {
                st.table("songFavorites").removeAll(st.match("songFavorites", "userId", s(list, "userId"), "songId", songId));
            } else {
                list.getAsJsonArray("songs").remove(new com.google.gson.JsonPrimitive(songId));
            }
            return "删除成功";
        });

        s.route("songlistFavorites/saveFavorites", r -> {
            String user = Users.need(st, r.need("userId")).get("userId").getAsString();
            JsonObject list = need(st, r.need("songlistId"));
            if (user.equals(s(list, "userId"))) throw new StandInServer.Fail("不能收藏自己的歌单");
            if (st.match("songlistFavorites", "userId", user, "songlistId", s(list, "songlistId")).isEmpty()) {
                st.row("songlistFavorites", "userId", user, "songlistId", s(list, "songlistId"));
            }
            return view(st, list, user);
        });

        s.route("songlistFavorites/cancelFavorites", r -> {
            JsonObject list = need(st, r.need("songlistId"));
            st.table("songlistFavorites").removeAll(st.match("songlistFavorites", "userId", r.need("userId"), "songlistId", s(list, "songlistId")));
            return view(st, list, r.get("userId"));
        });

        s.route("songlistClick/saveSonglistClick", r -> {
            String user = Users.need(st, r.need("userId")).get("userId").getAsString();
            String id = s(need(st, r.need("songlistId")), "songlistId");
            if (st.match("songlistClicks", "userId", user, "songlistId", id).isEmpty()) st.row("songlistClicks", "userId", user, "songlistId", id);
            return String.valueOf(st.where("songlistClicks", "songlistId", id).size());
        });

        s.route("songlistClick/cancelSonglistClick", r -> {
            String id = s(need(st, r.need("songlistId")), "songlistId");
            st.table("songlistClicks").removeAll(st.match("songlistClicks", "userId", r.need("userId"), "songlistId", id));
            return String.valueOf(st.where("songlistClicks", "songlistId", id).size());
        });

        s.route("song/addSongListPlaycount", r -> {
            JsonObject list = need(st, r.need("songlistId"));
            list.addProperty("songlistPlayCount", list.get("songlistPlayCount").getAsInt() + 1);
            return s(list, "songlistPlayCount");
        });
    }
}

package com.bm.api;

import android.content.Context;

import com.bm.entity.ConversationEntaty;
import com.bm.entity.MessageCount;
import com.bm.entity.PrivateMessageDetailEntity;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.testing.Net;
import com.garteren.http.result.BaseResult;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.http.result.StringResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stand-in server's rules, each through UserManager and OkHttpHelp as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    private static final UserManager UM = UserManager.getInstance();

    @BeforeClass
    public static void server() throws Exception {
        Net.start();
    }

    @AfterClass
    public static void stop() {
        Net.stop();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Makes the call, waits for it and returns the reply; fails on an error. */
    private static <T> T ok(Net.Result<T> r, Consumer<Net.Result<T>> call) throws Exception {
        call.accept(r);
        r.await();
        assertNull(r.error, r.error);
        return r.obj;
    }

    private static <T> String refused(Net.Result<T> r, Consumer<Net.Result<T>> call) throws Exception {
        call.accept(r);
        return r.await().error;
    }

    /** Whom the user follows, newest first, with each one's attention code. */
    private static String following(String userId) throws Exception {
        StringBuilder out = new StringBuilder();
        for (User u : ok(new Net.Result<CommonListResult<User>>() {},
                r -> UM.getMyAttention(ctx(), map("userId", userId, "myuserId", userId, "pageIndex", "1", "pageSize", "20"), r)).data) {
            out.append(u.userId).append(':').append(u.attention).append(' ');
        }
        return out.toString().trim();
    }

    private static User info(String userId) throws Exception {
        return ok(new Net.Result<CommonResult<User>>() {}, r -> UM.getUserInfo(ctx(), map("userId", userId, "isOtherUser", "0"), r)).data;
    }

    @Test
    public void aFollowShowsInTheFollowListAndTheCountsUntilCancelled() throws Exception {
        int fans = Integer.parseInt(info("6").myFansCount);
        ok(new Net.Result<CommonResult<String>>() {}, r -> UM.saveAttention(ctx(), map("userId", "5", "targetUserId", "6"), r));
        assertEquals("6:1 3:1", following("5"));
        assertEquals(String.valueOf(fans + 1), info("6").myFansCount);
        List<User> fansOf6 = ok(new Net.Result<CommonListResult<User>>() {}, r -> UM.getMyfans(ctx(), map("userId", "6", "pageIndex", "1", "pageSize", "20"), r)).data;
        assertEquals("5", fansOf6.get(0).userId);
        assertEquals("1", fansOf6.get(0).targetAttention);

        ok(new Net.Result<CommonResult<String>>() {}, r -> UM.getCancelAttention(ctx(), map("userId", "5", "targetUserId", "6"), r));
        assertEquals("3:1", following("5"));
        assertEquals(String.valueOf(fans), info("6").myFansCount);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aCommentIsListedAndAReplyNamesItsParentAndMentions() throws Exception {
        ok(new Net.Result<CommonResult<User>>() {}, r -> UM.saveSongComment(ctx(), map("userId", "4", "songId", "102", "songCommentContent", "第一"), r));
        Map<String, Object> page = ok(new Net.Result<CommonResult<Map<String, Object>>>() {},
                r -> UM.getNewCommentList(ctx(), map("songId", "102", "pageIndex", "1", "pageSize", "21"), r)).data;
        Map<String, Object> first = ((List<Map<String, Object>>) page.get("commentList")).get(0);
        assertEquals("第一", first.get("songCommentContent"));
        assertEquals("1", page.get("totalCount"));
        String parentId = (String) first.get("songCommentId");

        User poster = ok(new Net.Result<CommonResult<User>>() {}, r -> UM.saveSongComment(ctx(),
                map("userId", "5", "songId", "102", "toUserId", "4", "replyCommentId", parentId, "songCommentContent", "@南风 同意"), r)).data;
        assertEquals("1", poster.isaddpoint);
        Map<String, Object> reply = ((List<Map<String, Object>>) ok(new Net.Result<CommonResult<Map<String, Object>>>() {},
                r -> UM.getNewCommentList(ctx(), map("songId", "102", "userId", "4", "pageIndex", "1", "pageSize", "21"), r)).data.get("commentList")).get(0);
        assertEquals(parentId, reply.get("replyCommentId"));
        assertEquals("南风", reply.get("beforeNickname"));
        assertEquals("第一", reply.get("beforeContent"));
        assertEquals(false, reply.get("replyDeleteChecked"));
        assertEquals("@南风 同意", ok(new Net.Result<CommonListResult<com.bm.entity.CommentEntity>>() {},
                r -> UM.getSongCommentList(ctx(), map("songCommentId", parentId, "pageIndex", "1", "pageSize", "20"), r)).data.get(0).songCommentContent);
        List<Map<String, Object>> atMe = ok(new Net.Result<CommonListResult<Map<String, Object>>>() {},
                r -> UM.getAtMine(ctx(), map("userId", "4", "currentPage", "1", "pageSize", "20"), r)).data;
        assertEquals("小满", atMe.get(0).get("commentUserNickname"));
    }

    private static SongSheetEntity details(String songlistId) throws Exception {
        return ok(new Net.Result<CommonResult<SongSheetEntity>>() {}, r -> UM.getSonglistDetails(ctx(), map("songlistId", songlistId, "userId", "5"), r)).data;
    }

    @Test
    public void aSongListIsCreatedRenamedRecoveredGivenASongAndDeleted() throws Exception {
        String id = ok(new Net.Result<CommonResult<String>>() {}, r -> UM.saveSonglist(ctx(), map("userId", "5", "songlistTitle", "夜读"), r)).data;
        assertEquals("歌单名称已存在", refused(new Net.Result<CommonResult<String>>() {}, r -> UM.saveSonglist(ctx(), map("userId", "5", "songlistTitle", "夜读"), r)));

        File cover = File.createTempFile("cover", ".png");
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(cover.toPath(), image);
        ok(new Net.Result<CommonResult<String>>() {}, r -> UM.updateSonglist(ctx(), cover.getPath(),
                map("songlistId", id, "userId", "5", "songlistTitle", "晨读", "songlistlDescription", "早上听", "songlistOpenChecked", "1"), r));
        ok(new Net.Result<CommonResult<String>>() {}, r -> UM.saveSonglistDetails(ctx(), map("songlistId", id, "songId", "108,110", "userId", "5"), r));

        SongSheetEntity list = details(id);
        assertEquals("晨读", list.songlistTitle);
        assertEquals(2, list.detailsList.size());
        try (InputStream in = new URL(list.songlistCoverLink).openStream()) {
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) got.write(b);
            assertArrayEquals(image, got.toByteArray());
        }

        ok(new Net.Result<CommonResult<String>>() {}, r -> UM.deleteSonglist(ctx(), map("songlistId", id), r));
        assertEquals("歌单不存在", refused(new Net.Result<CommonResult<SongSheetEntity>>() {}, r -> UM.getSonglistDetails(ctx(), map("songlistId", id), r)));
    }

    @Test
    public void favouritesFillTheLikedListAndPlaysFillTheHistory() throws Exception {
        ok(new Net.Result<CommonResult<String>>() {}, r -> UM.songFavorites(ctx(), map("userId", "6", "songId", "103"), r));
        List<SongEntity> favs = ok(new Net.Result<CommonListResult<SongEntity>>() {}, r -> UM.getSongFavoritesList(ctx(), map("userId", "6"), r)).data;
        assertEquals("103", favs.get(0).songId);
        assertEquals("1", favs.get(0).favoritesStatus);
        SongSheetEntity liked = ok(new Net.Result<CommonListResult<SongSheetEntity>>() {}, r -> UM.getMySonglist(ctx(), map("userId", "6", "myuserId", "6"), r)).data.get(0);
        assertEquals("0", liked.songlistCategoryId);
        assertEquals("1", liked.songCount);

        ok(new Net.Result<CommonResult<User>>() {}, r -> UM.setSongCount(ctx(), map("songId", "103", "userId", "6"), r));
        List<SongEntity> history = ok(new Net.Result<CommonListResult<SongEntity>>() {}, r -> UM.getHistoryList(ctx(), map("userId", "6", "isOtherUser", "0"), r)).data;
        assertEquals("103", history.get(0).songId);
        ok(new Net.Result<BaseResult>() {}, r -> UM.clearHistoryList(ctx(), map("userId", "6"), r));
        assertTrue(ok(new Net.Result<CommonListResult<SongEntity>>() {}, r -> UM.getHistoryList(ctx(), map("userId", "6"), r)).data.isEmpty());
    }

    @Test
    public void aPrivateMessageReachesTheOtherSideAndIsReadThere() throws Exception {
        String conv = ok(new Net.Result<StringResult>() {}, r -> UM.getPrivateMessageConversion(ctx(), map("fromUserId", "5", "toUserId", "6"), r)).data;
        ok(new Net.Result<CommonResult<User>>() {}, r -> UM.checkuserSend(ctx(), map("userId", "5", "toUserNickname", "知秋"), r));
        ok(new Net.Result<CommonResult<PrivateMessageDetailEntity>>() {}, r -> UM.sendMessageForDetail(ctx(), map("userId", "5", "toUserId", "6", "content", "你好"), r));

        ConversationEntaty row = null;
        for (ConversationEntaty c : ok(new Net.Result<CommonListResult<ConversationEntaty>>() {},
                r -> UM.getConversation(ctx(), map("userId", "6", "currentPage", "1", "pageSize", "20"), r)).data) {
            if (c.conversionUserId != null) row = c;
        }
        assertEquals(conv, String.valueOf(row.conversationId));
        assertEquals("小满", row.conversionUserName);
        assertEquals(Integer.valueOf(0), row.myStatus);
        assertEquals("1", ok(new Net.Result<CommonResult<MessageCount>>() {}, r -> UM.getnotReadCount(ctx(), map("userId", "6"), r)).data.privateCount);

        PrivateMessageDetailEntity got = ok(new Net.Result<CommonListResult<PrivateMessageDetailEntity>>() {},
                r -> UM.getmessageDetailList(ctx(), map("userId", "6", "conversationId", conv, "currentPage", "1", "pageSize", "10"), r)).data.get(0);
        assertEquals("你好", got.content);
        assertEquals(2, got.checkUser);
        assertEquals("0", ok(new Net.Result<CommonResult<MessageCount>>() {}, r -> UM.getnotReadCount(ctx(), map("userId", "6"), r)).data.privateCount);
    }

    @Test
    public void anSmsCodeRegistersANewPhoneAndAWrongCodeIsRefused() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ok(new Net.Result<StringResult>() {}, r -> UM.getAuthCode(ctx(), map("phone", "13912345678", "type", "1"), r));
        } finally {
            System.setOut(console);
        }
        Matcher m = Pattern.compile("SMS code for 13912345678: (\\d{6})").matcher(printed.toString("UTF-8"));
        assertTrue(m.find());
        String code = m.group(1), wrong = code.equals("000000") ? "111111" : "000000";

        assertEquals("验证码错误", refused(new Net.Result<CommonResult<String>>() {}, r -> UM.checkAuthCode(ctx(), map("phone", "13912345678", "code", wrong), r)));
        assertEquals("验证码错误", refused(new Net.Result<CommonResult<User>>() {},
                r -> UM.newRegister(ctx(), map("phone", "13912345678", "code", wrong, "password", "secret1"), r)));
        ok(new Net.Result<CommonResult<String>>() {}, r -> UM.checkAuthCode(ctx(), map("phone", "13912345678", "code", code), r));
        User user = ok(new Net.Result<CommonResult<User>>() {}, r -> UM.newRegister(ctx(), map("phone", "13912345678", "code", code, "password", "secret1"), r)).data;
        User in = ok(new Net.Result<CommonResult<User>>() {}, r -> UM.login(ctx(), map("phoneEmail", "13912345678", "password", "secret1"), r)).data;
        assertEquals(user.userId, in.userId);
    }

    private static List<SongEntity> search(String type, String title) throws Exception {
        return ok(new Net.Result<CommonListResult<SongEntity>>() {}, r -> UM.search(ctx(), map("title", title, "type", type, "pageIndex", "1", "pageSize", "1000"), r)).data;
    }

    @Test
    public void searchFindsSongsUsersAndListsByKeyword() throws Exception {
        assertEquals("108", search("1", "晚风").get(0).songId);
        assertEquals("白露", search("2", "白").get(0).userNickname);
        assertEquals("201", search("3", "古风").get(0).songlistId);
        assertTrue(search("1", "没有这首").isEmpty());
    }
}

/*
 * Maps app actions onto fixed server endpoints: sign-in and profile edits, favourites, songlists,
 * comments, rankings, play tracking and private messages. Callers get the one shared instance from
 * getInstance, fill a parameter map, and pass a ServiceCallback whose type argument names the
 * result shape they expect. Each method picks its endpoint string and forwards the context, map
 * and callback to the shared OkHttpHelp instance, so no request data is kept between calls. Most
 * methods use httpGet; the ones that post a form or file paths use httpPost, adding a form field
 * name and a list of paths.
 */
package com.bm.api;

import android.content.Context;
import android.text.TextUtils;

import com.bm.entity.AdvmentInfo;
import com.bm.entity.AgreementEntity;
import com.bm.entity.AuthorIntroductEntity;
import com.bm.entity.ClickLikeEntity;
import com.bm.entity.CommentEntity;
import com.bm.entity.ConversationEntaty;
import com.bm.entity.MessageCount;
import com.bm.entity.MessageEntity;
import com.bm.entity.PrivateMessageDetailEntity;
import com.bm.entity.RankingListEntity;
import com.bm.entity.SearchLabelEntity;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.entity.VersionEntity;
import com.garteren.http.OkHttpHelp;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.BaseResult;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.http.result.StringResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The only fields are the singleton reference and the tag, and every method works only on its
 * arguments, so one instance can serve every caller. Every endpoint literal repeats the same host
 * and port prefix, so moving the server means editing each string.
 */
public class UserManager extends BaseApi {

    /**
     * Set lazily by getInstance and never reset in this class, so once created the same object is
     * returned for as long as the class stays loaded.
     */
    private static UserManager mInstance;

    /**
     * Evaluates to "UserManager", the simple class name. It is package-private, so other classes
     * in com.bm.api can read it.
     */
    static final String TAG = UserManager.class.getSimpleName();

    /**
     * Because the method is synchronized on the class, the null check and the assignment happen as
     * one step. Two threads calling at first use therefore cannot each build their own instance,
     * and every later call just returns the stored reference.
     */
    public synchronized static UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * Hands the caller's map to httpGet unchanged, with no keys added or checked here. The
     * callback is typed for a list of User items.
     */
    public void getThinkLists(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/adpositionid/findAdpositionidList.do";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Reaches the same endpoint as getThinkLists but through httpPost. The two nulls mean no file
     * field name and no file paths are supplied from this method.
     */
    public void getThinkListsPost(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/adpositionid/findAdpositionidList.do";
        OkHttpHelp.getinstance().httpPost(context, selectUser, hashMap, null, null, serviceCallback);
    }

    /**
     * Unlike updateUserImage and updateSonglist, which fix the field name and build a list of at
     * most one entry, this method lets the caller choose the field name in param and pass any
     * number of paths in filePath. Both go to httpPost exactly as given.
     */
    public void changeUserInfo(Context context, HashMap<String, String> hashMap, String param, List<String> filePath, ServiceCallback<CommonListResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/member/perfect.do";
        OkHttpHelp.getinstance().httpPost(context, selectUser, hashMap, param, filePath, serviceCallback);
    }

    /**
     * The result is typed as StringResult rather than CommonResult, so the caller's callback must
     * be declared for that plain form. Requesting a code and checking it are separate calls, and
     * nothing here links them.
     */
    public void getAuthCode(Context context, HashMap<String, String> hashMap, ServiceCallback<StringResult> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/getAuthCode";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Sends the caller's map to the code-check path. The reply is typed CommonResult<String>, not
     * the StringResult used by getAuthCode, so the two callbacks cannot be shared.
     */
    public void checkAuthCode(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/checkAuthCode";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * register and newRegister use the same parameter and callback types but hit different paths.
     * The caller decides which one to use; nothing in this class chooses between them.
     */
    public void register(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/register";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * This is the only endpoint here on an external host and the only one over HTTPS; every other
     * method targets the app's own server. Nothing is added to the map, so the caller must supply
     * every parameter that service needs. The reply is typed CommonResult<String>.
     */
    public void getQQUID(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "https://graph.qq.com/oauth2.0/me";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Targets the newVersionRegister path. Its signature matches register, so switching between
     * the two only changes the endpoint.
     */
    public void newRegister(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/newVersionRegister";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * The User in the result is whatever the server sends back. This method stores nothing, so
     * keeping the logged-in user is left to the caller.
     */
    public void login(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/login";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Targets the changePasswordNew path and types the reply as a User result, the same shape that
     * login returns.
     */
    public void changePassword(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/changePasswordNew";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Profile fields travel in the map through httpGet. A new avatar file goes through
     * updateUserImage instead, because only that method posts a file.
     */
    public void updateUser(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/updateUser";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Wraps the optional image path into a list for a multipart-style post. Even when there is no
     * image, httpPost is still called.
     */
    public void updateUserImage(Context context, String imagePath, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/updateUserImage";
        // A new list is built on every call, so no path from an earlier upload can carry over.
        List<String> filePath = new ArrayList<String>();
        // TextUtils.isEmpty is true for both null and "". For example, imagePath "" leaves
        // filePath as [], while "pic.jpg" gives ["pic.jpg"].
        if (!TextUtils.isEmpty(imagePath)) {
            filePath.add(imagePath);
        }
        // The file field name is fixed to "avatar" here. Changing this literal changes the part
        // name the server receives.
        OkHttpHelp.getinstance().httpPost(context, selectUser, hashMap, "avatar", filePath, serviceCallback);
    }

    /**
     * Reads the user profile, typed as a single User. For a third-party sign-in the caller uses
     * getUserInfoForThird, which goes to a different path.
     */
    public void getUserInfo(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/getUserInfo";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Goes by the code rather than the getter name: it calls the userSns login path with the
     * caller's map and types the reply as a User.
     */
    public void getUserInfoForThird(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/userSns/userSnsLogin";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Yields MessageEntity items. Marking one as read is a separate call, updateRead, which this
     * method does not make.
     */
    public void getNewsList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<MessageEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/news/getNewsList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Targets the sign/saveSign path, and its callback is typed to a User result rather than a
     * plain string.
     */
    public void getSaveSign(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/sign/saveSign";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Lists history entries as SongEntity items. deleteHistory and clearHistoryList act on the
     * same history path group.
     */
    public void getHistoryList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/history/getHistoryList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Typed to BaseResult rather than a CommonResult wrapper, so the callback gets no typed entity
     * payload.
     */
    public void deleteHistory(Context context, HashMap<String, String> hashMap, ServiceCallback<BaseResult> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/history/deleteHistory";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Shares the BaseResult callback type with deleteHistory. Only the endpoint differs, so which
     * entries get cleared depends on the map the caller sends.
     */
    public void clearHistoryList(Context context, HashMap<String, String> hashMap, ServiceCallback<BaseResult> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/history/clearHistoryList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Together with getUserInfoForThird, these are the two methods on the userSns path. This one
     * expects a User result as well.
     */
    public void bindUserInfo(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/userSns/bingdingAuthInfo";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Favourite songs arrive as SongEntity items, the same item type used by history, search and
     * rankings.
     */
    public void getSongFavoritesList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songFavorites/getSongFavoritesList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Removes favourites through the deleteSongFavorites path. cancelSongFavorites uses a
     * different path (cancelSaveSongFavorites) with the same callback type, so the two are not
     * interchangeable.
     */
    public void deleteSongFavorites(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songFavorites/deleteSongFavorites";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Same CommonResult<String> callback type as deleteSongFavorites. Only the path differs.
     */
    public void clearSongFavoritesList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songFavorites/clearSongFavoritesList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Reads download history as SongEntity items. Recording a download is downLoadList, which
     * targets the addDownload path.
     */
    public void getHistoryDownloadList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/download/getHistoryDownloadList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Yields SongSheetEntity items, that is, songlists. Do not confuse it with getMySongLists,
     * which returns songs.
     */
    public void getMySonglist(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongSheetEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/getMySonglist";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Also yields SongSheetEntity items, but from the songlist-favourites path rather than the
     * user's own songlists.
     */
    public void getMysonglistFavorites(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongSheetEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistFavorites/getMysonglistFavorites";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Creates a songlist through httpGet with the map only. A cover image can only be sent through
     * updateSonglist.
     */
    public void saveSonglist(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/saveSonglist";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Follows the same rule as updateUserImage: a null or empty imagePath gives an empty list, and
     * httpPost still runs. For example, "" sends no cover path, while "cover.png" sends one under
     * the field "songlistCoverLink".
     */
    public void updateSonglist(Context context, String imagePath, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/updateSonglist";
        List<String> filePath = new ArrayList<String>();
        if (!TextUtils.isEmpty(imagePath)) {
            filePath.add(imagePath);
        }
        // The field name "songlistCoverLink" is fixed here, unlike changeUserInfo, where the
        // caller passes the field name.
        OkHttpHelp.getinstance().httpPost(context, selectUser, hashMap, "songlistCoverLink", filePath, serviceCallback);
    }

    /**
     * Deletes a songlist, and the map decides which one. Removing a single song from a songlist is
     * delSongSheetBySong instead.
     */
    public void deleteSonglist(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/deleteSonglist";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Shares its endpoint with getSongDetails, but this method types the reply as a
     * SongSheetEntity, while getSongDetails expects a User.
     */
    public void getSonglistDetails(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<SongSheetEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/getSonglistDetails";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Differs from getMySonglist only in letter case and a trailing "s". This one hits the song
     * path and yields SongEntity items, not songlists.
     */
    public void getMySongLists(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/getMySongList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Lists followed users as User items. getMyfans returns the opposite direction of the same
     * relation.
     */
    public void getMyAttention(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/attention/getMyAttention";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Goes by the code rather than the name: this calls the user/attention path.
     * getCancelAttention calls attention/cancelAttention. The two reach different endpoints.
     */
    public void cancelAttention(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/attention";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Yields User items for followers, the same item type as getMyAttention.
     */
    public void getMyfans(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/fans/getMyfans";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * The reply is typed as a single AgreementEntity, not a list.
     */
    public void getCompanyMessage(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<AgreementEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/companyMessage/getCompanyMessage";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Typed as a single VersionEntity. Any comparison with the installed version is left to the
     * caller.
     */
    public void getVersion(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<VersionEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/version/getVersion";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Its reply is typed as a User result even though the path is for greetings, so the caller
     * reads the fields it needs from a User.
     */
    public void getGreetings(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/greetings/getGreetings";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Yields SearchLabelEntity items. The actual query is sent by search, which returns songs.
     */
    public void getSearchLabel(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SearchLabelEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/search/getSearchLabel";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Search results are typed as SongEntity items only. The search terms and any paging must be
     * in the map.
     */
    public void search(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/search/search";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Recommended songs come back as a list. getNewSongList reads the newer-songs path in the same
     * songRecommend group.
     */
    public void getRecommendSongList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songRecommend/getRecommendSongList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Same callback type as getRecommendSongList. Only the path differs.
     */
    public void getNewSongList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songRecommend/getNewSongRecomend";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Returns recommended users as User items, not songs.
     */
    public void getUserRecommendList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api//userRecommend/getAllUserRecommendList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Follows a user through attention/saveAttention. The undo is getCancelAttention on the same
     * attention group.
     */
    public void saveAttention(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/attention/saveAttention";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * The counterpart of saveAttention on the attention path, unlike cancelAttention, which uses
     * the user path.
     */
    public void getCancelAttention(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/attention/cancelAttention";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }


    /**
     * Same endpoint and callback type as getPlaySongInfo, so the two behave identically as
     * written.
     */
    public void getSongInfo(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/getSongInfo";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Saves a favourite song. The undo is cancelSongFavorites, and both expect
     * CommonResult<String>.
     */
    public void songFavorites(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songFavorites/saveSongFavorites";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Targets the cancelSaveSongFavorites path, not deleteSongFavorites, although the two share a
     * callback type.
     */
    public void cancelSongFavorites(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songFavorites/cancelSaveSongFavorites";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Records a click on a song. cancelSongClick reverses it through the same songClick group.
     */
    public void songClick(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songClick/saveSongClick";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * The counterpart of songClick. Both take the same map shape and callback type.
     */
    public void cancelSongClick(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songClick/cancelSongClick";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Posts a song comment through httpGet. The reply is typed as a User result rather than a
     * comment entity.
     */
    public void saveSongComment(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songComment/saveSongComment";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Yields CommentEntity items, whereas the hot and new comment calls below return raw maps.
     */
    public void getSongCommentList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<CommentEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songComment/getSongCommentList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * A list of maps: each hot comment arrives as Map<String, Object>, so callers read fields by
     * key.
     */
    public void getSongHotCommentList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<Map<String, Object>>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songComment/getHotSongCommentList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Unlike getSongHotCommentList, this is a single CommonResult wrapping one map rather than a
     * list, so callers must unpack the map themselves.
     */
    public void getNewCommentList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<Map<String, Object>>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songComment/getNewSongCommentList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Saves a comment click. The reverse is songCommentClick, whose path is the cancel one despite
     * its name.
     */
    public void savesongCommentClick(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songCommentClick/saveSongCommentClick";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Adds a song to a songlist. delSongSheetBySong removes it through the same songlistDetails
     * group.
     */
    public void saveSonglistDetails(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistDetails/saveSonglistDetails";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Differs from getSonglist only in letter case. This one hits the songRecommend path and
     * yields songs.
     */
    public void getSongList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songRecommend/getSongList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Yields SongSheetEntity items from the songlist path, not songs, unlike getSongList.
     */
    public void getSonglist(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongSheetEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/getSonglist";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Recommended songlists, typed as SongSheetEntity items.
     */
    public void getSonglistRecoment(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongSheetEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/getSonglistRecommend";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Hits the same path as getSonglistDetails, but the reply is typed as a User. Choose between
     * the two by the result type the caller can handle.
     */
    public void getSongDetails(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/getSonglistDetails";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * The songlist description is typed as a User result, so the caller reads it from User fields.
     */
    public void getSonglistDescription(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/getSonglistDescription";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Goes by the code rather than the name: this calls the songlistFavorites save path and types
     * the reply as a SongEntity result.
     */
    public void getSonglistFavorites(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistFavorites/saveFavorites";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * The cancel counterpart of getSonglistFavorites, with the same callback type.
     */
    public void getSonglistCancelFavorites(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistFavorites/cancelFavorites";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Records a click on a songlist. cancelSongListClick reverses it.
     */
    public void saveSongListClick(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistClick/saveSonglistClick";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Counterpart of saveSongListClick in the songlistClick group.
     */
    public void cancelSongListClick(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistClick/cancelSonglistClick";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Saves a comment on a songlist. The song-comment equivalent is saveSongComment, and both type
     * the reply as a User.
     */
    public void comment(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistComment/saveComment";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Mirrors getSongHotCommentList for songlists: a list of maps read by key.
     */
    public void getSongSheetHotCommentList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<Map<String, Object>>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistComment/getHotSongListCommentList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Mirrors getNewCommentList for songlists: one CommonResult wrapping a single map, not a list.
     */
    public void getSongSheetNewCommentList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<Map<String, Object>>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistComment/getNewSongListCommentList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Songlist comments typed as CommentEntity items, matching getSongCommentList for songs.
     */
    public void getSongListCommentList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<CommentEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistComment/getSonglistCommentList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Also reads songlist comments, but through the getCommentList path, and types the reply as a
     * single User result.
     */
    public void getCommentList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistComment/getCommentList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Records a click on a songlist comment. songlistCommentCancelClick undoes it.
     */
    public void songlistCommentClick(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistCommentClick/click";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Yields AdvmentInfo items for adverts.
     */
    public void getAdvertList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<AdvmentInfo>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/advert/getAdvertContentList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Chart data arrives as one RankingListEntity. The songs of a given ranking come from
     * getRankingList.
     */
    public void getRankCharts(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<RankingListEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/rank/getcharts";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Ranked songs as SongEntity items. Which ranking is fetched depends on the map.
     */
    public void getRankingList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/rank/getRanklist";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Goes by the code rather than the name: this only fetches song detail as a SongEntity.
     * Recording a download is downLoadList.
     */
    public void downLoad(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/getSongDetail";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Identical in endpoint and type to getSongInfo.
     */
    public void getPlaySongInfo(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/getSongInfo";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Looks a song up by name. The name must be in the map, and the reply is a single SongEntity.
     */
    public void getSongByName(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/getSongByName";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Goes by the code rather than the name: this calls the cancelSongCommentClick path, so it
     * reverses savesongCommentClick.
     */
    public void songCommentClick(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songCommentClick/cancelSongCommentClick";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Cancel counterpart of songlistCommentClick.
     */
    public void songlistCommentCancelClick(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistCommentClick/cancelClick";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Yields AuthorIntroductEntity items from the song/getMaker path.
     */
    public void getMaker(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<AuthorIntroductEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/getMaker";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Marks news read. The items themselves come from getNewsList.
     */
    public void updateRead(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/news/updateRead";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Lists the songlists that contain the song identified in the map, typed as SongSheetEntity.
     */
    public void getSongListBySongId(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongSheetEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlist/getSonglistBySong";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Removes a song from a songlist through the deleteSonglistDetails path, the reverse of
     * saveSonglistDetails.
     */
    public void delSongSheetBySong(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistDetails/deleteSonglistDetails";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Liked songs as SongEntity items from the song/getAllLikeList path.
     */
    public void getAllSongLikeList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/getAllLikeList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * The save and delete playlist paths end in ".do" while getSongPlayList does not. Each literal
     * must match the server exactly.
     */
    public void saveCurrentSong(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/savePlaylist.do";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Reads the stored play list as SongEntity items.
     */
    public void getSongPlayList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/getPlaylist";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Removes play list entries through the ".do" delete path, with a CommonResult<String> reply.
     */
    public void delPlaySongList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/delPlaylist.do";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Fetches several songs at once as a list. getSongInfo fetches one.
     */
    public void getSongInfoList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<SongEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/getSongInfoList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Raises a play count through addSongPlaycount and types the reply as a User. addSongPlay
     * below uses a different path and a BaseResult reply.
     */
    public void setSongCount(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/addSongPlaycount";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }
    /**
     * The second play-tracking path. Its BaseResult callback cannot be swapped with the User-typed
     * one in setSongCount.
     */
    public void addSongPlay(Context context, HashMap<String, String> hashMap, ServiceCallback<BaseResult> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/addSongPlay";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Share data typed as a User result.
     */
    public void getShareInfo(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/share/share";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * The share link comes back as a StringResult, not wrapped in CommonResult.
     */
    public void getShareUrl(Context context, HashMap<String, String> hashMap, ServiceCallback<StringResult> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/share/shareSong.do";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Counts a songlist play, although the path sits under song. The reply is a StringResult.
     */
    public void addSongListPlaycount(Context context, HashMap<String, String> hashMap, ServiceCallback<StringResult> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/song/addSongListPlaycount";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Records a download through the addDownload path. Song detail for the file comes from
     * downLoad.
     */
    public void downLoadList(Context context, HashMap<String, String> hashMap, ServiceCallback<StringResult> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/download/addDownload";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Deletes a songlist comment. deleteSongComment does the same for song comments.
     */
    public void deleteSonglistComment(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songlistComment/deleteSongListComment";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Deletes a song comment, with the same callback type as deleteSonglistComment.
     */
    public void deleteSongComment(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/songComment/deleteSongComment";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * The unread count comes back as one MessageCount.
     */
    public void getnotReadCount(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<MessageCount>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/message/getNoReadCount";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Likes on the user's comments, typed as ClickLikeEntity items.
     */
    public void getAllClickLike(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<ClickLikeEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/message/getCommentLikeList";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Comments for the message screens as a list of maps. The user and type filters must be in the
     * map.
     */
    public void getCommentListForMessage(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<Map<String, Object>>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/message/getAllCommentsByUserAndType";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Mentions of the user as a list of maps, read by key like getCommentListForMessage.
     */
    public void getAtMine(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<Map<String, Object>>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/message/getMyMentionInfo";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Conversations typed as ConversationEntaty items. The messages inside one conversation come
     * from getmessageDetailList.
     */
    public void getConversation(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<ConversationEntaty>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/message/getMyConversation";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Private messages of one conversation as PrivateMessageDetailEntity items.
     */
    public void getmessageDetailList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<PrivateMessageDetailEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/privateMessage/getPrivateMessage";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Closes a conversation through closeConversation. Its callback is typed as a list of strings.
     */
    public void delmessageDetailList(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonListResult<String>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/privateMessage/closeConversation";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Asks whether the user may send a private message. The reply is typed as a User, so the
     * caller reads the answer from User fields.
     */
    public void checkuserSend(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<User>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/privateMessage/checkUserSendable";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Sends one private message. The sent message comes back as a single
     * PrivateMessageDetailEntity.
     */
    public void sendMessageForDetail(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<PrivateMessageDetailEntity>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/privateMessage/sendPrivateMessage";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }

    /**
     * Reads a private conversation as a StringResult rather than ConversationEntaty items, so any
     * parsing is left to the caller.
     */
    public void getPrivateMessageConversion(Context context, HashMap<String, String> hashMap,
                                            ServiceCallback<StringResult> serviceCallback) {
        String url = "http://app.melodyhub.example:23388/api/privateMessage/getPrivateConversation";
        OkHttpHelp.getinstance().httpGet(context, url, hashMap, serviceCallback);
    }

    /**
     * Singer info for the player comes back as one map read by key.
     */
    public void getMusicPlayerInfo(Context context, HashMap<String, String> hashMap, ServiceCallback<CommonResult<Map<String, Object>>> serviceCallback) {
        String selectUser = "http://app.melodyhub.example:23388/api/user/getSingerInfo";
        OkHttpHelp.getinstance().httpGet(context, selectUser, hashMap, serviceCallback);
    }
}

/*
 * Collects the request URLs that the app uses to reach its music backend, each held as a public
 * static final String. Every constant except one is built by appending a relative path to
 * API_HOST, so changing that one base moves the whole set to another server. Each value joins
 * compile-time constants, so the compiler folds it into a single string and copies that string
 * into any class that reads it. Such callers must be recompiled after a change here, or they keep
 * the old URL. The class holds no state and has no methods, so the order of use does not matter.
 */
package com.bm.api;

/**
 * Used only through its static fields; an instance would carry no data of its own.
 */
public class BaseApi {
    /**
     * Base for the derived URLs; it ends in a slash, which is why most relative paths below start
     * without one. For example, GET_VERSION becomes this whole string with version/getVersion
     * appended, so the scheme, port and api/ segment set here reach every derived endpoint.
     */
    public final static String API_HOST = "http://app.musicservice.example:23388/api/";
    /**
     * Paths are sent exactly as written, including letter case and any .do suffix, so reformatting
     * or renaming a path sends the client to a different server route.
     */
    public final static String GET_SIGN_SAVESIGN = API_HOST + "sign/saveSign"; // 签到
    public final static String ADDSONGPLAY = API_HOST + "song/addSongPlay"; // 播放记录
    public final static String GET_VERSION = API_HOST + "version/getVersion";// 版本检测
    public final static String GET_NEWSLIST = API_HOST + "news/getNewsList"; // 消息列表
    public final static String GET_GETSONGINFOLIST = API_HOST + "song/getSongInfoList"; // 获取用户点击的歌曲及排行榜点击的歌曲
    public final static String NEWSONG_TO = API_HOST + "songRecommend/getNewSongRecomend";// 新歌推荐
    /**
     * Five routes carry a .do suffix: this one, DEL_PLAYLIST, GET_SHARE_URL, SAVE_CURRENTSONG and
     * CHANGEUSERINFO. The suffix is part of the route and must be kept when editing them.
     */
    public final static String LIST_HOT = API_HOST + "adpositionid/findAdpositionidList.do";// 获取列表头部发现图片
    public final static String GET_SONGLIST_rECOMEND = API_HOST + "songlist/getSonglistRecommend"; // 获取推荐歌单列表
    /**
     * Pairs with CANCEL_SONGCLICK on the next line; the two share the songClick prefix and differ
     * only in the final segment.
     */
    public final static String SONGCLICK = API_HOST + "songClick/saveSongClick"; // 点赞
    public final static String CANCEL_SONGCLICK = API_HOST + "songClick/cancelSongClick"; // 取消点赞
    public final static String SAVEATTENTION = API_HOST + "attention/saveAttention"; // 保存关注
    public final static String CANCELATTENTION = API_HOST + "attention/cancelAttention"; // 取消关注
    public final static String GET_MYATTENTION = API_HOST + "attention/getMyAttention"; // 我的关注
    public final static String GET_MYFANS = API_HOST + "fans/getMyfans"; // 我的粉丝

    public final static String GET_USER_ATTENTION = API_HOST + "user/attention"; // 获取用户关注列表

    public final static String GET_AUTHCODE = API_HOST + "user/getAuthCode"; // 获取认证码
    public final static String CHECHK_USER = API_HOST + "privateMessage/checkUserSendable"; // 检查用户是否可以发送私信
    public final static String CLOSECONVERSATION = API_HOST + "privateMessage/closeConversation";// 关闭会话
    public final static String GET_CONVERSATION = API_HOST + "message/getMyConversation";// 我的会话
    public final static String GET_ATMMINE = API_HOST + "message/getMyMentionInfo"; // 获取@我的信息
    public final static String GET_COMMENT = API_HOST + "message/getAllCommentsByUserAndType"; // 按用户和类型获取评论信息
    public final static String GET_CLICKLIKE = API_HOST + "message/getCommentLikeList"; // 获得点赞列表
    public final static String GET_NOREAdCOUNT = API_HOST + "message/getNoReadCount"; // 获取未读消息数量
    public final static String DEL_SONGSHEETSONG = API_HOST + "songlistDetails/deleteSonglistDetails"; // 删除歌单的歌
    public final static String DEL_PLAYLIST = API_HOST + "song/delPlaylist.do"; // 从播放列表删除歌曲
    public final static String GET_PLAYLIST = API_HOST + "song/getPlaylist"; // 获取播放列表
    /**
     * NEW_REGISTER further down points at user/newVersionRegister, a separate route, so the two
     * constants are not interchangeable.
     */
    public final static String REGISTER = API_HOST + "user/register"; // 注册
    public final static String GET_SHARE_URL = API_HOST + "share/shareSong.do"; // 分享
    public final static String GET_RANKCHARTS = API_HOST + "rank/getcharts"; //获取排行榜
    public final static String GET_PLAYCOUNT = API_HOST + "song/addSongPlaycount"; //添加歌曲播放次数
    public final static String ADD_COMMENT = API_HOST + "songlistComment/saveComment";//评论歌单
    public final static String GET_COMMENTLIST = API_HOST + "songlistComment/getCommentList";//获取评论列表
    public final static String SONGCOMMENTCLICK_CANCELSONGCOMMENTCLICK = API_HOST + "songCommentClick/cancelSongCommentClick"; // 取消赞歌曲评论
    public final static String SONGLISTCOMMENTCLICK_CANCELCLICK = API_HOST + "songlistCommentClick/cancelClick";// 取消点赞
    public final static String GET_SONGLISTBYSONG = API_HOST + "songlist/getSonglistBySong";//获取歌曲所属歌单
    public final static String GET_UPDATEREAD = API_HOST + "news/updateRead";//设置新闻已读
    public final static String GET_SONGLISTFAVORITES = API_HOST + "songlistFavorites/saveFavorites";//收藏歌单
    public final static String GET_SONGLISTCANCELFAVORITES = API_HOST + "songlistFavorites/cancelFavorites";//取消收藏歌单

    /**
     * Holds the same string as GET_PLAY_SONGINFO below, but they are separate constants, so
     * editing one leaves the other on the old route.
     */
    public final static String GET_SONGINFO = API_HOST + "song/getSongInfo";//获取歌曲详情
    /**
     * Differs from GET_SONGINFO in the final segment, getSongDetail instead of getSongInfo.
     */
    public final static String GET_SONG_INFO_DOWNLOAD = API_HOST + "song/getSongDetail";//获取下载用的歌曲详情
    public final static String SONGLISTCOMMENTLIST = API_HOST + "songlistComment/getSonglistCommentList";//获取歌单评论列表
    public final static String SONGHOTCOMMENT = API_HOST + "songlistComment/getHotSongListCommentList";//获取歌单热门评论
    public final static String SONGSHEETNEWCOMMENTLIST = API_HOST + "songlistComment/getNewSongListCommentList";//获取歌单最新评论
    public final static String GET_SEARCHLABEL = API_HOST + "search/getSearchLabel"; // 获取搜索标签
    public final static String DO_LOGIN = API_HOST + "user/login";        //登录接口
    public final static String GET_THIRD_LOGIN = API_HOST + "userSns/userSnsLogin";   //三方登陆
    public final static String GET_PLAY_SONGINFO = API_HOST + "song/getSongInfo";  //详情接口
    /**
     * The only constant not built on API_HOST. It is an absolute address on QQ's OAuth service, so
     * moving the backend host does not change it.
     */
    public final static String QQ_UNID = "https://graph.qq.com/oauth2.0/me";        //qqunid
    public final static String GET_ALLSONGLIKELIST = API_HOST + "song/getAllLikeList";        //获取所有喜欢的歌曲


    public final static String GET_ALLSONGLIST_DETAIL = API_HOST + "songlist/getAllSonglistDetails";   //在线音乐歌单详情
    public final static String SAVE_CURRENTSONG = API_HOST + "song/savePlaylist.do";// 存为播放列表/将歌曲加入播放列表
    public final static String GET_MUSICPLAYER_INFO = API_HOST + "user/getSingerInfo";    //获取歌手信息
    public final static String GET_SONGCOMMENTLIST = API_HOST + "songComment/getSongCommentList";  //获取歌曲对应评论
    public final static String GET_HISTORYLIST = API_HOST + "history/getHistoryList";  //历史记录
    public final static String GET_HISTORY_DOWNLOADLIST = API_HOST + "download/getHistoryDownloadList";  //下载记录
    public final static String GET_SONGLIST = API_HOST + "songlist/getSonglist";  //获取所有歌单
    /**
     * Same value as GET_MYSONGLIST near the end of the class; keep both in step if the route
     * changes.
     */
    public final static String GET_MY_SONGLIST = API_HOST + "songlist/getMySonglist";  //获取我的歌单
    public final static String GET_SHARE = API_HOST + "share/share";  //分享
    public final static String GET_SAVESONGLISTCLICK = API_HOST + "songlistClick/saveSonglistClick";  //点赞保存
    public final static String GET_CANCELSONGLISTCLICK = API_HOST + "songlistClick/cancelSonglistClick";  //取消点赞保存
    /**
     * Differs from REGISTER only in its final path segment.
     */
    public final static String NEW_REGISTER = API_HOST + "user/newVersionRegister";  //注册
    public final static String GET_CHECKAUTHCODE = API_HOST + "user/checkAuthCode";  //验证验证码
    public final static String GET_RANKINGLIST = API_HOST + "rank/getRanklist";  //获取排行榜list
    public final static String GET_MAKER = API_HOST + "song/getMaker";  //获取制作人
    /**
     * Save, cancel and delete of song favorites are three distinct routes under the songFavorites
     * prefix; CLEAR_SONGFAVORITESLIST later adds a fourth that empties the list.
     */
    public final static String SAVE_FAVORITES = API_HOST + "songFavorites/saveSongFavorites";  //收藏歌曲
    public final static String CANCEL_SAVE_FAVORITES = API_HOST + "songFavorites/cancelSaveSongFavorites";  //取消收藏歌曲
    public final static String DELETE_SONGFAVORITES = API_HOST + "songFavorites/deleteSongFavorites";  //删除收藏歌曲
    public final static String DELETE_HISTORY = API_HOST + "history/deleteHistory";  //删除播放历史
    public final static String SAVE_SONGLIST = API_HOST + "songlist/saveSonglist";  //保存歌单
    public final static String DELETE_SONGLIST = API_HOST + "songlist/deleteSonglist";  //删除歌单
    public final static String GET_SEARCH = API_HOST + "search/search";  //搜索
    public final static String GET_MYSONGLIST_FAVORITES = API_HOST + "songlistFavorites/getMysonglistFavorites";  //获取我收藏的歌单
    public final static String GET_SONGLIST_DESCRIPTION = API_HOST + "songlist/getSonglistDescription";  //获取歌单描述
    public final static String GET_PLAY_SONGINFOBYNAME = API_HOST + "song/getSongByName";  //按名称获取歌曲详情

    /**
     * Identical to GET_SONGLIST_DETAILS further down; both resolve to songlist/getSonglistDetails
     * under API_HOST.
     */
    public final static String GET_SONGLIST_SONGLISTDETAILS = API_HOST + "songlist/getSonglistDetails";  //获取歌单详情
    public final static String GET_SONGLIST_PLAY_COUNT = API_HOST + "song/addSongListPlaycount";  //添加歌单播放次数
    public final static String SONGLISTCOMMENT_DEL = API_HOST + "songlistComment/deleteSongListComment";  //删除歌单评论
    public final static String SONGCOMMENT_DEL = API_HOST + "songComment/deleteSongComment";  //删除歌曲评论
    public final static String GET_SAVESONG_COMMENT = API_HOST + "songComment/saveSongComment";  //保存音乐下面的评论

    /**
     * Like the rest, this value is fixed when the class is compiled; nothing at run time can point
     * it at another host.
     */
    public final static String ADVERTCONTENTLIST = API_HOST + "advert/getAdvertContentList"; // 获取广告消息
    public final static String GET_USERINFO = API_HOST + "user/getUserInfo"; // 获取用户信息
    public final static String UPDATE_USERIMAGE = API_HOST + "user/updateUserImage"; // 修改头像
    public final static String UPDATEUSER = API_HOST + "user/updateUser"; // 修改用户昵称
    public final static String CHANGEPASSWORD = API_HOST + "user/changePasswordNew"; // 修改用户密码
    public final static String CHANGEUSERINFO = API_HOST + "member/perfect.do"; // 修改用户信息
    public final static String SEND_MESSAGE = API_HOST + "privateMessage/sendPrivateMessage"; // 发送私信
    public final static String GET_MESSAGE_CONVERSIONT = API_HOST + "privateMessage/getPrivateConversation";// 会话中的消息列表
    public final static String GET_MESSAGE_LIST = API_HOST + "privateMessage/getPrivateMessage";// 会话列表
    public final static String GET_USER_RECOMMENTLIST = API_HOST + "/userRecommend/getAllUserRecommendList";//推荐的用户
    
	public final static String DOWN_HISTORY = API_HOST + "download/addDownload"; // 下载时提交歌曲用于保存下载记录
	/**
	 * Empties the whole play history, whereas DELETE_HISTORY above targets the deleteHistory
	 * route.
	 */
	public final static String CLEAR_HISTORYLIST = API_HOST + "history/clearHistoryList";//清空播放历史
	/**
	 * Shares the songRecommend prefix with GET_RECOMMENT_SONGLIST below, which calls getSongList
	 * instead of getRecommendSongList.
	 */
	public final static String GET_RECOMMEND_SONGLIST = API_HOST + "songRecommend/getRecommendSongList";// 歌曲推荐列表（正常歌单列表）
	public final static String GET_SONGFAVORITERLIST = API_HOST + "songFavorites/getSongFavoritesList";// 获取歌曲收藏列表
	public final static String BIND_USERINFO = API_HOST + "userSns/bingdingAuthInfo";// 绑定授权信息
	public final static String GET_COMPANYMESSAGE = API_HOST + "companyMessage/getCompanyMessage";// 获取消息
	public final static String GET_GREETINGS = API_HOST + "greetings/getGreetings";// 获取欢迎界面数据
	/**
	 * Calls song/getMySongList, a different route from GET_MYSONGLIST, which uses
	 * songlist/getMySonglist despite the similar name.
	 */
	public final static String GET_MYSONGLISTs = API_HOST + "song/getMySongList";// 获取我的歌单列表即播放列表
	public final static String CLEAR_SONGFAVORITESLIST = API_HOST + "songFavorites/clearSongFavoritesList";// 清空收藏歌曲列表
	public final static String GET_SONGLIST_DETAILS = API_HOST + "songlist/getSonglistDetails";// 获取歌单歌曲列表
	/**
	 * Same prefix as GET_RECOMMEND_SONGLIST, but a different final segment, so the two return from
	 * separate server routes.
	 */
	public final static String GET_RECOMMENT_SONGLIST = API_HOST + "songRecommend/getSongList";// 歌曲推荐列表（正常歌单列表）增加歌单描述
	public final static String GET_SONGHOTCOMMENTLIST = API_HOST + "songComment/getHotSongCommentList";// 获取歌曲热门评论
	public final static String GET_SONGNEWCOMMENTLIST = API_HOST + "songComment/getNewSongCommentList";// 获取歌曲最新评论
	/**
	 * Writes to songlistDetails/saveSonglistDetails; DEL_SONGSHEETSONG near the top removes
	 * entries through deleteSonglistDetails on the same prefix.
	 */
	public final static String SAVE_SONGLISTDETAILS = API_HOST + "songlistDetails/saveSonglistDetails";// 收藏歌曲到我的歌单
	public final static String UPDATE_SONGLIST = API_HOST + "songlist/updateSonglist";// 修改歌单名称或图片
	/**
	 * Duplicates GET_MY_SONGLIST; code reading either constant reaches the same route.
	 */
	public final static String GET_MYSONGLIST = API_HOST + "songlist/getMySonglist";// 获取我的歌单列表
	/**
	 * Its cancel counterpart is SONGCOMMENTCLICK_CANCELSONGCOMMENTCLICK, under the same
	 * songCommentClick prefix.
	 */
	public final static String SAVE_SONGCOMMENTCLICK = API_HOST + "songCommentClick/saveSongCommentClick";// 点赞歌曲评论

	/**
	 * The matching cancel route is SONGLISTCOMMENTCLICK_CANCELCLICK, which shares this
	 * songlistCommentClick prefix and differs only in the final segment.
	 */
	public final static String SONG_CLICK = API_HOST + "songlistCommentClick/click";// 歌单评论点赞

}

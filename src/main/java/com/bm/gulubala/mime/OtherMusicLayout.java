/*
 * Displays the profile of another user: the user's gender label, birthday, address and Weibo, plus
 * an optional singer section with four approval texts that are loaded from the server. Each
 * constructor runs init, which inflates the layout, registers the root view with the shared
 * CustomViewpager at position 2, binds the views and then calls getData with the stored user type.
 * For the "singer" type the user details are filled in at once and a request fills the singer
 * rows. For any other type the singer section is hidden and only the details are shown. Network
 * progress and errors are reported through the static OthersPersonAc.intance, which must be set
 * before any request starts.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.base.adapter.SongListAdapter;
import com.bm.dialog.MoreSongDialog;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.widget.CustomViewpager;

import java.util.HashMap;
import java.util.Map;

public class OtherMusicLayout extends FrameLayout {
    CustomViewpager customViewpager;

    private Context context;

    private LinearLayout ll_not_msg, ll_singer;
    private String userId = "" ;
    private TextView tv_yyy_info, tv_dbz_info, tv_zj_info, tv_lc_info;//应援人、灯补者、助僵、领唱
    private RelativeLayout music_yyr, music_dbz, music_zj, music_lc;
    SongListAdapter adapter;
    MoreSongDialog dialog;

    private LinearLayout show_info;//用户信息
    private TextView tv_birth, tv_address, tv_weibo, tv_sex;//出生日期、地址、微博  她/他的资料

    /**
     * Holds the most recently constructed layout; init overwrites it each time.
     */
    public static OtherMusicLayout instance=null ;
    private String  typeUser;
    public OtherMusicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * users, typeUser and customViewpager must be assigned before init, because init registers
     * with the view pager without a null check and getData then reads typeUser and users.
     */
    public OtherMusicLayout(Context context,String state, String userId ,CustomViewpager customViewpager,String spacePerson,User users) {
        super(context);
        this.context = context;
        this.userId = userId ;
        this.customViewpager=customViewpager;
        typeUser=spacePerson;
        this.users=users;
        init();

    }

    private void init() {
        instance=this;
        View view = LayoutInflater.from(context).inflate(R.layout.ac_other_musicplayer, this);
        customViewpager.setObjectForPosition(view, 2);
        ll_not_msg = (LinearLayout) view.findViewById(R.id.ll_not_msg);
        tv_yyy_info = (TextView) view.findViewById(R.id.tv_yyy_info);
        tv_dbz_info = (TextView) view.findViewById(R.id.tv_dbz_info);
        tv_zj_info = (TextView) view.findViewById(R.id.tv_zj_info);
        tv_lc_info = (TextView) view.findViewById(R.id.tv_lc_info);

        music_yyr = (RelativeLayout) view.findViewById(R.id.music_yyr);
        music_dbz = (RelativeLayout) view.findViewById(R.id.music_dbz);
        music_zj = (RelativeLayout) view.findViewById(R.id.music_zj);
        music_lc = (RelativeLayout) view.findViewById(R.id.music_lc);

        show_info = (LinearLayout) view.findViewById(R.id.show_info);
        tv_birth = (TextView) view.findViewById(R.id.tv_birth);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_weibo = (TextView) view.findViewById(R.id.tv_weibo);

        ll_singer = (LinearLayout) view.findViewById(R.id.ll_singer);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);

        getData(typeUser);
    }
    private User users;
    /**
     * Holds the "approveSinger" sub-map from the latest successful singer response; it is replaced
     * on each such response.
     */
    private Map<String, Object> maps =new HashMap<String, Object>();
    /**
     * typeUser1 must be non-null, since equals is called on it. Only the exact value "singer"
     * sends a network request; every other value only updates local views.
     */
    public void getData(String typeUser1) {
        //应援人、灯补者、助僵、领唱
      if (typeUser1.equals("singer")) {
          // The user details are shown before the request, so they appear even if the request
          // fails or is slow.
          showUserInfo();
            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            OthersPersonAc.intance.showProgressDialog();
            UserManager.getInstance().getMusicPlayerInfo(context, map, new ServiceCallback<CommonResult<Map<String, Object>>>() {
                @Override
                public void done(int what, CommonResult<Map<String, Object>> obj, String res) {
                    OthersPersonAc.intance.hideProgressDialog();
                    // "allBlank" is read as text and parsed as an int, and parseInt throws on
                    // non-numeric text. For example "1" gives 1, which shows the singer section.
                    // Any other number, or null data, takes the else branch, which hides the
                    // section.
                    if (obj.data != null&&Integer.parseInt(Util.getStrFormObj(obj.data.get("allBlank").toString()))==1) {
                        ll_singer.setVisibility(View.VISIBLE);
                        maps = (Map<String, Object>) obj.data.get("approveSinger");
                        // Each of the four keys follows the same rule: its row and text are shown
                        // only when the value is present and its string form is non-empty;
                        // otherwise both are set to GONE, so rows left over from an earlier
                        // response do not stay visible.
                        if (maps.get("approveSingerExpr1") != null && !"".equals(maps.get("approveSingerExpr1").toString()) && maps.get("approveSingerExpr1").toString() != null) {
                            tv_yyy_info.setText(maps.get("approveSingerExpr1").toString());
                            tv_yyy_info.setVisibility(View.VISIBLE);
                            music_yyr.setVisibility(View.VISIBLE);
                        } else {
                            tv_yyy_info.setVisibility(View.GONE);
                            music_yyr.setVisibility(View.GONE);
                        }

                        if (maps.get("approveSingerExpr2") != null && !"".equals(maps.get("approveSingerExpr2").toString()) && maps.get("approveSingerExpr2") != null) {
                            tv_dbz_info.setText(maps.get("approveSingerExpr2").toString());
                            tv_dbz_info.setVisibility(View.VISIBLE);
                            music_dbz.setVisibility(View.VISIBLE);
                        } else {
                            tv_dbz_info.setVisibility(View.GONE);
                            music_dbz.setVisibility(View.GONE);
                        }

                        if (maps.get("approveSingerExpr3") != null && maps.get("approveSingerExpr3").toString() != null && !"".equals(maps.get("approveSingerExpr3").toString())) {
                            tv_zj_info.setText(maps.get("approveSingerExpr3").toString());
                            tv_zj_info.setVisibility(View.VISIBLE);
                            music_zj.setVisibility(View.VISIBLE);
                        } else {
                            tv_zj_info.setVisibility(View.GONE);
                            music_zj.setVisibility(View.GONE);
                        }

                        if (maps.get("approveSingerExpr4") != null && maps.get("approveSingerExpr4").toString() != null && !"".equals(maps.get("approveSingerExpr4").toString())) {
                            tv_lc_info.setText(maps.get("approveSingerExpr4").toString());
                            tv_lc_info.setVisibility(View.VISIBLE);
                            music_lc.setVisibility(View.VISIBLE);
                        } else {
                            tv_lc_info.setVisibility(View.GONE);
                            music_lc.setVisibility(View.GONE);
                        }
                        // After a response with data, the empty-state block is hidden and the user
                        // details block is shown, whichever rows were filled.
                        ll_not_msg.setVisibility(View.GONE);
                        show_info.setVisibility(View.VISIBLE);

                    } else {
                        ll_singer.setVisibility(View.GONE);
                        ll_not_msg.setVisibility(View.GONE);
                        show_info.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void error(String msg) {
                    // On failure the message is shown and the progress dialog is dismissed, but no
                    // view visibility is changed.
                    OthersPersonAc.intance.dialogToast(msg);
                    OthersPersonAc.intance.hideProgressDialog();
                }
            });

        } else {
            //用户信息
          ll_singer.setVisibility(View.GONE);
            // No request is made here, so the singer rows keep their layout defaults but stay
            // hidden under ll_singer.
            showUserInfo();

        }


    }

    /**
     * Fills the details block from users. If users is null nothing changes and the layout's own
     * texts remain. Each field falls back to a placeholder when it is empty.
     */
    public void showUserInfo() {
        if (users != null) {
            // An empty gender leaves the heading at its layout default. Only the exact value "女"
            // selects the "her" heading; any other non-empty value selects "his".
            if (!TextUtils.isEmpty(users.userGender)) {
                if ("女".equals(users.userGender)) {
                    tv_sex.setText("她的资料");
                } else {
                    tv_sex.setText("他的资料");
                }
            }

            if (!TextUtils.isEmpty(users.userBirthday)) {
                // Only the text before the first space is kept, so "1990-01-02 00:00:00" is shown
                // as "生日：1990-01-02".
                tv_birth.setText("生日：" + users.userBirthday.split(" ")[0]);
            } else {
                tv_birth.setText("暂无信息");
            }
            if (!TextUtils.isEmpty(users.userAddress)) {
                tv_address.setText("地址：" + users.userAddress);
            } else {
                tv_address.setText("暂无信息");
            }
            // Weibo is shown only when the binding flag is true and the name is non-empty.
            // Otherwise the placeholder text is set without changing the view's visibility.
            if (users.userWeiboBinding && !TextUtils.isEmpty(users.userWeibo)) {
                tv_weibo.setVisibility(VISIBLE);
                tv_weibo.setText("微博：" + users.userWeibo);
            } else {
                tv_weibo.setText("暂未绑定微博");
            }

        }
    }

    // Consumes every touch event so child views never receive it
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            default:
                return true;
        }
    }
}

/*
 * Message center screen with two tabs, each a message list view paged by a ViewPager. The shared
 * flag string, "0" or "1", names the selected tab and is also the message type used in database
 * updates and queries. onCreate reads the starting tab from the intent's type extra and opens the
 * local database before initView builds the pager. Each tab change goes through updateLocal, which
 * marks that type's messages read in the message_info table (and on the server when logged in and
 * online) and then reloads the matching list. The popup behind the first right button sends its
 * choice back through handler to set another read state.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.entity.Model;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.provider.MyDatabaseHelper;
import com.bm.music.provider.PlaylistsManager;
import com.bm.music.util.NetworkUtils;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Tools;
import com.garteren.widget.PopupUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageAc extends BaseActivity implements View.OnClickListener {
    private LinearLayout rl_tops;
    private ImageButton ib_lefts, ib_right_one, ib_right_two;
    private LinearLayout ll_a, ll_b;
    private TextView tv_a, tv_b;
    private View vw_a, vw_b;
    ViewPager vp_msg;
    private FrameLayout fl_content;
    private List<Model> listName = new ArrayList<Model>();
    private List<FrameLayout> dataList = new ArrayList<FrameLayout>();
    /**
     * Shared by the page listener, selectTieleChange, updateLocal and updateRead; it must hold the
     * current tab's type before updateLocal runs, since both the SQL filter and the choice of list
     * read it.
     */
    public static String flag = "0";
    public static MessageAc intance;
    private Context context;
    MessageOneFm msgOneFm;
    MessageTwoFm msgTwoFm;
    private MyDatabaseHelper dbHelper;
    SQLiteDatabase dbsql;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.ac_message);

        setTitleName("消息中心");
        rl_top.setVisibility(View.GONE);
        //重组点击查询消息列表
        flag = getIntent().getStringExtra("type");
        intance = this;
        context = this;
        // The database must be open before initView, because initView calls updateLocal.
        dbHelper = MyDatabaseHelper.getDBInstance(context);//创建数据库
        dbsql = dbHelper.getWritableDatabase();
        initView();
    }

    public void initView() {
        vp_msg = (ViewPager) findViewById(R.id.vp_msg);
        // Both lists must exist before updateLocal runs a few lines below, since it calls refeData
        // on one of them.
        msgOneFm = new MessageOneFm(context);
        msgTwoFm = new MessageTwoFm(context);
        dataList.add(msgOneFm);
        dataList.add(msgTwoFm);
        vp_msg.setAdapter(pgAdapter);
        // Marks the starting tab's messages read (checkRead 1) and loads its list; at this point
        // flag still holds the value from the intent.
        updateLocal(1);
        vp_msg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 1 is the second tab with type "1", page 0 the first with type "0"; flag is
                // set before updateLocal so the update and the reload both use the new tab's type.
                if (i == 1) {
                    flag = "1";
                    updateLocal(1);
                    selectTieleChange(i);

                } else {
                    flag = "0";
                    updateLocal(1);
                    selectTieleChange(i);

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        ib_lefts = (ImageButton) findViewById(R.id.ib_lefts);
        view = findViewById(R.id.view);
        rl_tops = (LinearLayout) findViewById(R.id.rl_tops);
        ib_right_one = (ImageButton) findViewById(R.id.ib_right_one);
        ib_right_two = (ImageButton) findViewById(R.id.ib_right_two);
        ll_a = findLinearLayoutById(R.id.ll_a);
        ll_b = findLinearLayoutById(R.id.ll_b);
        tv_a = findTextViewById(R.id.tv_a);
        tv_b = findTextViewById(R.id.tv_b);
        vw_a = findViewById(R.id.vw_a);
        vw_b = findViewById(R.id.vw_b);

        ll_a.setOnClickListener(this);
        ll_b.setOnClickListener(this);
        ib_right_one.setOnClickListener(this);
        ib_right_two.setOnClickListener(this);
        ib_lefts.setOnClickListener(this);

        // Initial tab styling: the selected tab shows its indicator view and index_color text,
        // while the other tab's indicator is hidden and its text is black.
        if (flag.equals("1")) {
            vw_b.setVisibility(View.VISIBLE);
            vw_a.setVisibility(View.GONE);
            tv_a.setTextColor(getResources().getColor(
                    R.color.text_black));
            tv_b.setTextColor(getResources().getColor(
                    R.color.index_color));
            vp_msg.setCurrentItem(1);
        } else {

            vw_a.setVisibility(View.VISIBLE);
            vw_b.setVisibility(View.GONE);
            tv_a.setTextColor(getResources().getColor(
                    R.color.index_color));
            tv_b.setTextColor(getResources().getColor(
                    R.color.text_black));
            vp_msg.setCurrentItem(0);
        }

    }

    /**
     * Tab taps come here: it sets flag and the styling, then moves the pager. When the index
     * differs from the current page, onPageSelected follows and marks that tab read. Its own call
     * back into this method passes the same index, so the listener does not fire again.
     */
    private void selectTieleChange(int index) {

        if (index == 0) {
            flag = "0";
            vw_a.setVisibility(View.VISIBLE);
            vw_b.setVisibility(View.GONE);
            tv_a.setTextColor(getResources().getColor(
                    R.color.index_color));
            tv_b.setTextColor(getResources().getColor(
                    R.color.text_black));
        } else {
            flag = "1";
            vw_b.setVisibility(View.VISIBLE);
            vw_a.setVisibility(View.GONE);
            tv_a.setTextColor(getResources().getColor(
                    R.color.text_black));
            tv_b.setTextColor(getResources().getColor(
                    R.color.index_color));
        }

        vp_msg.setCurrentItem(index);

    }

    /**
     * Adapter over the two list views in dataList; each list view is both the page and its key, so
     * isViewFromObject compares identity.
     */
    private PagerAdapter pgAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(dataList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(dataList.get(position), 0);
            return dataList.get(position);
        }

    };

    /**
     * checkRead is written to every row of the current user and type that is not already 2, so a
     * row set to 2 never changes back. For example, updateLocal(1) with flag "1" marks all of this
     * user's type-1 rows that are not 2 as 1. Logged-out rows use userId 0. The server call is
     * made only when logged in and connected, and the local update runs regardless of its outcome.
     */
    public void updateLocal(int checkRead) {
        if (!dbsql.isOpen()) {
            dbsql = dbHelper.getWritableDatabase();
        }

        if (App.getInstance().getUser_2() != null) {
            if (NetworkUtils.isConnected(context)) {
                updateRead(checkRead);
            }
            dbsql.execSQL("update message_info set checkRead=? where userId=? and type=?  and checkRead!=2", new String[]{String.valueOf(checkRead),App.getInstance().getUser_2().userId,flag});
        } else {
            dbsql.execSQL("update message_info set checkRead=? where userId=0 and type=? and checkRead!=2", new String[]{String.valueOf(checkRead),flag});
        }

        // Only the list for the current type is reloaded.
        if (flag.equals("0")) {
            msgOneFm.refeData(flag);
        } else {
            msgTwoFm.refeData(flag);
        }

    }

    /**
     * Receives the popup choice; what 100 matches the code passed to PopupUtil in onClick.
     */
    Handler handler = new Handler() {

        @Override
        public void dispatchMessage(android.os.Message msg) {
            if (msg.what == 100) {
                // 弹窗选项序号加一即为要写入的 checkRead 值
                int which = msg.arg1 + 1;
                // For example, option 1 (arg1 1) writes checkRead 2, and MessageOneFm's queries
                // skip rows with checkRead 2, so those messages drop out of the list.
                updateLocal(which);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // The second right button, which opens PlayAc, is shown only when this playlist lookup
        // returns songs.
        ArrayList<SongEntity> pList = PlaylistsManager.getInstance(context).getMusicInfos(11);
        if (pList.size() == 0) {
            ib_right_two.setVisibility(View.GONE);
        } else {
            ib_right_two.setVisibility(View.VISIBLE);
        }
        Tools.startDie(context, ib_right_two);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_a:
                selectTieleChange(0);
                break;
            case R.id.ll_b:
                selectTieleChange(1);
                break;
            case R.id.ib_lefts:
                finish();
                break;
            case R.id.ib_right_one:
                // The popup opens only if either list has loaded at least one row.
                if (msgOneFm.getDataSize() > 0 || msgTwoFm.getDataSize() > 0) {
                    PopupUtil.showPopupWindow(this, context, listName, rl_tops, handler, 100,view);
                } else {
                    dialogToast("暂无消息");
                }
                break;
            case R.id.ib_right_two:
                Intent intent = new Intent(context, PlayAc.class);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent always switches to the second tab and reloads it with type "1", whatever
        // extras it carries.
        vw_b.setVisibility(View.VISIBLE);
        vw_a.setVisibility(View.GONE);
        tv_a.setTextColor(getResources().getColor(
                R.color.text_black));
        tv_b.setTextColor(getResources().getColor(
                R.color.index_color));
        vp_msg.setCurrentItem(1);
        msgTwoFm.refeData("1");

    }

    /**
     * Builds the server request from the current flag, so it reports the tab being updated; the
     * user id is added only when logged in. Both callbacks are empty, so the response is not used.
     */
    public void updateRead(int checkRead) {
        HashMap<String, String> map = new HashMap<>();
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        map.put("checkRead", "" + checkRead);
        map.put("type", flag);
        UserManager.getInstance().updateRead(context, map, new ServiceCallback<CommonResult<String>>() {

            @Override
            public void error(String msg) {
            }

            @Override
            public void done(int rspCode, CommonResult<String> obj, String rawData) {

            }

        });
    }
}

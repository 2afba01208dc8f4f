/*
 * Runs a search screen that shows saved search history and server-supplied hot labels, and on a
 * query swaps the history panel for a three-page result pager of songs, users and playlists. Every
 * entry point (keyboard submit, label tap, history row tap, page change) leads to getSeacherData
 * with type "1", "2" or "3", matching pager index 0, 1 or 2, and its reply goes to the result view
 * for that type. strSeacherTitle keeps the last query so that changing page re-runs it for the new
 * type. On the user page, users gathered by getMyfansForAttention are matched against results to
 * mark them. The static intance lets SeachAcAdapter hide the history header once the list empties.
 */
package com.bm.gulubala;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SearchAutoData;
import com.bm.entity.SearchLabelEntity;
import com.bm.entity.SongEntity;
import com.bm.entity.TabEntity;
import com.bm.entity.User;
import com.bm.gulubala.fm.SeachDQFm;
import com.bm.gulubala.fm.SeachGDFm;
import com.bm.gulubala.fm.SeachYhFm;
import com.bm.util.SaveSearchHistory;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.tool.Pager;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.socialize.UMShareAPI;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeachAc extends BaseActivity implements OnTabSelectListener, View.OnClickListener {
    private EditText et_key;
    private TextView tv_cancel;
    private ListView lv_his;
    private SeachAcAdapter adapter;
    private ThreeButtonCleanDialog buttonDialog;
    private LinearLayout ll_his, ll_jg;
    private TextView tv_clear, tv_z;
    private CommonTabLayout tl_1;
    private ViewPager vp;
    private Context context;
    LayoutInflater mInflater;
    /**
     * Static handle to the live activity, set in onCreate; SeachAcAdapter.notifi reaches
     * ll_seachhis through it.
     */
    public static SeachAc intance;
    public LinearLayout ll_seachhis;
    SeachDQFm seachFmDd;
    SeachYhFm seachFmYh;
    SeachGDFm seachFmGd;
    private TagFlowLayout mFlowLayout1;
    private List<SearchAutoData> lists = new ArrayList<>();
    /**
     * Parallel arrays filled by getLableData: label text and its type code sit at the same index.
     * Both stay empty until the label request returns at least one entry.
     */
    private String mVals1[] = {};
    private String mVals1tag[] = {};

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<FrameLayout> mFragments = new ArrayList<>();
    /**
     * Order must match mFragments and the type codes: index 0 songs ("1"), 1 users ("2"), 2
     * playlists ("3").
     */
    private String[] mTitles = {"单曲", "用户", "歌单"};
    /**
     * Last query text, reused by onPageSelected so a page change searches the same words for the
     * new type.
     */
    String strSeacherTitle = "";

    public Pager pager = new Pager(20);
    /**
     * Paging state for getMyfansForAttention; its page size of 20 matches the pageSize it sends.
     */
    public Pager pagers = new Pager(20);

    /**
     * Users fetched by getMyfansForAttention, added to page by page; read when marking user search
     * results.
     */
    private List<User> myFansAttention = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_seach);
        context = this;
        // Assigned before initView so the history adapter's notifi can reach ll_seachhis.
        intance = this;
        initView();
    }

    public void initView() {
        ll_seachhis = findLinearLayoutById(R.id.ll_seachhis);
        tv_clear = findTextViewById(R.id.tv_clear);
        tv_z = findTextViewById(R.id.tv_z);
        et_key = findEditTextById(R.id.et_key);
        tv_cancel = findTextViewById(R.id.tv_cancel);
        ll_his = findLinearLayoutById(R.id.ll_his);
        ll_jg = findLinearLayoutById(R.id.ll_jg);
        lv_his = findListViewById(R.id.lv_his);
        tl_1 = (CommonTabLayout) findViewById(R.id.tl_1);
        vp = (ViewPager) findViewById(R.id.vp_2);

        tv_clear.setOnClickListener(this);
        tl_1.setOnTabSelectListener(this);
        tv_cancel.setOnClickListener(this);

        seachFmDd = new SeachDQFm(context);
        seachFmYh = new SeachYhFm(context);
        seachFmGd = new SeachGDFm(context);
        // The result views must be in mFragments before the adapter is set, because getCount and
        // instantiateItem read this list.
        mFragments.add(seachFmDd);
        mFragments.add(seachFmYh);
        mFragments.add(seachFmGd);
        vp.setAdapter(pgAdapter);
        tl();

        // Confirm-clear dialog: deletes all stored history, reloads the adapter and hides every
        // history widget.
        buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("确定清空搜索历史?").setFirstButtonText("清除")
                .setBtn1Listener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SaveSearchHistory.delAllHistory(context);
                        adapter.notifi();
                        ll_seachhis.setVisibility(View.GONE);
                        tv_clear.setVisibility(View.GONE);
                        tv_z.setVisibility(View.GONE);
                        lv_his.setVisibility(View.GONE);
                    }
                }).autoHide();
        initData();
        et_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the IME send action or an Enter key event. The current page picks
                // the type, e.g. on the user page (index 1) the query goes out with type "2".
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ll_his.setVisibility(View.GONE);
                    ll_jg.setVisibility(View.VISIBLE);
                    strSeacherTitle = v.getText().toString();
                    int tag = vp.getCurrentItem();
                    if (tag == 0) {
                        getSeacherData(v.getText().toString(), "1");
                    } else if (1 == tag) {
                        getSeacherData(v.getText().toString(), "2");
                    } else if (2 == tag) {
                        getSeacherData(v.getText().toString(), "3");
                    }

                    showProgressDialog();
                    Util.hideSoft(context, et_key);
                    // The query is saved to history from et_key, then the list is refreshed so the
                    // new entry shows on return.
                    SaveSearchHistory.saveSearchHistory(et_key, context);
                    adapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        });

        et_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_key.setCursorVisible(true);
            }
        });
    }

    private void initData() {
        mInflater = LayoutInflater.from(this);
        mFlowLayout1 = (TagFlowLayout) findViewById(R.id.id_flowlayout1);
        // Only one label can be selected at a time.
        mFlowLayout1.setMaxSelectCount(1);
        getLableData();
        // Label tap fills the box, saves it to history and shows the results panel. For type "2"
        // or "3", a search is started here only if that page is already showing, since
        // setCurrentItem to the current page does not trigger onPageSelected; otherwise the page
        // change starts the search. Any other type goes to page 0 and searches directly.
        mFlowLayout1.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                strSeacherTitle = mVals1[position];
                et_key.setText(mVals1[position]);
                et_key.setSelection(mVals1[position].length());
                SaveSearchHistory.saveSearchHistory(et_key, context);
                adapter.notifyDataSetChanged();
                ll_his.setVisibility(View.GONE);
                ll_jg.setVisibility(View.VISIBLE);
                showProgressDialog();
                if ("2".equals(mVals1tag[position])) {
                    if (vp.getCurrentItem() == 1) {
                        getSeacherData(strSeacherTitle, "2");
                    }
                    vp.setCurrentItem(1);
                } else if ("3".equals(mVals1tag[position])) {
                    if (vp.getCurrentItem() == 2) {
                        getSeacherData(strSeacherTitle, "3");
                    }
                    vp.setCurrentItem(2);
                } else {
                    vp.setCurrentItem(0);
                    getSeacherData(strSeacherTitle, "1");
                }

                // Hides the progress dialog and keyboard after one second, whether or not the
                // search has answered.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        hideProgressDialog();
                        Util.hideSoft(context, et_key);
                    }
                }, 1000);
                return true;
            }
        });

        // Passes -1 as maxMatch; the adapter loads the saved history as soon as it is built.
        adapter = new SeachAcAdapter(context, -1);
        lv_his.setAdapter(adapter);
        lv_his.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int i, long id) {
                ll_his.setVisibility(View.GONE);
                ll_jg.setVisibility(View.VISIBLE);
                int tag = vp.getCurrentItem();

                // Reads the i-th saved query from storage and searches it with the type of the
                // page currently showing.
                String strSeacher = SaveSearchHistory.getSeacherItem(context, i);
                strSeacherTitle = strSeacher;
                et_key.setText(strSeacher);
                if (tag == 0) {
                    getSeacherData(strSeacher, "1");
                } else if (1 == tag) {
                    getSeacherData(strSeacher, "2");
                } else if (2 == tag) {
                    getSeacherData(strSeacher, "3");
                }
                showProgressDialog();
                Util.hideSoft(context, et_key);
            }
        });
    }

    /**
     * Fetches hot labels into mVals1 and mVals1tag, then binds them to the flow layout, one
     * inflated R.layout.tv TextView per label. With an empty list nothing is bound and the arrays
     * keep their earlier contents.
     */
    private void getLableData() {
        HashMap<String, String> map = new HashMap<>();
        showProgressDialog();
        UserManager.getInstance().getSearchLabel(context, map, new ServiceCallback<CommonListResult<SearchLabelEntity>>() {
            @Override
            public void done(int what, CommonListResult<SearchLabelEntity> obj, String res) {
                // The reply list is used without a null check.
                if (obj.data.size() > 0) {
                    mVals1 = new String[obj.data.size()];
                    mVals1tag = new String[obj.data.size()];
                    for (int i = 0; i < obj.data.size(); i++) {
                        mVals1[i] = obj.data.get(i).labelName;
                        mVals1tag[i] = obj.data.get(i).type;
                    }

                    if (mVals1.length > 0) {
                        mFlowLayout1.setAdapter(new TagAdapter<String>(mVals1) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                TextView tv = (TextView) mInflater.inflate(R.layout.tv,
                                        mFlowLayout1, false);
                                tv.setText(s);
                                return tv;
                            }
                        });
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }


    /**
     * Sends one search for page 1 with size 1000, so results arrive in a single request. userId is
     * added only when a user is logged in. The reply is routed by strType to the matching result
     * view.
     */
    public void getSeacherData(String seachTitle, final String strType) {
        HashMap<String, String> map = new HashMap<>();
        if (App.getInstance().getUser_2() != null) {
            map.put("userId", App.getInstance().getUser_2().userId);
        }
        map.put("title", seachTitle);
        map.put("type", strType);
        map.put("pageIndex", "1");
        map.put("pageSize", "1000");
        showProgressDialog();
        UserManager.getInstance().search(context, map, new ServiceCallback<CommonListResult<SongEntity>>() {
            @Override
            public void done(int what, CommonListResult<SongEntity> obj, String res) {

                if ("1".equals(strType)) {
                    seachFmDd.getData(obj.data);
                } else if ("2".equals(strType)) {
                    // For user results, any entry whose userId equals a fetched user's userId gets
                    // targetAttention "1". This compares every stored user with every result and
                    // uses whatever myFansAttention holds when the reply arrives.
                    if (myFansAttention.size() > 0) {
                        for (User users : myFansAttention) {
                            for (SongEntity u : obj.data) {
                                if (users.userId.equals(u.userId)) {
                                    u.targetAttention = "1";
                                }
                            }
                        }
                    }
                    seachFmYh.getData(obj.data);
                } else if ("3".equals(strType)) {
                    seachFmGd.getData(obj.data);
                }
                // Hides the cursor after results load; clicking the box shows it again.
                et_key.setCursorVisible(false);
                hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                dialogToast(msg);
            }
        });
    }


    /**
     * Reloads history from storage on each return to the screen and shows or hides all four
     * history views together by whether any entry exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifi();
            if (adapter.mObjects.size() == 0) {
                ll_seachhis.setVisibility(View.GONE);
                tv_clear.setVisibility(View.GONE);
                lv_his.setVisibility(View.GONE);
                tv_z.setVisibility(View.GONE);
            } else {
                ll_seachhis.setVisibility(View.VISIBLE);
                tv_z.setVisibility(View.VISIBLE);
                tv_clear.setVisibility(View.VISIBLE);
                lv_his.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the tabs from mTitles and links them both ways: a tab tap moves the pager, and a page
     * change selects the tab and searches strSeacherTitle for that page's type.
     */
    private void tl() {
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i]));
        }

        tl_1.setTabData(mTabEntities);
        tl_1.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vp.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tl_1.setCurrentTab(position);
                showProgressDialog();
                if (position == 0) { //单首
                    getSeacherData(strSeacherTitle, "1");
                } else if (1 == position) { //用户
                    // When logged in, the user page also starts the fan fetch alongside the
                    // search.
                    if (App.getInstance().getUser_2() != null) {
                        getMyfansForAttention();
                    }
                    getSeacherData(strSeacherTitle, "2");

                } else if (2 == position) {  //歌单
                    getSeacherData(strSeacherTitle, "3");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vp.setCurrentItem(0);
    }

    /**
     * Pages are the views themselves, so isViewFromObject compares identity, and instantiateItem
     * returns the same view it adds to the pager.
     */
    private PagerAdapter pgAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mFragments.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mFragments.get(position), 0);
            return mFragments.get(position);
        }
    };

    /**
     * Loads the user list one page of 20 at a time: each non-empty page is appended and the method
     * calls itself for the next, stopping when pagers reports the last page or a page comes back
     * empty or null. Only callable when a user is logged in, since it reads getUser_2().userId
     * without a check.
     */
    public void getMyfansForAttention() {
        HashMap<String, String> map = new HashMap<>();
        if (!pagers.isLastPage()) {
            map.put("userId", App.getInstance().getUser_2().userId);
            map.put("pageIndex", pagers.nextPageToStr());
            map.put("pageSize", "20");
            showProgressDialog();
            UserManager.getInstance().getMyfans(context, map, new ServiceCallback<CommonListResult<User>>() {
                @Override
                public void done(int what, CommonListResult<User> obj, String res) {
                    hideProgressDialog();
                    if (obj.data != null) {
                        // Records the page just received and its size, which is what pagers uses
                        // to decide isLastPage.
                        pagers.setCurrentPage(pagers.nextPage(), obj.data.size());
                        if (obj.data.size() > 0) {
                            myFansAttention.addAll(obj.data);
                            getMyfansForAttention();
                        }
                    }
                }

                @Override
                public void error(String msg) {
                    hideProgressDialog();
                    dialogToast(msg);
                }
            });
        }
    }

    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen with the close animation; clear asks for confirmation before
        // wiping history.
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                overridePendingTransition(0, R.anim.activity_close);
                break;
            case R.id.tv_clear:
                buttonDialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //友盟-----------
        UMShareAPI.get(this).release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same animation as cancel; other keys return false and are not
        // handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_close);
            return true;
        }
        return false;
    }

    /**
     * Forwards activity results to UMShareAPI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

}

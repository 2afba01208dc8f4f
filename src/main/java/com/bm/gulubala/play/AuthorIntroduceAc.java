/*
 * Shows the creators of one song, taken from the SongEntity passed in the launching Intent under
 * "songEntity", as a two-level list over the song's cover image. onCreate reads the extra, then
 * initView binds the views and listeners and starts initDataE. initDataE asks UserManager.getMaker
 * for the makers of that songId and builds the adapter only once a non-empty result arrives.
 * Tapping a maker marks it as the single selected child through its flag field and, for registered
 * makers, opens that user's page. On each resume the right-hand button, which opens PlayAc, is
 * hidden when the user's playCount is zero.
 */
package com.bm.gulubala.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.ExpandableListViewAdapter;
import com.bm.entity.AuthorIntroductEntity;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.tool.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AuthorIntroduceAc extends BaseActivity implements View.OnClickListener {

    private ImageView ib_right, ib_left;

    private Context context;

    private ImageView img_songBg;

    private ExpandableListView expand_ListView;
    private ExpandableListViewAdapter eAdapter;
    /**
     * Groups returned by the maker request; filled only in the done callback, and read by position
     * in the child click handler.
     */
    List<AuthorIntroductEntity> list = new ArrayList<AuthorIntroductEntity>();

    /**
     * Replaced in onCreate by the "songEntity" extra, so it is null when the Intent lacks that
     * extra; later code checks for null before using it.
     */
    SongEntity songEntity = new SongEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_author_introduce);

        context = this;
        songEntity = (SongEntity) getIntent().getSerializableExtra("songEntity");
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        img_songBg = findImageViewById(R.id.img_songBg);
        expand_ListView = (ExpandableListView) findViewById(R.id.expand_ListView);

        ib_left = (ImageView) findViewById(R.id.ib_left);
        ib_right = (ImageView) findViewById(R.id.ib_right);

        ib_left.setOnClickListener(this);
        ib_right.setOnClickListener(this);

        // Returning true consumes every group click, so groups stay expanded as done() left them
        // and cannot be collapsed by tapping.
        expand_ListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        expand_ListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // First clears the selection everywhere: every child in every group gets flag
                // true.
                for (int j = 0; j < list.size(); j++) {
                    for (int k = 0; k < list.get(j).makerList.size(); k++) {
                        list.get(j).makerList.get(k).flag = true;
                    }
                }
                // Then only the tapped child gets flag false. For example, tapping group 1, child
                // 2 leaves that one child false and all others true; the adapter is told to redraw
                // afterwards.
                for (int i = 0; i < list.get(groupPosition).makerList.size(); i++) {
                    if (i == childPosition) {
                        list.get(groupPosition).makerList.get(i).flag = false;
                    } else {
                        list.get(groupPosition).makerList.get(i).flag = true;
                    }
                }

                eAdapter.notifyDataSetChanged();
                // Only makers whose register value is exactly "1" open OthersPersonAc, keyed by
                // their userId; tapping any other maker only moves the selection.
                if ("1".equals(list.get(groupPosition).makerList.get(childPosition).register)) {
                    Intent intent = new Intent(context, OthersPersonAc.class);
                    intent.putExtra("targetUserId", list.get(groupPosition).makerList.get(childPosition).userId);
                    context.startActivity(intent);
                }
                return true;
            }
        });

        // The request starts before the cover is drawn; its result arrives later in the callback.
        initDataE();
        if (songEntity != null) {
            ImageLoader.getInstance().displayImage(songEntity.songCoverLink, img_songBg, App.getInstance()
                    .getSongImageOptions());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Tools.startDie(context, ib_right);
        hide();
    }

    /**
     * With no user object the visibility is left as it is. A playCount of "0" hides the right
     * button, and any other number shows it.
     */
    private void hide() {
        if (App.getInstance().getUser_2() != null) {
            if (Integer.valueOf(App.getInstance().getUser_2().playCount) == 0) {
                ib_right.setVisibility(View.GONE);
            } else {
                ib_right.setVisibility(View.VISIBLE);
            }
        }
    }

    //获取创作者列表
    private void initDataE() {
        // songId stays null without a songEntity, and "" + null then sends the text "null" as the
        // songId parameter.
        String songId = null;
        try {
            if (songEntity != null) {
                songId = songEntity.songId;
            }
        } catch (Exception e) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songId", "" + songId);
        // The progress dialog is hidden again on both the done and the error path.
        showProgressDialog();
        UserManager.getInstance().getMaker(context, map, new ServiceCallback<CommonListResult<AuthorIntroductEntity>>() {
            @Override
            public void done(int type, CommonListResult<AuthorIntroductEntity> obj, String state) {
                // An empty result leaves list empty and no adapter attached. Results are appended
                // rather than replacing earlier entries; this request runs once per onCreate.
                if (obj.data.size() > 0) {
                    list.addAll(obj.data);
                    eAdapter = new ExpandableListViewAdapter(context, list);
                    expand_ListView.setAdapter(eAdapter);
                    // Expands every group so all makers show at once; setGroupIndicator(null)
                    // removes the default expand arrow.
                    for (int i = 0; i < eAdapter.getGroupCount(); i++) {
                        expand_ListView.expandGroup(i);
                    }
                    expand_ListView.setGroupIndicator(null);
                    eAdapter.notifyDataSetChanged();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // ib_left closes this screen; ib_right opens PlayAc with no extras.
        switch (v.getId()) {
            case R.id.ib_left:

                this.finish();

                break;
            case R.id.ib_right:

                Intent intent = new Intent(context, PlayAc.class);
                startActivity(intent);
                break;
        }
    }
}

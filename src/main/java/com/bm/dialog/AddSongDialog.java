/*
 * A bottom-anchored, full-width dialog that lists the user's song sheets so one or more songs can
 * be added to one of them. Tapping a sheet sends the sheet id, the cleaned comma-separated song
 * ids and the current user id through UserManager. Tapping the create row closes the dialog and
 * opens EditPersonInfoAc with pageType "createSong" and the same songId. While the request runs,
 * pageType picks which page's static instance shows and hides a progress dialog, and that instance
 * is read both before and after the call.
 */
package com.bm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.adapter.AddSongListAdapter;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.EditPersonInfoAc;
import com.bm.gulubala.mime.MyDownloadAcNew;
import com.bm.gulubala.mime.MyWorkOneAc;
import com.bm.gulubala.play.PlayAc;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddSongDialog extends Dialog {
    static final String TAG = AddSongDialog.class.getSimpleName();
    private Context mContext;
    List<SongSheetEntity> mList = new ArrayList<SongSheetEntity>();
    private LinearLayout ll_addSong;
    private AddSongListAdapter adapter;
    private ListView list_song;
    private String songId = "";
    private String pageType = "";
    private boolean autoHide = false;

    /**
     * The list is kept by reference and handed to the adapter in onCreate. songId may hold several
     * ids separated by commas, and pageType chooses which page's progress dialog is used.
     */
    public AddSongDialog(Context context, List<SongSheetEntity> list, String songId, String pageType) {
        super(context, R.style.MyDialog);
        // Animation and bottom gravity are set on the window here so they apply when the dialog is
        // first shown.
        getWindow().getAttributes().windowAnimations = R.style.SlideUpDialogAnimation;
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wl);
        this.mList = list;
        this.mContext = context;
        this.songId = songId;
        this.pageType = pageType;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_song);
        View root = findViewById(R.id.root);
        FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) root.getLayoutParams();
        // Stretches the root to the full screen width. The cast assumes the layout's root sits
        // inside a FrameLayout.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        root.setLayoutParams(lp);
        ll_addSong = (LinearLayout) findViewById(R.id.ll_addSong);
        list_song = (ListView) findViewById(R.id.list_song);
        adapter = new AddSongListAdapter(mContext, mList);
        list_song.setAdapter(adapter);
        ll_addSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss runs before the new screen starts so this dialog does not stay over it.
                dismiss();
                Intent inten = new Intent(mContext, EditPersonInfoAc.class);
                inten.putExtra("pageType", "createSong");
                inten.putExtra("songId", songId);
                mContext.startActivity(inten);
            }
        });
        list_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes straight into mList, the same list the adapter displays.
                saveSonglistDetails(mList.get(i).songlistId);
            }
        });
        list_song.setFocusable(false);
    }
    /*
    add song to songlist
     */
    public void saveSonglistDetails(String songlistId) {
        // Rebuilds the id list without empty entries. For songId "12,,34,", split gives "12", "",
        // "34", the loop builds "12,34," and the trim below leaves "12,34". An empty songId yields
        // an empty string.
        String strSongId = "";
        String[] str = songId.split(",");
        for (int i = 0; i < str.length; i++) {
            if(! TextUtils.isEmpty(str[i])){
                strSongId = strSongId + str[i] + ",";
            }
        }
        // Drops the comma the loop appends after the last kept id. The length check keeps an empty
        // result from being cut.
        if(strSongId != "" && strSongId.length()>0){
            strSongId = strSongId.substring(0, strSongId.length() - 1);
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("songlistId", songlistId);
        map.put("songId", strSongId);
        map.put("userId", App.getInstance().getUser_2().userId);
        // Only these pageType values show a progress dialog; any other value sends the request
        // with no indicator.
        if("myPlay".equals(pageType) || "myWork".equals(pageType) || "myCollection".equals(pageType)){
            MyWorkOneAc.intance.showProgressDialog();
        }else if("PlayAc".equals(pageType)){
            PlayAc.intances.showProgressDialog();
        }else if("MyDownLoadAc".equals(pageType)){
            MyDownloadAcNew.intance.showProgressDialog();
        }
        UserManager.getInstance().saveSonglistDetails(mContext, map, new ServiceCallback<CommonResult<String>>() {
            @Override
            public void done(int what, CommonResult<String> obj, String res) {
                if("myPlay".equals(pageType) || "myWork".equals(pageType) || "myCollection".equals(pageType)){
                    MyWorkOneAc.intance.hideProgressDialog();
                }else if("PlayAc".equals(pageType)){
                    PlayAc.intances.hideProgressDialog();
                }else if("MyDownLoadAc".equals(pageType)){
                    MyDownloadAcNew.intance.hideProgressDialog();
                }
                App.toast("添加成功");
               dismiss();
            }
            @Override
            public void error(String msg) {
                if("myPlay".equals(pageType) || "myWork".equals(pageType) || "myCollection".equals(pageType)){
                    MyWorkOneAc.intance.hideProgressDialog();
                }else if("MyDownLoadAc".equals(pageType)){
                    MyDownloadAcNew.intance.hideProgressDialog();
                }else if("PlayAc".equals(pageType)){
                    PlayAc.intances.hideProgressDialog();
                }
                App.toast(msg);
            }
        });
    }
    public AddSongDialog autoHide() {
        this.autoHide = true;
        return this;
    }
}

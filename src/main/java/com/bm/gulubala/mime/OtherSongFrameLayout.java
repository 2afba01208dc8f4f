/*
 * Lists the song sheets that belong to another user, and opens a tapped sheet in SongListAc. init
 * inflates the layout, registers it with the view pager at position 1 when a pager is given, and
 * wires an adapter to the listSong field. init does not call getData, so the list stays empty
 * until getData is invoked. getData requests the sheets, replaces the list contents in place and
 * switches between the list and an empty-state view. Progress and error feedback go through the
 * static OthersPersonAc.intance.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.adapter.OtherSongAdapter;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.widget.CustomViewpager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherSongFrameLayout  extends FrameLayout{
    public static OtherSongFrameLayout instance=null ;

    CustomViewpager customViewpager;
    private String userId = "";
    private LinearLayout ll_not_msg;

    private ListView lv_song;
    OtherSongAdapter songAdapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than reassigned; a new list would not be seen by the adapter.
     */
    private List<SongSheetEntity> listSong=new ArrayList<SongSheetEntity>();
    private Context context;
    public OtherSongFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    public OtherSongFrameLayout(Context context,String state, String userId, CustomViewpager customViewpager) {
        super(context);
        this.userId = userId;
          this.context=context;
        this.customViewpager=customViewpager;

        init();
    }

    private void init() {
        instance=this;
        View view= LayoutInflater.from(context).inflate(R.layout.ac_other_song,this);
        if (customViewpager != null) {
            customViewpager.setObjectForPosition(view,1);
        }
        ll_not_msg = (LinearLayout) view.findViewById(R.id.ll_not_msg);
        lv_song = (ListView) view.findViewById(R.id.lv_song);
        songAdapter = new OtherSongAdapter(context,listSong);
        lv_song.setAdapter(songAdapter);
        // Positions from the ListView index straight into listSong because the adapter is backed
        // by that list. Only the sheet id and a fixed page tag are passed to SongListAc.
        lv_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent(context,SongListAc.class);
                intent.putExtra("pageTag","歌单");
                intent.putExtra("songlistId",listSong.get(i).songlistId);
                context.startActivity(intent);
            }
        });
    }

    /**
     * userId names the profile owner. myuserId, the signed-in viewer, is added only when a
     * signed-in user exists, and isOtherUser is always sent as "1".
     */
    public void getData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        if (App.getInstance().getUser_2() != null) {
            map.put("myuserId", App.getInstance().getUser_2().userId);
        }
        map.put("isOtherUser", "1");
        OthersPersonAc.intance.showProgressDialog();
        UserManager.getInstance().getMySonglist(context, map, new ServiceCallback<CommonListResult<SongSheetEntity>>() {
            @Override
            public void done(int what, CommonListResult<SongSheetEntity> obj, String res) {
                OthersPersonAc.intance.hideProgressDialog();
                // When data is null the old list and visibility are kept and the adapter is not
                // notified. An empty result clears the list and shows the empty-state view instead
                // of the ListView.
                if (obj.data != null) {
                    listSong.clear();
                    if (obj.data.size() > 0) {
                        listSong.addAll(obj.data);
                    }

                    if (obj.data.size() == 0) {
                        lv_song.setVisibility(View.GONE);
                        ll_not_msg.setVisibility(View.VISIBLE);
                    } else {
                        lv_song.setVisibility(View.VISIBLE);
                        ll_not_msg.setVisibility(View.GONE);
                    }
                    songAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void error(String msg) {
                // Errors leave the current list and views untouched and only report the message
                // and dismiss the progress dialog.
                OthersPersonAc.intance.dialogToast(msg);
                OthersPersonAc.intance.hideProgressDialog();
            }
        });
    }
}

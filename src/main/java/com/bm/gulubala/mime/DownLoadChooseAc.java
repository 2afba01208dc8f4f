/*
 * Lets the user pick an audio quality for either online playback or downloads, chosen by the
 * "type" intent extra. initView shows or hides the auto row for the mode, then restores the check
 * mark from the matching preference key. onClick moves the check mark, passes the chosen label to
 * SettingAc.instance and saves the same label, so the next visit shows it again. The right title
 * button opens the player screen.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.base.BaseActivity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.garteren.tool.SharedPreferencesHelper;

/**
 * 音质选择
 */
public class DownLoadChooseAc extends BaseActivity implements
        View.OnClickListener  {
    /**
     * Tappable quality rows, in order: automatic, standard 128 kbit/s, higher 192 kbit/s and high
     * 320 kbit/s; onClick tells them apart by view id.
     */
    private LinearLayout ll_zd, ll_bz, ll_jg, ll_g;
    /**
     * Check icons for the rows: 0 is automatic, 1 is 128, 2 is 192 and 3 is 320; onClick makes one
     * visible and hides the other three.
     */
    private ImageView img_select2, img_select1, img_select3, img_select0;
    // 在线播放音质说明
    private TextView tv_show_alert;
    /**
     * Mode flag from the intent: "onlineplay" selects playback mode, and any other value, null
     * included, selects download mode; every comparison puts the constant first, so a null extra
     * does not throw.
     */
    private String types;
    private View view_zd;//隐藏线
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView(R.layout.download_choose);
        this.context=this;
        types =  getIntent().getStringExtra("type");

         if ("onlineplay".equals(types))
            setTitleName("在线播放音质");
        else
            setTitleName("下载音质");

        // Runs after types is read, because initView branches on it.
        initView();
    }

    @Override
    public void ibClickRight() {
        super.ibClickRight();
        // The right title button always opens the player, whatever quality mode this screen is in.
        Intent intent = new Intent(context, PlayAc.class);
        startActivity(intent);
    }

    public void initView() {

        ll_zd = (LinearLayout) findViewById(R.id.ll_zd);
        ll_bz = (LinearLayout) findViewById(R.id.ll_bz);
        ll_jg = (LinearLayout) findViewById(R.id.ll_jg);
        ll_g = (LinearLayout) findViewById(R.id.ll_g);
        tv_show_alert = (TextView) findViewById(R.id.tv_show_alert);
        img_select2 = (ImageView) findViewById(R.id.img_select2);
        img_select1 = (ImageView) findViewById(R.id.img_select1);
        img_select3 = (ImageView) findViewById(R.id.img_select3);
        img_select0 = (ImageView) findViewById(R.id.img_select0);
        view_zd = (View)findViewById(R.id.view_zd);
        //判断初始状态
       if ("onlineplay".equals(types))
       {
           // Playback mode shows the automatic row, its explanation text and the divider above it,
           // and reads the choice from the "imgselect" key.
           ll_zd.setVisibility(View.VISIBLE);
           tv_show_alert.setVisibility(View.VISIBLE);
           view_zd.setVisibility(View.VISIBLE);
            // Stored labels are matched exactly against the strings onClick saves, so the two
            // places must keep the same text; for example "较高(192kbit/s)" marks icon 2. A stored
            // value that matches no branch leaves every icon as the layout set it, and with
            // nothing stored only icon 0 is made visible.
            if (SharedPreferencesHelper.getString("imgselect") != null){
                if (SharedPreferencesHelper.getString("imgselect").equals("自动选择"))
                {
                    img_select0.setVisibility(View.VISIBLE);
                    img_select1.setVisibility(View.GONE);
                    img_select2.setVisibility(View.GONE);
                    img_select3.setVisibility(View.GONE);
                }else if (SharedPreferencesHelper.getString("imgselect").equals("标准(128kbit/s)")){
                    img_select1.setVisibility(View.VISIBLE);
                    img_select0.setVisibility(View.GONE);
                    img_select2.setVisibility(View.GONE);
                    img_select3.setVisibility(View.GONE);
                }else if (SharedPreferencesHelper.getString("imgselect").equals("较高(192kbit/s)")){
                    img_select2.setVisibility(View.VISIBLE);
                    img_select0.setVisibility(View.GONE);
                    img_select1.setVisibility(View.GONE);
                    img_select3.setVisibility(View.GONE);
                }else if (SharedPreferencesHelper.getString("imgselect").equals("高(320kbit/s)")){
                    img_select3.setVisibility(View.VISIBLE);
                    img_select0.setVisibility(View.GONE);
                    img_select1.setVisibility(View.GONE);
                    img_select2.setVisibility(View.GONE);
                }
            }else{
                img_select0.setVisibility(View.VISIBLE);
            }
        }else{
           // Download mode hides the automatic row and reads the "imgselectd" key instead, so the
           // two modes keep separate choices.
           ll_zd.setVisibility(View.GONE);
           tv_show_alert.setVisibility(View.GONE);
           view_zd.setVisibility(View.GONE);
            // There is no automatic branch here, since that row is hidden in this mode; with
            // nothing stored, only the 192 kbit/s icon is made visible.
            if (SharedPreferencesHelper.getString("imgselectd") != null){
                if (SharedPreferencesHelper.getString("imgselectd").equals("标准(128kbit/s)")){
                    img_select1.setVisibility(View.VISIBLE);
                    img_select0.setVisibility(View.GONE);
                    img_select2.setVisibility(View.GONE);
                    img_select3.setVisibility(View.GONE);
                }else if (SharedPreferencesHelper.getString("imgselectd").equals("较高(192kbit/s)")){
                    img_select2.setVisibility(View.VISIBLE);
                    img_select0.setVisibility(View.GONE);
                    img_select1.setVisibility(View.GONE);
                    img_select3.setVisibility(View.GONE);
                }else if (SharedPreferencesHelper.getString("imgselectd").equals("高(320kbit/s)")){
                    img_select3.setVisibility(View.VISIBLE);
                    img_select0.setVisibility(View.GONE);
                    img_select1.setVisibility(View.GONE);
                    img_select2.setVisibility(View.GONE);
                }
            }else{
                img_select2.setVisibility(View.VISIBLE);
            }
        }


        // Listeners are attached after the initial state is drawn, so restoring the saved choice
        // never triggers a save.
        ll_zd.setOnClickListener(this);
        ll_bz.setOnClickListener(this);
        ll_jg.setOnClickListener(this);
        ll_g.setOnClickListener(this);
    }

    protected void onResume() {
        super.onResume();

        // Set on every resume rather than once in onCreate, so the right button icon is applied
        // again each time the screen returns.
        setIbRightImg(R.drawable.ic_center_disk);
    }


    /**
     * Each case marks its own row, then writes the label twice: to the settings screen's static
     * instance (setPlay or setDown by mode) and to the preference key for the mode.
     * SettingAc.instance is dereferenced without a check, so it must be set before any row is
     * tapped.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_jg:
                img_select2.setVisibility(View.VISIBLE);
                img_select0.setVisibility(View.GONE);
                img_select1.setVisibility(View.GONE);
                img_select3.setVisibility(View.GONE);
                if ("onlineplay".equals(types)){
                    SettingAc.instance.setPlay("较高(192kbit/s)");
                    SharedPreferencesHelper.saveString("imgselect", "较高(192kbit/s)");
                }
                else{
                    SettingAc.instance.setDown("较高(192kbit/s)");
                    SharedPreferencesHelper.saveString("imgselectd", "较高(192kbit/s)");
                }
                break;
            // 自动
            case R.id.ll_zd:
                // This row can only be tapped in playback mode, because initView hides it in
                // download mode.
                img_select0.setVisibility(View.VISIBLE);
                img_select1.setVisibility(View.GONE);
                img_select2.setVisibility(View.GONE);
                img_select3.setVisibility(View.GONE);
                if ("onlineplay".equals(types)){
                    SettingAc.instance.setPlay("自动选择");
                    SharedPreferencesHelper.saveString("imgselect", "自动选择");
                }
                else{
                    SettingAc.instance.setDown("");
                    SharedPreferencesHelper.saveString("imgselectd", "自动选择");
                }
                break;
            case R.id.ll_bz:
                img_select1.setVisibility(View.VISIBLE);
                img_select0.setVisibility(View.GONE);
                img_select2.setVisibility(View.GONE);
                img_select3.setVisibility(View.GONE);
                if ("onlineplay".equals(types)){
                    SettingAc.instance.setPlay("标准(128kbit/s)");
                    SharedPreferencesHelper.saveString("imgselect", "标准(128kbit/s)");
                }
                else{
                    SettingAc.instance.setDown("标准(128kbit/s)");
                    SharedPreferencesHelper.saveString("imgselectd", "标准(128kbit/s)");
                }
                break;
            case R.id.ll_g:
                img_select3.setVisibility(View.VISIBLE);
                img_select0.setVisibility(View.GONE);
                img_select1.setVisibility(View.GONE);
                img_select2.setVisibility(View.GONE);
                if ("onlineplay".equals(types)){
                    SettingAc.instance.setPlay("高(320kbit/s)");
                    SharedPreferencesHelper.saveString("imgselect", "高(320kbit/s)");
                }
                else{
                    SettingAc.instance.setDown("高(320kbit/s)");
                    SharedPreferencesHelper.saveString("imgselectd", "高(320kbit/s)");
                }

                break;

        }
    }

    /**
     * Only delegates to the base class.
     */
    public void clickLeft() {
        super.clickLeft();
    }
}

/*
 * Settings screen that mirrors stored preferences into its widgets and writes them back on taps.
 * initView reads the login state, the two quality labels and three on/off switches from
 * SharedPreferencesHelper. onResume shows the combined size of the cache and pictures folders.
 * onClick flips a switch, saves the new value and swaps its icon, or opens another screen. Logging
 * out goes through a confirm dialog that reports back through the handler, and logout then clears
 * stored credentials and the user before closing the screen.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.dialog.UtilDialog;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.gulubala.service.MusicPlayer;
import com.garteren.tool.FileUtil;
import com.garteren.tool.SharedPreferencesHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

public class SettingAc extends BaseActivity implements View.OnClickListener  {

	private Context context;
	private String authType;

	private LinearLayout llClea;
	private LinearLayout llClose;
	private LinearLayout ll_loginout;
	private LinearLayout ll_play;
	private LinearLayout ll_down;
	private LinearLayout ll_xgmm;

	private ImageView ivA;
	private ImageView ivB;
	private ImageView ivC;

	/**
	 * Each flag mirrors one stored switch, with 1 for on and 0 for off. initView seeds the flags
	 * from the stored booleans, and onClick reads them to decide which way to flip, so they must
	 * stay in step with the icons.
	 */
	private int flag_a = 0;
	private int flag_b = 0;
	private int flag_c = 0;

	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;

	private TextView tv_play_choose;
	private TextView tv_down_choose;
	private TextView tv_clean;

	DecimalFormat df = new DecimalFormat("#.##");

	/**
	 * Set to the most recently created instance in onCreate, so setDown and setPlay can be reached
	 * from outside this class; it is never cleared here.
	 */
	public static SettingAc instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_setting);
		setTitleName("设置");
		context = this;
		instance=this;
		initView();
	}

	/**
	 * The right header button opens the player screen.
	 */
	@Override
	public void ibClickRight() {
		super.ibClickRight();
		Intent intent = new Intent(context, PlayAc.class);
		startActivity(intent);
	}

	public void initView() {
		tv_clean=findTextViewById(R.id.tv_clean);
		ivA = (ImageView) findViewById(R.id.iv_a);
		ivB = (ImageView) findViewById(R.id.iv_b);
		ivC = (ImageView) findViewById(R.id.iv_c);
		llClea = (LinearLayout) findViewById(R.id.ll_clea);
		ll_play = (LinearLayout) findViewById(R.id.ll_play);
		ll_down = (LinearLayout) findViewById(R.id.ll_down);
		llClose = (LinearLayout) findViewById(R.id.ll_close);
		ll_loginout = (LinearLayout) findViewById(R.id.ll_loginout);
		ll_xgmm = (LinearLayout) findViewById(R.id.ll_xgmm);
		tv_play_choose = (TextView) findViewById(R.id.tv_play_choose);
		tv_down_choose = (TextView) findViewById(R.id.tv_down_choose);

		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		line3 = findViewById(R.id.line3);
		line4 = findViewById(R.id.line4);
		line5 = findViewById(R.id.line5);

		ivA.setOnClickListener(this);
		ivB.setOnClickListener(this);
		ivC.setOnClickListener(this);
		llClea.setOnClickListener(this);
		llClose.setOnClickListener(this);
		ll_loginout.setOnClickListener(this);
		ll_xgmm.setOnClickListener(this);
		ll_play.setOnClickListener(this);
		ll_down.setOnClickListener(this);

		// A logged-in user (getUser_2 non-null) sees the logout and account rows and their
		// dividers; otherwise those views are taken out of the layout with GONE.
		if (App.getInstance().getUser_2() != null) {
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
			line5.setVisibility(View.VISIBLE);
			ll_loginout.setVisibility(View.VISIBLE);
			ll_xgmm.setVisibility(View.VISIBLE);
		} else {
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			line5.setVisibility(View.GONE);
			ll_loginout.setVisibility(View.GONE);
			ll_xgmm.setVisibility(View.GONE);
		}
		// 获取最后一次的选择
		if (SharedPreferencesHelper.getString("imgselect") != null) {
			tv_play_choose
					.setText(SharedPreferencesHelper.getString("imgselect"));
		} else {
			// A null stored value falls back to a fixed default label, and nothing is written
			// back.
			tv_play_choose.setText("自动选择");
		}
		if (SharedPreferencesHelper.getString("imgselectd") != null) {
			tv_down_choose
					.setText(SharedPreferencesHelper.getString("imgselectd"));
		} else {
			tv_down_choose.setText("较高(192kbit/s)");
		}

		// Each switch takes its icon and flag from its stored boolean, so the screen reopens in
		// the last saved state.
		if (SharedPreferencesHelper.getBoolean("isVoice")) {
			ivA.setImageResource(R.drawable.ic_switch_on);
			flag_a = 1;
		} else {
			ivA.setImageResource(R.drawable.ic_switch_off);
			flag_a = 0;
		}

		if (SharedPreferencesHelper.getBoolean("isWifi")) {
			ivB.setImageResource(R.drawable.ic_switch_on);
			flag_b = 1;
		} else {
			ivB.setImageResource(R.drawable.ic_switch_off);
			flag_b = 0;
		}

		if (SharedPreferencesHelper.getBoolean("isHou")) {
			ivC.setImageResource(R.drawable.ic_switch_on);
			flag_c = 1;
		} else {
			ivC.setImageResource(R.drawable.ic_switch_off);
			flag_c = 0;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		setIbRightImg(R.drawable.ic_center_disk);
		try {
			// Both folder sizes are summed and shown with at most two decimals plus "MB", so 1.234
			// + 0.5 gives "1.73MB". If either lookup throws, the stack trace is printed and the
			// label keeps its previous text.
			Double bstr = FileUtil.getSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/cache/"));
			Double bstrpic = FileUtil.getSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/pictures/"));

			if (!"0.00".equals(df.format(bstr+bstrpic))) {
				tv_clean.setText(df.format(bstr+bstrpic) + "MB");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each switch case saves the opposite of its flag, swaps the icon and flips the flag, so
		// one tap both persists and shows the change.
		case R.id.iv_a:
			if (flag_a == 1) {
				SharedPreferencesHelper.saveBoolean("isVoice", false);
				ivA.setImageResource(R.drawable.ic_switch_off);
				flag_a = 0;
			} else {
				SharedPreferencesHelper.saveBoolean("isVoice", true);
				ivA.setImageResource(R.drawable.ic_switch_on);
				flag_a = 1;
			}
			break;
		case R.id.iv_b:
			if (flag_b == 1) {
				SharedPreferencesHelper.saveBoolean("isWifi", false);
				ivB.setImageResource(R.drawable.ic_switch_off);
				flag_b = 0;
			} else {
				SharedPreferencesHelper.saveBoolean("isWifi", true);
				ivB.setImageResource(R.drawable.ic_switch_on);
				flag_b = 1;
			}

			break;
		case R.id.iv_c:
			if (flag_c == 1) {
				SharedPreferencesHelper.saveBoolean("isHou", false);
				ivC.setImageResource(R.drawable.ic_switch_off);
				flag_c = 0;
				// Besides saving isHou, the push switch stops or resumes JPush delivery straight
				// away.
				JPushInterface.stopPush(context);
			} else {
				SharedPreferencesHelper.saveBoolean("isHou", true);
				ivC.setImageResource(R.drawable.ic_switch_on);
				flag_c = 1;
				JPushInterface.resumePush(context);
			}
			break;
		case R.id.ll_play:
			// Both quality rows open the same chooser, and only the "type" extra ("onlineplay" or
			// "download") tells it which setting to edit.
			Intent intent = new Intent(SettingAc.this,
					DownLoadChooseAc.class);
			intent.putExtra("type", "onlineplay");
			startActivity(intent);
			break;
		case R.id.ll_down:
			Intent intent1 = new Intent(SettingAc.this,
					DownLoadChooseAc.class);
			intent1.putExtra("type", "download");
			startActivity(intent1);
			break;

		case R.id.ll_clea:
			Intent intent2 = new Intent(context, CleanAc.class);
			startActivity(intent2);
			break;
		case R.id.ll_close:
			Intent intent3 = new Intent(context, TimingClosureAc.class);
			startActivity(intent3);
			break;
		case R.id.ll_xgmm:
			Intent intent4 = new Intent(SettingAc.this, AccountBDAc.class);
			startActivity(intent4);
			break;
		case R.id.ll_loginout:
			// Logout does not happen here. The dialog is handed the handler, and logout runs only
			// when a message with what 101 arrives.
			UtilDialog.dialogLogin(context, "咕噜吧啦音乐网", "确定退出当前账号吗?", "取消","确定",handler,0);
			break;
		default:
			break;
		}
	}

	/**
	 * These only replace the quality label text; they save nothing.
	 */
	public  void setDown(String tv){
		tv_down_choose.setText(tv);
	}
	public  void setPlay(String tv){
		tv_play_choose.setText(tv);
	}



	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any what value other than 101 is ignored.
			switch (msg.what) {
			case 101:
				logout();
				break;
			}
		}
	};

	private void logout() {

		// The analytics profile sign-off runs first, before any stored identity is cleared.
		MobclickAgent.onProfileSignOff();

		authType = SharedPreferencesHelper.getString("authType");
		// When authType is stored, all five auth keys are cleared; otherwise phoneEmail stays
		// stored and only the password is cleared.
		if (authType != null) {
			SharedPreferencesHelper.saveString("authType", null);
			SharedPreferencesHelper.saveString("authId", null);
			SharedPreferencesHelper.saveString("authName", null);
			SharedPreferencesHelper.saveString("authToken", null);
			SharedPreferencesHelper.saveString("authExpire", null);
		} else {
			SharedPreferencesHelper.saveString("phoneEmail",
					SharedPreferencesHelper.getString("phoneEmail"));
			SharedPreferencesHelper.saveString("password", null);
		}

		// Both the in-memory user and its saved JSON are cleared, and loginout and the two file
		// links are reset.
		App.getInstance().setUser(null);
		SharedPreferencesHelper.saveJSON("user", null);
		SharedPreferencesHelper.saveBoolean("loginout", false);
		SharedPreferencesHelper.saveString("myHeadFileLink", null);
		SharedPreferencesHelper.saveString("userFileLink", null);
		// The transition call follows finish so that the open animation applies to this screen
		// closing. If music is playing and the player screen exists, addSongPlay is called on it.
		finish();
		if (MusicPlayer.isPlaying() && PlayAc.intances != null) {
			PlayAc.intances.addSongPlay();
		}
		overridePendingTransition(R.anim.activity_open, 0);
	}
}

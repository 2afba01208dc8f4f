/*
 * Shows one song list's details, passed in the Intent under "songSheet": cover and background,
 * creator avatar and nickname, title, a verified badge, and the description as HTML or a
 * placeholder text. onCreate reads the extra and calls initView, which binds views and listeners
 * and then calls initData; initData fills the views only when the extra was present. onResume
 * shows the right button only when PlaylistsManager returns at least one song for playlist id 11,
 * then applies Tools.startDie to it. Taps close the screen, open the player, or open the creator's
 * profile, which is skipped when no song list was passed.
 */
package com.bm.gulubala.play;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.music.provider.PlaylistsManager;
import com.bm.util.Util;
import com.garteren.tool.Tools;
import com.garteren.widget.RoundImageViewSize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SongSheetIntroduceAc extends BaseActivity implements View.OnClickListener {
	private Context context;
	private TextView tvSongName, tvAuthName, tv_mr;
	private WebView webview;
	private ImageView imgStates, ibLeft, ibRight, imgHead, img_songBg;
	private LinearLayout root, ll_other;
	/**
	 * This empty default is replaced in onCreate by the Intent extra, which can be null, so
	 * initData and the profile click check for null.
	 */
	SongSheetEntity songSheetEntity = new SongSheetEntity();
	private RoundImageViewSize imgAuthHead;
	private int lastValue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_song_sheet_introduce);
		context=this;
		songSheetEntity = (SongSheetEntity) getIntent().getSerializableExtra("songSheet");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is read on every resume, so the button reflects the stored songs each time this
		// screen returns to the front.
		ArrayList<SongEntity> pList = PlaylistsManager.getInstance(context).getMusicInfos(11L);
		// An empty list hides the right button; one or more songs show it.
		if (pList.size() == 0) {
			ibRight.setVisibility(View.GONE);
		}else{
			ibRight.setVisibility(View.VISIBLE);
		}
		Tools.startDie(context, ibRight);
	}

	private void initView() {
		tv_mr = findTextViewById(R.id.tv_mr);
		root = (LinearLayout) findViewById(R.id.root);
		img_songBg = findImageViewById(R.id.img_songBg);
		ll_other = findLinearLayoutById(R.id.ll_other);
		ibLeft = (ImageView) findViewById(R.id.ib_left);
		ibRight = (ImageView) findViewById(R.id.ib_right);
		imgHead = (ImageView) findViewById(R.id.img_head);
		tvSongName = (TextView) findViewById(R.id.tv_songName);
		imgAuthHead = (RoundImageViewSize) findViewById(R.id.img_authHead);
		imgStates = (ImageView) findViewById(R.id.img_states);
		tvAuthName = (TextView) findViewById(R.id.tv_authName);
		webview = (WebView) findViewById(R.id.webview);

		// 添加这两句可以让背景一直设置成透明色
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getBackground().setAlpha(0);
		ibLeft.setOnClickListener(this);
		ibRight.setOnClickListener(this);
		ll_other.setOnClickListener(this);

		initData();

	}

	private void initData() {
		// Without a song list, every view keeps its layout defaults and the WebView loads nothing.
		if (songSheetEntity != null) {
			ImageLoader.getInstance().displayImage(songSheetEntity.songlistCoverLink, imgHead, App.getInstance().getSongSheetImageOptions());
			ImageLoader.getInstance().displayImage(songSheetEntity.userHeadlink, imgAuthHead, App.getInstance().getHeadImageOptions());
			// Both the header and the background load the cover link with the song-sheet options.
			ImageLoader.getInstance().displayImage(songSheetEntity.songlistCoverLink, img_songBg, App.getInstance().getSongSheetImageOptions());
			tvAuthName.setText(getNullData(songSheetEntity.userNickname));
			tvSongName.setText(getNullData(songSheetEntity.songlistTitle));
			// JavaScript is turned off before any description is loaded.
			webview.getSettings().setJavaScriptEnabled(false);
			if (Build.VERSION.SDK_INT >= 19) {
				webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
			} else {
				webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
			// Null and "" both show the placeholder text instead of the WebView, and only one of
			// the two is visible.
			if (TextUtils.isEmpty(songSheetEntity.songlistlDescription)) {
				tv_mr.setVisibility(View.VISIBLE);
				webview.setVisibility(View.GONE);
				tv_mr.setText("一个很酷的修士整理了这个很酷的歌集");
			} else {
				tv_mr.setVisibility(View.GONE);
				webview.setVisibility(View.VISIBLE);
				// The description is wrapped by Util.getHtmlData and loaded as UTF-8 HTML.
				webview.loadData(Util.getHtmlData(getNullData(songSheetEntity.songlistlDescription)), "text/html; charset=utf-8", "utf-8");
			}
			// The badge shows only for the exact string "1".
			if ("1".equals(songSheetEntity.userApproveSingerChecked)) {
				imgStates.setVisibility(View.VISIBLE);
			} else {
				imgStates.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hide();
	}

	/**
	 * With a logged-in user, a parsed playCount of 0 hides ibRight and any other number shows it;
	 * non-numeric text throws NumberFormatException.
	 */
	private void hide() {
		if (App.getInstance().getUser_2() != null) {
			if (Integer.valueOf(App.getInstance().getUser_2().playCount) == 0) {
				ibRight.setVisibility(View.GONE);
			} else {
				ibRight.setVisibility(View.VISIBLE);
			}
		}	
	}
	
	@Override
	public void onClick(View view) {
		 switch (view.getId()) {
		case R.id.ib_left:
			finish();
			break;
		case R.id.ib_right:
			// Opens the player screen with no extras.
			Intent intent = new Intent(context, PlayAc.class);
			startActivity(intent);
			break;
		case R.id.ll_other:
			// With no song list there is no user id to send, so the tap does nothing.
			if (songSheetEntity == null) {
				break;
			}
			Intent intent_other = new Intent(context, OthersPersonAc.class);
			// songSheetEntity is known to be non-null here.
			intent_other.putExtra("targetUserId", songSheetEntity.userId);
			context.startActivity(intent_other);
			break;	 
		default:
			break;
		}
	}

}

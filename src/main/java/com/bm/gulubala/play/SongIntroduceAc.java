/*
 * Shows one song's details, passed in the launching Intent under "songEntity": cover and
 * background images, uploader avatar and name, title, a verified badge, and the description as
 * HTML in a transparent WebView, or placeholder text when there is none. onCreate reads the extra,
 * then initView binds the views and listeners and calls initData to fill them, so the entity has
 * to be read before initView runs. On each resume the right button goes through Tools.startDie and
 * is then shown or hidden by the logged-in user's play count. Taps close the screen, open the
 * player, or open the uploader's profile.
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
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.util.Util;
import com.garteren.tool.Tools;
import com.garteren.widget.RoundImageViewSize;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SongIntroduceAc extends BaseActivity implements View.OnClickListener {
	private Context context;
	private TextView tvSongName, tvAuthName, tv_mr;
	private WebView webview;
	private ImageView imgStates, ibLeft, ibRight, imgHead, img_songBg;
	private RoundImageViewSize imgAuthHead;
	private LinearLayout ll_other;
	SongEntity songEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_song_introduce);
		context = this;
		// Nothing here checks for null; initData and the ll_other click both dereference
		// songEntity, so callers must put a SongEntity under this key.
		songEntity = (SongEntity) getIntent().getSerializableExtra("songEntity");
		initView();
	}

	private void initView() {
		tv_mr = findTextViewById(R.id.tv_mr);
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

		// Runs after every findViewById, because initData writes into the views looked up above.
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tools.startDie is applied to ibRight before hide decides the button's visibility.
		Tools.startDie(context, ibRight);
		hide();
	}

	/**
	 * With no logged-in user the button is left as it is; otherwise playCount is parsed as an
	 * integer, so "0" hides the button and "3" shows it, while null or non-numeric text throws
	 * NumberFormatException.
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

	private void initData() {
		ImageLoader.getInstance().displayImage(songEntity.songCoverLink, imgHead, App.getInstance().getSongSheetImageOptions());
		ImageLoader.getInstance().displayImage(songEntity.userHeadlink, imgAuthHead, App.getInstance().getHeadImageOptions());
		// The same cover link fills both the header image and the background, but the background
		// uses the head-image display options.
		ImageLoader.getInstance().displayImage(songEntity.songCoverLink, img_songBg, App.getInstance().getHeadImageOptions());
		tvAuthName.setText(getNullData(songEntity.uploader));
		tvSongName.setText(getNullData(songEntity.songTitle));
		// TEXT_AUTOSIZING exists from API 19; earlier versions fall back to the NORMAL layout
		// algorithm.
		if (Build.VERSION.SDK_INT >= 19) {
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		// isEmpty is true for both null and "", so either one shows the placeholder and hides the
		// WebView; exactly one of the two views is visible.
		if (TextUtils.isEmpty(songEntity.songDescription)) {
			tv_mr.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			tv_mr.setText("很棒的作品！不过修士暂时还没想到要说什么→_→");
		} else {
			tv_mr.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			webview.loadData(Util.getHtmlData(getNullData(songEntity.songDescription)), "text/html; charset=utf-8", "utf-8");
		}
		// The badge shows only when the flag is exactly the string "1"; null or any other value
		// hides it.
		if ("1".equals(songEntity.userApproveSingerChecked)) {
			imgStates.setVisibility(View.VISIBLE);
		} else {
			imgStates.setVisibility(View.GONE);
		}
	}

	private void setData(SongEntity sef) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
			Intent intent_other = new Intent(context, OthersPersonAc.class);
			// The uploader's userId is passed under "targetUserId".
			intent_other.putExtra("targetUserId", songEntity.userId);
			context.startActivity(intent_other);
			break;
		default:
			break;
		}
	}

}

/*
 * Binds the uploader panel of the play screen to a SongEntity and routes taps on that panel to
 * other screens or to follow and unfollow requests. getSongEntity is the entry point. It fills the
 * avatar, background, name, badge and follow button. An entity without userId triggers a server
 * fetch by the song id saved from the last complete entity, and that result is fed back into
 * getSongEntity. The songEntitys field holds the entity every click acts on, and flag mirrors the
 * follow state shown, so the follow button knows whether to add or cancel. setUserInf is a
 * separate offline path that fills name and avatar from preferences and cached picture files.
 */
package com.bm.gulubala.play;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Constant;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;
import com.garteren.tool.SharedPreferencesHelper;
import com.garteren.widget.RoundImageViewSize;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class LayoutPersion implements View.OnClickListener {
	private ImageView img_songBg;
	private TextView tv_follow;
	private LinearLayout ll_follow, llAuthorIntroduce, llSongIntroduce,
			llSimilar, llContain;
	private RoundImageViewSize imgHead;
	private TextView tvName;
	private ImageView imgSex;
	private ImageView imgTag;
	private ImageView img_follow;
	private Context context;
	/**
	 * The entity every click handler and follow request reads. It is replaced by getSongEntity and
	 * by a successful refetch.
	 */
	SongEntity songEntitys = new SongEntity();
	ThreeButtonCleanDialog buttonDialog;
	/**
	 * 0 while the button shows the not-followed look, 1 while it shows followed. getSongEntity and
	 * both follow callbacks set it, and onClick reads it to pick addAttent or the cancel dialog.
	 */
	private int flag = 0;

	/**
	 * rootView must contain every id looked up in initView, because each view found there gets a
	 * listener at once.
	 */
	public LayoutPersion(Context context, final View rootView1) {
		this.context = context;
		initView(rootView1);
	}

	/**
	 * Seven views share this one listener and onClick tells them apart by id, so a new clickable
	 * view needs both a registration here and a case there.
	 */
	private void initView(View rootView) {
		img_songBg = (ImageView) rootView.findViewById(R.id.img_songBg);
		tv_follow = (TextView) rootView.findViewById(R.id.tv_follow);
		ll_follow = (LinearLayout) rootView.findViewById(R.id.ll_follow);
		imgHead = (RoundImageViewSize) rootView.findViewById(R.id.img_head);
		tvName = (TextView) rootView.findViewById(R.id.tv_name);
		imgSex = (ImageView) rootView.findViewById(R.id.img_sex);
		imgTag = (ImageView) rootView.findViewById(R.id.img_tag);
		img_follow = (ImageView) rootView.findViewById(R.id.img_follow);
		llAuthorIntroduce = (LinearLayout) rootView
				.findViewById(R.id.ll_authorIntroduce);
		llSongIntroduce = (LinearLayout) rootView
				.findViewById(R.id.ll_songIntroduce);
		llSimilar = (LinearLayout) rootView.findViewById(R.id.ll_similar);
		llContain = (LinearLayout) rootView.findViewById(R.id.ll_contain);
		llAuthorIntroduce.setOnClickListener(this);
		llSongIntroduce.setOnClickListener(this);
		llContain.setOnClickListener(this);
		llSimilar.setOnClickListener(this);
		ll_follow.setOnClickListener(this);
		imgHead.setOnClickListener(this);
		tvName.setOnClickListener(this);

	}

	/**
	 * A null argument is ignored. userId decides the branch: with it the panel is rendered from
	 * this entity, without it the entity is treated as incomplete and refetched.
	 */
	public void getSongEntity(SongEntity songEntity) {
		if (songEntity != null) {
			if (songEntity.userId != null) {
				// Saves the songId of the entity being shown. The refetch branch reads this key.
				SharedPreferencesHelper.saveString("songIdTemp",
						songEntity.songId);
				songEntitys = songEntity;
				// Relative avatar paths get the image host prefixed. This changes the caller's
				// entity in place; a null userHeadlink is left as it is.
				if (songEntity.userHeadlink != null
						&& !songEntity.userHeadlink.startsWith("http")) {
					songEntity.userHeadlink = "http://img.music.example/"
							+ songEntity.userHeadlink;
				}
				ImageLoader.getInstance().displayImage(
						songEntity.userHeadlink, imgHead,
						App.getInstance().getHeadImageOptions());
				ImageLoader.getInstance().displayImage(
						songEntity.userHeadlink, img_songBg,
						App.getInstance().getHeadImageOptions());
				tvName.setText(songEntity.uploader);
				if ("女".equals(songEntity.userGender)) {
					imgSex.setImageResource(R.drawable.icon_male);
				} else {
					imgSex.setImageResource(R.drawable.icon_female);
				}
				// Only the exact string "1" counts here and for attention below; null or any other
				// value takes the else branch.
				if ("1".equals(songEntity.userApproveSingerChecked)) {
					imgTag.setVisibility(View.VISIBLE);
				} else {
					imgTag.setVisibility(View.GONE);
				}
				// The button look and flag are set together so that the next tap on ll_follow
				// matches what the user sees.
				if ("1".equals(songEntity.attention)) {
					ll_follow.setBackgroundResource(R.drawable.gz_selector);
					img_follow.setImageResource(R.drawable.ok_follow);
					tv_follow.setTextColor(context.getResources().getColor(
							R.color.index_color));
					tv_follow.setText("已关注");
					flag = 1;
				} else {
					ll_follow.setBackgroundResource(R.drawable.gzls_selector);
					img_follow.setImageResource(R.drawable.icon_add_follow);
					tv_follow.setTextColor(context.getResources().getColor(
							R.color.white));
					tv_follow.setText("关注");
					flag = 0;
				}
			} else {
				// The song id comes from the key saved by an earlier complete entity, not from
				// this entity. A panel that has never shown a complete entity has no saved id to
				// fetch with.
				String songId = SharedPreferencesHelper
						.getString("songIdTemp");
				getCurrentMusicInfo(songId);
			}
		}
	}

	/**
	 * Does nothing while online. Offline, the name comes from the preference stored under songId,
	 * falling back to a fixed text. The avatar comes from the cache pictures folder first, then
	 * the download pictures folder. If neither file exists, both images keep their previous
	 * content.
	 */
	public void setUserInf(String songId) {
		if (!NetworkUtils.isConnected(context)) {
			if (SharedPreferencesHelper.getString(songId) != null) {
				tvName.setText(SharedPreferencesHelper.getString(songId));
			} else {
				tvName.setText("未知");
			}
			if (FileUtil.isFileHavePicsForCache(songId + "user")) {
				ImageLoader.getInstance().displayImage(
						"file:///" + Constant.DOWNLAOD_PATH
								+ "/gulubala/pictures/" + songId + "user.png",
						imgHead, App.getInstance().getHeadImageOptions());
				ImageLoader.getInstance().displayImage(
						"file:///" + Constant.DOWNLAOD_PATH
								+ "/gulubala/pictures/" + songId + "user.png",
						img_songBg, App.getInstance().getHeadImageOptions());
			} else if (FileUtil.isFileHavePics(songId + "user")) {
				ImageLoader.getInstance().displayImage(
						"file:///" + Constant.DOWNLAOD_PATH
								+ "/gulubala/download/pictures/" + songId
								+ "user.png", imgHead,
						App.getInstance().getHeadImageOptions());
				ImageLoader.getInstance().displayImage(
						"file:///" + Constant.DOWNLAOD_PATH
								+ "/gulubala/download/pictures/" + songId
								+ "user.png", img_songBg,
						App.getInstance().getHeadImageOptions());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every case checks connectivity first and only shows a toast when offline, so no screen
		// opens and no request is sent without a network.
		switch (v.getId()) {
		case R.id.tv_name:
			if (!NetworkUtils.isConnected(context)) {
				App.toast("无网络,请连接网络后重试");
			} else {
				Intent intent = new Intent(context, OthersPersonAc.class);
				intent.putExtra("targetUserId", songEntitys.userId);
				context.startActivity(intent);
			}
			break;
		case R.id.img_head:
			if (!NetworkUtils.isConnected(context)) {
				App.toast("无网络,请连接网络后重试");
			} else {
				Intent intent = new Intent(context, OthersPersonAc.class);
				intent.putExtra("targetUserId", songEntitys.userId);
				context.startActivity(intent);
			}
			break;
		case R.id.ll_follow:
			if (!NetworkUtils.isConnected(context)) {
				App.toast("无网络,请连接网络后重试");
			} else {
				// flag 0 follows at once. Unfollowing asks first in a dialog that names the
				// uploader, or songSinger when uploader is empty.
				if (flag == 0) {
					addAttent();
				} else {
					buttonDialog = new ThreeButtonCleanDialog(context)
							.setTwoButtonText(
									"是否取消对"
											+ (TextUtils
													.isEmpty(songEntitys.uploader) ? songEntitys.songSinger
													: songEntitys.uploader)
											+ "的关注?")
							.setFirstButtonText("取消关注")
							.setBtn1Listener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only the first button triggers the cancel request; the
									// dialog hides itself after any button through autoHide.
									cancelAttention();
								}
							}).autoHide();

					buttonDialog.show();
				}
			}
			break;
		case R.id.ll_authorIntroduce:
			if (!NetworkUtils.isConnected(context)) {
				App.toast("无网络,请连接网络后重试");
			} else {
				Intent intent = new Intent(context, AuthorIntroduceAc.class);
				// The whole entity travels as an extra. SimilarSongAc reads it back with
				// getSerializableExtra under the same "songEntity" key.
				intent.putExtra("songEntity", songEntitys);
				context.startActivity(intent);
			}
			break;
		case R.id.ll_songIntroduce:
			if (!NetworkUtils.isConnected(context)) {
				App.toast("无网络,请连接网络后重试");
			} else {
				Intent intents = new Intent(context, SongIntroduceAc.class);
				intents.putExtra("songEntity", songEntitys);
				context.startActivity(intents);
			}
			break;
		case R.id.ll_similar:
			if (!NetworkUtils.isConnected(context)) {
				App.toast("无网络,请连接网络后重试");
			} else {
				Intent intentss = new Intent(context, SimilarSongAc.class);
				intentss.putExtra("songEntity", songEntitys);
				context.startActivity(intentss);
			}
			break;
		case R.id.ll_contain:
			if (!NetworkUtils.isConnected(context)) {
				App.toast("无网络,请连接网络后重试");
			} else {
				Intent intentsss = new Intent(context, ContainSongAc.class);
				intentsss.putExtra("songEntity", songEntitys);
				context.startActivity(intentsss);
			}

			break;

		}
	}

	/**
	 * 添加关注
	 */
	private void addAttent() {
		HashMap<String, String> map = new HashMap<String, String>();
		// When Util.toLogin returns false, no request is sent and no progress dialog is shown.
		if (Util.toLogin(context)) {
			map.put("userId", App.getInstance().getUser_2().userId);
			map.put("targetUserId", songEntitys.userId);
			// Progress and error dialogs go through the static PlayAc instance, so that activity
			// must have been created before a follow request runs.
			PlayAc.intances.showProgressDialog();
			UserManager.getInstance().saveAttention(context, map,
					new ServiceCallback<CommonResult<String>>() {

						@Override
						public void done(int what, CommonResult<String> result,
								String msg) {

							// Any done callback counts as success. The local entity's attention is
							// updated so that detail screens opened later get the followed state.
							songEntitys.attention = "1";
							ll_follow
									.setBackgroundResource(R.drawable.gz_selector);
							img_follow.setImageResource(R.drawable.ok_follow);
							tv_follow.setTextColor(context.getResources()
									.getColor(R.color.index_color));
							tv_follow.setText("已关注");
							flag = 1;
							PlayAc.intances.hideProgressDialog();
						}

						@Override
						public void error(String error) {
							PlayAc.intances.hideProgressDialog();
							PlayAc.intances.dialogToast(error);
						}
					});
		}
	}

	/**
	 * 取消关注
	 * 
	 */
	private void cancelAttention() {
		HashMap<String, String> map = new HashMap<String, String>();
		if (Util.toLogin(context)) {
			map.put("userId", App.getInstance().getUser_2().userId);
			map.put("targetUserId", songEntitys.userId);
			PlayAc.intances.showProgressDialog();
			UserManager.getInstance().getCancelAttention(context, map,
					new ServiceCallback<CommonResult<String>>() {
						@Override
						public void done(int what, CommonResult<String> result,
								String msg) {
							// Restores the not-followed look and flag 0, so the next tap on
							// ll_follow follows again without a dialog.
							ll_follow
									.setBackgroundResource(R.drawable.gzls_selector);
							img_follow.setImageResource(R.drawable.icon_add_follow);
							tv_follow.setTextColor(context.getResources().getColor(R.color.white));
							tv_follow.setText("关注");
							flag = 0;
							PlayAc.intances.hideProgressDialog();
						}

						@Override
						public void error(String error) {
							PlayAc.intances.hideProgressDialog();
							PlayAc.intances.dialogToast(error);
						}
					});
		}
	}

	/**
	 * 获取当前播放的音乐的信息
	 * 
	 * @param songId
	 */
	private void getCurrentMusicInfo(String songId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songId", songId);
		// userId is added only when a user is logged in; anonymous requests send songId alone.
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		UserManager.getInstance().getSongInfo(context, map,
				new ServiceCallback<CommonResult<SongEntity>>() {
					@Override
					public void done(int what, CommonResult<SongEntity> result,
							String msg) {
						// Null data, or data without userId, leaves the panel as it was. error()
						// is empty, so a failed fetch gives no feedback.
						if (result.data != null && result.data.userId != null) {
							// The fetched entity has a userId, so getSongEntity takes its render
							// branch and the refetch does not repeat.
							songEntitys = result.data;
							getSongEntity(songEntitys);
						}
					}

					@Override
					public void error(String error) {
					}
				});
	}
}

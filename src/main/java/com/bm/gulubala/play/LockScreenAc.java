/*
 * Full-screen lock page shown while music plays. It shows a clock, the current song's title,
 * singer and cover, and previous/play/next buttons, and it closes when the root view is dragged to
 * the right. The clock is kept fresh by a runnable that re-posts itself on a shared handler, and
 * the play icon by a second runnable on handlerTime; onDestroy removes both. Track changes arrive
 * through updateTrackInfo, which looks the song up by title and fills the views, or finishes the
 * page if the lookup fails or returns no data.
 */
package com.bm.gulubala.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.service.MusicPlayer;
import com.bm.music.util.HandlerUtil;
import com.bm.music.util.NetworkUtils;
import com.bm.util.Constant;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;
import com.garteren.widget.MarqueeTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 使用全屏的方式实现实现一个自定义的锁屏页面
 */


public class LockScreenAc extends BaseActivity implements View.OnClickListener{
	/**
	 * Message code that mainHandler treats as a request to finish; it is sent when the swipe-out
	 * animation ends.
	 */
	public static int MSG_LAUNCH_HOME = 100;
	private Context context;
	private FrameLayout mMoveView; //移动区
	private TextView mTime;
	private TextView mDate;
	private Handler mHandler;
	
	private ImageView ivZhuanji;
	private MarqueeTextView tvQue;//首页歌名显示
	private MarqueeTextView tvInfo;//首页作者或专辑名显示
	private ShimmerTextView shimmer_tv;


	private ImageView ivPrev;//上一首
    private ImageView ivPlay;//播放或暂停
    private ImageView ivNext;//下一首

	/**
	 * Handler for the play-icon poll (taskTime), kept apart from mHandler so onDestroy can cancel
	 * each runnable on its own handler.
	 */
	private final Handler handlerTime = new Handler();

	
	//每300毫秒刷新一次时间和日期
	Runnable updateRunnable = new Runnable(){
		@Override
		public void run() {
			// The pattern joins time and date with "-" so one format call fills both views: the
			// "hh:mm" part, in 12-hour form, goes to mTime and the rest goes to mDate. This relies
			// on the date part containing no further "-".
			SimpleDateFormat format = new SimpleDateFormat("hh:mm-MM月dd日 E", Locale.CHINESE);
			String timeInfo =  format.format(new Date());
			String[] times = timeInfo.split("-");
			mTime.setText(times[0]);	
			mDate.setText(times[1]);
			mHandler.postDelayed(updateRunnable, 300);
		}
	};
	
	/**
	 * mStartX is the x of the last ACTION_DOWN, and mWidth is the screen width in pixels, re-read
	 * on every touch event.
	 */
	float mStartX=0;
	float mWidth=0;
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity.
	 */
	Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if ( MSG_LAUNCH_HOME == msg.what){
				finish();
			}
		}
	};




	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The broadcast goes out before super.onCreate and carries no "islock" extra, unlike the
        // ones in onUserLeaveHint and onDestroy, which set it to false.
        Intent intent = new Intent();
        intent.setAction("com.wm.gulubala.lock");
        sendBroadcast(intent);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(0x00000700);
        getWindow().addFlags(0x00480000);
        getWindow().getDecorView().setSystemUiVisibility(2);
        getWindow().getDecorView().setSystemUiVisibility(0x00000f06);
        setContentView(R.layout.ac_lock_screen);
        context = this;
		initView();
	}
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		Intent intent = new Intent();
		intent.setAction("com.wm.gulubala.lock");
		intent.putExtra("islock", false);
		sendBroadcast(intent);
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// If nothing is playing, there is no reason to cover the real lock screen, so the page
		// closes each time it returns to the foreground.
		boolean lock = MusicPlayer.isPlaying();
		if (!lock) {
			LockScreenAc.this.finish();
		}
	}

	private void initView() {
		mMoveView = (FrameLayout) findViewById(R.id.root);
		
		ivZhuanji = (ImageView) findViewById(R.id.iv_zhuanji);
		tvQue = (MarqueeTextView) findViewById(R.id.tv_que);
		tvInfo = (MarqueeTextView) findViewById(R.id.tv_info);
		ivPrev = (ImageView) findViewById(R.id.iv_prev);
		ivPlay = (ImageView) findViewById(R.id.iv_play);
		ivNext = (ImageView) findViewById(R.id.iv_next);
		
		shimmer_tv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
		
		mTime = (TextView) findViewById(R.id.lock_time);
		mDate = (TextView) findViewById(R.id.lock_date);
		Shimmer shimmer = new Shimmer();
		shimmer.start(shimmer_tv);
		ivPrev.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		ivNext.setOnClickListener(this);
		
		mHandler = HandlerUtil.getInstance(this);
		// Starts the clock loop right away; updateRunnable re-posts itself until onDestroy removes
		// it.
		mHandler.post(updateRunnable);
		initData();
	}
	/**
	 * Set by the play button so the updateTrackInfo callback caused by that toggle skips the
	 * network lookup. It is cleared after every updateTrackInfo call.
	 */
	private boolean pressPlayOrPrev = false;  // 按键是否为播放或者上一首或者下一首。
	private void initData(){
		ivPlay.setImageResource(!MusicPlayer.isPlaying() ? R.drawable.play_m : R.drawable.pause);
		// The first poll runs after 1200 ms; taskTime then reschedules itself every 2000 ms.
		handlerTime.postDelayed(taskTime, 1200);
	}
	private final Runnable taskTime = new Runnable()
	{
		@Override
		public void run()
		{
		    // 每2秒检查一次播放状态
			handlerTime.postDelayed(this, 2000);
			ivPlay.setImageResource(!MusicPlayer.isPlaying() ? R.drawable.play_m : R.drawable.pause);
		}
	};

	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		intent.setAction("com.wm.gulubala.lock");
		intent.putExtra("islock", false);
		sendBroadcast(intent);
		if (mHandler != null) {
			mHandler.removeCallbacks(updateRunnable);
		}
		// Without these removals, both self-reposting runnables would keep posting and touching
		// views after the activity is destroyed.
		handlerTime.removeCallbacks(taskTime);
		super.onDestroy();
		Log.e("锁屏", "onDestroy: 已经销毁");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the page can only be dismissed by the swipe, Home, or the playback
		// and lookup checks.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The screen width is re-read on each event, so the 40% threshold follows the current
		// orientation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		int action = event.getAction();
		float nx = event.getX();
		switch (action){
		case MotionEvent.ACTION_DOWN:
			// There is no break here, so DOWN falls into MOVE. With nx equal to mStartX,
			// handleMoveView sets the translation to 0.
			mStartX = nx;
		case MotionEvent.ACTION_MOVE:
			handleMoveView(nx);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// CANCEL is treated like UP, so an interrupted drag still either completes the exit or
			// snaps back.
			doTriggerEvent(nx);
			break;
		}
		return true;
	}
	
	private void handleMoveView(float x ){
		float xMove = x - mStartX;
		float trueMove = xMove;
		// Leftward drags are clamped to 0, so the view can only slide right of its resting place.
		if ( xMove < 0 ){
			trueMove = 0;
		}
		mMoveView.setTranslationX(trueMove);
		trueMove = mWidth - trueMove;
	}
	
	private void doTriggerEvent(float x){
		final float xMove = x - mStartX;
		// The page exits only past 40% of the width. For example, with a width of 1080 the
		// threshold is 432: a 500 px drag exits, and a 300 px drag snaps back.
		if ( xMove>mWidth*0.4){
			moveMoveView(mWidth - mMoveView.getLeft(), true);			
		} else {
			// On snap-back the background is set to white and the view animates to -getLeft(),
			// which is 0 when the root sits at the left edge.
			mMoveView.setBackgroundColor(getResources().getColor(R.color.white));
			moveMoveView(-mMoveView.getLeft(), false);
		}
	}
		
	private void moveMoveView(float to, final boolean exit){

		// The animation starts from the current translationX left by the drag and ends at the
		// given value over 250 ms.
		ObjectAnimator an = ObjectAnimator.ofFloat(mMoveView, "translationX", to);
		an.addUpdateListener( new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
			}
		});
		an.setDuration(250).start();
		// Only the exit animation posts MSG_LAUNCH_HOME at its end, so finish runs after the view
		// has slid off screen.
		if(exit){
			an.addListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation) {
					mainHandler.obtainMessage(MSG_LAUNCH_HOME).sendToTarget();
					super.onAnimationEnd(animation);
				}
			});
		}
		
	}
	String currentName;
	@Override
	public void updateTrackInfo(String playlist, String pName,String albumname,String albumkey, boolean playStatus) {
		// pName is stored as the title used by getCurrentMusicInfo. A lookup runs unless this
		// callback follows a play-button press.
		super.updateTrackInfo(playlist, pName,albumname, albumkey, playStatus);
		currentName = pName;
		if(!pressPlayOrPrev){
			getCurrentMusicInfo(context);
		}
		pressPlayOrPrev = false;
	}

	public void getCurrentMusicInfo(final Context context){
		HashMap<String, String> params = new HashMap<String,String>();
		// With no title yet, nothing is requested and the views keep their previous content.
		if(currentName!=null){
			params.put("songTitle", currentName);
			if(App.getInstance().getUser_2()!=null){
				params.put("userId", App.getInstance().getUser_2().userId);
			}
			UserManager.getInstance().getSongByName(context, params, new ServiceCallback<CommonResult<SongEntity>>() {
				@Override
				public void done(int what, CommonResult<SongEntity> obj, String res) {
					// When the server returns no song for the title, or the request errors, the
					// lock page closes rather than showing stale info.
					if(obj.data!=null){
                        // Broadcasts the cover link under the "noti" action so a listener
                        // elsewhere can update its own image.
                        sendBroadcast(new Intent("noti").putExtra("url", obj.data.songCoverLink));

						tvQue.setText(obj.data.songTitle);
						tvInfo.setText(obj.data.songSinger);
						String songId = obj.data.songId;
						// Offline, the cover is loaded from local storage by songId: the pictures
						// cache if FileUtil reports one exists, otherwise the download pictures
						// folder. Online, it is loaded from songCoverLink with the big-image
						// options.
						if(!NetworkUtils.isConnected(context)){//如果没有网络
							if(FileUtil.isFileHavePicsForCache(songId)){
								ImageLoader.getInstance().displayImage("file:///"+Constant.DOWNLAOD_PATH+"/gulubala/pictures/"+ songId + ".png" , ivZhuanji, App.getInstance().getSongImageOptions());
							}else{
								ImageLoader.getInstance().displayImage("file:///"+Constant.DOWNLAOD_PATH+"/gulubala/download/pictures/"+ songId + ".png" , ivZhuanji, App.getInstance().getSongImageOptions());
							}
						}else{
							ImageLoader.getInstance().displayImage(obj.data.songCoverLink, ivZhuanji,App.getInstance().getBigImageOptions());
						}
					}else{
						LockScreenAc.this.finish();
					}
				}
				@Override
				public void error(String msg) {
					LockScreenAc.this.finish();
				}
			});

		}
	}




	@Override
	public void onClick(View view) {
		switch (view.getId()) {
    		case R.id.iv_prev:
    			// An empty queue shows a toast instead of skipping. Otherwise the skip runs after
    			// a delay on the app-wide handler, not the activity's own.
    			if(MusicPlayer.getQueueSize()==0){
    				App.toast("歌单为空");
    			}else{
                    HandlerUtil.getInstance(App.getInstance()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.previous(LockScreenAc.this, true);
                        }
                    }, 396);
    			}
    			break;
			case R.id.iv_play:
                pressPlayOrPrev = true;
        		// The icon is flipped from the state before the toggle, giving instant feedback;
        		// taskTime corrects it within 2 seconds if playback does not change.
        		ivPlay.setImageResource(MusicPlayer.isPlaying() ? R.drawable.play_m : R.drawable.pause);
        		if(MusicPlayer.getQueueSize()==0){
        			App.toast("歌单为空");
        		}else{
                    HandlerUtil.getInstance(App.getInstance()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.playOrPause();
                        }
                    }, 60);
        		}
		        break;
		    case R.id.iv_next:
		    	if(MusicPlayer.getQueueSize()==0){
		    		App.toast("歌单为空");
		    	}else{
                    HandlerUtil.getInstance(App.getInstance()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.next();
                        }
                    }, 396);
		    	}
		     	break;
		
		}
	}


}

/*
 * Static helpers for an Android app: they read the installed version name, check Wi-Fi, telephony
 * and active-network state, and create the app's folders on external storage. They also start or
 * stop an animation on an ImageView according to whether MusicPlayer reports playback. The
 * animation and interpolator fields are shared static state: startDie fills them, and clearDie
 * only acts once startDie has run at least once.
 */
package com.garteren.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.bm.app.App;
import com.bm.gulubala.R;
import com.bm.gulubala.service.MusicPlayer;

import java.io.File;

/**
 * 工具类--用于其他一些方法的实现
 */
public class Tools {

	static final String TAG = "Tools";
	static Animation animation;
	static LinearInterpolator interpolator;

	/*----------------------------获取版本信息---------------------------------------*/
	public static String getVersionName(Context context) {
		// Falls back to an empty string when the package lookup fails; versionCode is only
		// printed, not returned.
		String appVersion = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			appVersion = packInfo.versionName;
			int currentVersionCode = packInfo.versionCode;
			System.out.println(currentVersionCode + " " + appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Passes when either check passes. It looks at whether Wi-Fi is switched on or a cellular
	 * network type is known, not at whether data actually flows; isConnection covers that.
	 */
	public static boolean isNetworkEnabled(Context cxt) {
		return isWIFIEnabled(cxt) || isTelephonyEnabled(cxt);
	}

	public static boolean isTelephonyEnabled(Context ctx) {
		boolean enable = false;
		final TelephonyManager phoneMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service or NETWORK_TYPE_UNKNOWN counts as disabled.
		if (phoneMgr != null && phoneMgr.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			enable = true;
		}
		return enable;
	}

	public static boolean isWIFIEnabled(Context cxt) {
		boolean enable = false;
		WifiManager mgr = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		if (mgr.isWifiEnabled()) {
			enable = true;
		}
		return enable;
	}

	public static boolean isConnection(Context ctx) {
		boolean enable = false;
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any non-null active network counts, whether or not it reports being connected.
		NetworkInfo netWrokInfo = connMgr.getActiveNetworkInfo();
		if (netWrokInfo != null) {
			enable = true;
		}
		return enable;
	}



	/**
	 * SDCARD根目录
	 */
	private static String RootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/";
	/**
	 * 歌词根目录
	 */
	private static String LrcPath = "lrc/";
	/**
	 * 证据根目录
	 */
	private static String evidencePath;
	/**
	 * 图片存放根目录
	 */
	private static String imageBasePath;
	private static String basePath;

	/**
	 * 判断SDCARD是否存在,根据APP名称创建根目录
	 *
	 */
	@SuppressWarnings("unused")
	public static void makeDri() {
		// mkdir creates only the last path level, so the root folder must exist before the lyrics
		// subfolder can be made inside it. Without mounted external storage, only a toast is
		// shown.
		if (Tools.hasSdcard()) {
			File file = null;
			System.out.println("xxxx----load");
			file = new File(RootPath);
			if (!file.exists()) {
				file.mkdir();

			}
			//歌词
			File fileLrc = new File(RootPath+LrcPath);
			if (!fileLrc.exists()) {
				fileLrc.mkdir();
			}
		}else{
			App.toast("内存卡不存在!");
		}
	}

	/**
	 * 判断设备是否有SDCARD
	 *
	 * @return boolean (true:有, false:没有)
	 */
	public static boolean hasSdcard() {

		// Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
		return Environment.getExternalStorageState().equals(

				Environment.MEDIA_MOUNTED);

	}

	/*----自定义方法----------------*/
//开启动画


	public static void startDie(Context context, ImageView imageView){

		// Reloads the animation on every call and replaces the shared field, so clearDie sees the
		// latest instance. The playback state then decides whether the view starts animating or
		// has its animation cleared.
		animation = AnimationUtils.loadAnimation(context, R.anim.play_amin);
		interpolator = new LinearInterpolator();
		animation.setInterpolator(interpolator);
		if (animation != null) {

			if (MusicPlayer.isPlaying()) {
				imageView.startAnimation(animation);
			}else{
				imageView.clearAnimation();
			}
		}

	}

	//关闭
	public static void clearDie(ImageView imageView){
		if (animation != null) {
			imageView.clearAnimation();
		}
	}
}

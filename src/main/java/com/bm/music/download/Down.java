/*
 * Queues song downloads in two ways. downLoadInfo with flag 1 sends the entity's stream link
 * straight to a cache task under /gulubala/cache/. With any other flag it looks the song up by id
 * through UserManager, and the callback hands the full entity to downloadForDetail. That method
 * fetches cover and uploader images, creates a lyric placeholder and queues the lyric fetch, then
 * adds a DownloadTask writing to /gulubala/download/. Both paths estimate the total size from
 * duration and the bitrate named in the link. getInfoUrl and getInfo are separate blocking lookups
 * that parse JSON with Gson and return null on failure.
 */
package com.bm.music.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.entity.SongEntity;
import com.bm.music.net.BMA;
import com.bm.music.net.HttpUtil;
import com.bm.music.util.MusicDetailInfo;
import com.bm.util.Constant;
import com.bm.util.DownLoadUtils;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.FileUtil;
import com.garteren.tool.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Down {

	/**
	 * One shared worker for all calls, so lyric fetches run one at a time in the order they were
	 * submitted.
	 */
	private static ExecutorService lrcExecutor = Executors
			.newSingleThreadExecutor();
	/**
	 * The song id is appended to this with no separator, so song 42 gives
	 * .../gulubala/download/lrc42, a file inside the download directory.
	 */
	public static final String LRC_PATH = "/gulubala/download/lrc";

	/**
	 * Flag 1 queues a cache download from the entity as given. Any other flag triggers a server
	 * lookup by songId and needs a non-null entity.
	 */
	public static void downLoadInfo(final Context context, SongEntity songEntity, int flag) {
		//下载数据源中数据
		if (flag == 1) {
			if (songEntity != null) {
				// All four fields must be present; otherwise the user gets a toast and nothing is
				// queued.
				if (songEntity.songTitle!=null&&
						songEntity.songId!=null&&
						songEntity.getSongFileLink()!=null
						&&songEntity.songSinger!=null) {
					Double size = FileUtil.getSize(new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/gulubala/cache/"));
					// Once the size FileUtil.getSize reports for the cache directory passes 500,
					// the whole directory is emptied before the new task is added. This happens
					// even before the mount check below.
					if (size > 500) {
						FileUtil.delAllFile(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/gulubala/cache/");
					}

					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {// 判断SDcard是否存在

						final File dir = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ "/gulubala/cache/");
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String url = songEntity.getSongFileLink();
						Integer time = songEntity.songTime;
						long size1 = 0;
						// Estimated bytes are duration × kbit/s × 1000 / 8. For example, songTime
						// 200 with a "192k" link gives 200*192*1000/8 = 4,800,000. With no bitrate
						// marker, songSize is used. A null or zero duration gives 0 even when
						// songSize is known.
						if (time != null && time != 0) {
							if (url != null) {
								if (url.indexOf("192k") != -1) {
									size1 = time * 192 * 1000 / 8;
								} else if (url.indexOf("128k") != -1) {
									size1 = time * 128 * 1000 / 8;
								} else if (url.indexOf("320k") != -1) {
									size1 = time * 320 * 1000 / 8;
								} else {
									if (songEntity.songSize==null) {
										size1 = 0;
									}else {
										size1 = songEntity.getSongSize();
									}
								}
							} else {
								if (songEntity.songSize==null) {
									size1 = 0;
								}else {
									size1 = songEntity.getSongSize();
								}
							}
						} else
							size1 = 0;

						// The song id fills both the id and the index slots of the task.
						final DownloadTaskForCache task = new DownloadTaskForCache.Builder(
								context, url).setFileName(songEntity.songTitle).setSongId(songEntity.songId)
								.setSongindex(songEntity.songId)
								.setSongSinger(songEntity.songSinger).setSaveDirPath(Environment.getExternalStorageDirectory().getAbsolutePath()+"/gulubala/cache/")
								.setTotalSize(size1)
								.setDownloadAuth(songEntity.getDownloadChecked()).build();

						DownloadManager.getInstance(context)
								.addDownloadTaskForCache(task);

					}
				}
				else {
					App.toast("歌曲信息不全，无法下载");
				}
				
			}
		}else {
			if (songEntity.songId!=null) {
				getCurrentMusicInfoForSongId(context,songEntity.songId);
			}else {
				App.toast("歌曲信息不全，无法下载");
			}
			
		
		}
		
		
	}
	
	/**
	 * Holds the entity from the most recent lookup response. It is static, so each response
	 * overwrites it.
	 */
	private static SongEntity sengEntity;
	/**
	 * Uses the download link rather than the cache link and needs mounted external storage;
	 * otherwise it shows a toast.
	 */
	public static void downloadForDetail(SongEntity songEntity,final Context context){
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断SDcard是否存在

			final File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/gulubala/download/");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String urlForCache = songEntity.getSongFileLinkForDown();
			long size1 = 0;
			Integer time = songEntity.songTime;
			if (time != null && time != 0) {
				if (urlForCache != null) {
					if (urlForCache.indexOf("192k") != -1) {
						size1 = time * 192 * 1000 / 8;
					} else if (urlForCache.indexOf("128k") != -1) {
						size1 = time * 128 * 1000 / 8;
					} else if (urlForCache.indexOf("320k") != -1) {
						size1 = time * 320 * 1000 / 8;
					} else {
						if (songEntity.songSize==null) {
							size1 = 0;
						}else {
							size1 = songEntity.getSongSize();
						}
					}
				} else {
					if (songEntity.songSize==null) {
						size1 = 0;
					}else {
						size1 = songEntity.getSongSize();
					}
				}
			} else
				size1 = 0;
			
			// A cover path without "http" is made absolute against the image host, and the entity
			// itself is updated. The "url;name" argument saves the cover under the song id.
			if (songEntity.songCoverLink!=null) {
				if (!songEntity.songCoverLink.startsWith("http")) {
					songEntity.songCoverLink="http://img.musicapp.example/"+songEntity.songCoverLink;
					downloadPic(songEntity.songCoverLink + ";"
							+ songEntity.songId);
				}else {
					downloadPic(songEntity.songCoverLink + ";"
							+ songEntity.songId);
				}
			
			}
			// The uploader head image uses the same "url;name" form, with "user" appended to the
			// song id so it does not clash with the cover's name.
			if (songEntity.userHeadlink!=null) {
				if (!songEntity.userHeadlink.startsWith("http")) {
					songEntity.userHeadlink="http://img.musicapp.example/"+songEntity.userHeadlink;
					DownLoadUtils.downloadPic(songEntity.userHeadlink + ";"
							+ songEntity.songId + "user");
				}else {
					DownLoadUtils.downloadPic(songEntity.userHeadlink + ";"
							+ songEntity.songId + "user");
				}
				
			}	

			
			String lrcPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ LRC_PATH;
			File file = new File(lrcPath + songEntity.songId);
			// The placeholder file is created before the fetch is submitted, so a later call for
			// the same song finds it and queues no second lyric fetch. isInside limits the file to
			// the directory above LRC_PATH, which keeps an id containing "../" from creating files
			// elsewhere.
			if (!file.exists()) {
				try {
					if (isInside(new File(lrcPath).getParentFile(), file)) {
						file.createNewFile();
						lrcExecutor.submit(new DownLoadUtils.GetSaveLrc(
								songEntity.songId, context));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Records the uploader under the song id as key.
			SharedPreferencesHelper
			.saveString(songEntity.songId, songEntity.uploader);
			DownloadTask task;
			// Only entities whose download check equals 1 pass the estimated size; all others give
			// the task a total of 0.
			if (songEntity.getDownloadChecked() == 1) {
				task = new DownloadTask.Builder(context, urlForCache)
				.setFileName(songEntity.songTitle)
				.setSongId(songEntity.songId)
				.setSongindex(songEntity.songId)
				.setSongSinger(songEntity.songSinger)
				.setSaveDirPath(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/gulubala/download/").setTotalSize(size1)
						.setDownloadAuth(songEntity.getDownloadChecked()).build();
			}else {
				task = new DownloadTask.Builder(context, urlForCache)
				.setFileName(songEntity.songTitle)
				.setSongId(songEntity.songId)
				.setSongindex(songEntity.songId)
				.setSongSinger(songEntity.songSinger)
				.setSaveDirPath(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/gulubala/download/").setTotalSize(0)
						.setDownloadAuth(songEntity.getDownloadChecked()).build();
			}
			DownloadManager.getInstance(context).addDownloadTask(task);
		}else {
			App.toast("没有储存卡");
		}
	}

	/**
	 * userId is added only when a user is held by App. Only a response with non-null data leads to
	 * downloadForDetail; error callbacks and empty data do nothing.
	 */
	public static void getCurrentMusicInfoForSongId (final Context contexts, String songId){
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("songId", songId);
		if (App.getInstance().getUser_2()!=null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
		UserManager.getInstance().getPlaySongInfo(contexts, map, new ServiceCallback<CommonResult<SongEntity>>() {
			
			@Override
			public void done(final int what, final CommonResult<SongEntity> obj, String res) {
				if(obj.data != null) {
					sengEntity=obj.data;
					downloadForDetail( sengEntity,contexts);
				}
			}
			@Override
			public void error(String msg) {
				
			}
		});
	}
	/**
	 * Each non-null entry goes through flag 0, so every song costs a server lookup before it is
	 * queued.
	 */
	public static void downLoadList(Context context,
			List<SongEntity> songEntityList) {

		for (int i = 0; i < songEntityList.size(); i++) {
			if (songEntityList.get(i)!=null) {
				downLoadInfo(context, songEntityList.get(i),0);
			}
		}
	}

	/**
	 * 后台保存图片，参数格式为 "图片地址;文件名"
	 */
	public static void downloadPic(String urlForCache) {
		// Each call starts a new AsyncTask.
		new SaveImage().execute(urlForCache);
	}

	/**
	 * Canonical paths resolve "..". The trailing separator stops a sibling such as ".../pictures2"
	 * from matching ".../pictures".
	 */
	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private static class SaveImage extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result;
			try {
				String savePath;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Falls back to a fixed path under the app's data directory when external
					// storage is not mounted.
					savePath = Constant.DOWNLAOD_PATH
							+ "/gulubala/download/pictures/";
				} else {
					savePath = "/data/data/com.bm.glbl/gulubala/download/pictures/";
				}

				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}

				// The text after the first ';' becomes the file name. A string with no ';' makes
				// split[1] throw, and the catch reports that as a failure.
				String[] split = params[0].split(";");
				String name = split[1];
				String urlStr = split[0];
				InputStream inputStream = null;
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20 * 1000);
				int code = conn.getResponseCode();
				int len;
				int total = 0;
				// On any other status inputStream stays null, so the read loop throws and the
				// catch reports a failure.
				if (code == 200) {
					total = conn.getContentLength();
					inputStream = conn.getInputStream();
				}
				byte[] buffer = new byte[4 * 1024];
				File securityCodeFile = new File(file, name + ".png");
				// Rejects names that resolve outside the pictures directory, for example "../x".
				if (!isInside(file, securityCodeFile)) {
					throw new IOException("Invalid file name: " + name);
				}
				FileOutputStream fos = new FileOutputStream(securityCodeFile);
				int process = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					process += len;
					// Progress is a percentage of the content length: 2048 of 8192 bytes gives 25.
					// No listener uses these values.
					publishProgress((int) (((float) process / (float) total) * 100));
				}
				fos.close();
				result = "已保存至：" + securityCodeFile.getAbsolutePath();
			} catch (Exception e) {
				// Every exception becomes a result string, which is only logged.
				result = "保存失败！" + e.getLocalizedMessage();
			}
			Log.e("结果", "doInBackground: " + result);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * A blocking request that maps the "data" object to a SongEntity. Parse errors, a missing
	 * field and a null songId all yield null. Other exceptions pass to the caller.
	 */
	public static SongEntity getInfoUrl(Context context, String songId) {
		SongEntity musicFileDownInfo = null;
		try {
			JsonObject resposeJson = HttpUtil
					.getResposeJsonObject(
							"http://app.musicapp.example:23388/api/song/getSongInfo?songId="
									+ songId.trim(), context, false);
			JsonObject asJsonObject = resposeJson.get("data").getAsJsonObject();
			musicFileDownInfo = new Gson().fromJson(asJsonObject.toString(),
					SongEntity.class);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return musicFileDownInfo;
	}

	/**
	 * Takes the first element of result.items; any exception yields null.
	 */
	public static MusicDetailInfo getInfo(String songId) {
		MusicDetailInfo musicDownInfo = null;
		try {
			JsonObject resposeJson = HttpUtil
					.getResposeJsonObject(BMA.Song
							.songBaseInfo(songId).trim());
			JsonObject asJsonObject = resposeJson.get("result")
					.getAsJsonObject().get("items").getAsJsonArray().get(0)
					.getAsJsonObject();
			musicDownInfo = new Gson().fromJson(asJsonObject,
					MusicDetailInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musicDownInfo;
	}

}

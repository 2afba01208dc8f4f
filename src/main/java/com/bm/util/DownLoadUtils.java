/*
 * Saves network images and song lyrics to files off the main thread. downloadPic passes an
 * "address;name" string to an AsyncTask, which streams the image into a pictures folder.
 * GetSaveLrc is a Runnable that looks up song details through Down. It takes lyric text from the
 * lyric link or, failing that, from the entity, and writes it through writeToFile.
 */
package com.bm.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bm.entity.SongEntity;
import com.bm.music.download.Down;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadUtils {
    public static void downloadPic(final String url){
        // If the argument has no ";name" part, the target file stays null and the task returns a
        // failure message instead of saving.
        new SaveImage().execute(url);
    }

    /**
     * The lock is on the class, so concurrent GetSaveLrc runs write one at a time. The text is
     * written with the platform default charset.
     */
    private static synchronized void writeToFile(File file,String lrc){
        try{
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(lrc.getBytes());
            Log.e( "保存歌词文件", "downloadForDetail: ");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Must be run on a worker thread, because run performs network reads.
     */
    public static class GetSaveLrc implements Runnable{
        String musicName;
        Context context;
        public GetSaveLrc(String musicName,Context context){
            this.musicName = musicName;
            this.context = context;
        }
        @Override
        public void run() {
            // If this returns null, the field access below throws inside the try and the error is
            // only printed.
            SongEntity songEntity = Down.getInfoUrl(context,musicName);
            // The song name is appended directly after "lrc" with no separator, so "abc" gives
            // ".../gulubala/download/lrcabc".
            File file = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/gulubala/download/lrc"+musicName);
            try {
                String lrc= readLink(songEntity.songLyricLink);
                if(lrc==null||lrc.isEmpty()){
                    lrc = songEntity.songLyric;
                }
                // When neither source yields text, nothing is written, so no empty lyric file is
                // created.
                if(lrc!=null&&!lrc.isEmpty()) {
                    writeToFile(file, lrc);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /** 歌词链接的内容，取不到为 null */
    private static String readLink(String link) {
        if (link == null || link.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
            conn.setConnectTimeout(20000);
            // Any status other than 200 counts as no content.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4 * 1024];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The bytes are decoded as UTF-8 no matter what the server declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private static class SaveImage extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			String result="";
			try{
				File file = null;
                File root =null;
                // Uses external storage only when it is mounted; otherwise it falls back to the
                // path inside the app's data directory.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                     root = new File(Constant.DOWNLAOD_PATH + "/gulubala/pictures/");
                }else{
                     root = new File(Constant.DOWNLAOD_PATH_ + "/gulubala/pictures/");
                }
				if(!root.exists()){
					root.mkdirs();
				}
                // 参数格式："图片地址;文件名"
                String[] getStr = params[0].split(";");
				if(getStr.length>1) {
					file = new File(root, getStr[1]+".png");
				}
				URL url =new URL(getStr[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                int len = -1;
                int length = 0;
                int totals = 0;
                byte[] buffer = new byte[1024*4];
                InputStream in=null;
                FileOutputStream out=null;
                // On a status other than OK, in stays null, and the read loop throws a
                // NullPointerException that the outer catch turns into a failure message.
                if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                	totals = conn.getContentLength();
                	in = conn.getInputStream();
                }
                out = new FileOutputStream(file);

                while((len=in.read(buffer))!=-1)
                {
                    out.write(buffer,0,len);
                    length+=len;
                	// Percent done is bytes read over Content-Length; for example, 2048 of 8192
                	// gives 25. onProgressUpdate ignores the value.
                	this.publishProgress((int)(((float)length/totals)*100));
                }
                out.close();
                result = "已保存至："+file.getAbsolutePath();
			}catch(Exception ex){
				result = "保存失败！"+ex.getLocalizedMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
}

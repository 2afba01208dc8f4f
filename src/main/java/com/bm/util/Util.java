/*
 * Static helpers used across the app: login check, greeting playback, text length counting and
 * trimming, clipboard, size and date conversion, and file and web content. None of them keeps
 * state.
 */
package com.bm.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.bm.app.App;
import com.bm.gulubala.mime.LoginMainAc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具：登录检查、问候语播放、文字长度与截取、剪贴板、尺寸换算、文件与网页内容。
 */
public class Util {

    /** 问候语文件（StartAc 下载到这里） */
    private static final String GREETING = Constant.DOWNLAOD_PATH + "/glbl/welcome.mp3";

    /** 播放已保存的问候语，播完回调 listener。 */
    public static void playMusic(Context context, MediaPlayer mp, MediaPlayer.OnCompletionListener listener)
            throws IOException {
        // reset returns the player to idle, which setDataSource needs if the player has already
        // played. prepare is synchronous, so a missing file throws IOException here.
        mp.reset();
        mp.setDataSource(GREETING);
        mp.setOnCompletionListener(listener);
        mp.prepare();
        mp.start();
    }

    /** 已登录返回 true；未登录打开登录页并返回 false。 */
    public static boolean toLogin(Context context) {
        // A null user from App means not logged in.
        if (App.getInstance().getUser_2() != null) {
            return true;
        }
        Intent intent = new Intent(context, LoginMainAc.class);
        // Starting an activity from a context that isn't an activity needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }

    public static void hideSoft(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** 字数按半角 1、全角（中文等）2 计 */
    public static long calculateLength(String s) {
        long len = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only codes 1 to 126 count 1, so "ab中" is 1+1+2 = 4. NUL and DEL count 2.
            len += (c > 0 && c < 127) ? 1 : 2;
        }
        return len;
    }

    /** 按字数计：全角算一个字，半角算半个（不足一个按一个） */
    public static int getChineseLength(String s) {
        // Rounds up: "ab中" (4) gives 2, "a" (1) gives 1, and empty gives 0.
        return (int) ((calculateLength(s) + 1) / 2);
    }

    /** Gson 把数字读成 double："12.0" -> "12" */
    public static String getStrFormObj(String s) {
        // Only a trailing ".0" is removed; "12.50" and "1.5" stay as they are.
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** 截取不超过 n 个字节（UTF-8）的前缀，不拆开字符 */
    public static String subStringByBytes(String s, int n) {
        Charset utf8 = Charset.forName("UTF-8");
        if (s.getBytes(utf8).length <= n) {
            return s;
        }
        int bytes = 0, i = 0;
        while (i < s.length()) {
            // Steps by code point so a surrogate pair is never split. With n = 4, "歌名" keeps "歌"
            // (3 bytes) and stops, because adding "名" would make 6.
            int cp = s.codePointAt(i);
            int size = new String(Character.toChars(cp)).getBytes(utf8).length;
            if (bytes + size > n) {
                break;
            }
            bytes += size;
            i += Character.charCount(cp);
        }
        return s.substring(0, i);
    }

    public static boolean isEmojiCharacter(char c) {
        // True for characters outside these ranges: control characters other than NUL, tab, line
        // feed and carriage return; the surrogate halves that form characters beyond U+FFFF, emoji
        // among them; and U+FFFE and U+FFFF.
        return !(c == 0x0 || c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD));
    }

    public static String filterEmoji(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Keeps only characters inside those ranges, so both halves of every surrogate pair
            // are dropped.
            if (!isEmojiCharacter(s.charAt(i))) {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("gulubala", text));
        App.toast("链接已复制");
    }

    /** 去掉换行和制表符 */
    public static String getStringNoBlank(String s) {
        // Null becomes the empty string, and spaces are kept.
        return s == null ? "" : s.replaceAll("[\t\r\n]", "");
    }

    public static int dpToPx(float dp, Resources resources) {
        // Truncates: 10 dp at density 2.75 gives 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int dp2px(int dp, Context context) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(dp, context);
    }

    /** {宽, 高}，像素 */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** 以万为单位，保留两位小数："123456" -> "12.35" */
    public static String keepTwo(String count) {
        // 123456 / 10000 = 12.3456, rounded half up to "12.35". Text that isn't a number throws
        // NumberFormatException.
        return new BigDecimal(count).divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /** 播放量、热度是否到了一万；不是数字的（含 null）算没到 */
    public static boolean isTenThousandOrMore(String count) {
        try {
            // "1.5" and values beyond the long range also count as not reached.
            return Long.parseLong(count) >= 10000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 毫秒时间戳 -> "yyyy-MM-dd HH:mm" */
    public static String stampToDate(String stamp) {
        // Formats in the device's default time zone, and the stamp must be whole milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(stamp)));
    }

    public static Date stringToDate(String s, String format) {
        try {
            return new SimpleDateFormat(format).parse(s);
        } catch (ParseException e) {
            // Text that can't be parsed gives the current time instead of an error.
            return new Date();
        }
    }

    public static boolean isMobileNO(String phone) {
        // The whole string must be "1", then a digit from 3 to 9, then nine digits: 11 digits in
        // all.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** 读出文本文件，文件不存在返回 null */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            // Stops early if the file ends before its recorded length.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return new String(data, "UTF-8");
    }

    /** 给 html 片段加上适应屏幕宽度的头 */
    public static String getHtmlData(String body) {
        // Sets the viewport to the device width and scales images down to the screen width.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
                + "<style>img{max-width:100%;height:auto;}body{word-wrap:break-word;}</style></head><body>"
                + body + "</body></html>";
    }

    public static void initViewWebData(WebView webView, String html) {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // With no base URL, only absolute link and image addresses load.
        webView.loadDataWithBaseURL(null, getHtmlData(html), "text/html", "utf-8", null);
    }
}

/*
 * Turns LRC text into LrcRow objects sorted by start time, one row per timestamp, through a shared
 * singleton.
 */
package com.bm.music.lrc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 LRC 歌词："[mm:ss.xx]歌词"，一行可带多个时间；[ar:...] 之类的标签忽略。
 */
public class DefaultLrcParser {

    private static final DefaultLrcParser instance = new DefaultLrcParser();
    /**
     * Minutes have 1 to 3 digits and seconds 1 to 2, with an optional fraction after "." or ":".
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    public static DefaultLrcParser getIstance() {
        return instance;
    }

    /** 按时间排好的歌词行，没有则为空列表 */
    public List<LrcRow> getLrcRows(String lrcText) {
        List<LrcRow> rows = new ArrayList<LrcRow>();
        if (lrcText == null) {
            return rows;
        }
        for (String line : lrcText.split("\\r?\\n")) {
            Matcher m = TIME.matcher(line);
            List<Long> times = new ArrayList<Long>();
            int end = 0;
            // Only timestamps packed at the start of the line count. For example,
            // "[00:12.34][01:05.5]Hi" gives 12340 and 65500 ms, both with "Hi". A line of [ar:...]
            // has no match and yields no row.
            while (m.find() && m.start() == end) {
                long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
                String frac = m.group(3);
                if (frac != null) {
                    // ".5" 是 500 毫秒，".05" 是 50 毫秒
                    ms += Long.parseLong((frac + "00").substring(0, 3));
                }
                times.add(ms);
                end = m.end();
            }
            String content = line.substring(end).trim();
            for (Long t : times) {
                rows.add(new LrcRow(t, content));
            }
        }
        // Collections.sort is stable, so rows with equal times keep their line order.
        Collections.sort(rows);
        return rows;
    }
}

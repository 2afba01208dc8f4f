/*
 * Checks that DefaultLrcParser makes one row per time tag, sorted by time, and drops tag lines
 * such as [ti:] and lines with no time.
 */
package com.bm.music.lrc;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class DefaultLrcParserTest {

    @Test
    public void linesParseIntoTimedRowsInTimeOrder() {
        List<LrcRow> rows = DefaultLrcParser.getIstance().getLrcRows(
                "[ti:晴天]\n[00:03.5]第二句\n[00:01.20][01:02.05]副歌\n无时间的行\n");
        assertEquals(3, rows.size());
        // A fraction counts as decimal seconds: [00:01.20] gives 1200 ms, [00:03.5] gives 3500,
        // and [01:02.05] gives 62050.
        assertEquals(1200, rows.get(0).time);
        assertEquals("副歌", rows.get(0).content);
        assertEquals(3500, rows.get(1).time);
        assertEquals("第二句", rows.get(1).content);
        assertEquals(62050, rows.get(2).time);
    }
}

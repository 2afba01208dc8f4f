/*
 * Supplies fixed song data and shared settings. getData joins three parallel arrays by index into
 * SongEntity items, and getGdData pairs a shorter set of list titles with track counts. Two
 * storage roots are also held here, and DownLoadUtils chooses between them when saving pictures.
 */
package com.bm.util;

import android.os.Environment;

import com.bm.entity.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class Constant {
	//获取文件目录
	public static final String DOWNLAOD_PATH_ = "/data/data/com.bm.glbl";
    public static String songAuthor="";//歌手名
    
    public static int pageSize = 21;//每页显示的条目
	/**
	 * Resolved once when the class loads, so it does not follow later storage changes.
	 */
	public static final String DOWNLAOD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();;
	public static String[] SONGLOGO = new String[]{
		"http://img3.imgtn.bdimg.com/it/u=3655880182,1865862759&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=2389323131,1530511915&fm=21&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=1848786722,705820528&fm=21&gp=0.jpg",
		"http://img5.imgtn.bdimg.com/it/u=2154594541,4225050650&fm=21&gp=0.jpg",
		"http://img3.imgtn.bdimg.com/it/u=3655880182,1865862759&fm=15&gp=0.jpg",
		"http://img5.imgtn.bdimg.com/it/u=2154594541,4225050650&fm=21&gp=0.jpg",
		"http://img3.imgtn.bdimg.com/it/u=3655880182,1865862759&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=2389323131,1530511915&fm=21&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=1848786722,705820528&fm=21&gp=0.jpg",
		"http://img5.imgtn.bdimg.com/it/u=2154594541,4225050650&fm=21&gp=0.jpg",
		"http://img3.imgtn.bdimg.com/it/u=3655880182,1865862759&fm=15&gp=0.jpg",
		"http://img5.imgtn.bdimg.com/it/u=2154594541,4225050650&fm=21&gp=0.jpg"
	};
	public static String[] SONGNAME = new String[]{
		"湖光水色调",
		"浮生未歇",
		"礼仪志邦",
		"锦鲤抄",
		"倾尽天下",
		"红颜旧",
		"湖光水色调",
		"浮生未歇",
		"礼仪志邦",
		"锦鲤抄",
		"倾尽天下",
		"红颜旧"
	};
	public static String[] SONGAUTHOR = new String[]{
		"云儿",
		"音频怪物",
		"AUTH/安少",
		"银临/云儿",
		"河图",
		"河图",
		"云儿",
		"音频怪物",
		"AUTH/安少",
		"银临/云儿",
		"河图",
		"河图"
	};
	public static String[] SONGNAMED = new String[]{
		"古风歌曲推荐【古风控必备】",
		"剑胆琴心",
		"精选白首古风",
		"剧情歌"
	};
	public static String[] SONGAUTHORD = new String[]{
		"28首",
		"30首",
		"45首",
		"55首"
	};
	
	/**
	 * Makes one entity per cover link and takes the title and singer from the same index. SONGNAME
	 * and SONGAUTHOR must be at least as long as SONGLOGO, or the loop throws
	 * ArrayIndexOutOfBoundsException. historyId is the index as text, "0" to "11" for the twelve
	 * entries.
	 */
	public static List<SongEntity> getData() {
		List<SongEntity> arLetterBars = new ArrayList<SongEntity>();
		for (int i = 0; i < SONGLOGO.length; i++) {
			SongEntity model = new SongEntity();
			model.historyId = i+"";
			model.songCoverLink = SONGLOGO[i];
			model.songTitle = SONGNAME[i];
			model.songSinger = SONGAUTHOR[i];
			arLetterBars.add(model);
		}
		return arLetterBars;
	}
	
	/**
	 * The loop runs over SONGAUTHORD's four entries, so it uses only the first four cover links.
	 * Each count text, such as "28首", is stored in songSinger.
	 */
	public static List<SongEntity> getGdData() {
		List<SongEntity> arLetterBars = new ArrayList<SongEntity>();
		for (int i = 0; i < SONGAUTHORD.length; i++) {
			SongEntity model = new SongEntity();
			model.songCoverLink = SONGLOGO[i];
			model.songTitle = SONGNAMED[i];
			model.songSinger = SONGAUTHORD[i];
			arLetterBars.add(model);
		}
		return arLetterBars;
	}
}

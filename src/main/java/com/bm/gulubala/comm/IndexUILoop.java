/*
 * Builds an auto-scrolling, endlessly looping picture carousel and adds it to a caller-supplied
 * layout. The constructor inflates the pager, the frame and the dot row, then wraps the real pages
 * with one copy at each end. It also starts a 6-second autoplay Runnable on the caller's Handler.
 * When a copy is selected, onPageSelected maps it to the matching real position. Once scrolling
 * settles, onPageScrollStateChanged jumps there silently, and setCurrentDot moves the highlighted
 * dot. Tapping a picture sends that picture's index through the same Handler.
 */
package com.bm.gulubala.comm;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.app.App;
import com.bm.base.adapter.CustomPagerAdapter;
import com.bm.gulubala.R;
import com.bm.util.DownLoadUtils;
import com.garteren.tool.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 轮播图
 *
 */
public class IndexUILoop implements ViewPager.OnPageChangeListener {
    /**
     * Pages backing the adapter: a copy of the last picture, then each picture in order, then a
     * copy of the first, so n pictures give n+2 pages.
     */
    private ArrayList<View> mViewPagerList;
    /**
     * 是否改变了
     */
    private boolean mIsChanged = false;

    /**
     * Pager position of the first real picture; position 0 holds the copy of the last picture.
     */
    private static final int FIRST_ITEM_INDEX = 1;
    /**
     * 当前图片位置
     */
    private int mCurrentPagePosition = FIRST_ITEM_INDEX;
    /**
     * 用于切换当前点
     */
    private int mCurrentIndex;
    /**
     * 点的个数
     */
    private int POINT_LENGTH = 10;
    LinearLayout layout;
    Context context;
    String[] pictures;
    Handler handler;
    int flag;

    ViewPager vp_ads;
    LinearLayout ll_vp_indicator;
    FrameLayout fm_image;

    /**
     * The picture count overwrites POINT_LENGTH before addLoadAdvPage runs, because that method
     * uses it to pick the picture for the leading copy.
     */
    public IndexUILoop(int flag, int height, int width, String[] pictures, Context context, LinearLayout layout, Handler handler) {
        this.pictures = pictures;
        this.context = context;
        this.layout = layout;
        this.handler = handler;
        this.flag = flag;
        POINT_LENGTH = pictures.length;
        addLoadAdvPage(height, width);
    }


    public void addLoadAdvPage(int height, int width) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_v_loop, null);
        // 构造广告轮播页
        vp_ads = (ViewPager) v.findViewById(R.id.viewpager);
        // 广告轮播页面的导航点layout
        ll_vp_indicator = (LinearLayout) v.findViewById(R.id.point_layout);
        fm_image = (FrameLayout) v.findViewById(R.id.fm_image);
        vp_ads.setOnPageChangeListener(this);

        int w = App.getInstance().getScreenWidth();
        // Scales the given height/width ratio to the screen width, e.g. height 240, width 730 on a
        // 1080-pixel screen gives 240*1080/730 = 355 after integer division.
        int h = (height * w) / width;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ((h)));
        fm_image.setLayoutParams(params);

        // 广告轮播页的ViewHolder列表
        mViewPagerList = new ArrayList<View>();
        // The leading copy shows the last picture; with an empty array the index is -1, but
        // addImageView only reads the array when it is non-empty.
        addImageView(POINT_LENGTH - 1, height, height);
        // 循环出最初界面
        for (int i = 0; i < pictures.length; i++) {
            addImageView(i, height, height);
            // Dots are added only for real pictures, so dot i belongs to pager position i+1.
            addPoint(i);
        }
        // The trailing copy shows the first picture; with no pictures the list still holds two
        // blank pages.
        addImageView(0, height, height);

        PagerAdapter pagerAdapter = new CustomPagerAdapter(mViewPagerList);
        vp_ads.setAdapter(pagerAdapter);
        vp_ads.setOnPageChangeListener(this);
        // Starts on position 1 without animation so the first visible page is a real picture
        // rather than the leading copy.
        vp_ads.setCurrentItem(mCurrentPagePosition, false);
        // Schedules the first autoplay tick; nextPage then reposts itself every 6000 ms.
        handler.postDelayed(nextPage, 6000);
        layout.addView(v);
    }

    /**
     * Advances one page per tick, e.g. with 3 pictures (5 pages) the sequence runs 1,2,3,4,0,1 and
     * so on. Pages 4 and 0 are copies, so onPageSelected remaps them.
     */
    private Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int curpos = vp_ads.getCurrentItem();
            curpos++;
            if (vp_ads.getAdapter() != null) {
                // Wraps to 0 at the page count; 0 is the copy of the last picture, not the first
                // real one.
                if (curpos == vp_ads.getAdapter().getCount()) {
                    curpos = 0;
                }
                vp_ads.setCurrentItem(curpos, true);
                // The repost sits inside the adapter check, so the ticking stops once the pager
                // has no adapter.
                handler.postDelayed(nextPage, 6000);
            }
        }
    };

    /**
     * 添加图片至viewpager
     *
     * @param pIndex
     */
    private void addImageView(final int pIndex, int height, int width) {
        // 构造imageView
        ImageView imageView = new ImageView(context);

        if (pictures.length > 0) {
            // The cache name is the URL's hashCode as a string; the same number names the file on
            // the next line and is passed to the download below.
            if (FileUtil.isFileHavePics(String.valueOf(pictures[pIndex].hashCode()))) {
                ImageLoader.getInstance().displayImage("file:///" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/gulubala/pictures/" + pictures[pIndex].hashCode() + ".png", imageView, App.getInstance().getSongImageOptions());
            } else {
                // With no cached file, the remote image is loaded with the suffix appended.
                ImageLoader.getInstance().displayImage(pictures[pIndex] + "!w730h240", imageView, App.getInstance().getListViewDisplayImageOptions());
                // A background thread also calls the download helper, passing the suffixed URL and
                // the hash joined by ';'.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownLoadUtils.downloadPic(pictures[pIndex] + "!w730h240" + ";" + pictures[pIndex].hashCode());
                    }
                }).start();
            }
        } else {
            // Reached only when the array is empty, so both copy pages get a blank load.
            ImageLoader.getInstance().displayImage("", imageView, App.getInstance().getListViewDisplayImageOptions());
        }

        int w = App.getInstance().getScreenWidth();
        int h = (height * w) / width;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ((h)));
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 添加imageView至viewpager的ArrayList
        mViewPagerList.add(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 carries the picture index, not the pager position, so a copy page reports
                // the picture it duplicates. what stays 0 for every click.
                Message msg = new Message();
                msg.arg1 = pIndex;
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * 添加点
     *
     * @param posion
     */
    private void addPoint(int posion) {
        ImageView imageView = new ImageView(context);
        // 设置图片宽高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(17, 17);
        params.setMargins(10, 0, 10, 8);
        imageView.setLayoutParams(params);
        // 设置图片背景资源
        imageView.setBackgroundResource(R.drawable.dot_item_with_view_circle);
        // 默认点0为选择,其余不选择
        if (posion == 0) {
            // A disabled dot marks the current page; dot 0 starts selected, matching
            // mCurrentIndex's initial 0.
            imageView.setEnabled(false);
        }
        ll_vp_indicator.addView(imageView);
    }

    /**
     * 设置当前点
     *
     * @param pPagerPosition
     */
    private void setCurrentDot(int pPagerPosition) {
        // position 0...size - 1
        int position = pPagerPosition - FIRST_ITEM_INDEX;
        // Mapped positions 1..n become dot indexes 0..n-1; out-of-range values and the
        // already-selected dot return early.
        if (position < 0 || position > mViewPagerList.size() - 1 || mCurrentIndex == position) {
            return;
        }
        // Selects the new dot before re-enabling the old one; the order is harmless, since the two
        // differ after the equality check.
        ll_vp_indicator.getChildAt(position).setEnabled(false);
        ll_vp_indicator.getChildAt(mCurrentIndex).setEnabled(true);
        mCurrentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Waits until the swipe or smooth scroll finishes before swapping pages, so the move onto
        // a copy completes before the silent jump. E.g. with 3 pictures, landing on 4 jumps to 1.
        if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
            mIsChanged = false;
            vp_ads.setCurrentItem(mCurrentPagePosition, false);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pPosition) {

        mIsChanged = true;
        // With 3 pictures, position 4 (first-picture copy) maps to 1 and position 0 (last-picture
        // copy) maps to 3; positions 1 to 3 stay as they are.
        if (pPosition > POINT_LENGTH) {
            mCurrentPagePosition = FIRST_ITEM_INDEX;
        } else if (pPosition < FIRST_ITEM_INDEX) {
            mCurrentPagePosition = POINT_LENGTH;
        } else {
            mCurrentPagePosition = pPosition;
        }

        setCurrentDot(mCurrentPagePosition);

    }

}

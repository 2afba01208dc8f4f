/*
 * Hosts two comment pages in a ViewPager, received comments on page 0 and the user's own sent
 * comments on page 1, with two header tabs kept in step with the current page. The static
 * itemType, first taken from the launching intent's type extra, picks which page is shown and
 * which page's refeData is called. Swiping or tapping a tab updates itemType, reloads that page
 * and moves the tab indicator. A new intent always jumps to the second page, and both pages get
 * unRegisForCompeds when the activity is destroyed.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.base.BaseActivity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.provider.PlaylistsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新评论分页 (收到的赞 评论, 我的发表的评论)
 */
public class CommentAcNew extends BaseActivity implements View.OnClickListener{
	public static CommentAcNew intance = null;
	/**
	 * Static, so every instance shares it and outside code can read it; after a page change it
	 * holds "received" or "sent", but it starts as whatever the type extra carried.
	 */
	public  static String itemType = "received";
	private Context context;
	private View vw_a,vw_b,view;
	private FrameLayout fl_content;
	private LinearLayout ll_a,ll_b;
	
	private TextView tv_a,tv_b;
	private PlaylistsManager playlistsManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.comment_new_message);
		setTitleName("评论");
		rl_top.setVisibility(View.VISIBLE);
		itemType = getIntent().getStringExtra("type");
		intance = this;
		context = this;
		initView();
	}
	
	ViewPager vp_msg;
    /**
     * The pages are FrameLayout views, so the adapter adds them to and removes them from the pager
     * directly.
     */
    private List<FrameLayout> dataList = new ArrayList<FrameLayout>();  
    
    CommentOneNewFm msgOneFm;
    CommentTwoNewFm msgTwoFm;
    
    private PagerAdapter pgAdapter = new PagerAdapter() {  
          
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            // instantiateItem returns the page view itself as its key object, so an identity
            // comparison is enough.
            return arg0 == arg1;  
        }  
          
        @Override  
        public int getCount() {  
            return dataList.size();  
        }  
          
        // Removes the view but keeps it in dataList, so instantiateItem can add the same view
        // again without rebuilding it.
        @Override  
        public void destroyItem(View view, int position, Object object) {  
            ((ViewPager) view).removeView(dataList.get(position));  
        }  
          
        // Adds the stored page view to the pager and returns it, so the same two views are reused
        // each time a page comes back.
        @Override  
        public Object instantiateItem(View view, int position) {  
            ((ViewPager) view).addView(dataList.get(position), 0);  
              
            return dataList.get(position);     
        }  
    };  
    
       
	public void initView() {
		vp_msg = (ViewPager) findViewById(R.id.vp_msg);
		/** 收到的点赞 评论  */
		msgOneFm = new CommentOneNewFm(context);
		/** 我的  */
		msgTwoFm = new CommentTwoNewFm(context);
		
		
		dataList.add(msgOneFm);
		dataList.add(msgTwoFm);
		
		vp_msg.setAdapter(pgAdapter);  

		// Loads the page named by the intent's type before the listener is set, so this first load
		// comes from here and not from onPageSelected.
		updateLocal();
		vp_msg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Any index other than 0 counts as the sent page; with two pages, that is index 1.
				if (arg0 == 0) {
					itemType = "received";
					updateLocal();
					selectTieleChange(arg0);
				} else {
					itemType = "sent";
					updateLocal();
					selectTieleChange(arg0);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		
		view = (View) findViewById(R.id.view); 
		
		ll_a = findLinearLayoutById(R.id.ll_a);
		ll_b = findLinearLayoutById(R.id.ll_b);
		tv_a = findTextViewById(R.id.tv_a);
		tv_b = findTextViewById(R.id.tv_b);
		vw_a = findViewById(R.id.vw_a);
		vw_b = findViewById(R.id.vw_b);
		
		ll_a.setOnClickListener(this);
		ll_b.setOnClickListener(this);
		
		// Chooses the starting tab from itemType; any value other than "received" opens page 1.
		if (itemType.equals("received")) {
			vw_a.setVisibility(View.VISIBLE);
			vw_b.setVisibility(View.GONE);
			tv_a.setTextColor(getResources().getColor(R.color.index_color));
			tv_b.setTextColor(getResources().getColor(R.color.text_black));
			vp_msg.setCurrentItem(0);
		} else {
			vw_b.setVisibility(View.VISIBLE);
			vw_a.setVisibility(View.GONE);
			tv_a.setTextColor(getResources().getColor(R.color.text_black));
			tv_b.setTextColor(getResources().getColor(R.color.index_color));
			vp_msg.setCurrentItem(1);
		}
	}

	
	/**
	 * Keeps itemType, the indicator bars, the tab colors and the pager position in step; on a tab
	 * click that changes the page, the pager's listener then reloads that page through
	 * updateLocal.
	 */
	private void selectTieleChange(int index) {
		if (index == 0) {
			itemType = "received";
			vw_a.setVisibility(View.VISIBLE);
			vw_b.setVisibility(View.GONE);
			tv_a.setTextColor(getResources().getColor(R.color.index_color));
			tv_b.setTextColor(getResources().getColor(R.color.text_black));
		} else {
			itemType = "sent";
			vw_b.setVisibility(View.VISIBLE);
			vw_a.setVisibility(View.GONE);
			tv_a.setTextColor(getResources().getColor(R.color.text_black));
			tv_b.setTextColor(getResources().getColor(R.color.index_color));
		}
		vp_msg.setCurrentItem(index);
	}


	/**
	 * Refreshes only the page that matches itemType, passing itemType along to its refeData.
	 */
	public void updateLocal() {
		if (itemType.equals("received")) {
			
			msgOneFm.refeData(itemType);
		} else {
			msgTwoFm.refeData(itemType);
		}
	}
	
	/*********************************** 顶部导航点击 ***********************************/
	@Override
	protected void onResume() {
		super.onResume();
		setIbRightImg(R.drawable.music);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both pages are unregistered on teardown, whichever one was shown.
		msgOneFm.unRegisForCompeds();
		msgTwoFm.unRegisForCompeds();
	}
	
	@Override
	public void ibClickRight() {
		super.clickRight();
		Intent intents = new Intent(context, PlayAc.class);
		startActivity(intents);
	}

	@Override
	public void clickLeft() {
		super.clickLeft();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_a:
			selectTieleChange(0);
			break;
		case R.id.ll_b:
			selectTieleChange(1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
			// Whatever the new intent carries, the screen switches to the sent tab and reloads the
			// second page with the value "1".
			vw_b.setVisibility(View.VISIBLE);
			vw_a.setVisibility(View.GONE);
			tv_a.setTextColor(getResources().getColor(R.color.text_black));
			tv_b.setTextColor(getResources().getColor(R.color.index_color));
			vp_msg.setCurrentItem(1);
			msgTwoFm.refeData("1");
	}
	
}

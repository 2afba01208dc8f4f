/*
 * Shows another user's profile page: a pull-to-zoom header with background, avatar, nickname,
 * signature, follower counts, a follow button and a private-message button, above a three-tab
 * pager of works, song lists and profile details. onCreate reads targetUserId and calls
 * loadViewForCode, which inflates and wires the views and then calls getUserInfo. The first
 * successful profile response fills the header and calls initData, which builds the tab pages;
 * initData depends on user and isSinger from that response. Follow and unfollow requests call
 * getUserInfo again to redraw the button, and onResume refreshes the follow state through
 * getUserInfoForMe. The callbacks share the user, attention, isSinger and targetUserId fields.
 */
package com.bm.gulubala.mime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.music.provider.PlaylistsManager;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.http.result.StringResult;
import com.garteren.tool.Tools;
import com.garteren.widget.CustomViewpager;
import com.garteren.widget.RoundImageView60dip;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx.OnScrollViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 他人的空间
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class OthersPersonAc extends BaseActivity implements OnClickListener {


	private ImageView ib_back, ib_back_1, ib_disk, ib_disk_1, img_rz;
	private ImageView iv_zoom, img_left,iv_sex,iv_privatem;
	
	private TextView tv_nickname,tv_info1,tv_name;
	
	private LinearLayout ll_1;
	private RelativeLayout rl_2;
	
	private TextView tv_attent_num,tv_fans_num;
	CustomViewpager vpInfo;
	// Profile from the latest successful info request. It stays null until the first response
	// arrives and is replaced on each refresh.
	User user;
	
	private RoundImageView60dip rv_pic;
	
	private ImageView iv_zoomfortitle;
	
	// Holds the three tab pages in tab order (works, song lists, profile), so a pager position and
	// a tab index both select the same page; initData fills it.
	private List<FrameLayout> dataList = new ArrayList<FrameLayout>();
	
	 OtherWorksFrameLayout frmA;//作品
	 OtherSongFrameLayout frmB;//歌单
	 OtherMusicLayout frmC;//资料
	
	//三个标签的标题和下划线
		private int[] tv_titleId = { R.id.tv_a, R.id.tv_b,R.id.tv_c};
		// Parallel to tv_titleId. Index i holds the underline view for the tab whose title id is
		// at tv_titleId[i].
		private int[]  view_lineId ={ R.id.v_1, R.id.v_2,R.id.v_3 };


		// Filled in initData from the two id arrays. selectTieleChange reads these, so it must not
		// run before initData.
		private TextView[] tv_title = new TextView[3];
		private View[] view_line = new View[3];
		
		private TextView tv_a,tv_b,tv_c;
		
		private View v_1,v_2,v_3;
		
		private LinearLayout ll_fans,ll_attent;
		
		private FrameLayout music_info;
		

		// 关注状态上报的广播
		private static final String INTENT_BROADCAST = "android.intent.action.MEDICAL_BROADCAST";
		// Extras from the launching intent ("pos", "posF", "posA") are sent back on these actions,
		// together with a "type" of "0", "1" or "2" that describes the current follow state.
		private static final String INTENT_BROADCASTF = "android.intent.action.MEDICAL_BROADCASTF";
		private static final String INTENT_BROADCASTA = "android.intent.action.MEDICAL_BROADCASTA";
		
		private LinearLayout ll_bg;
		private ThreeButtonCleanDialog buttonDialog;
		
		// Set to 1 when the profile's singer check is anything other than "0". It chooses the
		// third tab's label and the mode string passed to OtherMusicLayout.
		private int isSinger;
		// Last follow state from the server: "0" not followed, "1" followed, anything else mutual.
		// While it is empty, a tap on the follow button does nothing.
		private String attention = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_other_person);
		rl_top.setVisibility(View.GONE);
		targetUserId = getIntent().getStringExtra("targetUserId");
		// context must be set before loadViewForCode, because that method passes context to
		// LayoutInflater and to the request calls.
		context = this;
		intance = this;
		loadViewForCode();
	
    }


	// Static reference set in onCreate to the most recently created instance of this screen.
	public static OthersPersonAc intance;
	
	private Context context;
	
	// Runs once, from the first successful getUserInfo callback, so user is non-null here and
	// isSinger already holds that response's value.
	public void  initData(){
		vpInfo = (CustomViewpager) findViewById(R.id.vpInfo);
		
		// Musicians get a fixed label. Other users get a label chosen by gender. If the gender is
		// empty, the label inflated from the layout stays unchanged.
		if(isSinger==1){
			tv_c.setText("音乐人信息");
		}else if(!TextUtils.isEmpty(user.userGender)){
			if("女".equals(user.userGender)){
				tv_c.setText("她的资料");
			}else{
				tv_c.setText("他的资料");	
			}
		}
	
		for (int i = 0; i < tv_title.length; i++) {
			tv_title[i] = (TextView) findViewById(tv_titleId[i]);
			view_line[i] = findViewById(view_lineId[i]);
		}	
		// The three pages share targetUserId and the pager. The string ids "1", "2" and "3" match
		// their tab positions.
		frmA = new OtherWorksFrameLayout(context,"1",targetUserId,vpInfo);
		frmB = new OtherSongFrameLayout(context,"2",targetUserId,vpInfo);
		//在这里需要判断一下是否是音乐人
		if(isSinger==1){
			//是音乐人
			frmC = new OtherMusicLayout(context,"3",targetUserId,vpInfo,"singer",user);
		}else{
			
			frmC = new OtherMusicLayout(context,"3",targetUserId,vpInfo,"nosigner",user);
		}
	
	
		// Insertion order must match the tab indices 0, 1 and 2 used by onPageSelected, onClick
		// and selectTieleChange.
		dataList.add(frmA);
		dataList.add(frmB);
		dataList.add(frmC);
		
		vpInfo.setAdapter(pgAdapter);
		vpInfo.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each page reloads its data when it becomes visible. The third page is given the
				// same "singer"/"nosigner" mode it was built with.
				vpInfo.resetHeight(position);
				if(position==0){
					frmA.getData();
				}else if(position==1){
					frmB.getData();
				}else{
					if(isSinger==1){
					frmC.getData("singer");
					}else{
						frmC.getData("nosigner");
					}
					
				}

				// selectTieleChange calls setCurrentItem with the position that is already
				// current, so it does not select the page again and no loop occurs.
				selectTieleChange(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		 // Sizes the pager for the first page, because onPageSelected does not fire for the
		 // initial item.
		 vpInfo.resetHeight(0);
	}

	/** 切换选中的 */
	private void selectTieleChange(int Index) {
		// Highlights the title and shows the underline of the chosen tab, dims the other two, then
		// moves the pager to that page. Tapping a tab therefore both restyles the header and
		// changes the page.
		for (int i = 0; i < tv_title.length; i++) {
			if (Index == i) {
				tv_title[i].setTextColor(getResources().getColor(R.color.index_color));
				
				view_line[i].setVisibility(View.VISIBLE);
			} else {
				tv_title[i].setTextColor(getResources().getColor(R.color.text_black));
				
				view_line[i].setVisibility(View.INVISIBLE);
			}
		}
		vpInfo.setCurrentItem(Index);
	}
	
	
	
	// Builds the pull-to-zoom layout from three inflated parts: header, zoomable background and
	// scroll content. It then looks up widgets, mostly inside the inflated content view rather
	// than the activity layout, attaches listeners, and finally starts the profile request.
	@SuppressWarnings("deprecation")
	private void loadViewForCode() {
		//第一步 初始化控件
		//第二步 获取到zoomView 放上去
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.sc_view);

		 View headView = LayoutInflater.from(context).inflate(R.layout.other_view_three, null, false);

		View zoomView = LayoutInflater.from(context).inflate(R.layout.my_view_one, null, false);

		View contentView = LayoutInflater.from(context).inflate(R.layout.other_view_two, null, false);
		scrollView.setHeaderView(headView);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView,Util.dpToPx(0, getResources()));
		// Header width is the first value from Util.getScreenSize, and its height is 115dp
		// converted to pixels.
		scrollView.setHeaderViewSize(Util.getScreenSize(context)[0], Util.dp2px(115, context));
		scrollView.setOnScrollViewListener(new OnScrollViewListener(){
		
			@Override
			public void onScrollViewListener(float top) {
				// Once the reported offset passes 115, the full top row ll_1 is swapped for the
				// compact bar rl_2, which shows the nickname. Scrolling back to 115 or less swaps
				// them again. Before the profile loads, name is "" and the bar title is blank.
				if(top>115){
					ll_1.setVisibility(View.GONE);
					rl_2.setVisibility(View.VISIBLE);
					tv_name.setText(name);
				}else{
					ll_1.setVisibility(View.VISIBLE);
					rl_2.setVisibility(View.GONE);
				}
			}
			
		});
		scrollView.setParallax(true);
	
		tv_name = (TextView) findTextViewById(R.id.tv_name);
		
		ll_1 = (LinearLayout) findLinearLayoutById(R.id.ll_1);
		rl_2 = (RelativeLayout) findRelativeLayoutById(R.id.rl_2);
		
		iv_zoom = (ImageView) zoomView.findViewById(R.id.iv_zoom);
		
		ib_disk = (ImageView) findViewById(R.id.ib_disk);
		ib_disk_1 = (ImageView) findViewById(R.id.ib_disk_1);
		
		v_1 = contentView.findViewById(R.id.v_1);
		v_2 = contentView.findViewById(R.id.v_2);
		v_3 = contentView.findViewById(R.id.v_3);

		
		tv_a = (TextView) contentView.findViewById(R.id.tv_a);
		tv_b = (TextView) contentView.findViewById(R.id.tv_b);
		tv_c = (TextView) contentView.findViewById(R.id.tv_c);
		

		ib_disk.setOnClickListener(this);
		ib_disk_1.setOnClickListener(this);
		
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ib_back_1 = (ImageView) findViewById(R.id.ib_back_1);
		
		music_info = (FrameLayout) contentView.findViewById(R.id.music_info);

		//点击返回
		ib_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("finish");
				finish();
			}
		});
		
		ib_back_1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("finish");
				finish();
			}
		});
		
		
		//关注
		tv_attent_num = (TextView) contentView.findViewById(R.id.tv_attent_num);
		tv_fans_num = (TextView) contentView.findViewById(R.id.tv_fans_num);
		
		tv_nickname = (TextView) contentView.findViewById(R.id.tv_nickname);
		tv_info1 = (TextView) contentView.findViewById(R.id.tv_info1);
		
		iv_sex = (ImageView) contentView.findViewById(R.id.iv_sex);
		img_rz = (ImageView) contentView.findViewById(R.id.img_rz);
		
		img_left = (ImageView)contentView.findViewById(R.id.img_left);
		iv_privatem = (ImageView)contentView.findViewById(R.id.iv_privatem);
	
		img_left.setOnClickListener(this);
		iv_privatem.setOnClickListener(this);
		
		rv_pic = (RoundImageView60dip) contentView.findViewById(R.id.rv_pic);
	
		ll_fans = (LinearLayout) contentView.findViewById(R.id.ll_fans);
		ll_attent = (LinearLayout) contentView.findViewById(R.id.ll_attent);
		
		iv_zoomfortitle = (ImageView) findViewById(R.id.iv_zoomfortitle);
		
		tv_a.setOnClickListener(this);
		tv_b.setOnClickListener(this);
		tv_c.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_attent.setOnClickListener(this);
	
		// Must run last, because its callback writes to the widgets looked up above.
		getUserInfo();
	}

	// Read from the launching intent's "targetUserId" extra. It is sent as the profile id in every
	// request and must be numeric text for the private-message intent.
	private String targetUserId= "";
	
	// Fetches the target's profile. When someone is logged in, their own id is added as myuserId,
	// which lets the response carry the follow relation in attention. The callback redraws the
	// whole header and, on the first success only, builds the tabs.
	public void getUserInfo(){
		HashMap<String, String> map = new HashMap<>();
		map.put("userId", targetUserId);
		if(App.getInstance().getUser_2()!=null){
			map.put("myuserId",App.getInstance().getUser_2().userId);
		}
		map.put("isOtherUser", "1");
		showProgressDialog();
		UserManager.getInstance().getUserInfo(context, map,new ServiceCallback<CommonResult<User>>() {

			@Override
			public void error(String msg) {
				hideProgressDialog();
				
			}

			@Override
			public void done(int what, CommonResult<User> obj, String res) {
				hideProgressDialog();
				// On a null result or null data, the header is left as it was. The tab check below
				// still runs, but it needs user to be set.
				if(obj!=null&&obj.data!=null){
					user = obj.data;
		
					conversiontNmae = obj.data.userNickname;
					tv_attent_num.setText(obj.data.concernCount);
					tv_fans_num.setText(obj.data.myFansCount);
					
					tv_nickname.setText(obj.data.userNickname);
					
					name = obj.data.userNickname;
					
				
					// A non-empty signature is shown with blanks removed by Util.getStringNoBlank.
					// Otherwise a fixed placeholder sentence is shown.
					if(!TextUtils.isEmpty(obj.data.userSignature)){
						String userSign = Util.getStringNoBlank(user.userSignature);
						tv_info1.setText(userSign);
					}else{
						tv_info1.setText("这位修士静心修音ing，暂时不想说话。");
					}
					attention = obj.data.attention;
					// Each follow state sets its button image and reports a type to the caller:
					// "0" not followed, "1" followed, and "2" for any other value. The report goes
					// out once on the posF action and once on the posA action, and each only when
					// the matching extra is present.
					if(!TextUtils.isEmpty(obj.data.attention)){
                        if("0".equals(obj.data.attention)){
                        	//未关注
                        	img_left.setImageResource(R.drawable.btn_follow_select);
                        	
                        	//大家关注上报
                      		if(!TextUtils.isEmpty(getIntent().getStringExtra("posF"))){
        						Intent intent = new Intent(INTENT_BROADCASTF);
        						intent.putExtra("posF", getIntent().getStringExtra("posF"));
        						intent.putExtra("type", "0");	
        						sendBroadcast(intent);
        					}
                     
          					if(!TextUtils.isEmpty(getIntent().getStringExtra("posA"))){
                				Intent intent = new Intent(INTENT_BROADCASTA);
                				intent.putExtra("posA", getIntent().getStringExtra("posA"));
                				intent.putExtra("type", "0");
                				sendBroadcast(intent);
                			}
                        }else if("1".equals(obj.data.attention)){
                        	//关注成功
                        	
                        	img_left.setImageResource(R.drawable.btn_following_select);
                        	
                        	//大家关注上报
                   		if(!TextUtils.isEmpty(getIntent().getStringExtra("posF"))){
    						Intent intent = new Intent(INTENT_BROADCASTF);
    						intent.putExtra("posF", getIntent().getStringExtra("posF"));
    						intent.putExtra("type", "1");
    					
    						sendBroadcast(intent);
    					}
                 
      					if(!TextUtils.isEmpty(getIntent().getStringExtra("posA"))){
            				Intent intent = new Intent(INTENT_BROADCASTA);
            				intent.putExtra("posA", getIntent().getStringExtra("posA"));
            				intent.putExtra("type", "1");
            				sendBroadcast(intent);
            			}
                        }else{
                        	
                        	img_left.setImageResource(R.drawable.btn_follow_each_other_select);
                        	
                        	//大家关注上报
                    		if(!TextUtils.isEmpty(getIntent().getStringExtra("posF"))){
     						Intent intent = new Intent(INTENT_BROADCASTF);
     						intent.putExtra("posF", getIntent().getStringExtra("posF"));
     						intent.putExtra("type", "2");	
     						sendBroadcast(intent);
     					}
                      
       					if(!TextUtils.isEmpty(getIntent().getStringExtra("posA"))){
             				Intent intent = new Intent(INTENT_BROADCASTA);
             				intent.putExtra("posA", getIntent().getStringExtra("posA"));
             				intent.putExtra("type", "2");
             				sendBroadcast(intent);
             			}
                        	
                        }
					}	
					
					// An empty singer field leaves isSinger and the badge unchanged. "0" clears
					// both, and any other value sets them.
					if(!TextUtils.isEmpty(obj.data.userApproveSingerChecked)){
						//音乐人认证
						if("0".equals(obj.data.userApproveSingerChecked)){
							isSinger = 0;
							img_rz.setVisibility(View.GONE);
						}else{
							isSinger = 1;
							img_rz.setVisibility(View.VISIBLE);
						}
					}
				
					// When the logged-in user is viewing their own profile, the follow button is
					// hidden.
					if(App.getInstance().getUser_2()!=null){
						if(App.getInstance().getUser_2()!=null&&App.getInstance().getUser_2().userId.equals(obj.data.userId)){
							img_left.setVisibility(View.GONE);
						}
					}
					
					if(App.getInstance().getUser_2()!=null){
					
					// The message button is hidden only on the viewer's own profile. It stays
					// visible for logged-out viewers, and Util.toLogin in onClick handles that
					// case.
					if(targetUserId.equals(App.getInstance().getUser_2().userId)){
						//隐藏私信
						iv_privatem.setVisibility(View.GONE);
					}else{
						//显示私信
						iv_privatem.setVisibility(View.VISIBLE);
					}
					}else{
						iv_privatem.setVisibility(View.VISIBLE);
					}
					
					// When gender is empty, the icon keeps the visibility it has from the layout.
					if(!TextUtils.isEmpty(obj.data.userGender)){
						iv_sex.setVisibility(View.VISIBLE);
						if("女".equals(obj.data.userGender)){
							iv_sex.setImageResource(R.drawable.icon_male);
						}else{
							iv_sex.setImageResource(R.drawable.icon_female);
						}
					}
					
					// The avatar link gets a "!w150" suffix. A link equal to the previous one is
					// not reloaded: for "a.jpg", the first call loads "a.jpg!w150" and later
					// refreshes with the same link skip the load.
					if(!userCoverLink.equals(obj.data.userHeadlink+"!w150")){
						ImageLoader.getInstance().displayImage(obj.data.userHeadlink +"!w150", rv_pic, App.getInstance().getHeadImageOptions());
					}
					userCoverLink = obj.data.userHeadlink+"!w150";
				
					
					// A background value that does not start with "http" is treated as a path.
					// Paths containing "space-3", "space-2" or "space-1", checked in that order,
					// use bundled drawables. Other paths are loaded after a fixed host prefix is
					// added. Values starting with "http", and null, are passed to ImageLoader
					// unchanged.
					if(obj.data.userHomeBackground!=null&&!obj.data.userHomeBackground.startsWith("http")){
						//内置背景用本地图片
						if(("http://img.media-host.example/" + obj.data.userHomeBackground).indexOf("space-3")!=-1){
							iv_zoom.setImageResource(R.drawable.space3);
							iv_zoomfortitle.setImageResource(R.drawable.space3);
						}else if(("http://img.media-host.example/" + obj.data.userHomeBackground).indexOf("space-2")!=-1){
							iv_zoom.setImageResource(R.drawable.space2);
							iv_zoomfortitle.setImageResource(R.drawable.space2);
						}else if(("http://img.media-host.example/" + obj.data.userHomeBackground).indexOf("space-1")!=-1){
							iv_zoom.setImageResource(R.drawable.space1);
							iv_zoomfortitle.setImageResource(R.drawable.space1);
						}else{
							ImageLoader.getInstance().displayImage("http://img.media-host.example/" + obj.data.userHomeBackground, iv_zoom, App.getInstance().getUserBackgroundImageOptions());
							ImageLoader.getInstance().displayImage("http://img.media-host.example/" + obj.data.userHomeBackground, iv_zoomfortitle, App.getInstance().getUserBackgroundImageOptions());
						}
					}else{
						ImageLoader.getInstance().displayImage(obj.data.userHomeBackground, iv_zoom, App.getInstance().getUserBackgroundImageOptions());
						ImageLoader.getInstance().displayImage(obj.data.userHomeBackground, iv_zoomfortitle, App.getInstance().getUserBackgroundImageOptions());
					}
				
					// Tab titles show counts from the profile, e.g. mySongCount "12" gives
					// "歌曲(12)".
					tv_a.setText("歌曲("+obj.data.mySongCount+")");
					tv_b.setText("歌单("+obj.data.hisSheetCount+")");
					
					// The unfollow confirmation dialog is rebuilt on each response, so it shows
					// the current nickname. Its first button calls CancelAttention.
					buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("是否取消"+getNullData(obj.data.userNickname)+"的关注")
							.setFirstButtonText("取消关注")
							.setBtn1Listener(new OnClickListener() {

								@Override
								public void onClick(View v) {
										CancelAttention();
								}
							}).autoHide();
				}
			    //首次加载时初始化页签
				   if(user!=null&&frmA==null&&frmB==null&&frmC==null){
					 
					   initData();
				   }

			}
		});
	}
	
	String strWeibo = "";
	
	@Override
	protected void onResume() {
		super.onResume();
		//onResume里面查找数据,目的是以获取数据库里的数据

				ArrayList<SongEntity> pList = PlaylistsManager.getInstance(context).getMusicInfos(
						11L);
				// The disk button appears only when PlaylistsManager returns a non-empty list for
				// that playlist id.
				if (0 == pList.size())
					ib_disk.setVisibility(View.GONE);
				else
					ib_disk.setVisibility(View.VISIBLE);
				
				
				// The animation runs on whichever disk button belongs to the visible bar: the
				// compact one when rl_2 is shown, otherwise the full one.
				if(rl_2.getVisibility()==View.VISIBLE){
					Tools.startDie(context, ib_disk_1);
				}else{
					
					Tools.startDie(context, ib_disk);
				}
				// Also runs on the first start right after onCreate, so two profile requests are
				// made then. This one updates only user, attention, the follow icon and the badge.
				getUserInfoForMe();
	}
	
   // Requires a logged-in user, because it reads getUser_2().userId without a check. Callers reach
   // it only through the follow button after Util.toLogin, followed by the dialog.
   public void CancelAttention(){
	   HashMap<String, String> map = new HashMap<>();
		map.put("userId",App.getInstance().getUser_2().userId);
		map.put("targetUserId", targetUserId);
		showProgressDialog();
		UserManager.getInstance().getCancelAttention(context, map,new ServiceCallback<CommonResult<String>>() {

			@Override
			public void done(int what, CommonResult<String> obj, String res) {
				hideProgressDialog();
			
				//大家关注上报
					if(!TextUtils.isEmpty(getIntent().getStringExtra("pos"))){
						// Reports the unfollow as type "0" under the caller's "pos" extra. The
						// getUserInfo call that follows can send further reports on the posF/posA
						// actions.
						Intent intent = new Intent(INTENT_BROADCAST);
						intent.putExtra("pos", getIntent().getStringExtra("pos"));
						intent.putExtra("type", "0");	
						sendBroadcast(intent);
					}
			  
				
				
				
				// Success shows a toast and then reloads the profile, which redraws the follow
				// icon and updates attention.
				toast("取消成功")	;
				//刷新关注状态
				getUserInfo();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
				
			}
		});
   }
	
   // Mirror of CancelAttention for following. It also needs a logged-in user, reports type "1"
   // under "pos", and then reloads the profile.
   private void  addAttention(){
		HashMap<String, String> map = new HashMap<>();
		map.put("userId",App.getInstance().getUser_2().userId);
		map.put("targetUserId", targetUserId);
		showProgressDialog();
		UserManager.getInstance().saveAttention(context, map,new ServiceCallback<CommonResult<String>>() {

			@Override
			public void done(int what, CommonResult<String> obj, String res) {
				hideProgressDialog();
			
				//大家关注上报
					if(!TextUtils.isEmpty(getIntent().getStringExtra("pos"))){
						Intent intent = new Intent(INTENT_BROADCAST);
						intent.putExtra("pos", getIntent().getStringExtra("pos"));
					    intent.putExtra("type", "1");	
						sendBroadcast(intent);
					}
			  
				
				
				
				toast("关注成功")	;
				//关注成功，更改图标
				getUserInfo();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
				
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		// Tab taps are ignored until initData has built the pages, because selectTieleChange needs
		// the title arrays that initData fills.
		switch (v.getId()) {
	
		case R.id.tv_a:
			if(frmA==null)break;
			selectTieleChange(0);
			frmA.getData();
			break;
		case R.id.tv_b:
			if(frmB==null)break;
			selectTieleChange(1);
			frmB.getData();
			break;
		case R.id.tv_weibo:
			if(!TextUtils.isEmpty(user.userWeibo)&&user.userWeibo.contains("http://")){
				Uri uri = Uri.parse(user.userWeibo);
				Intent intent  = new Intent("android.intent.action.VIEW", uri);
				startActivity(intent);
			}
			break;
		case R.id.tv_c:
			if(frmC==null)break;
			selectTieleChange(2);
			if(isSinger==1){
			frmC.getData("singer");
			}else{
				frmC.getData("nosigner");
			}
			break;
		// Both disk buttons open the player screen.
		case R.id.ib_disk://播放歌曲
		case R.id.ib_disk_1:
			Intent intent = new Intent(context, PlayAc.class);
			startActivity(intent);
			break;
		case R.id.iv_privatem:
			//判断是否登录
            if(Util.toLogin(context)){
            	toInsertConversion();
            }
			break;
		case R.id.img_left:
			//判断是否关注（如果是自己则不让关注）
		
            if(Util.toLogin(context)){
            
            	// The action depends on the last server state: "0" sends a follow request. "1" and
            	// mutual show the unfollow confirmation, but not while the activity is finishing.
            	if(!TextUtils.isEmpty(attention)){
                    if("0".equals(attention)){
                    	//未关注
                    	
                    	addAttention();
                    	
                    }else if("1".equals(attention)){
                    	//已关注
                		if(!((Activity)context).isFinishing())
            			buttonDialog.show();
                       
                    }else{
                    	//互相关注
                		if(!((Activity)context).isFinishing())
            			buttonDialog.show();
                    }
            	}
            }
			break;
		case R.id.ll_attent:
			//跳转到关注列表
			Intent intent3 = new Intent(context,AttentionAc.class);
			// The follow and fan lists get the target's id and pageType "other".
			intent3.putExtra("userId", targetUserId);
			intent3.putExtra("pageType", "other");
			startActivity(intent3);
			break;
		case R.id.ll_fans:
			//进入粉丝列表
			Intent intent2 = new Intent(context,MyFansAc.class);
			intent2.putExtra("pageType", "other");
			intent2.putExtra("userId", targetUserId);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
    private String conversiontNmae;
	
	// Asks the server for the conversation id between the logged-in user and the target, then
	// opens the message screen. parseInt is used on both the returned id and targetUserId, so both
	// must be decimal integer text.
	public void  toInsertConversion(){
		HashMap<String, String> map = new HashMap<>();
		map.put("fromUserId", App.getInstance().getUser_2().userId);
		map.put("toUserId", targetUserId);
		UserManager.getInstance().getPrivateMessageConversion(context, map,new ServiceCallback<StringResult>() {

			@Override
			public void done(int what, StringResult obj, String res) {
				// obj itself is checked for null here, as in the profile callbacks.
				if(obj!=null&&obj.data!=null){
					// When there is no data, nothing happens and no message is shown.
					Intent intent = new Intent(OthersPersonAc.this,PrivateMessageDetailAc.class);
					// The title comes from conversiontNmae, which getUserInfo sets from the
					// nickname. It is null if the profile has not loaded yet.
					intent.putExtra("conversationsId", Integer.parseInt(obj.data));
					intent.putExtra("conversionUserName", conversiontNmae);
				
					intent.putExtra("toUserId", Integer.parseInt(targetUserId));
				    startActivity(intent);
				}
			}

			@Override
			public void error(String msg) {
				dialogToast(msg);
				hideProgressDialog();
			}
		});
	
	}
	
    // Nickname shown in the compact top bar. Each successful getUserInfo sets it.
    public String name = "";
    
    
  //监测url
  	public boolean IsUrl(String url)
  	{
  	String regex = "http(s)?://";
  	return match(regex,url);
  	}
  	// Matcher.matches requires the whole input, not just a prefix, to fit the pattern.
  	private boolean match(String regex, String input)
  	{
  	Pattern pattern = Pattern.compile(regex);
  	Matcher matcher = pattern.matcher(input);
  	return matcher.matches();
  	}
  	
  	
	/**
	 * viewpage的适配器
	 * 
	 */
	private PagerAdapter pgAdapter = new PagerAdapter() {
		// Shows the three prebuilt pages from dataList. The same view objects are added and
		// removed rather than created again, so each page keeps its state while the pager detaches
		// it.
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// Removes exactly the view that instantiateItem added for this position.
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(dataList.get(position));
		}

		// The returned page is the view itself, which is why isViewFromObject can compare by
		// identity.
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(dataList.get(position), 0);
			return dataList.get(position);
		}
	};
	
	
	// Last avatar link loaded, including the "!w150" suffix. It starts empty, so the first
	// response always loads the avatar.
	String userCoverLink = "";
	
	/**
	 * 获取用户信息
	 */
	public void getUserInfoForMe() {
		// Sends the same request as getUserInfo but applies less of the result: the follow icon
		// and attention, and the musician badge's visibility. isSinger, counts, images and tabs
		// are left as they are, and no broadcasts are sent.
		HashMap<String, String> map = new HashMap<>();
		map.put("userId", targetUserId);
		if (App.getInstance().getUser_2() != null) {
			map.put("myuserId",App.getInstance().getUser_2().userId);
		}
		
		map.put("isOtherUser","1");
		showProgressDialog();
		UserManager.getInstance().getUserInfo(context, map,new ServiceCallback<CommonResult<User>>() {
			
			@Override
			public void error(String msg) {
				hideProgressDialog();
			}
			
			@Override
			public void done(int what, CommonResult<User> obj, String res) {
				hideProgressDialog();
				
				// Replaces user as well, so later taps use the fresher profile.
				if (obj != null && obj.data != null) {
					user = obj.data;
					
					attention = obj.data.attention;
					if (!TextUtils.isEmpty(obj.data.attention)) {
						if ("0".equals(obj.data.attention)) {
							// 未关注
							img_left.setImageResource(R.drawable.btn_follow_select);
						} else if ("1".equals(obj.data.attention)) {
							// 已关注
							img_left.setImageResource(R.drawable.btn_following_select);
						} else {
							img_left.setImageResource(R.drawable.btn_follow_each_other_select);
						}
					}
					
					if (!TextUtils.isEmpty(obj.data.userApproveSingerChecked)) {
						// 音乐人认证
						if ("0".equals(obj.data.userApproveSingerChecked)) {
							img_rz.setVisibility(View.GONE);
						} else {
							img_rz.setVisibility(View.VISIBLE);
						}
					}
					
				}
			}
		});
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the share SDK's resources held for this activity.
		UMShareAPI.get(this).release();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results from other screens to the share SDK so it can complete its callbacks.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	
}

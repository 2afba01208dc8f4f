/*
 * An Android screen that shows server-supplied page text in a transparent WebView. onCreate reads
 * the "pageType" intent extra and maps it to a title and a numeric type code. It then calls
 * initView, which sets up the WebView and calls getData; getData sends the code as "type" and
 * loads the returned content into the view. A progress dialog stays up for the request and is
 * hidden on both success and error.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bm.api.UserManager;
import com.bm.base.BaseActivity;
import com.bm.entity.AgreementEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;

import java.util.HashMap;

public class AgreementAc extends BaseActivity implements View.OnClickListener {
	private Context context;
	private String pageType;
	private WebView webview;
	String strType = "";
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_agreement);
		context = this;
		
		// An absent or unrecognised pageType leaves the title unset and strType as its empty
		// default, which is still sent as the request type.
		pageType = getIntent().getStringExtra("pageType");
		
		if("RegistrAc".equals(pageType)){
			setTitleName("咕噜吧啦音乐网用户使用协议");
			// "RegistrAc" and "syxyInfo" both map to code "3", so both load the same agreement
			// content.
			strType = "3";
		}else if("desInfo".equals(pageType)){
			setTitleName("功能介绍");
			strType = "2";
		}else if("aboutInfo".equals(pageType)){
			setTitleName("联系我们");
			strType = "1";
		}else if("syxyInfo".equals(pageType)){
			setTitleName("咕噜吧啦音乐网用户使用协议");
			strType = "3";
		}else if("mzsmInfo".equals(pageType)){
			setTitleName("咕噜吧啦音乐网免责声明");
			strType = "4";
		}
		
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setIbRightImg(R.drawable.music);
		
	}
	
	@Override
	public void ibClickRight() {
		super.ibClickRight();
		
		Intent intent = new Intent(AgreementAc.this,PlayAc.class);
		startActivity(intent);
		  
	}
	
	/**
	 * 初始化试图
	 */
	private void initView() {
		
		webview = (WebView) this.findViewById(R.id.webview);
	       // Background color 0 is fully transparent, and alpha 0 on the background drawable hides
	       // it as well, so the layout behind shows through the page.
	       webview.setBackgroundColor(0);// 设置背景色    
           webview.getBackground().setAlpha(0);// 设置填充透明度 范围：0-255 
           
	       // Must run after webview is assigned, because the callback writes the fetched content
	       // into it.
	       getData();
	}
	
	/**
	 * 获取网络请求数据
	 */
	private void getData() {
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("type", strType);
		showProgressDialog();
		UserManager.getInstance().getCompanyMessage(context, map, new ServiceCallback<CommonResult<AgreementEntity>>() {

			@Override
			public void done(int what, CommonResult<AgreementEntity> obj, String res) {	
				// With no data the WebView stays blank, but the dialog is still hidden below.
				if (obj.data!=null) {
					Util.initViewWebData(webview, obj.data.companyMessageContent);
				}
				hideProgressDialog();
				
			}

			@Override
			public void error(String error) {
				hideProgressDialog();
				// The callback's error text is shown to the user as a dialog toast.
				dialogToast(error);
				
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onClick(View v) {
		v.getId();
	}

}

/*
 * About screen that shows the installed version, asks the server for the latest one and opens
 * agreement pages. When the screen is built, and again when the user taps ll_a, getNewVersion
 * fetches version data. If the server's version is newer, it stores the download URL and shows an
 * upgrade dialog that is given the handler and message code 1. The handler turns code 1 into
 * download(uploadUrl), so the URL must be stored before the dialog can fire. The other rows each
 * open AgreementAc with their own pageType extra.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.base.BaseActivity;
import com.bm.dialog.UtilDialog;
import com.bm.entity.VersionEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.util.UpdateUtil;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Tools;

import java.util.HashMap;

/**
 * 关于
 */
public class AboutAc extends BaseActivity implements View.OnClickListener {
	private Context context;
	private LinearLayout ll_a, ll_b,ll_c;
	TextView tv_a, tv_b, tv_cu, tv_code;
	/**
	 * Stays null until a version response with data arrives; download reads it only after that.
	 */
	String uploadUrl = null;
	private String versionCode = "";
	/**
	 * Message code 1 matches the code passed to UtilDialog.dialogVersion below, which ties the
	 * dialog's confirm path to the download.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				download(uploadUrl);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_about);
		setTitleName("关于我们");
		context = this;
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setIbRightImg(R.drawable.ic_center_disk);
	}
	
	@Override
	public void ibClickRight() {
		super.ibClickRight();
		Intent intent = new Intent(context,PlayAc.class);
		startActivity(intent);
	}

	public void initView() {
		tv_cu = findTextViewById(R.id.tv_cu);
		tv_code = findTextViewById(R.id.tv_code);
		ll_a = findLinearLayoutById(R.id.ll_a);
		ll_b = findLinearLayoutById(R.id.ll_b);
		ll_c = findLinearLayoutById(R.id.ll_c);
		tv_a = findTextViewById(R.id.tv_a);
		tv_b = findTextViewById(R.id.tv_b);
		ll_a.setOnClickListener(this);
		ll_b.setOnClickListener(this);
		ll_c.setOnClickListener(this);
		tv_a.setOnClickListener(this);
		tv_b.setOnClickListener(this);
		tv_cu.setText(getNullData(Tools.getVersionName(context)));
		// Checks for a newer version as soon as the screen opens, without any tap.
		getNewVersion(true);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// ll_a rechecks the version, and every other case opens AgreementAc with a different
		// pageType.
		switch (v.getId()) {
		case R.id.ll_a:
			getNewVersion(true);
			break;
		case R.id.ll_b:
			intent = new Intent(context, AgreementAc.class);
			intent.putExtra("pageType", "desInfo");
			startActivity(intent);
			break;
			case R.id.ll_c:
				intent = new Intent(context, AgreementAc.class);
				intent.putExtra("pageType", "aboutInfo");
				startActivity(intent);
				break;
		case R.id.tv_a:
			intent = new Intent(context, AgreementAc.class);
			intent.putExtra("pageType", "syxyInfo");
			startActivity(intent);
			break;
		case R.id.tv_b:
			intent = new Intent(context, AgreementAc.class);
			intent.putExtra("pageType", "mzsmInfo");
			startActivity(intent);
			break;
		}
	}

	/**
	 * 检查新版本
	 */
	public void getNewVersion(boolean isGetCode) {
		HashMap<String, String> map = new HashMap<>();
		map.put("type", "1");		
		UserManager.getInstance().getVersion(context, map, new ServiceCallback<CommonResult<VersionEntity>>() {

			@Override
			public void done(int what, CommonResult<VersionEntity> obj, String res) {
				// Runs on both success and error, so any progress dialog is closed either way.
				hideProgressDialog();
				// With no data, neither field changes and tv_code keeps its previous text.
				if (obj.data != null) {
					versionCode = obj.data.version;
                    uploadUrl = obj.data.andoridPath;
					// Versions are compared as integers after removing dots: "2.0.1" becomes 201
					// and "2.0.0" becomes 200, so 201 > 200 offers the upgrade.
					int serverCode = getNullIntData(obj.data.version.replace(".", ""));
					int code = getNullIntData(Tools.getVersionName(context).replace(".", ""));
					if (serverCode > code) {
						tv_code.setText(versionCode);
						UtilDialog.dialogVersion(context, "升级到"+obj.data.version+"版", obj.data.content, "暂时不用", "马上更新", handler, 1);
					} else {
						tv_code.setText("已是最新版本");
					}
				}
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
			}
		});

	}
	/**
	 * 下载
	 */
	public void download(String url){
		UpdateUtil util = new UpdateUtil(context, handler);
		util.showDialog(url);
	}
}

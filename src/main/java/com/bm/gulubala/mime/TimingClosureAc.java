/*
 * Sleep-timer screen with six preset rows, a custom-time dialog and an "off" row. Choosing a
 * preset or a custom time saves the minutes under "time", sets isTimer and starts TimeService with
 * the same minutes; the "off" row stops that service. One marker shows the current choice: the
 * adapter's checked row (-1 for none), img_zdy for a custom time, or img_select for "off".
 * initView rebuilds that marker from the saved "time" and isTimer, and TimeService removes "time"
 * when it stops.
 */
package com.bm.gulubala.mime;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.base.BaseActivity;
import com.bm.base.adapter.TimeAdapter;
import com.bm.dialog.AddTimeDialog;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.garteren.tool.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class TimingClosureAc extends BaseActivity implements View.OnClickListener {
	private Context context;
	private ListView lv_msg;
	List<String> list  = new ArrayList<>(); 
	private TimeAdapter adapter;
	/**
	 * arrTime and times are parallel arrays: row i shows arrTime[i] and starts the timer for
	 * times[i] minutes, so both must keep the same length and order.
	 */
	private String[] arrTime = { "10分钟后", "20分钟后", "30分钟后", "45分钟后", "60分钟后","90分钟后" };
	private String[] times={"10","20","30","45","60","90"};
	private AddTimeDialog diaTime;
	private ImageView img_select;
	private ImageView img_zdy;
	private LinearLayout ll_custom;
	private LinearLayout ll_no_open;
	/**
	 * Counts how many presets equal the saved time; because the presets are distinct, it ends at 0
	 * or 1.
	 */
	int indexs=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_timing_closure);
		context = this;
		setTitleName("定时关闭");
		initView();
	}
	@Override
	public void ibClickRight() {
		super.ibClickRight();
		Intent intent = new Intent(context, PlayAc.class);
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		setIbRightImg(R.drawable.ic_center_disk);
	}
	public void initView(){
		img_zdy =findImageViewById(R.id.img_zdy);
		ll_no_open=findLinearLayoutById(R.id.ll_no_open);
		img_select =findImageViewById(R.id.img_select);
		lv_msg = (ListView) findViewById(R.id.lv_msg);
		adapter = new TimeAdapter(context, list);
		ll_custom=findLinearLayoutById(R.id.ll_custom);
		lv_msg.setAdapter(adapter);
		getData();
		// A saved time restores the checked preset row or the custom marker; without one,
		// img_select shows only if isTimer is on.
		if (!TextUtils.isEmpty(SharedPreferencesHelper.getString("time"))){
			img_select.setVisibility(View.GONE);
			img_zdy.setVisibility(View.GONE);

			// For example, a saved "45" matches index 3 and checks that row, while a custom "25"
			// matches none, so indexs stays 0 and the custom marker shows instead.
			for (int i = 0; i < times.length; i++) {
				if (SharedPreferencesHelper.getString("time").equals(times[i])){
					indexs++;
					adapter.setId(i);
					adapter.notifyDataSetChanged();
				}
			}
			if (indexs==0){
				img_zdy.setVisibility(View.VISIBLE);
				img_select.setVisibility(View.GONE);
				adapter.setId(-1);
				adapter.notifyDataSetChanged();
			}

		}else {
			img_zdy.setVisibility(View.GONE);
			if (SharedPreferencesHelper.getBoolean("isTimer")){
				img_select.setVisibility(View.VISIBLE);
			}else {
				img_select.setVisibility(View.GONE);
			}
			adapter.setId(-1);
			adapter.notifyDataSetChanged();
		}
		ll_custom.setOnClickListener(this);
		ll_no_open.setOnClickListener(this);
		// The dialog is built once here and reused on every ll_custom tap.
		diaTime=new AddTimeDialog(context, new AddTimeDialog.CancleClick() {
			@Override
			public void click(View arg) {
				diaTime.dismiss();
			}

			@Override
			public void clickConform(String arg) {
				// The dialog's string is saved and sent unchanged, and TimeService parses it as
				// whole minutes, so it must be numeric.
				Intent intent = new Intent(context, TimeService.class);
				SharedPreferencesHelper.saveString("time",arg);
				intent.putExtra("time", arg);
				startService(intent);
				SharedPreferencesHelper.saveBoolean("isTimer", true);
				img_zdy.setVisibility(View.VISIBLE);
				img_select.setVisibility(View.GONE);
				adapter.setId(-1);
				adapter.notifyDataSetChanged();
				diaTime.dismiss();
			}
		});
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Starting the service again replaces any pending countdown, because TimeService
				// cancels its previous task before scheduling a new one.
				Intent intent = new Intent(context, TimeService.class);
				SharedPreferencesHelper.saveString("time",times[i]);
				intent.putExtra("time", times[i]);
				startService(intent);
				SharedPreferencesHelper.saveBoolean("isTimer", true);
				img_zdy.setVisibility(View.GONE);
				img_select.setVisibility(View.GONE);
				adapter.setId(i);
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * Fills the adapter's list from arrTime. It runs before any row can be clicked, so row
	 * positions line up with times.
	 */
	public void getData() {
		for (int i = 0; i < arrTime.length; i++) {
			list.add(arrTime[i]);
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_close:
			// This case only flips isTimer and the markers. Turning it off does not stop
			// TimeService, but the pending task then skips the pause because it checks isTimer.
			if (!SharedPreferencesHelper.getBoolean("isTimer")){
				SharedPreferencesHelper.saveBoolean("isTimer", true);
				if (img_select.getVisibility() == View.GONE) {
					img_select.setVisibility(View.VISIBLE);
					img_select.setImageResource(R.drawable.ic_close_ok);
					adapter.setId(-1);
					adapter.notifyDataSetChanged();
					img_zdy.setVisibility(View.GONE);
				}
			}else {
				SharedPreferencesHelper.saveBoolean("isTimer", false);
				SharedPreferencesHelper.remove("time");
				img_zdy.setVisibility(View.GONE);
				adapter.setId(-1);
				adapter.notifyDataSetChanged();
				if (img_select.getVisibility() == View.VISIBLE) {
					img_select.setVisibility(View.GONE);
					adapter.setId(-1);
					adapter.notifyDataSetChanged();
					img_zdy.setVisibility(View.GONE);
				} 
			}
			break;
		case R.id.ll_no_open:
			// Choosing "off" stops the timer, removes the saved time and sets isTimer true while
			// img_select is hidden.
			stopService(new Intent(context, TimeService.class));
			SharedPreferencesHelper.remove("time");
			if (img_select.getVisibility() == View.GONE) {
				SharedPreferencesHelper.saveBoolean("isTimer", true);
				img_select.setVisibility(View.VISIBLE);
				img_select.setImageResource(R.drawable.ic_close_ok);
				adapter.setId(-1);
				adapter.notifyDataSetChanged();
				img_zdy.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_custom:
			diaTime.show();
			break;

		default:
			break;
		}
	}
	/**
	 * Looks for serviceName, a fully qualified class name, among at most 40 running services;
	 * newer Android versions return only this app's own services.
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}
}

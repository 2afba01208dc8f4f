/*
 * Two helpers that inflate a full-width drop-down PopupWindow under an anchor view and report the
 * user's pick to a Handler as a Message. The first shows a two-option sort choice whose labels and
 * highlighted option come from the fid string, and it swaps an arrow icon on mview while open. The
 * second shows a two-row list and makes mview visible while open. Both restore mview from their
 * OnDismissListener, so tapping outside and picking an option both undo the change.
 */
package com.garteren.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.bm.entity.Model;
import com.bm.gulubala.R;

import java.util.List;

public class PopupUtil {
	/**显示弹出窗口
	 * @param context
	 * @param parent
	 * @param handler
	 * @param mview
	 */
	public static void showPopupWindow(final Context context, View parent,final Handler handler, final int code, final View mview, String fid) {
		// 创建一个PopuWidow对象
			View view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.music_pop, null);
			final TextView tvTime=(TextView) view.findViewById(R.id.tv_time);
			final TextView tvHot=(TextView) view.findViewById(R.id.tv_hot);
			final String[] strTypeNameOne={"时间","热度"};
			final String[] strTypeNameTwo={"原创","翻唱"};
			// "RankingListAc" is 13 characters long. For fid "RankingListAc1", the character at
			// index 13 is "1", and removing it leaves "RankingListAc", so the original/cover
			// labels are used. The suffix after that prefix then picks the highlighted option,
			// with "1" meaning the second one.
			if (fid.length()>13&&"RankingListAc".equals(fid.replace(fid.substring(13, 14),""))) {
				if ("1".equals(fid.replace("RankingListAc", ""))) {
					tvTime.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
					tvTime.setBackgroundResource(0);
					tvHot.setTextColor(context.getResources().getColor(R.color.white));
					tvHot.setBackgroundResource(R.drawable.shape_corner_indx);
				}else {
					tvTime.setTextColor(context.getResources().getColor(R.color.white));
					tvTime.setBackgroundResource(R.drawable.shape_corner_indx);
					tvHot.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
					tvHot.setBackgroundResource(0);
				}
				tvTime.setText(strTypeNameTwo[0]);
				tvHot.setText(strTypeNameTwo[1]);
			}else {
				// Any other fid gets the time/popularity labels. "IndexFm1" highlights the second
				// option, while any other value, including a bare "IndexFm", highlights the first.
				if ("1".equals(fid.replace("IndexFm", ""))) {
					tvTime.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
					tvTime.setBackgroundResource(0);
					tvHot.setTextColor(context.getResources().getColor(R.color.white));
					tvHot.setBackgroundResource(R.drawable.shape_corner_indx);
				}else {
					tvTime.setTextColor(context.getResources().getColor(R.color.white));
					tvTime.setBackgroundResource(R.drawable.shape_corner_indx);
					tvHot.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
					tvHot.setBackgroundResource(0);
				}
				tvTime.setText(strTypeNameOne[0]);
				tvHot.setText(strTypeNameOne[1]);
			}

			final PopupWindow popupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// 需要设置一下此参数，点击外边可消失
			popupWindow.setFocusable(true);
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
			// 设置一个透明的背景，不然无法实现点击弹窗外，弹窗消失
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			// 设置弹出窗体的动画效果
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
			//要为popWindow设置一个背景才有效
			//设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
			popupWindow.showAsDropDown(parent,0,3);
			// Passing 0 sets the drop-down icon on mview for as long as the popup is shown. mview
			// must be an ImageView, or the cast in backgroundAlpha throws.
			backgroundAlpha(mview, 0);
			//监听窗口的消失
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(mview, 1);
				}
			});
			tvTime.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The highlight is updated before the window is dismissed. The first option
					// sends what=1 and the second sends what=0, the reverse of their order on
					// screen.
					tvTime.setTextColor(context.getResources().getColor(R.color.white));
					tvTime.setBackgroundResource(R.drawable.shape_corner_indx);
					tvHot.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
					tvHot.setBackgroundResource(0);
					Message msg=new Message();
					msg.what=1;
					handler.sendMessage(msg);
					popupWindow.dismiss();
				}
			});
			
			tvHot.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tvTime.setTextColor(context.getResources().getColor(R.color.fm_mine_nickname));
					tvTime.setBackgroundResource(0);
					tvHot.setTextColor(context.getResources().getColor(R.color.white));
					tvHot.setBackgroundResource(R.drawable.shape_corner_indx);
					Message msg=new Message();
					msg.what=0;
					handler.sendMessage(msg);
					popupWindow.dismiss();
				}
			});

		
	}
	
	public static void showPopupWindow(Activity ac,final Context context,List<Model> list, View parent,final Handler handler, final int code, final View mview) {
		// 创建一个PopuWidow对象
			View view = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_list_msg_pop, null);

			// Same window setup as the sort popup, but with a y offset of 1 pixel instead of 3 and
			// a visibility toggle in place of the arrow icon.
			final PopupWindow popupWindow = new PopupWindow(view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			// 需要设置一下此参数，点击外边可消失
			popupWindow.setFocusable(true);
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
			// 设置一个透明的背景，不然无法实现点击弹窗外，弹窗消失
			popupWindow.setBackgroundDrawable(new ColorDrawable(0));
			// 设置弹出窗体的动画效果
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
			//要为popWindow设置一个背景才有效
			//设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
			popupWindow.showAsDropDown(parent,0,1);
			backgroundAlphaTwo(mview, 0);
			//监听窗口的消失
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlphaTwo(mview, 1);
				}
			});
			LinearLayout ll_a=(LinearLayout) view.findViewById(R.id.ll_a);
			LinearLayout ll_b=(LinearLayout) view.findViewById(R.id.ll_b);
			ll_a.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg=new Message();
					// Both rows send the caller's code as what, so the receiving Handler tells
					// them apart only by arg1: 0 for ll_a, 1 for ll_b.
					msg.what=code;
					msg.arg1=0;
					handler.sendMessage(msg);
					if (popupWindow!=null) {
						popupWindow.dismiss();
					}
				}
			});
			ll_b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg=new Message();
					msg.what=code;
					msg.arg1=1;
					handler.sendMessage(msg);
					if (popupWindow!=null) {
						popupWindow.dismiss();
					}
				}
			});
		
	}
	
	/**
	 * 箭头动画处理
	 * @param mview
	 * @param b
	 */
	public static void backgroundAlpha(View mview, int b){
		// Any value other than 0 selects the drop-up icon; the dismiss listener passes 1.
		if (b==0) {
			((ImageView)mview).setImageResource(R.drawable.icon_dropdown);
		} else {
			mview = (ImageView) mview;
			((ImageView)mview).setImageResource(R.drawable.icon_dropup);
		}
	}

	/**
	 * 箭换一批处理
	 * @param mview
	 * @param b
	 */
	public static void backgroundAlphaTwo(View mview, int b){
		// 0 shows mview, and any other value hides it with GONE, so it takes no layout space once
		// the popup is dismissed.
		if (b==0) {
			mview.setVisibility(View.VISIBLE);
		} else {
			mview.setVisibility(View.GONE);
		}
	}

}

/*
 * Binds a list of User records into two-column grid cells that show an avatar, nickname, fan and
 * work counts, a singer badge and a follow button. getView reuses each cell's ViewHolder, but it
 * fills in data only while the shared preference isRefreshUser is true, and it clears that flag
 * when it binds position 3. A tap on the follow button either calls the OnSeckillClick listener at
 * once or first shows a ThreeButtonCleanDialog whose first button calls it. The listener gets the
 * position and a code for the follow state that was tapped.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.User;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.tool.SharedPreferencesHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注人适配器
 */
public class OfficialGridAdapterForPerson extends BaseAdapter {
	List<User> list = new ArrayList<>();
	Context context;

	public OfficialGridAdapterForPerson(Context context, List<User> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Receives follow-button taps: position is the index passed to getView, and type is "1", "2"
	 * or "3" as chosen in the click handler inside getView.
	 */
	public interface OnSeckillClick {
		public void onSeckillClick(int position, String type);
	}

	private OnSeckillClick onSeckillClick;

	/**
	 * Must be called before the user can tap a follow button, because the click handlers call the
	 * listener without a null check.
	 */
	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_sela_list, null);
			holder.frame_show = (LinearLayout) view
					.findViewById(R.id.frame_show);
			holder.ivList = (ImageView) view.findViewById(R.id.iv_list);
			holder.ivType = (ImageView) view.findViewById(R.id.iv_type);
			holder.ivGz = (ImageView) view.findViewById(R.id.iv_gz);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_fs = (TextView) view.findViewById(R.id.tv_fs);
			holder.tv_zp = (TextView) view.findViewById(R.id.tv_zp);
			view.setTag(holder);
			// Half of the screen width less 36dp, so two cells fit per row; if the screen is
			// 1080px and dp2px(36) returns 108, each cell is (1080 - 108) / 2 = 486px. The width
			// is set only on a newly inflated view, and recycled views keep the width they were
			// given.
			int itemWidth = (Util.getScreenSize(context)[0] - Util.dp2px(36,
					context)) / 2;
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(param);

		}

		// 只有需要刷新关注列表时才绑定数据
		if (SharedPreferencesHelper.getBoolean("isRefreshUser")) {
			// Clearing the flag here does not stop this call from binding position 3. Every later
			// call skips binding until the flag is true again, and returns either a recycled view
			// showing what it last held or an empty freshly inflated layout.
			if (i==3){
				SharedPreferencesHelper.saveBoolean("isRefreshUser", false);
			}

			if (list != null && list.size() > 0) {

				final User entity = list.get(i);

				// The tag remembers the URL already loaded so rebinding the same user does not
				// reload the avatar. A null userHeadlink is always loaded.
				if (entity.userHeadlink == null || !entity.userHeadlink.equals(holder.ivList.getTag())) {
					ImageLoader.getInstance().displayImage(entity.userHeadlink,
							holder.ivList, App.getInstance().getHeadImageOptions());
					holder.ivList.setTag(entity.userHeadlink);
				}

				holder.tv_name.setText(entity.userNickname);
				holder.tv_fs.setText("粉丝:" + entity.userFansCount);
				holder.tv_zp.setText("作品:" + entity.mySongCount);
				// Only three targetAttention/attention pairs pick an icon: 1/1 gives gz2, 0/0
				// gives gz and 0/1 gives gz3. Any other pair, such as 1/0 or a null value, leaves
				// whatever image the recycled view already had.
				if ("1".equals(entity.targetAttention)) {
					if ("1".equals(entity.attention)) {
						holder.ivGz.setImageResource(R.drawable.gz2_bg_selecter);
					}
				} else if ("0".equals(entity.targetAttention)) {
					if ("0".equals(entity.attention)) {
						holder.ivGz.setImageResource(R.drawable.gz_bg_selecter);
					} else if ("1".equals(entity.attention)) {
						holder.ivGz.setImageResource(R.drawable.gz3_bg_selecter);
					}
				}
				// Any value other than "0", including null, shows the badge.
				if ("0".equals(entity.userApproveSingerChecked)) {
					holder.ivType.setVisibility(View.GONE);
				} else {
					holder.ivType.setVisibility(View.VISIBLE);
				}

				// The listener is replaced on each bind, so it acts on the entity bound last to
				// this cell. Pairs 1/1 and 0/1 ask for confirmation and then report "1" or "3",
				// the pair 0/0 reports "2" at once, and any other pair does nothing.
				holder.ivGz.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if ("1".equals(entity.targetAttention)) {
							if ("1".equals(entity.attention)) {

								// A null nickname becomes an empty string so the prompt never
								// contains the text null.
								buttonDialog = new ThreeButtonCleanDialog(context)
										.setTwoButtonText(
												"是否取消对"
														+ (entity.userNickname == null ? ""
														: entity.userNickname) + "的关注?")
										.setFirstButtonText("取消关注")
										.setBtn1Listener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												onSeckillClick.onSeckillClick(i,
														"1");
											}
										}).autoHide();
								buttonDialog.show();

							}
						} else if ("0".equals(entity.targetAttention)) {
							if ("0".equals(entity.attention)) {
								onSeckillClick.onSeckillClick(i, "2");
							} else if ("1".equals(entity.attention)) {
								buttonDialog = new ThreeButtonCleanDialog(context)
										.setTwoButtonText(
												"是否取消对"
														+ (entity.userNickname == null ? ""
														: entity.userNickname) + "的关注?")
										.setFirstButtonText("取消关注")
										.setBtn1Listener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												onSeckillClick.onSeckillClick(i,
														"3");
											}
										}).autoHide();
								buttonDialog.show();

							}
						}

					}
				});
			}
		}
		return view;
	}

	class ViewHolder {
		LinearLayout frame_show;
		ImageView ivList;
		ImageView ivGz;
		TextView tv_name;
		TextView tv_fs;
		TextView tv_zp;
		ImageView ivType;
	}

	/**
	 * Holds the most recently created confirm dialog; each tap that needs confirmation replaces
	 * it.
	 */
	private ThreeButtonCleanDialog buttonDialog;
}

/*
 * Shows users from a SongEntity list in item_seach_yh rows, each with a nickname, a round avatar
 * and a follow-state button. The avatar comes from a local PNG cache when one exists. Otherwise it
 * loads from userHeadlink, which also queues a download through DownLoadUtils. The attention code
 * sets both the button's image and what a tap does: codes 2 and 1 open a ThreeButtonCleanDialog
 * whose first button reports "1" or "3" to OnSeckillClick, and code 0 reports "2" at once. The
 * button is hidden on the row of the user returned by App.getUser_2.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.dialog.ThreeButtonCleanDialog;
import com.bm.entity.SongEntity;
import com.bm.gulubala.R;
import com.bm.util.DownLoadUtils;
import com.garteren.tool.FileUtil;
import com.garteren.widget.RoundImageView60dip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SeachYHAdapter extends BaseAdapter {
	List<SongEntity> list = new ArrayList<SongEntity>();

	Context context;

	private OnSeckillClick onSeckillClick;
	
	/**
	 * Holds the latest confirmation dialog. Each tap on a row with code 2 or 1 replaces it with a
	 * new one.
	 */
	ThreeButtonCleanDialog buttonDialog;

	public void setOnSeckillClick(OnSeckillClick onSeckillClick) {
		this.onSeckillClick = onSeckillClick;
	}

	public SeachYHAdapter(Context context, List<SongEntity> list) {
		this.context = context;
		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_seach_yh, null);

			holder.rimYh = (RoundImageView60dip) convertView
					.findViewById(R.id.rim_yh);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ivDd = (ImageView) convertView.findViewById(R.id.iv_dd);

			convertView.setTag(holder);
		}

		// Declared final so the click listeners below can read this row's attention code and
		// nickname when they are tapped.
		final SongEntity entity = list.get(position);

		holder.tvTitle.setText(entity.userNickname);
		// The avatar view's tag holds the last head link shown in it, so a recycled row showing
		// the same user is not reloaded. A null userHeadlink is always loaded.
		if (entity.userHeadlink == null || !entity.userHeadlink.equals(holder.rimYh.getTag())) {
			if (FileUtil.isFileHavePicsForCache(entity.userId)) {
				// Load the locally cached avatar
				StringBuilder sbb = new StringBuilder();
				sbb.append("file:///")
						.append(Environment.getExternalStorageDirectory()
								.getAbsolutePath()).append("/gulubala/pictures/")
						.append(entity.userId).append(".png");
				ImageLoader.getInstance().displayImage(sbb.toString(),
						holder.rimYh, App.getInstance().getSongImageOptions());
			} else {
				ImageLoader.getInstance().displayImage(entity.userHeadlink,
						holder.rimYh, App.getInstance().getHeadImageOptions());
				// The string sent for download is the head link, then "!w400;", then the userId.
				DownLoadUtils.downloadPic(entity.userHeadlink + "!w400;" + entity.userId);
			}
			// The tag is recorded only after a load has started, so the check above skips this
			// link the next time the view is bound.
			holder.rimYh.setTag(entity.userHeadlink);
		}
		
		// Code 2 maps to gz2, 1 to gz3 and 0 to gz. Any other value leaves whatever icon the
		// recycled row already had.
		if ("2".equals(entity.attention)) {
			holder.ivDd.setImageResource(R.drawable.gz2_bg_selecter);
		}else if ("1".equals(entity.attention)) {
			holder.ivDd.setImageResource(R.drawable.gz3_bg_selecter);
		}else if ("0".equals(entity.attention)) {
			holder.ivDd.setImageResource(R.drawable.gz_bg_selecter);
		}
		
		// With no logged-in user this block is skipped, and the button keeps its previous
		// visibility.
		if (App.getInstance().getUser_2()!=null) {
			if (entity.userId.equals(App.getInstance().getUser_2().userId)) {
				holder.ivDd.setVisibility(View.GONE);
			}else{
				holder.ivDd.setVisibility(View.VISIBLE);
			}
		}
		

		holder.ivDd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("2".equals(entity.attention)) {
					// The prompt embeds the nickname and shows a null nickname as empty text. The
					// dialog is set to autoHide before it is shown.
					buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("是否取消对"+(entity.userNickname == null ? "" : entity.userNickname)+"的关注?")
							.setFirstButtonText("取消关注")
							.setBtn1Listener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									onSeckillClick.onSeckillClick(position,"1");
								}
							}).autoHide();
					buttonDialog.show();
				}else if ("1".equals(entity.attention)) {
					// Same confirmation as the branch above, but the first button reports "3"
					// instead of "1".
					buttonDialog = new ThreeButtonCleanDialog(context).setTwoButtonText("是否取消对"+(entity.userNickname == null ? "" : entity.userNickname)+"的关注?")
							.setFirstButtonText("取消关注")
							.setBtn1Listener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									onSeckillClick.onSeckillClick(position,"3");
								}
							}).autoHide();
					buttonDialog.show();
				}else if ("0".equals(entity.attention)) {
					// Code 0 needs no confirmation, so the listener is called directly.
					onSeckillClick.onSeckillClick(position,"2");
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		RoundImageView60dip rimYh;

		TextView tvTitle;

		ImageView ivDd;

	}

	public interface OnSeckillClick {
		void onSeckillClick(int position, String type);
	}
}

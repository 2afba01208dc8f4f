/*
 * Renders MessageEntity rows for a message list in one shared layout, toggling which sub-layout
 * and markers are visible. The mode comes from the static MessageAc.flag, read at bind time. With
 * "0", rows are system notices with HTML content. With any other value, pushNewsType picks the row
 * kind: a notice with a picture ("1"), a song card ("2"), or a song-list card (anything else
 * non-empty). noti swaps in a new list and triggers a rebind of the visible rows.
 */
package com.bm.base.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.MessageEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.MessageAc;
import com.garteren.widget.RoundImageView60dip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消息中心适配器
 */
public class Message2Adapter extends BaseAd<MessageEntity> {

	/**
	 * Kept so noti can hand the same context back to setActivity when the list is replaced.
	 */
	private Context context;

	public Message2Adapter(Context context, List<MessageEntity> list) {
		setActivity(context, list);
		this.context = context;
	}

	/**
	 * notifyDataSetChanged makes the list view call setConvertView again, so the new list and the
	 * current MessageAc.flag take effect.
	 */
	public void noti(List<MessageEntity> list) {
		setActivity(context, list);
		notifyDataSetChanged();
	}

	@Override
	protected View setConvertView(View convertView, int position) {
		ItemView itemView = null;
		// A fresh row is inflated and its children cached in the tag; a recycled row reuses that
		// cached ItemView.
		if (convertView == null) {
			itemView = new ItemView();
			convertView = mInflater.inflate(R.layout.item_list_message, null);

			itemView.iv_red = (ImageView) convertView.findViewById(R.id.iv_red);
			itemView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			itemView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			itemView.rv_head = (RoundImageView60dip) convertView.findViewById(R.id.rv_head);
			itemView.view_a = (View) convertView.findViewById(R.id.view_a);
			itemView.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
			itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);

			itemView.img_song_pic = (ImageView) convertView.findViewById(R.id.img_song_pic);
			itemView.tv_one_title = (TextView) convertView.findViewById(R.id.tv_one_title);
			itemView.tv_song_two_title = (TextView) convertView.findViewById(R.id.tv_song_two_title);
			itemView.tv_song_one_title = (TextView) convertView.findViewById(R.id.tv_song_one_title);

			itemView.ll_b = (LinearLayout) convertView.findViewById(R.id.ll_b);
			itemView.ll_a = (LinearLayout) convertView.findViewById(R.id.ll_a);

			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		// Each branch below sets ll_a and ll_b both ways, because a reused row may still show the
		// other layout from its previous item.
		if (mList.size() != 0) { // 不为空。
			MessageEntity info = mList.get(position);
			itemView.tv_time.setText(getNullData(info.systemNewsTime));
			MessageAc intance = MessageAc.intance;

			// Because the flag is read here, changing it only affects rows when they are next
			// bound.
			if ("0".equals(MessageAc.flag)){
				itemView.view_a.setVisibility(View.VISIBLE);
				itemView.img_pic.setVisibility(View.GONE);

				itemView.ll_a.setVisibility(View.GONE);
				itemView.ll_b.setVisibility(View.VISIBLE);

				itemView.tv_title.setText(getNullData(info.systemNewsTitle));

				// Html.fromHtml turns the notice's markup into styled text, while push notices
				// below are shown as plain text.
				itemView.tv_content.setText(Html.fromHtml(getNullData(info.systemNewsContent)));


				// checkRead "0" shows the iv_pic marker and any other non-empty value hides it. An
				// empty value leaves the marker as the reused row had it.
				if (!TextUtils.isEmpty(info.checkRead)){
					if ("0".equals(info.checkRead)){
						itemView.iv_pic.setVisibility(View.VISIBLE);
					}else{
						itemView.iv_pic.setVisibility(View.GONE);
					}
				}

			}else {

				itemView.view_a.setVisibility(View.GONE);
				itemView.img_pic.setVisibility(View.VISIBLE);

				// An empty pushNewsType skips all updates, so layouts, texts and images stay as
				// the reused row had them; only the time is refreshed.
				if (!TextUtils.isEmpty(info.pushNewsType)){

					// Type "1" reuses the title/content layout of system notices and adds the
					// imgPath picture in img_pic.
					if ("1".equals(info.pushNewsType)){
						if (!TextUtils.isEmpty(info.checkRead)){
							if ("0".equals(info.checkRead)){
								itemView.iv_pic.setVisibility(View.VISIBLE);
							}else{
								itemView.iv_pic.setVisibility(View.GONE);
							}
						}
						itemView.ll_b.setVisibility(View.VISIBLE);
						itemView.ll_a.setVisibility(View.GONE);

						itemView.tv_title.setText(getNullData(info.systemNewsTitle));
						itemView.tv_content.setText(getNullData(info.systemNewsContent));

						ImageLoader.getInstance().displayImage(info.imgPath, itemView.img_pic, App.getInstance().getSongImageOptions());
					}else if ("2".equals(info.pushNewsType)){

						// Type "2" marks unread with iv_red instead of iv_pic and fills the card
						// from songTitle, songSinger and songCoverLink.
						if (!TextUtils.isEmpty(info.checkRead)){
							if ("0".equals(info.checkRead)){
								itemView.iv_red.setVisibility(View.VISIBLE);
							}else{
								itemView.iv_red.setVisibility(View.GONE);
							}
						}

						itemView.ll_a.setVisibility(View.VISIBLE);
						itemView.ll_b.setVisibility(View.GONE);

						itemView.tv_one_title.setText(getNullData(getNullData(info.systemNewsTitle)));
						itemView.tv_song_one_title.setText(getNullData(getNullData(info.songTitle)));
						itemView.tv_song_two_title.setText(getNullData(getNullData(info.songSinger)));
						ImageLoader.getInstance().displayImage(info.songCoverLink, itemView.img_song_pic, App.getInstance().getSongSheetImageOptions());
					}
					else {

						// Unlike the branches above, an empty or null checkRead here also hides
						// iv_red, since only an exact "0" shows it.
						if ("0".equals(info.checkRead)){
							itemView.iv_red.setVisibility(View.VISIBLE);
						}else{
							itemView.iv_red.setVisibility(View.GONE);
						}

						itemView.ll_a.setVisibility(View.VISIBLE);
						itemView.ll_b.setVisibility(View.GONE);
						itemView.tv_one_title.setText(getNullData(getNullData(info.systemNewsTitle)));
						itemView.tv_song_one_title.setText(getNullData(getNullData(info.songlistTitle)));
						// The second line is "by " followed by the nickName, under the
						// songlistTitle, with songlistCoverLink as the cover.
						itemView.tv_song_two_title.setText("by "+getNullData(getNullData(info.nickName)));

						ImageLoader.getInstance().displayImage(info.songlistCoverLink, itemView.img_song_pic, App.getInstance().getSongSheetImageOptions());
					}

				}
			}
		}
		return convertView;
	}

	private class ItemView {
		private ImageView iv_red,img_pic,img_song_pic,iv_pic;
		private TextView tv_content,tv_title,tv_time,tv_song_two_title,tv_song_one_title,tv_one_title;
		private RoundImageView60dip rv_head;
		private LinearLayout ll_a,ll_b;
		private View view_a;
	}
}

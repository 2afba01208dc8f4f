/*
 * Binds message rows exactly like a flag/pushNewsType-driven message adapter, and adds htmlWebPic
 * for HTML that embeds remote images. htmlWebPic parses on a new thread, downloading each image
 * through an ImageGetter and sizing it to half the screen width. It then posts the styled text
 * with what 18 to handler, which writes it into itemView's content TextView. Because itemView is a
 * field, that target is the holder of whichever row setConvertView bound last.
 */
package com.bm.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.app.App;
import com.bm.base.BaseAd;
import com.bm.entity.MessageEntity;
import com.bm.gulubala.R;
import com.bm.gulubala.mime.MessageAc;
import com.bm.util.Util;
import com.garteren.widget.RoundImageView60dip;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 消息中心适配器
 */
public class MessageAdapter extends BaseAd<MessageEntity> {

	/**
	 * Used by noti and by htmlWebPic, which casts it to Activity for window metrics, so htmlWebPic
	 * needs an Activity context.
	 */
	private Context context;

	public MessageAdapter(Context context, List<MessageEntity> list) {
		setActivity(context, list);
		this.context = context;
	}

	/**
	 * Replaces the list through setActivity and asks the list view to rebind its visible rows.
	 */
	public void noti(List<MessageEntity> list) {
		setActivity(context, list);
		notifyDataSetChanged();
	}

	/**
	 * Shared across binds: each setConvertView call overwrites it, and handler later writes into
	 * whatever it holds.
	 */
	ItemView itemView = null;
	@Override
	protected View setConvertView(View convertView, int position) {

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

			// "0" means system notices with HTML content; any other value hands the row kind to
			// pushNewsType.
			if ("0".equals(MessageAc.flag)){
				itemView.view_a.setVisibility(View.VISIBLE);
				itemView.img_pic.setVisibility(View.GONE);

				itemView.ll_a.setVisibility(View.GONE);
				itemView.ll_b.setVisibility(View.VISIBLE);

				itemView.tv_title.setText(getNullData(info.systemNewsTitle));

				itemView.tv_content.setText(Html.fromHtml(getNullData(info.systemNewsContent)));
				Log.e("歌曲资源", "setConvertView: "+info.systemNewsContent);

				// checkRead "0" shows iv_pic and any other non-empty value hides it; an empty
				// value leaves it as the reused row had it.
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

				// With an empty pushNewsType only the time is refreshed, and the rest of the row
				// keeps its previous contents.
				if (!TextUtils.isEmpty(info.pushNewsType)){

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

						// Type "2" marks unread with iv_red and fills the song card from
						// songTitle, songSinger and songCoverLink.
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

						// For song-list rows an empty checkRead also hides iv_red, since only an
						// exact "0" shows it.
						if ("0".equals(info.checkRead)){
							itemView.iv_red.setVisibility(View.VISIBLE);
						}else{
							itemView.iv_red.setVisibility(View.GONE);
						}

						itemView.ll_a.setVisibility(View.VISIBLE);
						itemView.ll_b.setVisibility(View.GONE);

						itemView.tv_one_title.setText(getNullData(getNullData(info.systemNewsTitle)));
						itemView.tv_song_one_title.setText(getNullData(getNullData(info.songlistTitle)));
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

		private LinearLayout ll_a,ll_b;
		private RoundImageView60dip rv_head;
		private View view_a;
	}

	//处理网页上的图片
	public void htmlWebPic(String CONTwo){
		// Each call starts its own thread. The Message is obtained when the Runnable is built, on
		// the calling thread, and sent once parsing ends.
		Thread t = new Thread(new Runnable() {

			Message msg = handler.obtainMessage();

			@Override
			public void run() {

				// Html.fromHtml calls getDrawable once per img source while parsing, so every
				// image is downloaded synchronously on this worker thread.
				Html.ImageGetter imgGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {

						Drawable drawable = null;
						try {
							// A malformed source or failed read is caught and printed, and the
							// method then returns a null drawable.
							URL url = new URL(source);
							// If the stream can't be decoded, drawable stays null and is returned
							// as is.
							drawable = Drawable.createFromStream(url.openStream(), null);
							if (drawable == null) {
								return null;
							}

							// Width is always half the screen. For example, on a 1080×1920 screen
							// a converted picHeight of 600 gives bounds 540×600, while 2400 gives
							// 540×(1920/2400×1920) = 540×1536.
							WindowManager wm = ((Activity)context).getWindowManager();
							int screenWidth = wm.getDefaultDisplay().getWidth();
							int screenHeight = wm.getDefaultDisplay().getHeight();
							// The intrinsic height is passed through Util.dip2px before being
							// compared with the screen height.
							int picHeight = Util.dip2px(context,drawable.getIntrinsicHeight());

							if (screenHeight>picHeight){
								drawable.setBounds(0, 0, screenWidth / 2, picHeight);
							}else {
								// When picHeight is larger than screenHeight, the height is scaled
								// down by screenHeight / picHeight.
								drawable.setBounds(0, 0, screenWidth / 2, (int) (((float) screenHeight / picHeight) * screenHeight));
							}

						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return drawable;
					}
				};

				// Only the img tags are handled by imgGetter; the null tag handler leaves any
				// other unknown tags to Html's default handling.
				CharSequence CS = Html.fromHtml(CONTwo, imgGetter, null);
				Log.e("结果1", "run: "+CS );
				// 18 is the code handleMessage matches before touching the view.
				msg.what = 18;
				msg.obj = CS;
				handler.sendMessage(msg);
			}
		});

		t.start();

	}

	/**
	 * A Handler built without a Looper binds to the thread that constructs this adapter, so
	 * handleMessage runs there rather than on the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			if (msg.what == 18) {
				itemView.tv_content.setText((CharSequence) msg.obj);
			}
		}
	};
}

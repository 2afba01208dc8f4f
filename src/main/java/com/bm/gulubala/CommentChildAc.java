/*
 * Shows one comment at the top of a list of its replies, lets the user post a reply, and lets them
 * like or unlike the top comment or any reply. The pageType extra picks the variant: "Sing" uses
 * the song-comment fields and requests, and any other value uses the song-list ones. The header is
 * filled from the CommentEntity passed in the intent. Replies are fetched page by page into the
 * lists field that the adapter renders. Each like callback writes the returned count and state
 * either into commentInfo, followed by a header redraw, or into the tapped row, followed by an
 * adapter refresh.
 */
package com.bm.gulubala;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.CommentChildAcAdapter;
import com.bm.entity.CommentEntity;
import com.bm.entity.User;
import com.bm.gulubala.mime.LoginMainAc;
import com.bm.gulubala.mime.OthersPersonAc;
import com.bm.util.EditTextLimitTextWatcher;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Pager;
import com.garteren.widget.RoundImageView60dip;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own refresh/load-more delegate, its own click listener for the header and send
 * views, and the adapter's per-row like callback.
 */
public class CommentChildAc extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate,View.OnClickListener,CommentChildAcAdapter.OnSeckillClick {
	private ListView flvNew;
	private String pageType;
	private CommentEntity commentInfo;
	private BGARefreshLayout refreshloadmore;
	private Context context;
	private List<CommentEntity> lists = new ArrayList<CommentEntity>();
	private CommentChildAcAdapter adapter = null;
	/**
	 * The reply requests also hard-code pageSize "20", so this page size and those request values
	 * must be changed together.
	 */
	public Pager pager = new Pager(20);
	private LinearLayout llSend;
	private EditText etComment;
	private TextView tvSend;
	/**
	 * Warns when a space is typed and cuts the text back to maxNum as measured by
	 * Util.calculateLength. It runs alongside the EditTextLimitTextWatcher added in initView.
	 */
	TextWatcher mTextWatchers = new TextWatcher() {
		private int editStart, editEnd;
		private int maxNum = 400;
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {
			// Gets the character just before the cursor, which is normally the one just typed; a
			// space only raises a toast and stays in the text.
			int position = etComment.getSelectionStart() - 1;
			if (position >= 0) {
				char charAt = s.charAt(position);
				if (charAt == ' ') {
					App.toast("不能输入空格");
				}
			}
			editStart = etComment.getSelectionStart();
			editEnd = etComment.getSelectionEnd();

			// Detaches itself while it edits the text, so the delete and setText below don't call
			// this method again; it is re-attached at the end.
			etComment.removeTextChangedListener(mTextWatchers);
			int lengthBefore = s.length();

			if(!TextUtils.isEmpty(etComment.getText())){
				// With a plain cursor, each pass deletes the character before it. For example, a
				// cursor at 5 removes index 4 and moves to 4, repeating until the measured length
				// is at most 400.
				while (Util.calculateLength(s.toString()) > maxNum) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
			}

			// The text is rewritten and the cursor restored only when characters were actually
			// removed; this avoids moving the cursor on ordinary typing.
			if (s.length() != lengthBefore) {
				etComment.setText(s);
				etComment.setSelection(editStart);
			}

			etComment.addTextChangedListener(mTextWatchers);
		};
	};
	private TextView tv_comment;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.what;

		}
	};
	/**
	 * Id of the top comment whose replies are listed. setInitData sets it from songCommentId or
	 * songlistCommentId, depending on pageType.
	 */
	private String commentId;
	/**
	 * Row of the most recent like tap in the list, set by onSeckillClick. The like callbacks read
	 * it when isFlag is true; it is -1 until a row is tapped.
	 */
	private int index = -1;
	private RoundImageView60dip riv_yh;
	private TextView tv_name;
	private TextView tv_date;
	private TextView tv_content;
	private TextView tvDz;
	private TextView tv_dz;
	private LinearLayout ll_not_msg;
	/**
	 * These two ids are what the like and unlike requests send. onClick or onSeckillClick sets the
	 * right one just before each request.
	 */
	private String songlistCommentId = "";
	private String songCommentId = "";
	View header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_comment_child);
		context = this;
		// Compared against "Sing" throughout to choose which fields and which request to use.
		pageType = getIntent().getStringExtra("pageType");
		commentInfo = (CommentEntity) getIntent().getSerializableExtra("comment");
		setTitleName("查看评论");
		initView();
	}

	private void initView() {
		header = View.inflate(context, R.layout.lauout_ac_comment, null);
		riv_yh = (RoundImageView60dip) header.findViewById(R.id.riv_yh);
		tvDz = (TextView) header.findViewById(R.id.tv_dz);
		tvDz.setOnClickListener(this);
		refreshloadmore = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
		flvNew = (ListView) findViewById(R.id.flv_new);
		// The header is added before setAdapter below and passed as not selectable. Older Android
		// releases only accept header views added before the adapter is set.
		flvNew.addHeaderView(header,null,false);
		llSend = (LinearLayout)findViewById(R.id.ll_send);
		etComment = (EditText) findViewById(R.id.et_comment);
		tv_comment = findTextViewById(R.id.tv_comment);
		tvSend = (TextView) findViewById(R.id.tv_send);
		tv_name  = findTextViewById(R.id.tv_name);
		tv_date  = findTextViewById(R.id.tv_date);
		tv_content  = findTextViewById(R.id.tv_content);
		tv_dz  = findTextViewById(R.id.tv_dz);
		ll_not_msg = (LinearLayout)findViewById(R.id.ll_not_msg);

		refreshloadmore.setDelegate(this);
		refreshloadmore.setIsShowLoadingMoreView(true);
		refreshloadmore.setPullDownRefreshEnable(true);
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
		refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
		refreshloadmore.setRefreshViewHolder(refreshViewHolder);

		// Caps the input at 400 by this watcher's own measure; mTextWatchers is added as a second
		// watcher at the end of initView.
		EditTextLimitTextWatcher mTextWatcher = new EditTextLimitTextWatcher(context, etComment, 400, "您输入的内容已超过200字,请修改后发布");
		etComment.addTextChangedListener(mTextWatcher);

		riv_yh.setOnClickListener(this);
		etComment.setOnClickListener(this);
		tvSend.setOnClickListener(this);
		adapter = new CommentChildAcAdapter(context, lists,pageType);
		adapter.setOnSeckillClick(this);
		flvNew.setAdapter(adapter);
		// Fills the header from commentInfo and requests the first page of replies.
		setInitData(true);
		etComment.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so when Util.toLogin returns false the field
				// does not react to it.
				return !Util.toLogin(context);
			}
		});
		etComment.addTextChangedListener(mTextWatchers);
	}

	/**
	 * With isFlag true, also requests the reply page; the like callbacks pass false to redraw only
	 * the header. An isClick of "0" or empty shows the zan_a icon, and any other value shows
	 * btn_zan. Only the "Sing" branch loads the avatar image.
	 */
	private void setInitData(boolean isFlag) {
		if("Sing".equals(pageType)){
			if(commentInfo != null){
				commentId = commentInfo.songCommentId;
				ImageLoader.getInstance().displayImage(commentInfo.userHeadlink, riv_yh, App.getInstance().getHeadImageOptions());
				tv_name.setText(commentInfo.userNickname);
				tv_date.setText(commentInfo.songCommentTime);
				tv_content.setText(commentInfo.songCommentContent);
				etComment.setHint("回复" + commentInfo.userNickname + ":");
				tv_dz.setText(commentInfo.songCommentClickCount);
				if(!TextUtils.isEmpty(commentInfo.isClick)){
					if("0".equals(commentInfo.isClick)){
						tv_dz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_a, 0,0,0);
					}else{
						tv_dz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_zan, 0,0,0);
					}
				}else{
					tv_dz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_a, 0,0,0);
				}
				if(isFlag) {
					getSongCommentList(commentId);
				}
			}
		}else{
			if(commentInfo != null){
				if(!TextUtils.isEmpty(commentInfo.isClick)){
					if("0".equals(commentInfo.isClick)){
						tv_dz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_a, 0,0,0);
					}else{
						tv_dz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_zan, 0,0,0);
					}
				}else{
					tv_dz.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zan_a, 0,0,0);
				}
				commentId = commentInfo.songlistCommentId;
				etComment.setHint("回复" + commentInfo.userNickname + ":");
				tv_name.setText(commentInfo.userNickname);
				tv_date.setText(commentInfo.songlistCommentTime);
				tv_content.setText(commentInfo.songlistCommentContent);
				tv_dz.setText(commentInfo.songlistCommentClickCount);
				if(isFlag) {
					getSongListCommentList(commentId);
				}
			}
		}
	}

	/**
	 * Requests the next page of replies to a song comment. The current user id is sent only when
	 * someone is logged in. Once the pager reports the last page, only a toast is shown and no
	 * request is made.
	 */
	public void getSongCommentList(String songCommentId) {
		if(pager.isLastPage()){
			App.toast("没有更多了!");
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("songCommentId", songCommentId);
			if(App.getInstance().getUser_2()!=null){
				map.put("userId", App.getInstance().getUser_2().userId);
			}
			map.put("pageIndex", pager.nextPageToStr());
			map.put("pageSize", "20");
			showProgressDialog();
			UserManager.getInstance().getSongCommentList(context, map, new ServiceCallback<CommonListResult<CommentEntity>>() {
				@Override
				public void done(int what, CommonListResult<CommentEntity> obj, String res) {
					hideProgressDialog();
					// If data is null, the list and pager are left as they were.
					if (obj.data != null) {
						// The pager is only updated on the following line, so nextPage() still
						// names the page that was just requested. A value of 1 means a fresh load,
						// which replaces the old rows instead of appending to them.
						if(pager.nextPage() == 1){
							lists.clear();
						}
						// Records the received page and its item count, which advances the page
						// the next request will ask for.
						pager.setCurrentPage(pager.nextPage(), obj.data.size());
						if(obj.data.size()>0){
							lists.addAll(obj.data);
						}
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void error(String msg) {
					hideProgressDialog();
					dialogToast(msg);
				}
			});
		}
	}

	/**
	 * The song-list counterpart of getSongCommentList, with the same paging and list handling. It
	 * shows no progress dialog of its own, though its callbacks still call hideProgressDialog.
	 */
	public void getSongListCommentList(String songlistCommentId) {
		if(pager.isLastPage()){
			App.toast("没有更多了!");
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("songlistCommentId", songlistCommentId);
			if(App.getInstance().getUser_2()!=null){
				map.put("userId", App.getInstance().getUser_2().userId);
			}

			map.put("pageIndex", pager.nextPageToStr());
			map.put("pageSize", "20");
			UserManager.getInstance().getSongListCommentList(context, map, new ServiceCallback<CommonListResult<CommentEntity>>() {
				@Override
				public void done(int what, CommonListResult<CommentEntity> obj, String res) {
					hideProgressDialog();
					if (obj.data != null) {
						if(pager.nextPage() == 1){
							lists.clear();
						}
						pager.setCurrentPage(pager.nextPage(), obj.data.size());
						if(obj.data.size()>0) {
							lists.addAll(obj.data);
						}
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void error(String msg) {
					hideProgressDialog();
					dialogToast(msg);
				}
			});
		}
	}

	/**
	 * Posts a reply to the song comment. A user who is not logged in is sent to the login screen
	 * instead. Blank input is rejected, and the text is sent untrimmed, with replyCommentId set to
	 * the top comment. On success the box is cleared and the list is reloaded from page one. The
	 * toast adds the points value only when isaddpoint is "1".
	 */
	public void saveSongComment() {
		if(App.getInstance().getUser_2()==null){
			Intent intent = new Intent(context, LoginMainAc.class);
			startActivity(intent);
		}else{
			if(etComment.getText().toString().trim().length() == 0){
				dialogToast("请输入评论内容");
			}else{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", App.getInstance().getUser_2().userId);
				map.put("songId", commentInfo.songId);
				map.put("toUserId", commentInfo.userId);
				map.put("replyCommentId", commentInfo.songCommentId);
				map.put("songCommentContent", etComment.getText().toString());
				showProgressDialog();
				UserManager.getInstance().saveSongComment(context, map, new ServiceCallback<CommonResult<User>>() {
					@Override
					public void done(int what, CommonResult<User> obj, String res) {
						hideProgressDialog();
						etComment.setHint("回复" + commentInfo.userNickname + ":");
						etComment.setText("");
						// The pager is reset and the rows cleared before reloading, so the new
						// reply arrives in a fresh first page rather than being appended after the
						// old rows.
						pager.setFirstPage();
						lists.clear();
						if("Sing".equals(pageType)){
							getSongCommentList(commentId);
						}else{
							getSongListCommentList(commentId);
						}
						if("1".equals(obj.data.isaddpoint)){
							dialogToast("评论成功,积分+"+obj.data.point);
						}else{
							dialogToast("评论成功");
						}
					}
					@Override
					public void error(String msg) {
						hideProgressDialog();
						dialogToast(msg);
					}
				});
			}
		}
	}

	/**
	 * The song-list variant of saveSongComment. Here the text is trimmed and passed through
	 * Util.filterEmoji before it is sent.
	 */
	public void saveSongListComment() {
		if(App.getInstance().getUser_2()==null){
			Intent intent = new Intent(context, LoginMainAc.class);
			startActivity(intent);
		}else{
			if(etComment.getText().toString().trim().length() == 0){
				dialogToast("请输入评论内容");
			}else{
				String commentStr = Util.filterEmoji(etComment.getText().toString().trim());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", App.getInstance().getUser_2().userId);
				map.put("songlistId", commentInfo.songlistId);
				map.put("toUserId", commentInfo.userId);
				map.put("replySonglistCommentId", commentInfo.songlistCommentId);
				map.put("songlistCommentContent", commentStr);
				showProgressDialog();
				UserManager.getInstance().comment(context, map, new ServiceCallback<CommonResult<User>>() {
					@Override
					public void done(int what, CommonResult<User> obj, String res) {
						hideProgressDialog();
						etComment.setHint("回复" + commentInfo.userNickname + ":");
						etComment.setText("");
						pager.setFirstPage();
						lists.clear();
						if("Sing".equals(pageType)){
							getSongCommentList(commentId);
						}else{
							getSongListCommentList(commentId);
						}
						if("1".equals(obj.data.isaddpoint)){
							dialogToast("评论成功,积分+"+obj.data.point);
						}else{
							dialogToast("评论成功");
						}
					}
					@Override
					public void error(String msg) {
						hideProgressDialog();
						dialogToast(msg);
					}
				});
			}
		}
	}

	/**
	 * Likes the song comment held in songCommentId, which the caller must set first. The response
	 * data is stored as the new like count with isClick set to "1". That goes into the row at
	 * index when isFlag is true, or into commentInfo, followed by a header redraw, when it is
	 * false.
	 */
	public void saveSongCommentClick(final boolean isFlag) {
		if(App.getInstance().getUser_2()==null){
			Intent intent = new Intent(context, LoginMainAc.class);
			startActivity(intent);
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("songCommentId", songCommentId);
			map.put("userId", App.getInstance().getUser_2().userId);
			UserManager.getInstance().savesongCommentClick(context, map, new ServiceCallback<CommonResult<String>>() {
				@Override
				public void done(int what, CommonResult<String> obj, String res) {
					hideProgressDialog();
					if("Sing".equals(pageType)){
						if(isFlag){
							lists.get(index).songCommentClickCount = obj.data;
							lists.get(index).isClick = "1";
						}else{
							commentInfo.songCommentClickCount = obj.data;
							commentInfo.isClick = "1";
						}

					}else{
						if(isFlag){
							lists.get(index).songlistCommentClickCount = obj.data;
							lists.get(index).isClick = "1";
						}else{
							commentInfo.songlistCommentClickCount = obj.data;
							commentInfo.isClick = "1";
						}
					}
					if(isFlag){
						adapter.notifyDataSetChanged();
					}else{
						setInitData(false);
					}
				}
				@Override
				public void error(String msg) {
					hideProgressDialog();
					dialogToast(msg);
				}
			});
		}
	}

	/**
	 * Unlike for a song comment. It mirrors saveSongCommentClick but sets isClick to "0" and
	 * stores the count returned by the server.
	 */
	public void cancelSongCommentClick(final boolean isFlag) {
		if(App.getInstance().getUser_2()==null){
			Intent intent = new Intent(context, LoginMainAc.class);
			startActivity(intent);
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("songCommentId", songCommentId);
			map.put("userId", App.getInstance().getUser_2().userId);
			UserManager.getInstance().songCommentClick(context, map, new ServiceCallback<CommonResult<String>>() {
				@Override
				public void done(int what, CommonResult<String> obj, String res) {
					hideProgressDialog();
					if("Sing".equals(pageType)){
						if(isFlag){
							lists.get(index).songCommentClickCount = obj.data;
							lists.get(index).isClick = "0";
						}else{
							commentInfo.songCommentClickCount = obj.data;
							commentInfo.isClick = "0";
						}

					}else{
						if(isFlag){
							lists.get(index).songlistCommentClickCount = obj.data;
							lists.get(index).isClick = "0";
						}else{
							commentInfo.songlistCommentClickCount = obj.data;
							commentInfo.isClick = "0";
						}
					}
					if(isFlag){
						adapter.notifyDataSetChanged();
					}else{
						setInitData(false);
					}
				}
				@Override
				public void error(String msg) {
					hideProgressDialog();
					dialogToast(msg);
				}
			});
		}
	}

	/**
	 * Like request for a song-list comment, using songlistCommentId. It shows a progress dialog
	 * and applies the result the same way as the song version, choosing fields by pageType.
	 */
	public void songlistCommentClick(final boolean isFlag) {
		if(App.getInstance().getUser_2()==null){
			Intent intent = new Intent(context, LoginMainAc.class);
			startActivity(intent);
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", App.getInstance().getUser_2().userId);
			map.put("songlistCommentId", songlistCommentId);
			showProgressDialog();
			UserManager.getInstance().songlistCommentClick(context, map, new ServiceCallback<CommonResult<String>>() {
				@Override
				public void done(int what, CommonResult<String> obj, String res) {
					hideProgressDialog();
					if("Sing".equals(pageType)){
						if(isFlag){
							lists.get(index).songCommentClickCount = obj.data;
							lists.get(index).isClick = "1";
						}else{
							commentInfo.songCommentClickCount = obj.data;
							commentInfo.isClick = "1";
						}

					}else{
						if(isFlag){
							lists.get(index).songlistCommentClickCount = obj.data;
							lists.get(index).isClick = "1";
						}else{
							commentInfo.songlistCommentClickCount = obj.data;
							commentInfo.isClick = "1";
						}
					}
					if(isFlag){
						adapter.notifyDataSetChanged();
					}else{
						setInitData(false);
					}
				}
				@Override
				public void error(String msg) {
					hideProgressDialog();
					dialogToast(msg);
				}
			});
		}
	}

	/**
	 * Unlike for a song-list comment; it stores the returned count and sets isClick to "0" on the
	 * row or on the header comment.
	 */
	public void cancelSonglistCommentClick(final boolean isFlag) {
		if(App.getInstance().getUser_2()==null){
			Intent intent = new Intent(context, LoginMainAc.class);
			startActivity(intent);
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("songlistCommentId", songlistCommentId);
			map.put("userId", App.getInstance().getUser_2().userId);
			showProgressDialog();
			UserManager.getInstance().songlistCommentCancelClick(context, map, new ServiceCallback<CommonResult<String>>() {
				@Override
				public void done(int what, CommonResult<String> obj, String res) {
					hideProgressDialog();
					if("Sing".equals(pageType)){
						if(isFlag){
							lists.get(index).songCommentClickCount = obj.data;
							lists.get(index).isClick = "0";
						}else{
							commentInfo.songCommentClickCount = obj.data;
							commentInfo.isClick = "0";
						}

					}else{
						if(isFlag){
							lists.get(index).songlistCommentClickCount = obj.data;
							lists.get(index).isClick = "0";
						}else{
							commentInfo.songlistCommentClickCount = obj.data;
							commentInfo.isClick = "0";
						}
					}
					if(isFlag){
						adapter.notifyDataSetChanged();
					}else{
						setInitData(false);
					}
				}
				@Override
				public void error(String msg) {
					hideProgressDialog();
					dialogToast(msg);
				}
			});
		}
	}

	/**
	 * Send posts a reply through the request that matches pageType and then hides the keyboard.
	 * Tapping the avatar opens the commenter's profile. Tapping the like view toggles the like on
	 * the header comment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_send :
				if(Util.toLogin(context)) {
					if("Sing".equals(pageType)){
						saveSongComment();
					}else{
						saveSongListComment();
					}
					Util.hideSoft(context, etComment);
				}
				break;
			case R.id.riv_yh :
				Intent intent = new Intent(context, OthersPersonAc.class);
				intent.putExtra("targetUserId", commentInfo.userId);
				context.startActivity(intent);
				break;
			case R.id.tv_dz:
				if(Util.toLogin(context)) {
					if("Sing".equals(pageType)){
						songCommentId = commentInfo.songCommentId;
						// Only an isClick of exactly "0" sends a like; any other value, including
						// null or empty, takes the unlike path.
						if("0".equals(commentInfo.isClick)){
							saveSongCommentClick(false);
						}else{
							cancelSongCommentClick(false);
						}
					}else{
						songlistCommentId = commentInfo.songlistCommentId;
						if("0".equals(commentInfo.isClick)){
							songlistCommentClick(false);
						}else{
							cancelSonglistCommentClick(false);
						}
					}
				}
				break;
			default :
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * After a one-second delay, clears the rows and reloads from page one. endRefreshing runs as
	 * soon as the request is sent and does not wait for the response.
	 */
	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pager.setFirstPage();
				lists.clear();
				adapter.notifyDataSetChanged();
				if("Sing".equals(pageType)){
					getSongCommentList(commentId);
				}else{
					getSongListCommentList(commentId);
				}
				refreshloadmore.endRefreshing();
			}
		}, 1000);
	}

	/**
	 * Hides the send bar, then after one second requests the next page. The bar is shown again and
	 * the loading view ended right after the request is sent.
	 */
	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		llSend.setVisibility(View.GONE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if("Sing".equals(pageType)){
					getSongCommentList(commentId);
				}else{
					getSongListCommentList(commentId);
				}
				refreshloadmore.endLoadingMore();
				llSend.setVisibility(View.VISIBLE);
			}
		}, 1000);
		return true;
	}

	/**
	 * Called by the adapter when a row's like view is tapped. The row position is stored in index
	 * before the login check, and the request's callback reads it later to update that row. The
	 * same "0" rule as the header decides between liking and unliking.
	 */
	@Override
	public void onSeckillClick(int position) {
		index = position;
		if(Util.toLogin(context)) {
			if("Sing".equals(pageType)){
				songCommentId = lists.get(position).songCommentId;
				if("0".equals(lists.get(position).isClick)){
					saveSongCommentClick(true);
				}else{
					cancelSongCommentClick(true);
				}
			}else{
				songlistCommentId = lists.get(position).songlistCommentId;
				if("0".equals(lists.get(position).isClick)){
					songlistCommentClick(true);
				}else{
					cancelSonglistCommentClick(true);
				}
			}
		}
	}
}

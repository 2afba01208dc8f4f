/*
 * Shows the messages in which the current user was @-mentioned, 20 per page with pull-down refresh
 * and load-more, and lets the user reply to a mentioned comment or open the song or song list it
 * belongs to. initData() loads pages through UserManager.getAtMine into the list that backs
 * AtAdapter. Tapping a row, or the adapter's flag-3 callback, opens a two-button dialog; its reply
 * button calls mainComment, which stores the row in commentEnt and shows the input bar, and
 * tv_send then posts the reply according to that row's "type". Typing "@" opens AttentionFrAtoAc,
 * and a SEND_USERNAME broadcast inserts the chosen nickname at positionForAt. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.bm.gulubala.mime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.base.adapter.AtAdapter;
import com.bm.dialog.ReplyButtonDialog;
import com.bm.entity.SongEntity;
import com.bm.entity.SongSheetEntity;
import com.bm.entity.User;
import com.bm.gulubala.CommentAc;
import com.bm.gulubala.R;
import com.bm.gulubala.play.PlayAc;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonListResult;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Pager;
import com.garteren.widget.refresh.BGANormalRefreshViewHolder;
import com.garteren.widget.refresh.BGARefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtMineAc extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate, AtAdapter.OnSeckillClick {

    private Context context;

	/**
	 * Caret index just after the typed '@', stored by afterTextChanged; the receiver splits the
	 * comment text here to insert a nickname.
	 */
	int positionForAt;
	LinearLayout fl_content;
	private View view;
	private LinearLayout ll_not_msg;
	private ListView lv_msg;
	private ImageView img_msg;
	private TextView tv_msg;
	private LinearLayout ll_send;
	private EditText et_comment;
	private TextView tv_send;
	BGARefreshLayout mRefreshLayout;

	/**
	 * Rows as key maps ("type", "sourceId", "commentUserId", "commentId", "commentUserNickname");
	 * AtAdapter gets this same instance, so adding or clearing here then calling
	 * notifyDataSetChanged updates the ListView.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    AtAdapter atAdapter;
    String type;
    /**
     * Page size 20 matches the "pageSize" sent with each request.
     */
    public Pager pager = new Pager(20);
	/**
	 * The row chosen by mainComment; its "type" picks the reply endpoint and its ids fill the
	 * reply request.
	 */
	private Map<String, Object> commentEnt = new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_message);
		setTitleName("@我的");
		rl_top.setVisibility(View.VISIBLE);
		type = getIntent().getStringExtra("type");
		// context must be set before regis(), which registers the receiver through it.
		context = this;
		myBroadCast = new MyBroadCast();
		regis();
		initView();
	}

	private MyBroadCast myBroadCast;
	private static final String SEND_USERNAME = "android.intent.action.SENDUSERNAME";
	public static String flag = "0";
	private String usernickname;

	/**
	 * Listens for the nickname chosen in AttentionFrAtoAc; must be balanced by unRegisForCompeds,
	 * since Android throws when unregistering a receiver that is not registered.
	 */
	public void regis() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SEND_USERNAME);
		context.registerReceiver(myBroadCast, intentFilter);
	}

	public void unRegisForCompeds() {
		context.unregisterReceiver(myBroadCast);
	}

	public void initView(){
		view = (View) findViewById(R.id.view);
		ll_not_msg = (LinearLayout) findViewById(R.id.ll_not_msg);

		fl_content = (LinearLayout) findViewById(R.id.rl_tops);
		fl_content.setVisibility(View.GONE);

		lv_msg = (ListView) findViewById(R.id.lv_msg);
		img_msg = (ImageView) findViewById(R.id.img_msg);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_send = (TextView) findViewById(R.id.tv_send);

		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshloadmore);
		// This activity is the delegate, so pulls and load-more gestures arrive at the two
		// onBGARefreshLayout callbacks below.
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setIsShowLoadingMoreView(true);
		mRefreshLayout.setPullDownRefreshEnable(true);
		BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
		refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.bg_color);
		mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

		et_comment.addTextChangedListener(mTextWatchers);
		atAdapter = new AtAdapter(context, list);
		lv_msg.setAdapter(atAdapter);
        atAdapter.setOnSeckillClick(this);
        tv_send.setOnClickListener(this);
		// Loads the first page as soon as the views and adapter are ready.
		initData();

		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Type "2" rows offer "view song list" as the second button; every other type
				// offers "view comments".
				if (Util.getStrFormObj(list.get(position).get("type").toString()).equals("2")) {
					ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论")
							.setBtn1Listener(new View.OnClickListener() {
								@Override
								public void onClick(View button) {
									mainComment(position);
								}
							}).setTwoButtonText("查看歌单").setBtn2Listener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, SongListAc.class);
									intent.putExtra("songlistId", Util.getStrFormObj(list.get(position).get("sourceId").toString()));
									context.startActivity(intent);
								}
							}).autoHide();
					buttonDialog.show();
				} else {
					ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论")
							.setBtn1Listener(new View.OnClickListener() {
								@Override
								public void onClick(View button) {
									mainComment(position);
								}
							}).setTwoButtonText("查看评论").setBtn2Listener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// "View comments": type "1" is treated as a song and fetched
									// by id; any other type goes to the song list detail overload
									// of initData.
									if (Util.getStrFormObj(list.get(position).get("type").toString()).equals("1")) {
										getCurrentMusicInfo(Util.getStrFormObj(list.get(position).get("sourceId").toString()));
									} else {
										initData(Util.getStrFormObj(list.get(position).get("sourceId").toString()));

									}

								}
							}).autoHide();
					buttonDialog.show();
				}
            }
        });
    }

	/**
	 * Loads the page after the pager's current one. Once the pager reports the last page it only
	 * toasts and sends nothing, so further load-more gestures are ignored.
	 */
	public void initData() {

        if (pager.isLastPage()) {
            App.toast("没有更多了!");
			return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
		// userId is added only when a user is logged in; the request is still sent without it.
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);
		}
        map.put("currentPage", pager.nextPageToStr());
        map.put("pageSize", "20");
        showProgressDialog();
		UserManager.getInstance().getAtMine(context, map, new ServiceCallback<CommonListResult<Map<String, Object>>>() {
			@Override
			public void done(int what, CommonListResult<Map<String, Object>> obj, String res) {

				// When the page just fetched is page 1, such as after a refresh or a posted reply,
				// old rows are cleared so the reload replaces the list instead of duplicating it.
				if (pager.nextPage() == 1) {
                    list.clear();
                }
                // Records the page just loaded along with how many rows came back, 0 when data is
                // null.
                pager.setCurrentPage(pager.nextPage(), obj.data == null ? 0 : obj.data.size());
				if (obj.data != null && obj.data.size() > 0) {
					list.addAll(obj.data);
                }
                // An empty result on page 1 hides the list and shows the "no messages"
                // placeholder; later empty pages leave existing rows shown.
                if (list.size() == 0){
					mRefreshLayout.setVisibility(View.GONE);
					ll_not_msg.setVisibility(View.VISIBLE);
					img_msg.setImageResource(R.drawable.not_msg);
					tv_msg.setText("暂无消息");
				}else{
					mRefreshLayout.setVisibility(View.VISIBLE);
					ll_not_msg.setVisibility(View.GONE);
				}

				atAdapter.notifyDataSetChanged();
                hideProgressDialog();
            }

            @Override
            public void error(String msg) {
                hideProgressDialog();
                App.toast(msg);
            }
        });

    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_send:
				// Util.toLogin gates the send, so the reply methods read getUser_2() only once a
				// user is logged in.
				if(Util.toLogin(context)){

					// Type "1" rows are song comments; all other rows are answered as song list
					// comments.
					if (Util.getStrFormObj(commentEnt.get("type").toString()).equals("1")) {
						saveReplaySongComment(commentEnt);
					} else {
						saveSongListCommentReplay(commentEnt);
					}

					Util.hideSoft(context, et_comment);
				}

				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the right-hand title icon each time the screen resumes; ibClickRight opens PlayAc.
		setIbRightImg(R.drawable.music);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisForCompeds();
	}

	@Override
	public void ibClickRight() {
		super.clickRight();
		Intent intents = new Intent(context, PlayAc.class);
		startActivity(intents);
	}

	@Override
	public void clickLeft() {
		super.clickLeft();
        finish();
    }

    /**
     * Does two jobs on every edit: opens the @-picker when the character before the caret is '@',
     * and trims the text to maxNum as measured by Util.calculateLength.
     */
    TextWatcher mTextWatchers = new TextWatcher() {
        private int editStart;//起始位置
        private int editEnd;//结束位置
        private int maxNum = 400;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
			int selectionStart = et_comment.getSelectionStart();
			// Guards charAt when the caret is at position 0.
			if (selectionStart - 1 >= 0) {
				char s1 = s.charAt(selectionStart - 1);
				// 64 is '@'; the caret index is saved before AttentionFrAtoAc starts so the
				// broadcast reply knows where to insert.
				if (s1 == 64) {
					positionForAt = et_comment.getSelectionStart();
					Intent intent = new Intent(context, AttentionFrAtoAc.class);
					intent.putExtra("pageType","forAt");
					context.startActivity(intent);
				}
			}

            editStart = et_comment.getSelectionStart();
            editEnd = et_comment.getSelectionEnd();
            // Removes itself first, because deleting from s and calling setText below would
            // otherwise re-enter this watcher.
            et_comment.removeTextChangedListener(mTextWatchers);
            int lengthBefore = s.length();
            if (!TextUtils.isEmpty(et_comment.getText())) {
                // Deletes one character per pass until the limit holds. With the caret at 10 and
                // no selection, index 9 goes and the caret moves to 9; with the caret at 0, the
                // last character is removed instead.
                while (Util.calculateLength(s.toString()) > maxNum) {
                    if (editStart <= 0) {
                        s.delete(s.length() - 1, s.length());
                    } else {
                        s.delete(editStart - 1, editEnd);
                        editStart--;
                        editEnd--;
                    }
                }
            }
            // Text is only re-set, and the caret restored to editStart, when characters were
            // actually removed.
            if (s.length() != lengthBefore) {
                et_comment.setText(s);
                et_comment.setSelection(editStart);
            }
            et_comment.addTextChangedListener(mTextWatchers);
        }
    };

    /**
     * Only flag 3 from the adapter opens the dialog, and only for a logged-in user; it matches the
     * row-click dialog.
     */
    @Override
    public void onSeckillClick(final int position, int flag) {
        //区分单击的控件
        if (Util.toLogin(context) && flag == 3) {
            if (Util.getStrFormObj(list.get(position).get("type").toString()).equals("2")) {
                ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论")
                        .setBtn1Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                mainComment(position);
                            }
                        }).setTwoButtonText("查看歌单").setBtn2Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, SongListAc.class);
                                intent.putExtra("songlistId", Util.getStrFormObj(list.get(position).get("sourceId").toString()));
                                context.startActivity(intent);
                            }
                        }).autoHide();
                buttonDialog.show();
            } else {
                ReplyButtonDialog buttonDialog = new ReplyButtonDialog(context).setFirstButtonText("回复评论")
                        .setBtn1Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                mainComment(position);
                            }
                        }).setTwoButtonText("查看评论").setBtn2Listener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Util.getStrFormObj(list.get(position).get("type").toString()).equals("1")) {
                                    getCurrentMusicInfo(Util.getStrFormObj(list.get(position).get("sourceId").toString()));
                                } else {
                                    initData(Util.getStrFormObj(list.get(position).get("sourceId").toString()));

                                }

                            }
                        }).autoHide();
                buttonDialog.show();
            }
        }
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
		// Closes the reply bar and drops any draft before reloading, since the list contents will
		// change.
		ll_send.setVisibility(View.GONE);
		et_comment.setText("");
		// After a one-second delay the pager resets and page 1 is requested; the spinner is ended
		// as soon as the request is sent, not when its response arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pager.setFirstPage();
				initData();
				mRefreshLayout.endRefreshing();
			}
		}, 1000);

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
		ll_send.setVisibility(View.GONE);
		et_comment.setText("");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Does not reset the pager, so initData asks for the following page or toasts if
				// none remain.
				initData();
				mRefreshLayout.endLoadingMore();
			}
		}, 1000);

        return true;
    }

	/**
	 * Posts a reply to a song comment; blank or whitespace-only text is rejected with a toast and
	 * nothing is sent.
	 */
	public void saveReplaySongComment(Map<String, Object> commentEnt) {
		if (et_comment.getText().toString().trim().length() == 0) {
			App.toast("评论内容不能为空");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", App.getInstance().getUser_2().userId);
			// sourceId is the song, commentUserId the user being answered and commentId the
			// comment being replied to.
			map.put("songId", Util.getStrFormObj(commentEnt.get("sourceId").toString()));//歌曲Id
			map.put("songCommentContent", et_comment.getText().toString());//评论内容
			map.put("toUserId", Util.getStrFormObj(commentEnt.get("commentUserId").toString()));//被回复用户id
			map.put("replyCommentId", Util.getStrFormObj(commentEnt.get("commentId").toString()));//回复评论id
			showProgressDialog();
			UserManager.getInstance().saveSongComment(context, map, new ServiceCallback<CommonResult<User>>() {
				@Override
				public void done(int what, CommonResult<User> obj, String res) {
					hideProgressDialog();
					ll_send.setVisibility(View.GONE);
					et_comment.setText("");
					// After success the list reloads from page 1 so the new reply's context is
					// shown fresh.
					pager.setFirstPage();
					initData();

					// isaddpoint "1" means points were awarded, and the toast appends
					// obj.data.point.
					if ("1".equals(obj.data.isaddpoint)) {
						App.toast("评论成功,积分+" + obj.data.point);
					} else {
						App.toast("评论成功");
					}

				}

				@Override
				public void error(String msg) {
					hideProgressDialog();
				}
			});
		}


	}

	/**
	 * Same flow as saveReplaySongComment but for song list comments, using the songlist keys and
	 * the comment endpoint.
	 */
	public void saveSongListCommentReplay(Map<String, Object> commentEnt) {
		if (et_comment.getText().toString().trim().length() == 0) {
			App.toast("评论内容不能为空");
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", App.getInstance().getUser_2().userId);//评论用户Id
			map.put("songlistId", Util.getStrFormObj(commentEnt.get("sourceId").toString()));//歌单Id
			map.put("songlistCommentContent", et_comment.getText().toString());//评论内容
			map.put("toUserId", Util.getStrFormObj(commentEnt.get("commentUserId").toString()));//被回复用户id
			map.put("replySonglistCommentId", Util.getStrFormObj(commentEnt.get("commentId").toString()));//回复评论id
			showProgressDialog();
			UserManager.getInstance().comment(context, map, new ServiceCallback<CommonResult<User>>() {
				@Override
				public void done(int what, CommonResult<User> obj, String res) {
					hideProgressDialog();
					ll_send.setVisibility(View.GONE);
					et_comment.setText("");
					pager.setFirstPage();
					initData();

					if ("1".equals(obj.data.isaddpoint)) {
						App.toast("评论成功,积分+" + obj.data.point);
					} else {
						App.toast("评论成功");
					}

				}

				@Override
				public void error(String msg) {
					hideProgressDialog();
				}
			});
		}

	}

	/**
	 * Fetches full song data by id and opens CommentAc in "Sing" mode with the entity passed as a
	 * Serializable; nothing opens when data is null or the call fails.
	 */
	public void getCurrentMusicInfo(String songId) {
		if (songId != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("songId", "" + songId);
			if (App.getInstance().getUser_2() != null) {
				map.put("userId", App.getInstance().getUser_2().userId);
			}
			UserManager.getInstance().getPlaySongInfo(context, map, new ServiceCallback<CommonResult<SongEntity>>() {
				@Override
				public void done(int what, CommonResult<SongEntity> obj, String res) {
					if (obj.data != null) {
						Intent intent = new Intent(context, CommentAc.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("songEntitySer", obj.data);
						intent.putExtras(bundle);
						intent.putExtra("pageType", "Sing");
						intent.putExtra("songId", obj.data.songId);
						context.startActivity(intent);

					}
				}

				@Override
				public void error(String msg) {
				}
			});

		}
	}

	/**
	 * Prepares a reply: stores the row, opens the input bar with a "回复<nickname>:" hint and forces
	 * the soft keyboard up. Sending happens later from tv_send.
	 */
	public void mainComment(int position) {
		if (Util.toLogin(context)) {
			commentEnt = list.get(position);
			type = "mainComment";
			ll_send.setVisibility(View.VISIBLE);
			et_comment.setHint("回复" + list.get(position).get("commentUserNickname") + ":");
			et_comment.setFocusable(true);
			et_comment.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) et_comment.getContext().getSystemService(INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

		}
	}

	/**
	 * 歌单
	 *
	 * @param songlistid
	 */
	private void initData(String songlistid) {

		// Overload separate from the paging initData(): fetches song list details and opens
		// CommentAc in "SongSheet" mode; on error it shows the message and calls
		// isHaveData(false).
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songlistId", songlistid);
		if (App.getInstance().getUser_2() != null) {
			map.put("userId", App.getInstance().getUser_2().userId);//用户Id
		}
		showProgressDialog();
		UserManager.getInstance().getSonglistDetails(context, map, new ServiceCallback<CommonResult<SongSheetEntity>>() {
			@Override
			public void done(int what, CommonResult<SongSheetEntity> obj, String res) {

				if (obj.data != null) {
					SongSheetEntity songSheetEntity = obj.data;
					Intent intent = new Intent(context, CommentAc.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("songEntityListSer", songSheetEntity);
					intent.putExtras(bundle);
					intent.putExtra("pageType", "SongSheet");
					intent.putExtra("songlistId", songSheetEntity.songlistId);
					startActivity(intent);
				}

				hideProgressDialog();
			}

			@Override
			public void error(String msg) {
				hideProgressDialog();
				dialogToast(msg);
				isHaveData(false);
			}
		});

	}

    /**
     * 广播接收@我的人、
     */
    class MyBroadCast extends BroadcastReceiver {

        /**
         * Inserts the nickname sent back from AttentionFrAtoAc into the comment after the typed
         * '@', then refocuses the field and raises the keyboard.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
				et_comment.setFocusable(true);
				et_comment.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) et_comment.getContext().getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

                usernickname = intent.getStringExtra("usernickname");
                String strs = null;
                String strs2 = null;
                // Splits the text at positionForAt and rebuilds it as before + nickname + space +
                // after. For "hi @" with positionForAt 4 and nickname "Ann" the result is "hi @Ann
                // ", with the caret moved to the end.
                try {
                    if (et_comment.getText() != null) {
						strs = et_comment.getText().toString().substring(0, positionForAt);
						strs2 = et_comment.getText().toString().substring(positionForAt);
					}

                    if (usernickname != null) {
						et_comment.setText(strs + usernickname + " " + strs2);
						et_comment.setSelection(et_comment.getText().length());
                    }
                } catch (Exception e) {
					// Falls back to the same insertion using whichever halves were assigned before
					// the exception.
					et_comment.setText(strs + usernickname + " " + strs2);
					et_comment.setSelection(et_comment.getText().length());
                }
            }
        }
    }

}

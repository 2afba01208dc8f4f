/*
 * Edits an existing song list: its cover image, title, description and public/private switch.
 * initData loads the list by the "songlistId" extra, and setData fills the views from the reply.
 * The user can pick a new cover through a camera/album dialog, and two text watchers filter and
 * limit the title and the description. saveSongSheetInfo checks the lengths and sends the fields
 * with the chosen image path to updateSonglist, then closes on success. The fields imagePage,
 * isOpen and flag are shared between the loading, the click handling and the save.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseCaptureActivity;
import com.bm.dialog.ThreeButtonDialog;
import com.bm.entity.SongSheetEntity;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;
import com.garteren.widget.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 编辑歌单
 */
public class EditSongAc extends BaseCaptureActivity implements View.OnClickListener {
	private Context context;
	private ScrollView mScrollView;
	private LinearLayout ll_photo;
	private TextView tvLeft, tvCenter, tvRight, tvIntroduceLeng, tvSizeLeng;
	private ImageView imgSongImg, imgCheckOpen;
	private ClearEditText etSongName;
	private LinearLayout llOpen;
	private EditText etIntroduce;
	private ThreeButtonDialog buttonDialog;
	private SongSheetEntity songSheetEntity;
	/**
	 * Local path of a newly taken or picked cover; it stays "" when the cover is not changed, and
	 * that value is passed to updateSonglist.
	 */
	String imagePage = "";
	String strSonglistId = "";
	/**
	 * Public flag sent to the server, "1" on and "0" off; it is kept in step with flag.
	 */
	String isOpen = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_edit_song);
		context = this;
		setTitleName("编辑歌单");
		// Called with false before the details load, and with true at the end of setData once the
		// data is shown.
		isHaveData(false);
		initView();
	}

	/**
	 * 取得拍照后的图片路径并显示图片
	 */
	@Override
	protected void onPhotoTaked(String photoPath) {
		imagePage = photoPath;
		ImageLoader.getInstance().displayImage("file://" + imagePage, imgSongImg, App.getInstance()
				.getSongSheetImageOptions());//从字符路径获取图片


	}

	private void initView() {
		mScrollView = (ScrollView) findViewById(R.id.scroll);
		ll_photo = findLinearLayoutById(R.id.ll_photo);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		tvCenter = (TextView) findViewById(R.id.tv_center);
		tvRight = (TextView) findViewById(R.id.tv_right);
		imgSongImg = (ImageView) findViewById(R.id.img_songImg);
		etSongName = (ClearEditText) findViewById(R.id.et_songName);
		llOpen = (LinearLayout) findViewById(R.id.ll_open);
		imgCheckOpen = (ImageView) findViewById(R.id.img_checkOpen);
		etIntroduce = (EditText) findViewById(R.id.et_introduce);
		tvIntroduceLeng = (TextView) findViewById(R.id.tv_introduceLeng);
		tvSizeLeng = (TextView) findViewById(R.id.tv_sizeLeng);
		ll_photo.setOnClickListener(this);
		llOpen.setOnClickListener(this);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		buttonDialog= new ThreeButtonDialog(context).setFirstButtonText("拍照").setBtn1Listener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				takePhoto();

			}
		}).setThecondButtonText("从手机相册选择").setBtn2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pickPhoto();

			}
		}).autoHide();
		initData();
		etIntroduce.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//解决和滚动冲突
				Handler handler = new Handler();
				// Scrolls to the bottom and refocuses the description 100 ms after a touch;
				// returning false lets the EditText still handle the touch itself.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						etIntroduce.requestFocus();
					}
				}, 100);

				return false;
			}
		});
		initEditTextWatch();
		initEditTextWatchs();
	}
	private void initEditTextWatch() {
		// LengthFilter caps the title at 40 raw characters, and the watcher's calculated-length
		// cap also uses 40.
		etSongName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
		etSongName.addTextChangedListener(mTextWatcher);
	}



	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private int maxNum = 40;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			//验证歌单名称是否有Emoji
			int index = etSongName.getSelectionStart() - 1;  //获取光标前一位的索引数

			// An emoji just before the cursor is removed and a message shown; that deletion fires
			// this watcher again, because it stays attached.
			if (index>=0 && Util.isEmojiCharacter(s.charAt(index))) {

				Editable edit = etSongName.getText();
				edit.delete(index, index + 1);
				dialogToast("歌单名称只支持中英文、数字和符号");

			}else{

				editStart = etSongName.getSelectionStart();
				editEnd = etSongName.getSelectionEnd();
				// Detached during trimming so the setText below does not call back into this
				// method.
				etSongName.removeTextChangedListener(mTextWatcher);
				int lengthBefore = s.length();
				if (!TextUtils.isEmpty(etSongName.getText())) {
					// Removes the character before the cursor, stepping the cursor back, until
					// Util.calculateLength is at most maxNum.
					while (Util.calculateLength(s.toString()) > maxNum) {
						s.delete(editStart - 1, editEnd);
						editStart--;
						editEnd--;
					}
				}
				if (s.length() != lengthBefore) {
					etSongName.setText(s);
					etSongName.setSelection(editStart);
				}
				etSongName.addTextChangedListener(mTextWatcher);
			}
		}

	};
	private void initEditTextWatchs() {
		etIntroduce.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
		etIntroduce.addTextChangedListener(mTextWatchers);
	}



	private TextWatcher mTextWatchers = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private int maxNum = 2000;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			//验证歌单介绍是否有空格或Emoji
			int index = etIntroduce.getSelectionStart() - 1;  //获取光标前一位的索引数
			// Only the character just before the cursor is checked; a space or an emoji there is
			// deleted, and the return skips the length handling for this call.
			if(index>=0){
				if (s.charAt(index) == ' ') {

					App.toast("不能输入空格");
					Editable edit = etIntroduce.getText();
					edit.delete(index, index + 1);

					return;
				}
				if (Util.isEmojiCharacter(s.charAt(index))) {

					Editable edit = etIntroduce.getText();
					edit.delete(index, index + 1);
					dialogToast("歌单介绍只支持中英文、数字和符号");

					return;
				}
			}



			editStart = etIntroduce.getSelectionStart();
			editEnd = etIntroduce.getSelectionEnd();
			// Same trimming as the title watcher, but with a limit of 2000; the counter is
			// refreshed afterwards.
			etIntroduce.removeTextChangedListener(mTextWatchers);
			int lengthBefore = s.length();
			if (!TextUtils.isEmpty(etIntroduce.getText())) {
				while (Util.calculateLength(s.toString()) > maxNum) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
			}
			if (s.length() != lengthBefore) {
				etIntroduce.setText(s);
				etIntroduce.setSelection(editStart);
			}
			etIntroduce.addTextChangedListener(mTextWatchers);

			setLeftCount(maxNum);
		}

	};

	private void setLeftCount(int maxNum) {
		// Half the remaining calculated length, rounded down, followed by "字"; e.g. 2000 - 150 =
		// 1850, times 0.5 gives 925.0, shown as "925字".
		tvIntroduceLeng.setText(String
				.valueOf(Math.floor((maxNum - getInputCount()) * 0.5))
				.toString().replace(".0", "")+"字");
	}

	private long getInputCount() {
		return Util.calculateLength(etIntroduce.getText().toString());
	}


	/**
	 * Switch state used by the click handler: 0 means the switch is on (isOpen "1") and 1 means
	 * off (isOpen "0").
	 */
	int flag = 0;

	/**
	 * 初始化歌单详情数据
	 */
	private void initData() {
		strSonglistId = getIntent().getStringExtra("songlistId");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songlistId", strSonglistId);  //歌单id
		// userId is added only when a user object exists; the song list id is always sent, even if
		// the extra was null.
		if (App.getInstance().getUser_2() != null) {
			map.put("userId",
					App.getInstance().getUser_2().userId);  //用户id
		}

		showProgressDialog();
		UserManager.getInstance().getSonglistDetails(context, map,
				new ServiceCallback<CommonResult<SongSheetEntity>>() {

					@Override
					public void done(int what,
									 CommonResult<SongSheetEntity> obj, String res) {

						// With no data in the reply nothing is filled in, but the progress dialog
						// is still hidden.
						if (obj.data != null) {
							songSheetEntity = obj.data;
							setData();
						}
						hideProgressDialog();
					}

					@Override
					public void error(String msg) {
						hideProgressDialog();
						dialogToast(msg);
					}
				});

	}

	/**
	 * 设置数据
	 */
	private void setData() {
		ImageLoader.getInstance().displayImage(songSheetEntity.songlistCoverLink,
				imgSongImg, App.getInstance().getSongSheetImageOptions());

		etSongName.setText(songSheetEntity.songlistTitle);
		etSongName.setSelection(songSheetEntity.songlistTitle.length());
		int number = 0;
		if (!TextUtils.isEmpty(songSheetEntity.songlistlDescription)) {
			etIntroduce.setText(songSheetEntity.songlistlDescription);
			etIntroduce.setSelection(songSheetEntity.songlistlDescription.length());
			// The starting counter is 1000 minus the length of getNullData applied to the
			// description, e.g. 30 gives "970字"; with no description it shows "1000字".
			number=getNullData(songSheetEntity.songlistlDescription).length();
		}
		if(number>0){
			tvIntroduceLeng.setText((1000-number)+"字");
		}else{
			tvIntroduceLeng.setText("1000字");
		}


		// A list with no entries hides the switch row, so isOpen keeps the server's value and
		// cannot be toggled.
		if (songSheetEntity.detailsList.size() == 0) {
			// 无法修改
			llOpen.setVisibility(View.GONE);
		}
		// Only "0" counts as private; any other value shows the switch on and stores "1".
		if (songSheetEntity.songlistOpenChecked.equals("0")) {
			imgCheckOpen.setImageResource(R.drawable.ic_switch_off);
			isOpen = "0";
			flag = 1;
		} else {
			imgCheckOpen.setImageResource(R.drawable.ic_switch_on);
			isOpen = "1";
			flag = 0;
		}
		isHaveData(true);
	}

	/**
	 * 上传歌单数据
	 */
	private void saveSongSheetInfo() {
		// Both fields are trimmed before the checks, so leading and trailing spaces do not count
		// toward the limits.
		String strSongTitle = etSongName.getText().toString().trim();
		String strIntroduce = etIntroduce.getText().toString().trim();

		// The limits are checked on the trimmed String length: more than 20 characters of title or
		// 1000 of description stops the save with a message and sends no request.
		if (strSongTitle.length() > 20) {
			dialogToast("歌单名称最大20字");
			return;
		}
		if (strIntroduce.length() > 1000) {
			dialogToast("介绍最大字数1000字");
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("songlistId", strSonglistId);
		map.put("songlistTitle", strSongTitle);
		map.put("songlistlDescription", strIntroduce);
		map.put("songlistOpenChecked", isOpen);
		if (App.getInstance().getUser_2() != null) {
			map.put("userId",
					App.getInstance().getUser_2().userId);
		}

		showProgressDialog();
		UserManager.getInstance().updateSonglist(context, imagePage, map,
				new ServiceCallback<CommonResult<String>>() {

					@Override
					public void done(int what,
									 CommonResult<String> obj, String res) {
						// Success only hides the dialog and closes the screen; on error the screen
						// stays open with the message shown.
						hideProgressDialog();
						finish();
					}

					@Override
					public void error(String msg) {
						hideProgressDialog();
						dialogToast(msg);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_right:
				saveSongSheetInfo();
				break;
			case R.id.tv_left:
				finish();
				break;
			case R.id.ll_photo:
				buttonDialog.show();
				break;
			case R.id.ll_open:
				// Each tap flips the switch image, isOpen and flag together; nothing is sent until
				// the save.
				if (flag == 0) {
					imgCheckOpen.setImageResource(R.drawable.ic_switch_off);
					isOpen = "0";
					flag = 1;
				} else {
					imgCheckOpen.setImageResource(R.drawable.ic_switch_on);
					isOpen = "1";
					flag = 0;
				}
				break;

			default:
				break;
		}
	}


}

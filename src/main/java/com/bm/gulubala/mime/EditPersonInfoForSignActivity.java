/*
 * Lets the user edit a personal signature and send it to the server. The text is pre-filled from
 * the "strName" intent extra, and a counter below it shows how much room is left. A text watcher
 * trims input past a limit measured by Util.calculateLength and refreshes that counter. The
 * confirm button and clickLeft both go through getUpdateUser, which posts the signature, pushes
 * the result into PersonInfoAc.intance if that screen exists, and closes this one. The back button
 * and the back key close the screen without saving.
 */
package com.bm.gulubala.mime;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.api.UserManager;
import com.bm.app.App;
import com.bm.base.BaseActivity;
import com.bm.gulubala.R;
import com.bm.util.Util;
import com.garteren.http.ServiceCallback;
import com.garteren.http.result.CommonResult;

import java.util.HashMap;

/**
 * 个人资料--编辑签名
 */
public class EditPersonInfoForSignActivity extends BaseActivity implements View.OnClickListener {
	private EditText etSign;
	private TextView tv_number;
	private TextView tv_left, tv_right;
	private Context context;
	/**
	 * Original signature from the intent; the confirm button compares against it to skip an upload
	 * when nothing changed.
	 */
	private String strName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_edit_person_sign);
		context = this;
		initView();

	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		strName = getIntent().getStringExtra("strName");
		etSign = findEditTextById(R.id.et_sign);
		tv_number = findTextViewById(R.id.tv_number);
		tv_left = findTextViewById(R.id.tv_left);
		tv_right = findTextViewById(R.id.tv_right);
		if(getIntent().getStringExtra("strName")!=null){
			if(getIntent().getStringExtra("strName").length()>0){
				etSign.setText(strName);
				etSign.setSelection(etSign.getText().length());
				// Starting counter is 50 minus Util.getChineseLength of the extra, e.g. a length
				// of 12 shows "38"; a non-positive result falls back to "50".
				int userNameLength = Util.getChineseLength(getIntent().getStringExtra("strName"));
				if(userNameLength>0){
					tv_number.setText(""+(50-userNameLength));
				}else{
					tv_number.setText("50");
				}
			}else{
				etSign.setText("");
			}

		}

		// 左上角的返回按钮
		tv_left.setOnClickListener(this);
		// 右上的确认按钮
		tv_right.setOnClickListener(this);


		etSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSign.setCursorVisible(true);
			}
		});
		initEditTextWatch();
	}

	public void closeInfo() {
		// 因为该方法是隐藏软键盘的方法，而EditText本质上是一个View，因此可以用View做参数。
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(etSign.getWindowToken(), 0);
	}

	@Override
	public void clickLeft() {
		// The base handling runs first, then the upload, then the keyboard is hidden; the upload's
		// success callback finishes this screen.
		super.clickLeft();
		getUpdateUser();
		closeInfo();
	}

	private void initEditTextWatch() {
		// LengthFilter caps the raw character count at 100; the watcher adds a second cap based on
		// Util.calculateLength.
		etSign.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		etSign.addTextChangedListener(mTextWatcher);
	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;
		private int maxNum = 100;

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

			editStart = etSign.getSelectionStart();
			editEnd = etSign.getSelectionEnd();
			// Detached while the text is trimmed and reset, so setText below does not re-enter
			// this method.
			etSign.removeTextChangedListener(mTextWatcher);
			int lengthBefore = s.length();
			if (!TextUtils.isEmpty(etSign.getText())) {
				// Deletes the character just before the cursor, moving the cursor back each time,
				// until the calculated length is at most maxNum.
				while (Util.calculateLength(s.toString()) > maxNum) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
			}
			// Text and cursor are reset only when something was cut, so ordinary typing keeps its
			// own cursor.
			if (s.length() != lengthBefore) {
				etSign.setText(s);
				etSign.setSelection(editStart);
			}
			etSign.addTextChangedListener(mTextWatcher);

			setLeftCount(maxNum);
		}

	};

	private void setLeftCount(int maxNum) {
		// Shows half the remaining calculated length, rounded down, with the ".0" removed; e.g.
		// 100 - 37 = 63, 63 * 0.5 = 31.5, floor gives 31.0, shown as "31".
		tv_number.setText(String
				.valueOf(Math.floor((maxNum - getInputCount()) * 0.5))
				.toString().replace(".0", ""));
	}

	private long getInputCount() {
		return Util.calculateLength(etSign.getText().toString());
	}


	/**
	 *个人信息修改*/
	public void getUpdateUser() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", App.getInstance().getUser_2().userId);
		if(TextUtils.isEmpty(etSign.getText().toString())){
			// An empty field sends a null userSignature rather than an empty string.
			map.put("userSignature", null);
		}else{
			map.put("userSignature", etSign.getText().toString());
		}
		showProgressDialog();

		UserManager.getInstance().updateUser(context,
				map, new ServiceCallback<CommonResult<String>>() {

					@Override
					public void done(int what, CommonResult<String> obj,
									 String res) {
						// The profile screen is updated only when it is still alive; an empty
						// field clears its signature with null.
						if((!TextUtils.isEmpty(etSign.getText().toString()))&&PersonInfoAc.intance!=null){
							PersonInfoAc.intance.setSign(etSign.getText().toString()+"");
						}else if(PersonInfoAc.intance!=null){
							PersonInfoAc.intance.setSign(null);
						}
						finish();
						hideProgressDialog();

					}

					@Override
					public void error(String msg) {
						hideProgressDialog();
						// On failure the dialog is hidden and the message shown, but the screen
						// stays open so the user can retry.
						dialogToast(msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Util.hideSoft(context, etSign);
		switch (v.getId()) {
			case R.id.tv_right:// 右上角的确认按钮
				// An empty field or an empty original always uploads; otherwise an unchanged text,
				// e.g. "hello" against "hello", just closes without a request.
				if(TextUtils.isEmpty(etSign.getText().toString())||TextUtils.isEmpty(strName)){
					getUpdateUser();
				}else{
					if(etSign.getText().toString().equals(strName)){
						finish();

					}else{
						getUpdateUser();
					}
				}


				break;
			case R.id.tv_left:
				finish();
				overridePendingTransition(0, R.anim.activity_close);
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the keyboard and closes without saving; the key is consumed by returning
		// true, and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.hideSoft(context, etSign);
			finish();
			overridePendingTransition(0, R.anim.activity_close);
			return true;
		}
		return false;
	}



}

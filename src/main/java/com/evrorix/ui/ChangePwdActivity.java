/*
 * Changes the signed-in user's password. submit checks the three fields and starts loadData; run()
 * sends ChangePassword and, on success, stores the new password locally and logs in with it;
 * handler reports the result and closes the screen. isExec blocks further submits from the start
 * of a request until handler runs. The passwords are copied from the fields in submit, so run()
 * reads fixed values.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorix.bean.AccountMsg;
import com.evrorix.bean.DataInfo;
import com.evrorix.db.DBOperation;
import com.evrorix.unit.MyApplication;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.NetWork;
import com.evrorix.unit.net.RequestUrl;

/**
 * 修改密码（已登录）：原密码 + 两次新密码，提交 ChangePassword；成功后更新本地账号密码，
 * 并用新密码重新登录一次，让本地用户信息和会话跟上新密码。
 */
public class ChangePwdActivity extends BaseActivity {

	private EditText oldPwdEdt, newPwdEdt, repeatPwdEdt;
	private Button sureBtn;
	private TextView titleTxt;
	private String oldPwd, newPwd, rePwd;
	private DataInfo data = new DataInfo();
	/** 防止重复提交 */
	private boolean isExec = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd_layout);
		setView();
	}

	private void setView() {
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.change_pwd);
		sureBtn.setText(R.string.sure);
		sureBtn.setVisibility(View.VISIBLE);
		oldPwdEdt = (EditText) findViewById(R.id.old_password);
		newPwdEdt = (EditText) findViewById(R.id.new_password);
		repeatPwdEdt = (EditText) findViewById(R.id.repeat_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.top_layout_sure:
			submit();
			break;
		}
	}

	/**
	 * 逐项检查，只提示第一个错误；全部通过才提交。
	 */
	private void submit() {
		if (isExec) {
			return;
		}
		oldPwd = oldPwdEdt.getText().toString();
		newPwd = newPwdEdt.getText().toString();
		rePwd = repeatPwdEdt.getText().toString();
		if (StringUnit.isEmpty(oldPwd)) {
			showText(R.string.input_old_password);
		} else if (StringUnit.isEmpty(newPwd)) {
			showText(R.string.password_null);
		} else if (StringUnit.isEmpty(rePwd)) {
			showText(R.string.sure_password_null);
		} else if (!newPwd.equals(rePwd)) {
			showText(R.string.password_euqual_error);
		} else if (newPwd.length() > 10 || newPwd.length() < 6) {
			showText(R.string.password_len);
		} else if (!NetWork.haveNetworkConnection(getApplicationContext())) {
			showText(R.string.open_net);
		} else {
			// Set before loadData so a second tap while waiting returns at once.
			isExec = true;
			loadData(R.string.progress_submiting);
		}
	}

	@Override
	public void run() {
		String[] values = { "oldPassword", oldPwd, "newPassword", newPwd,
				"rePassword", rePwd };
		data = RequestUrl.common(this, "ChangePassword", values);
		// 会话过期：用保存的账号重新登录后再试一次
		if (data.getState() == 0 && !StringUnit.isEmpty(data.getMessage())
				&& data.getMessage().contains("超时")) {
			// Logs in with the stored old password; if that fails, its reply is what the user
			// sees.
			DataInfo login = RequestUrl.login(this, userInfo.getUserAccount(),
					userInfo.getPwd(), userInfo.getFlag());
			if (login.getState() == 1) {
				data = RequestUrl.common(this, "ChangePassword", values);
			} else {
				data = login;
			}
		}
		if (data.getState() == 1) {
			String account = userInfo.getUserAccount();
			// The saved account password is updated before the new login.
			DBOperation.updateAccountPwd(this, account, newPwd);
			// 用新密码登录，本地 userInfo 的密码随之更新，以后的“超时”重登才不会用旧密码
			DataInfo login = RequestUrl.login(this, account, newPwd,
					userInfo.getFlag());
			if (login.getState() == 1) {
				AccountMsg acc = DBOperation.getAccount(this);
				// The stored account record is rewritten only after the new login succeeds and
				// only if it belongs to the same account.
				if (acc != null && account != null
						&& account.equals(acc.getAccount())) {
					DBOperation.updateAccount(this, account, newPwd, 1,
							MyApplication.pwdMD5);
				}
			}
		}
		// Sends the ChangePassword state, not the later login's, so success is shown even if the
		// new login fails.
		handler.sendEmptyMessage(data.getState());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			// Cleared on every reply so a failed change can be submitted again.
			isExec = false;
			if (msg.what == 1) {
				showText("密码修改成功！");
				finish();
			} else {
				showText(data.getMessage());
			}
		}
	};
}

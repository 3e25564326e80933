/*
 * Lets the user pay a deposit out of the account balance. setView shows the deposit already held
 * and the amount still spendable. onClick checks the typed amount against that spendable amount.
 * run sends the amount as the money parameter of addensure and posts the result state to handler.
 * On a nonzero state, handler shows the server message and closes the screen.
 */
package com.evrorix.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrorix.ui.R;
import com.evrorix.bean.DataInfo;
import com.evrorix.unit.FloatUnit;
import com.evrorix.unit.StringUnit;
import com.evrorix.unit.net.RequestUrl;

public class CUAmountEnsureActivity extends BaseActivity {

	private TextView title;

	private TextView input_old_ensure;
	private EditText input_price;
	private TextView input_amount;

	private Button sendBtn;

	private static final int SaveInfo = 1;

	private String[] classList;
	private DataInfo dataInfo;
	private int currType = SaveInfo;

	private String price;

	private float amount = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cu_amount_ensure_layout);
		setView();
	}

	private void setView() {
		title = (TextView) this.findViewById(R.id.top_layout_title);

		sendBtn = (Button) this.findViewById(R.id.top_layout_sure);

		title.setText("缴纳保证金");
		sendBtn.setVisibility(View.GONE);

		input_price = (EditText) this.findViewById(R.id.input_price);

		input_old_ensure = (TextView) this.findViewById(R.id.input_old_ensure);
		input_amount = (TextView) this.findViewById(R.id.input_amount);

		// The spendable amount is the balance minus the deposit held, but only when hasEarnest is
		// 1 and the deposit is positive. For example, a balance of 500 with a deposit of 200
		// leaves 300, and a deposit above the balance is clamped to 0 below.
		amount = userAmount.getUserAmount();
		float earnest = 0f;
		if (userAmount.getHasEarnest() == 1 && userAmount.getEarnestMoney() > 0) {
			amount = amount - userAmount.getEarnestMoney();
			earnest = userAmount.getEarnestMoney();
		}
		if (amount < 0)
			amount = 0f;
		input_old_ensure.setText("￥"
				+ FloatUnit.toString(earnest));
		input_amount.setText("￥ " + FloatUnit.toString(amount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		case R.id.btn_submit:
			price = input_price.getText().toString();
			// This is parsed before the checks, but _price is only compared once the text is known
			// to be non-empty and numeric. So 100 passes, 99.5 is refused, and anything above the
			// spendable amount from setView is refused.
			float _price = StringUnit.toFloat(price);
			if (StringUnit.isEmpty(price)) {
				showText("缴纳金额没有填写");
				break;
			} else if (!StringUnit.isNumeric(price)) {
				showText("缴纳金额填写不正确");
				break;
			} else if (_price < 100) {
				showText("缴纳金额不能少于100元人民币");
				break;
			} else if (_price > amount) {
				showText("余额不足！请先充值");
				break;
			}
			currType = SaveInfo;
			loadData(R.string.progress_submiting);
			break;
		}
	}

	@Override
	public void run() {
		if (currType == SaveInfo) {
			String[] m_params = { "money", price };
			dataInfo = RequestUrl.common(CUAmountEnsureActivity.this,
					"addensure", m_params);
			// Only a failed call whose message contains 超时 leads to a login with the stored
			// account, password and flag. The deposit request is repeated only if that login
			// returns state 1; otherwise the login result's state and message reach handler.
			if (dataInfo.getState() == 0
					&& !StringUnit.isEmpty(dataInfo.getMessage())) {
				if (dataInfo.getMessage().contains("超时")) {
					dataInfo = RequestUrl.login(CUAmountEnsureActivity.this,
							userInfo.getUserAccount(), userInfo.getPwd(),
							userInfo.getFlag());
					if (dataInfo.getState() == 1) {
						dataInfo = RequestUrl.common(
								CUAmountEnsureActivity.this, "addensure",
								m_params);
					}
				}
			}
		}
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				if (currType == SaveInfo) {
					showText(dataInfo.getMessage());
					finish();
				}
			}
		}
	};
}

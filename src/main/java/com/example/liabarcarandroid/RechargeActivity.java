/*
 * Lets the user pick a store, enter an amount and choose one of two payment types, then posts a
 * recharge request and stores the new balance on success. The store comes back from
 * BusiListActivity through startActivityForResult with REQUEST_STORE, and onActivityResult fills
 * storeId and the two labels. The submit click goes ahead only once storeId is set and isMoney
 * accepts the amount. RequestRecharge packs storeId, money and payType into JSON, shows a progress
 * dialog and posts. On flag "0" the response handler writes freeCount to the application's
 * balance, to the user_info table and to the main screen's menu, then closes the screen.
 */
package com.example.liabarcarandroid;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;
import com.jalvarel.http.requesthandler.HttpRequestHandlerPost;
import com.jalvarel.http.responsehandler.ResponseResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值：选择门店、金额、支付方式
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	//选择门店请求码
	private static final int REQUEST_STORE = 1;

	/**
	 * Cached in onCreate; the response callbacks read their messages through it.
	 */
	private Resources re = null;

	/**
	 * Replaced on each RequestRecharge call; both response callbacks cancel it.
	 */
	private CustomProgressDialog dialog = null;

	private Button recharge_back_btn, recharge_store_btn, recharge_submit_btn;

	private TextView recharge_store_tv, recharge_deposit_tv;

	private EditText recharge_money_et = null;

	private CheckBox recharge_zfb_cb, recharge_wx_cb;

	//门店ID
	private String storeId = null;

	//支付方式：0支付宝，1微信
	private String payType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		re = getResources();

		recharge_back_btn = (Button) findViewById(R.id.recharge_back_btn);
		recharge_store_btn = (Button) findViewById(R.id.recharge_store_btn);
		recharge_submit_btn = (Button) findViewById(R.id.recharge_submit_btn);
		recharge_store_tv = (TextView) findViewById(R.id.recharge_store_tv);
		recharge_deposit_tv = (TextView) findViewById(R.id.recharge_deposit_tv);
		recharge_money_et = (EditText) findViewById(R.id.recharge_money_et);
		recharge_zfb_cb = (CheckBox) findViewById(R.id.recharge_zfb_cb);
		recharge_wx_cb = (CheckBox) findViewById(R.id.recharge_wx_cb);

		// Matches the initial payType "0", so the screen opens with the first option checked.
		recharge_zfb_cb.setChecked(true);
		recharge_wx_cb.setChecked(false);

		recharge_back_btn.setOnClickListener(this);
		recharge_store_btn.setOnClickListener(this);
		recharge_submit_btn.setOnClickListener(this);
		// The checkboxes go through onClick, where ChoicePayType re-checks the clicked box.
		// Clicking an already checked option therefore leaves it checked instead of clearing both.
		recharge_zfb_cb.setOnClickListener(this);
		recharge_wx_cb.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.recharge_back_btn:
			ExitActivity();
			break;
		case R.id.recharge_store_btn:
			//选择门店
			startActivityForResult(new Intent(this, BusiListActivity.class), REQUEST_STORE);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			break;
		case R.id.recharge_zfb_cb:
			//支付宝
			ChoicePayType("0");
			break;
		case R.id.recharge_wx_cb:
			//微信
			ChoicePayType("1");
			break;
		case R.id.recharge_submit_btn:
			String money = recharge_money_et.getText().toString().trim();
			// The store is checked first, so with no store and a bad amount only the store message
			// appears.
			if (storeId == null) {
				Tools.showToast(this, "请选择门店");
			} else if (!isMoney(money)) {
				Tools.showToast(this, re.getString(R.string.recharge_input_money_title));
			} else {
				// The trimmed text is sent as typed, so "50.00" reaches the server as "50.00", not
				// as a parsed number.
				RequestRecharge(money);
			}
			break;
		}
	}

	/**
	 * 选择支付方式（二选一）
	 */
	private void ChoicePayType(String type) {
		payType = type;
		// Sets both boxes from the one value, so exactly one stays checked for "0" or "1".
		recharge_zfb_cb.setChecked(type.equals("0"));
		recharge_wx_cb.setChecked(type.equals("1"));
	}

	/**
	 * 金额是否大于0
	 */
	private boolean isMoney(String money) {
		try {
			// Accepts any form parseDouble reads: "1e2" gives 100 and true. "0" and "-5" give
			// false, and "" or "abc" throw and give false.
			return Double.parseDouble(money) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 门店选择返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing intent leaves the earlier storeId and labels unchanged.
		if (requestCode == REQUEST_STORE && resultCode == RESULT_OK && data != null) {
			// The store id is taken from the "userId" extra of the picker's result.
			storeId = data.getStringExtra("userId");
			recharge_store_tv.setText(data.getStringExtra("name"));
			recharge_deposit_tv.setText(data.getStringExtra("deposit"));
		}
	}

	/**
	 * 请求充值
	 */
	public void RequestRecharge(String money) {
		//如果当前无网络，则不执行
		if (!Tools.isNetwork(this)) {
			// Tools.isNetwork has already shown the no-network toast, so returning here still
			// tells the user.
			return;
		}
		dialog = Tools.cereateProgressDialog(this, re.getString(R.string.recharge_request_title), 1);
		dialog.show();

		JSONObject rJson = new JSONObject();
		try {
			rJson.put("storeId", storeId);
			rJson.put("money", money);
			rJson.put("payType", payType);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		HttpRequestHandlerPost post = new HttpRequestHandlerPost();
		// Tools.getURL URL-encodes the JSON into the data query parameter of the recharge path.
		post.post(Tools.getURL(rJson, "account/recharge.do"), new ResponseResultHandler<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The dialog is cancelled before parsing, so it closes on every outcome, including
				// bad JSON.
				if (dialog != null) {
					dialog.cancel();
				}
				try {
					JSONObject resultJson = new JSONObject(t);
					// A missing flag makes getString throw, and the catch below shows the generic
					// error toast.
					if (resultJson.getString("flag").equals("0")) {
						//更新余额：内存、数据库、侧边栏
						JalvaRelApplication.gAppContext.balance = resultJson.getString("freeCount");
						// Single quotes are doubled so each value stays inside its SQL string
						// literal. String.valueOf turns a null username into the text "null".
						JalvaRelApplication.gAppContext.getmDBHelper().execSql("update user_info set balance='"
								+ JalvaRelApplication.gAppContext.balance.replace("'", "''")
								+ "' where username='" + String.valueOf(JalvaRelApplication.gAppContext.username).replace("'", "''") + "'");
						// With no live main screen, only the stored balance changes and the menu
						// refresh is skipped.
						if (MainActivity.instance != null) {
							MainActivity.instance.mFrag.SetUserInfo();
						}
						Tools.showToast(RechargeActivity.this, "充值成功");
						// The screen closes only on success; a refusal keeps the form filled so
						// the user can retry.
						ExitActivity();
					} else {
						Tools.showToast(RechargeActivity.this, re.getString(R.string.recharge_request_failure_title));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.showToast(RechargeActivity.this, re.getString(R.string.request_error_title));
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if (dialog != null) {
					dialog.cancel();
				}
				Tools.showToast(RechargeActivity.this, re.getString(R.string.request_error_title));
			}
		});
	}

}

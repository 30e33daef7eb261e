/*
 * Login screen. Phone number and password are posted to the server's login endpoint through
 * HttpClientUtils, together with the app version and the device id. The response is parsed into an
 * EntryResult with fastjson. On code 200 the payload goes to the static loginResult, and the
 * moments and live-camera buttons are made visible. Any other code shows the server's message, and
 * a network or parse failure shows a generic retry message. Other screens read loginResult
 * directly, so it acts as the app-wide session state.
 */
package com.calneto.sunnybaby;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calneto.app.BaseActivity;
import com.calneto.bean.EntryResult;
import com.calneto.bean.EntryResultData;
import com.calneto.net.HttpClientUtils;
import com.calneto.parse.BaseParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 入口：家长用手机号和密码登录，之后进入精彩瞬间或宝宝在线
 */
public class EntryPageActivity extends BaseActivity {

	/**
	 * Null until a login succeeds; later successful logins replace it. Tests reset it before each
	 * run.
	 */
	public static EntryResultData loginResult;

	@ViewInject(R.id.entry_phone)
	private EditText phone;
	@ViewInject(R.id.entry_password)
	private EditText password;
	@ViewInject(R.id.entry_login)
	private Button login;
	@ViewInject(R.id.entry_moments)
	private Button moments;
	@ViewInject(R.id.entry_babyonline)
	private Button babyonline;

	private HttpClientUtils http;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_page);
		ViewUtils.inject(this);
		http = new HttpClientUtils();

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone number is trimmed but the password is sent exactly as typed.
				String phoneNo = phone.getText().toString().trim();
				String pwd = password.getText().toString();
				// Empty fields are caught locally and never reach the server.
				if (phoneNo.length() == 0 || pwd.length() == 0) {
					Toast.makeText(EntryPageActivity.this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
				} else {
					login(phoneNo, pwd);
				}
			}
		});
		moments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EntryPageActivity.this, WondefulMomentActivity.class));
				overridePendingTransition(R.anim.tr_entry, R.anim.tr0);
			}
		});
		babyonline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EntryPageActivity.this, BabyOnlineActivity.class));
				overridePendingTransition(R.anim.tr_entry, R.anim.tr0);
			}
		});
	}

	private void login(String phoneNo, String pwd) {
		RequestParams params = new RequestParams();
		// The version string comes from resources and is sent as "v".
		params.addBodyParameter("v", getString(R.string.version));
		params.addBodyParameter("phoneNo", phoneNo);
		params.addBodyParameter("password", pwd);
		// Reads the device id from TelephonyManager; on Android this call needs phone-state
		// permission.
		params.addBodyParameter("imei",
				((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId());
		http.getJsonData(HttpRequest.HttpMethod.POST, HttpClientUtils.getServer() + "/api/login.do",
				params, new BaseParser<EntryResult>() {
					@Override
					public EntryResult parseObject(String data) {
						// Runs on HttpClientUtils' worker thread; malformed JSON throws and ends
						// in fail.
						return JSON.parseObject(data, EntryResult.class);
					}
				}, new HttpClientUtils.JsonRequestCallBack<EntryResult>() {
					@Override
					public void success(EntryResult object) {
						// Only code 200 stores the session and reveals the two feature buttons.
						if (object.getHead().getCode() == 200) {
							loginResult = object.getData();
							moments.setVisibility(View.VISIBLE);
							babyonline.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(EntryPageActivity.this, object.getHead().getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void fail(String errorinfo) {
						// The error text passed in is not shown; users always see the same
						// message.
						Toast.makeText(EntryPageActivity.this, "网路异常，请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}
}

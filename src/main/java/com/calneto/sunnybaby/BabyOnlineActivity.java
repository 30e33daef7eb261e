/*
 * Lists the class cameras that the last login returned. If the starting intent carries a position,
 * it creates the adapter with that position so that camera plays again. Reading loginResult
 * without a null check means a successful login must come before this screen.
 */
package com.calneto.sunnybaby;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calneto.adapter.BabyOnlineAdapter;
import com.calneto.app.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.videogo.openapi.EZOpenSDK;

/**
 * 宝宝在线：班级摄像头列表；从全屏返回时带 position，继续播放那一个
 */
public class BabyOnlineActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_title)
	private TextView title;
	@ViewInject(R.id.babyonline_list)
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_online);
		ViewUtils.inject(this);
		title.setText("宝宝在线");

		// A missing extra gives -1, which means a fresh open rather than a return from full
		// screen.
		int position = getIntent().getIntExtra("position", -1);
		EZOpenSDK ezOpenSDK = EZOpenSDK.getInstance();
		if (position < 0) {
			listView.setAdapter(new BabyOnlineAdapter(this,
					EntryPageActivity.loginResult.getCameras(), ezOpenSDK));
		} else {
			// A non-negative position comes from BabyOnlineFullScreenActivity and goes to the
			// adapter as the camera to replay.
			listView.setAdapter(new BabyOnlineAdapter(this,
					EntryPageActivity.loginResult.getCameras(), ezOpenSDK, position));
		}

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Uses the reverse of the entry animation applied by EntryPageActivity.
				overridePendingTransition(R.anim.tr0, R.anim.tr_exit);
			}
		});
	}
}

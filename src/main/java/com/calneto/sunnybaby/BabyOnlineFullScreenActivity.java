/*
 * Plays one camera full screen with the EZOpenSDK player. The serial, camera number, title, class
 * id and list position all come from the starting intent. While playing, HeartService.cid holds
 * the class id. On back, the player is stopped and released, the id is cleared, and
 * BabyOnlineActivity is started again with the same position so that row resumes. The loading
 * label reacts to the player's messages on the main thread.
 */
package com.calneto.sunnybaby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calneto.app.BaseActivity;
import com.calneto.service.HeartService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

/**
 * 全屏播放一个摄像头，返回时回到列表并继续播放它
 */
public class BabyOnlineFullScreenActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_title)
	private TextView title;
	@ViewInject(R.id.fullscreen_player)
	private SurfaceView player;
	@ViewInject(R.id.fullscreen_loading)
	private TextView loading;

	private EZPlayer ezPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_online_full_screen);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));

		HeartService.cid = intent.getStringExtra("clazz_id"); // 传给心跳线程
		// A missing cameraNo extra defaults to 0.
		ezPlayer = EZOpenSDK.getInstance().createPlayer(intent.getStringExtra("deviceSerial"),
				intent.getIntExtra("cameraNo", 0));
		// The surface and handler are attached before startRealPlay so the first frames and status
		// messages have somewhere to go.
		ezPlayer.setSurfaceHold(player.getHolder());
		ezPlayer.setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 102) {
					loading.setVisibility(View.INVISIBLE); // 播放成功
				} else if (msg.what == 103) {
					loading.setText("加载失败");
				}
			}
		});
		ezPlayer.startRealPlay();

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar button shares the system back path, so both do the same cleanup.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The player is stopped and released before leaving, so no stream keeps running after this
		// screen finishes.
		ezPlayer.stopRealPlay();
		EZOpenSDK.getInstance().releasePlayer(ezPlayer);
		HeartService.cid = "";
		// Without a position extra this passes -1, and the list then opens without replaying any
		// camera.
		startActivity(new Intent(this, BabyOnlineActivity.class).putExtra("position",
				getIntent().getIntExtra("position", -1)));
		finish();
	}
}

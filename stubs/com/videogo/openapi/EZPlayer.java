/*
 * Stand-in for the camera SDK's player (no device here): a live play posts the SDK's message
 * codes to the handler: camera info 100, play start 125, connecting 126, connected 127, playing
 * 102; 103 (play failed) when no access token was set.
 */
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

public class EZPlayer {

	private final EZOpenSDK sdk;
	private SurfaceHolder surfaceHolder;
	private Handler handler;
	private boolean playing;

	EZPlayer(EZOpenSDK sdk) {
		this.sdk = sdk;
	}

	public boolean setSurfaceHold(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
		return surfaceHolder != null;
	}

	public boolean setHandler(Handler handler) {
		this.handler = handler;
		return handler != null;
	}

	public boolean startRealPlay() {
		if (handler == null || surfaceHolder == null) {
			return false;
		}
		String token = sdk.getAccessToken();
		if (token == null || token.length() == 0) {
			handler.sendEmptyMessage(103);
			return true;
		}
		playing = true;
		for (int what : new int[] { 100, 125, 126, 127, 102 }) {
			handler.sendEmptyMessage(what);
		}
		return true;
	}

	public boolean stopRealPlay() {
		boolean wasPlaying = playing;
		playing = false;
		return wasPlaying;
	}
}

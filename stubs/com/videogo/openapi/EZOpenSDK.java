/*
 * Stand-in for the camera SDK (it drives real devices and is not served): keeps the access token
 * and hands out players (any device serial and camera number).
 */
package com.videogo.openapi;

public class EZOpenSDK {

	private static EZOpenSDK instance;
	private String accessToken;

	public static synchronized EZOpenSDK getInstance() {
		if (instance == null) {
			instance = new EZOpenSDK();
		}
		return instance;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	String getAccessToken() {
		return accessToken;
	}

	public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
		return new EZPlayer(this);
	}

	public void releasePlayer(EZPlayer player) {
		player.stopRealPlay();
	}
}

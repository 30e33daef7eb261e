/*
 * Robolectric tests of the live-camera list and full-screen player against the local test server.
 * Each test logs in through AppTestBase, builds BabyOnlineActivity, drives rows by clicking their
 * buttons, and then checks the row text, the play/pause drawable and HeartService.cid. The helpers
 * idle the main looper before reading views, because server answers and player messages arrive
 * there. BabyOnlineAdapter's static timer array is read directly, and its private process array is
 * set through reflection, to check that each play has one timer and that slow loading ends.
 */
package com.calneto.sunnybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calneto.adapter.BabyOnlineAdapter;
import com.calneto.service.HeartService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class BabyOnlineActivityTest extends AppTestBase {

	static View item(BabyOnlineActivity activity, int position) {
		// Runs queued main-thread work so list rows are laid out before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) activity.findViewById(R.id.babyonline_list)).getChildAt(position);
	}

	static String loading(View item) {
		return ((TextView) item.findViewById(R.id.babyonline_item_movie_loading)).getText().toString();
	}

	static int icon(View item) {
		ImageButton button = (ImageButton) item.findViewById(R.id.babyonline_item_movie_playorpause);
		// Compares icons by the resource id the drawable was created from.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	static void waitPlaying(View item) throws Exception {
		// A visible control bar marks a started play; the icon must then show the pause image.
		waitFor(() -> item.findViewById(R.id.babyonline_item_movie_controlbar).getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.babyonline_suspend, icon(item));
	}

	/** The play's 30-minute timer counts one a second: no earlier play's timer adds to it. */
	static void assertOneTimer() throws Exception {
		Thread.sleep(1200);
		int played = BabyOnlineAdapter.timer[0];
		Thread.sleep(3000);
		// Over 3 seconds one timer adds about 3; the bound of 4 allows for scheduling drift, while
		// a second running timer would push the count toward 6.
		assertTrue(BabyOnlineAdapter.timer[0] - played <= 4);
	}

	/** A paid parent opens the list and plays the first camera (within its hours). */
	BabyOnlineActivity playFirstPaid() throws Exception {
		// Marks this phone number as paid on the server before logging in.
		server.setPaid("13800000001");
		login();
		BabyOnlineActivity activity = Robolectric.setupActivity(BabyOnlineActivity.class);
		View first = item(activity, 0);
		assertEquals("大一班 教室", ((TextView) first.findViewById(R.id.babyonline_item_title)).getText());
		first.findViewById(R.id.babyonline_item_movie_play).performClick();
		waitPlaying(first);
		return activity;
	}

	@Test
	public void unpaidAccountGetsThePayMessage() throws Exception {
		login();
		View first = item(Robolectric.setupActivity(BabyOnlineActivity.class), 0);
		first.findViewById(R.id.babyonline_item_movie_play).performClick();
		// An unpaid account gets the payment message in the loading label, and the control bar
		// stays hidden.
		waitFor(() -> loading(first).equals("您未开通此功能，请付费后再使用"));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.babyonline_item_movie_controlbar).getVisibility());
	}

	@Test
	public void paidAccountPlaysWithinOpenHoursPausesAndIsRefusedWhenClosed() throws Exception {
		BabyOnlineActivity activity = playFirstPaid();
		View first = item(activity, 0);
		// Playing sets HeartService.cid to the camera's class id.
		assertEquals("101", HeartService.cid);

		first.findViewById(R.id.babyonline_item_movie_playorpause).performClick();
		assertEquals("已暂停播放", loading(first));
		assertEquals(R.drawable.babyonline_continue, icon(first));
		ListView list = (ListView) activity.findViewById(R.id.babyonline_list);
		// A freshly built row for a paused camera shows the play button again.
		View shownAgain = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, shownAgain.findViewById(R.id.babyonline_item_movie_play).getVisibility());

		Thread.sleep(100); // past play()'s 80 ms guard against double taps
		first.findViewById(R.id.babyonline_item_movie_playorpause).performClick();
		waitFor(() -> icon(first) == R.drawable.babyonline_suspend);
		// After resuming, only the new play's timer should be counting.
		assertOneTimer();

		View second = item(activity, 1);
		second.findViewById(R.id.babyonline_item_movie_play).performClick();
		// The second camera is outside its viewing hours, so it is refused with the time-slot
		// message.
		waitFor(() -> loading(second).equals("该时间段不支持视频播放"));
	}

	@Test
	public void slowLoadingTimesOutWithoutFreezingTheScreen() throws Exception {
		server.setPaid("13800000001");
		login();
		BabyOnlineActivity activity = Robolectric.setupActivity(BabyOnlineActivity.class);
		View first = item(activity, 0);
		HeartService.cid = "";
		// cid is cleared first so that the loop below can detect when the player starts.
		first.findViewById(R.id.babyonline_item_movie_play).performClick();
		while (!"101".equals(HeartService.cid)) { // until the player starts; its messages stay queued
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Field process = BabyOnlineAdapter.class.getDeclaredField("process");
		process.setAccessible(true);
		ListView list = (ListView) activity.findViewById(R.id.babyonline_list);
		((int[]) process.get(list.getAdapter()))[0] = 97; // loading has gone on for minutes
		Thread.sleep(500);
		long start = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		// Processing all queued messages must take under 5 seconds, so the timeout path does not
		// block the screen.
		assertTrue(System.currentTimeMillis() - start < 5000);
		waitPlaying(first);
	}

	@Test
	public void fullScreenPlaysTheCameraAndBackPlaysItAgainInTheList() throws Exception {
		BabyOnlineActivity list = playFirstPaid();
		item(list, 0).findViewById(R.id.babyonline_item_movie_fullscreen).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		// The full-screen intent carries the first camera's device serial.
		assertEquals("D10001", intent.getStringExtra("deviceSerial"));

		BabyOnlineFullScreenActivity full = Robolectric.buildActivity(BabyOnlineFullScreenActivity.class, intent)
				.setup().get();
		assertEquals("大一班 教室", ((TextView) full.findViewById(R.id.title_title)).getText());
		assertEquals("101", HeartService.cid);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the player's messages run, the loading label is hidden.
		assertEquals(View.INVISIBLE, full.findViewById(R.id.fullscreen_loading).getVisibility());

		full.findViewById(R.id.title_left).performClick();
		assertTrue(full.isFinishing());
		// Going back clears cid and passes row 0 as the position to replay.
		assertEquals("", HeartService.cid);
		Intent back = shadowOf(full).getNextStartedActivity();
		assertEquals(0, back.getIntExtra("position", -1));
		BabyOnlineActivity again = Robolectric.buildActivity(BabyOnlineActivity.class, back).setup().get();
		waitPlaying(item(again, 0));
		// The list replays the camera, and only one timer counts after the return.
		assertOneTimer();
	}
}

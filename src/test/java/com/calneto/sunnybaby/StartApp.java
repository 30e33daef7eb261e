package com.calneto.sunnybaby;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): opens the launcher activity against the school-server stand-in and prints
 * what it shows; with -Dphone=... -Dpassword=... it logs in and prints the screen again.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("school server stand-in: " + server.getUrl());
		print(activity);
		String phone = System.getProperty("phone");
		if (phone != null) {
			((EditText) activity.findViewById(R.id.entry_phone)).setText(phone);
			((EditText) activity.findViewById(R.id.entry_password)).setText(System.getProperty("password", ""));
			activity.findViewById(R.id.entry_login).performClick();
			long end = System.currentTimeMillis() + 5000;
			waitFor(() -> EntryPageActivity.loginResult != null || ShadowToast.getLatestToast() != null
					|| System.currentTimeMillis() > end);
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			print(activity);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			boolean empty = text.getText().length() == 0;
			System.out.println("[" + view.getClass().getSimpleName() + "] "
					+ (empty && text.getHint() != null ? "(" + text.getHint() + ")" : text.getText()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

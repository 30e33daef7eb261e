package com.calneto.sunnybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EntryPageActivityTest extends AppTestBase {

	@Test
	public void goodLoginKeepsTheAnswerAndOpensBothEntries() throws Exception {
		EntryPageActivity entry = login("13800000001", "123456");
		waitFor(() -> entry.findViewById(R.id.entry_moments).getVisibility() == View.VISIBLE);
		assertEquals("王芳", EntryPageActivity.loginResult.getParent().getName());
		assertEquals(2, EntryPageActivity.loginResult.getChildren().size());
		assertEquals(View.VISIBLE, entry.findViewById(R.id.entry_babyonline).getVisibility());

		entry.findViewById(R.id.entry_moments).performClick();
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(WondefulMomentActivity.class.getName(), next.getComponent().getClassName());
		entry.findViewById(R.id.entry_babyonline).performClick();
		next = shadowOf(entry).getNextStartedActivity();
		assertEquals(BabyOnlineActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() throws Exception {
		login("13800000001", "bad");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(EntryPageActivity.loginResult);
	}

	@Test
	public void emptyFieldIsRefused() {
		login("13800000001", "");
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
	}
}

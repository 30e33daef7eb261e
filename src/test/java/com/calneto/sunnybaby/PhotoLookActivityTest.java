package com.calneto.sunnybaby;

import static com.calneto.sunnybaby.WondefulMomentActivityTest.emojiPage;
import static com.calneto.sunnybaby.WondefulMomentActivityTest.imageSpans;
import static com.calneto.sunnybaby.WondefulMomentActivityTest.loadedList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PhotoLookActivityTest extends AppTestBase {

	/** Taps the second of the three pictures of the oldest moment (id 1). */
	static PhotoLookActivity openSecondPicture() throws Exception {
		login();
		ListView list = loadedList();
		View moment = list.getAdapter().getView(2, null, list);
		((ViewGroup) moment.findViewById(R.id.wonderful_pics)).getChildAt(1).performClick();
		Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		return Robolectric.buildActivity(PhotoLookActivity.class, intent).setup().get();
	}

	@Test
	public void opensAtTheTappedPictureAndFollowsPaging() throws Exception {
		PhotoLookActivity activity = openSecondPicture();
		TextView title = (TextView) activity.findViewById(R.id.title_text);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.photo);
		assertEquals("2/3", title.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("今天大家一起做手工e001e002",
				((TextView) activity.findViewById(R.id.photo_text)).getText().toString());
		pager.setCurrentItem(2);
		assertEquals("3/3", title.getText().toString());
		activity.findViewById(R.id.title_left).performClick();
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void commentOnThePhotoIsStoredWithItsMoment() throws Exception {
		PhotoLookActivity activity = openSecondPicture();
		activity.findViewById(R.id.photo_comment).performClick();
		assertEquals(View.VISIBLE, activity.comments_bar.getVisibility());
		activity.findViewById(R.id.commentlist_say).performClick();
		assertEquals("评价为空", ShadowToast.getTextOfLatestToast());

		EditText saywhat = (EditText) activity.findViewById(R.id.commentlist_saywhat);
		saywhat.setText("e000e126a");
		emojiPage(activity, 0).performItemClick(null, 23, 23);
		assertEquals("e000e126", saywhat.getText().toString());
		assertEquals(0, imageSpans(saywhat.getText()));
		saywhat.setText("拍得好e003");
		activity.findViewById(R.id.commentlist_say).performClick();
		waitFor(() -> activity.comments_bar.getVisibility() == View.INVISIBLE);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", saywhat.getText().toString());

		ListView reloaded = loadedList();
		View moment = reloaded.getAdapter().getView(2, null, reloaded);
		TextView first = (TextView) ((ViewGroup) moment.findViewById(R.id.wonderful_comments))
				.getChildAt(0).findViewById(R.id.comment_general);
		assertEquals("王芳：拍得好e003", first.getText().toString());
	}
}

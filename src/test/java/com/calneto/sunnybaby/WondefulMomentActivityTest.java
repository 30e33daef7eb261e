package com.calneto.sunnybaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneto.adapter.WonderfulAdapter;
import com.calneto.bean.WonderfulInfo;
import com.calneto.utils.ExpressionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WondefulMomentActivityTest extends AppTestBase {

	static ListView loadedList() throws Exception {
		WondefulMomentActivity activity = Robolectric.setupActivity(WondefulMomentActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.wondefulMontentListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		return list;
	}

	static int imageSpans(CharSequence text) {
		return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
	}

	@Test
	public void listsTheMomentsOfEveryClassNewestFirst() throws Exception {
		login();
		ListView list = loadedList();
		int[] ids = new int[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = ((WonderfulInfo) list.getAdapter().getItem(i)).getId();
		}
		assertEquals("[3, 2, 1]", Arrays.toString(ids));
		View oldest = list.getAdapter().getView(2, null, list);
		assertEquals(2, imageSpans(((TextView) oldest.findViewById(R.id.wonderful_content)).getText()));
		assertEquals(3, ((ViewGroup) oldest.findViewById(R.id.wonderful_pics)).getChildCount());
		TextView comment = (TextView) ((LinearLayout) oldest.findViewById(R.id.wonderful_comments))
				.getChildAt(0).findViewById(R.id.comment_general);
		assertEquals("王芳：真棒e010", comment.getText().toString());
	}

	@Test
	public void commentWithEmojiIsPrependedAndStored() throws Exception {
		login();
		ListView list = loadedList();
		WondefulMomentActivity activity = (WondefulMomentActivity) list.getContext();
		list.getAdapter().getView(2, null, list).findViewById(R.id.wonderful_comment).performClick();
		assertEquals(View.VISIBLE, activity.comments_bar.getVisibility());
		EditText saywhat = (EditText) activity.findViewById(R.id.commentlist_saywhat);
		saywhat.setText("谢谢老师");
		GridView firstPage = emojiPage(activity, 0);
		firstPage.performItemClick(null, 4, 4);
		firstPage.performItemClick(null, 5, 5);
		assertEquals("谢谢老师e005e006", saywhat.getText().toString());
		assertEquals(2, imageSpans(saywhat.getText()));
		activity.findViewById(R.id.commentlist_say).performClick();

		LinearLayout comments = ((WonderfulAdapter) list.getAdapter()).positionlv;
		waitFor(() -> comments.getChildCount() == 2);
		TextView first = (TextView) comments.getChildAt(0).findViewById(R.id.comment_general);
		assertEquals("王芳：谢谢老师e005e006", first.getText().toString());
		assertEquals(2, imageSpans(first.getText()));
		assertEquals(View.GONE, activity.comments_bar.getVisibility());

		ListView reloaded = loadedList();
		View moment = reloaded.getAdapter().getView(2, null, reloaded);
		assertEquals(2, ((LinearLayout) moment.findViewById(R.id.wonderful_comments)).getChildCount());
	}

	@Test
	public void emptyCommentAndNoChosenItemAreRefused() throws Exception {
		login();
		WondefulMomentActivity activity = (WondefulMomentActivity) loadedList().getContext();
		activity.findViewById(R.id.commentlist_say).performClick();
		assertEquals("评价为空", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.commentlist_saywhat)).setText("好");
		activity.findViewById(R.id.commentlist_say).performClick();
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteKeyOnTheLastEmojiPageRemovesTheLastCodeOrCharacter() throws Exception {
		WondefulMomentActivity activity = Robolectric.setupActivity(WondefulMomentActivity.class);
		EditText saywhat = (EditText) activity.findViewById(R.id.commentlist_saywhat);
		activity.comments_bar.setVisibility(View.VISIBLE);
		GridView lastPage = emojiPage(activity, 5);
		assertEquals("6/6", ((TextView) activity.findViewById(R.id.page)).getText().toString());
		assertEquals(10, lastPage.getAdapter().getCount());
		lastPage.performItemClick(null, 8, 8);
		saywhat.append("ab");
		lastPage.performItemClick(null, 8, 8);
		assertEquals("e124abe124", saywhat.getText().toString());
		lastPage.performItemClick(null, 9, 9);
		assertEquals("e124ab", saywhat.getText().toString());
		assertEquals(1, imageSpans(saywhat.getText()));
		lastPage.performItemClick(null, 9, 9);
		assertEquals("e124a", saywhat.getText().toString());
		saywhat.setText("e000e126a");
		lastPage.performItemClick(null, 9, 9);
		assertEquals("e000e126", saywhat.getText().toString());
		assertEquals(0, imageSpans(saywhat.getText()));
	}

	/** Opens the emoji panel and pages to the given page; returns its grid. */
	static GridView emojiPage(android.app.Activity activity, int page) {
		activity.findViewById(R.id.commentlist_expression).performClick();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		pager.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i);
			if (grid.getLeft() == pager.getScrollX()) {
				return grid;
			}
		}
		throw new AssertionError("page not shown");
	}

	@Test
	public void expressionCodesBecomeImagesAndUnknownCodesStayText() {
		Spanned text = ExpressionUtil.getExpressionString(RuntimeEnvironment.getApplication(),
				"e001 e999", "e[0-9][0-9]{2}");
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0, text.getSpanStart(spans[0]));
		assertEquals(4, text.getSpanEnd(spans[0]));
	}

	@Test
	public void momentsSortNewestFirst() {
		List<WonderfulInfo> infos = new ArrayList<WonderfulInfo>();
		for (String time : new String[] { "2026-12-08 10:00", "2026-12-10 09:00", "2026-12-09 15:30" }) {
			WonderfulInfo info = new WonderfulInfo();
			info.time = time;
			infos.add(info);
		}
		Collections.sort(infos);
		assertTrue(infos.get(0).time.startsWith("2026-12-10") && infos.get(2).time.startsWith("2026-12-08"));
	}
}

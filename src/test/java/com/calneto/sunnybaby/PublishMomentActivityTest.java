package com.calneto.sunnybaby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneto.bean.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class PublishMomentActivityTest extends AppTestBase {

	/** The device's MediaStore: two buckets of pictures; a scanned file keeps its file Uri. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "stubs/pics/m1.png", "Camera" });
			cursor.addRow(new Object[] { "stubs/pics/m2.png", "Download" });
			cursor.addRow(new Object[] { "stubs/pics/m3.png", "Camera" });
			cursor.addRow(new Object[] { "stubs/pics/m4.png", "Camera" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ActivityController<PublishMomentActivity> controller;
	private PublishMomentActivity publish;

	@Before
	public void openPublish() throws Exception {
		PublishMomentActivity.mDataList.clear();
		Robolectric.buildContentProvider(Media.class).create("media");
		login();
		controller = Robolectric.buildActivity(PublishMomentActivity.class).setup();
		publish = controller.get();
	}

	private GridView grid() {
		return (GridView) publish.findViewById(R.id.publish_pics);
	}

	private void addPictures(String... paths) {
		for (String path : paths) {
			ImageItem item = new ImageItem();
			item.sourcePath = path;
			PublishMomentActivity.mDataList.add(item);
		}
		controller.pause().resume();
	}

	/** Taps the grid's "add" cell and picks camera (0) or album (1). */
	private void tapAdd(int which) {
		GridView grid = grid();
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void cameraPicturesAreSavedWithTheServersUploadToken() throws Exception {
		for (int i = 0; i < 2; i++) {
			tapAdd(0);
			ShadowActivity.IntentForResult camera = shadowOf(publish).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.copy(new File("stubs/pics/m" + (i + 1) + ".png").toPath(), new File(output.getPath()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
			controller.pause().resume();
		}
		assertEquals(3, grid().getAdapter().getCount());

		publish.findViewById(R.id.title_right).performClick();
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.getUploads().size());
		for (Map.Entry<String, byte[]> upload : server.getUploads().entrySet()) {
			assertTrue(upload.getKey().startsWith("SunnyBaby-face-13800000001-"));
			int index = upload.getKey().charAt(upload.getKey().length() - ".jpg".length() - 1) - '0';
			assertArrayEquals(Files.readAllBytes(new File("stubs/pics/m" + (index + 1) + ".png").toPath()), upload.getValue());
		}

		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("qiniu.up", "127.0.0.1:" + closed.getLocalPort());
		}
		ShadowToast.reset();
		publish.findViewById(R.id.title_right).performClick();
		waitFor(() -> "瞬间发送失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

		server.setUploadsAllowed(false);
		ShadowToast.reset();
		publish.findViewById(R.id.title_right).performClick();
		waitFor(() -> "瞬间发送失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void albumAddsPickedPicturesUpToTheFreeCells() throws Exception {
		addPictures("a", "b", "c", "d", "e", "f", "g");
		tapAdd(1);
		Intent intent = shadowOf(publish).getNextStartedActivity();
		assertEquals(2, intent.getIntExtra("can_add_image_size", 0));
		ImageBucketChooseActivity album = Robolectric.buildActivity(ImageBucketChooseActivity.class, intent)
				.setup().get();
		ListView buckets = (ListView) album.findViewById(R.id.bucket_list);
		assertEquals("Camera（3）", buckets.getAdapter().getItem(0));
		assertEquals("Download（1）", buckets.getAdapter().getItem(1));
		buckets.performItemClick(null, 0, 0);
		GridView pictures = (GridView) album.findViewById(R.id.bucket_images);
		for (int i = 0; i < 3; i++) {
			pictures.performItemClick(null, i, i);
		}
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.title_right).performClick();
		assertTrue(album.isFinishing());

		controller.pause().resume();
		assertEquals(9, PublishMomentActivity.mDataList.size());
		assertEquals("stubs/pics/m3.png", PublishMomentActivity.mDataList.get(8).sourcePath);
		assertEquals(9, grid().getAdapter().getCount());
	}

	@Test
	public void previewDeletesTheCurrentPictureAndClosesAfterTheLast() {
		addPictures("stubs/pics/m1.png", "stubs/pics/m2.png", "stubs/pics/m3.png");
		grid().performItemClick(null, 1, 1);
		Intent intent = shadowOf(publish).getNextStartedActivity();
		PhotoLook3Activity preview = Robolectric.buildActivity(PhotoLook3Activity.class, intent).setup().get();
		TextView title = (TextView) preview.findViewById(R.id.title_text);
		assertEquals("2/3", title.getText().toString());
		preview.findViewById(R.id.title_right).performClick();
		assertEquals("2/2", title.getText().toString());
		assertEquals("stubs/pics/m3.png", PublishMomentActivity.mDataList.get(1).sourcePath);
		controller.pause().resume();
		assertEquals(3, grid().getAdapter().getCount());

		PublishMomentActivity.mDataList.remove(0);
		PhotoLook3Activity last = Robolectric.buildActivity(PhotoLook3Activity.class, intent).setup().get();
		last.findViewById(R.id.title_right).performClick();
		assertTrue(last.isFinishing());
		assertEquals(0, PublishMomentActivity.mDataList.size());
	}
}

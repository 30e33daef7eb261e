/*
 * Photo picker. It queries the device's images, groups them by folder in first-seen order and
 * lists each folder with its count. Tapping a folder swaps the list for an image grid of that
 * folder. Taps in the grid toggle selection up to the count allowed by the caller, and the
 * selection carries over between folders. Confirm appends the chosen items to
 * PublishMomentActivity's static list and closes; back closes and drops the selection. The grid
 * adapter reads the images and chosen fields, so changing either and calling notifyDataSetChanged
 * redraws it.
 */
package com.calneto.sunnybaby;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneto.app.BaseActivity;
import com.calneto.bean.ImageItem;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册：列出手机里的图片文件夹，选一个后从中挑选图片，确定后加入发布列表
 */
public class ImageBucketChooseActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_title)
	private TextView title;
	@ViewInject(R.id.title_right)
	private ImageButton confirm;
	@ViewInject(R.id.bucket_list)
	private ListView bucketList;
	@ViewInject(R.id.bucket_images)
	private GridView bucketImages;

	/**
	 * Insertion order is kept so folder rows follow the order in which the query first saw each
	 * folder.
	 */
	private Map<String, List<ImageItem>> buckets = new LinkedHashMap<String, List<ImageItem>>();
	/**
	 * Images of the open folder; empty until a folder is tapped, then replaced by that folder's
	 * list.
	 */
	private List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Selection shared across folders, in tap order.
	 */
	private List<ImageItem> chosen = new ArrayList<ImageItem>();
	/**
	 * A missing extra gives 0, and then every selection attempt shows the limit message.
	 */
	private int availableSize;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket_choose);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
		availableSize = getIntent().getIntExtra("can_add_image_size", 0);
		title.setText("相册");
		confirm.setImageResource(R.drawable.electronicfence_accomplish);
		// Must run before names is built; otherwise the folder list would be empty.
		loadBuckets();

		// A fixed snapshot of the keys, so a row position maps to the same folder the click
		// handler looks up.
		final List<String> names = new ArrayList<String>(buckets.keySet());
		List<String> rows = new ArrayList<String>();
		for (String name : names) {
			// A folder named Camera with 12 images shows as "Camera（12）".
			rows.add(name + "（" + buckets.get(name).size() + "）");
		}
		bucketList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		bucketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Points the shared field at the folder's list before setting the adapter, so the
				// grid counts and draws that folder.
				images = buckets.get(names.get(position));
				title.setText(names.get(position));
				bucketList.setVisibility(View.GONE);
				bucketImages.setVisibility(View.VISIBLE);
				bucketImages.setAdapter(imageAdapter);
			}
		});
		bucketImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = images.get(position);
				// Tapping a selected image deselects it. contains matches the same object because
				// the grid shows the very items stored in buckets.
				if (chosen.contains(item)) {
					chosen.remove(item);
				} else if (chosen.size() >= availableSize) {
					Toast.makeText(ImageBucketChooseActivity.this,
							"最多选择" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					chosen.add(item);
				}
				imageAdapter.notifyDataSetChanged();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds straight into the publish page's list; the selection is not checked against
				// what is already there.
				PublishMomentActivity.mDataList.addAll(chosen);
				finish();
			}
		});
	}

	/** 按文件夹归类手机里的图片 */
	private void loadBuckets() {
		// The projection puts the path in column 0 and the folder name in column 1, which the loop
		// relies on.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// A null cursor leaves buckets empty, so no folder rows appear.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.sourcePath = cursor.getString(0);
			String name = cursor.getString(1);
			// Creates the folder's list the first time its name appears.
			if (!buckets.containsKey(name)) {
				buckets.put(name, new ArrayList<ImageItem>());
			}
			buckets.get(name).add(item);
		}
		cursor.close();
	}

	/**
	 * Initialised when the activity object is built, so it exists before onCreate's folder click
	 * uses it.
	 */
	private BaseAdapter imageAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) LayoutInflater.from(ImageBucketChooseActivity.this)
					.inflate(R.layout.item_publish_grid, parent, false);
			bitmapUtils.display(iv, images.get(position).sourcePath);
			// 选中的图片带绿色边框
			iv.setBackgroundColor(chosen.contains(images.get(position)) ? Color.GREEN
					: Color.TRANSPARENT);
			return iv;
		}
	};
}

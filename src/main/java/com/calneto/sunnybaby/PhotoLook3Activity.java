/*
 * Full-screen pager for paging through and deleting the images held in PublishMomentActivity's
 * static mDataList. The launching intent supplies the starting index and a count for the title,
 * and mDataList is pointed at that same list object rather than a copy, so the adapter, this
 * screen and the publishing screen all see each deletion. Page swipes keep currentPosition and the
 * "n/total" title in step, and delete removes the current item and rebuilds every page.
 */
package com.calneto.sunnybaby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneto.app.BaseActivity;
import com.calneto.bean.ImageItem;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class PhotoLook3Activity extends BaseActivity {
	
	@ViewInject(R.id.title_left)
	private ImageButton title_left;
	@ViewInject(R.id.title_right)
	private ImageButton title_right;
	@ViewInject(R.id.title_text)
	private TextView title_text;
	@ViewInject(R.id.photo)
	private ViewPager photoViewPager;
	
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private BitmapUtils imageLoader;
	private int total;
	/**
	 * Zero-based index of the visible page, first from the intent, then from onPageSelected;
	 * delete acts on it.
	 */
	private int currentPosition;
	private Activity activity;
	
	private List<String> pics;
	private GridLayout publish_pics;

	private MyPageAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photolook2_activity);
		ViewUtils.inject(this);

		activity = this;
		imageLoader = new BitmapUtils(activity); 
		init();
		setListeners();
	}
	
	private void init() {
		Intent intent = getIntent();
		// Both extras default to 0, so missing extras open page 0 titled "1/0"; position 2 with
		// total 5 shows "3/5".
		total = intent.getIntExtra("image_list", 0);
		currentPosition = intent.getIntExtra("current_img_position", 0);
		
		mDataList = PublishMomentActivity.mDataList;
		
		title_text.setText((currentPosition + 1) + "/" + total);
		adapter = new MyPageAdapter(mDataList);
		photoViewPager.setAdapter(adapter);
		// Selecting the start page after setAdapter means the pager already knows how many pages
		// exist.
		photoViewPager.setCurrentItem(currentPosition);
	}
	
	
	private void setListeners() {
		title_left.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.tr0, R.anim.tr_exit);
			}
		});
		
		title_right.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Removing the only image clears the list and closes the screen instead of leaving
				// an empty pager.
				if(mDataList.size() == 1) {
					mDataList.clear();
					finish();
				} else {
					// the adapter shares mDataList, so removing once is enough
					removeImg(currentPosition);
					photoViewPager.removeAllViews();
					// currentPosition is unchanged, so the next image slides into the same slot:
					// deleting page 3 of 5 shows "3/4".
					title_text.setText((currentPosition + 1) + "/" + mDataList.size());
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, hence the +1 for display.
				currentPosition = arg0;
				title_text.setText((arg0 + 1) + "/" + mDataList.size());
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
		});
		
	}
	
	private void removeImg(int location) {
		// Same as location < size; an index past the end is ignored.
		if(location + 1 <= mDataList.size()) {
			mDataList.remove(location);
		}
	}
	
	
	class MyPageAdapter extends PagerAdapter {
		
		private List<ImageItem> dataList = new ArrayList<ImageItem>();
		
		public MyPageAdapter(List<ImageItem> dataList) {
			this.dataList = dataList;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// forces all pages to be recreated on notifyDataSetChanged
			return POSITION_NONE;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			ImageView iv = new ImageView(activity);
			iv.setPadding(20, 20, 20, 20);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setBackgroundColor(Color.BLACK);
			// BitmapUtils loads the item's sourcePath into the new view.
			imageLoader.display(iv, dataList.get(position).sourcePath);
			((ViewGroup) container).addView(iv);
			return iv;
		}


		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView returned by instantiateItem.
			return view == object;
		}
		
		@Override
		public int getCount() {			
			// Reads the shared list live, so a deletion shrinks the pager once
			// notifyDataSetChanged runs.
			return dataList.size();
		}
		
		public void removeView(int position) {
			if(position + 1 <= dataList.size()) {
				// Removes from the outer mDataList, the same object as dataList, guarded like
				// removeImg.
				mDataList.remove(position);
			}
		}
	}
}

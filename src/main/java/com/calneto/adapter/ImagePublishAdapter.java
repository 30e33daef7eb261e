/*
 * Grid adapter for the publish page that shows each chosen image, loaded from its file path, plus
 * one trailing "add" cell while fewer than nine images are chosen. It reads the caller's list
 * directly, so the caller's later changes appear on the next refresh.
 */
package com.calneto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calneto.bean.ImageItem;
import com.calneto.sunnybaby.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 发布页的图片格子：已选的图片，最后一格为"增加"，选满9张后不再显示
 */
public class ImagePublishAdapter extends BaseAdapter {
	private static final int MAX_SIZE = 9;

	private Context context;
	private List<ImageItem> mDataList;
	private BitmapUtils bitmapUtils;

	public ImagePublishAdapter(Context context, List<ImageItem> mDataList) {
		this.context = context;
		this.mDataList = mDataList;
		this.bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// With 3 images this gives 4 cells, the last one being the add cell. With 9 or more images
		// it gives exactly 9 cells and no add cell.
		return mDataList.size() < MAX_SIZE ? mDataList.size() + 1 : MAX_SIZE;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no data item, so it returns null.
		return position < mDataList.size() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call; convertView is never reused.
		ImageView iv = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.item_publish_grid, parent, false);
		// Only reachable while fewer than 9 images are chosen, because getCount caps the cell
		// count at 9.
		if (position == mDataList.size()) {
			iv.setImageResource(R.drawable.icon_addpic);
		} else {
			bitmapUtils.display(iv, mDataList.get(position).sourcePath);
		}
		return iv;
	}
}

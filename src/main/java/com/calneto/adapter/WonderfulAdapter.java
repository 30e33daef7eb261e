/*
 * List adapter for moment posts. Each row shows the author, the time, and text in which expression
 * codes are drawn as images; it also builds a thumbnail grid and the list of comments. Tapping a
 * thumbnail opens PhotoLookActivity at that picture. Tapping the comment button stores the row
 * position in WondefulMomentActivity and this row's comment area in positionlv, then shows the
 * activity's comment bar. This adapter must be hosted by a WondefulMomentActivity, because of the
 * cast in that click.
 */
package com.calneto.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneto.bean.WonderfulInfo;
import com.calneto.sunnybaby.PhotoLookActivity;
import com.calneto.sunnybaby.R;
import com.calneto.sunnybaby.WondefulMomentActivity;
import com.calneto.utils.ExpressionUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 精彩瞬间列表：文字（含表情）、图片、评论
 */
public class WonderfulAdapter extends BaseAdapter {
	/**
	 * Matches "e" followed by exactly three digits; ExpressionUtil looks up each match as a
	 * drawable name.
	 */
	private static final String ZHENGZE = "e[0-9][0-9]{2}";

	private Activity activity;
	private List<WonderfulInfo> infos;
	private BitmapUtils bitmapUtils;
	/** 正在评论的那一条的评论区 */
	public LinearLayout positionlv;

	public WonderfulAdapter(Activity activity, List<WonderfulInfo> infos) {
		this.activity = activity;
		this.infos = infos;
		this.bitmapUtils = new BitmapUtils(activity);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, so the picture grid and comment area start empty
		// before views are added to them.
		View view = View.inflate(activity, R.layout.wonderful_item, null);
		final WonderfulInfo info = infos.get(position);
		((TextView) view.findViewById(R.id.wonderful_name)).setText(info.name);
		((TextView) view.findViewById(R.id.wonderful_time)).setText(info.time);
		((TextView) view.findViewById(R.id.wonderful_content)).setText(ExpressionUtil
				.getExpressionString(activity, info.content, ZHENGZE));

		GridLayout pics = (GridLayout) view.findViewById(R.id.wonderful_pics);
		for (int i = 0; i < info.pics.size(); i++) {
			// Copies the loop index into a final variable so the click listener keeps the index of
			// its own picture.
			final int now = i;
			ImageView iv = new ImageView(activity);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bitmapUtils.display(iv, info.pics.get(i));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Passes every picture of the post, their count, the tapped index, the text
					// and the post id, so the viewer can page through the whole set.
					bundle.putStringArray("pics", info.pics.toArray(new String[0]));
					bundle.putInt("total", info.pics.size());
					bundle.putInt("now", now);
					bundle.putString("content", info.content);
					bundle.putInt("relativeId", info.getId());
					activity.startActivity(new Intent(activity, PhotoLookActivity.class)
							.putExtra("bundle", bundle));
					activity.overridePendingTransition(R.anim.tr_entry, R.anim.tr0);
				}
			});
			// Each thumbnail is added at a fixed 200 by 200 pixels.
			pics.addView(iv, 200, 200);
		}

		// Final so the comment click listener can hand this exact container to positionlv.
		final LinearLayout comments = (LinearLayout) view.findViewById(R.id.wonderful_comments);
		for (WonderfulInfo.Comment comment : info.comments) {
			View item = View.inflate(activity, R.layout.wonderful_comments_item, null);
			TextView comment_general = (TextView) item.findViewById(R.id.comment_general);
			// Prefixes each comment with the user name and a full-width colon, then appends the
			// content with expressions rendered.
			comment_general.setText(comment.userName + "：");
			comment_general.append(ExpressionUtil.getExpressionString(activity,
					comment.content, ZHENGZE));
			comments.addView(item);
		}

		view.findViewById(R.id.wonderful_comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static position and positionlv together identify which post a new comment
				// belongs to; later taps overwrite both.
				WondefulMomentActivity.position = position;
				positionlv = comments;
				((WondefulMomentActivity) activity).comments_bar.setVisibility(View.VISIBLE);
			}
		});
		return view;
	}
}

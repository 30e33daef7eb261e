/*
 * Replaces expression codes in text with scaled images that span the same characters.
 */
package com.calneto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pattern is compiled on each call. Each match is looked up by its text as a drawable in the
 * app's package; a match with no drawable keeps its plain text.
 */
public class ExpressionUtil {

	/**
	 * 把文字中符合正则的表情编码（如 e001）换成表情图片，没有对应图片的编码保留文字
	 */
	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
		SpannableString spannableString = new SpannableString(str);
		Matcher matcher = Pattern.compile(zhengze).matcher(str);
		while (matcher.find()) {
			int resId = context.getResources().getIdentifier(matcher.group(), "drawable",
					context.getPackageName());
			// getIdentifier returns 0 when no drawable has that name.
			if (resId == 0) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			Matrix matrix = new Matrix();
			// A 100-pixel image becomes 45 pixels on each side.
			matrix.postScale(0.45f, 0.45f); // 长和宽放大缩小的比例
			Bitmap bitmap_scale = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// The span covers exactly the matched characters, so the code text is drawn as the
			// image while the string's content stays the same.
			spannableString.setSpan(new ImageSpan(context, bitmap_scale), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}

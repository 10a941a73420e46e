package com.beldatra.zikrehussain;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageHelper {

	/**
	 * Returns a copy of the bitmap with its corners rounded by the given radius in pixels; a null
	 * bitmap, such as a missing asset gives, stays null so the image view shows nothing.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		if (bitmap == null)
			return null;
		// ARGB_8888 has an alpha channel, which the transparent corners need.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The rounded rectangle is the mask; SRC_IN then keeps the bitmap's pixels only where the
		// mask is opaque, so the corners stay transparent.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}

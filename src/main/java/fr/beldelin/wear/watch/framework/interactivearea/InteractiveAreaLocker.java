/*
 * Draws the locker icon, locked or unlocked by the int saved under its key, centred on its
 * position at the area's scale and factor.
 */
package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import fr.beldelin.wear.watch.common.R;

/**
 * The locker icon: its state is the int saved under its key, 1 for locked.
 */
public class InteractiveAreaLocker extends InteractiveArea {

	public InteractiveAreaLocker(Context context, String key) {
		super(context, key);
	}

	public void display(Canvas canvas, Paint paint) {
		boolean locked = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(mKey, 0) == 1;
		Bitmap icon = ((BitmapDrawable) mContext.getResources().getDrawable(locked ? R.drawable.locked : R.drawable.unlocked)).getBitmap();
		// Half sizes, e.g. a 48-pixel icon at factor 1 and scale 0.5 gives 12, so a 24-pixel
		// square around the centre.
		float halfW = icon.getWidth() * mFactor * mScale / 2f;
		float halfH = icon.getHeight() * mFactor * mScale / 2f;
		canvas.drawBitmap(icon, null, new RectF(mPosX - halfW, mPosY - halfH, mPosX + halfW, mPosY + halfH), paint);
	}
}

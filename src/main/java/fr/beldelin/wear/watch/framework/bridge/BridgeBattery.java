package fr.beldelin.wear.watch.framework.bridge;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Battery data: the first value is the level in percent.
 */
public class BridgeBattery extends BridgeData {

	private TypedArray mBitmapArray;

	/**
	 * @param bitmapArray level icons, from empty to full
	 */
	public void setBitmapArray(TypedArray bitmapArray) {
		mBitmapArray = bitmapArray;
	}

	/**
	 * @return the level in percent, -1 while there is none
	 */
	public int getLevel() {
		String[] values = getValues();
		if (values == null || values.length == 0)
			return -1;
		return Integer.parseInt(values[0]);
	}

	/**
	 * @return the icon for the level, null while there is no level or no icons
	 */
	public Bitmap getBitmapBattery() {
		int level = getLevel();
		if (level < 0 || mBitmapArray == null)
			return null;
		int idx = level * (mBitmapArray.length() - 1) / 100;
		return ((BitmapDrawable) mBitmapArray.getDrawable(idx)).getBitmap();
	}
}

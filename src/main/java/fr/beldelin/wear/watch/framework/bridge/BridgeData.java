package fr.beldelin.wear.watch.framework.bridge;

import android.graphics.Bitmap;

/**
 * What the bridge sent for one widget: its values and, maybe, a picture.
 */
public class BridgeData {

	private String[] mValues;
	private Bitmap mPicture;

	public void setData(String[] values, Bitmap picture) {
		mValues = values;
		mPicture = picture;
	}

	public String[] getValues() {
		return mValues;
	}

	public Bitmap getPicture() {
		return mPicture;
	}
}

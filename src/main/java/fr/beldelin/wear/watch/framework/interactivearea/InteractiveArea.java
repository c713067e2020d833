package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;

/**
 * An area of the face, placed in screen pixels; its own sizes are design units times mScale.
 */
public abstract class InteractiveArea {

	protected final Context mContext;
	protected final String mKey;
	protected float mPosX, mPosY;
	protected float mScale = 1f;
	protected float mFactor = 1f;

	protected InteractiveArea(Context context, String key) {
		mContext = context;
		mKey = key;
	}

	/**
	 * @param touchSize size of the touch area, unused while the face handles no tap
	 * @param factor    size of what the area draws, relative to its full size
	 */
	public void setAreaParameters(float x, float y, float scale, int touchSize, float factor) {
		mPosX = x;
		mPosY = y;
		mScale = scale;
		mFactor = factor;
	}

	public String getKey() {
		return mKey;
	}

	public float getPosX() {
		return mPosX;
	}

	public float getPosY() {
		return mPosY;
	}
}

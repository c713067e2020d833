package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;

/**
 * A widget showing what the bridge sent for its type: a battery (types 1 and 18) or a complication.
 */
public class InteractiveAreaWidget extends InteractiveArea {

	private int mType;
	private BridgeData mBridgeData;

	// Sizes and offsets in design units.
	private float mIconFactor = 1f;
	private float mFullPictureSize;
	private float mRangeSize;
	private int mXIcon, mYIcon, mXIconRange, mYIconRange;
	private int mYText, mYTextRange, mYTextWithIcon;

	public InteractiveAreaWidget(Context context, IInteractiveAreaUser aIUser, String key, int type, PathGiver aPGiver) {
		super(context, key);
		setType(type);
	}

	/**
	 * @param type -1 for none. A new type drops the data of the old one.
	 */
	public void setType(int type) {
		mType = type;
		mBridgeData = (type == 1 || type == 18) ? new BridgeBattery() : new BridgeData();
	}

	public BridgeData getBridgeData() {
		return mBridgeData;
	}

	public boolean isNone() {
		return mType == -1;
	}

	public String getAsText(WidgetFormatter formatter) {
		return formatter.format(mType, mBridgeData.getValues());
	}

	public void setAreaParameters(float x, float y, float scale, int touchSize, float iconFactor, float fullPictureSize, float rangeSize) {
		setAreaParameters(x, y, scale, touchSize, 1f);
		mIconFactor = iconFactor;
		mFullPictureSize = fullPictureSize;
		mRangeSize = rangeSize;
	}

	/**
	 * Picture centre beside text, from the area's centre: (xIcon, yIcon), or (xIconRange, yIconRange) for battery data.
	 */
	public void setIconDisplayOffset(int xIcon, int yIcon, int xIconRange, int yIconRange) {
		mXIcon = xIcon;
		mYIcon = yIcon;
		mXIconRange = xIconRange;
		mYIconRange = yIconRange;
	}

	/**
	 * Text baseline from the area's centre: alone, for battery data, and beside a picture.
	 */
	public void setTextDisplayOffset(int yText, int yTextRange, int yTextWithIcon) {
		mYText = yText;
		mYTextRange = yTextRange;
		mYTextWithIcon = yTextWithIcon;
	}

	/**
	 * Draw the picture (only when full), the text and, for battery data, the level ring.
	 *
	 * @return true if the ring was drawn, false if the caller should draw the plain outline
	 */
	public boolean display(Canvas canvas, WidgetFormatter formatter, boolean full, Paint text, Paint picture, Paint rangeBack, Paint rangeFront) {
		String value = getAsText(formatter);
		Bitmap pic = mBridgeData.getPicture();
		if (value.isEmpty() && pic == null)
			return false;
		boolean isBattery = mBridgeData instanceof BridgeBattery;
		boolean withPicture = full && pic != null;
		if (withPicture) {
			float x = mPosX, y = mPosY, half = mFullPictureSize * mScale / 2f;
			if (!value.isEmpty()) {
				x += (isBattery ? mXIconRange : mXIcon) * mScale;
				y += (isBattery ? mYIconRange : mYIcon) * mScale;
				half *= mIconFactor;
			}
			canvas.drawBitmap(pic, null, new RectF(x - half, y - half, x + half, y + half), picture);
		}
		if (!value.isEmpty()) {
			int yText = isBattery ? mYTextRange : (withPicture ? mYTextWithIcon : mYText);
			canvas.drawText(value, mPosX, mPosY + yText * mScale, text);
		}
		if (!isBattery)
			return false;
		float r = mRangeSize * mScale;
		RectF ring = new RectF(mPosX - r, mPosY - r, mPosX + r, mPosY + r);
		canvas.drawCircle(mPosX, mPosY, r, rangeBack);
		canvas.drawArc(ring, -90, 360f * ((BridgeBattery) mBridgeData).getLevel() / 100f, false, rangeFront);
		return true;
	}
}

package fr.beldelin.wear.watch.framework;

import android.content.Context;
import android.graphics.Canvas;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of a face painter: holds the surface, the mode and the time, and lets the engine drive the
 * subclass through a few public calls.
 */
public abstract class AbstractWatchFacePainter {

	protected final Context mContext;
	protected final BridgeConfig mConfig;
	protected boolean mIsRound;
	protected boolean mLowBitAmbient = false;
	// Stays false: nothing here renders the face as a widget.
	protected boolean mIsWidget = false;
	protected boolean mNeedPreviewOverlay = false;
	protected int mWidth, mHeight;
	protected int mAmbientColor;
	protected float mScale = 1f;
	protected final WidgetFormatter mWidgetFormatter = new WidgetFormatter();
	protected Date mTime = new Date();
	// Set once the first bridge data has arrived.
	protected final AtomicBoolean mDataReady = new AtomicBoolean(false);

	private boolean mAmbientMode = false;

	public AbstractWatchFacePainter(Context context, BridgeConfig config, boolean isRound) {
		mContext = context;
		mConfig = config;
		mIsRound = isRound;
	}

	protected abstract float getScale();

	/**
	 * Called once the surface size and the scale are set.
	 */
	public abstract void changeSurface();

	protected abstract void drawNow(Canvas canvas);

	public abstract void needGenerateBackgroundAmbient();

	public abstract void needGenerateBackgroundInteractive();

	public abstract void updateForAmbientMode(boolean isInAmbientMode);

	public void setRound(boolean isRound) {
		mIsRound = isRound;
	}

	/**
	 * @return true if the key was handled, false if not
	 */
	public boolean updateUiForKey(IInteractiveAreaUser aIUser, String configKey, int id) {
		return false;
	}

	public boolean isInAmbientMode() {
		return mAmbientMode;
	}

	// -------------------------------------------------------------------------------------------------------------
	// Engine calls

	public void setSurfaceSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		mScale = getScale();
		changeSurface();
		// setRound needs the size.
		setRound(mIsRound);
		needGenerateBackgroundAmbient();
		needGenerateBackgroundInteractive();
	}

	public void setAmbientMode(boolean inAmbientMode) {
		mAmbientMode = inAmbientMode;
		updateForAmbientMode(inAmbientMode);
	}

	public void setLowBitAmbient(boolean lowBitAmbient) {
		mLowBitAmbient = lowBitAmbient;
	}

	public void setDataReady() {
		mDataReady.set(true);
	}

	public void draw(Canvas canvas) {
		mTime = new Date();
		drawNow(canvas);
	}
}

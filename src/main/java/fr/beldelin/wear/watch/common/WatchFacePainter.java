/*
 * Draws a watch face onto an Android Canvas in a 600-unit design space scaled to the surface. It
 * shows a date and optional second-timezone line, a digital time, second dots, watch and phone
 * battery readouts, three circular complication dials, four corner shortcuts on arcs and an
 * optional locker. The constructor builds every Paint and interactive area; changeSurface and
 * setRound then size and position them and load scaled bitmaps, using mScale and mWidth as they
 * stand at that moment. Each frame, drawNow blits a cached background built by generateBackground
 * for the current mode and draws the time-dependent layers over it; the needGenerate methods drop
 * those caches so the next frame rebuilds them. updateUiForKey and updateForAmbientMode change the
 * colour, background and anti-alias state that both drawing paths read, and an ambient-full value
 * of 2 makes ambient drawing follow the interactive path.
 */
package fr.beldelin.wear.watch.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import fr.beldelin.wear.watch.framework.AbstractWatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaLocker;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.Utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fields such as mWidth, mHeight, mScale, mConfig, mTime, mContext, mIsRound, mIsWidget and
 * mDataReady are not declared here and come from the superclass.
 */
public class WatchFacePainter extends AbstractWatchFacePainter {

	private static final String TAG = "WatchFacePainter";

	// Complication here
	// --------------------
	public final static int LEFT_DIAL_COMPLICATION = 0;
	/**
	 * Dial ids 0 to 2 passed to newComplication for the left, center and right dials.
	 */
	public final static int CENTER_DIAL_COMPLICATION = 1;
	public final static int RIGHT_DIAL_COMPLICATION = 2;

	/**
	 * Index into R.array.bg_arrays for the background image; a change through BACKGROUND_IDX sets
	 * mNeedRecycleBg so generateBackground reloads it.
	 */
	private int mBgIdx = 20;
	/**
	 * When true, the interactive background shows only mBgPlainColor, without the image, its
	 * overlays or the opaque sub-dial discs.
	 */
	private boolean mBgIsPlainColor = false;
	/**
	 * Opaque black until BACKGROUND_COL sets another colour; non-full ambient mode paints black
	 * instead.
	 */
	private int mBgPlainColor = 0xFF000000;
	/**
	 * Set when mBgIdx changes; generateBackground recycles mBgScaledBitmap and clears this flag
	 * before reloading.
	 */
	private boolean mNeedRecycleBg = false;

	/**
	 * Colour applied to the background image through an OVERLAY filter; white means no filter at
	 * all.
	 */
	private int mInteractiveBlendBgColor;

	// Touch area and icon scale
	// ----------------------------------
	static public final int TOUCH_AREA_SIZE = 40;
	/**
	 * The touch size and icon factor are passed to setAreaParameters for the locker, batteries,
	 * complications and shortcuts.
	 */
	static public final float ICON_FACTOR = 0.5f;

	// Complication sizes.
	static public final float WIDGET_RANGE_COMPLICATION_SIZE = 55;
	/**
	 * WIDGET_RANGE_COMPLICATION_SIZE is the dial radius in design units and is multiplied by
	 * mScale wherever a ring or disc is drawn; with mScale 0.65 that is about 35.75 pixels.
	 */
	static public final float WIDGET_FULL_PICTURE_SIZE = 110f;

	// Interactive components
	public InteractiveAreaWidget mWBatteryWatch;
	/**
	 * The two battery areas carry BridgeBattery data whose bitmap arrays are set in the
	 * constructor; drawNow casts getBridgeData() back to BridgeBattery, so their data must stay of
	 * that type.
	 */
	public InteractiveAreaWidget mWBatteryMobile;
	public InteractiveAreaWidget mWidgetLeft, mWidgetCenter, mWidgetRight;
	public InteractiveAreaShortcut mShortcutTLeft, mShortcutTRight, mShortcutBLeft, mShortcutBRight;
	public InteractiveAreaLocker mLocker;

	// Specific colors
	// ---------------
	private int mDigitalTextColor;

	// -------
	private final Paint mSubDialArcPaint;    // Sub Dial Arc
	/**
	 * mSubDialPaint is a semi-transparent white disc drawn only over an image background;
	 * mSubDial2Paint is the text colour with alpha capped at 0x24, drawn as a faint tint on every
	 * shown dial.
	 */
	private final Paint mSubDialPaint;    // Sub Dial
	private final Paint mSubDial2Paint;    // Sub Dial 2
	/**
	 * Both stroke paints are handed to each complication's display call; the uncoloured one keeps
	 * the text colour with alpha capped at 0x88.
	 */
	private final Paint mTickColoredBattBigPaint;
	private final Paint mTickUnColoredBattBigPaint;

	// ----
	private final Paint mBackgroundPaint;
	/**
	 * Draws the background image with bitmap filtering and the blend filter set by
	 * setBgBlenderColor.
	 */
	private final Paint mBlenderBgPaint;
	private final Paint mTickCadranVerySmallPaint;
	private final Paint mTickCadranSmallPaint;
	private final Paint mTickCadranBigPaint;
	private final Paint mWidgetTextPaint;
	private final Paint mCandranTextPaint;
	private final Paint mTextBatteryPaint;
	private final Paint mText2BatteryPaint;
	private final Paint mDigitalHourPaint;
	private final Paint mDigitalHourWithTzPaint;
	private final Paint mTwelveTipsPaint;

	/**
	 * Both picture paints carry a LightingColorFilter that multiplies bitmap pixels by the text
	 * colour, so white icons take that colour.
	 */
	private final Paint mWidgetPicPaint;
	private final Paint mBattPicPaint;
	private final Paint mDatePaint;
	private final Paint mDate2Paint;
	private final Paint mTzPaint;
	private final Paint mTitlePaint;
	private final Paint mSecondTitlePaint;
	private final Paint mShortcutPaint;
	private final Paint mSecondPaint;
	private final Paint mSecondSubPaint;

	/**
	 * Scaled copies of the shape-specific overlay drawables, rebuilt by setRound each time the
	 * shape is set.
	 */
	private Bitmap mBgAmbScaledBitmap;

	private Bitmap mOverlayScaledBitmap;

	private Bitmap mOverlay2ScaledBitmap;

	private Bitmap mBattMOverlayScaledBitmap;

	private Bitmap mBattWOverlayScaledBitmap;

	/**
	 * Scaled background image for mBgIdx, built in changeSurface and rebuilt by generateBackground
	 * after mBgIdx changes.
	 */
	private Bitmap mBgScaledBitmap;

	/**
	 * Cached full-screen backgrounds for each mode; null means the next drawNow in that mode
	 * generates a new one.
	 */
	private Bitmap mGenBgAmbient;
	private Bitmap mGenBgInteractive;

	/**
	 * Protected factories through which the constructor builds every complication, widget and
	 * shortcut, so a subclass can override the area type.
	 */
	protected InteractiveAreaWidget newComplication(IInteractiveAreaUser aIUser, String key, int type, int dialId, PathGiver aPGiver) {
		return new InteractiveAreaWidget(mContext, aIUser, key, type, aPGiver);
	}

	protected InteractiveAreaWidget newWidget(IInteractiveAreaUser aIUser, String key, int type, PathGiver aPGiver) {
		return new InteractiveAreaWidget(mContext, aIUser, key, type, aPGiver);
	}

	protected InteractiveAreaShortcut newShortcut(String key, String dataSaveKey, int aDefault) {
		return new InteractiveAreaShortcut(mContext, key, dataSaveKey,aDefault);
	}

	// -------------------------------------------------------------------------------------------------------------
	public WatchFacePainter(Context context, IInteractiveAreaUser aIUser, PathGiver aPGiver, BridgeConfig config, boolean isRound) {
		// Paints start in the default text colour; sizes, stroke widths and positions depend on
		// the surface and are set later in changeSurface and setRound.
		super(context, config, isRound);
		mNeedPreviewOverlay = true;
		// Display formats for the widget types this painter creates: 18 and 1 (watch and phone
		// batteries) show one value, while 0 and 10 (default left and right types) combine two
		// values.
		mWidgetFormatter.addFormatter(1, "%s");
		mWidgetFormatter.addFormatter(18, "%s");
		mWidgetFormatter.addFormatter(0, "%s°%s");
		mWidgetFormatter.addFormatter(10, "%s%s");

		// --------------------------------------------
		Resources resources = mContext.getResources();

		// setDigitalTextColor switches every text and tick paint to this white in ambient mode
		// unless ambient-full is 2.
		mAmbientColor = Color.WHITE;

		// Default value.
		mInteractiveBlendBgColor = Color.WHITE;

		// Default colors
		mDigitalTextColor = resources.getColor(R.color.digital);

		mSubDialArcPaint = new Paint();
		mSubDialArcPaint.setAntiAlias(true);
		mSubDialArcPaint.setStyle(Paint.Style.STROKE);
		mSubDialArcPaint.setColor(mDigitalTextColor);

		mSubDialPaint = new Paint();
		mSubDialPaint.setAntiAlias(true);
		mSubDialPaint.setStyle(Paint.Style.FILL);
		mSubDialPaint.setColor(0xAAFFFFFF);

		mSubDial2Paint = new Paint();
		mSubDial2Paint.setAntiAlias(true);
		mSubDial2Paint.setStyle(Paint.Style.FILL);
		// The mask keeps the colour's RGB and caps alpha at 0x24, so 0xFF3366CC becomes the faint
		// 0x243366CC.
		mSubDial2Paint.setColor(0x24FFFFFF & mDigitalTextColor);

		mTickColoredBattBigPaint = new Paint();
		mTickColoredBattBigPaint.setAntiAlias(true);
		mTickColoredBattBigPaint.setStyle(Paint.Style.STROKE);
		mTickColoredBattBigPaint.setColor(mDigitalTextColor);

		// Copies the coloured paint, then caps alpha at 0x88: 0xFF3366CC becomes 0x883366CC.
		mTickUnColoredBattBigPaint = new Paint(mTickColoredBattBigPaint);
		mTickUnColoredBattBigPaint.setColor(0x88FFFFFF & mDigitalTextColor);

		// Three asset typefaces: the medium one for the time and battery text, the bold one for
		// widget and date text, the third for titles and shortcuts.
		Typeface nFont = Typeface.createFromAsset(resources.getAssets(), "MADE Mirage Medium.otf");
		Typeface bFont = Typeface.createFromAsset(resources.getAssets(), "MADE Mirage Bold.otf");
		Typeface stylishFont = Typeface.createFromAsset(resources.getAssets(), "Louis George Cafe Bold.ttf");

		mBackgroundPaint = new Paint();
		mBackgroundPaint.setAntiAlias(true);

		mBlenderBgPaint = new Paint();
		mBlenderBgPaint.setFilterBitmap(true);

		// Paint for marks on the cadran
		mTickCadranVerySmallPaint = new Paint();
		mTickCadranVerySmallPaint.setColor(mDigitalTextColor);
		mTickCadranVerySmallPaint.setAntiAlias(true);
		mTickCadranVerySmallPaint.setStyle(Paint.Style.FILL);

		mTickCadranSmallPaint = new Paint();
		mTickCadranSmallPaint.setColor(mDigitalTextColor);
		mTickCadranSmallPaint.setAntiAlias(true);
		mTickCadranSmallPaint.setStyle(Paint.Style.FILL);

		mTickCadranBigPaint = new Paint();
		mTickCadranBigPaint.setColor(mDigitalTextColor);
		mTickCadranBigPaint.setAntiAlias(true);
		mTickCadranBigPaint.setStyle(Paint.Style.STROKE);

		mWidgetTextPaint = new Paint();
		mWidgetTextPaint.setStyle(Paint.Style.FILL);
		mWidgetTextPaint.setColor(mDigitalTextColor);
		mWidgetTextPaint.setAntiAlias(true);
		mWidgetTextPaint.setTypeface(bFont);
		mWidgetTextPaint.setTextAlign(Paint.Align.CENTER);

		// Copies made with new Paint(other) start with the source's style, font and alignment;
		// only size and colour are changed afterwards.
		mCandranTextPaint = new Paint(mWidgetTextPaint);

		mTextBatteryPaint = new Paint();
		mTextBatteryPaint.setStyle(Paint.Style.FILL);
		mTextBatteryPaint.setColor(mDigitalTextColor);
		mTextBatteryPaint.setAntiAlias(true);
		mTextBatteryPaint.setTextAlign(Paint.Align.RIGHT);
		mTextBatteryPaint.setTypeface(nFont);

		mText2BatteryPaint = new Paint(mTextBatteryPaint);
		mText2BatteryPaint.setTextAlign(Paint.Align.LEFT);

		mDigitalHourPaint = new Paint();
		mDigitalHourPaint.setStyle(Paint.Style.FILL);
		mDigitalHourPaint.setColor(mDigitalTextColor);
		mDigitalHourPaint.setAntiAlias(true);
		mDigitalHourPaint.setTextAlign(Paint.Align.CENTER);
		mDigitalHourPaint.setTypeface(nFont);

		mDigitalHourWithTzPaint = new Paint(mDigitalHourPaint);

		mTwelveTipsPaint = new Paint(mDigitalHourPaint);

		// Widget text color filter.
		LightingColorFilter greyMaskLightingColorFilter = new LightingColorFilter(mDigitalTextColor, 0);

		// Multiplying by the text colour with no additive term tints white icon pixels to that
		// colour; the filter leaves alpha untouched, so transparent pixels stay transparent.
		mWidgetPicPaint = new Paint();
		mWidgetPicPaint.setFilterBitmap(true);
		mWidgetPicPaint.setColorFilter(greyMaskLightingColorFilter);

		// A separate filter instance for the battery icons; setDigitalTextColor later gives both
		// picture paints one shared instance.
		LightingColorFilter greyMaskLightingColorFilter2 = new LightingColorFilter(mDigitalTextColor, 0);

		mBattPicPaint = new Paint();
		mBattPicPaint.setFilterBitmap(true);
		mBattPicPaint.setColorFilter(greyMaskLightingColorFilter2);

		mDatePaint = new Paint();
		mDatePaint.setStyle(Paint.Style.FILL);
		mDatePaint.setColor(mDigitalTextColor);
		mDatePaint.setAntiAlias(true);
		mDatePaint.setTextAlign(Paint.Align.CENTER);
		mDatePaint.setTypeface(bFont);

		mDate2Paint = new Paint(mDatePaint);
		mDate2Paint.setTypeface(nFont);

		mTzPaint = new Paint(mDate2Paint);

		mTitlePaint = new Paint();
		mTitlePaint.setStyle(Paint.Style.FILL);
		mTitlePaint.setColor(mDigitalTextColor);
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mTitlePaint.setTypeface(stylishFont);

		mSecondTitlePaint = new Paint(mTitlePaint);

		mShortcutPaint = new Paint(mTitlePaint);

		mSecondPaint = new Paint();
		mSecondPaint.setColor(mDigitalTextColor);
		mSecondPaint.setAntiAlias(true);
		mSecondPaint.setStyle(Paint.Style.FILL);

		mSecondSubPaint = new Paint(mSecondPaint);
		// Alpha capped at 0x44 for the ten dim dots baked into the background as a track under the
		// live second dots.
		mSecondSubPaint.setColor(mDigitalTextColor & 0x44FFFFFF);

		// Each battery area gets its bitmap array here; drawNow later reads the bitmap to draw
		// through getBitmapBattery.
		mWBatteryWatch = newWidget(aIUser, "BATT_WATCH", 18, aPGiver);
		BridgeBattery widgetDS = (BridgeBattery) mWBatteryWatch.getBridgeData();
		widgetDS.setBitmapArray(resources.obtainTypedArray(R.array.battw_arrays));
		mWBatteryMobile = newWidget(aIUser, "BATT_MOBILE", 1, aPGiver);
		widgetDS = (BridgeBattery) mWBatteryMobile.getBridgeData();
		widgetDS.setBitmapArray(resources.obtainTypedArray(R.array.battm_arrays));

		// Complications
		mWidgetLeft = newComplication(aIUser, "WIDGET_LEFT", 0, LEFT_DIAL_COMPLICATION, aPGiver);
		// Default complication types are 0 for the left dial, 7 for the center and 10 for the
		// right; updateUiForKey changes them through setType.
		mWidgetCenter = newComplication(aIUser, "WIDGET_CENTER", 7, CENTER_DIAL_COMPLICATION, aPGiver);
		mWidgetRight = newComplication(aIUser, "WIDGET_RIGHT", 10, RIGHT_DIAL_COMPLICATION, aPGiver);

		mShortcutTLeft = newShortcut("SHORTCUT_TLEFT", "CUSTOM_SHORTCUT_VALUE0", 0);
		// The first key of each shortcut matches a SHORTCUT_ branch in updateUiForKey; the integer
		// is its default type.
		mShortcutTRight = newShortcut("SHORTCUT_TRIGHT", "CUSTOM_SHORTCUT_VALUE1", 4);
		mShortcutBLeft = newShortcut("SHORTCUT_BLEFT", "CUSTOM_SHORTCUT_VALUE2", 3);
		mShortcutBRight = newShortcut("SHORTCUT_BRIGHT", "CUSTOM_SHORTCUT_VALUE3", 8);

		mLocker = new InteractiveAreaLocker(mContext, "KEY_LOCKER");
	}
	// -------------------------------------------------------------------------------------------------------------

	@Override
	protected float getScale() {
		// Design coordinates assume a 600-unit-wide face: a 390-pixel surface gives 0.65, so the
		// design point 300 maps to 195 pixels.
		return mWidth / 600f;
	}

	@Override
	public void changeSurface() {
		Resources resources = mContext.getResources();

		// Positions are design units times mScale; the locker sits on the horizontal centre line
		// (300) near the top (90).
		mLocker.setAreaParameters(300 * mScale, 90 * mScale, mScale, TOUCH_AREA_SIZE, 0.8f);

		// Both batteries sit at design y 380, the phone at x 418 and the watch on the centre line
		// at x 300.
		mWBatteryMobile.setAreaParameters(418 * mScale, 380 * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
		mWBatteryWatch.setAreaParameters(300 * mScale, 380 * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);

		// Left, center and right dials run down the left half at (190,180), (130,300) and
		// (190,420); drawNow and generateBackground repeat the center point 130,300 directly, so
		// moving that dial means changing them too.
		mWidgetLeft.setAreaParameters(190 * mScale, 180 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
		mWidgetCenter.setAreaParameters(130 * mScale, 300 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);
		mWidgetRight.setAreaParameters(190 * mScale, 420 * mScale, mScale, TOUCH_AREA_SIZE, ICON_FACTOR, WIDGET_FULL_PICTURE_SIZE, WIDGET_RANGE_COMPLICATION_SIZE);

		// All three dials share the same icon and text offsets, so their contents line up alike.
		mWidgetLeft.setIconDisplayOffset(0,-20,0,30);
		mWidgetCenter.setIconDisplayOffset(0,-20,0,30);
		mWidgetRight.setIconDisplayOffset(0,-20,0,30);

		mWidgetLeft.setTextDisplayOffset(10,-5,30);
		mWidgetCenter.setTextDisplayOffset(10,-5,30);
		mWidgetRight.setTextDisplayOffset(10,-5,30);

		//---------------
		// mBgIdx must be a valid index into R.array.bg_arrays, and that entry must be a
		// BitmapDrawable.
		TypedArray bgImgs = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
		BitmapDrawable image = (BitmapDrawable)bgImgs.getDrawable(mBgIdx);

		bgImgs.recycle();
		Bitmap b = image.getBitmap();
		// The source image is scaled by mScale, so an image authored 600 pixels wide fills the
		// surface width.
		mBgScaledBitmap = Bitmap.createScaledBitmap(b,
												(int) (b.getWidth() * mScale),
												(int) (b.getHeight() * mScale), true);
		//---------------

		mTickCadranBigPaint.setStrokeWidth((mScale * 4));
		// Tick stroke widths of 4, 2 and 1 design units for the hands, hour ticks and minute
		// ticks.
		mTickCadranSmallPaint.setStrokeWidth((mScale * 2));
		mTickCadranVerySmallPaint.setStrokeWidth((mScale * 1));

		//---------------
		mTickColoredBattBigPaint.setStrokeWidth((mScale * 4));
		mTickUnColoredBattBigPaint.setStrokeWidth((mScale * 4));
		//---------------
		mSubDialArcPaint.setStrokeWidth((mScale * 2));
		//---------------

		float ratio = mWidth / 320f;

		// Text sizes use a 320-unit base instead of 600: at width 390 the ratio is about 1.22, so
		// a 20-pixel dimension becomes about 24.4 pixels.
		Logger.d(TAG, "changeSurface: ratio = "+ratio);

		mTwelveTipsPaint.setTextSize(resources.getDimension(R.dimen.mTwelveTipsPaint) * ratio);
		mTextBatteryPaint.setTextSize(resources.getDimension(R.dimen.mTextBatteryPaint) * ratio);
		// Both battery text paints use one dimension and differ only in alignment: right for the
		// watch text ending at x 285, left for the phone text starting at x 434.
		mText2BatteryPaint.setTextSize(resources.getDimension(R.dimen.mTextBatteryPaint) * ratio);
		mDigitalHourPaint.setTextSize(resources.getDimension(R.dimen.mHourPaint) * ratio);
		mDigitalHourWithTzPaint.setTextSize(resources.getDimension(R.dimen.mHourWithTzPaint) * ratio);

		mDatePaint.setTextSize(resources.getDimension(R.dimen.mDatePaint) * ratio);
		mDate2Paint.setTextSize(resources.getDimension(R.dimen.mDatePaint) * ratio);
		mTzPaint.setTextSize(resources.getDimension(R.dimen.mTzPaint) * ratio);

		mWidgetTextPaint.setTextSize(resources.getDimension(R.dimen.mWidgetTextPaint) * ratio);
		mCandranTextPaint.setTextSize(resources.getDimension(R.dimen.mCandranTextPaint) * ratio);

		mTitlePaint.setTextSize(resources.getDimension(R.dimen.mTitlePaint) * ratio);
		mSecondTitlePaint.setTextSize(resources.getDimension(R.dimen.mSecondTitlePaint) * ratio);
		mShortcutPaint.setTextSize(resources.getDimension(R.dimen.mShortcutPaint) * ratio);
	}

	/**
	 * White clears the filter so the image is drawn unchanged; any other colour is combined with
	 * each image pixel in OVERLAY mode. The cached interactive background keeps its old look until
	 * it is regenerated.
	 */
	private void setBgBlenderColor() {
		if (mInteractiveBlendBgColor == Color.WHITE) {
			mBlenderBgPaint.setColorFilter(null);
		}
		else {
			mBlenderBgPaint.setColorFilter(new PorterDuffColorFilter(mInteractiveBlendBgColor, PorterDuff.Mode.OVERLAY));
		}
	}

	/**
	 * Picks one colour for all foreground paints: mAmbientColor in ambient mode unless
	 * ambient-full is 2, otherwise mDigitalTextColor. The masked paints keep their alpha caps
	 * (0x24 for the sub-dial tint, 0x88 for the uncoloured stroke) in both branches, and both
	 * picture paints get a new filter built from the chosen colour.
	 */
	private void setDigitalTextColor() {
		if (isInAmbientMode() && (mConfig.getAmbientFull() != 2)) {
			mSubDial2Paint.setColor(0x24FFFFFF & mAmbientColor);
			mSubDialArcPaint.setColor(mAmbientColor);
			mTitlePaint.setColor(mAmbientColor);
			mSecondTitlePaint.setColor(mAmbientColor);
			mShortcutPaint.setColor(mAmbientColor);
			mTickCadranSmallPaint.setColor(mAmbientColor);
			mTickCadranVerySmallPaint.setColor(mAmbientColor);
			mTwelveTipsPaint.setColor(mAmbientColor);
			mSecondPaint.setColor(mAmbientColor);
			mSecondSubPaint.setColor(mAmbientColor);
			mDigitalHourPaint.setColor(mAmbientColor);
			mDigitalHourWithTzPaint.setColor(mAmbientColor);
			LightingColorFilter greyMaskLightingColorFilter = new LightingColorFilter(mAmbientColor, 0);
			mWidgetTextPaint.setColor(mAmbientColor);
			mCandranTextPaint.setColor(mAmbientColor);
			mWidgetPicPaint.setColorFilter(greyMaskLightingColorFilter);
			mTickColoredBattBigPaint.setColor(mAmbientColor);
			mTickUnColoredBattBigPaint.setColor(0x88FFFFFF & mAmbientColor);
			mDatePaint.setColor(mAmbientColor);
			mDate2Paint.setColor(mAmbientColor);
			mTzPaint.setColor(mAmbientColor);
			mTickCadranBigPaint.setColor(mAmbientColor);
			mBattPicPaint.setColorFilter(greyMaskLightingColorFilter);
			mTextBatteryPaint.setColor(mAmbientColor);
			mText2BatteryPaint.setColor(mAmbientColor);
		}
		else {
			mSubDial2Paint.setColor(0x24FFFFFF & mDigitalTextColor);
			mSubDialArcPaint.setColor(mDigitalTextColor);
			mTitlePaint.setColor(mDigitalTextColor);
			mSecondTitlePaint.setColor(mDigitalTextColor);
			mShortcutPaint.setColor(mDigitalTextColor);
			mTickCadranSmallPaint.setColor(mDigitalTextColor);
			mTickCadranVerySmallPaint.setColor(mDigitalTextColor);
			mTwelveTipsPaint.setColor(mDigitalTextColor);
			mSecondPaint.setColor(mDigitalTextColor);
			mSecondSubPaint.setColor(mDigitalTextColor & 0x44FFFFFF);
			mDigitalHourPaint.setColor(mDigitalTextColor);
			mDigitalHourWithTzPaint.setColor(mDigitalTextColor);
			LightingColorFilter greyMaskLightingColorFilter = new LightingColorFilter(mDigitalTextColor, 0);
			mWidgetPicPaint.setColorFilter(greyMaskLightingColorFilter);
			mWidgetTextPaint.setColor(mDigitalTextColor);
			mCandranTextPaint.setColor(mDigitalTextColor);
			mTickColoredBattBigPaint.setColor(mDigitalTextColor);
			mTickUnColoredBattBigPaint.setColor(0x88FFFFFF & mDigitalTextColor);
			mDatePaint.setColor(mDigitalTextColor);
			mDate2Paint.setColor(mDigitalTextColor);
			mTzPaint.setColor(mDigitalTextColor);
			mTickCadranBigPaint.setColor(mDigitalTextColor);
			mBattPicPaint.setColorFilter(greyMaskLightingColorFilter);
			mTextBatteryPaint.setColor(mDigitalTextColor);
			mText2BatteryPaint.setColor(mDigitalTextColor);
		}
	}

	/**
	 * In ambient mode, unless ambient-full is 2, the background rectangle goes black; otherwise it
	 * takes mBgPlainColor. The change only shows in backgrounds generated afterwards.
	 */
	private void setBgPlainColor() {
		if (isInAmbientMode() && (mConfig.getAmbientFull() != 2)) {
			mBackgroundPaint.setColor(Color.BLACK);
		}
		else {
			mBackgroundPaint.setColor(mBgPlainColor);
		}
	}

	/**
	 * User change a widget for a new type of content.
	 *
	 * @param id selected value from list/toggle button
	 * @return true if this InteractiveAreaUser can handle this widget and false if not
	 */
	@Override
	public boolean updateUiForKey(IInteractiveAreaUser aIUser, String configKey, int id) {
		// ----------------
		if (configKey.equals("BACKGROUND_SW")) {
			// Here id is the selected option: 1 picks the plain colour background, any other value
			// the image.
			mBgIsPlainColor = id == 1;
			return true;
		}
		else if (configKey.equals("BACKGROUND_COL")) {
			// For the colour keys id is an ARGB colour; the dependent paints are only updated when
			// the value actually changes.
			if (id != mBgPlainColor) {
				Logger.d(TAG, "updateUiForKey: mBgPlainColor value="+id);
				mBgPlainColor = id;
				setBgPlainColor();
			}
			return true;
		}
		else if (configKey.equals("BACKGROUND_IDX")) {
			// Only the flag is set; the image itself is replaced the next time generateBackground
			// runs.
			if (mBgIdx != id) {
				mBgIdx = id;
				mNeedRecycleBg = true;
				Logger.d(TAG, "updateUiForKey: Update Bg");
			}
			return true;
		}
		else if (configKey.equals("DIGIT_TEXT_COLOR")) {
			if (id != mDigitalTextColor) {
				Logger.d(TAG, "updateUiForKey: mDigitalTextColor value="+id);
				mDigitalTextColor = id;
				setDigitalTextColor();
			}
			return true;
		}
		else if (configKey.equals("BG_BLEND_COLOR")) {
			if (id != mInteractiveBlendBgColor) {
				Logger.d(TAG, "updateUiForKey: mInteractiveBlendBgColor value="+id);
				mInteractiveBlendBgColor = id;
				setBgBlenderColor();
			}
			return true;
		}

		// Shortcut type changes also ask the user object to recompute the watch face style.
		if (configKey.equals("SHORTCUT_TLEFT")) {
			mShortcutTLeft.setType(id);
			aIUser.computeWatchFaceStyle();
			return true;
		}
		else if (configKey.equals("SHORTCUT_TRIGHT")) {
			mShortcutTRight.setType(id);
			aIUser.computeWatchFaceStyle();
			return true;
		}
		else if (configKey.equals("SHORTCUT_BRIGHT")){
			mShortcutBRight.setType(id);
			aIUser.computeWatchFaceStyle();
			return true;
		}
		else if (configKey.equals("SHORTCUT_BLEFT")){
			mShortcutBLeft.setType(id);
			aIUser.computeWatchFaceStyle();
			return true;
		}
		else if (!mIsWidget) {
			// Complications are not handled in widget mode
			switch (configKey) {
				case "WIDGET_LEFT":
					mWidgetLeft.setType(id);
					return true;
				case "WIDGET_RIGHT":
					mWidgetRight.setType(id);
					return true;
				case "WIDGET_CENTER":
					mWidgetCenter.setType(id);
					return true;
			}
		}
		// Keys not handled above, including the complication keys while mIsWidget is true, go to
		// the superclass.
		return super.updateUiForKey(aIUser, configKey, id);
	}

	@Override
	public void updateForAmbientMode(boolean isInAmbiantMode) {
		// Change color on ambiant
		if (isInAmbiantMode) {
			// Colours are set first in both branches. Anti-aliasing is turned off only on low-bit
			// ambient screens; entering ambient on other screens leaves it as it was, and leaving
			// ambient turns it back on for the same list of paints.
			setDigitalTextColor();
			setBgPlainColor();
			if (mLowBitAmbient) {
				mSubDialPaint.setAntiAlias(false);
				mSubDial2Paint.setAntiAlias(false);
				mSubDialArcPaint.setAntiAlias(false);
				mTickColoredBattBigPaint.setAntiAlias(false);
				mTickUnColoredBattBigPaint.setAntiAlias(false);
				mTickCadranBigPaint.setAntiAlias(false);
				mBackgroundPaint.setAntiAlias(false);
				mWidgetTextPaint.setAntiAlias(false);
				mCandranTextPaint.setAntiAlias(false);
				mWidgetPicPaint.setAntiAlias(false);
				mTwelveTipsPaint.setAntiAlias(false);
				mTextBatteryPaint.setAntiAlias(false);
				mText2BatteryPaint.setAntiAlias(false);
				mDigitalHourPaint.setAntiAlias(false);
				mDigitalHourWithTzPaint.setAntiAlias(false);
				mDatePaint.setAntiAlias(false);
				mDate2Paint.setAntiAlias(false);
				mTzPaint.setAntiAlias(false);
				mTitlePaint.setAntiAlias(false);
				mSecondTitlePaint.setAntiAlias(false);
				mShortcutPaint.setAntiAlias(false);
				mSecondPaint.setAntiAlias(false);
				mSecondSubPaint.setAntiAlias(false);
				mTickCadranSmallPaint.setAntiAlias(false);
				mTickCadranVerySmallPaint.setAntiAlias(false);
			}
		}
		else {
			setDigitalTextColor();
			setBgPlainColor();
			mSubDialPaint.setAntiAlias(true);
			mSubDial2Paint.setAntiAlias(true);
			mSubDialArcPaint.setAntiAlias(true);
			mTickColoredBattBigPaint.setAntiAlias(true);
			mTickUnColoredBattBigPaint.setAntiAlias(true);
			mTickCadranBigPaint.setAntiAlias(true);
			mBackgroundPaint.setAntiAlias(true);
			mWidgetTextPaint.setAntiAlias(true);
			mCandranTextPaint.setAntiAlias(true);
			mWidgetPicPaint.setAntiAlias(true);
			mTwelveTipsPaint.setAntiAlias(true);
			mTextBatteryPaint.setAntiAlias(true);
			mText2BatteryPaint.setAntiAlias(true);
			mDigitalHourPaint.setAntiAlias(true);
			mDigitalHourWithTzPaint.setAntiAlias(true);
			mDatePaint.setAntiAlias(true);
			mDate2Paint.setAntiAlias(true);
			mTzPaint.setAntiAlias(true);
			mTitlePaint.setAntiAlias(true);
			mSecondTitlePaint.setAntiAlias(true);
			mShortcutPaint.setAntiAlias(true);
			mSecondPaint.setAntiAlias(true);
			mSecondSubPaint.setAntiAlias(true);
			mTickCadranSmallPaint.setAntiAlias(true);
			mTickCadranVerySmallPaint.setAntiAlias(true);
		}
	}

	@Override
	public void setRound(boolean isRound) {
		// The superclass call comes first; the rest of the method reads mIsRound, mScale, mWidth
		// and mHeight.
		super.setRound(isRound);

		float position;
		// Shortcut centres sit an equal design distance in from each corner, 110 on round faces
		// and 79 on square ones; on a 600-pixel square face mScale is 1, so the top-right shortcut
		// is at (521, 79).
		if (isRound) {
			position = 110;
			mShortcutTLeft.setAreaParameters(position * mScale, position * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
			mShortcutTRight.setAreaParameters(mWidth - position * mScale, position * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
			mShortcutBLeft.setAreaParameters(position * mScale, mHeight - position * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
			mShortcutBRight.setAreaParameters(mWidth - position * mScale, mHeight - position * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
		}
		else {
			position = 79;
			mShortcutTLeft.setAreaParameters(position * mScale, position * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
			mShortcutTRight.setAreaParameters(mWidth - position * mScale, position * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
			mShortcutBLeft.setAreaParameters(position * mScale, mHeight - position * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
			mShortcutBRight.setAreaParameters(mWidth - position * mScale, mHeight - position * mScale, mScale, TOUCH_AREA_SIZE, 0.5f);
		}

		Resources resources = mContext.getResources();
		Drawable bgAmb;
		Drawable ovl;
		Drawable ovl2;
		Drawable ovlBattm;
		Drawable ovlBattw;

		// Square faces swap in the sq variants for the two main overlays only; the ambient and
		// battery backgrounds are the same for both shapes.
		if (mIsRound) {
			bgAmb = resources.getDrawable(R.drawable.bgambient);
			ovl = resources.getDrawable(R.drawable.bgoverlay);
			ovl2 = resources.getDrawable(R.drawable.bgoverlay2);
			ovlBattm = resources.getDrawable(R.drawable.battmbg);
			ovlBattw = resources.getDrawable(R.drawable.battwbg);
		}
		else {
			bgAmb = resources.getDrawable(R.drawable.bgambient);
			ovl = resources.getDrawable(R.drawable.bgoverlaysq);
			ovl2 = resources.getDrawable(R.drawable.bgoverlay2sq);
			ovlBattm = resources.getDrawable(R.drawable.battmbg);
			ovlBattw = resources.getDrawable(R.drawable.battwbg);
		}
		// Each overlay is scaled by mScale like the background image; the casts require every
		// drawable to be a BitmapDrawable.
		Bitmap b;
		b = ((BitmapDrawable) ovl).getBitmap();
		mOverlayScaledBitmap = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * mScale), (int) (b.getHeight() * mScale), true);
		b = ((BitmapDrawable) bgAmb).getBitmap();
		mBgAmbScaledBitmap = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * mScale), (int) (b.getHeight() * mScale), true);
		b = ((BitmapDrawable) ovl2).getBitmap();
		mOverlay2ScaledBitmap = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * mScale), (int) (b.getHeight() * mScale), true);
		b = ((BitmapDrawable) ovlBattw).getBitmap();
		mBattWOverlayScaledBitmap = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * mScale), (int) (b.getHeight() * mScale), true);
		b = ((BitmapDrawable) ovlBattm).getBitmap();
		mBattMOverlayScaledBitmap = Bitmap.createScaledBitmap(b, (int) (b.getWidth() * mScale), (int) (b.getHeight() * mScale), true);
	}

	@Override
	public void needGenerateBackgroundAmbient() {
		// Recycling frees the pixel memory at once; null makes drawNow build a fresh ambient
		// background on its next ambient frame.
		if (mGenBgAmbient != null) {
			mGenBgAmbient.recycle();
			mGenBgAmbient = null;
		}
	}

	@Override
	public void needGenerateBackgroundInteractive() {
		// Same as the ambient case, for the background drawn on the next interactive frame.
		if (mGenBgInteractive != null) {
			mGenBgInteractive.recycle();
			mGenBgInteractive = null;
		}
	}

	/**
	 * Render a frame to a canvas bitmap
	 * @param canvas the canvas given by the current surface
	 */
	@Override
	protected void drawNow(Canvas canvas) {
		// Layers are drawn back to front: cached background, date and timezone text, digital time,
		// second dots, batteries, complications, shortcuts, locker.
		int ambientFull = mConfig.getAmbientFull();
		boolean bModeInteractive = !isInAmbientMode();
		// Draw the background.
		if (bModeInteractive) {
			// The interactive background is built with isInteractiveMode true; the ambient one
			// uses the same interactive layout when ambient-full is 2.
			if (mGenBgInteractive == null) {
				mGenBgInteractive = generateBackground(true);
			}
			canvas.drawBitmap(mGenBgInteractive, 0 , 0, null);
		}
		else {
			if (mGenBgAmbient == null) {
				mGenBgAmbient = generateBackground(ambientFull == 2);
			}
			canvas.drawBitmap(mGenBgAmbient, 0 , 0, null);
		}
		// let add clock stuff
		// ---------------------
		float cx = mWidth / 2f;
		// The centre point is the pivot for the shortcut arc rotations further down.
		float cy = mHeight / 2f;
		// -------------------
		int hour = mTime.getHours();
		int minutes = mTime.getMinutes();
		int second = mTime.getSeconds();

		String timeFormat;
		// A leading zero pads the hour, so 9:05 becomes 09:05; minutes are padded in both formats.
		if (mConfig.getLeadingZero()) {
			timeFormat = "%02d:%02d";
		}
		else {
			timeFormat = "%d:%02d";
		}

		// Date and second timezone
		// ----------------------------
		if (bModeInteractive || (mConfig.getAmbientFull() == 2) || mConfig.getDateAmb()) {
			// This block runs when interactive, in full ambient, or when the date is enabled for
			// ambient.
			String dataToDisplay;
			float offset=0;
			final float lesserTextOffset = 20;
			// getSecondTimezone is 0 when off and otherwise a 1-based index into
			// R.array.timezones. When set, both date lines move up by 20 design units to make room
			// for the timezone line at y 247.
			if (mConfig.getSecondTimezone()!=0) {
				// Draw time for an entire line
				offset = lesserTextOffset * mScale;
				String tzid = mContext.getResources().getStringArray(R.array.timezones)[mConfig.getSecondTimezone() - 1];
				// Completing call
				TimeZone timeZoneItem = TimeZone.getTimeZone(tzid);
				Calendar calendar = Calendar.getInstance(timeZoneItem);
				int otherHour = calendar.get(Calendar.HOUR_OF_DAY);
				int otherMinute = calendar.get(Calendar.MINUTE);
				// The label is the last segment of the zone ID, with underscores turned to spaces,
				// cut to 7 characters and uppercased: America/New_York gives NEW YOR.
				String[] myDatas = timeZoneItem.getID().split("/");
				String tzString = myDatas[myDatas.length-1];
				tzString = tzString.replace("_"," ");
				if (tzString.length()>7)
					tzString = tzString.substring(0,7);
				// Twelve-hour mode maps hour 0 to 12 and 13 to 23 onto 1 to 11, and AM covers
				// hours 0 to 11; at 21:05 without a leading zero the line reads 9:05 PM - NEW YOR.
				if (mConfig.getTwelveMode()) {
					int displayHour = otherHour;
					if (displayHour == 0)
						displayHour = 12;
					else if (displayHour > 12) {
						displayHour -= 12;
					}
					dataToDisplay = String.format(timeFormat, displayHour, otherMinute);
					if (otherHour < 12) {
						dataToDisplay = dataToDisplay + " AM";
					}
					else {
						dataToDisplay = dataToDisplay + " PM";
					}
				}
				else {
					dataToDisplay = String.format(timeFormat, otherHour, otherMinute);
				}
				dataToDisplay = dataToDisplay + " - "+tzString.toUpperCase();
				canvas.drawText(dataToDisplay, 358 * mScale, 247 * mScale, mTzPaint);
			}
			// Date on one line and month on the next, both formatted by Utils from the config's
			// date options.
			dataToDisplay = Utils.getWatchDate(mConfig.getSmallDate(), mConfig.getForcedUsDate());
			canvas.drawText(dataToDisplay, 358 * mScale, 168 * mScale - offset, mDatePaint);
			dataToDisplay = Utils.getWatchMonth(mConfig.getSmallDate(), mConfig.getEuropeanDate(), mConfig.getForcedUsDate());
			canvas.drawText(dataToDisplay, 358 * mScale, 214 * mScale - offset, mDate2Paint);
		}
		
		// Digital time
		if (bModeInteractive || (mConfig.getAmbientFull() == 2) || mConfig.getDigitalAmb()) {
			String dataToDisplay;
			// Here the AM/PM tip is drawn separately below the time at y 450 instead of being
			// appended as on the timezone line.
			if (mConfig.getTwelveMode()) {
				int displayHour = hour;
				if (displayHour == 0)
					displayHour = 12;
				else if (displayHour > 12)
					displayHour -= 12;
				dataToDisplay = String.format(timeFormat, displayHour, minutes);
				if (hour < 12)
					canvas.drawText("AM", 358 * mScale, 450 * mScale, mTwelveTipsPaint);
				else
					canvas.drawText("PM", 358 * mScale, 450 * mScale, mTwelveTipsPaint);
			}
			else {
				dataToDisplay = String.format(timeFormat, hour, minutes);
			}
			// Second timezone available
			float yPos;
			// Both branches use the same position; they differ only in the paint, and so in text
			// size.
			if (mConfig.getSecondTimezone() == 0) {
				yPos = 342 * mScale;
				canvas.drawText(dataToDisplay, 358 * mScale, yPos, mDigitalHourPaint);
			}
			else {
				yPos = (342 * mScale);
				canvas.drawText(dataToDisplay, 358 * mScale, yPos, mDigitalHourWithTzPaint);
			}
		}

		// Second point
		if (mConfig.getDisplaySecondDots() && (bModeInteractive || (mConfig.getAmbientFull() == 2))) {
			// Dots count seconds within each ten-second group: second 37 gives 7 dots, second 40
			// gives 10. Outside interactive mode, or in widget mode, the count stays 0 and only
			// the dim track baked into the background shows.
			int dotCount = 0;
			if (bModeInteractive && !mIsWidget) {
				dotCount = second % 10;
				if (dotCount == 0)
					dotCount = 10;
			}

			for (int i = 0; i < dotCount; i++) {
				// Dots are 10 design units apart from x 313, so the tenth dot lands at 403, on top
				// of the matching background track dot.
				canvas.drawCircle((313 + (i * 10)) * mScale, 415 * mScale, 3 * mScale, mSecondPaint);
			}
		}
		
		// Batteries
		if (bModeInteractive || (ambientFull == 2) || mConfig.getBatteryAmb()) {
			// Battery rows share design y 390; icons sit 23 units higher, the watch icon ending at
			// x 352 and the phone icon starting at x 366.
			float yPos = 390;
			if (!mConfig.getHideBattW()) {
				canvas.drawText(mWBatteryWatch.getAsText(mWidgetFormatter), 285 * mScale, yPos * mScale, mTextBatteryPaint);
				// With ambient-full 0 the watch percentage text still shows, but its icon does
				// not.
				if ((bModeInteractive || (ambientFull != 0))) {
					Bitmap bBattery = ((BridgeBattery) mWBatteryWatch.getBridgeData()).getBitmapBattery();
					if (bBattery != null) {
						canvas.drawBitmap(bBattery, (352 * mScale) - bBattery.getWidth(), ((yPos - 23) * mScale), mBattPicPaint);
					}
				}
			}
			// The phone battery also waits for mDataReady, and with ambient-full 0 nothing is
			// drawn for it.
			if (!mConfig.getHideBattM() && mDataReady.get()) {
				if ((bModeInteractive || (ambientFull != 0))) {
					canvas.drawText(mWBatteryMobile.getAsText(mWidgetFormatter), 434 * mScale, yPos * mScale, mText2BatteryPaint);
					Bitmap bBattery = ((BridgeBattery) mWBatteryMobile.getBridgeData()).getBitmapBattery();
					if (bBattery != null) {
						canvas.drawBitmap(bBattery, 366 * mScale, (yPos - 23) * mScale, mBattPicPaint);
					}
				}
			}
		}
		// let's check ambient area and display no picture if no widget displayed.
		if ((bModeInteractive || (ambientFull != 0))) {
			// Complications appear only when interactive or ambient-full is not 0. When display
			// reports that it drew nothing, an empty ring of the dial radius is drawn in its
			// place.
			if (!mWidgetRight.isNone() && mDataReady.get()) {
				// The boolean argument is true when interactive or ambient-full is 2.
				if (!mWidgetRight.display(canvas, mWidgetFormatter, (bModeInteractive || (ambientFull == 2)), mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint)) {
					canvas.drawCircle(mWidgetRight.getPosX(), mWidgetRight.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDialArcPaint);
				}
			}
			// With no center complication, the center dial becomes a small analog clock whose
			// hands pivot at the fixed design point (130, 300).
			if (mWidgetCenter.isNone()) {
				canvas.drawCircle(mWidgetCenter.getPosX(), mWidgetCenter.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDialArcPaint);
				float x = 130 * mScale;
				float y = 300 * mScale;
				// Hands move continuously: at 10:15:30 minuteC is 15.5 (93 degrees) and hourC is
				// 10.25 (307.5 degrees), since 6 and 30 degrees per unit make full turns in 60
				// minutes and 12 hours.
				float minuteC = minutes + second / 60f;
				float hourC = hour % 12 + minutes / 60f;
				// save and restore keep each rotation local, so the second hand and everything
				// drawn later are not rotated.
				canvas.save();
				canvas.rotate(minuteC * 6, x, y);
				// Minute hand 38 design units long, hour hand 24, both with the 4-unit stroke.
				canvas.drawLine(x, y, x, y - mScale * 38, mTickCadranBigPaint);
				canvas.restore();
				canvas.save();
				canvas.rotate(hourC * 30, x, y);
				canvas.drawLine(x, y, x, y - mScale * 24, mTickCadranBigPaint);
				canvas.restore();
			}
			else if (mDataReady.get()) {
				if (!mWidgetCenter.display(canvas, mWidgetFormatter, (bModeInteractive || (ambientFull == 2)), mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint)) {
					canvas.drawCircle(mWidgetCenter.getPosX(), mWidgetCenter.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDialArcPaint);
				}
			}
			if (!mWidgetLeft.isNone() && mDataReady.get()) {
				if (!mWidgetLeft.display(canvas, mWidgetFormatter, (bModeInteractive || (ambientFull == 2)), mWidgetTextPaint, mWidgetPicPaint, mTickUnColoredBattBigPaint, mTickColoredBattBigPaint)) {
					canvas.drawCircle(mWidgetLeft.getPosX(), mWidgetLeft.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDialArcPaint);
				}
			}
		}
		// Shortcut labels are laid along two short arcs near the edge, then the canvas is rotated
		// to bring them into the four corners.
		if (!mConfig.getShortcutHide() && (bModeInteractive || (mConfig.getAmbientFull() == 2) || mConfig.getAmbientDeco())) {
			// Round faces inset arc A by 32 units and arc B by 18; square faces use negative
			// insets, so both circles extend past the view and their text reaches into the
			// corners.
			float xRangePosition = 32.0f * mScale;
			float yRangePosition = 18.0f * mScale;

			if (!mIsRound) {
				xRangePosition = -10 * mScale;
				yRangePosition = -24 * mScale;

			}
			// Both ovals use mWidth for width and height, so they are circles even when the
			// surface is not square.
			RectF arcA = new RectF(xRangePosition, xRangePosition, mWidth - xRangePosition, mWidth - xRangePosition);
			Path pathA = new Path();
			// Arc A spans -20 to +20 degrees around 3 o'clock; arc B starts at 200 and sweeps back
			// 40 degrees to 160 around 9 o'clock, so text on it runs the opposite way.
			pathA.addArc(arcA, -20, 40);

			RectF arcB = new RectF(yRangePosition, yRangePosition, mWidth - yRangePosition, mWidth - yRangePosition);
			Path pathB = new Path();
			pathB.addArc(arcB, 200, -40);
			canvas.save();
			// Rotating by -135 turns 3 o'clock to the upper-left and 9 o'clock to the lower-right;
			// the further 90 degrees takes them to the upper-right and lower-left.
			canvas.rotate(-135, cx, cy);
			mShortcutTLeft.displayAsTextOnPath(canvas, pathA, 0, 0, mShortcutPaint);
			mShortcutBRight.displayAsTextOnPath(canvas, pathB, 0, 0, mShortcutPaint);
			canvas.rotate(90, cx, cy);
			mShortcutTRight.displayAsTextOnPath(canvas, pathA, 0, 0, mShortcutPaint);
			mShortcutBLeft.displayAsTextOnPath(canvas, pathB, 0, 0, mShortcutPaint);
			canvas.restore();
		}

		// Draw locker if any
		if (mConfig.getLockerActivated()) {
			// The locker icon uses the same tint paint as the widget icons.
			mLocker.display(canvas, mWidgetPicPaint);
		}
	}

	/**
	 * Draw the background
	 * @param isInteractiveMode are we in interactive mode?
	 * @return a bitmap representing the expected background
	 */
	private Bitmap generateBackground(boolean isInteractiveMode) {
		// Build the wanted bitmap
		// A new full-screen bitmap on every call. drawNow keeps it until the matching
		// needGenerate* call recycles it.
		Bitmap wBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(wBitmap);

		Logger.d(TAG, "generateBackground: ");

		// ------ BACKGROUND
		// Re generate base bitmap if needed.
		if (mNeedRecycleBg) {
			// A pending image change drops the old scaled bitmap first, so the next block reloads
			// mBgIdx.
			if (mBgScaledBitmap != null)
				mBgScaledBitmap.recycle();
			mBgScaledBitmap = null;
			mNeedRecycleBg = false;
		}
		// Same load and scale as in changeSurface, run when the bitmap was dropped.
		if (mBgScaledBitmap == null) {
			TypedArray bgImgs = mContext.getResources().obtainTypedArray(R.array.bg_arrays);
			BitmapDrawable image = (BitmapDrawable)bgImgs.getDrawable(mBgIdx);

			bgImgs.recycle();
			Bitmap b = image.getBitmap();
			mBgScaledBitmap = Bitmap.createScaledBitmap(b,
					(int) (b.getWidth() * mScale),
					(int) (b.getHeight() * mScale), true);
		}
		// ------

		float cx = mWidth / 2f;

		// Background color
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);

		// Do we take the calculated bitmap bg?
		if (!isInteractiveMode && (mConfig.getAmbientFull() != 2)) {
			// Non-full ambient: on the background colour (black there) go the optional ambient
			// overlay, battery frames only when ambient-full is 1 and batteries are enabled in
			// ambient, and a center pin when the center dial is empty and ambient-full is 1.
			if (mConfig.getAmbientDeco()) {
				// Draw ambient overlay
				canvas.drawBitmap(mBgAmbScaledBitmap, 0, 0, mWidgetPicPaint);
			}
			if (mConfig.getAmbientFull() == 1 && mConfig.getBatteryAmb()) {
				if (!mConfig.getHideBattM()) {
					// Mobile battery
					canvas.drawBitmap(mBattMOverlayScaledBitmap, 366 * mScale, 367 * mScale, mBattPicPaint);
				}
				if (!mConfig.getHideBattW()) {
					// Watch battery
					canvas.drawBitmap(mBattWOverlayScaledBitmap, (352 * mScale) - mBattWOverlayScaledBitmap.getWidth(), 367 * mScale, mBattPicPaint);
				}
			}

			// Draw center of the night dial
			if (mWidgetCenter.isNone() && mConfig.getAmbientFull() == 1) {
				float xDialPos = 130 * mScale;
				float yDialPos = 300 * mScale;

				canvas.drawCircle(xDialPos, yDialPos, 6 * mScale, mTickCadranSmallPaint);
			}
		}
		else {
			// Interactive or full ambient: the image and, unless shortcuts are hidden, both
			// overlays sit over the colour fill; a plain-colour background skips all three.
			if (!mBgIsPlainColor) {
				canvas.drawBitmap(mBgScaledBitmap, 0, 0, mBlenderBgPaint);
				if (!mConfig.getShortcutHide()) {
					canvas.drawBitmap(mOverlayScaledBitmap, 0, 0, null);
					canvas.drawBitmap(mOverlay2ScaledBitmap, 0, 0, mWidgetPicPaint);
				}
			}

			// Draw only if activated
			if (!mConfig.getHideBattM()) {
				// Mobile battery
				canvas.drawBitmap(mBattMOverlayScaledBitmap, 366 * mScale, 367 * mScale, mBattPicPaint);
			}
			if (!mConfig.getHideBattW()) {
				// Watch battery
				canvas.drawBitmap(mBattWOverlayScaledBitmap, (352 * mScale) - mBattWOverlayScaledBitmap.getWidth(), 367 * mScale, mBattPicPaint);
			}

			// Middle text
			// -----------------
			if (mConfig.getWfName().length() > 0) {
				// The title is centred horizontally at y 510, with the brand line below it at 537.
				canvas.drawText(mConfig.getWfName(), cx, 510 * mScale, mTitlePaint);
			}
			if (mConfig.getBrandName()) {
				canvas.drawText("by Thema", cx, 537 * mScale, mSecondTitlePaint);
			}

			// The semi-transparent disc under each dial is drawn only over an image, while the
			// faint tint disc is always drawn. The center dial gets both whether or not it holds a
			// complication; the side dials only when set.
			boolean bDrawn = !mBgIsPlainColor;
			// Show sub dial (calculation has already be done).
			if (!mWidgetRight.isNone()) {
				if (bDrawn)
					canvas.drawCircle(mWidgetRight.getPosX(), mWidgetRight.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDialPaint);
				canvas.drawCircle(mWidgetRight.getPosX(), mWidgetRight.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDial2Paint);
			}
			if (bDrawn)
				canvas.drawCircle(mWidgetCenter.getPosX(), mWidgetCenter.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDialPaint);
			canvas.drawCircle(mWidgetCenter.getPosX(), mWidgetCenter.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDial2Paint);
			if (!mWidgetLeft.isNone()) {
				if (bDrawn)
					canvas.drawCircle(mWidgetLeft.getPosX(), mWidgetLeft.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDialPaint);
				canvas.drawCircle(mWidgetLeft.getPosX(), mWidgetLeft.getPosY(), mScale * WIDGET_RANGE_COMPLICATION_SIZE, mSubDial2Paint);
			}

			// Draw ticks on the dial
			if (mWidgetCenter.isNone()) {
				// An empty center dial gets a full tick ring of radius 53 design units, just
				// inside the 55-unit dial, for the hands drawn by drawNow.
				float xDialPos = 130 * mScale;
				float yDialPos = 300 * mScale;

				displayCadran(canvas, xDialPos, yDialPos, 53 * mScale);
			}

			// Ten dim dots form the track that the live dots in drawNow cover.
			if (mConfig.getDisplaySecondDots()) {
				for (int i = 0; i < 10; i++) {
					canvas.drawCircle((313 + (i * 10)) * mScale, 415 * mScale, 3 * mScale, mSecondSubPaint);
				}
			}
		}

		return wBitmap;
	}	

    /**
     * Draws 60 radial ticks around a centre, starting at 12 o'clock and going clockwise, then a
     * pin at the centre.
     */
    private void displayCadran(Canvas canvas, float centerX, float centerY, float radius) {
        // Every tick starts 12 units inside the radius; every fifth runs out to radius minus 4 (8
        // units long), the rest to radius minus 8 (4 units long). With radius 53 and mScale 1, a
        // long tick runs from 41 to 49.
        float innerTickRadius = radius - (4f * mScale);
        float outerTickRadius = radius - (12f * mScale);

        float bInnerTickRadius = radius - (8f * mScale);

        for (int i = 0; i < 60; i++) {
            // Each step is 6 degrees; x uses sine and y subtracts cosine, so i 0 points straight
            // up and i 15 points right.
            float rot = (float) (Math.PI * 2 * i / 60f);
            float sinRot = (float) Math.sin(rot);
            float cosRot = (float) Math.cos(rot);
            // Long ticks use the 2-unit small paint, the others the 1-unit very small paint.
            if (i % 5 == 0) {
                float sx = centerX + sinRot * outerTickRadius;
                float sy = centerY - cosRot * outerTickRadius;
                float ex = centerX + sinRot * innerTickRadius;
                float ey = centerY - cosRot * innerTickRadius;
                canvas.drawLine(sx, sy, ex, ey, mTickCadranSmallPaint);
            } else {
                float sx = centerX + sinRot * outerTickRadius;
                float sy = centerY - cosRot * outerTickRadius;
                float ex = centerX + sinRot * bInnerTickRadius;
                float ey = centerY - cosRot * bInnerTickRadius;
                canvas.drawLine(sx, sy, ex, ey, mTickCadranVerySmallPaint);
            }
        }
		// The pin's 6-unit radius matches the one generateBackground draws in non-full ambient.
		canvas.drawCircle(centerX, centerY, 6 * mScale, mTickCadranSmallPaint);
    }
}

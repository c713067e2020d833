/*
 * Runs the watch face as a wallpaper service whose engine owns one painter and feeds it the
 * surface size, Wear's ambient and low-bit commands, int settings from the default preferences,
 * the watch battery level and the phone's bridge data. Each of these inputs ends in drawFrame,
 * which paints synchronously onto the holder's canvas. Callbacks, receivers and the ticker all run
 * on the main thread, so the painter is only touched from there.
 */
package fr.beldelin.wear.watch.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;

import java.util.Map;

/**
 * The service that Wear starts: its engine sizes and drives the painter, and hands it settings,
 * battery and bridge data.
 */
public class WatchFaceService extends WallpaperService {

	/**
	 * Action of the phone's broadcast; its extras are "key" for the widget, "values" as a string
	 * array and an optional "picture" Bitmap.
	 */
	public static final String ACTION_BRIDGE_DATA = "fr.beldelin.wear.watch.BRIDGE_DATA";

	// Wear commands
	private static final String COMMAND_BACKGROUND = "com.google.android.wearable.action.BACKGROUND_ACTION";
	private static final String COMMAND_AMBIENT_UPDATE = "com.google.android.wearable.action.AMBIENT_UPDATE";
	private static final String COMMAND_SET_PROPERTIES = "com.google.android.wearable.action.SET_PROPERTIES";

	@Override
	public Engine onCreateEngine() {
		return new FaceEngine();
	}

	private class FaceEngine extends Engine implements IInteractiveAreaUser, PathGiver, SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Main-looper handler, so the ticker draws on the same thread as the engine callbacks and
		 * receivers.
		 */
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private WatchFacePainter mPainter;
		private SharedPreferences mPrefs;
		// The holder handed by onSurfaceChanged: nothing is drawn before the surface has a size.
		private SurfaceHolder mHolder;
		private boolean mVisible = false;

		// Redraw on every second while visible and interactive.
		private final Runnable mTicker = new Runnable() {
			@Override
			public void run() {
				drawFrame();
				updateTicker();
			}
		};

		private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Level scaled to percent with integer division, e.g. level 40 of scale 50 gives
				// 80; when both extras are missing it is 0 of 100.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Stored as a one-string array so BridgeBattery.getLevel can parse it back.
				mPainter.mWBatteryWatch.getBridgeData().setData(new String[] {String.valueOf(level)}, null);
				drawFrame();
			}
		};

		// The phone's data, for the widget with the same key.
		private final BroadcastReceiver mBridgeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String key = intent.getStringExtra("key");
				// Every widget whose key matches is updated; an unknown or missing key updates
				// nothing and draws nothing.
				for (InteractiveAreaWidget widget : new InteractiveAreaWidget[] {mPainter.mWBatteryMobile, mPainter.mWidgetLeft, mPainter.mWidgetCenter, mPainter.mWidgetRight}) {
					if (widget.getKey().equals(key)) {
						widget.getBridgeData().setData(intent.getStringArrayExtra("values"), (Bitmap) intent.getParcelableExtra("picture"));
						// Marks the painter as having bridge data before the frame that shows it.
						mPainter.setDataReady();
						drawFrame();
					}
				}
			}
		};

		@Override
		public void onCreate(SurfaceHolder holder) {
			super.onCreate(holder);
			Context context = WatchFaceService.this;
			mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The painter must exist before the receivers below are registered, since both
			// dereference mPainter.
			mPainter = new WatchFacePainter(context, this, this, new BridgeConfig(context), getResources().getConfiguration().isScreenRound());
			// Only Integer settings are applied at start; string settings are not passed here.
			for (Map.Entry<String, ?> setting : mPrefs.getAll().entrySet()) {
				if (setting.getValue() instanceof Integer)
					mPainter.updateUiForKey(this, setting.getKey(), (Integer) setting.getValue());
			}
			// Registered after the stored values are applied, so later edits arrive through
			// onSharedPreferenceChanged.
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			registerReceiver(mBridgeReceiver, new IntentFilter(ACTION_BRIDGE_DATA), Context.RECEIVER_EXPORTED);
		}

		@Override
		public void onDestroy() {
			// Dropping the pending tick first keeps a draw from running after the engine is torn
			// down.
			mHandler.removeCallbacks(mTicker);
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			unregisterReceiver(mBatteryReceiver);
			unregisterReceiver(mBridgeReceiver);
			super.onDestroy();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Stored before the draw below, and setSurfaceSize runs first, so the painter's sizes
			// and backgrounds are set for the first frame.
			mHolder = holder;
			mPainter.setSurfaceSize(width, height);
			drawFrame();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			mVisible = visible;
			if (visible)
				drawFrame();
			updateTicker();
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			if (COMMAND_BACKGROUND.equals(action) && extras != null && extras.containsKey("ambient_mode")) {
				mPainter.setAmbientMode(extras.getBoolean("ambient_mode"));
				drawFrame();
				// Entering ambient cancels the ticker; leaving it restarts it.
				updateTicker();
			}
			else if (COMMAND_AMBIENT_UPDATE.equals(action)) {
				drawFrame();
			}
			else if (COMMAND_SET_PROPERTIES.equals(action) && extras != null) {
				// Only stored; no frame is drawn here.
				mPainter.setLowBitAmbient(extras.getBoolean("low_bit_ambient"));
			}
			return null;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			// A removed key yields null and skips the update, but the backgrounds are still
			// regenerated and redrawn, so string settings also show at once.
			Object value = prefs.getAll().get(key);
			if (value instanceof Integer)
				mPainter.updateUiForKey(this, key, (Integer) value);
			computeWatchFaceStyle();
		}

		@Override
		public void computeWatchFaceStyle() {
			mPainter.needGenerateBackgroundAmbient();
			mPainter.needGenerateBackgroundInteractive();
			drawFrame();
		}

		private void updateTicker() {
			mHandler.removeCallbacks(mTicker);
			if (mVisible && !mPainter.isInAmbientMode())
				mHandler.postDelayed(mTicker, 1000 - System.currentTimeMillis() % 1000);
		}

		private void drawFrame() {
			if (mHolder == null)
				return;
			Canvas canvas = mHolder.lockCanvas();
			if (canvas == null)
				return;
			try {
				mPainter.draw(canvas);
			}
			finally {
				// In finally so the canvas is posted and released even if the painter throws.
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
}

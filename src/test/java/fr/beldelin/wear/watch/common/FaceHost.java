/*
 * Stands in for Wear and the phone in Robolectric tests. The engine draws onto a Bitmap through a
 * proxy holder, and Wear's commands are called on the engine directly. Settings and broadcasts go
 * through the shared preferences and the main looper, which each call idles so the listener or
 * receiver has drawn before it returns.
 */
package fr.beldelin.wear.watch.common;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * Plays the host (Wear, through Robolectric) and the phone: starts the service on a screen that
 * is a Bitmap, sends Wear's commands, saves settings and sends battery and bridge broadcasts.
 */
class FaceHost {

	final Context mContext = RuntimeEnvironment.getApplication();
	final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	final Bitmap mScreen;
	final WallpaperService.Engine mEngine;

	FaceHost(int size) {
		mScreen = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The proxy holder below answers lockCanvas with this canvas, isCreating with false and
		// any other call with null, so posting leaves the frame in mScreen.
		Canvas canvas = new Canvas(mScreen);
		// The screen's holder: lockCanvas() gives the Bitmap's canvas.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : method.getName().equals("isCreating") ? false : null);
		// Create, size, then show: the first frame is drawn at onSurfaceChanged, and showing
		// starts the ticker.
		mEngine = Robolectric.setupService(WatchFaceService.class).onCreateEngine();
		mEngine.onCreate(holder);
		mEngine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, size, size);
		mEngine.onVisibilityChanged(true);
	}

	/** Saves a setting as the phone does, before the start or while the face runs. */
	static void save(String key, int value) {
		// commit writes at once, so a face created afterwards reads the value in onCreate.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(key, value).commit();
	}

	FaceHost set(String key, int value) {
		mPrefs.edit().putInt(key, value).apply();
		// Runs the preference listener, which redraws, before returning.
		idle();
		return this;
	}

	FaceHost set(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
		idle();
		return this;
	}

	FaceHost ambient(boolean on) {
		return command("com.google.android.wearable.action.BACKGROUND_ACTION", "ambient_mode", on);
	}

	FaceHost lowBit(boolean on) {
		return command("com.google.android.wearable.action.SET_PROPERTIES", "low_bit_ambient", on);
	}

	private FaceHost command(String action, String extra, boolean value) {
		Bundle extras = new Bundle();
		extras.putBoolean(extra, value);
		// Synchronous, so no idling is needed.
		mEngine.onCommand(action, 0, 0, 0, extras, false);
		return this;
	}

	FaceHost battery(int level) {
		mContext.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle();
		return this;
	}

	FaceHost bridge(String key, String... values) {
		// No "picture" extra is sent, so widgets get only text values.
		mContext.sendBroadcast(new Intent(WatchFaceService.ACTION_BRIDGE_DATA).putExtra("key", key).putExtra("values", values));
		idle();
		return this;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last frame drawn. */
	Bitmap frame() {
		// A copy, so later draws don't change a frame already taken.
		return mScreen.copy(Bitmap.Config.ARGB_8888, false);
	}
}

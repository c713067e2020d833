package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings that the phone saves: ints under the setting keys (booleans as 0/1) and the face's name.
 */
public class BridgeConfig {

	private final Context mContext;
	private final SharedPreferences mPrefs;

	public BridgeConfig(Context context) {
		mContext = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private int getInt(String key) {
		return mPrefs.getInt(key, 0);
	}

	private boolean getBoolean(String key) {
		return mPrefs.getInt(key, 0) != 0;
	}

	/**
	 * @return 0: only what the other ambient settings keep, 1: also the complications and battery icons, 2: the full face
	 */
	public int getAmbientFull() {
		return getInt("AMBIENT_FULL");
	}

	public boolean getAmbientDeco() {
		return getBoolean("AMBIENT_DECO");
	}

	public boolean getBatteryAmb() {
		return getBoolean("BATTERY_AMB");
	}

	public boolean getDateAmb() {
		return getBoolean("DATE_AMB");
	}

	public boolean getDigitalAmb() {
		return getBoolean("DIGITAL_AMB");
	}

	public boolean getHideBattW() {
		return getBoolean("HIDE_BATT_W");
	}

	public boolean getHideBattM() {
		return getBoolean("HIDE_BATT_M");
	}

	public boolean getShortcutHide() {
		return getBoolean("SHORTCUT_HIDE");
	}

	public boolean getLockerActivated() {
		return getBoolean("LOCKER_ACTIVATED");
	}

	public boolean getBrandName() {
		return getBoolean("BRAND_NAME");
	}

	public boolean getDisplaySecondDots() {
		return getBoolean("DISPLAY_SECOND_DOTS");
	}

	public boolean getLeadingZero() {
		return getBoolean("LEADING_ZERO");
	}

	public boolean getTwelveMode() {
		return getBoolean("TWELVE_MODE");
	}

	/**
	 * @return 0 for none, else n for the n-th entry of the time zone list
	 */
	public int getSecondTimezone() {
		return getInt("SECOND_TIMEZONE");
	}

	public boolean getSmallDate() {
		return getBoolean("SMALL_DATE");
	}

	public boolean getEuropeanDate() {
		return getBoolean("EUROPEAN_DATE");
	}

	public boolean getForcedUsDate() {
		return getBoolean("FORCED_US_DATE");
	}

	/**
	 * @return the face's name, the app's label by default
	 */
	public String getWfName() {
		return mPrefs.getString("WF_NAME", mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString());
	}
}

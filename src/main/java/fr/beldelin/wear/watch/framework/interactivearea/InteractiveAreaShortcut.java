package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.preference.PreferenceManager;

import fr.beldelin.wear.watch.common.R;

/**
 * A corner shortcut: its type picks its label, unless a custom label is saved under its data key.
 */
public class InteractiveAreaShortcut extends InteractiveArea {

	private final String mDataSaveKey;
	private int mType;

	public InteractiveAreaShortcut(Context context, String key, String dataSaveKey, int defaultType) {
		super(context, key);
		mDataSaveKey = dataSaveKey;
		mType = defaultType;
	}

	/**
	 * @param type index in R.array.shortcut_names, -1 for none
	 */
	public void setType(int type) {
		mType = type;
	}

	public void displayAsTextOnPath(Canvas canvas, Path path, float hOffset, float vOffset, Paint paint) {
		if (mType == -1)
			return;
		String label = PreferenceManager.getDefaultSharedPreferences(mContext).getString(mDataSaveKey, null);
		if (label == null)
			label = mContext.getResources().getStringArray(R.array.shortcut_names)[mType];
		canvas.drawTextOnPath(label, path, hOffset, vOffset, paint);
	}
}

package fr.beldelin.wear.watch.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a widget's values into its text, with the format given for its type.
 */
public class WidgetFormatter {

	private final Map<Integer, String> mFormats = new HashMap<>();

	public void addFormatter(int type, String format) {
		mFormats.put(type, format);
	}

	/**
	 * @return the values in their type's format ("%s" when the type has none), "" while there are no values
	 */
	public String format(int type, String[] values) {
		if (values == null || values.length == 0)
			return "";
		return String.format(mFormats.getOrDefault(type, "%s"), (Object[]) values);
	}
}

/*
 * Checks, under Robolectric, the behaviour the watch face relies on: how a widget formatter fills
 * its per-type format, how the battery bridge picks an icon from the level, how the date helpers
 * build their text, and how an interactive widget draws itself on a canvas. Each test builds its
 * own objects, so no state is shared between tests, except the default locale, which the date test
 * restores. Widgets come from one helper, so the drawing checks all use the same centre and
 * offsets.
 */
package fr.beldelin.wear.watch.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.common.R;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.framework.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/**
 * The rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

	@Test
	public void formatterUsesTheTypesFormat() {
		WidgetFormatter formatter = new WidgetFormatter();
		formatter.addFormatter(0, "%s°%s");
		// Type 0 has a format with two slots, so the two values fill it in order.
		assertEquals("21°C", formatter.format(0, new String[] {"21", "C"}));
		// Type 7 has no format, and its single value comes back unchanged.
		assertEquals("8432", formatter.format(7, new String[] {"8432"}));
		assertEquals("", formatter.format(0, null));
	}

	@Test
	public void batteryIconFollowsTheLevel() {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		BridgeBattery battery = new BridgeBattery();
		battery.setData(new String[] {"50"}, null);
		// Before an icon array is given, a level alone yields no bitmap.
		assertNull(battery.getBitmapBattery());
		battery.setBitmapArray(resources.obtainTypedArray(R.array.battw_arrays));
		// Five icons: 0-24% the first, 25-49% the second, ..., 100% the last.
		int[][] levelToIcon = {{0, 0}, {24, 0}, {25, 1}, {99, 3}, {100, 4}};
		for (int[] pair : levelToIcon) {
			battery.setData(new String[] {String.valueOf(pair[0])}, null);
			// A fresh drawable is loaded from the same array, and sameAs compares pixels, so the
			// check does not depend on object identity.
			Bitmap icon = ((BitmapDrawable) resources.obtainTypedArray(R.array.battw_arrays).getDrawable(pair[1])).getBitmap();
			assertTrue(icon.sameAs(battery.getBitmapBattery()));
		}
		battery.setData(null, null);
		assertNull(battery.getBitmapBattery());
	}

	@Test
	public void dateOptions() {
		LocalDate today = LocalDate.now();
		String month = today.getMonth().getDisplayName(TextStyle.FULL, Locale.US).toUpperCase(Locale.US);
		// With the second flag true the day comes before the upper-case month, and with it false
		// the month comes first.
		assertEquals(today.getDayOfMonth() + " " + month, Utils.getWatchMonth(false, true, true));
		assertEquals(month + " " + today.getDayOfMonth(), Utils.getWatchMonth(false, false, true));
		assertEquals(today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US).toUpperCase(Locale.US), Utils.getWatchDate(true, true));
		Locale locale = Locale.getDefault();
		try {
			// Changing the default locale shows that the weekday follows it; the finally block
			// restores the locale so later tests are not affected.
			Locale.setDefault(Locale.GERMANY);
			assertEquals(today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.GERMANY).toUpperCase(Locale.GERMANY), Utils.getWatchDate(false, false));
		}
		finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void widgetDisplayBranches() {
		WidgetFormatter formatter = new WidgetFormatter();
		Bitmap screen = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		Paint text = paint(Color.BLUE), picture = new Paint(), back = paint(Color.GREEN), front = paint(Color.RED);
		back.setStyle(Paint.Style.STROKE);
		back.setStrokeWidth(4);
		// The front paint copies the stroke style and width from the back paint, and only its
		// colour is changed.
		front.set(back);
		front.setColor(Color.RED);
		Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);

		InteractiveAreaWidget widget = widget(0);
		// Nothing to show.
		assertFalse(widget.display(canvas, formatter, true, text, picture, back, front));
		// A pixel value of 0 is transparent, so nothing was drawn.
		assertEquals(0, screen.getPixel(300, 300));
		// A picture with text: the picture at icon size above the centre.
		widget.getBridgeData().setData(new String[] {"21"}, red);
		assertFalse(widget.display(canvas, formatter, true, text, picture, back, front));
		assertEquals(Color.RED, screen.getPixel(300, 260));
		// This spot below the centre is still transparent after drawing.
		assertEquals(0, screen.getPixel(290, 320));
		// Battery data: a ring, full in the back paint, the level clockwise from 12 o'clock in the front paint.
		screen.eraseColor(0);
		InteractiveAreaWidget battery = widget(18);
		battery.getBridgeData().setData(new String[] {"50"}, null);
		assertTrue(battery.display(canvas, formatter, true, text, picture, back, front));
		// At 50% the right side of the ring, 55 px from the centre, is drawn in the front colour,
		// and the left side stays in the back colour.
		assertEquals(Color.RED, screen.getPixel(355, 300));
		assertEquals(Color.GREEN, screen.getPixel(245, 300));
	}

	private static Paint paint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		return paint;
	}

	private static InteractiveAreaWidget widget(int type) {
		// Each widget is centred at (300, 300) with the same icon and text offsets, so the pixel
		// checks rely on these values.
		InteractiveAreaWidget widget = new InteractiveAreaWidget(RuntimeEnvironment.getApplication(), null, "WIDGET", type, null);
		widget.setAreaParameters(300, 300, 1, 40, 0.5f, 110, 55);
		widget.setIconDisplayOffset(0, -20, 0, 30);
		widget.setTextDisplayOffset(10, -5, 30);
		return widget;
	}
}

/*
 * Checks each job of the face by the pixels of the frames FaceHost returns. Every region is a
 * left, top, right, bottom box in design units that count scales to the frame. Tests compare light
 * pixels, exact colours or changed pixels before and after one setting, command or broadcast. Each
 * set and each broadcast redraws, so consecutive frames differ by that change and by the time. The
 * default zone and locale are restored after every test.
 */
package fr.beldelin.wear.watch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BiPredicate;

/**
 * One test a job, each through the service as Wear drives it. Regions are in design units, on
 * the painter's 600-unit grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "round")
public class WatchFaceJobsTest {

	/**
	 * On a 400-pixel frame the scale is 2/3, so this box covers pixels 153 to 325 across and 186
	 * to 232 down.
	 */
	private static final int[] TIME = {230, 280, 490, 350};
	private static final int[] AM_PM = {320, 425, 400, 455};
	private static final int[] SECOND_ZONE = {230, 228, 490, 252};
	private static final int[] DATE = {230, 120, 490, 172};
	private static final int[] MONTH = {230, 176, 490, 220};
	private static final int[] TITLE = {200, 485, 400, 515};
	private static final int[] BRAND = {230, 518, 370, 545};
	private static final int[] DOTS = {305, 408, 410, 422};
	private static final int[] CENTER_DIAL = {80, 250, 180, 350};
	private static final int[] LEFT_DIAL = {135, 125, 245, 235};
	private static final int[] RIGHT_DIAL = {135, 365, 245, 475};
	private static final int[] WATCH_TEXT = {246, 365, 288, 395};
	private static final int[] WATCH_ICON = {290, 365, 354, 395};
	private static final int[] MOBILE = {362, 365, 500, 395};
	private static final int[] LOCKER = {270, 60, 330, 120};
	private static final int[] TOP_LEFT = {40, 40, 135, 135};
	private static final int[] BOTTOM_RIGHT = {465, 465, 560, 560};
	private static final int[] WHOLE = {0, 0, 600, 600};
	// A point that only the background covers.
	private static final int BG_X = 470, BG_Y = 470;

	private final TimeZone mZone = TimeZone.getDefault();
	private final Locale mLocale = Locale.getDefault();

	@After
	public void restore() {
		// TimeZone and Locale defaults are JVM-wide, so each test's changes are undone here.
		TimeZone.setDefault(mZone);
		Locale.setDefault(mLocale);
	}

	@Test
	public void startsOnRoundAndSquareScreensWithTheTime() {
		Bitmap round = new FaceHost(400).frame();
		assertTrue(bright(round, TIME) > 0);
		// The round overlay leaves the corners, the square one darkens them.
		assertEquals(pixel(round, BG_X, BG_Y), round.getPixel(2, 2));
		// Hosts created after this in the test start on a non-round screen.
		RuntimeEnvironment.setQualifiers("notround");
		Bitmap square = new FaceHost(320).frame();
		assertTrue(bright(square, TIME) > 0);
		assertNotEquals(pixel(square, BG_X, BG_Y), square.getPixel(2, 2));
	}

	@Test
	public void interactiveFrameShowsEachPart() {
		FaceHost.save("BRAND_NAME", 1);
		FaceHost.save("DISPLAY_SECOND_DOTS", 1);
		FaceHost host = new FaceHost(400);
		Bitmap frame = host.frame();
		// Default background, index 20, unblended.
		assertEquals(0xFF1A237E, pixel(frame, BG_X, BG_Y));
		for (int[] part : new int[][] {TIME, DATE, MONTH, TITLE, BRAND, DOTS, TOP_LEFT, BOTTOM_RIGHT})
			assertTrue(bright(frame, part) > 0);
		// An empty saved name leaves the title region without light pixels.
		assertEquals(0, bright(host.set("WF_NAME", "").frame(), TITLE));
		// No centre complication: the hand dial and its ticks.
		assertTrue(diff(frame, host.set("WIDGET_CENTER", -1).frame(), CENTER_DIAL) > 0);
	}

	@Test
	public void ambientKeepsWhatItsSettingsChoose() {
		FaceHost host = new FaceHost(400).battery(50).bridge("WIDGET_LEFT", "21", "C");
		Bitmap frame = host.ambient(true).frame();
		// With every ambient setting at its default, no pixel is left but black.
		assertEquals(0, count(frame, WHOLE, (x, y) -> frame.getPixel(x, y) != Color.BLACK));
		String[] keys = {"DIGITAL_AMB", "DATE_AMB", "BATTERY_AMB", "AMBIENT_DECO", "AMBIENT_FULL"};
		int[][] parts = {TIME, DATE, WATCH_TEXT, TOP_LEFT, LEFT_DIAL};
		// Settings accumulate: each pass keeps the earlier ones on and checks that its own part
		// lights up.
		for (int i = 0; i < keys.length; i++)
			assertTrue(keys[i], bright(host.set(keys[i], 1).frame(), parts[i]) > 0);
		Bitmap ambient = host.frame();
		assertTrue(count(ambient, TIME, (x, y) -> ambient.getPixel(x, y) == Color.WHITE) > 0);
		// At 2 the full face comes back, with its interactive background colour.
		assertEquals(0xFF1A237E, pixel(host.set("AMBIENT_FULL", 2).frame(), BG_X, BG_Y));
		Bitmap interactive = host.set("AMBIENT_FULL", 0).ambient(false).frame();
		assertEquals(0xFF1A237E, pixel(interactive, BG_X, BG_Y));
		int digital = RuntimeEnvironment.getApplication().getColor(R.color.digital);
		assertTrue(count(interactive, TIME, (x, y) -> interactive.getPixel(x, y) == digital) > 0);
	}

	@Test
	public void lowBitAmbientDrawsWithoutAntialiasing() {
		FaceHost.save("DIGITAL_AMB", 1);
		FaceHost host = new FaceHost(400).lowBit(true);
		assertEquals(0, greys(host.ambient(true).frame()));
		// SET_PROPERTIES alone doesn't redraw, so leaving and re-entering ambient draws a new
		// ambient frame with the flag cleared.
		assertTrue(greys(host.lowBit(false).ambient(false).ambient(true).frame()) > 0);
	}

	@Test
	public void timeFormatsAndSecondZone() {
		// Set before the host starts, so its first frame shows 5 o'clock.
		setHour(5);
		FaceHost host = new FaceHost(400);
		Bitmap plain = host.frame();
		assertEquals(0, bright(plain, AM_PM));
		assertEquals(0, bright(plain, SECOND_ZONE));
		// A leading zero adds a digit, so there are more light pixels.
		assertTrue(bright(host.set("LEADING_ZERO", 1).frame(), TIME) > bright(plain, TIME));
		// Takes effect at the next draw, which the set below causes, since each draw reads the
		// current time.
		setHour(15);
		assertTrue(bright(host.set("TWELVE_MODE", 1).frame(), AM_PM) > 0);
		// The last zone of the list is number 6.
		assertTrue(bright(host.set("SECOND_TIMEZONE", 6).frame(), SECOND_ZONE) > 0);
	}

	@Test
	public void dateFormats() {
		// Set before the host, so the date is drawn in French until FORCED_US_DATE switches it to
		// US English.
		Locale.setDefault(Locale.FRANCE);
		FaceHost host = new FaceHost(400);
		Bitmap local = host.frame();
		assertTrue(bright(host.set("SMALL_DATE", 1).frame(), DATE) < bright(local, DATE));
		// Each date setting is reset before the next, so each diff against local isolates one
		// change.
		host.set("SMALL_DATE", 0);
		assertTrue(diff(local, host.set("EUROPEAN_DATE", 1).frame(), MONTH) > 0);
		host.set("EUROPEAN_DATE", 0);
		assertTrue(diff(local, host.set("FORCED_US_DATE", 1).frame(), DATE) > 0);
	}

	@Test
	public void lookSettingsApplyAtStartAndAtOnce() {
		FaceHost.save("BACKGROUND_IDX", 1);
		FaceHost host = new FaceHost(400);
		assertEquals(0xFF1B5E20, pixel(host.frame(), BG_X, BG_Y));
		assertEquals(0xFF4A148C, pixel(host.set("BACKGROUND_IDX", 2).frame(), BG_X, BG_Y));
		assertNotEquals(0xFF4A148C, pixel(host.set("BG_BLEND_COLOR", 0xFFFF0000).frame(), BG_X, BG_Y));
		host.set("BACKGROUND_COL", 0xFF336699);
		assertEquals(0xFF336699, pixel(host.set("BACKGROUND_SW", 1).frame(), BG_X, BG_Y));
		Bitmap frame = host.set("DIGIT_TEXT_COLOR", 0xFF00FF00).frame();
		assertTrue(count(frame, TIME, (x, y) -> frame.getPixel(x, y) == 0xFF00FF00) > 0);
	}

	@Test
	public void shortcutLabels() {
		FaceHost host = new FaceHost(400);
		Bitmap alarm = host.frame();
		Bitmap weather = host.set("SHORTCUT_TLEFT", 5).frame();
		assertTrue(diff(alarm, weather, TOP_LEFT) > 0);
		// A saved custom label replaces the type's label.
		Bitmap custom = host.set("CUSTOM_SHORTCUT_VALUE0", "HOME").frame();
		assertTrue(diff(weather, custom, TOP_LEFT) > 0);
		// -1 removes the label.
		Bitmap none = host.set("SHORTCUT_TLEFT", -1).frame();
		assertTrue(bright(none, TOP_LEFT) < bright(custom, TOP_LEFT));
		assertTrue(bright(host.set("SHORTCUT_HIDE", 1).frame(), BOTTOM_RIGHT) < bright(none, BOTTOM_RIGHT));
	}

	@Test
	public void watchBatteryLevelAndIcon() {
		FaceHost host = new FaceHost(400);
		Bitmap unknown = host.frame();
		assertEquals(0, bright(unknown, WATCH_TEXT));
		Bitmap full = host.battery(100).frame();
		assertTrue(bright(full, WATCH_TEXT) > 0);
		Bitmap low = host.battery(10).frame();
		// The icon for a low level differs less from the frame without battery data than the full
		// one does.
		assertTrue(diff(unknown, low, WATCH_ICON) < diff(unknown, full, WATCH_ICON));
	}

	@Test
	public void phoneDataShowsOnceItArrives() {
		FaceHost host = new FaceHost(400);
		Bitmap before = host.frame();
		// A key that no widget has is dropped: still no data at the next frame.
		assertEquals(0, diff(before, host.bridge("WIDGET_NONE", "1").battery(50).frame(), LEFT_DIAL));
		Bitmap mobile = host.bridge("BATT_MOBILE", "55").frame();
		assertTrue(diff(before, mobile, MOBILE) > 0);
		assertTrue(diff(mobile, host.bridge("WIDGET_LEFT", "21", "C").frame(), LEFT_DIAL) > 0);
		// The right complication joins its two values.
		Bitmap joined = host.bridge("WIDGET_RIGHT", "7", "2").frame();
		assertTrue(diff(mobile, joined, RIGHT_DIAL) > 0);
		assertEquals(0, diff(joined, host.bridge("WIDGET_RIGHT", "72", "").frame(), RIGHT_DIAL));
	}

	@Test
	public void lockerShowsItsState() {
		FaceHost host = new FaceHost(400);
		Bitmap hidden = host.frame();
		Bitmap unlocked = host.set("LOCKER_ACTIVATED", 1).frame();
		assertTrue(diff(hidden, unlocked, LOCKER) > 0);
		// Saving 1 under KEY_LOCKER switches the icon to locked.
		assertTrue(diff(unlocked, host.set("KEY_LOCKER", 1).frame(), LOCKER) > 0);
	}

	// Pixels of a region whose frame coordinates pass the test.
	private static int count(Bitmap frame, int[] region, BiPredicate<Integer, Integer> test) {
		// Design units to pixels, e.g. 2/3 pixel per unit on a 400-pixel frame; the truncated far
		// ends are exclusive.
		float scale = frame.getWidth() / 600f;
		int n = 0;
		for (int y = (int) (region[1] * scale); y < (int) (region[3] * scale); y++)
			for (int x = (int) (region[0] * scale); x < (int) (region[2] * scale); x++)
				if (test.test(x, y))
					n++;
		return n;
	}

	// Text and ticks are drawn light over the dark placeholder art.
	private static int bright(Bitmap frame, int[] region) {
		return count(frame, region, (x, y) -> {
			int p = frame.getPixel(x, y);
			// A channel sum above 300 counts as light, e.g. mid grey 0x808080 sums to 384.
			return Color.red(p) + Color.green(p) + Color.blue(p) > 300;
		});
	}

	// Pixels neither black nor white, in ambient: antialiased edges.
	private static int greys(Bitmap frame) {
		return count(frame, WHOLE, (x, y) -> frame.getPixel(x, y) != Color.BLACK && frame.getPixel(x, y) != Color.WHITE);
	}

	private static int diff(Bitmap a, Bitmap b, int[] region) {
		// The region is scaled by a's width, so b must be the same size.
		return count(a, region, (x, y) -> a.getPixel(x, y) != b.getPixel(x, y));
	}

	private static int pixel(Bitmap frame, int x, int y) {
		float scale = frame.getWidth() / 600f;
		// Same scaling as count, truncated to whole pixels.
		return frame.getPixel((int) (x * scale), (int) (y * scale));
	}

	// Makes the local hour of the watch the given one.
	private static void setHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Shifts the default zone by the hour difference, kept in -12..+11: at 20 UTC, hour 5
		// gives (5 - 20 + 36) % 24 - 12 = 9, a +9 h zone, and 20 + 9 wraps to 5.
		TimeZone.setDefault(new SimpleTimeZone(((hour - utc + 36) % 24 - 12) * 3600000, "TEST"));
	}
}

/*
 * Renders sample frames: settings are saved before the engine starts, then battery and bridge data
 * are sent, and each frame is written as a PNG file whose path is printed.
 */
package fr.beldelin.wear.watch.common;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the face as Wear does on a round 400x400 screen, plays the phone, and writes an
 * interactive and an ambient frame to target/frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "round")
public class WatchFaceExample {

	@Test
	public void writeFrames() throws IOException {
		// Saved before the host exists so onCreate picks them up.
		FaceHost.save("BRAND_NAME", 1);
		FaceHost.save("DISPLAY_SECOND_DOTS", 1);
		FaceHost.save("LOCKER_ACTIVATED", 1);
		FaceHost.save("SECOND_TIMEZONE", 1);
		FaceHost.save("DIGITAL_AMB", 1);
		FaceHost.save("DATE_AMB", 1);
		FaceHost host = new FaceHost(400);
		host.battery(80).bridge("BATT_MOBILE", "45").bridge("WIDGET_LEFT", "21", "C").bridge("WIDGET_RIGHT", "72", "%");
		write(host.frame(), "interactive");
		// Ambient is entered only after the interactive frame has been copied.
		write(host.ambient(true).frame(), "ambient");
	}

	private static void write(Bitmap frame, String name) throws IOException {
		File file = new File("target/frames/" + name + ".png");
		// Creates target/frames if absent; a failed write throws IOException and fails the test.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("frame: " + file.getAbsolutePath());
	}
}

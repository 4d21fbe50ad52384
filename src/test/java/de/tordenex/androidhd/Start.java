package de.tordenex.androidhd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import de.tordenex.androidhd.ui.HomeActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric, as the host, launches the app the way the launcher does, with the
 * stand-in server up, prints the texts that the screen shows and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// AQuery decodes images through decodeFileDescriptor, whose first call looks up the native
		// runtime's JNI classes; on a worker thread that can abort the JVM (JniConstants: Class not
		// found), so the main thread decodes one image that way first.
		try (FileInputStream icon = new FileInputStream("src/main/res/drawable/ic_launcher.png")) {
			BitmapFactory.decodeFileDescriptor(icon.getFD());
		}
		HomeActivity activity = Host.launchHome();
		View decor = activity.getWindow().getDecorView();
		// The start screen has loaded once its texts stay the same for a second.
		final Object[] last = { null, System.currentTimeMillis() };
		Host.idleUntil(() -> {
			List<String> now = Host.texts(decor, true);
			if (!now.equals(last[0])) {
				last[0] = now;
				last[1] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - (Long) last[1] > 1000;
		});
		System.out.println("== Sliding menu");
		for (String text : Host.texts(activity.slidingMenuFragment.getListView(), false)) {
			System.out.println(text);
		}
		System.out.println("== Screen (action bar, banner, list)");
		for (String text : Host.texts(decor, true)) {
			System.out.println(text);
		}
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}

/*
 * Drives the app through its real screens in order, splash then title then optionally the player,
 * and saves a picture of each. Each step takes the intent the previous activity started, builds
 * that activity from it with Robolectric and draws its window into a PNG. The video system
 * property supplies the URI the picker returns; without it the run ends after the title screen.
 */
package jp.co.beltavex.swingformchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would, with Robolectric as the phone, and saves each screen under
 * target/screens/. Run with: mvn -q test -Dtest=Launch [-Dvideo=URI]. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		// The home screen's part: find the launcher activity that the manifest names.
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// get(0) throws if the manifest declares no launcher activity for this package. With
		// several, the first one the package manager returns is used.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity splash = start(main);
		save(splash, "1-splash");

		// Two seconds of main-looper time lets the splash screen's delayed start of the next
		// screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity title = start(shadowOf(splash).getNextStartedActivity());
		save(title, "2-title");

		String video = System.getProperty("video");
		if (video == null || video.isEmpty()) return;
		// The user's touch, then the video picker's answer.
		View screen = title.getWindow().getDecorView();
		touch(title, MotionEvent.ACTION_DOWN, screen.getWidth() / 2f, screen.getHeight() / 2f);
		touch(title, MotionEvent.ACTION_UP, screen.getWidth() / 2f, screen.getHeight() / 2f);
		// The touch is expected to have started the chooser for a result. Passing that same intent
		// to receiveResult routes the picked URI back to the title activity.
		Intent chooser = shadowOf(title).getNextStartedActivityForResult().intent;
		shadowOf(title).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(video)));
		save(start(shadowOf(title).getNextStartedActivity()), "3-play");
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component, or getComponent returns null and this
		// throws.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs whatever the activity posted during setup, so the screen is settled before it is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void save(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The decor view has its laid-out size here; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

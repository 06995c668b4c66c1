/*
 * Checks the splash screen's timing. The logo is sized from the screen width, back is ignored, and
 * the title screen opens once with a fade after two seconds of the splash being shown. The main
 * looper is advanced with idleFor so the delayed start can be measured to the millisecond.
 */
package jp.co.beltavex.swingformchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void showsLogoThenOpensTitleAfterTwoSecondsAndIgnoresBack() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ShadowActivity shadow = shadowOf(splash);
		// The default screen is 320 px wide: 60% is 192, and 192 * 570 / 1080 rounds to 101.
		View logo = splash.findViewById(R.id.SplashImage);
		assertEquals(192, logo.getLayoutParams().width);
		assertEquals(101, logo.getLayoutParams().height);

		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// At 1900 ms nothing has started, and back did not finish the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(splash.isFinishing());
		assertNull(shadow.getNextStartedActivity());

		// 100 ms more reaches two seconds, and the title screen starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(R.anim.fade_in, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.fade_out, shadow.getPendingTransitionExitAnimationResourceId());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingOrTurningDuringSplashOpensTitleOnceAfterTwoSecondsBack() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		controller.pause().stop();
		// While stopped, even three seconds pass without a start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		controller.restart().resume();
		// recreate replaces the activity instance, so the started intents are read from the
		// application rather than from the first instance.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Nothing further is queued, so the restart and the recreation together led to a single
		// start.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}

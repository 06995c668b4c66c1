/*
 * Exercises the title screen: the scaled title image, the blinking start image, the touch that
 * opens a video chooser and hands the picked video to PlayActivity, and the language dialog. Each
 * test builds a fresh resumed activity through a controller that is kept for later lifecycle
 * steps. Touches go straight to the activity at a fixed point.
 */
package jp.co.beltavex.swingformchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void showsTitleWithBlinkingStartImage() {
		ImageView title = activity.findViewById(R.id.TitleImage);
		// Compares the resource the drawable was created from, which is how the pressed and normal
		// title images are told apart.
		assertEquals(R.drawable.top, shadowOf(title.getDrawable()).getCreatedFromResId());
		// 1500 x 1080 scaled to the 470 px screen height.
		assertEquals(653, title.getLayoutParams().width);
		assertEquals(470, title.getLayoutParams().height);
		Animation blink = activity.findViewById(R.id.StartImage).getAnimation();
		assertEquals(800, blink.getDuration());
		assertEquals(Animation.INFINITE, blink.getRepeatCount());
		assertEquals(Animation.REVERSE, blink.getRepeatMode());
	}

	@Test
	public void touchOpensVideoChooserAndPickedVideoOpensPlayer() {
		// While the finger is down, the pressed title image shows and the start image is hidden.
		touch(MotionEvent.ACTION_DOWN);
		ImageView title = activity.findViewById(R.id.TitleImage);
		assertEquals(R.drawable.top_pressed, shadowOf(title.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, activity.findViewById(R.id.StartImage).getVisibility());
		touch(MotionEvent.ACTION_UP);

		ShadowActivity shadow = shadowOf(activity);
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		// The chooser wraps the real request in EXTRA_INTENT: a GET_CONTENT for any video type.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());

		shadow.receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/7")));
		Intent play = shadow.getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		// The player receives the URI as a string extra, and the title screen finishes.
		assertEquals("content://media/external/video/media/7", play.getStringExtra("videoURI"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void touchesWaitForChooserAndCancelRestoresTitle() {
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		ShadowActivity shadow = shadowOf(activity);
		Intent chooser = shadow.getNextStartedActivityForResult().intent;
		// A second touch while the chooser is still open must start nothing new.
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		assertNull(shadow.getNextStartedActivityForResult());

		// A cancelled pick with no data puts the title back in its unpressed state, and the next
		// touch opens the chooser again.
		shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
		ImageView title = activity.findViewById(R.id.TitleImage);
		assertEquals(R.drawable.top, shadowOf(title.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.StartImage).getVisibility());
		touch(MotionEvent.ACTION_DOWN);
		touch(MotionEvent.ACTION_UP);
		assertEquals(chooser.getAction(), shadow.getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void chosenLanguageIsSetSavedAndAppliedOnResume() {
		View oldTitle = activity.findViewById(R.id.TitleImage);
		activity.findViewById(R.id.ImgBtnLanguage).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Four languages are offered. Item 3 is expected to select Chinese and to be stored as
		// that index under the Language key.
		assertEquals(4, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(3);

		assertEquals(Locale.CHINESE, Locale.getDefault());
		assertEquals(Locale.CHINESE, activity.getResources().getConfiguration().locale);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("Language", -1));
		// A different TitleImage view shows the layout was built again for the new language.
		assertNotSame(oldTitle, activity.findViewById(R.id.TitleImage));

		// Resetting the default locale and then cycling pause and resume shows that resuming reads
		// the saved choice back.
		Locale.setDefault(Locale.ENGLISH);
		controller.pause().resume();
		assertEquals(Locale.CHINESE, Locale.getDefault());
	}

	private void touch(int action) {
		long now = SystemClock.uptimeMillis();
		// downTime equals eventTime and no modifier keys are held; (160, 240) lies inside the
		// default 320 px wide screen.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 160, 240, 0));
	}
}

/*
 * Exercises the player screen: control of the video through its buttons, seek bar and timer;
 * drawing, moving and undoing figures over the video; orientation handling; and the ways out of
 * the screen. The activity is itself the Runnable the timer calls, so some tests call run() to
 * force one tick. Others sleep in real time and then idle the main looper so that posted updates
 * land. Figure tests dispatch touches to the activity and read back either DataFigure or the
 * DrawView's drawn pixels.
 */
package jp.co.beltavex.swingformchecker;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private static final String VIDEO = "content://media/external/video/media/7";
	private static final int BLUE = Color.rgb(0, 125, 255);	// the first figure's colour
	private static final int GREEN = Color.rgb(0, 204, 0);	// the second figure's colour

	private ActivityController<PlayActivity> controller;
	private PlayActivity activity;

	@Before
	public void start() {
		// As MainActivity starts it.
		Intent intent = new Intent().setClassName("jp.co.beltavex.swingformchecker",
				"jp.co.beltavex.swingformchecker.PlayActivity").putExtra("videoURI", VIDEO);
		controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		activity = controller.get();
	}

	@Test
	public void preparedVideoPlaysAndSeekBarFollowsIt() throws InterruptedException {
		assertEquals(VIDEO, shadowOf(video()).getVideoURIString());
		prepare();
		SeekBar seekBar = activity.findViewById(R.id.SeekBarPlayer);
		assertEquals(60000, seekBar.getMax());
		assertTrue(video().isPlaying());
		assertTrue(box(R.id.ImgBtnPlay).isChecked());
		video().seekTo(1234);
		// The timer runs in real time. The loop waits up to about one second in 10 ms steps,
		// idling the main looper each time so the seek bar update posted by a tick is applied.
		for (int i = 0; i < 100 && seekBar.getProgress() != 1234; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1234, seekBar.getProgress());
	}

	@Test
	public void leavingStopsTheTimerAndReturningKeepsThePosition() throws InterruptedException {
		prepare();
		video().seekTo(5000);
		controller.pause();
		Thread.sleep(100);	// ticks posted before the timer stopped run before the seek
		shadowOf(Looper.getMainLooper()).idle();
		// This seek comes after the timer stopped, so 300 ms, about four 70 ms ticks, must pass
		// without the seek bar following it.
		video().seekTo(1234);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		SeekBar seekBar = activity.findViewById(R.id.SeekBarPlayer);
		assertNotEquals(1234, seekBar.getProgress());

		controller.stop().restart().resume();
		// Coming back must restore the 5000 ms saved when leaving, not the 1234 the video was
		// moved to while away.
		assertEquals(5000, video().getCurrentPosition());
	}

	@Test
	public void playButtonStartsAndPauses() {
		box(R.id.ImgBtnPlay).performClick();
		assertTrue(video().isPlaying());
		box(R.id.ImgBtnPlay).performClick();
		assertFalse(video().isPlaying());
		assertFalse(box(R.id.ImgBtnPlay).isChecked());
	}

	@Test
	public void jumpsMoveThreeSeconds() {
		video().seekTo(10000);
		// 10000 + 3000 = 13000, then 13000 - 2 * 3000 = 7000.
		activity.findViewById(R.id.ImgBtnForword).performClick();
		assertEquals(13000, video().getCurrentPosition());
		activity.findViewById(R.id.ImgBtnRewind).performClick();
		activity.findViewById(R.id.ImgBtnRewind).performClick();
		assertEquals(7000, video().getCurrentPosition());
	}

	@Test
	public void draggingSeekBarSeeksPlaysAndLeavesVideoPaused() {
		SeekBar seekBar = activity.findViewById(R.id.SeekBarPlayer);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(seekBar);
		// With fromUser true, dragging to 20000 ms seeks the video there.
		listener.onProgressChanged(seekBar, 20000, true);
		activity.run();		// the timer leaves the video playing while the thumb is held
		assertTrue(video().isPlaying());
		assertEquals(20000, video().getCurrentPosition());
		// A change not made by the user, such as one from the timer, does not seek.
		listener.onProgressChanged(seekBar, 500, false);
		assertEquals(20000, video().getCurrentPosition());

		// Letting go pauses the video that played while the thumb was held and unchecks the play
		// button.
		listener.onStopTrackingTouch(seekBar);
		assertFalse(video().isPlaying());
		assertFalse(box(R.id.ImgBtnPlay).isChecked());
	}

	@Test
	public void slowPlaysOneTickInFourAndSuperSlowOneInEleven() {
		box(R.id.ImgBtnPlay).performClick();
		box(R.id.CheckBoxSlow).performClick();
		// Eight ticks are two cycles of three paused ticks and one played tick.
		assertEquals("---+---+", ticks(8));

		box(R.id.CheckBoxSuperSlow).performClick();
		assertFalse(box(R.id.CheckBoxSlow).isChecked());
		// Twenty-two ticks are two cycles of ten paused ticks and one played tick.
		assertEquals("----------+----------+", ticks(22));

		box(R.id.CheckBoxSuperSlow).performClick();
		// Unchecking super slow returns to normal speed, playing on every tick.
		assertEquals("+++", ticks(3));
	}

	@Test
	public void lockHoldsTheCurrentOrientationUntilUnchecked() {
		box(R.id.CheckBoxFixedOrientation).performClick();
		// The default screen is portrait, so locking requests portrait, and unlocking clears the
		// request.
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		box(R.id.CheckBoxFixedOrientation).performClick();
		assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

		// After turning to landscape, the lock follows the current orientation instead.
		turn("+land");
		box(R.id.CheckBoxFixedOrientation).performClick();
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dragDrawsLineThenOvalInNextColour() {
		drag(60, 200, 260, 200);
		assertEquals(BLUE, pixel(160, 200));

		box(R.id.ImgBtnStyle).performClick();
		assertFalse(box(R.id.ImgBtnStyle).isChecked());
		drag(60, 250, 260, 350);
		// The oval fills the box (60, 250) to (260, 350). Its top point (160, 250) and left point
		// (60, 300) are on the outline, and its centre (160, 300) is left empty.
		assertEquals(GREEN, pixel(160, 250));
		assertEquals(GREEN, pixel(60, 300));
		assertEquals(Color.TRANSPARENT, pixel(160, 300));
		assertEquals(2, figures().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void figureTouchedNearbyMovesInWhiteAndStaysWhereDropped() {
		drag(60, 200, 260, 200);
		// (160, 220) is 20 px from the line, close enough to catch it. Moving 100 px down carries
		// the whole line to y = 300.
		touch(MotionEvent.ACTION_DOWN, 160, 220);
		touch(MotionEvent.ACTION_MOVE, 160, 320);
		assertEquals(Color.WHITE, pixel(160, 300));
		assertEquals(Color.TRANSPARENT, pixel(160, 200));

		// Dropping it restores its colour at the new place without adding a figure.
		touch(MotionEvent.ACTION_UP, 160, 320);
		assertEquals(BLUE, pixel(160, 300));
		assertEquals(1, figures().getCount());
	}

	@Test
	public void styleChangedMidDragLeavesTheFigureBeingDrawn() {
		touch(MotionEvent.ACTION_DOWN, 60, 200);
		// The style is switched between down and up, and the figure keeps the style it was started
		// with.
		box(R.id.ImgBtnStyle).performClick();
		touch(MotionEvent.ACTION_UP, 260, 200);
		// A line is caught on its middle; a flat oval never is.
		assertEquals(0, figures().catchFigure(160, 200));
	}

	@Test
	public void undoRemovesNewestFigureAndLongPressAll() {
		drag(60, 200, 260, 200);
		drag(60, 300, 260, 300);
		activity.findViewById(R.id.ImgBtnUndo).performClick();
		assertEquals(1, figures().getCount());
		// Undo took the newer line at y = 300; the one at y = 200 remains.
		assertEquals(-1, figures().catchFigure(160, 300));

		drag(60, 300, 260, 300);
		activity.findViewById(R.id.ImgBtnUndo).performLongClick();
		assertEquals(0, figures().getCount());
	}

	@Test
	public void turningKeepsFiguresPositionStyleAndSlowModeAndPlays() {
		drag(100, 200, 200, 200);
		box(R.id.ImgBtnStyle).performClick();
		box(R.id.CheckBoxSlow).performClick();
		video().seekTo(5000);

		turn("+land");
		// The same instance shows the activity was not recreated, so playback, position and check
		// boxes carry over.
		assertSame(activity, controller.get());
		assertEquals(5000, video().getCurrentPosition());
		assertTrue(video().isPlaying());
		assertTrue(box(R.id.ImgBtnPlay).isChecked());
		assertTrue(box(R.id.CheckBoxSlow).isChecked());
		assertFalse(box(R.id.ImgBtnStyle).isChecked());
		// On the 470 x 320 screen (x, y) becomes (y, 320 - x): the line stands at x = 200.
		assertEquals(-1, figures().catchFigure(150, 200));
		assertEquals(0, figures().catchFigure(200, 170));

		turn("+port");
		assertEquals(0, figures().catchFigure(150, 200));
	}

	@Test
	public void endOfVideoRewindsAndStaysPaused() {
		prepare();
		// After the completion callback and one tick, the video is back at 0 and paused.
		shadowOf(video()).getOnCompletionListener().onCompletion(null);
		activity.run();
		assertEquals(0, video().getCurrentPosition());
		assertFalse(video().isPlaying());
		assertFalse(box(R.id.ImgBtnPlay).isChecked());
	}

	@Test
	public void facebookButtonOpensThePageInBrowser() {
		activity.findViewById(R.id.ImgBtnFacebook).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://facebook.com/ExamplePage", intent.getDataString());
	}

	@Test
	public void backOpensTitleScreenAndFinishes() {
		// Back is acted on at key down: it opens the title screen and finishes the player.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedLanguageIsAppliedOnResume() {
		// Index 2 under the Language key, the key MainActivityTest's dialog writes, must map to
		// Korean on the next resume.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("Language", 2).commit();
		controller.pause().resume();
		assertEquals(Locale.KOREAN, Locale.getDefault());
	}

	private VideoView video() {
		return activity.findViewById(R.id.VideoView);
	}

	private CheckBox box(int id) {
		return activity.findViewById(id);
	}

	private DataFigure figures() {
		return ((DrawView) activity.findViewById(R.id.DrawView)).getFigureData();
	}

	/** The media player's part: a one-minute video is ready. This starts the 70 ms timer. */
	private void prepare() {
		shadowOf(video()).setDuration(60000);
		shadowOf(video()).getOnPreparedListener().onPrepared(null);
	}

	/** Runs the timer's ticks by hand: '+' for each tick after which the video plays. */
	private String ticks(int count) {
		StringBuilder played = new StringBuilder();
		for (int i = 0; i < count; i++) {
			activity.run();
			played.append(video().isPlaying() ? '+' : '-');
		}
		return played.toString();
	}

	private void turn(String qualifiers) {
		// Changes the resource qualifiers, then delivers the new configuration through the
		// controller.
		RuntimeEnvironment.setQualifiers(qualifiers);
		controller.configurationChange();
	}

	private void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	/** A touch on the screen, over the video. */
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private int pixel(int x, int y) {
		View drawView = activity.findViewById(R.id.DrawView);
		// Draws only the DrawView into a fresh, fully transparent bitmap, so the video is not in
		// the picture and an empty spot reads as TRANSPARENT.
		Bitmap bitmap = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
		drawView.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}
}

/*
 * Plays the video named by the intent's "videoURI" extra full screen under a drawing overlay. It
 * offers play/pause, 3-second skips, a seek bar, slow and super-slow playback, a shape style
 * toggle, undo and an orientation lock. onResume builds every view through initViews. Once the
 * player is prepared, onPrepared starts a single-thread timer that posts run() to the UI thread
 * every 70 ms. run() keeps the seek bar in step and, unless the user is dragging it, starts or
 * pauses the video from the play button's checked state, playState and pauseCounter. Figure data,
 * style, play state and position live in fields, so initViews can rebuild the layout after a pause
 * or rotation.
 */
package jp.co.beltavex.swingformchecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.VideoView;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayActivity extends Activity implements OnClickListener,
		OnCompletionListener, OnSeekBarChangeListener, Runnable,
		OnPreparedListener, OnCheckedChangeListener, OnLongClickListener {

	// 再生状態
	private static final int NORMAL_STATE = 0;
	private static final int SLOW_STATE = 1;
	private static final int SUPER_SLOW_STATE = 2;

	// 停止周期
	private static final int PAUSE_CYCLE = 3;
	/**
	 * Super-slow cycle length is 3 * 3 + 1 = 10 ticks. With the 70 ms timer that gives about 700
	 * ms paused for every 70 ms played, against 210 ms paused per 70 ms at PAUSE_CYCLE.
	 */
	private static final int SS_PAUSE_CYCLE = PAUSE_CYCLE * 3 + 1;

	// 再生ボタン
	private static final boolean STATE_PLAY = false;
	/**
	 * These are compared with playBtn.isChecked(). Checked (STATE_PAUSE) means playback is wanted
	 * and the button shows pause; unchecked (STATE_PLAY) means stopped.
	 */
	private static final boolean STATE_PAUSE = true;

	// 対応言語
	private static final Locale[] LOCALES = { Locale.JAPANESE, Locale.ENGLISH,
			Locale.KOREAN, Locale.CHINESE };

	// ビュー
	private VideoView videoView;
	private DrawView drawView;

	// スライドバー
	private SeekBar seekBar;

	// 動画情報
	private String videoURI;

	// ボタン
	private CheckBox playBtn;

	// チェックボックス
	private CheckBox superSlowCheck;
	private CheckBox slowCheck;

	/**
	 * Set while the user drags the seek bar, so run() leaves playback alone during the drag.
	 */
	private boolean isSeeking;
	private DataFigure figureData;
	private FigureStyle figureStyle;
	/**
	 * Ticks left in the current slow-motion cycle; run() counts it down, and choosing a slow mode
	 * resets it to that mode's cycle length.
	 */
	private int pauseCounter = PAUSE_CYCLE;

	// 再生状態
	private int playState;
	/**
	 * Timer that drives run(); onPrepared replaces it and onPause shuts it down.
	 */
	private ScheduledExecutorService scheduledEx;
	/**
	 * Shorter screen side divided by 1080, used to size the controls.
	 */
	private float dispScale;
	// 中断時の再生位置
	private int pausedTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// フルスクリーン
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 動画のURIを取得
		videoURI = getIntent().getStringExtra("videoURI");

		// ViewとDisplayインスタンスを取得
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		disp.getMetrics(displayMetrics);
		float strokeSize;
		// Stroke width scales with the shorter screen side from 8 px at 1080: a 720 x 1280
		// portrait screen gives 720 / 1080 * 8 ≈ 5.33.
		if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
			strokeSize = displayMetrics.widthPixels / 1080.0f * 8.0f;
		} else {
			strokeSize = displayMetrics.heightPixels / 1080.0f * 8.0f;
		}

		// 初期スタイルを作成
		figureData = new DataFigure(strokeSize);
		figureStyle = FigureStyle.line;

		playState = NORMAL_STATE;

	}

	@Override
	public void onResume() {
		super.onResume();
		// 全てのViewを初期化し、中断した位置から再生する
		initViews(pausedTime);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saved so that onResume continues from the same spot through initViews.
		pausedTime = videoView.getCurrentPosition();
		// The next onPrepared, after onResume sets the URI again, starts a new timer.
		if (scheduledEx != null) {
			scheduledEx.shutdown();
		}
	}

	private void initViews(int seekTime) {

		// 言語設定を取得する
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// -1 means no language was stored, so the system locale is kept; any other value indexes
		// LOCALES.
		int langIndex = preferences.getInt("Language", -1);

		if (langIndex > -1) {

			Locale locale = LOCALES[langIndex];
			// Applied before setContentView, so the layout inflated below picks its strings for
			// the chosen locale.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			Resources resources = getBaseContext().getResources();
			resources.updateConfiguration(config, null);

		}

		// ViewとDisplayインスタンスを取得
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		disp.getMetrics(displayMetrics);

		// 倍率を決める
		if (displayMetrics.heightPixels > displayMetrics.widthPixels) {
			dispScale = displayMetrics.widthPixels / 1080.0f;
		} else {
			dispScale = displayMetrics.heightPixels / 1080.0f;
		}

		// xmlのView設定
		setContentView(R.layout.activity_play);

		// Trueならスライドバーを動かす(再生時のsetProgressメソッドと同期しないため
		isSeeking = false;

		// VideoViewのインスタンスをxmlから取得
		videoView = (VideoView) findViewById(R.id.VideoView);

		// 表示位置の調整
		videoView.setVideoURI(Uri.parse(videoURI));
		videoView.setKeepScreenOn(true);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.requestFocus();

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		videoView.setLayoutParams(params);

		// Position in ms: 0 on the first start, otherwise the saved position after a pause or
		// rotation.
		videoView.seekTo(seekTime);

		// 描画Viewの作成
		drawView = (DrawView) findViewById(R.id.DrawView);
		drawView.setFigureData(figureData);
		drawView.setShape(figureStyle);

		playBtn = (CheckBox) findViewById(R.id.ImgBtnPlay);
		playBtn.setOnClickListener(this);
		// Sizes are design pixels for a 1080 short side, halved and then scaled. With dispScale
		// 0.667 the play button is round(300 * 0.667 * 0.5) = 100 px.
		playBtn.getLayoutParams().width = Math.round(300 * dispScale * 0.5f);
		playBtn.getLayoutParams().height = Math.round(300 * dispScale * 0.5f);

		ImageButton forwordBtn = (ImageButton) findViewById(R.id.ImgBtnForword);
		forwordBtn.setOnClickListener(this);
		forwordBtn.getLayoutParams().width = Math.round(270 * dispScale * 0.5f);
		forwordBtn.getLayoutParams().height = Math.round(270 * dispScale * 0.5f);

		ImageButton rewindBtn = (ImageButton) findViewById(R.id.ImgBtnRewind);
		rewindBtn.setOnClickListener(this);
		rewindBtn.getLayoutParams().width = Math.round(270 * dispScale * 0.5f);
		rewindBtn.getLayoutParams().height = Math.round(270 * dispScale * 0.5f);

		// スライドバーの取得
		seekBar = (SeekBar) findViewById(R.id.SeekBarPlayer);
		seekBar.setOnSeekBarChangeListener(this);

		CheckBox fixedOrientCheck = (CheckBox) findViewById(R.id.CheckBoxFixedOrientation);
		fixedOrientCheck.setOnCheckedChangeListener(this);
		fixedOrientCheck.getLayoutParams().width = Math
				.round(570 * dispScale * 0.5f);
		fixedOrientCheck.getLayoutParams().height = Math
				.round(200 * dispScale * 0.5f);

		CheckBox styleBtn = (CheckBox) findViewById(R.id.ImgBtnStyle);
		styleBtn.setOnClickListener(this);
		styleBtn.getLayoutParams().width = Math.round(270 * dispScale * 0.5f);
		styleBtn.getLayoutParams().height = Math.round(270 * dispScale * 0.5f);
		// Restores the style toggle from the saved figureStyle, checked for line.
		if (figureStyle == FigureStyle.line) {
			styleBtn.setChecked(true);
		} else {
			styleBtn.setChecked(false);
		}

		ImageButton undoBtn = (ImageButton) findViewById(R.id.ImgBtnUndo);
		undoBtn.setOnClickListener(this);
		undoBtn.setOnLongClickListener(this);
		undoBtn.getLayoutParams().width = Math.round(270 * dispScale * 0.5f);
		undoBtn.getLayoutParams().height = Math.round(270 * dispScale * 0.5f);

		slowCheck = (CheckBox) findViewById(R.id.CheckBoxSlow);
		slowCheck.setOnCheckedChangeListener(this);
		slowCheck.getLayoutParams().width = Math.round(700 * dispScale * 0.5f);
		slowCheck.getLayoutParams().height = Math.round(200 * dispScale * 0.5f);
		// Restores the slow toggles from playState. Setting a box to true fires onCheckedChanged,
		// which reapplies playState and resets pauseCounter.
		if (playState == SLOW_STATE) {
			slowCheck.setChecked(true);
		} else {
			slowCheck.setChecked(false);
		}

		superSlowCheck = (CheckBox) findViewById(R.id.CheckBoxSuperSlow);
		superSlowCheck.setOnCheckedChangeListener(this);
		superSlowCheck.getLayoutParams().width = Math
				.round(700 * dispScale * 0.5f);
		superSlowCheck.getLayoutParams().height = Math
				.round(200 * dispScale * 0.5f);
		if (playState == SUPER_SLOW_STATE) {
			superSlowCheck.setChecked(true);
		} else {
			superSlowCheck.setChecked(false);
		}

		ImageButton facebookBtn = (ImageButton) findViewById(R.id.ImgBtnFacebook);
		facebookBtn.setOnClickListener(this);
		facebookBtn.getLayoutParams().width = Math.round(270 * dispScale * 0.5f);
		facebookBtn.getLayoutParams().height = Math
				.round(270 * dispScale * 0.5f);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// 現在のビデオ位置を取得
		int currentTime = videoView.getCurrentPosition();

		// 縦横を判断
		figureData = drawView.getFigureData();
		Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			figureData.coordinateSwap(disp, true);
		} else {
			figureData.coordinateSwap(disp, false);
		}

		// スタイルを保存
		figureStyle = drawView.getShape();

		// Slow states are read from the old check boxes so that initViews can restore them.
		if (slowCheck.isChecked()) {
			playState = SLOW_STATE;
		}

		if (superSlowCheck.isChecked()) {
			playState = SUPER_SLOW_STATE;
		}

		super.onConfigurationChanged(newConfig);

		// 全てのViewを再設定し、再生する
		initViews(currentTime);
		// After a rotation playback resumes, and checking the button keeps run() from pausing it
		// again.
		videoView.start();
		playBtn.setChecked(true);
	}

	/**
	 * ボタンを押した時のイベントハンドラ
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.ImgBtnFacebook:
			// Facebookページに飛ぶ
			Uri uri = Uri.parse("http://facebook.com/ExamplePage");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;

		case R.id.ImgBtnPlay:
			// The CheckBox has already toggled its own checked state on this click. The video is
			// switched here, and run() then keeps it in line with that state.
			if (videoView.isPlaying()) {
				videoView.pause();
			} else {
				videoView.start();
			}
			break;

		case R.id.ImgBtnForword:
			// Skips 3000 ms (3 s) forward from the current position; rewind below does the same
			// backward.
			videoView.seekTo(videoView.getCurrentPosition() + 3000);
			break;

		case R.id.ImgBtnRewind:
			videoView.seekTo(videoView.getCurrentPosition() - 3000);
			break;

		case R.id.ImgBtnUndo:
			drawView.deleteFigure(false);
			break;

		case R.id.ImgBtnStyle:
			drawView.changeShape();
			break;

		default:
			break;
		}
	}

	/**
	 * スライドバー操作時に動画の位置を合わせる
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek, because run() also calls setProgress every tick and those changes
		// must not seek the video.
		if (fromUser) {
			videoView.seekTo(progress);
		}
	}

	/**
	 * スライドバーに手をかけるときに呼ばれる
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Playback runs during the drag, and isSeeking keeps run() from starting or pausing it.
		videoView.start();
		isSeeking = true;
	}

	/**
	 * スライドバーから手を離した時に呼ばれる
	 * 
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		videoView.pause();
		// Releasing leaves the video paused, and unchecking the button makes run() keep it paused.
		playBtn.setChecked(STATE_PLAY);
		isSeeking = false;
	}

	/**
	 * スライドバーの動画同期を行う
	 */
	@Override
	public void run() {
		int currentPosition = videoView.getCurrentPosition();
		// Progress is in ms, matching the max that onPrepared sets from getDuration.
		seekBar.setProgress(currentPosition);
		// シークバーの自動位置調整を行う
		if (!isSeeking) {

			// PAUSE_CYCLE周期で一時停止してスローにする
			if (playBtn.isChecked() == STATE_PAUSE && playState == SLOW_STATE) {
				// Trace with PAUSE_CYCLE 3: a playing tick at count 3 pauses and counts to 2. Two
				// paused ticks count to 1 and then 0. The tick at 0 starts playback and resets the
				// count to 3, and the next tick pauses again. That is about 70 ms played per 210
				// ms paused, roughly quarter speed.
				if (!videoView.isPlaying() && pauseCounter == 0) {
					videoView.start();
					pauseCounter = PAUSE_CYCLE;
				} else if (videoView.isPlaying() && pauseCounter == PAUSE_CYCLE) {
					videoView.pause();
					pauseCounter--;
				} else {
					pauseCounter--;
				}

				// A count that runs below 0, for example while the player plays at a count other
				// than the cycle length, restarts the cycle.
				if (pauseCounter < 0) {
					pauseCounter = PAUSE_CYCLE;
				}
			}

			// SS_PAUSE_CYCLE周期で一時停止してスローにする
			if (playBtn.isChecked() == STATE_PAUSE
					&& playState == SUPER_SLOW_STATE) {
				// Same pattern with 10 ticks: about 70 ms played per 700 ms paused.
				if (!videoView.isPlaying() && pauseCounter == 0) {
					videoView.start();
					pauseCounter = SS_PAUSE_CYCLE;
				} else if (videoView.isPlaying()
						&& pauseCounter == SS_PAUSE_CYCLE) {
					videoView.pause();
					pauseCounter--;
				} else {
					pauseCounter--;
				}

				if (pauseCounter < 0) {
					pauseCounter = SS_PAUSE_CYCLE;
				}
			}

			// 通常再生
			if (playBtn.isChecked() == STATE_PAUSE && playState == NORMAL_STATE) {
				// Called every tick while normal play is wanted, so playback restarts when a slow
				// cycle left it paused.
				videoView.start();
			}

			// 停止状態の場合は一時停止
			if (playBtn.isChecked() != STATE_PAUSE) {
				// Holds the video paused whenever the button is unchecked, for example after
				// onCompletion or a seek-bar release.
				videoView.pause();
			}
		}
	}

	/**
	 * 初期化後に呼ばれるイベントハンドラ
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// The seek bar range equals the duration in ms, so progress and position share units.
		seekBar.setMax(videoView.getDuration());
		videoView.start();
		playBtn.setChecked(STATE_PAUSE);

		// 前回のタイマーを止める
		if (scheduledEx != null) {
			scheduledEx.shutdown();
		}
		// A fresh executor is made for each preparation. The old one is shut down first, so only
		// the new timer keeps scheduling run().
		scheduledEx = Executors.newSingleThreadScheduledExecutor();

		// runメソッドを70msごとにUIスレッドで呼ぶ
		scheduledEx.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Views may only be touched on the UI thread, so the timer thread just posts run()
				// there.
				runOnUiThread(PlayActivity.this);
			}
		}, 0, 70, TimeUnit.MILLISECONDS);
	}

	/**
	 * 再生後に呼ばれるイベントハンドラ
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Rewinds to the start and unchecks the button, so run() keeps the video paused there.
		videoView.seekTo(0);
		playBtn.setChecked(STATE_PLAY);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.CheckBoxSlow:
			// Checking one slow box unchecks the other first. That nested callback sets
			// NORMAL_STATE, and the assignment after it then wins, so this order matters.
			if (isChecked) {
				superSlowCheck.setChecked(false);
				playState = SLOW_STATE;
				// Restarting the count makes the next playing tick begin a new cycle with a pause.
				pauseCounter = PAUSE_CYCLE;
			} else {
				playState = NORMAL_STATE;
			}
			break;

		case R.id.CheckBoxSuperSlow:
			if (isChecked) {
				slowCheck.setChecked(false);
				playState = SUPER_SLOW_STATE;
				pauseCounter = SS_PAUSE_CYCLE;
			} else {
				playState = NORMAL_STATE;
			}
			break;

		case R.id.CheckBoxFixedOrientation:
			// Locks to whichever orientation is current; unchecking lets the system rotate again.
			if (isChecked) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			break;

		default:
			break;
		}
	}

	// 図形を削除する
	@Override
	public boolean onLongClick(View v) {
		// A long press passes true to deleteFigure, while a plain click on the same button passes
		// false.
		drawView.deleteFigure(true);
		return false;
	}

	// 戻るボタンの挙動をオーバーライド
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;
		// Back opens MainActivity by explicit class name and finishes this screen, instead of the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClassName("jp.co.beltavex.swingformchecker",
					"jp.co.beltavex.swingformchecker.MainActivity");
			startActivity(intent);
			this.finish();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}

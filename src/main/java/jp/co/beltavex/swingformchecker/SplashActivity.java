/*
 * Shows the splash logo full screen, sized from the screen width, then after 2 s opens
 * MainActivity with a fade and finishes itself. A Handler made in onCreate holds the delayed
 * Runnable, which onStop removes and onRestart posts again. The back key is kept from the default
 * handling.
 */
package jp.co.beltavex.swingformchecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SplashActivity extends Activity{
	
	/**
	 * Kept in a field so the same instance can be removed in onStop and posted again in onRestart.
	 */
	Runnable splashHandler;
	Handler hdl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// フルスクリーン
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_splash);
		
		// ディスプレイ取得
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		disp.getMetrics(displayMetrics);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The logo is 60% of the screen width, with height at 570/1080 of that width: on a
		// 1080-wide screen, 648 x 342 px.
		params.width  = Math.round(displayMetrics.widthPixels * 0.6f);
		params.height = Math.round(displayMetrics.widthPixels * 570 * 0.6f / 1080f);
		params.gravity = Gravity.CENTER;
		ImageView logoImage = (ImageView) findViewById(R.id.SplashImage);
		logoImage.setLayoutParams(params);

		// 2秒後にMainActivityへ遷移する
		
		hdl = new Handler();
		
		splashHandler = new Runnable(){
			@Override
			public void run(){
				Intent intent = new Intent();
				intent.setClassName("jp.co.beltavex.swingformchecker", 
									"jp.co.beltavex.swingformchecker.MainActivity");
				startActivity(intent);
				// Fade animations replace the default transition, and finish removes the splash
				// from the back stack.
				SplashActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				SplashActivity.this.finish();
			}
		};
		
		// The Handler is created on the main thread, so the runnable runs there. onStop cancels
		// it, so a rotation or leaving the app starts nothing; onRestart counts the 2 s again.
		hdl.postDelayed(splashHandler, 2000);
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		hdl.removeCallbacks(splashHandler);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		hdl.postDelayed(splashHandler, 2000);
	}
	
	// 戻るボタンの挙動をオーバーライド
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
	    boolean result;
	    // The back key-down is not passed to super.onKeyDown, so the default back handling does
	    // not start here.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	result = false;
	    } else {
	    	result = super.onKeyDown(keyCode, event);
	    }
	    
	    return result;
	    
	}
	
}

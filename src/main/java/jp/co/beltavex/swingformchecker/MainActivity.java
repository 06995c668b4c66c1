/*
 * Title screen that opens a system chooser for a video and, once one is picked, starts
 * PlayActivity with its URI and closes itself. onCreate computes a scale from screen height;
 * onResume applies any saved language and calls initViews, which builds and sizes the layout with
 * that scale. A touch press shows the pressed title image, a release launches the chooser, and
 * isSelecting blocks further touches until onActivityResult returns. The language button opens a
 * dialog whose choice is applied at once and saved for later resumes.
 */
package jp.co.beltavex.swingformchecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Screen height divided by 1080, used to size every view: a 720-pixel-high screen gives about
	 * 0.667, so the 1500-wide background becomes 1000 pixels.
	 */
	private float dispScale;
	private static final int REQUEST_VIDEO = 1;		// 動画選択
	/**
	 * Set when the chooser is launched and cleared in onActivityResult, so repeated taps cannot
	 * open it twice.
	 */
	private boolean isSelecting;	// 選択中制御
	private static final CharSequence[] LANGUAGES = {"日本語", "English", "한국어", "简体中文"};
	/**
	 * Same order as LANGUAGES: the dialog's item index picks the locale here, and that index is
	 * what gets saved.
	 */
	private static final Locale[] LOCALES = {Locale.JAPANESE, Locale.ENGLISH, Locale.KOREAN, Locale.CHINESE};
	private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title feature must be requested before any content view is set; that happens later,
        // in initViews called from onResume.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = this;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        disp.getMetrics(displayMetrics);
        dispScale = displayMetrics.heightPixels/1080.0f;
    }

    @Override
    public void onResume() {
    	super.onResume();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 means no language was ever chosen, so the device locale is kept.
        int langIndex = pref.getInt("Language", -1);
        if (langIndex > -1){
            Locale locale = LOCALES[langIndex];
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, null);
        }

        // Views are rebuilt on every resume so text resources follow the locale just applied.
        initViews();
    }

    private void initViews(){
        // setContentView replaces the whole view tree, so the sizes and click listener below are
        // applied afresh on each call.
        setContentView(R.layout.activity_main);

        /*bg*/
        RelativeLayout.LayoutParams paramsBG = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsBG.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsBG.addRule(RelativeLayout.CENTER_VERTICAL);
        paramsBG.width = Math.round(1500 * dispScale);
        paramsBG.height = Math.round(1080 * dispScale);

        // view表示
        ImageView bgImage = (ImageView) findViewById(R.id.TitleImage);
        bgImage.setLayoutParams(paramsBG);

        /*start*/
        RelativeLayout.LayoutParams paramsStartImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsStartImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsStartImage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsStartImage.bottomMargin = Math.round(50 * dispScale);
        paramsStartImage.width = Math.round(1500 * dispScale);
        paramsStartImage.height = Math.round(140 * dispScale);

        // view表示
        ImageView startImage = (ImageView) findViewById(R.id.StartImage);
        startImage.setLayoutParams(paramsStartImage);

        /*language button*/
        RelativeLayout.LayoutParams paramsLangBtn = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsLangBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramsLangBtn.leftMargin = Math.round(100 * dispScale);
        paramsLangBtn.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsLangBtn.topMargin = Math.round(100 * dispScale);
        // The button is designed at 570x200 on the 1080-high reference and shown at 70 percent of
        // that.
        paramsLangBtn.width = Math.round(570 * dispScale * 0.7f);
        paramsLangBtn.height = Math.round(200 * dispScale * 0.7f);

        // view表示
        ImageButton langBtn = (ImageButton) findViewById(R.id.ImgBtnLanguage);
        langBtn.setLayoutParams(paramsLangBtn);
        langBtn.setOnClickListener(this);

        // アニメーション
        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f,1.0f);
        alphaAnim.setDuration(800);
        // Fades the start prompt in over 800 ms and back out, forever, so it pulses.
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        startImage.startAnimation(alphaAnim);
    }

    /*
     * 新しいアクティビティを起動し、戻り値を受け取り処理する
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared first so touches work again whatever the outcome.
        isSelecting = false;
        // OK
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_VIDEO:
                if (data != null) {
                    // 次のアクティビティのintentを生成
                    Intent intent = new Intent();
                    // URIをintentに保存
                    intent.putExtra("videoURI", data.getData().toString());
                    // 再生画面に飛ぶ
                    intent.setClassName("jp.co.beltavex.swingformchecker","jp.co.beltavex.swingformchecker.PlayActivity");
                    // finish removes the title screen, so going back from playback does not return
                    // here.
                    startActivity(intent);
                    finish();
                }
            }
        // Cancel
        }else{
            // On cancel, undoes what the press did: the normal title image returns and the start
            // prompt shows again.
            ImageView TitleImageView =(ImageView)findViewById(R.id.TitleImage);
            TitleImageView.setImageResource(R.drawable.top);

            ImageView startImage = (ImageView) findViewById(R.id.StartImage);
            startImage.setVisibility(View.VISIBLE);
        }
    }

    /*
     * タッチイベント
     * 動画選択アプリ起動
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // All touch handling is skipped while the chooser is open.
        if(!isSelecting){
            // タッチイベント処理
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                ImageView image =(ImageView)findViewById(R.id.TitleImage);
                //押下画像set
                image.setImageResource(R.drawable.top_pressed);

                //文字非表示
                ImageView startImage = (ImageView) findViewById(R.id.StartImage);
                startImage.setVisibility(View.GONE);
            }
            // Launching on release rather than on press lets the pressed image show during the
            // tap.
            if(event.getAction() == MotionEvent.ACTION_UP){
                isSelecting = true;

                // 動画選択
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult( Intent.createChooser(intent,"ムービー選択"),REQUEST_VIDEO);
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 言語変更
     */
    @Override
    public void onClick(View v){
        new AlertDialog.Builder(this)
                .setTitle("Select Language")
                .setItems(LANGUAGES, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int item){
                        Locale locale = LOCALES[item];
                        Locale.setDefault(locale);
                        Configuration config = new Configuration();
                        config.locale = locale;
                        getBaseContext().getResources().updateConfiguration(config, null);

                        initViews();

                        // Inside the anonymous listener, this is not the activity, so the stored
                        // context field is used. commit writes the index synchronously so onResume
                        // can restore it.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putInt("Language", item);
                        edit.commit();
                    }
                }).show();
    }
}

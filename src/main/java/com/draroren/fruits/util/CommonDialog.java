/*
 * Builds a game popup on one shared layout, commonpopup, and configures it for a single use: a
 * caller picks a mode with a title setter such as setPauseTitle, setOption, setLogOut or
 * setStoreReview, which makes that mode's views visible, then attaches click handlers with the
 * matching setOn methods. The setters find their views by id in the layout the one-argument
 * constructor inflates. Sound, push and profile state are read once, when their setters run, and
 * are not refreshed afterwards. Both ranking setters end in initRecordView, which labels the score
 * axis from the RecordView's minimum and range.
 */
package com.draroren.fruits.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.fruits.data.RecordData;
import com.draroren.fruits.data.UserData;
import com.draroren.fruits.view.RecordView;
import com.draroren.fruits.kocca.free.R;
import com.rentevo.lib.manager.GvDataManager;

public class CommonDialog extends Dialog {
	/**
	 * Context kept for the sound preference, string resources, font assets and the window service
	 * used by the setters.
	 */
	private Context mCtx = null;
	/**
	 * Root of the inflated layout; setOnKeyListener attaches to it rather than to the dialog
	 * window.
	 */
	LinearLayout customView = null;

	/**
	 * Only this constructor inflates commonpopup and sets it as content, and it leaves customView
	 * null in the other two.
	 */
	public CommonDialog(Context context) {
		super(context);
		mCtx = context;

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		customView = (LinearLayout) View.inflate(context,
				R.layout.commonpopup, null);

		try {

			// 背景画像を透過しておく
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(customView);

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public CommonDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * 購入ボタンボタンに処理を登録
	 * @param listener
	 */
	public void setOnBuyButton(View.OnClickListener listener) {
		ImageView ButtonBuy = (ImageView) findViewById(R.id.btn_popup_buy);
		ButtonBuy.setVisibility(View.VISIBLE);
		ButtonBuy.setOnClickListener(listener);
	}

	/**
	 * キャンセルボタンボタンに処理を登録
	 * @param listener
	 */
	public void setOnCancelButton(View.OnClickListener listener) {
		ImageView ButtonCancle = (ImageView) findViewById(R.id.btn_popup_cancel);
		ButtonCancle.setVisibility(View.VISIBLE);
		ButtonCancle.setOnClickListener(listener);
	}

	/**
	 * BACKボタンに処理を登録
	 * @param listener リスナー
	 */
	public void setOnBackButton(View.OnClickListener listener) {
		ImageView ButtonBack = (ImageView) findViewById(R.id.btn_popup_back);
		ButtonBack.setVisibility(View.VISIBLE);
		ButtonBack.setOnClickListener(listener);
	}


	/**
	 * RESUMEボタンに処理を登録
	 * @param listener リスナー
	 */
	public void setOnResumeButton(View.OnClickListener listener) {
		ImageView ButtonResume = (ImageView) findViewById(R.id.btn_popup_resume);
		ButtonResume.setVisibility(View.VISIBLE);
		ButtonResume.setOnClickListener(listener);
	}


	/**
	 * RESTARTボタンに処理を登録
	 * @param listener リスナー
	 */
	public void setOnRestartButton(View.OnClickListener listener) {
		ImageView ButtonRestart = (ImageView) findViewById(R.id.btn_popup_restart);
		ButtonRestart.setVisibility(View.VISIBLE);
		ButtonRestart.setOnClickListener(listener);
	}


	/**
	 * サウンドボタンに処理を登録
	 * @param listener リスナー
	 */
	public void setOnSoundButton(View.OnClickListener listener) {
		// The icon is chosen here from SETTING_SOUND, which defaults to true, so a missing
		// preference shows volume on. This method does not change the icon after a click, so the
		// listener must update it if the setting is toggled.
		ImageView ButtonSound = (ImageView) findViewById(R.id.btn_popup_sound);

		boolean onSound = SharedPreference.getBoolean(mCtx,
				"SETTING_SOUND", true);
		if (onSound) {
			ButtonSound.setImageResource(R.drawable.btnimg_volumeon);
		} else {
			ButtonSound.setImageResource(R.drawable.btnimg_volumeoff);
		}

		ButtonSound.setVisibility(View.VISIBLE);
		ButtonSound.setOnClickListener(listener);
	}

	/**
	 * 下段ボタンレイアウトを消す
	 */
	public void setNoBottomButton() {
		// Hides the whole bottom button row in one step, whichever buttons earlier setters made
		// visible.
		LinearLayout layout = (LinearLayout)findViewById(R.id.popupButtonLayout);
		layout.setVisibility(View.GONE);
	}

	/**
	 * プロフィール画像変更ボタンに処理を登録
	 * @param listener
	 */
	public void setOnConfigChangeProfileImageButton(View.OnClickListener listener) {
		// The button is looked up inside config_body, which setConfigTitle makes visible; this
		// method only attaches the handler.
		ImageView ivBtn = (ImageView)findViewById(R.id.config_body).findViewById(R.id.config_change_btn);
		ivBtn.setOnClickListener(listener);
	}

	/**
	 * メッセージの設定
	 * @param Message メッセージ本文
	 */
	public void setMessageText(String Message) {

		// 改行予約文字をhtmlに変換
		String s = Message.replace("\n", "<br>");

		TextView tvBody = (TextView) findViewById(R.id.popupBodyText);
		tvBody.setVisibility(View.VISIBLE);
		tvBody.setTextSize(16f);
		tvBody.setTextColor(Color.BLACK);

		// html形式の文字列を設定
		tvBody.setText(Html.fromHtml(s));
	}

	/**
	 * 購入確認用のタイトルを設定
	 */
	public void setCoinTitle() {
		ImageView iv = (ImageView) findViewById(R.id.popTitleImg);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.popup_title_buyconfirm);
	}

	/**
	 * ポーズ用のタイトルを設定
	 */
	public void setPauseTitle() {
		ImageView iv = (ImageView) findViewById(R.id.popTitleImg);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.popup_title_pause);
	}


	/**
	 * Shows the config title and the profile block: the nickname comes from the static
	 * UserData.szFbNick, and a WebView loads the profile image from a server URL built from
	 * UserData.szFbImageURL.
	 */
	public void setConfigTitle() {
		View v = findViewById(R.id.config_body);

		ImageView iv = (ImageView) findViewById(R.id.popTitleImg);
		TextView tv = (TextView) findViewById(R.id.config_nick);

		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.popup_title_config);

		v.setVisibility(View.VISIBLE);
		WebView wv = (WebView)v.findViewById(R.id.popupthumbProfile);
		WebSettings setting =  wv.getSettings();
		// Cache-first loading reuses a stored copy of the image when one exists and goes to the
		// network only otherwise.
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		setting.setDefaultZoom(WebSettings.ZoomDensity.FAR );

		// The WebView is made unselectable, unclickable, scrollbar-free and transparent so it
		// displays like a plain image.
		wv.setSelected(false);
		wv.setClickable(false);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);

		wv.setBackgroundColor(Color.argb(0, 0, 0, 0));

		// With a plain WebViewClient set, redirects and links load inside this WebView instead of
		// starting an external browser.
		wv.setWebViewClient(new WebViewClient());

		// プロフィール画像の読み込み
		wv.loadUrl("http://profile.game.example/down.jsp?user_profile_no=" + UserData.szFbImageURL);

		tv.setTextColor(Color.BLACK);
		tv.setText(UserData.szFbNick);
	}

	/**
	 * ランキング用のタイトルを設定
	 */
	public void setRankingTitle(String nickname) {
		TextView tv;
		tv = (TextView) findViewById(R.id.popupTitleNick);
		tv.setVisibility(View.VISIBLE);
		tv.setText(nickname);

		// The record block is made visible before initRecordView fills in its axis labels.
		View v = findViewById(R.id.record);
		v.setVisibility(View.VISIBLE);
		initRecordView(v);
	}

	/**
	 * ランキング用のタイトルVS設定を設定
	 */
	public void setRankingVSTitle(String nickname, String friendname, RecordData rdata) {
		ImageView iv = (ImageView) findViewById(R.id.popTitleImg);
		TextView tv = (TextView) findViewById(R.id.popupTitleNick);
		TextView tv2 = (TextView) findViewById(R.id.popupTitleFriend);

		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.vs);
		tv.setVisibility(View.VISIBLE);
		// In the VS layout the first name slot shows the localized rtitle_me string, not the
		// nickname argument.
		String szMe = mCtx.getString(R.string.rtitle_me);
		tv.setText(szMe);
		tv2.setVisibility(View.VISIBLE);
		tv2.setText(friendname);

		View v = findViewById(R.id.record);
		v.setVisibility(View.VISIBLE);

		RecordView rv = (RecordView) findViewById(R.id.RecordView);
		// setVSData runs before initRecordView, so the axis labels read the minimum and range
		// after the VS data is in place.
		rv.setVSData(rdata);

		initRecordView(v);

	}

	/**
	 * Labels the five axis ticks from bottom to top as minScore plus 0 to 4 times the range, each
	 * followed by " K". For example, a minimum of 100 and a range of 50 give point5 to point1 as
	 * 100 K, 150 K, 200 K, 250 K and 300 K. The font is loaded from assets on every call.
	 */
	private void initRecordView(View v) {
		Long lMinScore = 0l;
		Long lRange = 0l;

		int nColor = Color.rgb(252, 187, 76);

		/*共通フォント*/
		Typeface faceNum = Typeface.createFromAsset(mCtx.getAssets(),
				"fonts/listrankfonts.ttf");

		RecordView rev = (RecordView) v.findViewById(R.id.RecordView);
		lMinScore = rev.getMinScore();
		lRange = rev.getRangePart();

		TextView tv5 = (TextView) v.findViewById(R.id.point5);
		tv5.setTypeface(faceNum);
		tv5.setTextColor(nColor);
		tv5.setText(lMinScore + " K");

		TextView tv4 = (TextView) v.findViewById(R.id.point4);
		tv4.setTypeface(faceNum);
		tv4.setTextColor(nColor);
		tv4.setText((lMinScore + lRange) + " K");

		TextView tv3 = (TextView) v.findViewById(R.id.point3);
		tv3.setTypeface(faceNum);
		tv3.setTextColor(nColor);
		tv3.setText((lMinScore + (lRange * 2)) + " K");

		TextView tv2 = (TextView) v.findViewById(R.id.point2);
		tv2.setTypeface(faceNum);
		tv2.setTextColor(nColor);
		tv2.setText((lMinScore + (lRange * 3)) + " K");

		TextView tv1 = (TextView) v.findViewById(R.id.point1);
		tv1.setTypeface(faceNum);
		tv1.setTextColor(nColor);
		tv1.setText((lMinScore + (lRange * 4)) + " K");
	}

	/**
	 * キーイベントをセット
	 * @param keylistner
	 */
	public void setOnKeyListener(View.OnKeyListener keylistner) {
		// Takes a View.OnKeyListener, so it overloads Dialog's own setOnKeyListener rather than
		// overriding it.
		customView.setOnKeyListener(keylistner);
	}


	/**
	 * オプションボタン用の設定をセット
	 */
	public void setOption() {
		// Option mode reuses the config title image and shows the tutorial, logout, push toggle
		// and second back buttons. Their handlers are attached separately with setOnBtnTutorial,
		// setOnBtnFacebookLogout, setOnBtnPushOnOff and setOnBtnBack.
		ImageView iv = (ImageView) findViewById(R.id.popTitleImg);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.popup_title_config);


		ImageView ivBtnTutorial = (ImageView) findViewById(R.id.btn_tutorial);
		ivBtnTutorial.setVisibility(View.VISIBLE);

		ImageView ivBtnFacebookLogout = (ImageView) findViewById(R.id.btn_facebooklogout);
		ivBtnFacebookLogout.setVisibility(View.VISIBLE);

		// プッシュ通知
		ImageView ivBtnPushOnOff = (ImageView) findViewById(R.id.btn_push_on_off);
		// The push icon reflects whether GvDataManager reports that the user accepted push at the
		// time of this call. It is not updated here after a click.
		if (GvDataManager.shared().isUserAcceptC2dm(mCtx)) {
			ivBtnPushOnOff.setImageResource(R.drawable.btnimg_pushon);
		} else {
			ivBtnPushOnOff.setImageResource(R.drawable.btnimg_pushoff);
		}

		ivBtnPushOnOff.setVisibility(View.VISIBLE);


		ImageView ivBtnBack = (ImageView) findViewById(R.id.btn_popup_back2);
		ivBtnBack.setVisibility(View.VISIBLE);
	}

	/**
	 * チュートリアルボタンに処理を登録
	 * @param listener
	 */
	public void setOnBtnTutorial(View.OnClickListener listener) {
		// Attaches the handler only; setOption is what makes this button visible.
		ImageView ivBtnTutorial = (ImageView) findViewById(R.id.btn_tutorial);
		ivBtnTutorial.setOnClickListener(listener);
	}

	/**
	 * フェイスブックログアウトボタンに処理を登録
	 * @param listener
	 */
	public void setOnBtnFacebookLogout(View.OnClickListener listener) {
		ImageView ivBtnFacebookLogout = (ImageView) findViewById(R.id.btn_facebooklogout);
		ivBtnFacebookLogout.setOnClickListener(listener);
	}

	/**
	 * プッシュ通知ON/OFFボタンに処理を登録
	 * @param listener
	 */
	public void setOnBtnPushOnOff(View.OnClickListener listener) {
		ImageView ivBtnPushOnOff = (ImageView) findViewById(R.id.btn_push_on_off);
		ivBtnPushOnOff.setOnClickListener(listener);
	}

	/**
	 * 戻るボタンに処理を登録
	 * @param listener
	 */
	public void setOnBtnBack(View.OnClickListener listener) {
		ImageView ivBtnBack = (ImageView) findViewById(R.id.btn_popup_back2);
		ivBtnBack.setOnClickListener(listener);
	}


	/**
	 * ログアウト画面用のタイトルを設定
	 */
	public void setLogOut() {
		// Logout mode shows the title, the explanation text and the logout and cancel buttons;
		// setOnBtnLogOut and setOnBtnCancel attach their handlers.
		ImageView iv = (ImageView) findViewById(R.id.popTitleImg);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.popup_title_logout);

		TextView tv = (TextView) findViewById(R.id.facebook_logout_text);
		tv.setVisibility(View.VISIBLE);

		ImageView ivBtnLogOut = (ImageView) findViewById(R.id.btn_logout);
		ivBtnLogOut.setVisibility(View.VISIBLE);

		ImageView ivBtnCancel = (ImageView) findViewById(R.id.btn_cancel);
		ivBtnCancel.setVisibility(View.VISIBLE);
	}

	/**
	 * ログアウトボタンに処理を登録
	 * @param listener
	 */
	public void setOnBtnLogOut(View.OnClickListener listener) {
		ImageView ivBtnLogOut = (ImageView) findViewById(R.id.btn_logout);
		ivBtnLogOut.setOnClickListener(listener);
	}

	/**
	 * Cancelボタンに処理を登録
	 * @param listener
	 */
	public void setOnBtnCancel(View.OnClickListener listener) {
		ImageView ivBtnCancel = (ImageView) findViewById(R.id.btn_cancel);
		ivBtnCancel.setOnClickListener(listener);
	}


	/**
	 * ゲームレビュー画面用のタイトルを設定
	 */
	public void setStoreReview() {
		ImageView iv = (ImageView) findViewById(R.id.popTitleImg);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(R.drawable.sr);

		TextView tv = (TextView) findViewById(R.id.popupBodyText);
		tv.setText(R.string.store_review_string);
		tv.setTextColor(Color.BLACK);
		tv.setVisibility(View.VISIBLE);

		// The screen size is checked so one device size can get its own spacing.
		WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); // 画面情報の取得

		int nSystemWidth = display.getWidth();

		// 480x800用マージン調整
		if ((display.getHeight() == 800) && (nSystemWidth == 480)) {
			LinearLayout commonPopupButtonLayout = (LinearLayout) findViewById(R.id.commonpopup_button_layout);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)commonPopupButtonLayout.getLayoutParams();
			// topMargin is in pixels. Any other screen size keeps the margin set in the layout.
			params.topMargin = 30; // 端末が480x800の場合のみボタンの隙間を調整
			commonPopupButtonLayout.setLayoutParams(params);
		}

		// The go and back buttons here get their handlers from setOnBtnGoSR and setOnBtnBackSR.
		ImageView ivBtnLogOut = (ImageView) findViewById(R.id.btn_sr_go);
		ivBtnLogOut.setVisibility(View.VISIBLE);

		ImageView ivBtnCancel = (ImageView) findViewById(R.id.btn_sr_back);
		ivBtnCancel.setVisibility(View.VISIBLE);
	}

	/**
	 * GOボタンに処理を登録
	 * @param listener
	 */
	public void setOnBtnGoSR(View.OnClickListener listener) {
		ImageView ivBtnLogOut = (ImageView) findViewById(R.id.btn_sr_go);
		ivBtnLogOut.setOnClickListener(listener);
	}

	/**
	 * Backボタンに処理を登録
	 * @param listener
	 */
	public void setOnBtnBackSR(View.OnClickListener listener) {
		ImageView ivBtnCancel = (ImageView) findViewById(R.id.btn_sr_back);
		ivBtnCancel.setOnClickListener(listener);
	}

}

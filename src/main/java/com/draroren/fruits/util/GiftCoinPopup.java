/*
 * Shows a gift-coin popup from the giftcoinpopup layout. The caller fills in or hides the ID text,
 * shows or hides the receive button, and attaches handlers to that button, the back button or the
 * whole popup.
 */
package com.draroren.fruits.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.fruits.kocca.free.R;

public class GiftCoinPopup extends Dialog {
	LinearLayout customView = null;

	/**
	 * Only this constructor inflates the layout and sets it as content, so the setters below rely
	 * on it. The title feature is requested before content is set, and the window background is
	 * made transparent.
	 */
	public GiftCoinPopup(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		customView = (LinearLayout) View.inflate(context,
				R.layout.giftcoinpopup, null);

		try {

			// 背景画像を透過しておく
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(customView);

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	public GiftCoinPopup(Context context, int theme) {
		super(context, theme);
	}

	public GiftCoinPopup(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setFBID(String _szFBID) {
		TextView tvFBID = (TextView) findViewById(R.id.fbIDText);
		tvFBID.setText(_szFBID);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setVisibilityFBID(int visibility) {
		TextView tvFBID = (TextView) findViewById(R.id.fbIDText);
		tvFBID.setVisibility(visibility);
	}

	/**
	 * 受け取りボタンの表示設定
	 * @param _nVisibility
	 */
	public void setVisibilityimgvReceiveGift(int _nVisibility) {
		ImageView iv_ReceiveGift = (ImageView) findViewById(R.id.iv_ReceiveGift);
		iv_ReceiveGift.setVisibility(_nVisibility);
	}

	/**
	 * 受け取りボタンに処理を登録
	 * @param listener
	 */
	public void setOnImgvReceiveGift(View.OnClickListener listener) {
		ImageView iv_ReceiveGift = (ImageView) findViewById(R.id.iv_ReceiveGift);
		iv_ReceiveGift.setOnClickListener(listener);
	}

	/**
	 * ポップアップ全体に処理を登録
	 * @param listener
	 */
	public void setOnLL(View.OnClickListener listener) {
		// The handler goes on the popup's root view, so it fires for taps that reach the root and
		// are not handled by a child view.
		customView.setOnClickListener(listener);
	}

	/**
	 * 戻るボタンに処理を登録
	 * @param listener
	 */
	public void setOnBtnBack(View.OnClickListener listener) {
		ImageView ivBtnBack = (ImageView) findViewById(R.id.btn_popup_back2);
		ivBtnBack.setOnClickListener(listener);
	}

}

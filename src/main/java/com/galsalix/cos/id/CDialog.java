/*
 * Wraps an Android Dialog built from one borderless style and one inflated layout, and exposes its
 * close, ok and cancel buttons and its content text as public fields. Both constructors create the
 * Dialog and then call initDialog, which inflates the layout and looks up the views, so every
 * other method can rely on those fields being set. The styling helpers change margins, text color
 * and size on those views, while showDialog and closeDialog drive the Dialog itself.
 */
package com.galsalix.cos.id;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kingsoftplay.kotacahaya.R;

public class CDialog {

	private static final int R_LAYOUT_MAIN = R.layout.mydialog;
	private static final int R_CLOSE = R.id.close;
	private static final int R_OK = R.id.ok;
	private static final int R_CANCEL = R.id.cancel;
	private static final int R_CONTENT = R.id.content;
	private static final int R_STYLE_NOBORDER = R.style.noborder;

	private Activity activity;
	private WindowManager.LayoutParams lp;
	private LinearLayout.LayoutParams params;
	private Dialog dialog;
	private Window win;

	public Button btn_close;
	public Button btn_ok;
	public Button btn_cancel;
	public TextView text_content;

	public CDialog(Activity activity) {
		this.activity = activity;
		dialog = new Dialog(this.activity, R_STYLE_NOBORDER);
		initDialog();
	}

	public CDialog(Activity activity, String content) {
		this.activity = activity;
		dialog = new Dialog(this.activity, R_STYLE_NOBORDER);
		initDialog();
		// This runs after initDialog because text_content is only looked up there.
		text_content.setText(content);
	}

	/**
	 * Writes into the window attributes object fetched in initDialog; x and y are pixel offsets.
	 */
	public void setPosition(int posx, int posy) {
		lp.x = posx;
		lp.y = posy;
	}

	public void setAlpha(float alpha) {

		lp.alpha = alpha;
	}

	public void hideBtnClose() {
		btn_close.setEnabled(false);
		btn_close.setVisibility(Button.GONE);
	}

	public void setContent(String str) {
		text_content.setText(str);
	}

	public void setContent(int resID) {
		text_content.setText(resID);
	}

	public void setDefaultStyle() {
		setMargins(btn_close, 0, 5, 20, 0);
		setMargins(btn_ok, 0, 0, 20, 0);
		setMargins(btn_cancel, 20, 0, 0, 0);
		setMargins(text_content, 0, 5, 0, 0);
		setTextColor(Color.BLACK);
		setTextSize(24);
		btn_ok.setTextSize(20);
		btn_cancel.setTextSize(20);
	}

	/**
	 * The cast is unchecked, so obj must sit directly inside a LinearLayout or a
	 * ClassCastException is thrown; margins are in pixels.
	 */
	public void setMargins(View obj, int left, int top, int right, int bottom) {
		params = (LinearLayout.LayoutParams) obj.getLayoutParams();
		params.setMargins(left, top, right, bottom);
	}

	public void setTextSize(float f) {
		text_content.setTextSize(f);
	}

	public void setTextColor(int color) {
		text_content.setTextColor(color);
	}

	private void initDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		// The layout is inflated with no parent, and the views are looked up only after
		// setContentView, because findViewById on the Dialog searches its content.
		View main = inflater.inflate(R_LAYOUT_MAIN, null);

		dialog.setContentView(main);

		btn_close = dialog.findViewById(R_CLOSE);
		btn_ok = dialog.findViewById(R_OK);
		btn_cancel = dialog.findViewById(R_CANCEL);
		text_content = dialog.findViewById(R_CONTENT);
		win = dialog.getWindow();
		lp = win.getAttributes();
	}

	public void showDialog() {
		dialog.show();
	}

	public void closeDialog() {
		dialog.dismiss();
	}
}

/*
 * On creation, runs a purchase for the username extra through the channel that billingChannel()
 * names. On success it starts LoadActivity and finishes, so the subscription state is loaded
 * fresh. Otherwise it shows a dialog that can't be cancelled, and tapping OK closes the screen.
 */
package com.pelsalor.livetv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import billing.Billing;

/**
 * Google Play 订阅：订阅成功后重新启动程式以载入新状态，未成功则提示后关闭
 */
public class SubscribeIABActivity extends Activity {

	/**
	 * Subclasses override this to use another billing channel with the same flow.
	 */
	protected String billingChannel() {
		return Billing.PLAY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String username = getIntent().getExtras().getString("username");
		if (Billing.purchase(billingChannel(), username)) {
			Intent intent = new Intent();
			intent.setClass(this, LoadActivity.class);
			startActivity(intent);
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle(R.string.warnning).setMessage("訂閱未完成，請稍後再試。")
					.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							finish();
						}
					}).show();
		}
	}
}

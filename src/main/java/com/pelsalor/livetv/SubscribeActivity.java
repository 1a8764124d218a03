/*
 * Shows the subscription choices for the user named in the launch extras. The telepay option is
 * hidden unless the extras carry canTelepay equal to 1. The telepay button and subscrib_iab each
 * start their own subscription activity with the username, and the home button returns to
 * LoadActivity and closes this screen. The activity is also registered with AppManager when
 * created.
 */
package com.pelsalor.livetv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsalor.livetv.util.AppManager;

public class SubscribeActivity extends Activity {
	private String username;
	private int canTelepay;

	TextView telepayLabel, subscribeIabText;
	ImageButton telepayButton;
	Button homeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		AppManager.getAppManager();
		AppManager.addActivity(this);
		Bundle extras = this.getIntent().getExtras();
		username = extras.getString("username");
		// getInt returns 0 when the key is absent, so a launch without canTelepay hides the
		// telepay option.
		canTelepay = this.getIntent().getExtras().getInt("canTelepay");
		Log.d("SubscribeActivity", "canTelepay=" + canTelepay);

		telepayLabel = (TextView)findViewById(R.id.textView8);
		subscribeIabText = (TextView)findViewById(R.id.sub_tv_googleiab);
		telepayButton = (ImageButton)findViewById(R.id.subscribe_telp);
		// The views become INVISIBLE rather than GONE, so the layout keeps their space.
		if (canTelepay != 1) {
			telepayLabel.setVisibility(View.INVISIBLE);
			telepayButton.setVisibility(View.INVISIBLE);
		}

		homeButton = (Button)findViewById(R.id.ibt_subscribe_home);

		telepayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subscrib_telpay(v);
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SubscribeActivity.this, LoadActivity.class);
				startActivity(intent);
				// finish removes this screen, so going back from LoadActivity does not return
				// here.
				finish();
			}
		});
	}

	/**
	 * Takes a View, the signature a layout onClick attribute calls; no listener in this class
	 * calls it.
	 */
	public void subscrib_iab(View view){
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        intent.putExtras(bundle);
        intent.setClass(this, SubscribeIABActivity.class);
        startActivity(intent);
	}

	public void subscrib_telpay(View view){
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("username", username);
        intent.putExtras(bundle);
        intent.setClass(this, SubscribeTelepayActivity.class);
        startActivity(intent);
	}
}

/*
 * Shows one channel's detail page and starts playback or a subscription offer. onCreate reads the
 * channel id, subscriber data and access flags from the launching intent. A background thread then
 * fetches the program list and posts message 257 so the handler fills the title, description and
 * cover on the main thread. Tapping the cover or the play button runs playChannel on a new thread,
 * which ends in the player or, through message -100, in the subscribe dialog.
 */
package com.pelsalor.livetv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsalor.livetv.util.AuthClient;
import com.pelsalor.livetv.util.Tools;

public class CNLActivity extends Activity {
	private ImageView channelImage;
	private ImageButton playButton;
	private TextView titleView;
	private TextView introView;
	private Tools dataProvider;
	/**************************************************************/
	private int cpId;
	/**************************************************************/
	private String[] programNames;
	private String[] programDescriptions;
	
	private String sdkVersion;
	private int networkType;
	private String deviceModel;
	private String showSource;
	private AuthClient statsReporter;
	private Dialog dialog;

	private String subscriberNo;
	private String verName;
	private boolean authorized;
	private String errCode;
	private int telepayFlag;
	boolean subscribedInfinite = false;
	boolean hasAccess = false;
	private String userName;
	private Tools httpClient = new Tools();

	/**
	 * Takes messages from the worker threads so that every view change runs on the main thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 257:// program info loaded: show the program and the channel cover
				// programNames stays null until the fetch thread has parsed the list, so an early
				// or failed fetch leaves the layout's text; only the first entry of each array is
				// shown.
				if (programNames != null) {
					titleView.setText(programNames[0]);
					introView.setText(Html.fromHtml(programDescriptions[0]));
				}
				// cpId values 1 to 9 each pick a bundled cover; any other id leaves the layout's
				// image unchanged.
				switch (cpId) {				
				case 1:
					channelImage.setImageResource(R.drawable.tvbsnewspad);
					break;
				case 2:
					channelImage.setImageResource(R.drawable.tvbspad);
					break;
				case 3:
					channelImage.setImageResource(R.drawable.ctipad);
					break;
				case 4:
					channelImage.setImageResource(R.drawable.ettnpad);
					break;
				case 5:
					channelImage.setImageResource(R.drawable.ettneccpad);
					break;
				case 6:
					channelImage.setImageResource(R.drawable.tvbsgpad);
					break;
				case 7:
					channelImage.setImageResource(R.drawable.ttvpad);
					break;
				case 8:
					 channelImage.setImageResource(R.drawable.ctvpad);
					break;
				case 9:
					channelImage.setImageResource(R.drawable.ctspad);
					break;
				}
				
				break;
			// Posted by playChannel when the user has no access and checkClick returned 0.
			case -100:
				Log.d("CNLActivity",
						"TextView.OnClickListener():msg.what=" + msg.what);
				showSubscribeDialog();
				break;
			}
		}
	};

	/**
	 * The positive button passes showSource, the telepay flag and the user name to
	 * SubscribeActivity and finishes this activity, so Back does not return here; the negative
	 * button only closes the dialog.
	 */
	private void showSubscribeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(CNLActivity.this);		
		builder.setTitle(R.string.warnning);
		View view = LayoutInflater.from(CNLActivity.this).inflate(R.layout.prog_bar, null);
		builder.setView(view);
		builder.setMessage(R.string.nohamipass);
		
		builder.setPositiveButton(R.string.subnow,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(CNLActivity.this,
								SubscribeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("showsource",
								showSource);
						bundle.putInt("canTelepay", telepayFlag);
						bundle.putString("username", userName);
						intent.putExtras(bundle);
						CNLActivity.this.startActivity(intent);
						CNLActivity.this.finish();
					}
				});
		builder.setNegativeButton(R.string.notnow,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		dialog = builder.create();
		dialog.show();
	}

	// 頻道圖片點擊
	private View.OnClickListener channelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// playChannel makes network calls, so each tap runs it on a fresh thread instead of
			// the main thread.
			new Thread() {
				public void run() {
					playChannel(Integer.toString(cpId));
				}
			}.start();
		}
	};

	// 播放按鍵點擊
	private ImageButton.OnClickListener playButtonListener = new ImageButton.OnClickListener() {

		public void onClick(View v) {
			new Thread() {
				public void run() {
					playChannel(Integer.toString(cpId));
				}
			}.start();

		}

	};

	/**
	 * Runs on a worker thread. channel is the decimal form of cpId, and Integer.parseInt throws if
	 * it is not numeric.
	 */
	public void playChannel(String channel) {
		Log.d("CNLActivity", "[next(String channel)]channel=" + channel);
		Log.d("CNLActivity", "[next(String channel)]subno=" + subscriberNo);
		int idx = Integer.parseInt(channel);
		int can_test = 1;
		String isUser = "0";
		Log.d("CNLActivity", "[next(String channel)]auth=" + authorized);
		// Without access, the AuthClient decides: any nonzero result allows play and 0 leads to
		// the subscribe prompt. isUser reports "1" for users with access and "0" for users on a
		// trial.
		if (!hasAccess){
			can_test = statsReporter.checkClick(subscriberNo, idx);
			isUser = "0";
		}
		else{
			isUser = "1";
			can_test=1;
		}
		Log.d("CNLActivity", "can_test=" + can_test);

		// Each allowed play is logged first, with the network type and device model read in
		// onCreate.
		if (hasAccess|| can_test != 0) {
			Log.d("CNLActivity", "auth && can_test====1");
			statsReporter.logClick(idx, subscriberNo, networkType, userName,
					deviceModel);
			// For cpId 3 and a user with access, this yields channel=3&isUser=1.
			String params="channel="+channel+"&isUser="+isUser;
			// The trimmed response goes to the player as showSource and also stays in the field
			// that showSubscribeDialog forwards.
			showSource = new Tools(CNLActivity.this).postForm("http://vod3.stream.example/4G/livetv/ChannelList.jsp",params).trim();
			Log.d("CNLActivity","show="+showSource);
			Intent intent = new Intent();
			intent.setClass(CNLActivity.this, MediaPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("showsource", showSource);
			bundle.putInt("canTelepay", telepayFlag);
			bundle.putInt("channelid", cpId);
			// The channel id list and the title list are copied unchanged from this activity's own
			// launch extras.
			bundle.putIntArray("cpid", getIntent().getExtras().getIntArray("cpidlist"));
			bundle.putStringArray("tvtitlelist", getIntent().getExtras().getStringArray("tvtitlelist"));
			bundle.putBoolean("auth", authorized);
			bundle.putBoolean("mSubscribedToInfiniteGas", subscribedInfinite);
			intent.putExtras(bundle);
			CNLActivity.this.startActivity(intent);
			
			
		}
		else{
			// no trial left: ask the user to subscribe
			Message message=new Message();
			// A dialog must be built on the main thread, so the worker hands this case to the
			// handler.
			message.what=-100;
			handler.sendMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelcontent);
		statsReporter = new AuthClient(CNLActivity.this);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// -1 marks that there is no active network; otherwise the value is a ConnectivityManager
		// type constant that is sent with each click log.
		networkType = activeNetwork == null ? -1 : activeNetwork.getType();
		sdkVersion = android.os.Build.VERSION.SDK;
		deviceModel = android.os.Build.MODEL;
		
		playButton = (ImageButton) this.findViewById(R.id.vod_content_play_btn);
		channelImage = (ImageView) this.findViewById(R.id.vod_content_play);
		titleView = (TextView) this.findViewById(R.id.vod_content_title);
		introView = (TextView) this.findViewById(R.id.vod_content_intro);		
		// All values are read from the launch extras; a launch without extras throws a
		// NullPointerException here.
		cpId = getIntent().getExtras().getInt("cpid");
		subscriberNo = getIntent().getExtras().getString("subno");
		userName = getIntent().getExtras().getString("username");
		
		Log.d("CNLActivity", "username+"+userName);
		verName = getIntent().getExtras().getString("vername");
		authorized = getIntent().getExtras().getBoolean("auth");
		telepayFlag = getIntent().getExtras().getInt("canTelepay");
		// A missing errCode becomes the empty string.
		errCode = getIntent().getExtras().getString("errCode") != null ? getIntent()
				.getExtras().getString("errCode") : "";
		Log.d("CNLActivity", "auth=" + authorized);
		subscribedInfinite = getIntent().getExtras().getBoolean("mSubscribedToInfiniteGas");
		Log.d("CNLActivity", "mSubscribedToInfiniteGas="+subscribedInfinite);
		// Either flag grants access, and with access playChannel skips the trial check.
		if(authorized||subscribedInfinite)
			hasAccess=true;
		dataProvider = new Tools(this);
		
		// The fetch runs off the main thread. If it throws, no 257 message is sent and the default
		// texts remain.
		new Thread(new Runnable() {
			public void run() {	
				
					Log.d("CNLActivity", "Get image from web in new thrad!!!");
			
						try {
							// The same JSON is parsed twice under the PROG key, once for names
							// from "cp" and once for descriptions, so the two arrays line up by
							// index.
							String json =dataProvider.postRequest("http://vod3.stream.example/4G/cht/GetProgramList.jsp?channel_id="+ cpId).trim();
							
							programNames = dataProvider.parseJsonStrings(json, "PROG","cp");
							programDescriptions = dataProvider.parseJsonStrings(json,"PROG", "description");
							Message message = new Message();
							message.what = 257;
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					
				
				}
			
		
		}).start();
		// Taps are accepted at once, before the program list arrives; playChannel does not read
		// the list.
		channelImage.setOnClickListener(channelClickListener);
		playButton.setOnClickListener(playButtonListener);
		
		
		
	}

}

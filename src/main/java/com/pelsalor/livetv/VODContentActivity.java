/*
 * Shows one video-on-demand item and launches playback for it. onCreate reads the show id,
 * subscription flags and user details from the intent extras. A background thread then fetches the
 * item's JSON, parses the title, description and image URL, downloads a scaled cover bitmap and
 * posts MSG_CONTENT_LOADED so messageHandler fills the views on the main thread. Tapping the cover
 * or the play button runs openPlayer on a new thread. It either fetches a YouTube link, posts
 * MSG_NOT_SUBSCRIBED to raise the subscribe dialog, or logs the click, fetches the stream URL and
 * starts VODMediaPlayer.
 */
package com.pelsalor.livetv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsalor.livetv.util.AuthClient;
import com.pelsalor.livetv.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VODContentActivity extends Activity {
	/**
	 * Set from the mSubscribedToInfiniteGas extra; if it or auth is true the user counts as
	 * subscribed, and it is forwarded to VODMediaPlayer.
	 */
	boolean subscribedInfinite = false;
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vodcontent);
		
		// Set the orientation of the activity to portrait
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Get the network type connected currently: wifi or mobile
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// -1 when there is no active network, otherwise the ConnectivityManager type constant; it
		// is sent with every click log.
		networkType = info == null ? -1 : info.getType();
		subscriptionHelper = new AuthClient(this);
		sdkVersion=Build.VERSION.SDK;
		deviceModel=Build.MODEL;
		// Initialize all UI elements
		playButton = (ImageButton) findViewById(R.id.vod_content_play_btn);
		coverImageView = (ImageView) findViewById(R.id.vod_content_play);
		titleView = (TextView) findViewById(R.id.vod_content_title);
		introView = (TextView) findViewById(R.id.vod_content_intro);
		// Get channel information from the intent
		showid = this.getIntent().getExtras().getInt("showid");
		subno = this.getIntent().getExtras().getString("subno");
		username = this.getIntent().getExtras().getString("username");
		verName = this.getIntent().getExtras().getString("vername");
		auth = this.getIntent().getExtras().getBoolean("auth");
		canTelepay= this.getIntent().getExtras().getInt("canTelepay");
		category=this.getIntent().getExtras().getInt("category");
		// An absent errCode extra becomes the empty string, so the field is never null.
		errCode=this.getIntent().getExtras().getString("errCode")!=null?this.getIntent().getExtras().getString("errCode"):"";
		dataProvider = new Tools(this);
		Log.d("VODContentActivity", "Prepare to get image from web!!!");
		Bundle bundle = getIntent().getExtras();
		subscribedInfinite = bundle.getBoolean("mSubscribedToInfiniteGas");
		Log.d("VODContentActivity", "mSubscribedToInfiniteGas="+subscribedInfinite);
		Log.d("VODContentActivity", "auth="+auth);
		// subscribed only ever moves from false to true here; nothing in this class clears it
		// again.
		if(auth||subscribedInfinite)
			subscribed = true;
		Log.d("VODContentActivity", "subscrb="+subscribed);
		
		// The content request runs off the main thread because it does blocking network I/O. If
		// any step throws, the exception is printed, no message is sent, and the views keep their
		// layout defaults.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				Log
				.d("VODContentActivity", "Get image from web in new thrad!!!");
				try {
					String url = "http://vod.livetv.example/4G/cht/GetVODContent.jsp?showid="+showid;
					String jsonString = dataProvider.postRequest(url);
					
					Log.d("VODContentActivity", "content="+jsonString);
					
					// The same JSON string is parsed once per field under the VOD key, and only
					// element 0 of each resulting array is used later.
					imageFileURL = dataProvider.parseJsonStrings(jsonString, "VOD", "image");
					title = dataProvider.parseJsonStrings(jsonString, "VOD", "title");
					
					Log.d("VODContentActivity", "title.length="+title.length);
					descriptions = dataProvider.parseJsonStrings(jsonString, "VOD", "description");
			
					Log.d("VODContentActivity", "imageFileURL[0]="+imageFileURL[0]);
					// downloadBitmap returns null on any failure, and the handler then passes null
					// to setImageBitmap, which leaves the cover empty.
					coverBitmap = downloadBitmap(imageFileURL[0]);
					
					// The fields above must all be assigned before this message is sent, because
					// the handler reads them on the main thread as soon as it arrives.
					Message msg = new Message();
					msg.what = MSG_CONTENT_LOADED;
					messageHandler.sendMessage(msg);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}).start();

		coverImageView.setOnClickListener(imageClickListener);
		playButton.setOnClickListener(playClickListener);
	}

	/**
	 * Builds a two-button alert. The positive button dismisses it and starts SubscribeActivity
	 * with the current show, showid, canTelepay and username; the negative button only dismisses.
	 * The built dialog is kept in the dialog field.
	 */
	public void showSubscribeDialog(String strShow) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.warnning);
		builder.setIcon(R.drawable.info);
		builder.setMessage(strShow);
		builder.setPositiveButton(R.string.subnow,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(VODContentActivity.this,
								SubscribeActivity.class);
						Bundle bundle = new Bundle();
						// show holds whatever the most recent openPlayer call stored; on the
						// not-subscribed path nothing is stored, so it may still be null.
						bundle.putString("showsource", show);
						bundle.putInt("showid", showid);
						bundle.putInt("canTelepay", canTelepay);
						bundle.putString("username", username);
						intent.putExtras(bundle);
						startActivity(intent);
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

	/**
	 * Sends a log click, gets the target stream URL and starts a new activity
	 * to play the show. For the YouTube category the YouTube link is fetched
	 * instead.
	 */
	private void openPlayer(int id) {
		// isUser is "1" only when the auth extra was true, and it is used only in the
		// stream-source request.
		String isUser;
		if (!auth) {
			isUser = "0";
		} else {
			isUser = "1";
		}

		// When category is 491 the YouTube branch runs: it fetches a link and starts
		// YouTubeActivity, with no subscription check and no click log.
		if ( category == 491 ) {
			
			// getYoutubeLink returns "" rather than null on failure, so trim() is always safe to
			// call and an empty link is passed on as is.
			show = getYoutubeLink(id).trim();
			
			
			Log.d("VODContentActivity", "show=" + show);
			Intent intent = new Intent();
			intent.setClass(VODContentActivity.this, YouTubeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("link", show);
			bundle.putInt("showid", id);
			intent.putExtras(bundle);
			startActivity(intent);
			
		} else {
			// openPlayer runs on a worker thread, so the dialog is requested through
			// messageHandler, which shows it on the main thread.
			if (!subscribed) {
				Message msg = new Message();
				msg.what = MSG_NOT_SUBSCRIBED;
				messageHandler.sendMessage(msg);
			} else {
				// Send a log click for each click
				subscriptionHelper.logClick(id, subno, networkType,username,deviceModel);
				// An empty string from a failed fetch is forwarded unchanged as showsource.
				show = getStreamSource(id, isUser).trim();
				Log.d("VODContentActivity", "show=" + show);

				Intent intent = new Intent();
				intent.setClass(VODContentActivity.this, VODMediaPlayer.class);
				Bundle bundle = new Bundle();
				bundle.putString("showsource", show);
				bundle.putInt("showid", id);
				bundle.putString("subno", subno);
				bundle.putBoolean("mSubscribedToInfiniteGas", subscribedInfinite);
				bundle.putBoolean("auth", auth);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	/**
	 * This method currenly uses post to get the URL of the channel for the
	 * player
	 */
	private String getStreamSource(int showid, String isUser) {
		int timeout = 10000;
		String result = "";
		String url = "http://vod.livetv.example/4G/livetv/GetStreamSource.jsp";
		String query = "showid=" + showid + "&isUser=" + isUser;
		HttpURLConnection conn = null;
		try {
			// Thread.interrupted() also clears the flag. The thrown exception is caught below, so
			// an interrupted call simply returns "".
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			URL targetUrl = new URL(url);
			conn = (HttpURLConnection) targetUrl.openConnection();
			byte[] query_bytes = query.getBytes();

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.connect();
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(query_bytes);
			outStream.flush();
			outStream.close();
			Log.d("VODContentActivity", "getJSONString() conn.getResponseCode() = "
					+ conn.getResponseCode());

			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {

				InputStream is = conn.getInputStream();
				if (null != is) {
					// encode according to unicode
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int len = 0;
					byte[] buf = new byte[1024];
					try {
						// Chunks are accumulated first and decoded once at the end, so a multibyte
						// UTF-8 character split across two 1 KB reads still decodes correctly.
						while ((len = is.read(buf)) != -1) {
							baos.write(buf, 0, len);
						}
						result = new String(baos.toByteArray(), "utf-8");
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("VODContentActivity",
								"Http_Client.changeInputStream.IOException="
										+ e.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnecting in finally releases the connection on success, on a non-200 status and
			// on an exception alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
	
	/**
	 * Downloads the image with a 6 s connect timeout and scales it to exactly 270x480 without
	 * keeping the aspect ratio. For example, 540x960 scales by 0.5 on both axes, while 300x300
	 * scales by 0.9 and 1.6 and is stretched. If decodeStream returns null, getWidth throws and
	 * the catch returns null.
	 */
	private Bitmap downloadBitmap(String url) {

		InputStream in=null;
		HttpURLConnection conn = null;
		try {
			URL imageUrl = new URL(url); 
			conn = (HttpURLConnection)imageUrl.openConnection(); 
			conn.setConnectTimeout(6000); 
			conn.setDoInput(true); 
			conn.setUseCaches(false); 
			conn.connect(); 
			in = conn.getInputStream(); 
			Bitmap bmpDefaultPic = BitmapFactory.decodeStream(in); 
			int width  = bmpDefaultPic.getWidth(); 
            int height = bmpDefaultPic.getHeight(); 
            int newWidth = 270; 
            int newHeight= 480; 
            float scaleWidth  = ((float)newWidth)/width; 
            float scaleheight = ((float)newHeight)/height; 
            Matrix matrix = new Matrix(); 
            matrix.postScale(scaleWidth, scaleheight); 
            // The final true enables bilinear filtering while scaling.
            bmpDefaultPic = Bitmap.createBitmap(bmpDefaultPic, 0, 0,width, height, matrix, true); 
            in.close(); 
			return bmpDefaultPic;

		} catch (MalformedURLException e) {
			Log.d("VODContentActivity", e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}
	

	/**
	 * messageHandler dispatches on these two what values.
	 */
	public static final int MSG_CONTENT_LOADED = 257;
	public static final int MSG_NOT_SUBSCRIBED = -100;
	private ImageView coverImageView;
	private TextView titleView;
	private TextView introView;
	private ImageButton playButton;

	private int showid;
	private int canTelepay;
	private String subno;
	private int networkType;
	private String username;
	private String verName;
	private boolean auth;
	private int category; 
	private String errCode;
	private Dialog dialog;

	private Bitmap coverBitmap;
	private AuthClient subscriptionHelper;

	/**
	 * The last link or stream URL fetched by openPlayer, also passed on by the subscribe dialog.
	 */
	private String show;
	boolean subscribed = false;
	private String sdkVersion;
	private String deviceModel;
	/**
	 * These three arrays are written by the loader thread and read by the MSG_CONTENT_LOADED case.
	 */
	private String[] imageFileURL;
	private String title[];
	private String descriptions[];

	private Tools dataProvider;

	/**
	 * Created while the activity is constructed, so it is bound to the main looper; all view
	 * updates go through it.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_NOT_SUBSCRIBED:
				showSubscribeDialog(COMMON_UNSUBSCRIBED_CONTENT);
				break;
			case MSG_CONTENT_LOADED:

				titleView.setText(title[0]);
				// The description is treated as HTML markup and rendered as styled text.
				Spanned spannedContent = Html.fromHtml(descriptions[0]);  
				introView.setText(spannedContent);
				coverImageView.setImageBitmap(coverBitmap);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Play a selected channel while the corresponding image on the main view is
	 * clicked.
	 */
	private OnClickListener imageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A thread is needed because openPlayer performs blocking network calls; each tap
			// starts a separate thread, so two quick taps run openPlayer twice.
			new Thread() {
				@Override
				public void run() {
					openPlayer(showid);
				}
			}.start();
		}
	};
	/**
	 * Play a selected channel while the corresponding play button on the main
	 * view is clicked.
	 */
	private OnClickListener playClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new Thread() {
				@Override
				public void run() {
					openPlayer(showid);
				}
			}.start();
		}
	};

	
	/**
	 * Uses the same POST-and-read pattern as getStreamSource, with the body showid=N, and returns
	 * the UTF-8 body on HTTP 200 or "" otherwise.
	 */
	private String getYoutubeLink( int showid ) {
		String resultString = "";
		
		HttpURLConnection conn = null;
		final String url = "http://vod.livetv.example/4G/cht/GetYoutubeLink.jsp";
		int timeout = 10000;
		Log.d("VODContentActivity", "[getTargetURL] url=" + url);
		Log.d("VODContentActivity", "[getTargetURL] showid=" + showid);
		String query = "showid=" + showid;

		
		try {
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			URL targetUrl = new URL(url);
			conn = (HttpURLConnection) targetUrl.openConnection();
			byte[] query_bytes = query.getBytes();

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setReadTimeout(timeout);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoOutput(true);
			conn.connect();
			DataOutputStream outStream = new DataOutputStream(conn
					.getOutputStream());
			outStream.write(query_bytes);
			outStream.flush();
			outStream.close();
			Log.d("VODContentActivity", "getJSONString() conn.getResponseCode() = "
					+ conn.getResponseCode());

			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				InputStream is = conn.getInputStream();
				if (null != is) {
					// encode according to unicode
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int len = 0;
					byte[] buf = new byte[1024];
					try {
						while ((len = is.read(buf)) != -1) {
							baos.write(buf, 0, len);
						}
						resultString = new String(baos.toByteArray(), "utf-8");
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("VODContentActivity",
								"Http_Client.changeInputStream.IOException="
										+ e.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		
		return resultString;
	}
	
	/**
	 * Message shown by showSubscribeDialog when openPlayer finds the user unsubscribed.
	 */
	private static final String COMMON_UNSUBSCRIBED_CONTENT = "您尚未申裝本服務，請進行申租，申租成功後即可觀看。";
}

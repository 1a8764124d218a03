/*
 * Runs a title search against the local livetv_vodlist table and shows the matching shows as a
 * three-column grid of cover images, while a background thread loops a progress bar until results
 * appear. Search intents arrive through onCreate or onNewIntent and go to handleIntent, which
 * fills the parallel arrays showIds, cateIds, imageUrls and titles and hands them to
 * showGridResults. Taps on grid items come back through PlayerStateListener callbacks registered
 * on the adapter. onShowIntroClick and onShowClick fetch data on worker threads and post numbered
 * messages to messageHandler, which runs on the main thread and either opens a description popup
 * or starts YouTubeActivity or VODMediaPlayer.
 */
package com.pelsalor.livetv;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsalor.livetv.util.DatabaseHelper;
import com.pelsalor.livetv.util.PageInfo;
import com.pelsalor.livetv.util.SearchResultAdapter;
import com.pelsalor.livetv.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SearchableActivity extends AppCompatActivity implements PlayerStateListener
{

	private static String logTag = "SearchableActivity";
	private ProgressBar searchProgress;
	private Toolbar toolbar;
	private GridView gridView;
	private SearchResultAdapter gridAdapter;
	private Tools showItemBuilder = new Tools(this);
	private List<PageInfo> showItems;
	private String searchResult;
	private Tools dataProvider;
	/**
	 * Created on the main thread when the activity is constructed, so the tickers that
	 * progressThread posts here run on the main thread.
	 */
	private final Handler handler = new Handler();
	private String showTitle;
	private String showDescription;
	private DisplayMetrics screenMetrics = new DisplayMetrics();
	/**
	 * Popup size in pixels, set once in onCreate from the screen metrics and passed to
	 * showDescriptionPopup when message 200 arrives.
	 */
	private int popupWidth;
	private int popupHeight;
	private DatabaseHelper dbHelper = null;
	private Thread progressThread;
	/**
	 * Parallel arrays: index i in each of the four describes the same show. handleIntent fills
	 * them from the database cursor, or showSearchResults fills them from JSON.
	 */
	String[] imageUrls;
	String[] titles;
	int[] showIds;
	int[] cateIds;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        searchProgress = (ProgressBar) findViewById(R.id.searchprogress);
        setProgressBarVisibility(true);
        // This loop runs until the activity is destroyed. Every 200 ms it alternately posts the
        // secondary and the primary ticker, so each pass adds 10 to the bar. When the bar reaches
        // its max it steps back by 100 and the animation starts again. With a max of 100 that is
        // 10 passes, about 4 s per cycle.
        progressThread = new Thread(new Runnable(){
        	public void run()
        	{
        		try{
	        		while(true)
	        		{
	        			if(searchProgress.getProgress() == searchProgress.getMax())
	        			{
	        				searchProgress.setSecondaryProgress(-100);
	        				searchProgress.incrementProgressBy(-100);
	        			}
	        			handler.post(secondaryProgressTicker);
	            		Thread.sleep(200);
	        			handler.post(progressTicker);
	            		Thread.sleep(200);
	        		}
	        	}catch (Exception e) {
	        		e.printStackTrace();
	        	}
        	}
        });
        // Started before handleIntent runs, so the bar animates while the query and grid setup
        // happen.
        progressThread.start();
        //取得螢幕寬度
        this.getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
        // Example: a 1080 x 1920 screen gives a popup of 864 x 1728 pixels; the casts drop any
        // fraction.
        popupWidth = (int) (screenMetrics.widthPixels * 0.8);
        popupHeight = (int) (screenMetrics.heightPixels * 0.9);

        // Runs last so the popup size is already known before any results can be shown.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
      // Reruns the search on the existing views; setIntent is not called, so getIntent() keeps
      // returning the intent from onCreate.
      handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt makes the pending Thread.sleep throw InterruptedException, which the
        // loop's catch block handles, so the run method returns and the loop ends.
        progressThread.interrupt();
    }

    final Runnable secondaryProgressTicker = new Runnable() {
        public void run() {
            searchProgress.incrementProgressBy(5);
            // Activity.setSecondaryProgress and setProgress use a 0 to 10000 scale, so the bar's
            // value is multiplied by 100; a bar value of 40 becomes 4000.
            setSecondaryProgress(searchProgress.getSecondaryProgress()*100);
        }
    };
    final Runnable progressTicker = new Runnable() {
        public void run() {
            searchProgress.incrementProgressBy(5);
            setProgress(searchProgress.getProgress()*100);
        }
    };

    @Override
	public void onChannelGuideClick(int cpId) {
	}

	@Override
	public void onShowIntroClick(final int showId) {
		// Called through the adapter callback registered in showGridResults. It fetches the
		// content JSON for showId and sends the title and description back as message 200, which
		// shows the popup.
		dataProvider = new Tools(this);
		new Thread(new Runnable(){
			 public void run()
		     {
				Log.d(logTag, "Get image from web in new thrad!!!");
		        try
		        {
		        	// Only the first element of each parsed array is used; if the reply holds no
		        	// entry, the index throws, the catch below handles it, and no message or popup
		        	// follows.
		        	String showJsonString = dataProvider.postRequest("http://vod.example/4G/cht/GetVODContent.jsp?showid="+showId).trim();
		        	String title =dataProvider.parseJsonStrings(showJsonString,"VOD","title")[0];
		        	String description =dataProvider.parseJsonStrings(showJsonString,"VOD","description")[0];
					Bundle b = new Bundle();
					b.putString("title", title);
					b.putString("description", description);
					// The id travels as a string and is parsed back in showDescriptionPopup, where
					// it decides whether the date line is shown.
					b.putString("id", Integer.toString(showId));
					Message msg = new Message();
					msg.what = 200;
					msg.setData(b);
					messageHandler.sendMessage(msg);
				
				}catch (Exception e) {
					e.printStackTrace();
				}
		     }
		}).start();
	}

	@Override
	public void onChannelClick(int cpId) {
	}

	@Override
	public void onShowClick(final int showId) {
        Log.d(logTag, "[nextVOD]id == " + showId);
        dataProvider = new Tools(this);
        final String idStr = Integer.toString(showId);
        Thread getNextVODThread = new Thread(new Runnable(){
        	public void run()
        	{
        		String cateId = dataProvider.postRequest("http://vod.example/4G/cht/getCategoryID.jsp?showid=" + idStr).trim();
        		// A reply that is not all digits ends the thread and posts nothing, so only
        		// numeric category ids reach message 400, where they are parsed as an int.
        		if (!cateId.matches("\\d+")) return;
                Log.d(logTag, "nextVOD(int id) cateID="+ cateId);
                String url;
                // Categories 491 to 494 get their link from the YouTube link endpoint. playVod
                // checks the same four ids to open YouTubeActivity instead of the media player.
                if(cateId.equals("491"))
                	{
                	url = dataProvider.postRequest("http://vod.example/4G/cht/GetYoutubeLink.jsp?showid="+idStr);
                	}
                else if (cateId.equals("492"))
                	{
                	url = dataProvider.postRequest("http://vod.example/4G/cht/GetYoutubeLink.jsp?showid="+idStr);
                	}	
                else if (cateId.equals("493"))
                	{
                	url = dataProvider.postRequest("http://vod.example/4G/cht/GetYoutubeLink.jsp?showid="+idStr);
                	}	
                else if (cateId.equals("494"))
                	{
                	url = dataProvider.postRequest("http://vod.example/4G/cht/GetYoutubeLink.jsp?showid="+idStr);
                	}
                else
                	{
	    			// Every other category asks the stream source endpoint, with isuser=1 added to
	    			// the query.
	    			url = dataProvider.postRequest("http://vod.example/4G/cht/GetStreamSource.jsp?showid="+idStr + "&isuser=1");	
            		}
              
                Log.d(logTag, "nextVOD(int id) url="+ url);
				Bundle b = new Bundle();
				b.putString("id", idStr);
				b.putString("cateID", cateId);
				b.putString("url", url);
				Message msg = new Message();
				msg.what = 400;
				msg.setData(b);
				messageHandler.sendMessage(msg);
        	}
        });
        getNextVODThread.start();
	}

	/**
	 * Message codes: 100 shows a JSON search result, 200 opens the description popup, 400 routes a
	 * fetched URL to playVod, 430 and 450 start the YouTube or media player activity, and -100
	 * shows the not-found text with empty content.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100://查詢
				Bundle searchData = msg.getData();
				searchResult = searchData.getString("searchresult");
				showSearchResults(searchResult);
				break;
			case 200://Get json title、description
				Bundle contentData = msg.getData();
				showTitle = contentData.getString("title");
				showDescription = contentData.getString("description");
				String idStr = contentData.getString("id");
				showDescriptionPopup(gridView, popupWidth, popupHeight, true, idStr);
				break;
			case 400://get id and cateID for next()
				Bundle sourceData = msg.getData();
				// Both values come from onShowClick as decimal strings; cateID passed the digit
				// check there.
				int id = Integer.parseInt(sourceData.getString("id"));
				int cateID = Integer.parseInt(sourceData.getString("cateID"));
				String url = sourceData.getString("url");

				playVod(id, cateID, url);
				break;
			case 430://play the link in YouTubeActivity
				Bundle youtubeData = msg.getData();
				String youtubeLink = new
				String(youtubeData.getString("link"));
				Log.d(logTag, "myMessageHandler.case 430 show = "
				+ youtubeLink);
				Intent youtubeIntent = new Intent();
				youtubeIntent.setClass(SearchableActivity.this, YouTubeActivity.class);
				// 裝入所要傳遞的資料
				Bundle youtubeExtras = new Bundle();
				youtubeExtras.putString("link", youtubeData.getString("link"));
				youtubeExtras.putInt("showid", youtubeData.getInt("showid"));
				youtubeIntent.putExtras(youtubeExtras);
				startActivity(youtubeIntent);
				break;
			case 450:
				Bundle playerData = msg.getData();
				Intent playerIntent = new Intent();
				playerIntent.setClass(SearchableActivity.this, VODMediaPlayer.class);
				// 裝入所要傳遞的資料
				Bundle playerExtras = new Bundle();
				// The media player reads the link under the key showsource, while YouTubeActivity
				// gets it under link.
				playerExtras.putString("showsource", playerData.getString("link"));
				playerExtras.putInt("showid", playerData.getInt("showid"));
				playerIntent.putExtras(playerExtras);
				startActivity(playerIntent);
				break;
			case -100://搜尋結果無資料
				TextView notFoundView = (TextView)findViewById(R.id.text_notfound);
				notFoundView.setVisibility(View.VISIBLE);
				notFoundView.setTextSize(18);
				notFoundView.setText("");
				break;
			}
		}
	};
	
	private void playVod(final int id, int cateID, final String url)
	{
		Log.d(logTag, "playVOD(int arg0, int arg1) cate_id in next()="
				+ cateID);

		// The worker threads only build a message and post it; the target activity is then started
		// from messageHandler on the main thread.
		if(cateID == 491 || cateID == 492 || cateID == 493 || cateID == 494)
		{
			new Thread(new Runnable() {
				 
			public void run() {
				Bundle b = new Bundle();
				b.putString("link", url);
				b.putInt("showid", id);
				Message msg = new Message();
				msg.what = 430;
				msg.setData(b);
				messageHandler.sendMessage(msg);
				}//run
			}).start();	
		}
		else
		{
		new Thread(new Runnable() {
			public void run() {
				Log.d(logTag, "playVOD(int arg0, int arg1) _url="
						+ url);
				Bundle b = new Bundle();
				b.putString("link", url);
				b.putInt("showid", id);
				Message msg = new Message();
				msg.what = 450;
				msg.setData(b);
				messageHandler.sendMessage(msg);
			}//run
		}).start();
		}
	}
	
	/**
	 * Parses the VOD array of a JSON reply into the same four parallel arrays and builds the grid
	 * the same way as showGridResults. Unlike that method, it leaves the not-found view unchanged.
	 */
	private void showSearchResults(String jsonstring)
	{
		Tools dataProvider = new Tools();
    	Log.d(logTag, "[showSearchResult]jsonstring==>" + jsonstring);
        imageUrls = dataProvider.parseJsonStrings(jsonstring, "VOD", "image");
        showIds = dataProvider.parseJsonInts(jsonstring, "VOD", "showid");
        String[] showIdsStr = new String[showIds.length];
        for(int i = 0; i < showIds.length; i++)
        {
        	Log.d(logTag, "cpIdList[" + i + "]="
					+ showIds[i]);
        	showIdsStr[i] = Integer.toString(showIds[i]);
        }
        cateIds = dataProvider.parseJsonInts(jsonstring, "VOD", "cateid");
        titles = dataProvider.parseJsonStrings(jsonstring,
				"VOD", "title");
        showItems = showItemBuilder.buildMovieListWithCover(imageUrls, showIds, cateIds, titles);
        gridView = (GridView)findViewById(R.id.gridview_searchresult);
        gridView.setHorizontalSpacing(10);
        gridView.setNumColumns(3);
        gridAdapter = new SearchResultAdapter(this, Arrays.asList(imageUrls), Arrays.asList(showIdsStr), gridView);
        gridAdapter.setCallback(this);
        gridView.setAdapter(gridAdapter);
        searchProgress.setVisibility(View.INVISIBLE);
        //取得螢幕寬度
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(logTag, "[setVODGridView]SCREENWidth==>" + metrics.widthPixels);
        Log.d(logTag, "[setVODGridView]SCREEN Height==>" + metrics.heightPixels);        
	}
	
	private void handleIntent(Intent intent) {

	    // Intents with any other action are ignored, leaving the grid and the progress bar as they
	    // are.
	    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
	        String query = intent.getStringExtra(SearchManager.QUERY);
	        query = query.trim();
	        dbHelper = new DatabaseHelper(this);
	        SQLiteDatabase db = dbHelper.getWritableDatabase();
	        // the query text is bound as an argument, not spliced into the SQL
	        Cursor c = db.rawQuery("SELECT _SHOWID,_CATEGORYID,_IMAGE, _TITLE FROM livetv_vodlist where _TITLE like ?",
					new String[] { "%" + query + "%" });
	        // Each array gets one slot per cursor row; three matching rows give arrays of length
	        // 3, filled in cursor order by the loop below.
	        int rawcount = c.getCount();
	        Log.d(logTag, "[handleIntent]rawcount == " + rawcount);
	        showIds = new int[rawcount];
	        cateIds = new int[rawcount];
	        imageUrls = new String[rawcount];
	        titles = new String[rawcount];
	        if(rawcount > 0)
	        {
	        	//Load into array
		        c.moveToFirst();
		        int i=0;
		        do { 
		        	//取得資料
		        	showIds[i] = c.getInt(0);
		        	cateIds[i] = c.getInt(1);
		        	// The table keeps only the image file name, so the base image URL is put in
		        	// front of it here.
		        	imageUrls[i] = "http://vod.example/imgs/2007UI/livetv/" + c.getString(2);
		        	titles[i] = c.getString(3);
		        	Log.d(logTag, "[handleIntent]imglist ==  " + imageUrls[i]);
		        	Log.d(logTag, "[handleIntent]Cursor c at " + i);
		        	i++;
		   		} while (c.moveToNext());
	
		        // Called only when at least one row matched; with zero rows the arrays stay empty
		        // and the not-found text is shown instead.
		        showGridResults();
	        }
	        else
	        {
	        	searchProgress.setVisibility(View.INVISIBLE);
				TextView notFoundView = (TextView)findViewById(R.id.text_notfound);
				notFoundView.setVisibility(View.VISIBLE);
				notFoundView.setTextSize(18);
				notFoundView.setText("查無資料!!");
	        }
	        // Both branches reach here, so the cursor and database are closed whether or not
	        // anything matched.
	        c.close();
	        db.close();
	    }
	}
	
	/**
	 * Converts the ids to strings for the adapter, which takes the image URLs and ids as two lists
	 * of the same length.
	 */
	private void showGridResults()
	{
        showItems = showItemBuilder.buildMovieListWithCover(imageUrls, showIds, cateIds, titles);
        String[] showIdsStr = new String[showIds.length];
        for(int i = 0; i < showIds.length; i++)
        {
        	showIdsStr[i] = Integer.toString(showIds[i]);
        }
        gridView = (GridView)findViewById(R.id.gridview_searchresult);
        gridView.setHorizontalSpacing(10);
        gridView.setNumColumns(3);
        gridAdapter = new SearchResultAdapter(this, Arrays.asList(imageUrls), Arrays.asList(showIdsStr), gridView);
        gridAdapter.setCallback(this);
        gridView.setAdapter(gridAdapter);
        searchProgress.setVisibility(View.INVISIBLE);
        // Hides the not-found text in case an earlier search, delivered through onNewIntent,
        // showed it on this same activity.
        findViewById(R.id.text_notfound).setVisibility(View.GONE);
        //取得螢幕寬度
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d(logTag, "[setVODGridView]SCREENWidth==>" + metrics.widthPixels);
        Log.d(logTag, "[setVODGridView]SCREEN Height==>" + metrics.heightPixels);        
	}
	
	/**
	 * Builds a popup from the showdescrib layout that shows showTitle and showDescription, which
	 * message 200 stores just before calling this, and closes it when the close image is tapped.
	 */
	public void showDescriptionPopup(View v, int width, int height, boolean focusable, String idStr) {
	    int id = Integer.parseInt(idStr);
		// Get a LayoutInflater for the current Context
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get the pop-up layout
		View popupLayout = inflater.inflate(R.layout.showdescrib, null);
		// Let the user interact with the popup window contents,
		// and give it focus
		popupLayout.setFocusable(true);
		popupLayout.setFocusableInTouchMode(true);
		// Create the PopupWindow. If a click is detected outside this window,
		// make sure to hide it
		final PopupWindow popupWindow = new PopupWindow(popupLayout, width,
				height, focusable);
		popupWindow.setFocusable(true);
		// On older platform versions a PopupWindow dismisses on outside touches and the back key
		// only when it has a background, so an empty drawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		final ImageView imgClose = (ImageView) popupLayout
				.findViewById(R.id.img_popclose);
		final TextView titleView = (TextView) popupLayout
				.findViewById(R.id.poptext_title);
		final TextView dateView = (TextView) popupLayout
				.findViewById(R.id.poptext_date);
		final TextView mainView = (TextView) popupLayout
				.findViewById(R.id.poptext_main);
		// 取得系統時間
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String strdate = dateformat.format(calendar.getTime());
		titleView.setText(showTitle);
		// Ids above 100 hide the date line; for ids up to 100 it shows today's date, for example
		// in the form 2000-01-31 from the yyyy-MM-dd pattern.
		if (id > 100) {
			dateView.setVisibility(View.INVISIBLE);
		} else {
			dateView.setText(strdate);
		}
		// The description is rendered as HTML, so markup in the server reply becomes styled text.
		mainView.setText(Html.fromHtml(showDescription));
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Display the pop-up at the center of the screen
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
}

/*
 * Backs a grid of cover images, one cell per URL, where each cell reports its show id to a
 * PlayerStateListener when one of its two images is tapped. Cells are filled only from an
 * in-memory LRU cache or a placeholder. Bitmaps are fetched only for the visible range: once on
 * the first scroll callback that reports visible items, and again each time scrolling comes to
 * rest. Any other scroll state cancels in-flight downloads. HTTP URLs are decoded on AsyncTasks,
 * and other entries are decoded from local files on the calling thread. Each finished bitmap is
 * cached and then placed into whichever view carries its URL as tag.
 */
package com.pelsalor.livetv.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelsalor.livetv.PlayerStateListener;
import com.pelsalor.livetv.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchResultAdapter extends ArrayAdapter<String> implements
		AbsListView.OnScrollListener {

	/**
	 * Searched by URL tag to find the cell view that should receive a finished bitmap.
	 */
	private GridView gridView;
	/**
	 * Keyed by image URL or file path; its limit is counted in bytes because sizeOf returns each
	 * bitmap's byte count.
	 */
	private LruCache<String,Bitmap> bitmapCache;
	/**
	 * Downloads still running. A task removes itself when it posts its result, and cancelDownloads
	 * empties the set.
	 */
	private Set<ImageLoadTask> loadTasks;
	/**
	 * Last visible window from onScroll, kept so onScrollStateChanged can load it when scrolling
	 * stops.
	 */
	private int firstVisible;
	private int visibleCount;
	/**
	 * Lets the first onScroll that reports visible items start a load, so images can appear before
	 * any scroll-state change.
	 */
	private boolean needsInitialLoad = true;
	private List<String> photoUrls;
	/**
	 * Parallel to photoUrls; getView parses each entry with Integer.parseInt, so every entry must
	 * be numeric.
	 */
	private List<String> showIds;
	private PlayerStateListener callback;
	private Context context;
	
	@SuppressLint("NewApi")
	public SearchResultAdapter(Context context, List<String> photoUrls, List<String> showids, GridView listView) {
		super(context, 0, photoUrls);
		this.context = context;
		this.photoUrls = photoUrls;
		this.showIds = showids;
		Log.d("SearchResultAdapter","photoURLs.size()="+photoUrls.size());
		this.gridView = listView;
		loadTasks = new HashSet<ImageLoadTask>();
		// Example: a 64 MB heap limit gives a cache budget of 8 MB.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 8;
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		// Routes the grid's scroll events here, which drives all image loading.
		this.gridView.setOnScrollListener(this);		
	}
	
	public void setCallback(PlayerStateListener mCallback){
		this.callback=mCallback;
		
	}
	
	/**
	 * The first bitmap stored under a key is kept, and later puts for the same key are ignored.
	 */
	public void cacheBitmap(String key, Bitmap bitmap){
		if(getBitmap(key) == null){
			bitmapCache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmap(String key){
		return bitmapCache.get(key);
	}
	
	/**
	 * 取消正在下载的任务
	 */
	public void cancelDownloads(){
		// A cancelled AsyncTask does not run onPostExecute, so it never removes itself; the set is
		// cleared here instead.
		if(loadTasks != null){
			Iterator it = loadTasks.iterator();
			while(it.hasNext()){
				ImageLoadTask task = (ImageLoadTask) it.next();
				task.cancel(true);	
			}						
			loadTasks.clear();
		}
	}

	
    /**
     * Decodes in two passes: the first reads only the image size, which sets the sample factor,
     * and the second decodes the pixels. Returns null if the file cannot be decoded.
     */
    public static Bitmap loadBitmapFromFile(String bmpName, int width,
            int height) {
    	Bitmap bitmap = null;
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(bmpName, options);
	    Log.d("SearchResultAdapter", "loadBitmapFromFile => width=" + width);
	    Log.d("SearchResultAdapter", "loadBitmapFromFile => height=" + height);	
	    options.inSampleSize = calculateSampleSize(options, width, height);
	    options.inJustDecodeBounds = false;
		
	    bitmap = BitmapFactory.decodeFile(bmpName, options);
		return bitmap;
    }       
	
	@Override
	public int getCount() {		
		return photoUrls.size();
	}
	
    /**
     * Example: a 1600x2800 source with a 200x352 target gives halves of 800x1400. The factor grows
     * 1→2→4 and stops when 800/4=200 is no longer above 200, so it returns 4 and decodes to
     * 400x700, which is still at least the target in both dimensions.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // 源图片的高度和宽度
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int imageSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        Log.d("SearchResultAdapter", "calculateImageSampleSize => halfH=" + halfHeight);
	        Log.d("SearchResultAdapter", "calculateImageSampleSize => halfW=" + halfWidth);
	        // 在保证解析出的bitmap宽高分别大于目标尺寸宽高的前提下，取可能的最大的inSampleSize的值
	        while ((halfHeight / imageSampleSize) > reqHeight
	                && (halfWidth / imageSampleSize) > reqWidth) {
	        	imageSampleSize *= 2;
	        }
	    }
	    Log.d("SearchResultAdapter", "calculateImageSampleSize => imageSampleSize=" + imageSampleSize);
	    return imageSampleSize;
	    
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = getItem(position);
		// Parsed once per bind and captured by both listeners, so each tap reports the id for this
		// position even in a recycled view.
		final int showId = Integer.parseInt(showIds.get(position)); 
		// A recycled view is reused, and its tags, images and listeners are all reset below.
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.listitem_movie, null);
		}
		ImageView coverView = (ImageView) convertView.findViewById(R.id.img_movie_cover);
		ImageView introView = (ImageView) convertView.findViewById(R.id.grid_prog_movie);
	    // Both views carry the URL as tag, which is how loaded bitmaps find their cell.
	    introView.setTag(url);
	    introView.setImageResource(R.drawable.intro);
	    coverView.setTag(url);
	    // Shows only a cached bitmap or the placeholder; fetching is left to the scroll callbacks.
	    loadImageInto(url, coverView);
		coverView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		        Log.d("SearchResultAdapter", "img_icon.setOnClickListener==>v.getId()= "+v.getId());
		        Log.d("SearchResultAdapter", "img_icon.setOnClickListener==>fshowid= "+showId);
		        if(callback != null) callback.onShowClick(showId);	
				else Log.d("SearchResultAdapter", "callback == null");
			}});
		introView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d("SearchResultAdapter", "img_pog.setOnClickListener==>v.getId()= "+v.getId());
			    Log.d("SearchResultAdapter", "img_icon.setOnClickListener==>fshowid= "+showId);
				if(callback != null) callback.onShowIntroClick(showId);
			}});		
	    return convertView;
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		if(needsInitialLoad && visibleItemCount > 0){
			loadVisibleImages(firstVisibleItem, visibleItemCount);
			needsInitialLoad = false;
		}			
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only at rest, so a fling does not start one download per passing cell.
		if(scrollState == SCROLL_STATE_IDLE){
			loadVisibleImages(firstVisible, visibleCount);
		} else {
			cancelDownloads();
		}
	}
	
    /**
     * Expects firstVisibleItem+visibleItemCount to stay within photoUrls, because get(i) throws
     * otherwise.
     */
    private void loadVisibleImages( int firstVisibleItem, int visibleItemCount){
    	for(int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++){
    		String url = photoUrls.get(i);	    		
    		System.out.println("Load " + url);
    		Bitmap bitmap = getBitmap(url);
    		// Null when no view in the grid currently carries this URL, for example after it
    		// scrolled away.
    		ImageView iv = (ImageView) gridView.findViewWithTag(url);
			if(bitmap == null){
   		   	    // Any entry that does not start with "http" is treated as a local file path.
   		   	    if(url.startsWith("http")){
	    	      ImageLoadTask task = new ImageLoadTask();
	    	      loadTasks.add(task);
	    	      task.execute(new String[]{url});
       		    }else{
       		      // Local files are decoded synchronously on the calling thread at a 200x352
       		      // target.
       		      bitmap = loadBitmapFromFile(url,200,352);
   		          if(bitmap != null){
   		        	this.cacheBitmap(url, bitmap);
   		          }
	    	      if(iv != null && bitmap != null){
	    		    iv.setImageBitmap(bitmap);
	    	      }       		    	
    		   }
	    	}else if( iv != null && bitmap != null){
	    	    iv.setImageBitmap(bitmap);
	        }
    	}
    	
    }	
    
	/**
	 * Clears any bitmap left over from the recycled view's previous position by falling back to
	 * the placeholder.
	 */
	private void loadImageInto( String url, ImageView target){
		Bitmap bitmap = getBitmap(url);
		if(bitmap != null){
			target.setImageBitmap(bitmap);
		}else{
			target.setImageResource(R.drawable.ic_launcher);
		}
	}

	/* 
	 * 使用AsyncTask下载图片
	 */
	class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Written on the background thread and read in onPostExecute to find the target view.
		 */
		private String url;
			
		/**
		 * Runs through doInBackground, off the UI thread. An IOException is printed and yields
		 * null, and only non-null bitmaps are cached.
		 */
		protected Bitmap loadBitmap(String... params){
			url = params[0];
			Bitmap bitmap = null;
			try{
				bitmap = downloadBitmap(url,200,352);
			}catch(IOException e){
				e.printStackTrace();
			}
			if(bitmap != null){
				cacheBitmap(url, bitmap);
			}
			return bitmap;
		}
			
		/**
		 * Runs on the UI thread. The task leaves loadTasks even when the download failed.
		 */
		protected void onBitmapLoaded(Bitmap bitmap){
		    ImageView iv = (ImageView) gridView.findViewWithTag(url);
		    if(iv != null && bitmap != null){
		    	iv.setImageBitmap(bitmap);
		    }
		    // Cancelled tasks never reach this line, which is why cancelDownloads clears the set
		    // itself.
		    loadTasks.remove(this);
		}
			
		@Override
		protected Bitmap doInBackground(String... params) {
			return loadBitmap(params);
		}
			
	    @Override
	    protected void onPostExecute(Bitmap bitmap){
	    	onBitmapLoaded(bitmap);    			
	    }
	}
	
	/* 
	 * 从一个URL获取图片，并且直接返回一个Bitmap
	 */
	public static Bitmap	downloadBitmap( String bitmapUrl, int width, int height) throws IOException{
		// Requests the URL twice: the first response is read only for its dimensions, and the
		// second is decoded with the sample factor derived from them.
		final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    InputStream dataStream = getInputStreamFromURL(bitmapUrl);
	    try{
	    	BitmapFactory.decodeStream(dataStream,null,options);
	    } finally{
	    	// The first stream is closed before the second request opens a new one.
	    	if(dataStream != null) dataStream.close();
	    }
	    options.inSampleSize = calculateSampleSize(options,width,height);
	    options.inJustDecodeBounds = false;	
	    
	    Bitmap bmp = null;
	    // The bounds pass consumes the first stream, so a fresh stream is needed for the pixel
	    // decode.
	    dataStream = getInputStreamFromURL(bitmapUrl);  			
	    Log.d("SearchResultAdapter","downloadBitmap() getInputStreamFromURL( bitmapUrl ) = "+bitmapUrl);    	    		    	  	
	    try{
	        bmp = BitmapFactory.decodeStream(dataStream,null,options);
	        return bmp;
	    } finally{
	        if(dataStream != null) dataStream.close();
	    }
		
	}

	/**
	 * Allows 5 s to connect and 10 s per read. The caller owns the returned stream and must close
	 * it.
	 */
	public static InputStream getInputStreamFromURL(String urlstring) throws IOException{

		HttpURLConnection conn = null;
		InputStream stream = null;
		URL bitmapUrl = new URL(urlstring);
		conn = (HttpURLConnection) bitmapUrl.openConnection();
		// getInputStream throws an IOException for a failed connection or timeout, and
		// downloadBitmap passes it to its caller.
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(5000);
		conn.setDoInput(true);
		conn.setDoOutput(false);
	    stream = conn.getInputStream();			
		return stream;
	}
	
}

/*
 * Shows a grid of channel icons, each paired with a fixed program-guide icon, and loads the icons
 * lazily. getView tags each channel icon with its URL and shows the cached bitmap or a
 * placeholder. The scroll callbacks record the visible window, load it once on the first non-empty
 * onScroll, load it again whenever scrolling goes idle, and cancel in-flight downloads while the
 * user touches or flings. Strings starting with "http" are downloaded by ImageLoadTask off the UI
 * thread; all others are decoded as file paths on the calling thread. Both paths fill bitmapCache,
 * and the image is set on whichever view carries the matching tag.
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
import java.util.List;
import java.util.Set;

public class ImageGridAdapter extends ArrayAdapter<String> implements AbsListView.OnScrollListener {
    /**
     * photoUrls and showIds are parallel lists indexed by grid position; each showIds entry must
     * parse as an int in getView.
     */
    private List<String> photoUrls;
    private List<String> showIds;
    private Context context;


    private PlayerStateListener callback;

    private GridView gridView;
    /**
     * Holds download tasks that are still running: loadRange adds them, onPostExecute removes
     * them, and cancelTasks cancels and empties the set.
     */
    private Set<ImageLoadTask> pendingTasks; // voor asynctasks
    /**
     * 活动首次创建时是否在cache内执行更新
     */
    private boolean firstLoad = true;
    /**
     * Keyed by image URL or file path; entries are measured in bytes, so the limit below is a byte
     * budget.
     */
    private LruCache<String, Bitmap> bitmapCache;// imageloader内存Cache
    /**
     * Last window reported by onScroll; onScrollStateChanged reuses it when scrolling stops, since
     * that callback gets no positions.
     */
    private int firstVisible;
    private int visibleCount;

    @SuppressLint("NewApi")
	public ImageGridAdapter(Context context,  List<String> imageUrls, List<String> showIds, GridView gridView) {
        super(context, 0, imageUrls);
        this.context = context;
        photoUrls = imageUrls;
        this.showIds = showIds;
        Log.d("GridViewAdapter","photoURLs.size()="+photoUrls.size());
        this.gridView = gridView;
        pendingTasks = new HashSet<ImageLoadTask>();
        // imageloader内存Cache
        int maxMemory = (int) Runtime.getRuntime().maxMemory(); // 获取可用内存
        // One eighth of the maximum heap in bytes, e.g. a 64 MB heap gives an 8 MB cache; sizeOf
        // returns getByteCount so the units match.
        int cacheSize = maxMemory / 8;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String pKey, Bitmap pValue) {
            	return pValue.getByteCount();
            }
        };
        // Registering here replaces any scroll listener already set on the grid.
        this.gridView.setOnScrollListener(this);
    }
    
    /**
     * 根据bitmap的解码值计算返回 inSampleSize
     * 
     * @param bmOptions
     * @param reqWidth 显示宽度。单位像素，下同。
     * @param reqHeight 显示高度。
     * @return inSampleSize int，略小于代码指定值。
     */

    public static int calculateInSampleSize( BitmapFactory.Options bmOptions, int reqWidth,
            int reqHeight) {
        // Raw height and width of image
        final int height = bmOptions.outHeight;
        final int width = bmOptions.outWidth;
        int inSampleSize = 1;

        // Example: an 800x1000 (height x width) image with 260x260 requested gives halves 400 and
        // 500; the loop doubles to 2, then 400/2=200 is not above 260, so the result is 2 and the
        // decode is 400x500. Images no larger than requested keep 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            Log.d("GridViewAdapter", "calculateImageSampleSize => halfH=" + halfHeight);
            Log.d("GridViewAdapter", "calculateImageSampleSize => halfW=" + halfWidth);
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
            Log.d("GridViewAdapter","calculateImageSampleSize => imageSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    /**
     * 解码网络图片得到bitmap
     * 
     * APP为IMAGEGRIDVIEW解码图片 图片的尺寸要与显示的尺寸相匹配
     * 
     * @param bitmapUrl
     * @param reqWidth 显示宽度。单位像素 
     * @param reqHeight 显示高度。
     * @return Bitmap
     * @throws IOException
     */
	public static Bitmap downloadBitmap(String bitmapUrl, int reqWidth, int reqHeight) throws IOException {
    	// bitmap image data holding object
        final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // 解码时不分配内存，否则会报OUT OF MEMORY
        bmOptions.inJustDecodeBounds = true;
        // 返回NULL,解码图片尺寸数据写入BMOPTIONS变量

        InputStream inputStream = openUrlStream(bitmapUrl );
        try {
        	// This bounds-only pass fills outWidth/outHeight but consumes the stream, so a second
        	// connection is opened below; each download makes two HTTP requests.
        	BitmapFactory.decodeStream(inputStream, null, bmOptions);

        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // Calculate inSampleSize
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, reqWidth,  reqHeight );
        // 解码,分配内存
        bmOptions.inJustDecodeBounds = false;

        inputStream = openUrlStream(bitmapUrl );
		Log.d("GridViewAdapter","downloadBitmap() getInputStreamFromURL( bitmapUrl )" + " = " + bitmapUrl);

        try {
            // Returns null when the data cannot be decoded; every caller checks for null before
            // caching or displaying.
            return BitmapFactory.decodeStream(inputStream, null, bmOptions);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
	
	private void loadRange( int firstVisible, int visibleCount ) {
	     // Positions are assumed to lie within photoUrls; get throws IndexOutOfBoundsException
	     // otherwise.
	     for (int i = firstVisible; i < firstVisible + visibleCount; i++) {
	            String photoUrl = photoUrls.get(i);
	            System.out.println("Load " + photoUrl);
	            Bitmap bitmap = getCachedBitmap(photoUrl );
	            // Null when no attached view carries this URL as its tag, for example after
	            // recycling; the bitmap is then only cached.
	            ImageView photo = (ImageView) gridView.findViewWithTag(photoUrl ); 
	            if (bitmap == null) { //如果cache中没有这个图片, 由网络或DATAS目录文件加载并缓存, 启动ASYNCTASK跟新IMAGEVIEW
	            	// The "http" prefix also matches "https"; anything else is treated as a local
	            	// file path.
	            	if( photoUrl.startsWith("http") ) {
	        			ImageLoadTask task = new ImageLoadTask();
	            		pendingTasks.add(task);
	            		task.execute(photoUrl); 
	            	}
	            	else {
	                	// Decoded synchronously on the UI thread with the same 260-pixel target
	                	// that ImageLoadTask uses.
	                	bitmap = loadBitmapFromFile(photoUrl, 260, 260);
	                	if( bitmap != null ) {
	                		cacheBitmap( photoUrl, bitmap );
	                	}
	                	if (photo != null && bitmap != null) {
	                		photo.setImageBitmap(bitmap);
	                	}
	            	}
	            }//if (bitmap == null)结束
	            else {
		            if( photo != null && bitmap != null ) {
		            	photo.setImageBitmap(bitmap);
		            }
	            }
	        }//FOR结束
	}//loadRANGE结束
	
	/**
	 * Never starts a load; a placeholder stays until loadRange runs for this position.
	 */
	private void bindImage(String photoUrl, ImageView photo) {

        Bitmap bitmap = getCachedBitmap( photoUrl );
        if (bitmap != null) { //如果cache中有这个图片, 使用这个图片
            photo.setImageBitmap(bitmap);
        } else {
        	photo.setImageResource(R.drawable.ic_launcher);
        }
    }
	
    class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private String photoUrl;

        // Load the image and cache it in memory. Note that you only cache the
        // bitmap; you don't change the UI.
        @Override
        protected Bitmap doInBackground(String... photoUrls) {
        	// Kept in a field so onPostExecute can find the target view by tag.
        	photoUrl = photoUrls[0]; //保存在这里, 后面跟新有用
        	Bitmap bitmap = null;
        	try {
				bitmap = downloadBitmap(photoUrl, 260, 260);
			} catch (IOException e) {
				// The failure is only logged: bitmap stays null, nothing is cached, and the
				// placeholder remains until a later loadRange retries.
				e.printStackTrace();
			}
            if (bitmap != null) {
                cacheBitmap(photoUrl, bitmap);
            }
            return bitmap;
        }

        // Switch to UI thread and load the image on the corresponding Image
        // view.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Looked up again on the UI thread because the view may have been rebound to another
            // URL during the download; then no view matches and the result is only cached.
            ImageView photo = (ImageView) gridView.findViewWithTag(photoUrl);
            if (photo != null && bitmap != null) {
                photo.setImageBitmap(bitmap);
            }
            // Keeps pendingTasks limited to tasks that are still running.
            pendingTasks.remove(this);
        }
    }
    
    public static Bitmap loadBitmapFromFile(String pathName, int reqWidth,  int reqHeight) {
        // bitmap image data holding object
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // 解码时不分配内存，否则会报OUT OF MEMORY
        bmOptions.inJustDecodeBounds = true;
        // 返回NULL,解码图片尺寸数据写入BMOPTIONS变量

        BitmapFactory.decodeFile(pathName, bmOptions);
		Log.d("GridViewAdapter","loadBitmapFromFile => width=" + reqWidth);
		Log.d("GridViewAdapter","loadBitmapFromFile => height=" + reqHeight);
        // Calculate inSampleSize
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, reqWidth,  reqHeight);
        // 解码,分配内存
        bmOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, bmOptions);
    }

    /**
     * Uses a 5 s connect timeout and a 10 s read timeout; the caller owns the returned stream and
     * must close it.
     */
    public static InputStream openUrlStream(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setReadTimeout(10 * 1000);
        conn.setDoInput(true);
        conn.setDoOutput(false);
        InputStream inputStream = conn.getInputStream();
        return inputStream;
    }

    
    
    // Cache functions
    public Bitmap getCachedBitmap(String photoUrl) {
        return bitmapCache.get(photoUrl);
    }

    public void cancelTasks() {
        if (pendingTasks != null) {
            for (ImageLoadTask task : pendingTasks) {
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so these tasks
                // never remove themselves and the set is cleared below.
                task.cancel(true);
            }
            pendingTasks.clear();
        }
    }
    

    public void setListener(PlayerStateListener l) {
        this.callback = l;
    }

	public void cacheBitmap(String key, Bitmap bitmap) {
        // The first bitmap stored for a key wins; later puts for the same key are ignored.
        if (getCachedBitmap(key) == null) {
            bitmapCache.put(key, bitmap);
        }
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }
    
 //获取IEW的方法
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {   
        final String photoUrl = getItem(position);
        // Throws NumberFormatException if the entry is not an integer.
        final int showId = Integer.parseInt( showIds.get( position ) );
        if (convertView == null) { // reuse views  
             // Views are reused when offered, so every tag, image and listener below is set again
             // on each bind to clear the previous position's state.
             convertView = LayoutInflater.from( this.getContext()).inflate(R.layout.listitem_tv, null); 
        }
   
        // lookup the views for data population
        ImageView channelIcon = (ImageView) convertView.findViewById(R.id.grid_img_tv);
        ImageView programIcon = (ImageView) convertView.findViewById(R.id.grid_prog_tv );
        // Every program icon shares this constant tag, so it never collides with URL lookups.
        programIcon.setTag("programlist" );
        programIcon.setImageResource(R.drawable.prog);
        // Must be set before images load: loadRange and onPostExecute find this view through
        // findViewWithTag(photoUrl).
        channelIcon.setTag(photoUrl);

        bindImage(photoUrl, channelIcon);
        // The listener captures this position's showId, so a reused view reports the id of its
        // current row.
        channelIcon.setOnClickListener(new View.OnClickListener() {  
        	  
            @Override  
            public void onClick(View v) {  
            	Log.d("GridViewAdapter","img_icon.setOnClickListener==>v.getId()= " + v.getId() );
                Log.d("GridViewAdapter","img_icon.setOnClickListener==>fshowid= " + showId );
                if( callback != null )
                	callback.onChannelClick(showId );
                else
                	Log.d("GridViewAdapter","callback == null" );
            }  
        });  
        
        // Unlike the channel click, a null callback is silently ignored here.
        programIcon.setOnClickListener(new View.OnClickListener() {  
        	  
            @Override  
            public void onClick(View v) { 
            	Log.d("GridViewAdapter","img_pog.setOnClickListener==>v.getId()= " + v.getId() );
                Log.d("GridViewAdapter","img_icon.setOnClickListener==>fshowid= " + showId );
                if( callback != null )
                	callback.onChannelGuideClick(showId );

            }  
        });  
        return convertView;      
    }
    
    
	@Override
	public void onScroll(AbsListView view, int fv, int vc, int tc) {

        firstVisible = fv;
        visibleCount = vc;

        // Load the first visible images once
        if (firstLoad && vc > 0) {
            loadRange(fv, vc );
            firstLoad = false;
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int sstate) {

		switch (sstate) {
		// Idle loads the recorded window, retrying anything cancelled earlier, since cancelled
		// downloads cached nothing.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Nothing is happening: if any images are needed update them
			// call asynctask to get internet images
			loadRange(firstVisible, visibleCount);
			break;
		// Touch scrolling and flinging both cancel every pending download.
		default:
			// Something is happening either touch or fling, therefore stop
			// retrieving bitmaps
			cancelTasks();
		}
	}
	
}

/*
 * Shows cover images and movie ids, held in two parallel lists, as grid cells, and keeps decoded
 * covers in a shared cache sized in bytes. getView tags each cell's views with the image path and
 * shows a cached bitmap or a placeholder. Loading happens when scrolling stops, or once on the
 * first scroll callback that has visible items, for the range onScroll last recorded. Paths
 * starting with "http" are fetched by background tasks and other paths are decoded on the calling
 * thread; both are downscaled. A finished load looks up its view by tag, so a cell recycled for
 * another path keeps its own image.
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

public class VODGridViewAdapter extends ArrayAdapter<String> implements AbsListView.OnScrollListener {
	private List<String> imagePaths;
	private List<String> movieIds;
	/**
	 * Updated on every onScroll so onScrollStateChanged knows which range to load when scrolling
	 * goes idle.
	 */
	private int firstVisible;
	private int visibleCount;
	/**
	 * Cleared after the first load so later onScroll calls only record the range.
	 */
	private boolean firstLoad = true;
	private GridView gridView;
	private LruCache<String, Bitmap> bitmapCache;
	/**
	 * A task is added before execute and removes itself in onPostExecute; cancelTasks clears
	 * whatever is left.
	 */
	private Set<ImageLoadTask> runningTasks;
	private Context context;
	private PlayerStateListener callback;

	@SuppressLint("NewApi")
	public VODGridViewAdapter(Context context, List<String> imagePaths, List<String> ids, GridView gridView) {
		super(context, 0, imagePaths);
		this.context = context;
		this.imagePaths = imagePaths;
		this.movieIds = ids;
		this.gridView = gridView;
		this.runningTasks = new HashSet<ImageLoadTask>();
		// An eighth of the maximum heap, in bytes, to match sizeOf below; a 64 MB heap gives an 8
		// MB cache.
		int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};

		this.gridView.setOnScrollListener(this);

	}

	/**
	 * Returns 1 when the image already fits. Example: a 1920x1080 image with reqWidth 240 and
	 * reqHeight 416 gives halves 960 and 540. 540 > 416 and 960 > 240 doubles the size to 2, then
	 * 540/2 = 270 fails, so 2 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * The first stream is read only for bounds and is used up by that pass, so the URL is
	 * requested a second time for the real decode.
	 */
	public static Bitmap loadSampledBitmap(String url, int dstWidth, int dstHeight) throws IOException {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is = openUrlStream(url);
		try {
			BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null)
				is.close();
		}

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		is = openUrlStream(url);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			if (is != null)
				is.close();
		}
	}

	/**
	 * Expects first + count to be within imagePaths, or get throws. Cache hits are shown at once,
	 * remote misses start a task, and local misses are decoded right here.
	 */
	private void loadImages(int first, int count) {
		for (int idx = first; idx < first + count; idx++) {
			final String imgPath = imagePaths.get(idx);
			System.out.println("Load " + imgPath);
			Bitmap bm = getCachedBitmap(imgPath);
			ImageView imageView = (ImageView) gridView.findViewWithTag(imgPath);
			if (bm == null) {
				if (imgPath.startsWith("http")) {
					ImageLoadTask task = new ImageLoadTask();
					runningTasks.add(task);
					task.execute(imgPath);
				} else {
					// load images from a local file
					bm = decodeSampledFile(imgPath, 240, 416);
					if (bm != null)
						cacheBitmap(imgPath, bm);

					if (imageView != null && bm != null) {
						imageView.setImageBitmap(bm);
					}
				}
			} else {

				if (imageView != null && bm != null) {
					imageView.setImageBitmap(bm);
				}
			}
		}
	}

	/**
	 * The placeholder stops a recycled cell from showing the previous item's cover until its own
	 * image is loaded.
	 */
	private void bindImage(String imagePath, ImageView imageView) {
		Bitmap bitmap = getCachedBitmap(imagePath);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.ic_launcher);
	}

	public static Bitmap decodeSampledFile(String filepath, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filepath, options);
	}

	/**
	 * Connects within 5 seconds and reads within 10; the caller must close the returned stream.
	 */
	public static InputStream openUrlStream(String url) throws IOException {
		URL aURL = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setDoInput(true);
		conn.setDoOutput(false);
		return conn.getInputStream();
	}

	public Bitmap getCachedBitmap(String url) {
		return bitmapCache.get(url);
	}

	/**
	 * Cancelled tasks do not reach onPostExecute and never remove themselves, so the set is
	 * cleared here.
	 */
	public void cancelTasks() {
		if (runningTasks != null) {
			for (ImageLoadTask task : runningTasks) {
				task.cancel(true);
			}
			runningTasks.clear();
		}
	}

	public void setCallback(PlayerStateListener cb) {
		callback = cb;
	}

	/**
	 * The first bitmap cached for a key is kept and later ones are dropped.
	 */
	public void cacheBitmap(String url, Bitmap bitmap) {
		if (getCachedBitmap(url) == null) {
			bitmapCache.put(url, bitmap);
		}
	}

	class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		private String url;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Kept in a field so onPostExecute can find the view that is tagged with this URL.
			url = params[0];
			Bitmap bm = null;
			try {
				bm = loadSampledBitmap(url, 240, 416);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (bm != null)
				cacheBitmap(url, bm);

			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			ImageView imageView = (ImageView) gridView.findViewWithTag(url);
			if (imageView != null && bm != null) {
				imageView.setImageBitmap(bm);
			}
			runningTasks.remove(this);
		}
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String path = getItem(position);
		// Throws NumberFormatException if the id is not an integer; movieIds must line up with
		// imagePaths.
		final int movieId = Integer.parseInt(movieIds.get(position));
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_movie, null);
		}
		ImageView coverView = (ImageView) convertView.findViewById(R.id.img_movie_cover);
		ImageView introView = (ImageView) convertView.findViewById(R.id.grid_prog_movie);

		// Both views carry the path as their tag, which is how loadImages and the tasks find the
		// cell later.
		introView.setTag(path);
		introView.setImageResource(R.drawable.intro);
		coverView.setTag(path);
		bindImage(path, coverView);

		coverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onShowClick(movieId);
				} else {
					Log.d("VODGridViewAdapter", "callback == null");
				}
			}
		});

		introView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onShowIntroClick(movieId);
				}
			}
		});

		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		// 下載的任務應該在gridView初始化的時候則執行
		if (firstLoad && visibleItemCount > 0) {
			// onScroll reports visible items once the grid is laid out, so the first screen loads
			// without waiting for an idle state.
			loadImages(firstVisibleItem, visibleItemCount);
			firstLoad = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 仅当GridView静止时才去下载图片，GridView滑动时取消所有正在下载的任务
		if (scrollState == SCROLL_STATE_IDLE) {
			loadImages(firstVisible, visibleCount);
		} else {
			// Any scroll that is not idle cancels pending downloads; the idle state reloads the
			// visible range.
			cancelTasks();
		}
	}
}

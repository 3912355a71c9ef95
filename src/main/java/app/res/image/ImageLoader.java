/*
 * One shared loader: load records the wanted URL per view, serves a memory-cached bitmap at once,
 * and otherwise shows the placeholder and downloads on a three-thread pool. The decoded bitmap is
 * cached and shown back on the main thread only if the view still wants that URL. The display and
 * with/getInstance variants all lead to the same load and instance.
 */
package app.res.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先显示占位图，在后台线程下载解码，再回到主线程显示。
 * 列表复用的ImageView只显示最后一次请求的图片。
 */
public final class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// 每个ImageView最后请求的网址，只在主线程读写
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
	/**
	 * The budget is an eighth of the heap limit, counted in bitmap bytes; e.g. a 256 MB limit
	 * gives 32 MB.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * The context is ignored; every caller shares one loader.
	 */
	public static ImageLoader with(Context context) {
		return instance;
	}

	public static ImageLoader getInstance(Context context) {
		return instance;
	}

	public void load(ImageView view, String url) {
		load(view, url, 0);
	}

	public void load(final ImageView view, final String url, int placeholderRes) {
		// Recorded before any early return, so a cache hit or a null URL also stops an older
		// pending download from showing in this view; must run on the main thread, which owns this
		// map and the view.
		requests.put(view, url);
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (placeholderRes != 0) {
			view.setImageResource(placeholderRes);
		} else {
			view.setImageDrawable(null);
		}
		if (url == null || url.isEmpty()) return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download leaves the placeholder and caches nothing, so the next load
				// tries again.
				if (bitmap == null) return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Cached even when the view has moved on, so a later request for this URL
						// is served at once.
						cache.put(url, bitmap);
						// Skips views reused for another URL, e.g. a list row scrolled to a new
						// item before its old image arrived.
						if (url.equals(requests.get(view))) view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	public void display(ImageView view, String url) {
		load(view, url, 0);
	}

	public void display(ImageView view, String url, int placeholderRes) {
		load(view, url, placeholderRes);
	}

	public void displayImage(ImageView view, String url) {
		load(view, url, 0);
	}

	public void displayImage(ImageView view, String url, int placeholderRes) {
		load(view, url, placeholderRes);
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (Exception e) {
			Log.e("ImageLoader", "图片加载失败:" + url, e);
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}

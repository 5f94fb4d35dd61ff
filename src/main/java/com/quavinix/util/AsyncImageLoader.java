/*
 * Loads images by key, serving them from memory when it can and otherwise fetching them on a new
 * thread. loadDrawable checks the LRU cache, then the weak map; on a miss it returns null at once
 * and later hands the result to an ImageCallback through a Handler made on the calling thread.
 * Entries pushed out of the LRU move to the weak map, and clear recycles both levels. setImg wires
 * this to an ImageView, matching results against the view's tag.
 */
package com.quavinix.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Two-level image cache: an LRU cache sized in KB, plus weak references to bitmaps that left it.
 */
public class AsyncImageLoader {
	/**
	 * Keys whose bitmaps left the LRU cache; values are weak, so the collector may still free
	 * them, and clear sets the map to null.
	 */
	private Map<String, WeakReference<Bitmap>> imageCache;
	private LruCache<String, BitmapDrawable> mMemoryCache;
	/**
	 * Units are kilobytes because sizeOf returns kilobytes, so the cache holds about 5120 KB of
	 * bitmaps.
	 */
	private final int DEFAULT_MEM_CACHE_SIZE = 5120; // 5M Memory
	private Context context;
	private int windowWidth;
	private int windowHeight;

	/**
	 * Leaves both caches, the context and the window size unset.
	 */
	public AsyncImageLoader() {

	}

	public AsyncImageLoader(Context context, int windowWidth, int windowHeight) {
		if (imageCache == null) {
			imageCache = new WeakHashMap<String, WeakReference<Bitmap>>();
		}
		if (mMemoryCache == null) {
			mMemoryCache = new LruCache<String, BitmapDrawable>(
					DEFAULT_MEM_CACHE_SIZE) {

				// Only eviction after clear() dropped the weak map recycles the bitmap. Eviction for
				// space, replacement or removal moves it to the weak map instead, so it is not
				// recycled while still shown.
				protected void entryRemoved(boolean evicted, String key,
						BitmapDrawable oldBitmap, BitmapDrawable newBitmap) {// 回收掉
					if (evicted && imageCache == null) {
						if (oldBitmap != null) {
							Bitmap bp = oldBitmap.getBitmap();
							if (bp != null) {
								bp.recycle();
							}
						}
					} else {
						try {
							imageCache.put(key, new WeakReference<Bitmap>(
									oldBitmap.getBitmap()));
						} catch (Exception e) {
							System.out.println(e);
						}
					}
				}

				protected int sizeOf(String key, BitmapDrawable value) {
					// A 100x100 ARGB_8888 bitmap takes 40000 bytes, counted as 39; anything under
					// 1024 bytes would give 0 and is counted as 1 so every entry uses space.
					int size = getBitmapSize(value) / 1024;
					if (size == 0) {
						size = 1;
					}
					return size;
				}
			};
		}
		this.context = context;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
	}

	@SuppressLint("HandlerLeak")
	public synchronized Bitmap loadDrawable(final String queryString,
			final ImageCallback imageCallback) {
		if (mMemoryCache != null) {
			BitmapDrawable bd = mMemoryCache.get(queryString);
			if (bd != null) {
				return bd.getBitmap();
			}
		}
		if (imageCache != null && imageCache.containsKey(queryString)) {
			WeakReference<Bitmap> weakReference = imageCache.get(queryString);
			// The key can outlive its bitmap once it is collected; that case falls through to a
			// fresh load.
			Bitmap bitmap = weakReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// Created on the calling thread, so the callback runs on that thread's looper; it is
		// called even when loading failed and the bitmap is null.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				switch (message.what) {
				case 0:

					imageCallback.imageLoaded((Bitmap) message.obj, queryString);
				}
			}
		};
		new Thread() {
			public void run() {
				try {
					// A 100 ms pause before each fetch; an interrupt only cuts the wait short.
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					// 加载后放入内存缓存; a failed load is not cached, so a later request tries again
					Bitmap bitmap = loadImageFromUrl(queryString);
					if (bitmap != null) {
						// Locks the loader so the put does not interleave with loadDrawable or
						// clear, both synchronized on the same object.
						synchronized (AsyncImageLoader.this) {
							mMemoryCache.put(queryString, new BitmapDrawable(bitmap));
						}
					}
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}.start();
		// Null here means the image will arrive through the callback, not that it is missing.
		return null;
	}

	private Bitmap loadImageFromUrl(String queryString) {
		Bitmap bm = null;
		try {
			ImageUtil imgUtil = new ImageUtil();
			byte[] b = imgUtil.getDrawable(queryString, context);
			// Decodes with the window size given to the constructor; an OutOfMemoryError leaves bm
			// null, and any other exception also yields null.
			bm = imgUtil.byteToBitmap(b, windowWidth, windowHeight);

		} catch (OutOfMemoryError o) {
			System.out.println(o.getMessage());
		} catch (Exception e) {
			System.out.println("loadImageFromUrl      " + e);
			return null;
		}
		return bm;
	}

	/**
	 * 清空所有缓存
	 */
	public synchronized void clear() {
		if (imageCache != null && imageCache.size() > 0) {
			Iterator<String> it = imageCache.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				WeakReference<Bitmap> weakReference = imageCache.get(key);
				Bitmap bitmap = weakReference.get();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			// Dropping the map makes entryRemoved recycle LRU bitmaps during evictAll; only a
			// non-empty map is dropped, so with an empty one the LRU entries move into it instead.
			imageCache.clear();
			imageCache = null;
		}
		if (mMemoryCache != null) {
			// evictAll reports each entry as evicted; once the weak map is dropped, the LRU
			// bitmaps are recycled too.
			mMemoryCache.evictAll();
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String queryString);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static int getBitmapSize(BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();
		if (bitmap != null) {
			// getByteCount exists from API 12; older devices compute the same size as row bytes
			// times height.
			if (hasHoneycombMR1()) {
				return bitmap.getByteCount();
			} else {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		} else {
			return 0;
		}
	}

	public static boolean hasHoneycombMR1() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean hasHoneycomb() {
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
	
	/**
	 * 设置图片的方法
	 * @param view
	 * @param queryString
	 * @param imgLoader
	 * @param context
	 */
	public void setImg(final ImageView view, String queryString,
			AsyncImageLoader imgLoader, final Context context) {
		if(queryString == null || "".equals(queryString)){
			return;
		}
		// The lookup goes through the imgLoader argument rather than this loader.
		Bitmap cachedImage = imgLoader.loadDrawable(queryString,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(
							Bitmap imageBitmap, String imageUrl) {
						try {
							// The view's tag must hold the URL; if a reused view now shows another
							// image, the late result is ignored.
							if (view.getTag().equals(imageUrl)) {
								if (imageBitmap != null) {
									view.setImageBitmap(imageBitmap);
								}
							}
						} catch (OutOfMemoryError e) {
							System.gc();
						}
					}
				});
		// A cache hit is set at once; on a miss the callback above sets it later.
		if (cachedImage != null) {
			try {
				view.setImageBitmap(cachedImage);
			} catch (OutOfMemoryError e) {
				System.gc();
			}
		}
	}
}

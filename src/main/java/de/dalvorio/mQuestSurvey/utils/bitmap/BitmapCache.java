package de.dalvorio.mQuestSurvey.utils.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, keyed by file name, for the survey element on screen. It
 * takes an eighth of the heap; the least recently used bitmaps go first.
 */
public class BitmapCache {

	private static final BitmapCache instance = new BitmapCache();

	private final LruCache<String, Bitmap> cache;
	private long surveyElementId = Long.MIN_VALUE;

	private BitmapCache() {
		int maxKiloBytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKiloBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public static BitmapCache getInstance() {
		return instance;
	}

	/**
	 * Prepares the cache for a survey element: a different element than the last one empties it.
	 */
	public synchronized void initializeCache(long surveyElementId) {
		if (this.surveyElementId != surveyElementId) {
			removeAll();
			this.surveyElementId = surveyElementId;
		}
	}

	/**
	 * @return the cached bitmap, or null
	 */
	public Bitmap getBitmap(String key) {
		return key == null ? null : cache.get(key);
	}

	/**
	 * Caches the bitmap under the key; a null key or bitmap is not cached.
	 */
	public void addBitmap(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void remove(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}

	public void removeAll() {
		cache.evictAll();
	}
}

package com.sm.crux.sd;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmap cache keyed by file path that keeps at most the given number of entries, dropping the
 * least recently used one first.
 */
public class ImageLruCache extends LruCache<String, Bitmap> {

	/**
	 * Each bitmap counts as one entry, whatever its size.
	 */
	public ImageLruCache(int pEntries) {
		// LruCache's default sizeOf is 1, so this limit is a count of entries.
		super(pEntries);
	}
}

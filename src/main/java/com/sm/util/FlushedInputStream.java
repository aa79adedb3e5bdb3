package com.sm.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream whose skip keeps going until the asked bytes are skipped or the stream ends, so
 * BitmapFactory can decode a slow network stream.
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream pInputStream) {
		super(pInputStream);
	}

	/**
	 * When the wrapped stream skips nothing, one byte is read instead; a -1 there ends the skip.
	 */
	@Override
	public long skip(long pCount) throws IOException {
		long mTotalSkipped = 0L;
		while (mTotalSkipped < pCount) {
			// Asking only for the remainder keeps the total from passing pCount.
			long mSkipped = in.skip(pCount - mTotalSkipped);
			if (mSkipped == 0L) {
				if (read() < 0) {
					break;
				}
				// The byte read counts as one skipped.
				mSkipped = 1L;
			}
			mTotalSkipped += mSkipped;
		}
		return mTotalSkipped;
	}
}

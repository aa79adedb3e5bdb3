package com.sm.crux.sd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.tier.LoadFullMapTask;
import com.sm.crux.tier.TierView;
import com.sm.crux.util.ServerConection;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Acts as a chunk fabric. Uses a {@link ChunkLoader} to load chunks,
 * handles some cache, and gives feedback to the {@link TierView} to 
 * update the drawing.
 * 
 */
public class Interpreter {
	
	/**
	 * Stores an image chunk element referenced by name.
	 *
	 */
	private class ChunkElement {
		private String name;
		private Date time;
		
		public ChunkElement(String pName) {
			name = pName;
			time = new Date();
		}
		
		public String getName() {
			return name;
		}
		
		public Date getTime() {
			return time;
		}
		
		/**
		 * Equality uses only the name, so contains and remove in queueIfNeeded match an entry for
		 * the same file whatever its time.
		 */
		public boolean equals(Object pObject) {
			ChunkElement mOther = (ChunkElement) pObject;
			return name.equals(mOther.getName());
		}
		
	}
	
	/**
	 * Implements the chunk loading task. Decodes the image to avoid 
	 * having Heap problems.
	 * 
	 * Loads chunks form the cache or the server. May be interrupted,
	 * and should be run in its own thread to avoid perception problems
	 * in the UI.
	 *
	 */
	public class ChunkLoader implements Runnable {

		BitmapFactory.Options bfOptions = new BitmapFactory.Options();

		public void run() {

			// Set once per run; these options are only stored here and never passed to a decode
			// call.
			this.bfOptions.inPurgeable = true;
			this.bfOptions.inInputShareable = true;

			while (!Thread.currentThread().isInterrupted()) {
				String chunkToLoad;
				try {
					// Blocks until a chunk is queued; interrupting the thread ends the loop
					// through the catch below.
					chunkToLoad = chunkQueue.take().getName();
					Bitmap image = getBitmap(new File(chunkToLoad));
					if (image != null) {
						cChunkCache.put(chunkToLoad, image);
					} else {
						// A failed load still caches the placeholder, so the same file is not
						// loaded again until evicted.
						cChunkCache.put(chunkToLoad, cPlaceholder);
					}
					// Refresh after each chunk so the view redraws with the new cache entry.
					if (Interpreter.this.iTierView != null) {
						Interpreter.this.iTierView.refresh();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}

		}

		private Bitmap decodeFile(File pFile){
			Bitmap bitmap = null;
			if (!pFile.exists()) {
				return null;
			}

			if (!pFile.canRead()) {
				return null;
			}

			try {
				// Chunks are raw 300x300 RGB_565 pixel dumps, 2 bytes per pixel, so a complete
				// file is 180000 bytes.
				bitmap = Bitmap.createBitmap(GlobalSpace.ChunkWidth, GlobalSpace.ChunkHeight, Bitmap.Config.RGB_565);
				FileInputStream mInputStream = new FileInputStream(pFile); 

				FileChannel fc = mInputStream.getChannel();
				// The buffer is sized from the file length; copyPixelsFromBuffer throws if it
				// holds fewer bytes than the bitmap needs, and that is caught below.
				ByteBuffer bb = ByteBuffer.allocateDirect((int)pFile.length());
				bb.position(0);
				fc.read(bb);
				fc.close();
				mInputStream.close();
				bb.position(0);
				bitmap.copyPixelsFromBuffer(bb);

			} catch (OutOfMemoryError e) {
				// On memory exhaustion the whole chunk cache is dropped to free bitmaps before the
				// next attempt.
				cChunkCache.evictAll();
				e.printStackTrace();
				bitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}

			return bitmap;

		}

		/**
		 * Gets   {@link Bitmap} representation for this chunk file. Loads form the cache or form the server.
		 * 
		 * @param pChunkToLoad A {@link File} object to load from
		 * @return A {@link Bitmap} representation of the chunk file.
		 */
		public Bitmap getBitmap(File pChunkToLoad) {
			Bitmap bitmap = decodeFile(pChunkToLoad);
			if (bitmap == null) {
				// With the cache in use, a missing or unreadable local file gives null instead of
				// a server request.
				if (GlobalSpace.UseCache) {
					bitmap = null;
				} else  {
					bitmap = ServerConection.getChunkFromServer(pChunkToLoad);
				}
			}
			return bitmap;
		}
	}

	/**
	 * An image chunk placeholder for loading tasks 
	 */
	public static Bitmap cPlaceholder;
	/**
	 * An image chunk out of bounds template 
	 */
	public static Bitmap cNullChunk;
	/**
	 * Used chunk cache
	 */
	private static ImageLruCache cChunkCache = new ImageLruCache(20);
	/**
	 * Sd card directory
	 */
	private static String cDirectoryName;

	private TierView iTierView;
	/**
	 * Chunk images loading thread.
	 */
	private HandlerThread iChunkLoaderThread;
	/**
	 * {@link Handler} for {@link #iChunkLoaderThread}
	 */
	private Handler iChunkLoaderHandler;
	/**
	 * Chunk loader for {@link #iChunkLoaderThread}
	 */
	private ChunkLoader iChunkLoader;
	/**
	 * Used as chunk loading queue.
	 */
	private PriorityBlockingQueue<ChunkElement> chunkQueue;
	
	private LoadFullMapTask loadFullMapTask;

	/**
	 * Creates cache data structures and starts the chunk loader thread.
	 * 
	 * @param pTierView View to refresh when chunks are loaded
	 */
	public Interpreter(TierView pTierView) {
		iTierView = pTierView;
		try {
			cPlaceholder = BitmapFactory.decodeResource(pTierView.getResources(), R.drawable.chunck_loading);
			cNullChunk = Bitmap.createBitmap(GlobalSpace.ChunkWidth, GlobalSpace.ChunkHeight, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError e) {
			cChunkCache.evictAll();
			cNullChunk = Bitmap.createBitmap(GlobalSpace.ChunkWidth, GlobalSpace.ChunkHeight, Bitmap.Config.RGB_565);
		}
		// Opaque black, used for coordinates outside the map.
		cNullChunk.eraseColor(0xFF000000);

		// creates a priority queue
		Comparator<ChunkElement> comparator = new Comparator<Interpreter.ChunkElement>() {
			public int compare(ChunkElement object1,
					ChunkElement object2) {
				// Reversed comparison: the newest request is taken first, so recently viewed
				// chunks load before older ones.
				return object2.getTime().compareTo(object1.getTime());
			}
		};
		// 30 is only the initial capacity; the queue is unbounded.
		chunkQueue = new PriorityBlockingQueue<Interpreter.ChunkElement>(30, comparator);

		iChunkLoaderThread = new HandlerThread("ChunkLoaderThread");
		iChunkLoaderThread.setPriority(Thread.MAX_PRIORITY);
		// Daemon so this thread does not keep the process alive on exit.
		iChunkLoaderThread.setDaemon(true);
		iChunkLoaderThread.start();

		iChunkLoader = new ChunkLoader();
		iChunkLoaderHandler = new Handler(iChunkLoaderThread.getLooper());
		// The loader loop never returns, so it occupies the handler thread for its whole life.
		iChunkLoaderHandler.post(iChunkLoader);
	}

	/**
	 * Clean the cache queue.
	 */
	public void cleanQueue() {
		chunkQueue.clear();
	}

	/**
	 * Get bitmap from chunk by geographic coordinates
	 * 
	 * @param pZoomLevel Current zoom level
	 * @param pX Start coordinate
	 * @param pY Start coordinate
	 * @return Chunk {@link Bitmap} representation
	 */
	public Bitmap image(int pZoomLevel, int pX, int pY, int pTier) {
		String mFileName = ChunkFileName(pZoomLevel, pX, pY, pTier);
		Bitmap mImage;
	
		if (mFileName == null) {
			mImage = Interpreter.cNullChunk;
		} else {
			// Cache keys are full absolute paths, the same strings the loader thread uses.
			mFileName = cDirectoryName.concat("/" + mFileName);
			mImage = cChunkCache.get(mFileName);

			if (mImage == null) {
				File fChunk = new File(mFileName);

				if (fChunk != null && fChunk.exists()) {
					// An existing file is decoded synchronously on the caller's thread rather than
					// queued.
					mImage = this.iChunkLoader.getBitmap(fChunk);
					if (mImage != null) {
						cChunkCache.put(mFileName, mImage);
					} else {
						mImage = Interpreter.cPlaceholder;
					}
				} else {
					// Missing files are queued with priority so the newest request moves to the
					// front.
					queueIfNeeded(mFileName, true);
					mImage = Interpreter.cPlaceholder;
				}
			}
		}
		return mImage;
	}

	/**
	 * Adds an image to the loading queue if it's not in the cache
	 * 
	 * @param pFileName Chunk file name
	 * @param pWithPriority To override prior to new time
	 */
	public void queueIfNeeded(String pFileName, boolean pWithPriority) {
		ChunkElement ce = new ChunkElement(pFileName);
		if (!chunkQueue.contains(ce)) {
			chunkQueue.offer(ce);
		} else {
			if (pWithPriority) {
				// Remove and re-add to reposition the entry with the new timestamp; plain offer
				// would leave the older time in place.
				chunkQueue.remove(ce);
				chunkQueue.add(ce);
			}
		}
	}
	
	/**
	 * Gets a chunk file name from geographic coordinates, notice that this are relative to 
	 * the current selected zoom.
	 * 
	 * @param pZoomLevel Current zoom level
	 * @param pX Geographic horizontal position
	 * @param pY Geographic vertical position
	 * @param pTier Current tier (floor)
	 * @return The chunk file name as cache path
	 */
	public static String ChunkFileName(int pZoomLevel, int pX, int pY, int pTier) {

		// Map bounds scale with the zoom factor; e.g. width 1000 at factor 0.5 allows pX from 0 to
		// 499. Outside the bounds, null makes image() use the black null chunk.
		if (
				(pX >= Math.floor((GlobalSpace.MapWidth * GlobalSpace.PlaceInfo.getZoomLevels().get(pZoomLevel))))
				|| (pY >= Math.floor((GlobalSpace.MapHeight * GlobalSpace.PlaceInfo.getZoomLevels().get(pZoomLevel))))
				|| pX < 0 || pY < 0) {
			return null;
		} else {
			return getChunckFile(pZoomLevel, pX, pY, pTier);
		}
	}

	/**
	 * Gets a chunk file name.
	 * 
	 * @param pZoomLevel Zoom level 
	 * @param pX Horizontal coordinate
	 * @param pY Vertical coordinate
	 * @param pTier Floor
	 * @return The chunk file name
	 */
	public static String getChunckFile(int pZoomLevel, int pX, int pY, int pTier) {
		// Chunks are 300 pixels square, so pixel (650, 320) at zoom 1 on tier 2 becomes
		// "z1t2r1c2.crx".
		StringBuilder tempString = new StringBuilder(12);

		tempString.append('z');
		tempString.append(pZoomLevel);
		tempString.append('t');
		tempString.append(pTier);
		tempString.append('r');
		tempString.append(pY / GlobalSpace.ChunkHeight);
		tempString.append('c');
		tempString.append(pX / GlobalSpace.ChunkWidth);
		tempString.append(".crx");

		return tempString.toString();
	}
	
	/**
	 * Sets the SD card directory
	 * 
	 * @param pFile Directory {@link File} representation
	 */
	public static void setDirectory(File pFile) {
		cDirectoryName = pFile.getAbsolutePath();
	}
	
	/**
	 * Stops all the view services
	 */
	public void quit() {
		cleanQueue();
		this.iChunkLoaderThread.quit();
		this.iChunkLoaderThread.interrupt();
		// loadFullMapTask is only assigned by getAllChunks, so calling quit before getAllChunks
		// throws NullPointerException here.
		loadFullMapTask.cancel(true);
		cChunkCache.evictAll();
	}

	/**
	 * Re-initializes the full map images loading task.
	 */
	public void getAllChunks() {
		// A new task is created on each call; AsyncTask instances cannot be executed twice.
		loadFullMapTask = new LoadFullMapTask();
		loadFullMapTask.execute(this);
	}

	/**
	 * Gets the SD card directory
	 * 
	 * @return The name
	 */
	public String getDirectory() {
		return cDirectoryName;
	}
}

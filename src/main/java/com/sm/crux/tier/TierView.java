/*
 * SurfaceView that draws the tiled map of the current tier, with pins, paths and zones, on a
 * dedicated high-priority HandlerThread. surfaceCreated creates the Interpreter, starts the thread
 * and posts a TierViewUpdater. Its run loop repeatedly locks the surface canvas and draws the
 * latest Position. continueBy, setCurrentPosition and refresh only hand a position or the dirty
 * flag to the updater. Chunk images are composed into an off-screen buffer slightly larger than
 * the screen, which is rebuilt only when the visible chunk range changes or refresh marks it
 * dirty; every frame then blits the visible window. Each rebuild records whether every chunk was
 * real, and waitDrawAllChunks lets other threads block on that.
 */
package com.sm.crux.tier;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sm.crux.GlobalSpace;
import com.sm.crux.path.PathManager;
import com.sm.crux.path.PathSegment;
import com.sm.crux.pin.Pin;
import com.sm.crux.pin.PinManager;
import com.sm.crux.sd.Interpreter;
import com.sm.crux.util.CellCalculator;
import com.sm.crux.util.Coordinates;
import com.sm.crux.util.Position;
import com.sm.crux.zone.ZoneManager;

public class TierView extends SurfaceView implements SurfaceHolder.Callback
{
	private static final String TAG = "TierView";
	private Interpreter iInterpreter;
	public PinManager iPinManager;
	public PathManager iPathManager;
	public ZoneManager iZoneManager;

	private TierViewUpdater iViewUpdater;
	private HandlerThread iViewUpdaterThread;
	private Handler iViewHandler;

	/**
	 * Set after each buffer rebuild; read and written only under the mSyncDrawScan monitor, which
	 * also carries wait/notify.
	 */
	private boolean mDrawedAllChunks;
	private Object mSyncDrawScan;

	public TierView(Context context, AttributeSet attrs) {
		super(context, attrs);

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		mSyncDrawScan = new Object();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v(TAG, "Surface created");

		// Create interpreter
		iInterpreter = new Interpreter(this);

		iViewUpdaterThread = new HandlerThread("TierViewUpdaterThread");
		iViewUpdaterThread.setPriority(Thread.MAX_PRIORITY);
		iViewUpdaterThread.setDaemon(true);
		iViewUpdaterThread.start();

		// Create double buffer
		iViewUpdater = new TierViewUpdater(holder, new Handler()
		{
			public void handleMessage(Message m)
			{

			}
		});

		iViewHandler = new Handler(iViewUpdaterThread.getLooper());
		// Posted once: run loops until interrupted, so it occupies the updater thread for the
		// surface's lifetime.
		iViewHandler.post(iViewUpdater);

		// Seeds the first position from PlaceInfo so the loop has something to draw.
		continueBy(null);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{

	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Locks the same holder the draw loop synchronizes on, so teardown waits for an
		// in-progress frame; the interrupt ends run at its next isInterrupted check.
		synchronized (holder)
		{
			iViewHandler.removeCallbacks(iViewUpdater);
			iViewUpdaterThread.interrupt();
			iViewUpdaterThread.quit();

			Log.v(TAG, "Surface Destroyed");
			iInterpreter.quit();
			iInterpreter = null;
		}
	}

	public void setCurrentPosition(int pScreenLeft, int pScreenTop, int pScreenRight, int pScreenBottom, int pCurrentTierId, int pZoomLevel)
	{
		iViewUpdater.setCurrentPosition(new Position(pScreenLeft, pScreenTop, pScreenRight, pScreenBottom, pCurrentTierId, pZoomLevel));
	}

	/**
	 * Ignores its argument and centres a screen-sized window on PlaceInfo's X and Y; e.g. X 1000
	 * with width 480 gives left 760 and right 1240. Before surfaceCreated the updater is null and
	 * nothing happens.
	 */
	public void continueBy(Coordinates pCoordinates)
	{
		int mScreenWidth = this.getWidth();
		int mScreenHeight = this.getHeight();

		if (iViewUpdater != null)
		{
			iViewUpdater.setCurrentPosition(new Position(GlobalSpace.PlaceInfo.X - mScreenWidth / 2, GlobalSpace.PlaceInfo.Y - mScreenHeight / 2, GlobalSpace.PlaceInfo.X + mScreenWidth / 2,
					GlobalSpace.PlaceInfo.Y + mScreenHeight / 2, GlobalSpace.PlaceInfo.TierId, GlobalSpace.PlaceInfo.ZoomLevel));
		}
	}

	public void refresh()
	{
		if (iViewUpdater != null)
		{
			iViewUpdater.refresh();
		}
	}

	public void cleanQueue()
	{
		iInterpreter.cleanQueue();
	}

	/**
	 * notify wakes at most one waiter, and only when the rebuild found no placeholder chunks.
	 */
	private void setDrawedAllChunks(boolean pDrawedAllChunks)
	{
		synchronized (mSyncDrawScan)
		{
			mDrawedAllChunks = pDrawedAllChunks;

			if (mDrawedAllChunks)
			{
				mSyncDrawScan.notify();
			}
		}
	}

	public boolean getDrawedAllChunks()
	{
		synchronized (mSyncDrawScan)
		{
			return mDrawedAllChunks;
		}
	}

	/**
	 * Waits once rather than in a loop, returning after a single notify or immediately if every
	 * chunk is already drawn; an interrupt is printed and the method returns.
	 */
	public void waitDrawAllChunks()
	{
		synchronized (mSyncDrawScan)
		{
			if (!mDrawedAllChunks)
			{
				try
				{
					mSyncDrawScan.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	class TierViewUpdater implements Runnable
	{
		/** Handle to the surface manager object we interact with */
		private SurfaceHolder mSurfaceHolder;

		int screenWidth, screenHeight;

		Position lastPosition;

		Position currentPosition;

		// Double buffering variables
		Bitmap bufferBitmap;
		private Canvas bufferCanvas;
		int bufferOffsetX, bufferOffsetY;
		Position bufferPosition = new Position(0, 0, 0, 0, -100, -1);
		Coordinates bufferedFirstChunk = new Coordinates(-1000, -1000, -1000, -100);
		Coordinates bufferedLastChunk = new Coordinates(-1000, -1000, -1000, -100);
		/**
		 * Set by refresh and cleared by drawBufferCanvas; forces a rebuild even when the visible
		 * chunk range is unchanged.
		 */
		private boolean dirty = false;
		private Rect tempRect;
		private Rect screenRect;

		public TierViewUpdater(SurfaceHolder surfaceHolder, Handler handler) {
			mSurfaceHolder = surfaceHolder;

			iPinManager = GlobalSpace.TierActivityGlobal.iPinManager;
			iPathManager = GlobalSpace.TierActivityGlobal.iPathManager;
			iZoneManager = GlobalSpace.TierActivityGlobal.iZoneManager;

			screenWidth = TierView.this.getWidth();
			screenHeight = TierView.this.getHeight();

			// One extra chunk in each direction because the screen window can start partway into a
			// chunk; e.g. width 480, chunk 256 gives (ceil(1.875)+1)*256 = 768.
			int width = ((int) Math.ceil(screenWidth / (double) GlobalSpace.ChunkWidth) + 1) * GlobalSpace.ChunkWidth;
			int height = ((int) Math.ceil(screenHeight / (double) GlobalSpace.ChunkHeight) + 1) * GlobalSpace.ChunkHeight;
			// A second OutOfMemoryError from the retry propagates out of the constructor.
			System.gc();
			try
			{
				bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}
			catch (OutOfMemoryError e)
			{
				// Retry once
				bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			}
			bufferCanvas = new Canvas(bufferBitmap);

			screenRect = new Rect(0, 0, screenWidth, screenHeight);
			tempRect = new Rect(0, 0, screenWidth, screenHeight);
			iInterpreter.getAllChunks();

		}

		public void run()
		{
			// Each pass draws one frame; the canvas is held only between lockCanvas and the
			// finally block.
			while (!Thread.currentThread().isInterrupted())
			{
				Canvas c = null;
				try
				{
					c = mSurfaceHolder.lockCanvas();

					if (c != null)
					{
						synchronized (mSurfaceHolder)
						{
							final Position lCurrentPosition = getCurrentPosition();
							if (lCurrentPosition != null)
								lastPosition = lCurrentPosition;

							// With no position, the last one is stored again only when dirty;
							// otherwise the frame is skipped, and the finally block still unlocks
							// the canvas.
							if (lCurrentPosition == null)
							{
								if (dirty && lastPosition != null)
								{
									this.setCurrentPosition(lastPosition);
								}
								else
								{
									continue;
								}
							}

							if (Thread.currentThread().isInterrupted())
							{
								Log.v(TAG, "TierView is interrupted. Returning.");
								return;
							}

							// Drawing errors are printed and the frame is still posted, so one bad
							// layer does not stop the loop.
							try
							{
								drawImage(lCurrentPosition, c);
								drawPins(lCurrentPosition, c);
								drawPath(lCurrentPosition, c);
								drawZone(lCurrentPosition, c);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							// Update the position of the avatar on the UI thread
							try
							{
								// The avatar layer can only be moved on the UI thread; it reads
								// currentPosition when the runnable runs, and a
								// NullPointerException while not ready is ignored.
								GlobalSpace.TierActivityGlobal.runOnUiThread(new Runnable()
								{
									public void run()
									{
										try
										{
											GlobalSpace.TierActivityGlobal.refreshAvatar(currentPosition.screenLeft, currentPosition.screenTop);
										}
										catch (NullPointerException e)
										{
										}
									}
								});
							}
							catch (NullPointerException e)
							{

							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();

					// We were interrupted while waiting or something didn't
					// work. Quitting.
					Thread.currentThread().interrupt();
					Log.v(TAG, "TierView interrupted at take()");
					break;
				}
				finally
				{
					// Runs on every path, including continue and return, so the surface is never
					// left locked.
					if (c != null)
					{
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		/**
		 * Synchronized with setCurrentPosition because the UI thread writes the position while the
		 * updater thread reads it.
		 */
		private synchronized Position getCurrentPosition()
		{
			return currentPosition;
		}

		private void drawPins(Position pCurrentPosition, Canvas pCanvas)
		{
			for (Pin bPin : iPinManager.getCurrentlyVisiblePins(pCurrentPosition))
			{
				iPinManager.getPinDrawable(bPin).draw(pCanvas);
			}
		}

		private void drawPath(Position pCurrentPosition, Canvas pCanvas)
		{
			for (PathSegment bPathSegment : iPathManager.getCurrentlyVisibleSegments(pCurrentPosition))
			{
				iPathManager.getPathSegmentDrawable(bPathSegment).draw(pCanvas);
			}
		}

		private void drawZone(Position pCurrentPosition, Canvas pCanvas)
		{
			// The zone manager needs the position before it can produce the drawable.
			iZoneManager.setCurrentPosition(pCurrentPosition);
			Drawable mZone = iZoneManager.getZoneDrawable();
			if (mZone != null)
				mZone.draw(pCanvas);
		}

		/**
		 * Rebuilds the buffer only when the first or last visible chunk differs from the buffered
		 * range, or when dirty is set, then always blits and returns true.
		 */
		public boolean drawImage(Position pPosition, Canvas pCanvas)
		{
			int mLeft = pPosition.screenLeft;
			int mTop = pPosition.screenTop;
			int mBottom = pPosition.screenBottom;
			int mRight = pPosition.screenRight;
			int mTier = pPosition.currentTierId;
			int mZoom = pPosition.zoomlevel;

			Coordinates mFirstChunk, mLastChunk;
			mFirstChunk = CellCalculator.getInstance().calculateCell(new Coordinates(mLeft, mTop, mTier, mZoom));
			mLastChunk = CellCalculator.getInstance().calculateCell(new Coordinates(mRight, mBottom, mTier, mZoom));

			if (mFirstChunk.equals(bufferedFirstChunk) && mLastChunk.equals(bufferedLastChunk))
			{
				if (dirty)
				{
					drawBufferCanvas(pPosition);
				}
			}
			else
			{
				drawBufferCanvas(pPosition);
			}

			blitFromBuffer(pPosition, pCanvas);

			return true;
		}

		private void blitFromBuffer(Position pPosition, Canvas pCanvas)
		{
			tempRect.left = 0;
			tempRect.top = 0;

			// The offset of the screen origin within its chunk gives the source window in the
			// buffer; e.g. 300 % 256 = 44.
			int left = pPosition.screenLeft % GlobalSpace.ChunkWidth;
			int top = pPosition.screenTop % GlobalSpace.ChunkHeight;

			Rect cropedImage = new Rect(left, top, left + screenWidth, top + screenHeight);
			// Java's % keeps the dividend's sign, so -100 % 256 = -100; adding one chunk gives
			// 156.
			if (left < 0)
			{
				cropedImage.left += GlobalSpace.ChunkWidth;
				cropedImage.right += GlobalSpace.ChunkWidth;
			}

			if (top < 0)
			{
				cropedImage.top += GlobalSpace.ChunkHeight;
				cropedImage.bottom += GlobalSpace.ChunkHeight;
			}

			pCanvas.drawBitmap(bufferBitmap, cropedImage, screenRect, null);
		}

		/**
		 * Clears the buffer to black, clears dirty, records the chunk range, then draws each chunk
		 * from first to last at pixel offsets i and j.
		 */
		private void drawBufferCanvas(Position pPosition)
		{
			int mLeft = pPosition.screenLeft;
			int mTop = pPosition.screenTop;
			int mBottom = pPosition.screenBottom;
			int mRight = pPosition.screenRight;
			int mTier = pPosition.currentTierId;
			int mZoom = pPosition.zoomlevel;

			int i = 0, j = 0;
			fillBackground(bufferCanvas);
			dirty = false;

			Coordinates mFirstChunk, mLastChunk;
			mFirstChunk = CellCalculator.getInstance().calculateCell(new Coordinates(mLeft, mTop, mTier, mZoom));
			mLastChunk = CellCalculator.getInstance().calculateCell(new Coordinates(mRight, mBottom, mTier, mZoom));

			bufferedFirstChunk = mFirstChunk.clone();
			bufferedLastChunk = mLastChunk.clone();

			bufferPosition = new Position(mFirstChunk.iX, mFirstChunk.iY, mLastChunk.iX + GlobalSpace.ChunkWidth, mLastChunk.iY + GlobalSpace.ChunkHeight, mTier, mZoom);

			Coordinates mCurrentChunk = mFirstChunk.clone();
			Bitmap mChunkImage;

			boolean lDrawedAllChunks = true;
			// Walks columns, then rows within each column, inclusive of the last chunk; j resets
			// after each column while i advances.
			while (mFirstChunk.iX <= mCurrentChunk.iX && mCurrentChunk.iX <= mLastChunk.iX)
			{
				while (mFirstChunk.iY <= mCurrentChunk.iY && mCurrentChunk.iY <= mLastChunk.iY)
				{
					mChunkImage = iInterpreter.image(GlobalSpace.PlaceInfo.ZoomLevel, mCurrentChunk.iX, mCurrentChunk.iY, mCurrentChunk.iZ);

					// A placeholder image still gets drawn, but marks the buffer as incomplete.
					lDrawedAllChunks = lDrawedAllChunks && mChunkImage != Interpreter.cPlaceholder;
					bufferCanvas.drawBitmap(mChunkImage, i, j, null);

					mCurrentChunk.iY += GlobalSpace.ChunkHeight;
					j += GlobalSpace.ChunkHeight;

				}

				mCurrentChunk.iX += GlobalSpace.ChunkWidth;
				i += GlobalSpace.ChunkWidth;
				mCurrentChunk.iY = mFirstChunk.iY;
				j = 0;
			}

			setDrawedAllChunks(lDrawedAllChunks);
		}

		private void fillBackground(Canvas pCanvas)
		{
			pCanvas.drawColor(0xFF000000);
		}

		public synchronized void setCurrentPosition(Position position)
		{
			currentPosition = position;
		}

		/**
		 * Only the first call before a rebuild has any effect; it stores the current position
		 * again under the updater's lock.
		 */
		public void refresh()
		{
			if (!dirty)
			{
				dirty = true;
				setCurrentPosition(currentPosition);
			}
		}
	}
}

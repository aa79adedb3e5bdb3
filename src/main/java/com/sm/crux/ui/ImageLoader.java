package com.sm.crux.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.sm.crux.general.Place;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;
import com.sm.crux.util.XmlConsumer;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the page image of a place on its own threads, from the local copy or, when it is missing
 * or a new version was flagged, from the server, and sets it on the UI thread.
 */
public class ImageLoader
{
	private static final String TAG = "ImageLoader";
	/**
	 * At most three images load at once. Further requests wait in the queue.
	 */
	private static final int THREADS = 3;

	private int iOrientation;
	private XmlConsumer iXmlConsumer;
	private ExecutorService iExecutorService = Executors.newFixedThreadPool(THREADS);

	public ImageLoader(int pOrientation)
	{
		iOrientation = pOrientation;
	}

	/**
	 * Without a consumer the local copy is used whenever it exists.
	 */
	public void setXmlConsumer(XmlConsumer pXmlConsumer)
	{
		iXmlConsumer = pXmlConsumer;
	}

	/**
	 * The image is scaled to pWidth x pHeight only when both are above 0; otherwise it keeps its
	 * size. After stopThread nothing more is loaded.
	 */
	public void displayImage(Place pPlace, Activity pActivity, ImageView pImageView, int pHeight, int pWidth)
	{
		final Place mPlace = pPlace;
		final Activity mActivity = pActivity;
		final ImageView mImageView = pImageView;
		final int mHeight = pHeight;
		final int mWidth = pWidth;

		// After shutdown, submit would throw RejectedExecutionException, so this returns first.
		if (iExecutorService.isShutdown())
		{
			return;
		}
		iExecutorService.submit(new Runnable()
		{
			public void run()
			{
				// Note the argument order: height comes before width.
				final Bitmap mImage = loadImage(mPlace, mHeight, mWidth);
				if (mImage == null)
				{
					return;
				}
				// An ImageView may only be changed on the UI thread.
				mActivity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						mImageView.setImageBitmap(mImage);
					}
				});
			}
		});
	}

	/**
	 * Returns null on any failure, which leaves the image view as it is.
	 */
	private Bitmap loadImage(Place pPlace, int pHeight, int pWidth)
	{
		String mName;
		if (iOrientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			mName = pPlace.getImageNameLandscape();
		}
		else
		{
			mName = pPlace.getImageNamePortrait();
		}

		File mFile = FileManager.getFile(pPlace.getPath(), mName);
		try
		{
			// A flagged new version downloads the image again even when a copy exists.
			if (!mFile.exists() || (iXmlConsumer != null && iXmlConsumer.hasNewVersion()))
			{
				FileManager.saveStream(ServerConection.getInputStream(pPlace.getUrl() + mName), mFile);
			}
			Bitmap mImage = BitmapFactory.decodeFile(mFile.getPath());
			// decodeFile returns null for an unreadable file, and that null is returned as is.
			if (mImage != null && pWidth > 0 && pHeight > 0)
			{
				mImage = Bitmap.createScaledBitmap(mImage, pWidth, pHeight, true);
			}
			return mImage;
		}
		catch (Exception e)
		{
			Log.w(TAG, "Cannot load " + pPlace.getUrl() + mName, e);
			return null;
		}
	}

	/**
	 * Stops the threads; a load already running is interrupted.
	 */
	public void stopThread()
	{
		// shutdownNow also drops queued loads that have not started.
		iExecutorService.shutdownNow();
	}
}

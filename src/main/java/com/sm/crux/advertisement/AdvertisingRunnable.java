/*
 * Runs a repeating ad cycle on a Handler. Each run hides the current ad, fetches an XML
 * description of the ad for the current place, downloads and scales its image, stores the matching
 * Action in the shared GlobalSpace slot and shows the image on the UI thread. A removal runnable
 * is scheduled to hide the ad after its span. The cycle then reposts itself after the server's
 * rerequest time, or after five seconds on any failure. SetHandler must be called before start,
 * because run and stop both use iHandler.
 */
package com.sm.crux.advertisement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;

import com.sm.crux.GlobalSpace;
import com.sm.crux.pin.SinglePin;
import com.sm.crux.util.ServerConection;
import com.sm.util.FlushedInputStream;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;
import com.sm.xml.XmlNodeList;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class AdvertisingRunnable implements Runnable
{
	/**
	 * Single shared instance, created lazily by GetInstance.
	 */
	private static AdvertisingRunnable cAdvertisingRunnable;

	private Handler iHandler;
	private AdvertismentRemoverRunnable iAdvertismentRemoverRunnable = new AdvertismentRemoverRunnable();
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the singleton.
	 */
	private Handler iRemoverHandler = new Handler();
	/**
	 * Starts true so that the first start call posts the cycle; run and stop read or write it
	 * under the instance lock.
	 */
	private boolean iStopped = true;

	/**
	 * Size of the box the downloaded image is scaled to fit, read once in the constructor.
	 */
	private int iAdLayoutWidth;
	private int iAdLayoutHeight;

	private File iCacheDir;

	public static AdvertisingRunnable GetInstance()
	{
		if (cAdvertisingRunnable == null)
		{
			cAdvertisingRunnable = new AdvertisingRunnable();
		}

		return cAdvertisingRunnable;
	}

	public void SetHandler(Handler pHandler)
	{
		iHandler = pHandler;
	}

	private AdvertisingRunnable()
	{
		// If TierActivityGlobal is null, the exception is swallowed, the sizes stay 0 and the
		// cache dir stays null.
		try
		{
			iAdLayoutWidth = GlobalSpace.TierActivityGlobal.getAdWidth();
			iAdLayoutHeight = GlobalSpace.TierActivityGlobal.getAdHeight();
			iCacheDir = GlobalSpace.TierActivityGlobal.getCacheDir();
		}
		catch (NullPointerException e)
		{
		}
	}

	public void run()
	{


		// hide the current ad on the UI thread while a new one is requested
		try
		{
			GlobalSpace.TierActivityGlobal.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						GlobalSpace.TierActivityGlobal.disableAd();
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

		// Clears the previous click action so that a tap during the fetch does nothing.
		GlobalSpace.Advertising.AdvertismentAction = null;
		try
		{
			InputStream mAdvertisingInputStream = ServerConection.getInputStream(ServerConection.serverUrl
					+ "/Service/GetAdvertisement.aspx?" + "LocationId=" + GlobalSpace.PlaceInfo.LocationId + "&SectionId="
					+ GlobalSpace.PlaceInfo.SectionId + "&TierId=" + GlobalSpace.PlaceInfo.TierId + "&PointId=" + GlobalSpace.PlaceInfo.PointId
					+ "&AppInstanceId=" + GlobalSpace.ApplicationInstanceId);

			XmlNode mCruxNode = (new XmlDocument(mAdvertisingInputStream)).GetRootNode();
			mAdvertisingInputStream.close();
			XmlNode mRequestTimeNode = mCruxNode.GetChild("RerequestTime");
			XmlNode mAdvertisementNode = mCruxNode.GetChild("Advertisement");
			XmlNode mActionNode = mCruxNode.GetChild("Action");

			// Rerequest time is in seconds and is multiplied by 1000 for postDelayed.
			final int mRequestTime = Integer.parseInt(mRequestTimeNode.GetNodeValue());

			// An Advertisement node with no children means no ad this round; only the next request
			// is scheduled.
			if (mAdvertisementNode.hasChilds())
			{
				String mImageURL = mAdvertisementNode.GetChild("URL").GetNodeValue();
				// Span is the number of seconds the ad stays up before the remover hides it.
				final int mSpan = Integer.parseInt(mAdvertisementNode.GetChild("Span").GetNodeValue());

				InputStream mImageInputStream = ServerConection.getInputStream(mImageURL);

				final Bitmap mAdvertisementImage = getAdBitmap(mImageInputStream, iAdLayoutHeight, iAdLayoutWidth);
				mImageInputStream.close();

				// Unknown type ids, and NULL (1), fall to the default branch, so a tap runs a
				// NullAction and does nothing.
				switch (Integer.parseInt(mActionNode.GetChild("TypeId").GetNodeValue()))
				{
				case Action.OPEN_URL:
					OpenUrlAction bOpenUrlAction = new OpenUrlAction();
					bOpenUrlAction.iUrl = mActionNode.GetChild("URL").GetNodeValue();
					GlobalSpace.Advertising.AdvertismentAction = bOpenUrlAction;
					break;
				case Action.MOVE:
					MoveAction bMoveAction = new MoveAction();
					bMoveAction.iTargetLeft = Integer.parseInt(mActionNode.GetChild("X").GetNodeValue());
					bMoveAction.iTargetTop = Integer.parseInt(mActionNode.GetChild("Y").GetNodeValue());
					bMoveAction.iTargetTierId = Integer.parseInt(mActionNode.GetChild("TierId").GetNodeValue());
					GlobalSpace.Advertising.AdvertismentAction = bMoveAction;
					break;
				case Action.PIN_GROUP:
					PinGroupAction bPinGroupAction = new PinGroupAction();
					XmlNodeList bPinList = mActionNode.GetChild("Pins").GetChilds();
					bPinGroupAction.addPins(parsePins(bPinList));
					GlobalSpace.Advertising.AdvertismentAction = bPinGroupAction;
					break;
				default:
					GlobalSpace.Advertising.AdvertismentAction = new NullAction();
					break;
				}

				// The view is touched only through runOnUiThread; the inner null check covers the
				// activity being cleared before the post runs.
				GlobalSpace.TierActivityGlobal.runOnUiThread(new Runnable()
				{

					public void run()
					{
						if (GlobalSpace.TierActivityGlobal != null)
						{
							GlobalSpace.TierActivityGlobal.displayAd(mAdvertisementImage);
						}

					}
				});

				synchronized (this)
				{
					if (!iStopped)
					{
						// Cancels the previous ad's timer first so it cannot hide this new ad
						// early; a span of 10 removes the ad after 10000 ms.
						iRemoverHandler.removeCallbacks(iAdvertismentRemoverRunnable);
						iRemoverHandler.postDelayed(iAdvertismentRemoverRunnable, mSpan * 1000);
					}
				}
			}

			synchronized (this)
			{
				// Checked under the lock that stop also holds, so once stop returns no new cycle
				// is posted here.
				if (!iStopped)
				{
					iHandler.postDelayed(this, mRequestTime * 1000);
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure, such as network, parsing or a missing node, retries the whole cycle
			// after 5000 ms.
			if (!iStopped)
			{
				iHandler.postDelayed(this, 5000);
			}
		}

	}

	/**
	 * Builds one SinglePin per child node; a missing child or a non-numeric value throws, which
	 * sends run into its retry path.
	 */
	private ArrayList<SinglePin> parsePins(XmlNodeList pPinList) throws Exception
	{
		ArrayList<SinglePin> mPins = new ArrayList<SinglePin>();
		for (XmlNode bPinNode : pPinList)
		{
			SinglePin bPin = new SinglePin();
			bPin.iLocationId = Integer.parseInt(bPinNode.GetChild("LocationId").GetNodeValue());
			bPin.iSectionId = Integer.parseInt(bPinNode.GetChild("SectionId").GetNodeValue());
			bPin.iTierId = Integer.parseInt(bPinNode.GetChild("TierId").GetNodeValue());
			bPin.iPinId = Integer.parseInt(bPinNode.GetChild("PinId").GetNodeValue());
			bPin.iPinDes = bPinNode.GetChild("PinDes").GetNodeValue();
			bPin.iPinName = bPinNode.GetChild("PinName").GetNodeValue();
			bPin.iPinTypeId = Integer.parseInt(bPinNode.GetChild("PinTypeId").GetNodeValue());
			bPin.iPopupImageFile = bPinNode.GetChild("PopUpImage").GetNodeValue();
			bPin.iPinImageFile = bPinNode.GetChild("PinImage").GetNodeValue();

			bPin.iX = Integer.parseInt(bPinNode.GetChild("X").GetNodeValue());
			bPin.iY = Integer.parseInt(bPinNode.GetChild("Y").GetNodeValue());

			mPins.add(bPin);
		}
		return (mPins);
	}

	/**
	 * Scales the image to fit inside the box while keeping its aspect ratio: a 600x200 image in a
	 * 300x50 box gives scales 0.5 and 0.25, so with 0.25 the result is 150x50.
	 */
	private Bitmap getAdBitmap(InputStream pAdInputStream, int pImageHeight, int pImageWidth)
	{
		Bitmap bmp = BitmapFactory.decodeStream(new FlushedInputStream(pAdInputStream));

		float scaleX = (float) pImageWidth / bmp.getWidth();
		float scaleY = (float) pImageHeight / bmp.getHeight();
		float minScale = Math.min(scaleX, scaleY);

		int outHeight = (int) (bmp.getHeight() * minScale);
		int outWidth = (int) (bmp.getWidth() * minScale);

		return getResizedBitmap(bmp, outHeight, outWidth);
	}

	/**
	 * Builds a scale matrix so the result is exactly newWidth by newHeight; the true flag turns on
	 * bilinear filtering.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * Cancels the pending fetch and the pending removal, but does not hide an ad that is already
	 * shown.
	 */
	public void stop()
	{
		synchronized (this)
		{
			iHandler.removeCallbacks(this);
			iRemoverHandler.removeCallbacks(iAdvertismentRemoverRunnable);
			iStopped = true;
		}
	}

	/**
	 * Posts only when stopped, so repeated calls do not queue duplicate cycles.
	 */
	public void start()
	{
		if (iStopped)
		{
			iStopped = false;
			iHandler.post(this);
		}
	}
}

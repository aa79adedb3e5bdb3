package com.sm.crux;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sm.crux.splash.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher does, against the web service replacement, and writes the screen
 * it reaches to target/screenshot.png. Run it with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends CruxTestCase {

	@Test
	public void start() throws Exception {
		// setup runs the splash through create, start and resume, the same as a launch from the
		// launcher.
		Activity mActivity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog mDialog = waitForAlertDialog();
		View mScreen = mActivity.getWindow().getDecorView();
		// The bitmap has the size of the activity's window; ARGB_8888 uses 4 bytes per pixel.
		Bitmap mBitmap = Bitmap.createBitmap(mScreen.getWidth(), mScreen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(mBitmap);
		mScreen.draw(mCanvas);
		// The splash and the reached dialog are windows of their own, drawn over the screen in order.
		for (Dialog bDialog : ShadowDialog.getShownDialogs()) {
			// Dialogs that were shown and then dismissed are left out of the picture.
			if (!bDialog.isShowing())
				continue;
			View bWindow = bDialog.getWindow().getDecorView();
			mCanvas.save();
			// Centres each dialog. For example, a 400 px wide dialog on a 480 px wide screen goes
			// 40 px from the left. save and restore undo this shift before the next dialog is
			// drawn.
			mCanvas.translate((mBitmap.getWidth() - bWindow.getWidth()) / 2f, (mBitmap.getHeight() - bWindow.getHeight()) / 2f);
			bWindow.draw(mCanvas);
			mCanvas.restore();
		}
		try (FileOutputStream mOut = new FileOutputStream("target/screenshot.png")) {
			// compress returns false if the PNG could not be written; PNG ignores the quality of
			// 100.
			assertTrue(mBitmap.compress(Bitmap.CompressFormat.PNG, 100, mOut));
		}
		System.out.println("Screen reached: " + messageOf(mDialog).replace('\n', ' ') + " -> target/screenshot.png");
	}
}

package org.pridefen.midh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The questionnaire screen that Respondent details opens. It holds no pages of its own.
 */
public class FormActivity extends Activity {

	/**
	 * Saves a picture of the screen as ScreenshotDirectory/screenName.png once it has been laid
	 * out. Neither caller sets blnSend, so the picture is only kept on the device.
	 */
	public void sendCaptureScreenshot(Activity activity, boolean blnSend, final String screenName) {
		final View view = activity.getWindow().getDecorView();
		view.post(new Runnable() {
			@Override
			public void run() {
				if (view.getWidth() == 0 || view.getHeight() == 0)
					return;
				Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bmp));
				new File(ClsDeclaration.ScreenshotDirectory).mkdirs();
				try (FileOutputStream out = new FileOutputStream(ClsDeclaration.ScreenshotDirectory + screenName + ".png")) {
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

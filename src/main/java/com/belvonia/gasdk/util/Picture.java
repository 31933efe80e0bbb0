package com.belvonia.gasdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Picture {

	/**
	 * Draws the activity's window into a bitmap and saves it as a PNG named by time in the app's
	 * external pictures folder, so that what the screen shows (a new account) is kept. Returns the
	 * file, or null when it can't be written.
	 */
	public static File saveCurrentImage(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));

		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png";
		File file = new File(dir, name);
		try {
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			GALog.print("saveCurrentImage " + e);
			return null;
		}
		GALog.print("saveCurrentImage " + file);
		return file;
	}
}

package cn.pridalor.tool;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * The file's MD5 as 32 lowercase hex digits, or null when the file can't be read.
	 */
	public static String getFile(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			in.close();
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			Log.e("MD5", "getFile " + e);
			return null;
		}
	}
}

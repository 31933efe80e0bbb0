/*
 * Unpacks a zip archive onto disk entry by entry, streaming each file through one reused buffer
 * into a file under the output folder.
 */
package cn.pridalor.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Unpacks every entry of zipFile, folders included, under outDir; a read or write error
	 * throws.
	 */
	public static void UnZipFolder(String zipFile, String outDir) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// A file entry can come before its folder's entry, or with no folder entry at all,
				// so the parent folders are made here first.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				int len;
				while ((len = in.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				os.close();
			}
		} finally {
			in.close();
		}
	}
}

/*
 * File helpers: one writes a string to a path, replacing any earlier file and creating parent
 * directories, and one opens a file for reading. Failures are printed rather than thrown, and are
 * reported only through a null return or an optional toast.
 */
package com.sm.lps;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	public static void saveFileOverride(Context context, String fileWithPath, String content, boolean toastMessage) {

		File fileArchivador = new File(fileWithPath);
		// Creates any missing parent directories; the results of mkdirs and delete are ignored.
		fileArchivador.getParentFile().mkdirs();
		// Deleting first and then creating the file anew leaves it empty, so the append below
		// replaces the old content instead of adding to it.
		if (fileArchivador.exists()) {
			fileArchivador.delete();
		}
		try {
			fileArchivador.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// If creating the file failed, canWrite is false and the else branch shows the failure
		// toast.
		if (fileArchivador.canWrite()) {

			FileWriter escribir = null;
			try {
				escribir = new FileWriter(fileArchivador);
				escribir.append(content);

				escribir.flush();
				escribir.close();
				if (toastMessage) {
					Toast.makeText(context,
									"Archivo guardado en " + fileArchivador.getAbsoluteFile().toString(),
									Toast.LENGTH_LONG).show();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write still closes the writer.
				try {
					if (escribir != null) {
						escribir.close();
					}
				} catch (IOException e2) {
				}
			}
		} else {
			if (toastMessage) {
				Toast.makeText(context, "No se puede escribir en sdcard", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	public static InputStream openFileStream(String fileName) {
		InputStream mInputStream = null;
		File mFile = new File(fileName);
		try {
			// Returns null when the file cannot be opened, so callers must check for it.
			mInputStream = new FileInputStream(mFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return mInputStream;
	}
}

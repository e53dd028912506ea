/*
 * Reports whether external storage is mounted read-write; a read-only mount returns false.
 */
package www.weplat.linjie.android.util;

import android.os.Environment;

public class FileUtils {

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

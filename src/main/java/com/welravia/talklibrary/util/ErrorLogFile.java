/*
 * Points at error.txt in a Talk folder on external storage, creating that folder if it is absent,
 * so the file can later be deleted.
 */
package com.welravia.talklibrary.util;

import android.os.Environment;

import java.io.File;

public class ErrorLogFile {
	private File errorFile;

	public ErrorLogFile() {
		// Any failure here is swallowed, leaving errorFile null.
		try {
			File dir = new File(Environment.getExternalStorageDirectory()
					.toString() + File.separator + "Talk");
			if (!dir.exists()) {
				dir.mkdir();
			}
			errorFile = new File(dir, "error.txt");
		} catch (Exception e) {

		}
	}
	/**
	 * 删除错误日志文件
	 */
	public void deleteErrorFile() {
		if (errorFile.exists() == true && errorFile.isFile() == true) {
			errorFile.delete();
		}
	}
}

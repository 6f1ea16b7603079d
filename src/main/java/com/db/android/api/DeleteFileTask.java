/*
 * Deletes the local file that CommonUtils maps a URL to, but only if it is a regular file.
 */
package com.db.android.api;

import com.db.android.api.utils.CommonUtils;

import java.io.File;

final class DeleteFileTask implements Runnable {

	private String url;
	
	DeleteFileTask(String url){
		this.url = url;
	}
	
	@Override
	public final void run() {
		// Any error is swallowed.
		try {
			File file = new File(CommonUtils.getFilePath(url));
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}
}

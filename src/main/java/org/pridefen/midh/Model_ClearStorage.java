/*
 * A row of the clear-storage list: path, name, size text and capture text are fixed by the
 * constructor, while the selection flag, the thumbnail bitmap and the response path are set
 * afterwards by whoever fills the list.
 */
package org.pridefen.midh;

import android.graphics.Bitmap;

/**
 * One local photo that the FTP server already holds, listed for deletion.
 */
public class Model_ClearStorage {
	private String mPath, mFileName, mFileSize, mCapturedOn, mImageRespPath;
	/**
	 * False until setSelected is called, so rows start unselected.
	 */
	private boolean selected;
	private Bitmap bmp;

	public Model_ClearStorage(String path, String fileName, String fileSize, String capturedOn) {
		mPath = path;
		mFileName = fileName;
		mFileSize = fileSize;
		mCapturedOn = capturedOn;
	}

	public String getmFileName() {
		return mFileName;
	}

	public String getmFileSize() {
		return mFileSize;
	}

	public String getmCapturedOn() {
		return mCapturedOn;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public String getmImageRespPath() {
		return mImageRespPath;
	}

	public void setmImageRespPath(String imageRespPath) {
		mImageRespPath = imageRespPath;
	}
}

/*
 * Decodes an image file on a background thread and puts the bitmap into the given ImageView; a
 * failed decode, which gives null, leaves the view unchanged.
 */
package com.cymelia.courier.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

public class LoadThumbnailAsyncTask extends AsyncTask<Object, Void, Bitmap> {

	private ImageView imv;
	private String path;

	public LoadThumbnailAsyncTask(ImageView imv, String filePath) {
		this.imv = imv;
		path = filePath;

	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		// Load Thumbnail
		return BitmapFactory.decodeFile(path);
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		if (result != null && imv != null) {
			imv.setImageBitmap(result);
		}

		// The task stops holding the view once delivery is done.
		imv = null;
	}
}

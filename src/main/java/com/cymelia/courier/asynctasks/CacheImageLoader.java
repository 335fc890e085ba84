package com.cymelia.courier.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.prilero.androidshared.db.encryption.MMAESEncryption;
import com.prilero.androidshared.utils.MMLogger;
import com.cymelia.courier.imagemanager.ApplicationManager;
import com.cymelia.courier.utils.ImageReadWriteManager;

/**
 * Decrypts an encrypted thumbnail file in memory, decodes it at about the asked size, keeps it in
 * the application's bitmap cache under its path and shows it in the view.
 */
public class CacheImageLoader extends AsyncTask<String, Void, Bitmap> {

	private static final String TAG = "CacheImageLoader";
	private Context mContext;
	private ImageView imageView;
	private int requiredWidth;
	private int requiredHeight;

	public CacheImageLoader(Context context, ImageView imageView, int requiredWidth, int requiredHeight) {
		this.mContext = context;
		this.imageView = imageView;
		this.requiredWidth = requiredWidth;
		this.requiredHeight = requiredHeight;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			byte[] data = MMAESEncryption.decodeFile(ImageReadWriteManager.getByteArrayFromImage(params[0]));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			// The largest power of two that keeps both sides at least the asked size.
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= requiredWidth
					&& options.outHeight / (options.inSampleSize * 2) >= requiredHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null) {
				((ApplicationManager) mContext.getApplicationContext()).addBitmapToMemoryCache(params[0], bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			MMLogger.logError(TAG, "Error loading " + params[0], e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
		imageView = null;
	}
}

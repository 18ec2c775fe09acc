package com.FendaRen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches the image at the given URL off the main thread and sets it on the ImageView. A failed
 * fetch leaves the view as it is.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView m_imageView;

	public DownloadImageTask(ImageView imageView) {
		m_imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			InputStream in = new URL(urls[0]).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null)
			m_imageView.setImageBitmap(bitmap);
	}
}

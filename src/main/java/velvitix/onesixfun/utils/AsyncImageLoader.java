package velvitix.onesixfun.utils;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL. The call is synchronous and returns null when nothing could be
 * loaded.
 */
public class AsyncImageLoader {

	public static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Utility.HandleExp(e);
			return null;
		}
	}
}

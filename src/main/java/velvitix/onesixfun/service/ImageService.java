/*
 * Fills ImageViews with pictures that arrive later. Each public get method first shows a
 * placeholder or a bundled drawable, then queues a load job when the image is not bundled. Jobs
 * sit on a stack in PhotosQueue and are taken by one background ImagesLoader thread, which
 * queueImage starts on first use, so the newest request loads first. A job reads a file cache
 * (cacheDir for photo URLs, cacheDirApi for API images) and downloads on a miss. The bitmap is
 * posted to the UI thread through BitmapDisplayer, and only when the view's tag still equals the
 * job's key.
 */
package velvitix.onesixfun.service;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Stack;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.activity.R;
import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.APIRequest;
import velvitix.onesixfun.api.response.BitmapResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.utils.Utility;

/**
 * 照片滞后加载服务
 */

public class ImageService {
	/**
	 * Resource ids of the placeholders shown while a real image loads or when it is missing.
	 */
	private int userDefault49 = R.drawable.userdefault49;
	private int userDefault69 = R.drawable.userdefault69;
	private int itemDefault = R.drawable.itemdefault;
	private int achievementDefault = R.drawable.achievementdefault;
	private int propertyDetfault = R.drawable.propertydefault;
	private int propertyDetfaultLand = R.drawable.propertydefaultland;
	private int locationCategoryDefault = R.drawable.addadrr_house;
	
	/**
	 * Largest number of files left in cacheDir after the constructor trims it.
	 */
	private int cacheSize = 300;
	/**
	 * Age limit for API-image files only, compared with a millisecond difference from
	 * File.lastModified.
	 */
	private long expiryTime = 864000L;

	private File cacheDir;
	private File cacheDirApi;
	private APP App;

	/**
	 * Shared by UI-thread callers and the loader thread; all access to the stack itself is
	 * synchronized on that stack.
	 */
	PhotosQueue imagesQueue = new PhotosQueue();
	/**
	 * A single thread instance, started lazily by queueImage; a Java thread can only be started
	 * once.
	 */
	ImagesLoader imageLoaderThread = new ImagesLoader();

	public ImageService(APP app) {
		App = app;
		// Below-normal priority, so downloading and decoding give way to the UI thread.
		imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

		// When external storage is mounted, each cache gets its own subdirectory; otherwise both
		// use the app's internal cache directory and share one folder.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(
					android.os.Environment.getExternalStorageDirectory(),
					"16fun_cache/url");
			cacheDirApi = new File(
					android.os.Environment.getExternalStorageDirectory(),
					"16fun_cache/api");
		} else {
			cacheDir = App.getCacheDir();
			cacheDirApi = App.getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
			cacheDirApi.mkdirs();
		} else {
			File[] files = cacheDir.listFiles();
			if (null != files) {
				synchronized (cacheDir.listFiles()) {
					// For example, 350 files gives delete = 50, and the first 50 in listFiles
					// order are removed; File.listFiles gives no ordering guarantee, so these are
					// not always the oldest.
					if (files.length > cacheSize) {

						int delete = files.length - cacheSize;

						for (int i = 0; i < delete; i++) {
							if (files[i].exists())
								files[i].delete();
						}
					}
				}
			}
		}
	}

	public void getUser49(int uid, int ver, ImageView imgView) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// ARGB_8888 with inTargetDensity 160 and inScaled scales the bundled placeholder to a 160
		// dpi baseline.
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inTargetDensity = 160;
		op.inScaled = true;
		imgView.setImageBitmap(Utility.getBitmapFromResource(App,
				userDefault49, op));

		// A ver of 0 keeps the placeholder and queues nothing.
		if (ver != 0) {
			// For example, uid 12 and ver 3 give "1249_3"; because the cache file is named by
			// key.hashCode(), a new ver leads to a new file and a fresh download.
			String key = String.valueOf(uid) + "49_" + String.valueOf(ver);
			queueImage(new UrlImage(key, uid, 49, imgView));
		}
	}

	public void getUser69(int uid, int ver, ImageView imgView) {

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inTargetDensity = 160;
		op.inScaled = true;
		imgView.setImageBitmap(Utility.getBitmapFromResource(App,
				userDefault69, op));

		if (ver != 0) {
			String key = String.valueOf(uid) + "69_" + String.valueOf(ver);
			queueImage(new UrlImage(key, uid, 69, imgView));
		}
	}

	public void getItemIcon(String key, ImageView imgView) {

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inTargetDensity = 160;
		op.inScaled = true;
		
		// getIdentifier returns 0 when no drawable named key is bundled; then the placeholder is
		// shown and the image is requested from the API with key as its "name" parameter,
		// otherwise the bundled drawable is shown at once and nothing is queued.
		if (App.getResources().getIdentifier(
				App.getPackageName() + ":drawable/" + key, null, null) == 0) {
			imgView.setImageBitmap(Utility.getBitmapFromResource(App,
					itemDefault, op));
			queueImage(new APIImage(key, "name", API.APICall.IMAGE_ITEM, imgView,null));
		} else {
			BitmapDrawable drawable = new BitmapDrawable(
					BitmapFactory.decodeResource(App.getResources(),
							App.getResources().getIdentifier(
									App.getPackageName() + ":drawable/" + key,
									null, null), op));
			imgView.setImageDrawable(drawable);
		}
	}

	// 大地图， 背景尺寸100%使用；
	public void getPropertyLandScale(Resources resource, String key,
			ImageView imgView ,double scale) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inTargetDensity = 160;
		op.inScaled = true;

		if (App.getResources().getIdentifier(
				App.getPackageName() + ":drawable/" + key, null, null) == 0) {
			imgView.setImageBitmap(Utility.getBitmapFromResource(App,
					propertyDetfaultLand, op));
			// The queued job carries null params, so after a download BitmapDisplayer does not
			// resize the view the way the bundled branch below does.
			queueImage(new APIImage(key, "name", API.APICall.IMAGE_PROPERTY,
					imgView, null));
		} else {
			BitmapDrawable drawable = new BitmapDrawable(
					BitmapFactory.decodeResource(resource,
							App.getResources().getIdentifier(
									App.getPackageName() + ":drawable/" + key,
									null, null), op));
			
			imgView.setImageDrawable(drawable);
			imgView.setScaleType(ImageView.ScaleType.FIT_XY);
							
			// The view is stretched with FIT_XY, and its layout size is set to the bitmap size
			// converted by Utility.scalePixel.
			imgView.getLayoutParams().width = Utility.scalePixel(App, drawable.getBitmap()
					.getWidth());
			imgView.getLayoutParams().height = Utility.scalePixel(App, drawable.getBitmap()
					.getHeight());
		}
	}

	// 大地图, 根据图片的宽高调整背景图尺寸；
	public void getPropertyFull(String key, ImageView imgView,
			RelativeLayout.LayoutParams params) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inTargetDensity = 160;
		op.inScaled = true;

		if (App.getResources().getIdentifier(
				App.getPackageName() + ":drawable/" + key, null, null) == 0) {
			imgView.setImageBitmap(Utility.getBitmapFromResource(App,
					propertyDetfault, op));
			// params is passed on, so after a download BitmapDisplayer also resizes the view to
			// the loaded bitmap.
			queueImage(new APIImage(key, "name", API.APICall.IMAGE_PROPERTY,
					imgView, params));
		} else {
			BitmapDrawable drawable = new BitmapDrawable(
					BitmapFactory.decodeResource(App.getResources(),
							App.getResources().getIdentifier(
									App.getPackageName() + ":drawable/" + key,
									null, null), op));
			imgView.setImageDrawable(drawable);
			
			int w = Utility.scalePixel(imgView.getContext(), drawable.getBitmap().getWidth());
			int h = Utility.scalePixel(imgView.getContext(), drawable.getBitmap().getHeight());
			
			params.height = h;
			params.width = w;
			
			// params is changed in place and then set again, so the view picks up the new size.
			imgView.setLayoutParams(params);
		}
	}

	// 地点滞后加载
	public void getLocationCategory(String key, ImageView imgView) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inTargetDensity = 160;
		op.inScaled = true;
		
		if (App.getResources().getIdentifier(
				App.getPackageName() + ":drawable/" + key, null, null) == 0) {
			imgView.setImageBitmap(Utility.getBitmapFromResource(App,
					locationCategoryDefault, op));
			queueImage(new APIImage(key, "name", API.APICall.IMAGE_LOCATIONCATEGORY, imgView,null));
		} else {
			BitmapDrawable drawable = new BitmapDrawable(
					BitmapFactory.decodeResource(App.getResources(),
							App.getResources().getIdentifier(
									App.getPackageName() + ":drawable/" + key,
									null, null), op));
			imgView.setImageDrawable(drawable);
		}
	}
	
	//根据名字加载成就图片
	public void getAchievement(String key, ImageView imgView) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		op.inTargetDensity = 160;
		op.inScaled = true;
		if(App.getResources().getIdentifier(App.getPackageName()+":drawable/"+key, null, null) == 0)
		{
			imgView.setImageBitmap(Utility.getBitmapFromResource(App, achievementDefault,op));
			queueImage(new APIImage(key, "name", API.APICall.IMAGE_ACHIEVEMENT, imgView, null));
		}
		else
		{
			BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(App.getResources(), App.getResources().getIdentifier(App.getPackageName()+":drawable/"+key, null, null),op));
			imgView.setImageDrawable(drawable);	
		}
	}	
		
	private void queueImage(ImageToLoad img) {
		// Under the stack lock, jobs already pending for the same view are dropped so a reused
		// view gets only its latest image, then the job is pushed and a waiting loader is woken.
		synchronized (imagesQueue.imagesToLoad) {
			imagesQueue.Clean(img.imageView);
			imagesQueue.imagesToLoad.push(img);
			imagesQueue.imagesToLoad.notifyAll();
		}

		// getState is NEW only before the first start, so later calls do not try to start the
		// thread again.
		if (imageLoaderThread.getState() == Thread.State.NEW)
			imageLoaderThread.start();
	}

	public void stopThread()
	{
		// A loader blocked in wait ends through InterruptedException; a busy loader stops at its
		// Thread.interrupted check. queueImage starts only a NEW thread, so after this no further
		// jobs run on this instance.
		imageLoaderThread.interrupt();
	}
	
	public void clearCache() {
		// Empties only cacheDir; cacheDirApi files stay unless both point to the same internal
		// folder.
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			f.delete();
		}
	}

	public void clearCache(String key) {
		// Uses the same key.hashCode() file name as the loaders, so one specific image is fetched
		// again next time.
		File file = new File(cacheDir, String.valueOf(key.hashCode()));
		file.delete();
	}

	private Bitmap decodeFile(File f) {

		Bitmap bitmap = null;
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// Each decode pass opens its own stream, because decoding consumes the stream.
			FileInputStream in = new FileInputStream(f);
			try {
				BitmapFactory.decodeStream(in, null, o);
			} finally {
				in.close();
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// ARGB_4444 uses 2 bytes per pixel instead of 4; a missing or unreadable file yields
			// null.
			o2.inPreferredConfig = Bitmap.Config.ARGB_4444;
			o2.inTargetDensity = 160;
			o2.inScaled = true;

			in = new FileInputStream(f);
			try {
				bitmap = BitmapFactory.decodeStream(in, null, o2);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * key names the cache file and must match the view's tag for the result to show; params is
	 * non-null only for jobs that should resize the view.
	 */
	abstract class ImageToLoad {
		public String key;
		public ImageView imageView;
		public RelativeLayout.LayoutParams params;

		public abstract Bitmap load();
	}

	/**
	 * Runs on the UI thread, because views may only be changed there.
	 */
	class BitmapDisplayer implements Runnable {
		BitmapDrawable bitmap;
		ImageView imageView;
		RelativeLayout.LayoutParams params;

		public BitmapDisplayer(BitmapDrawable b, ImageView i,
				RelativeLayout.LayoutParams p) {
			bitmap = b;
			imageView = i;
			params = p;
		}

		public void run() {
			imageView.setImageDrawable(bitmap);
			if (params != null) {
				int w = Utility.scalePixel(imageView.getContext(), bitmap.getBitmap().getWidth());
				int h = Utility.scalePixel(imageView.getContext(), bitmap.getBitmap().getHeight());
				
				params.height = h;
				params.width = w;
				
				imageView.setLayoutParams(params);
			}
		}
	}

	class ImagesLoader extends Thread {
		String test = String.valueOf(Calendar.getInstance().getTimeInMillis());
		public void run() {
			try {
				while (true) {
					synchronized (imagesQueue.imagesToLoad) {
						// wait releases the lock until queueImage calls notifyAll.
						if (imagesQueue.imagesToLoad.size() == 0)
							imagesQueue.imagesToLoad.wait();
					}
					if (imagesQueue.imagesToLoad.size() != 0) {
						ImageToLoad imageToLoad;
						synchronized (imagesQueue.imagesToLoad) {
							// The size was read outside the lock, so it is checked again before
							// pop.
							if (imagesQueue.imagesToLoad.isEmpty())
								continue;
							// pop takes the most recently queued job first.
							imageToLoad = imagesQueue.imagesToLoad.pop();
						}

						BitmapDrawable bmd = new BitmapDrawable(
								imageToLoad.load());
						// a failed load skips this image and keeps the loader running
						if (bmd.getBitmap() == null)
							continue;
						
						// The view may have been given another key since the job was queued; a
						// stale result is dropped, but its file stays cached.
						if (((String) imageToLoad.imageView.getTag()).equals(imageToLoad.key)) {
							if (bmd != null) {
								BitmapDisplayer bd = new BitmapDisplayer(bmd,
										imageToLoad.imageView,
										imageToLoad.params);
								// The view's context is cast to Activity to reach runOnUiThread.
								Activity a = (Activity) imageToLoad.imageView
										.getContext();
								a.runOnUiThread(bd);
							}
						}
					}
					// Thread.interrupted also clears the flag as it checks it.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
				Utility.HandleExp(e);
			}
		}
	}

	class PhotosQueue {
		private Stack<ImageToLoad> imagesToLoad = new Stack<ImageService.ImageToLoad>();

		public void Clean(ImageView image) {
			// j grows only when nothing was removed, because a removal shifts the later elements
			// down into slot j.
			for (int j = 0; j < imagesToLoad.size();) {
				if (imagesToLoad.get(j).imageView == image) {
					imagesToLoad.remove(j);
				} else {
					++j;
				}
			}
		}
	}

	class UrlImage extends ImageToLoad {
		private int uid;
		private int size;

		public UrlImage(String u, int id, int s, ImageView v) {
			key = u;
			uid = id;
			size = s;
			imageView = v;
		}

		public Bitmap load() {
			Bitmap cache = null;
			try {

				// A cached URL photo is used whatever its age; only API images expire.
				File f = new File(cacheDir, String.valueOf(key.hashCode()));
				// from local
				if (f.exists()) {
					cache = decodeFile(f);
				}
				// from web
				else {
					// In photoUrl, {0} is replaced by the uid and {1} by the size, such as 49 or
					// 69.
					URL imageUrl = new URL(App.photoUrl
							.replace("{0}", String.valueOf(uid))
							.replace("{1}", String.valueOf(size)));
					InputStream is = imageUrl.openStream();
					// If the copy fails, done stays false and the partial file is deleted, so it
					// is not taken as a cache hit later.
					boolean done = false;
					try {
						OutputStream os = new FileOutputStream(f);
						try {
							Utility.CopyStream(is, os);
						} finally {
							os.close();
						}
						done = true;
					} finally {
						is.close();
						if (!done)
							f.delete();
					}

					cache = decodeFile(f);
				}
			} catch (Exception e) {
			}

			return cache;
		}
	}

	class APIImage extends ImageToLoad {
		private API.APICall call;
		private String paramName;

		public APIImage(String k, String n, API.APICall c, ImageView v,
				RelativeLayout.LayoutParams p) {
			call = c;
			key = k;
			paramName = n;
			imageView = v;
			params = p;
		}

		public Bitmap load() {
			Bitmap cache = null;
			try {

				File f = new File(cacheDirApi, String.valueOf(key.hashCode()));

				// expire
				if (f.exists()
						&& (Calendar.getInstance().getTimeInMillis() - f
								.lastModified()) > expiryTime) {
					f.delete();
				}

				// from local
				if (f.exists()) {
					cache = decodeFile(f);
				}
				// from web
				else {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair(paramName, key));
					BitmapResponse response = new APIRequest().send(call,
							params, App.user.getToken()).getBitmap();

					// An unsuccessful reply writes no file and leaves cache null, so the loader
					// skips the job.
					if (response.Success) {
						try {
							OutputStream os = new FileOutputStream(f);
							try {
								Utility.CopyStream(response.is, os);
							} finally {
								os.close();
							}
						} finally {
							response.is.close();
						}

						cache = decodeFile(f);
					}
				}
			} catch (Exception e) {
				Utility.HandleExp(e);
			}

			return cache;
		}
	}
}

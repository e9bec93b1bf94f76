/*
 * Lets the user take a camera thumbnail or pick a PNG from a chooser, reduces it to a square of at
 * most 320 pixels, shows a 200-pixel-wide preview and uploads it as PNG. The three buttons are
 * rewired as the screen changes state. After an image arrives, the button that produced it becomes
 * the confirm button running done, and cancel switches to cancelAndClear, which restores the
 * initial wiring. The field result carries the bitmap between onActivityResult, the upload job and
 * clear(), and the activity finishes with RESULT_OK only after a successful upload.
 */
package velvitix.onesixfun.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import velvitix.onesixfun.api.API;
import velvitix.onesixfun.api.response.userphotoResponse;
import velvitix.onesixfun.app.APP;
import velvitix.onesixfun.app.Sound;
import velvitix.onesixfun.dialog.Dialog_Loading;
import velvitix.onesixfun.service.ImageService;
import velvitix.onesixfun.service.UserService;
import velvitix.onesixfun.utils.Utility;

public class UploadPhotoActivity extends BaseActivity {

	public APP App;
	
	private Button camera;
	private Button folder;
	private Button cancel;
	private ImageView preview;
	/**
	 * Square bitmap that gets uploaded; set in onActivityResult and compressed to a file by the
	 * done job.
	 */
	private Bitmap result;
	private Bitmap previewBitmap;
	private UserService uService;
	private userphotoResponse photourl = new userphotoResponse();
	private Dialog_Loading loading;
	private Uri tempUri;
	/**
	 * Path the upload job writes the PNG to before posting it; the file is deleted once postPhoto
	 * returns.
	 */
	private Uri tempUriForUpload;
	
	final private int ACTIVITY_IMAGE_CAPTURE = 1;
	final private int ACTIVITY_GET_IMAGE = 2;
	final private String MIME_TYPE_IMAGE_PNG = "image/png";
	
	private File cacheDir;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_uploadphoto);
		App = (APP) getApplicationContext();
		prepare();

	}

	public void prepare() {
		uService = new UserService(App);
		// Uses a folder on external storage when it is mounted, otherwise the app's internal cache
		// directory; mkdirs below creates it on first use.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			cacheDir = new File(Environment.getExternalStorageDirectory(), "16fun_cache");
		}
		else
		{
			cacheDir = App.getCacheDir();
		}

		if (!cacheDir.exists())
		{
			cacheDir.mkdirs();
		}
		
		tempUriForUpload = Uri.fromFile(new File(cacheDir, "16fun_upload.png"));
		tempUri = Uri.fromFile(new File(cacheDir, "16fun_upload_temp.png"));
		
		
		camera = (Button) findViewById(R.id.uploadphoto_camera);
		folder = (Button) findViewById(R.id.uploadphoto_folder);
		cancel = (Button) findViewById(R.id.uploadphoto_cancel);
		preview = (ImageView) findViewById(R.id.uploadphoto_preview);
		
		
		ImageService imageService = new ImageService(App);
		preview.setTag(String.valueOf(App.user.getUid())+"69_"+App.user.getPhoto());
		imageService.getUser69(App.user.getUid(), App.user.getPhoto(), preview);
		camera.setOnClickListener(takePhoto);
		camera.setText("拍照");
		folder.setText("相册");
		folder.setOnClickListener(choosePhoto);
		cancel.setOnClickListener(cancelAndFinish);

	}

	private View.OnClickListener takePhoto = new View.OnClickListener() {
		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
		    // Without an output URI the camera app returns only a small thumbnail bitmap in the
		    // "data" extra, which onActivityResult reads.
		    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent,ACTIVITY_IMAGE_CAPTURE);
		}
	};

	private View.OnClickListener choosePhoto = new View.OnClickListener() {

		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType(MIME_TYPE_IMAGE_PNG);
			startActivityForResult(Intent.createChooser(intent, "请选择图片"), ACTIVITY_GET_IMAGE);
		}
	};

	private View.OnClickListener cancelAndFinish = new View.OnClickListener() {

		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.BACK);
			clear();
			setResult(RESULT_CANCELED);
			finish();
		}

	};
	
	/**
	 * Backs out of a chosen image without finishing: restores the initial labels and listeners and
	 * empties the preview.
	 */
	private View.OnClickListener cancelAndClear = new View.OnClickListener() {

		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.BACK);
			camera.setText("拍照");
			folder.setText("相册");
			preview.setImageDrawable(null);
			cancel.setOnClickListener(cancelAndFinish);
			camera.setOnClickListener(takePhoto);
			folder.setOnClickListener(choosePhoto);
		}

	};
	
	
	private View.OnClickListener done = new View.OnClickListener() {

		public void onClick(View v) {
			Sound.Play(App, Sound.Keys.CLICK);
			AsyncJob<userphotoResponse> upload = new AsyncJob<userphotoResponse>(true) {

				@Override
				public userphotoResponse start() {
					try 
					{
						// Writes result as PNG, where the quality argument of 100 has no effect,
						// then posts and deletes the file; a null file or any exception marks the
						// shared photourl as FAILED.
						File file = Utility.CreateFile(tempUriForUpload.getPath());
						if(file!=null)
						{
							FileOutputStream out = new FileOutputStream(file);
							try
							{
								result.compress(Bitmap.CompressFormat.PNG, 100, out);
							}
							finally
							{
								out.close();
							}
							photourl = uService.postPhoto(file);
							Utility.DeleteFile(file);
							
						}
						else
						{
							photourl.setResult(API.APIResult.FAILED);
						}
					} catch (Exception e) {
						photourl.setResult(API.APIResult.FAILED);
						Utility.HandleExp(e);
					}

					return photourl;
				}

				@Override
				public void preExecute() {
					loading = new Dialog_Loading(UploadPhotoActivity.this, "正在上传图片...");
					loading.show();

				}

				@Override
					public void onSuccess(userphotoResponse response) 
					{	
						loading.dismiss();
						// RESULT_OK is what makes UserInfoActivity reload the avatar.
						setResult(RESULT_OK);
						clear();
						finish();
					}

					@Override
					public void onError(userphotoResponse response) {
						
						loading.dismiss();
						// On failure the screen returns to its initial state so the user can pick
						// again, and the bitmaps are recycled and dropped.
						preview.setImageDrawable(null);
						clear();
						result = null;
						camera.setText("拍照");
						folder.setText("相册");
						cancel.setOnClickListener(cancelAndFinish);
						camera.setOnClickListener(takePhoto);
						folder.setOnClickListener(choosePhoto);
						Toast.makeText(UploadPhotoActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
					}
			};
			startAsyncJob(upload);
		}

	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{

		if(requestCode==ACTIVITY_IMAGE_CAPTURE)
		{
			// A cancelled capture returns before the scaling block, so an earlier image and its
			// button wiring stay as they were.
			if (resultCode != RESULT_OK) 
			{	
				return;
			}
			else
			{
				if(data.getExtras() == null)
				{
					Toast.makeText(this, "显示图片出现错误", Toast.LENGTH_SHORT).show();
					return;
				}
				// A missing extras bundle or bitmap shows an error toast and leaves the buttons
				// unchanged.
				result = data.getExtras().getParcelable("data");
				if(result==null)
				{
					Toast.makeText(this, "显示图片出现错误", Toast.LENGTH_SHORT).show();
					return;
				} 
				// The camera button becomes the confirm button, while the folder button stays a
				// picker; the gallery branch below does the mirror image.
				camera.setText("使用");
    			camera.setOnClickListener(done);
    			cancel.setOnClickListener(cancelAndClear);
    			folder.setText("相册");
    			folder.setOnClickListener(choosePhoto);
			}
		}	
			
		else if (requestCode == ACTIVITY_GET_IMAGE && resultCode == RESULT_OK) 
    		{
    			// Any failure opening or decoding the picked URI, including a stream that decodes
    			// to null, ends with the same error toast.
    			tempUri = data.getData();
    			ContentResolver resolver = this.getContentResolver();
    			try 
    			{
    				InputStream in = resolver.openInputStream(tempUri);
					result = BitmapFactory.decodeStream(in);
					in.close();
					
    			} 
    			catch (Exception e) 
    			{
    				result = null;
    				Utility.HandleExp(e);
    			}
    			 
    			if(result==null)
    			{
    				Toast.makeText(this, "显示图片出现错误", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			 
    			camera.setText("拍照");
    			camera.setOnClickListener(takePhoto);
    			folder.setText("使用");
    			folder.setOnClickListener(done);
    			cancel.setOnClickListener(cancelAndClear);

    		}
			
		// Also reached when no branch above matched, such as a cancelled pick, and then re-scales
		// whatever result is already held.
		if(result!=null)
		{
			// scale the shorter side to 320, then crop to at most 320x320
			if(result.getHeight()>result.getWidth())
			{		
				// Ratio is 320 over the shorter side, e.g. 640x960 gives 320/640 = 0.5; the square
				// case uses the height, which equals the width.
				float ratio = (float)320/result.getWidth();
				result = Utility.getResizedBitmap(result, ratio);
			}
			else if(result.getWidth()>result.getHeight())
			{	
				float ratio = (float)320/result.getHeight();
				result = Utility.getResizedBitmap(result, ratio);
			}
			else
			{
				float ratio = (float)320/result.getHeight();
				result = Utility.getResizedBitmap(result, ratio);
			}
			// Crops from x = 0 and, when taller than 320, from the vertical middle: a 320x480
			// bitmap starts at y = (480-320)/2 = 80 and becomes 320x320, while sides under 320 are
			// kept.
			result = Bitmap.createBitmap(result, 0, result.getHeight()>320?(result.getHeight()-320)/2:0, result.getWidth()>320?320:result.getWidth(), result.getHeight()>320? 320:result.getHeight());
			// Preview width becomes 200, e.g. a 320-wide result gives 200/320 = 0.625.
			float ratio = (float)200/result.getWidth();
			previewBitmap = Utility.getResizedBitmap(result, ratio);
			preview.setImageBitmap(previewBitmap);
			
		}

		
	}
	
	/**
	 * previewBitmap is recycled under the same check as result, since the scaling block sets both
	 * together.
	 */
	private void clear()	{
		
		if(result!=null)
		{
			result.recycle();
			previewBitmap.recycle();
		}
	}
}

/*
 * Static helpers shared across the app for files, hashing, streams, bitmaps, dialogs, touch
 * feedback and small string parsing and formatting. Image lookups build a name such as
 * ":drawable/item5", and getResourceIdentifier prefixes the package name to turn it into an id,
 * which the bitmap loaders then decode with chosen BitmapFactory options. Most helpers catch
 * exceptions and pass them to HandleExp, which only prints the stack trace, then return whatever
 * they built so far (null, an empty string or a partial list). CopyStream is the exception: it
 * rethrows. There is no shared state.
 */
package velvitix.onesixfun.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

import velvitix.onesixfun.activity.R;

public class Utility {
	/**
	 * 创建文件
	 * 
	 * @param path
	 *            文件路径
	 * @return 返回创建后的文件对象
	 */
	public static File CreateFile(String path) {
		// An existing path is returned unchanged. A new file is created only when absent. If
		// creation throws, the exception is logged and null is returned.
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.createNewFile();
				return f;
			} catch (Exception e) {
				HandleExp(e);
			}
		} else
			return f;
		return null;
	}
	/**
	 * 删除文件
	 * @param file 需删除的文件
	 */
	public static void DeleteFile(File file){
		try {
			file.delete();
		} catch (Exception e) {
			HandleExp(e);
		}
	}

	/**
	 * 进行MD5加密
	 * 
	 * @param msg
	 *            加密前的字符串
	 * @return 加密后的字符串，errors返回空字符串
	 */
	public static String MakeMD5(String msg) {
		// Stays empty if hashing throws, so callers get "" on failure.
		StringBuffer strBUF = new StringBuffer();
		try {
			// 新建一个MD5加密类
			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] byteSource = msg.getBytes("UTF-8");

			byte[] byteTarget = md.digest(byteSource);

			// 把数组每一字节产生的16进制字符加入字符串
			for (int i = 0; i < byteTarget.length; i++) {
				// toHexString drops leading zeros, so a byte such as 0x0A gives "a". It is padded
				// to "0a", which makes every digest byte exactly two hex characters (32 for MD5).
				if (Integer.toHexString(0xFF & byteTarget[i]).length() == 1
						) {
					strBUF.append("0").append(
							Integer.toHexString(0xFF & byteTarget[i]));
				} else {
					strBUF.append(Integer.toHexString(0xFF & byteTarget[i])
					);
				}
			}

		} catch (Exception e) {
			HandleExp(e);
		}
		return strBUF.toString();
	}

	/**
	 * 将钱数的数字变成货币的格式
	 * 
	 * @param money
	 *            数字
	 * @return 带千分位符
	 */
	public static String getStringOfMoney(long money) {
		// Grouping follows the default locale. With comma grouping, 1234567 becomes "1,234,567".
		DecimalFormat nf = new DecimalFormat("###,###");
		String moneyOfString = nf.format(money);
		return moneyOfString;
	}

	/**
	 * 将Stream内容转换成String
	 * 
	 * @param stream
	 *            需转换的Stream
	 * @return 转换结果
	 */
	public static String ConvertFromStreamToString(InputStream stream) {
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// The stream is decoded with the platform default charset. readLine strips line
			// terminators, so "a\nb" comes back as "ab".
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(stream));
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			HandleExp(e);
		}
		return sb.toString();
	}


	/**
	 * 通用的参数属性转换为HTTP的POST参数
	 * 
	 * @param paramObj
	 *            通用的参数类
	 * @return 所有不为NULL的参数字段
	 */
	public static List<BasicNameValuePair> getParams(Object paramObj) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Class c = paramObj.getClass();
		// getFields returns only public fields, inherited ones included. Private or protected
		// fields of the parameter object are never sent.
		Field[] fields = c.getFields();

		for (Field f : fields) {
			try {
				Object o = f.get(paramObj);
				// Null-valued fields are skipped. Any other value is sent via toString, so a field
				// named page holding 2 becomes the pair page=2.
				if (null != o) {
					params.add(new BasicNameValuePair(f.getName(), o
							.toString()));
				}
			} catch (Exception e) {
				HandleExp(e);
			}
		}

		return params;

	}

	public static void HandleExp(Exception e) {
		e.printStackTrace();
	}

	/**
	 * 复制两个Stream
	 * 
	 * @param input
	 * @param output
	 */
	public static void CopyStream(InputStream input, OutputStream output) {
		// Errors are rethrown unchecked; neither stream is flushed or closed here.
		try {
			byte[] buffer = new byte[1024];
			int count = 0;
			// Only the count actually read is written, so short reads near the end of the input
			// copy correctly.
			while ((count = input.read(buffer, 0, 1024)) != -1) {
				output.write(buffer, 0, count);
			}
		} catch (Exception e) {
			HandleExp(e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 *            上下文信息
	 * @param edittext
	 *            输入框对象，获得焦点等应该只有这一个
	 */
	public static void hideSoftKeyboard(Context context, EditText edittext) {
		// "input_method" is the system service name for the input method manager. HIDE_NOT_ALWAYS
		// keeps the keyboard up if the user opened it explicitly.
		InputMethodManager m = ((InputMethodManager) context
				.getSystemService("input_method"));
		m.hideSoftInputFromWindow(edittext.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 获取Resource ID
	 * 
	 * @param context
	 *            上下文信息
	 * @param path
	 *            Resource ID路径
	 * @return 对应ID
	 */
	public static int getResourceIdentifier(Context context, String path) {
		// The path must start with ":type/name", so the full name reads like
		// "<package>:drawable/item5". With type and package passed as null, getIdentifier parses
		// both from that string, and it returns 0 when no resource matches.
		return context.getResources().getIdentifier(context.getPackageName()+path,
				null, null);
	}

	public static Bitmap getBitmapFromResource(Context context, int source) {
		return getBitmapFromResource(context, source, null);
	}

	public static Bitmap getBitmapFromResource(Context context, int source,
			BitmapFactory.Options op) {
		// Without caller options, decoding uses ARGB_4444 to halve memory per pixel compared with
		// ARGB_8888.
		if (null == op) {
			op = new BitmapFactory.Options();
			op.inPreferredConfig = Bitmap.Config.ARGB_4444;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				source, op);
		return bitmap;
	}
	
	public static Bitmap getBitmapFromPath(Context context, String path) {
		return getBitmapFromPath( context,  path, null);
	}
	
	public static Bitmap getBitmapFromPath(Context context, String path,
			BitmapFactory.Options op) {
		// Despite taking a path, this resolves it as a resource name through getResourceIdentifier
		// and decodes that resource; it does not read a file.
		Bitmap bitmap = getBitmapFromResource(
				context, getResourceIdentifier(context, path), op);
		return bitmap;
	}
	
	public static WeakReference<Bitmap> getBitmapFromAsset(Context context, String uri)
	{
		WeakReference<Bitmap> bitmap = null;
		InputStream in = null;
		try {
			in = context.getAssets().open(uri);
			// Only a weak reference is returned, so get() may yield null once the bitmap is
			// collected. If opening or decoding throws, the method returns null itself.
			bitmap = new WeakReference<Bitmap>(BitmapFactory.decodeStream(in));
		} catch (Exception e) {
			HandleExp(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					HandleExp(e);
				}
			}
		}
		return bitmap;
	}

	/**
	 * 执行按比例缩放图片操作
	 * 
	 * @param bitmap
	 *            待转换的图片对象
	 * @param scale
	 *            新图片的比例
	 * @return 缩放后的图片对象
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, float scale) {
		// Dimensions are truncated toward zero: 200x101 at scale 0.5 gives 100x50.
		int newWidth = (int) (bitmap.getWidth() * scale);
		int newHeight = (int) (bitmap.getHeight() * scale);

		Bitmap result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight,
				true);
		return result;
	}

	/**
	 * 标准的Option对话框以及留言对话框
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 * @param msgButton
	 */
	public static void openOptionsDialog(Context context, String title,
			String msg, String msgButton) {

		// The button listener is empty; the builder's default behaviour dismisses the dialog on
		// click.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(msgButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * 设定按钮的状态和图片
	 * 
	 * @param button
	 *            按钮
	 * @param context
	 *            上下文信息
	 * @param event
	 *            按钮的可用性
	 * @param image
	 *            图片的Resource ID
	 */
	public static void SetButtonState(Button button, Context context,
			boolean event, int image) {
		button.setEnabled(event);
		button.setBackgroundResource(image);
		button.refreshDrawableState();
	}

	/**
	 * 设定按钮点击和抬起后所使用的图片Resource ID
	 * 
	 * @param context
	 * @param view
	 * @param defaultbg
	 * @param downbg
	 */
	public static void SetTouchButtonBackground(Context context, View view,
			int defaultbg, int downbg) {
		view.setOnTouchListener(new buttonOntoutchListener(context, view,
				defaultbg, downbg));
	}

	/**
	 * Swaps a view's background between a pressed and a normal resource as touches arrive.
	 */
	static class buttonOntoutchListener implements View.OnTouchListener {
		Context context;
		View view;
		int defaultbg;
		int downbg;

		public buttonOntoutchListener(Context context, View view,
				int defaultbg, int downbg) {
			super();
			this.context = context;
			this.view = view;
			this.defaultbg = defaultbg;
			this.downbg = downbg;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN shows downbg. UP and CANCEL both restore defaultbg, so a drag off the
			// view that the system cancels still resets it.
			int eventaction = event.getAction();
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundResource(downbg);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				view.setBackgroundResource(defaultbg);
				break;
			}
			view.invalidate();
			// Returning false leaves the event unconsumed, so click listeners on the view still
			// fire.
			return false;

		}
	}

	public static String getMapUrl(ImageView imageView, double Latitude,
			double Longitude, int width, int height) {

		// Builds a static-map request centred on and marked at the given coordinates, at zoom 14
		// and with the requested pixel size.
		StringBuilder sb = new StringBuilder();
		sb
				.append("http://ditu.google.cn/staticmap?center=");
		sb.append(Latitude).append(",").append(Longitude);

		sb.append("&zoom=").append("14");

		sb.append("&format=jpg");

		sb.append("&markers=").append(Latitude).append(",").append(Longitude)
				.append(",").append("reda");

		sb.append("&maptype=roadmap");

		sb.append("&size=").append(width).append("x").append(height);
		sb.append("&key=YOUR_MAPS_API_KEY");

		sb.append("&sensor=false");
		String orderUrl = sb.toString();

		// The view is updated only when an image comes back. The URL is returned either way.
		Drawable cachedImage = AsyncImageLoader
				.loadImageFromUrl(orderUrl);

		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
		return orderUrl;
	}

	public static int getPropertyImage(Context context, String cid, String level) {
		return getResourceIdentifier(context, ":drawable/building" + cid + "_" + level);
	}
	
	public static int getPropertyCategoryImage(Context context, String cid) {
		return getResourceIdentifier(context, ":drawable/buildingicon" + cid);
	}

	public static int getItemImage(Context context, String res_id) {
		return getResourceIdentifier(context, ":drawable/item" + res_id);
	}

	public static Bitmap getActionImage(Context context, String res_id,
			BitmapFactory.Options op) {

		return BitmapFactory.decodeResource(context.getResources(),
				getResourceIdentifier(context, ":drawable/action" + res_id), op);
	}

	/**
	 * Recycles the bitmap only if the drawable is a BitmapDrawable with a live bitmap, then clears
	 * the view so it no longer draws the freed pixels.
	 */
	public static void recycle(ImageView imgview) {
		if (imgview != null) {
			BitmapDrawable drawable = (BitmapDrawable) imgview.getDrawable();
			if (null != drawable) {
				Bitmap bitmap = drawable.getBitmap();
				if (bitmap != null && false == bitmap.isRecycled())
					bitmap.recycle();
				imgview.setImageDrawable(null);
			}
		}
	}

	public static boolean isEmail(String strEmail) {
		String emailPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(emailPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	public static boolean isPhone(String str) {

		// Accepts 7 to 15 ASCII digits only: "1234567" matches, while "123456" and
		// "+8613800000000" do not.
		String PhonePattern = "^\\d{7,15}$";
		Pattern p = Pattern.compile(PhonePattern);
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	public static String getDateFormatString( int minutes )
	{
		String dateString = "";
		
		// The largest non-zero unit wins. 1500 minutes gives days=1 and the days suffix; 90 gives
		// remainhours=1 and the hours suffix; 0 or any negative input falls through to the "0
		// minutes" text.
		int hours = minutes / 60;
		
		int remainMinutes = minutes % 60;
		
		int days = hours / 24;
		
		int remainhours = hours % 24;
		
		if( days > 0 )
			dateString = String.valueOf(days)+ "天前";
		else if( remainhours > 0 )
			dateString =String.valueOf(remainhours)+ "小时前";
		else if( remainMinutes > 0 )
			dateString = String.valueOf(remainMinutes)+"分钟前";
		else if ( dateString.length() == 0 )
			dateString = "0分钟前";
			
		return dateString;
	}

	public static String getLeftTimeString( int minutes )
	{
		// Integer division truncates, so 119 minutes reports 1 hour.
		int hours = minutes / 60;
		return String.valueOf(hours)+"小时";
	}
	
	public static int scalePixel( Context context, int pix )
	{
		 // Converts density-independent units to pixels and rounds half up. At density 1.5, 3
		 // becomes (int)(4.5 + 0.5) = 5.
		 final float scale = context.getResources().getDisplayMetrics().density;
		 return (int) (pix * scale + 0.5f);
	}
	
	public static BitmapDrawable getZoneBackground( Activity activity )
	{
		 Calendar mCalendar = Calendar.getInstance();
		 
		 int res;
		 
		 // night from 18:00 until 06:59
		 if( mCalendar.get(Calendar.HOUR_OF_DAY) < 7 || mCalendar.get(Calendar.HOUR_OF_DAY) > 17)
			 res = R.drawable.zone_night;
		 else
			 res = R.drawable.zone_day;
		 
		 BitmapFactory.Options op = new BitmapFactory.Options();
		 op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		 // With inScaled and a target density of 160, the decoded bitmap is scaled from its
		 // resource density to 160 dpi. It is not scaled to the device density.
		 op.inTargetDensity = 160;
		 op.inScaled=true;
		 
		 BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), res,op ));
		 
		 return bitmapDrawable;
	}
	
	public static BitmapDrawable getHallDrawable( Activity activity, int drawable )
	{
		 BitmapDrawable bitmapDrawable = null;
		 
		 // A non-positive id is treated as no resource, and null is returned.
		 if( drawable > 0 )
		 {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			op.inTargetDensity = 160;
			op.inScaled=true;
			 
			 bitmapDrawable = new BitmapDrawable(BitmapFactory.decodeResource(activity.getResources(), drawable,op));
		 }
		 return bitmapDrawable;
	}
	
	public static Bitmap getActionFlowerIcon( Activity activity, int res )
	{
		int resourceIdentifier = getResourceIdentifier(activity, ":drawable/action"+ res);
		
		// A zero id means no drawable named ":drawable/action<res>" exists.
		if( resourceIdentifier == 0 )
			return null;
		
		 final float scale = activity.getResources().getDisplayMetrics().density;
		 
		 // The crop height depends on raw screen height in pixels: 370 for 480, 600 for 800, else
		 // 719. It is then multiplied by density. For example, 800 at density 1.5 keeps the bottom
		 // 900 px.
		 int defaltHeight = 719;
		 int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		 
		 if( screenHeight == 480)
		 {
			 defaltHeight = 370;
		 }
		 else if( screenHeight == 800 )
		 {
			 defaltHeight = 600;
		 }
		 
		 defaltHeight = (int) (defaltHeight * scale);
		 
		 BitmapFactory.Options op = new BitmapFactory.Options();
		 op.inPreferredConfig = Bitmap.Config.RGB_565;
		 
		 Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceIdentifier, op);
		 
		 // keep only the bottom part of the image
		 Bitmap result =  Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - defaltHeight, bitmap.getWidth(), defaltHeight);
		 
		 // The full decode is freed once the crop exists, unless the crop is the same bitmap.
		 if (result != bitmap)
			 bitmap.recycle();
		 
		 return result;
	}

	public static void cleanup(List<ImageView> list) {
		
		for( ImageView imageView : list )
		{
			if(null != imageView )
			{
				// Each drawable is cast to BitmapDrawable. The view is detached from the bitmap
				// before the bitmap is recycled, so it is never drawn in a recycled state.
				Bitmap t = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
				imageView.setImageDrawable(null);
				if (false == t.isRecycled())
					t.recycle();
			}
		}
		System.gc();
	}
	
	public static List<Integer> getIntID(String str){
		// Input of length 0 or 1 returns null instead of a list. "7" gives null, while "7;8" gives
		// [7, 8]; any non-integer piece throws NumberFormatException.
		if(str.length()>1){
		List<Integer> items = new ArrayList<Integer>();
		String[] s = str.split("\\;");
		for(int i=0;i<s.length;i++){
			items.add(Integer.parseInt(s[i]));
		}
		return items;
		}
		else
			return null;
	}
	
	/**
	 * Returns two lists: the first holds text inside braces, the second holds the text after each
	 * closing brace.
	 */
	public static List<List<String>> getNotificationText(String str){
		
		List<List<String>> strList = new ArrayList<List<String>>();
		List<String> a = new ArrayList<String>();
		List<String> c = new ArrayList<String>();
		
		// a: text inside {...}, c: text between } and the next { or the end
		for( int from = 0;from<str.length();from++){
			for(int end = from;end<str.length();end++){
				if(( str.charAt(from) == '{' ) && (str.charAt(end) == '}')){
					String b = str.substring(from+1, end);
					a.add(b);
					break;
				}
				else if(( str.charAt(from) == '}' ) && (str.charAt(end) == '{')){
					String b = str.substring(from+1, end);
					c.add(b);
					break;
				}
				else if(( str.charAt(from) == '}' ) && end == str.length()-1){
					String b = str.substring(from+1,end+1);
					c.add(b);
					break;
				}
			}
		}
		strList.add(a);
		strList.add(c);
		return strList;
		
	}
	
	public static boolean isNumeric(String str){ 
	// The empty string also matches "\d*", so isNumeric("") returns true.
	boolean result = str.matches("\\d*");
	return result; }
	
}

/*
 * Static helpers for user messages, a spinner dialog, blocking HTTP GET, date formatting and
 * bullet placement. showMessage and showError share one path: it logs the text, then shows either
 * a toast or, when a close callback is given, an alert dialog. httpGETasString builds on
 * httpGETasByteArray, which grows its buffer through resizeArray.
 */
package si.cylelin.androidutils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class Util 
{
	public static final String 	_LOGKEY = "si.cylelin.androidutils";
	
	
	/**
	 * Messages go through showError, so they are also logged at error level.
	 */
	public static void showMessage(Context context, String message)
	{
		showError(context, message);
	}

	public static void showMessage(Context context, String error, DialogClosedEvent dialogClosedEvent)
	{
		showError(context, error, dialogClosedEvent);
	}
	
	public static void showError(final Context context, final String error)
	{
		showError(context, error, null);
	}
	
	public static void showError(final Context context, final String error, final DialogClosedEvent dialogClosedEvent)
	{
		try
		{
			Log.e(Util._LOGKEY, "showError(), message: " + error);
			
			// With no callback a toast is enough; a callback needs a dialog whose OK button can
			// report the close.
			if (dialogClosedEvent == null)
			{
				Toast.makeText(context, error, Toast.LENGTH_LONG).show();
			}
			else
			{
				AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle(context.getApplicationContext().getApplicationInfo().loadLabel(context.getPackageManager()));
				alertDialog.setMessage(error);
				
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						if (dialogClosedEvent != null)
							dialogClosedEvent.onDialogClosed();
					}
				});
				alertDialog.show();
			}
		}
		catch(Exception ex)
		{
			// A failure to show the message is logged rather than thrown to the caller.
			Log.e(Util._LOGKEY, "showError failed... the error message was: " + error + " exception: " + ex.getMessage());
		}
	}
	
	public  interface DialogClosedEvent
	{
		void onDialogClosed();
	}

	/**
	 * Returns the dialog unshown; the caller shows and dismisses it.
	 */
	public static Dialog createSpinnerDialog(Context context)
	{
		Dialog result = new Dialog(context, R.style.noTitle);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ProgressBar spinnerView = new ProgressBar(context);
		spinnerView.setIndeterminate(true);

		final float scale = context.getResources().getDisplayMetrics().density;
		// The 10 dip margin is converted to pixels through the screen density; for example,
		// density 1.5 gives 15 px.
		int spinnerDialogMarginsPixels = (int) (10 * scale);
		
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		llParams.setMargins(spinnerDialogMarginsPixels, spinnerDialogMarginsPixels, spinnerDialogMarginsPixels, spinnerDialogMarginsPixels);
		linearLayout.addView(spinnerView, llParams);
		
		result.setContentView(linearLayout, params);
		
		return result;
	}

	/**
	 * @throws IOException - even in case of http 500. If you want to obtain the 
	 * response anyway (for example json error message), look at the exception message.
	 */
	public static String httpGETasString(URL url) throws IOException
	{
		byte[] data = httpGETasByteArray(url);
		// The bytes are decoded with the platform default charset.
		return new String(data, 0, data.length);
	}

	public static byte[] httpGETasByteArray(URL url) throws IOException
	{
		// Performs network I/O synchronously, so on Android it is run off the UI thread, for
		// example through CallAsync.
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.setUseCaches(false); //NOPMD

		conn.setRequestMethod("GET");
		InputStream responseStream = null;
		// Statuses of 400 and above carry their body on the error stream rather than the input
		// stream.
		if (conn.getResponseCode() < 400)
			responseStream = conn.getInputStream();
		else
			responseStream = conn.getErrorStream();
		// An error answer without a body has no error stream; its status text becomes the message.
		if (responseStream == null)
			throw new IOException(conn.getResponseMessage());

		byte[] result = new byte[0];
		byte[] buf = new byte[1024];
		int readAmount = responseStream.read(buf);
		// Each chunk grows result by exactly its size and is copied to the end. For example, reads
		// of 1024 and 500 bytes leave a 1524-byte array. The loop ends when read returns -1 at end
		// of stream, or 0.
		while (readAmount > 0)
		{
			result = (byte[])Util.resizeArray(result, result.length + readAmount);
			System.arraycopy(buf, 0, result, result.length - readAmount, readAmount);
			readAmount = responseStream.read(buf);
		}
		responseStream.close();

		// For error statuses, the whole body, decoded with the default charset, becomes the
		// exception message.
		if (conn.getResponseCode() >= 400)
			throw new IOException(new String(result));

		return result;
	}
	
	/**
	 * increases the size of the array to newSize, new items will get default values, old ones will be preserved
	 */
	private static Object resizeArray(Object oldArray, int newSize)
	{
		int oldSize = java.lang.reflect.Array.getLength(oldArray);
		Class<?> elementType = oldArray.getClass().getComponentType();
		Object newArray = java.lang.reflect.Array.newInstance(elementType,  newSize);

		// Taking the minimum also lets the array shrink, keeping only the leading elements.
		int preserveLength = Math.min(oldSize, newSize);

		if (preserveLength > 0)
			System.arraycopy(oldArray, 0, newArray, 0, preserveLength);

		return newArray;
	}

	public static String prettyPrintCalendar(Calendar calendar) 
	{
		// Calendar.MONTH is zero-based, hence the + 1. No field is zero-padded, so 5 March 2020 at
		// 9:05 prints as "2020-3-5 9:5".
		return "" + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
	}

	public static void positionBullet(ImageView bullet, TextView textForBullet)
	{
		String textContents = textForBullet.getText().toString();
		
		Rect textBounds = new Rect();
		// Measures at most the first 10 characters; an empty text gives zero-height bounds.
		textForBullet.getPaint().getTextBounds(textContents, 0, Math.min(10, textContents.length()), textBounds);
		Paint.FontMetrics fontMetrics = textForBullet.getPaint().getFontMetrics();
		// The gap between the font's top line and the top of the measured glyphs; for example, a
		// top of -20 and glyphs 14 px tall give 20 - 14 = 6.
		int pixelsAboveText = Math.abs(Math.round(fontMetrics.top)) - textBounds.height();
		// Holds half the bullet's intrinsic height. The drawable must be a BitmapDrawable, or the
		// cast throws.
		int bulletHeight = ((BitmapDrawable)bullet.getDrawable()).getIntrinsicHeight() / 2;
		// The top padding lines the bullet's middle up with the middle of the measured glyphs.
		// With the numbers above and a 10 px bullet, it is 7 + 6 - 5 = 8 px.
		bullet.setPadding(0, textBounds.height() / 2 + pixelsAboveText - bulletHeight, 0, 0);
		bullet.setScaleType(ImageView.ScaleType.CENTER);
	}
}

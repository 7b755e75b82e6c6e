/*
 * Checks Util's helpers. A message is a long toast when no callback is given, and otherwise an
 * alert dialog whose OK button runs the callback. It also covers the spinner dialog, HTTP GET into
 * bytes or a string against a local HttpServer, calendar formatting, and positionBullet's padding.
 * Native graphics mode gives real font metrics and bitmap sizes, which the bullet check depends
 * on.
 */
package si.cylelin.androidutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valvinex.stagediver.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void messagesShowAToastOrADialogWhoseOkCallsBack() {
		Util.showError(activity, "No network");
		assertEquals("No network", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		Util.showMessage(activity, "Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		final int[] closed = new int[1];
		// With a callback the message becomes a dialog; the callback runs only after OK is clicked
		// and the main looper is idled.
		Util.showError(activity, "Enter a name", () -> closed[0]++);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Enter a name", shadowOf(dialog).getMessage());
		assertEquals(0, closed[0]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, closed[0]);
		Util.showMessage(activity, "Done", () -> closed[0]++);
		assertEquals("Done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Of the four calls, only the two without a callback made toasts.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void spinnerDialogShowsAnIndeterminateProgressBar() {
		Dialog dialog = Util.createSpinnerDialog(activity);
		dialog.show();
		assertTrue(ShadowDialog.getLatestDialog() == dialog && dialog.isShowing());
		ViewGroup content = dialog.findViewById(android.R.id.content);
		// The progress bar is the first child of the first child of the dialog's content frame.
		ProgressBar spinner = (ProgressBar) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(spinner.isIndeterminate());
	}

	@Test
	public void httpGetReadsTheBodyAndAnErrorAnswerThrowsWithItsBody() throws Exception {
		final byte[] big = new byte[3000];
		for (int i = 0; i < big.length; i++) {
			// Since 7 and 256 share no factor, (i*7) cycles through every byte value, so a text
			// round trip or a lost chunk breaks the comparison.
			big[i] = (byte) (i * 7);
		}
		final String error = "{\"Message\":\"Session expired\"}";
		// Port 0 lets the system pick a free loopback port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/empty")) {
				// Length -1 sends the 503 with no body, so the expected message is the status's
				// standard reason phrase.
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			// /big answers with the byte pattern, /fail with the JSON error at status 500, and any
			// other path with "top ten" at 200.
			byte[] body = path.equals("/big") ? big : path.equals("/fail") ? error.getBytes() : "top ten".getBytes();
			exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			assertArrayEquals(big, Util.httpGETasByteArray(new URL(base + "/big")));
			assertEquals("top ten", Util.httpGETasString(new URL(base + "/text")));
			try {
				Util.httpGETasString(new URL(base + "/fail"));
				fail();
			} catch (IOException ex) {
				// An error status with a body raises IOException whose message is that body
				// verbatim.
				assertEquals(error, ex.getMessage());
			}
			try {
				Util.httpGETasByteArray(new URL(base + "/empty"));
				fail();
			} catch (IOException ex) {
				assertEquals("Service Unavailable", ex.getMessage());
			}
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void prettyPrintCalendar() {
		// No zero padding is used: 09:05 on the fifth prints as 9:5 and day 5, and the zero-based
		// Calendar.MARCH (2) appears as 3.
		assertEquals("2020-3-5 9:5", Util.prettyPrintCalendar(new GregorianCalendar(2020, Calendar.MARCH, 5, 9, 5)));
		assertEquals("2011-12-31 23:59", Util.prettyPrintCalendar(new GregorianCalendar(2011, Calendar.DECEMBER, 31, 23, 59)));
	}

	@Test
	public void positionBulletCentresTheBulletOnTheTextsGlyphs() {
		ImageView bullet = new ImageView(activity);
		bullet.setImageResource(R.drawable.btn1_next);
		TextView text = new TextView(activity);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
		text.setText("TIME LIMIT REACHED");
		// positionBullet must leave the bullet centred, not scaled, with top padding only.
		Util.positionBullet(bullet, text);
		assertEquals(ImageView.ScaleType.CENTER, bullet.getScaleType());
		Rect glyphs = new Rect();
		text.getPaint().getTextBounds("TIME LIMIT", 0, 10, glyphs);
		Paint.FontMetrics metrics = text.getPaint().getFontMetrics();
		// The bullet's middle sits at the glyphs' middle, measured from the top of the line.
		float glyphMiddle = -metrics.top + glyphs.top + glyphs.height() / 2f;
		assertEquals(glyphMiddle, bullet.getPaddingTop() + bullet.getDrawable().getIntrinsicHeight() / 2f, 1f);
		assertTrue(bullet.getPaddingTop() > 0);
		assertEquals(0, bullet.getPaddingLeft() + bullet.getPaddingRight() + bullet.getPaddingBottom());
		// Text shorter than ten letters, with glyphs as tall, puts the bullet at the same height.
		int padding = bullet.getPaddingTop();
		text.setText("NEW");
		Util.positionBullet(bullet, text);
		assertEquals(padding, bullet.getPaddingTop());
	}
}

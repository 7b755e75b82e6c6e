/*
 * Checks the custom button views and font handling. BitmapButton swaps among normal, pressed and
 * disabled images as touches enter, leave, release or cancel, scales its image to its laid-out
 * size, and draws its text centred in a per-state colour. NinePatchBitmapButton swaps backgrounds
 * the same way, and ButtonEx applies one shared asset font to views created after it is set.
 * Images are compared by pixels: shows() against a freshly decoded resource, colourOf() by a
 * drawable's centre pixel, and boundsOf() by the box of exact-colour pixels.
 */
package si.cylelin.androidutils.customviews;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.valvinex.stagediver.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	static void touch(View view, int action, float x, float y) {
		// Events carry times 0 and go straight to the view in its own coordinates; each is
		// recycled after dispatch.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The colour in the middle of a drawable drawn at 60x40. */
	static int colourOf(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 60, 40);
		drawable.draw(new Canvas(bitmap));
		// (30, 20) is the centre of the 60x40 bitmap.
		return bitmap.getPixel(30, 20);
	}

	private boolean shows(BitmapButton button, int drawableId) {
		Bitmap shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
		// sameAs compares size, config and every pixel, so a rescaled or different image fails the
		// check.
		return shown.sameAs(BitmapFactory.decodeResource(activity.getResources(), drawableId));
	}

	@Test
	public void bitmapButtonSwapsImagesAndClicksOnlyOnAReleaseInside() {
		BitmapButton button = new BitmapButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.normalImage, "@drawable/btn1_next")
				.addAttribute(R.attr.pressedImage, "@drawable/btn2_next")
				.addAttribute(R.attr.disabledImage, "@drawable/btn1_prev").build());
		List<View> clicks = new ArrayList<>();
		button.setOnClickListener(clicks::add);
		// Bounds are 0 to 40 both ways: down at (20,20) presses; x 60 is outside and falls back to
		// normal; (30,30) presses again; up at y 45 is outside, so there is no click.
		button.layout(0, 0, 40, 40);
		assertTrue(shows(button, R.drawable.btn1_next));
		touch(button, ACTION_DOWN, 20, 20);
		assertTrue(shows(button, R.drawable.btn2_next));
		touch(button, ACTION_MOVE, 60, 20);
		assertTrue(shows(button, R.drawable.btn1_next));
		touch(button, ACTION_MOVE, 30, 30);
		assertTrue(shows(button, R.drawable.btn2_next));
		touch(button, ACTION_UP, 20, 45);
		assertTrue(shows(button, R.drawable.btn1_next) && clicks.isEmpty());
		touch(button, ACTION_DOWN, 20, 20);
		// A release at exactly (40,40), on the right and bottom edge, still counts as inside and
		// clicks.
		touch(button, ACTION_UP, 40, 40);
		assertEquals(Arrays.asList(button), clicks);
		touch(button, ACTION_DOWN, 20, 20);
		// Cancel clears the pressed image without clicking.
		touch(button, ACTION_CANCEL, 20, 20);
		assertTrue(shows(button, R.drawable.btn1_next) && clicks.size() == 1);

		// Disabled, the button shows its own image and ignores a full tap; enabling it restores
		// the normal image.
		button.setEnabled(false);
		assertTrue(shows(button, R.drawable.btn1_prev));
		touch(button, ACTION_DOWN, 20, 20);
		touch(button, ACTION_UP, 20, 20);
		assertTrue(shows(button, R.drawable.btn1_prev) && clicks.size() == 1);
		button.setEnabled(true);
		assertTrue(shows(button, R.drawable.btn1_next));
	}

	/** Bounds of the pixels of the given colour: left, top, right, bottom; or null. */
	private static int[] boundsOf(Bitmap bitmap, int colour) {
		int[] b = null;
		// Scans every pixel and widens the box on each exact match, so antialiased edge pixels of
		// another shade are left out.
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == colour) {
					b = b == null ? new int[] {x, y, x, y}
							: new int[] {Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y)};
				}
			}
		}
		return b;
	}

	@Test
	public void bitmapButtonScalesToItsSizeAndDrawsItsTextCentred() {
		BitmapButton button = new BitmapButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.normalImage, "@drawable/btn1_next")
				.addAttribute(R.attr.pressedImage, "@drawable/btn2_next")
				.addAttribute(R.attr.scaleBitmap, "true")
				.addAttribute(R.attr.text, "GO")
				.addAttribute(R.attr.fontName, "Bevan.ttf")
				.addAttribute(R.attr.textSize, "40px")
				.addAttribute(R.attr.textColor, "#00ff00")
				.addAttribute(R.attr.textColorPressed, "#0000ff").build());
		// With scaleBitmap the image is stretched to 160x100, and the centre of the green text's
		// box must fall within 2 px of (80, 50).
		button.layout(0, 0, 160, 100);
		Bitmap shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth());
		assertEquals(100, shown.getHeight());
		int[] text = boundsOf(shown, Color.GREEN);
		assertEquals(80, (text[0] + text[2]) / 2f, 2);
		assertEquals(50, (text[1] + text[3]) / 2f, 2);
		// Pressing redraws the text in blue, so no green pixel remains.
		touch(button, ACTION_DOWN, 20, 20);
		shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
		assertTrue(boundsOf(shown, Color.BLUE) != null && boundsOf(shown, Color.GREEN) == null);
		// Without a disabled image, a disabled button shows none.
		button.setEnabled(false);
		assertNull(((BitmapDrawable) button.getDrawable()).getBitmap());
	}

	@Test
	public void bitmapButtonDisabledBeforeLayoutShowsItsDisabledImageWithDescenderOnlyText() {
		BitmapButton button = new BitmapButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.normalImage, "@drawable/btn1_next")
				.addAttribute(R.attr.disabledImage, "@drawable/btn1_prev")
				.addAttribute(R.attr.scaleBitmap, "true")
				.addAttribute(R.attr.text, "jpg")
				.addAttribute(R.attr.textColorDisabled, "#ff00ff").build());
		// Disabled before any layout, the button must still show its disabled image at the
		// laid-out 160 px width once layout happens.
		button.setEnabled(false);
		button.layout(0, 0, 160, 100);
		Bitmap shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth());
		// "jpg" has only x-height letters and descenders, yet the magenta ink's vertical middle
		// must still be within 3 px of 50.
		int[] text = boundsOf(shown, Color.MAGENTA);
		assertEquals(50, (text[1] + text[3]) / 2f, 3);
	}

	@Test
	public void ninePatchButtonShowsPressedOnDownAndClicksOnlyOnAReleaseInside() {
		NinePatchBitmapButton button = new NinePatchBitmapButton(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.normalImage, "@drawable/btn_red")
				.addAttribute(R.attr.pressedImage, "@drawable/btn_grey").build());
		// Reference colours come from the raw drawables drawn the same way, so the checks need no
		// fixed colour values.
		int red = colourOf(activity.getDrawable(R.drawable.btn_red));
		int grey = colourOf(activity.getDrawable(R.drawable.btn_grey));
		List<View> clicks = new ArrayList<>();
		button.setOnClickListener(clicks::add);
		button.layout(0, 0, 120, 40);
		assertEquals(red, colourOf(button.getBackground()));
		touch(button, ACTION_DOWN, 10, 10);
		assertEquals(grey, colourOf(button.getBackground()));
		// x 130 is past the 120 px width, so this release restores red without a click; the later
		// release at (100,30) is inside and clicks.
		touch(button, ACTION_UP, 130, 10);
		assertTrue(colourOf(button.getBackground()) == red && clicks.isEmpty());
		touch(button, ACTION_DOWN, 10, 10);
		touch(button, ACTION_UP, 100, 30);
		assertEquals(red, colourOf(button.getBackground()));
		assertEquals(Arrays.asList(button), clicks);
		touch(button, ACTION_DOWN, 10, 10);
		touch(button, ACTION_CANCEL, 10, 10);
		assertTrue(colourOf(button.getBackground()) == red && clicks.size() == 1);
	}

	private float widthIn(Typeface typeface) {
		Paint paint = new Paint();
		paint.setTextSize(50);
		paint.setTypeface(typeface);
		// The width of a fixed string at size 50 serves as a fingerprint of the typeface.
		return paint.measureText("Itak Dajver");
	}

	@Before
	@After
	public void forgetTheSharedButtonFont() throws Exception {
		Field font = ButtonEx.class.getDeclaredField("sFont");
		font.setAccessible(true);
		font.set(null, null);
	}

	@Test
	public void fontViewsUseTheirAssetFontAndTextViewExShowsHtml() {
		float bevan = widthIn(Typeface.createFromAsset(activity.getAssets(), "Bevan.ttf"));
		// Created before setFontName, this button must keep a typeface of a different width, so
		// the font reaches only later views.
		ButtonEx earlier = new ButtonEx(activity, null);
		ButtonEx.setFontName(activity, "Bevan.ttf");
		View menu = activity.getLayoutInflater().inflate(R.layout.main, null);
		ButtonEx play = menu.findViewById(R.id.playButton);
		assertEquals(bevan, widthIn(play.getTypeface()), 0.01f);
		// Both buttons hold the same Typeface instance, so the asset font is shared rather than
		// loaded per view.
		assertSame(play.getTypeface(), ((TextView) menu.findViewById(R.id.highscoresButton)).getTypeface());
		assertNotEquals(bevan, widthIn(earlier.getTypeface()), 0.01f);

		TextView title = menu.findViewById(R.id.mainTitle);
		assertEquals(bevan, widthIn(title.getTypeface()), 0.01f);
		Spanned text = (Spanned) title.getText();
		assertEquals("Itak Dajver", text.toString());
		ForegroundColorSpan[] colours = text.getSpans(0, 4, ForegroundColorSpan.class);
		// The first four characters carry a foreground colour span, so the title is styled text
		// rather than plain.
		assertEquals(0xffe2001a, colours[0].getForegroundColor());
	}
}

/*
 * Checks the QR screen reached through saveNames. The image in QRCodeView is read back with ZXing,
 * Base64-decoded and compared with the expected comma-separated text. Separate runs check bitmap
 * width and topmarginqr visibility on phone and xlarge. A landscape phone run checks that the
 * layout turns horizontal and that the code still decodes.
 */
package com.torlelio.chargecube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class QRFragmentTest {

    /**
     * Assumes the view's drawable is a BitmapDrawable; any other drawable fails the test with a
     * ClassCastException.
     */
    private static Bitmap qrBitmap(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.QRCodeView)).getDrawable()).getBitmap();
    }

    private static void assertCodeIsCurrent(MainActivity activity) throws Exception {
        Bitmap bitmap = qrBitmap(activity);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies every ARGB pixel row by row, with stride equal to the width, into the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer reduces luminance to black and white; if no code is found, decode throws
        // and the test fails through its throws clause.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The QR payload is Base64 without line breaks, and its bytes are read as UTF-8.
        String decoded = new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
        // Minute resolution: year, month, day, hour and minute with no separators, twelve digits
        // in all.
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        // Read once, so both candidate stamps come from the same instant, 60000 ms being exactly
        // one minute.
        long now = System.currentTimeMillis();
        // Expected text: fixed label, first and last name joined by a space, DEVICE_ID, then the
        // minute stamp, all comma-separated.
        String prefix = "Torlelio Charge Center,Ada Lovelace," + MainActivityTest.DEVICE_ID + ",";
        // The minute may have turned between the screen's resume and this line.
        assertTrue(decoded, decoded.equals(prefix + minute.format(new Date(now)))
                || decoded.equals(prefix + minute.format(new Date(now - 60000))));
    }

    @Test
    public void qrCodeCarriesNameDeviceIdAndMinuteOnPhone() throws Exception {
        MainActivity activity = MainActivityTest.saveNames("Ada", "Lovelace").get();
        assertCodeIsCurrent(activity);
        // Phone runs expect a 750-pixel-wide code.
        assertEquals(750, qrBitmap(activity).getWidth());
        // The top margin view is shown on phone runs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topmarginqr).getVisibility());
    }

    @Test
    public void showsSavedNameAndVersion() {
        MainActivity activity = MainActivityTest.saveNames("Ada", "Lovelace").get();
        assertEquals("Ada Lovelace", ((TextView) activity.findViewById(R.id.qr_val)).getText().toString());
        assertEquals("V 1.0", ((TextView) activity.findViewById(R.id.versionNo)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletGetsSmallerCodeWithoutTopMargin() {
        MainActivity activity = MainActivityTest.saveNames("Ada", "Lovelace").get();
        // xlarge runs expect a 280-pixel code instead of 750.
        assertEquals(280, qrBitmap(activity).getWidth());
        assertEquals(View.GONE, activity.findViewById(R.id.topmarginqr).getVisibility());
    }

    @Test
    @Config(qualifiers = "land")
    public void phoneInLandscapeShowsLandscapeLayoutWithReadableCode() throws Exception {
        MainActivity activity = MainActivityTest.saveNames("Ada", "Lovelace").get();
        // The root view of whatever fragment sits in the container; the cast fails if it is not a
        // LinearLayout.
        LinearLayout root = (LinearLayout) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Horizontal orientation is what identifies the landscape layout here.
        assertEquals(LinearLayout.HORIZONTAL, root.getOrientation());
        // The code must still decode in this layout.
        assertCodeIsCurrent(activity);
    }
}

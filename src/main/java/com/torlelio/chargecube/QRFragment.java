/*
 * Shows a QR code built from the stored user name, the device's ANDROID_ID, a fixed identifier
 * string and a minute-resolution timestamp. onAttach keeps the host activity. onCreateView picks a
 * layout by screen size and orientation, sizes the text, sets the static QR edge length and draws
 * a first code. onResume redraws the code with a fresh timestamp. The payload is comma-joined,
 * Base64-encoded by base64Data and rendered to a Bitmap with ZXing by TextToImageEncode, reading
 * the name and version that the home screen stored in the "shrp" preferences.
 */
package com.torlelio.chargecube;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class QRFragment extends Fragment {
    MainActivity myContext;
    SharedPreferences shrp_sharedpreferences;
    TextView txtv_value, txtv_logo, txtv_version, txtv_transperent_button;
    String str_version_number;
    /**
     * Static, so these values are shared by every instance of this class; homeFragment declares
     * its own separate fields with the same names.
     */
    public static String str_name, str_uuid, str_dateformat, str_torlelio_identifier;
    ImageView qrView , ivw_transperent ;
    Bitmap bitmap;
    LinearLayout qrLayout;
    static int counter;
    Fragment blankFragment;
    TextView topmarginQR;
    /**
     * Edge length in pixels passed to the encoder; it is 0 until onCreateView sets it, so
     * TextToImageEncode must not run before that.
     */
    public static int QRcodeWidth = 0 ;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here.
        myContext = (MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the "repeat" flag that homeFragment checks (greater than 0) before restoring
        // draft names, so draft restore is off once this screen resumes.
        SharedPreferences.Editor edt = shrp_sharedpreferences.edit();
        edt.putInt("repeat", 0);
        edt.commit();

        // Twelve digits (year, month, day, hour, minute), so the payload changes at most once a
        // minute on each resume.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        str_dateformat = sdf.format(new Date());

        str_uuid = Settings.Secure.getString(myContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Example payload before encoding: identifier + "," + "A B" + "," + the ANDROID_ID + "," +
        // the 12-digit stamp; name parts are not escaped, so a comma in a name adds a field.
        String converted_data = base64Data(str_torlelio_identifier + "," + str_name + "," + str_uuid + "," + str_dateformat);
        try {

            // A WriterException leaves the previous image in place; a null result from an
            // IllegalArgumentException clears the image view instead.
            bitmap = TextToImageEncode(converted_data);
            qrView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        // Tablets always use the portrait layout; only phones switch to the landscape layout.
        if(!isTablet(myContext)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                view = inflater.inflate(R.layout.fragment_qr_landscape,
                        container, false);
            }else{

                view = inflater.inflate(R.layout.fragment_qr,
                        container, false);
            }

        }else{
            view = inflater.inflate(R.layout.fragment_qr,
                    container, false);
        }


        //Sharedpref
        shrp_sharedpreferences = myContext.getSharedPreferences("shrp", Context.MODE_PRIVATE);

        TextView holdScreen = view.findViewById(R.id.holdScreen);
        TextView removeBattery = view.findViewById(R.id.removeBattery);
        TextView returnBattery = view.findViewById(R.id.returnBattery);
        TextView batteryPack = view.findViewById(R.id.batterypack);
        TextView acPower = view.findViewById(R.id.acpower);

        txtv_version = view.findViewById(R.id.versionNo);
        txtv_value = view.findViewById(R.id.qr_val);
        qrView = view.findViewById(R.id.QRCodeView);
        qrLayout = view.findViewById(R.id.textLayout);
        txtv_logo = view.findViewById(R.id.logo);

        // Must be set before any payload is built, since both draws read this static.
        str_torlelio_identifier = "Torlelio Charge Center";

        topmarginQR = view.findViewById(R.id.topmarginqr);
        Typeface.createFromAsset(
                myContext.getAssets(), "SanFranciscoDisplay_Regular.otf");

        Typeface.createFromAsset(
                myContext.getAssets(), "SanFranciscoDisplay_Bold.otf");
        // setTextSize(float) takes sp units, while the logo width and height of 80 and 40 are raw
        // pixels.
        if(isTablet(myContext)) {
            holdScreen.setTextSize(15);
            removeBattery.setTextSize(15);
            returnBattery.setTextSize(15);
            batteryPack.setTextSize(15);
            acPower.setTextSize(15);
            txtv_version.setTextSize(15);
            txtv_value.setTextSize(15);
            LinearLayout.LayoutParams logo_params = (LinearLayout.LayoutParams) txtv_logo.getLayoutParams();
            logo_params.height = 40;
            logo_params.width = 80;
            txtv_logo.setLayoutParams(logo_params);
        }else{
            holdScreen.setTextSize(12);
            removeBattery.setTextSize(12);
            returnBattery.setTextSize(12);
            batteryPack.setTextSize(12);
            acPower.setTextSize(12);
            txtv_version.setTextSize(12);
            txtv_value.setTextSize(12);

        }

        // 280 px on large screens, 750 px on phones; TextToImageEncode also hard-codes these two
        // values as the row stride.
        if(isTablet(myContext)){
            QRcodeWidth = 280;
        }else {
            QRcodeWidth = 750;
        }
        if(isTablet(myContext)) {
            // Takes the params of the text layout, gives them an 80 px top margin and assigns them
            // to the QR image, so both views now hold the same params object.
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) qrLayout.getLayoutParams();
            mLayoutParams.setMargins(0, 80, 0, 0);
            qrView.setLayoutParams(mLayoutParams);
            topmarginQR.setVisibility(View.GONE);
        }else{
            topmarginQR.setVisibility(View.VISIBLE);
        }
        // Missing keys default to "", so with nothing saved the displayed name is a single space.
        String fname1 = shrp_sharedpreferences.getString("fname", "");
        String lname1 = shrp_sharedpreferences.getString("lname", "");

        str_uuid = Settings.Secure.getString(myContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The home screen stores this as "V " followed by the package versionName.
        str_version_number = shrp_sharedpreferences.getString("version", "");
        txtv_version.setText(str_version_number);
        txtv_value.setText(fname1 + " " + lname1);
        str_name = fname1 + " " + lname1 ;

        String converted_data = base64Data(str_torlelio_identifier + "," + str_name + "," + str_uuid + "," + str_dateformat);
        try {

            bitmap = TextToImageEncode(converted_data);
            qrView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Encodes the UTF-8 bytes with NO_WRAP, so the result has no line breaks; for example "ab"
     * becomes "YWI=". On an encoding exception it returns "".
     */
    public String base64Data(String data) {

        String base64 = "";
        try {
            byte[] outputByte = data.getBytes("UTF-8");
            base64 = Base64.encodeToString(outputByte, Base64.NO_WRAP);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Encodes Value as a square QR matrix of QRcodeWidth pixels with a one-module quiet zone, then
     * paints each cell black or white from the color resources. Returns null when the encoder
     * rejects the input with IllegalArgumentException; a WriterException propagates to the caller.
     */
    Bitmap TextToImageEncode(String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {

            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 1);
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    QRcodeWidth, QRcodeWidth,
                    hints
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        // One ARGB int per pixel in row-major order, so cell (x, y) sits at y * width + x.
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        int col_black = getResources().getColor(R.color.QRCodeBlackColor);
        int col_white = getResources().getColor(R.color.QRCodeWhiteColor);

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Row start index; with a width of 750, row 2 begins at index 1500.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        col_black : col_white;
            }
        }
        // ARGB_4444 uses 2 bytes per pixel, so a 750 x 750 code takes about 1.1 MB.
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);
        // The stride of 280 or 750 matches the row length of pixels only when the matrix width
        // equals the QRcodeWidth that onCreateView chose for the same screen class.
        if(isTablet(myContext)) {
            bitmap.setPixels(pixels, 0, 280, 0, 0, bitMatrixWidth, bitMatrixHeight);
        }else{
            bitmap.setPixels(pixels, 0, 750, 0, 0, bitMatrixWidth, bitMatrixHeight);
        }
        return bitmap;
    }

    public boolean isTablet(Context context) {
        // Large or xlarge counts as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Masking with SCREENLAYOUT_SIZE_MASK isolates the size bits from the other flags packed
        // into screenLayout; small and normal screens return false.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

}

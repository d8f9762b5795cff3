/*
 * Collects a first and last name, saves them to the "shrp" preferences, then replaces itself with
 * QRFragment in the activity's container. Once "added" is true, the fields show the saved names
 * read-only and the generate button is hidden. Before that, every keystroke copies the text into
 * "fnameondel"/"lnameondel". onSaveInstanceState and onConfigurationChanged set "repeat" to 1, so
 * the next onCreateView refills the fields from those drafts; onResume here and in QRFragment
 * reset it to 0 after onCreateView has read it. The retained instance and the saved Bundle also
 * carry the typed names across recreation.
 */
package com.torlelio.chargecube;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class homeFragment extends Fragment {
    EditText etxt_firstname, etxt_lastname;
    MainActivity myContext;
    TextView txtv_btn, txtv_version, txtv_firstname, txtv_lastname, txtv_heading, txtv_logo, txtv_transperent_button;
    SharedPreferences shrp_sharedpreferences;
    public static String str_name, str_uuid, str_dateformat, str_torlelio_identifier;
    ImageView qrView, ivw_transperent;
    Bitmap bitmap;
    static int counter;
    Fragment blankFragment;
    RelativeLayout container;
    public static int QRcodeWidth = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the host to be a MainActivity; other hosts throw ClassCastException.
        myContext = (MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreateView has already read the flag, so a "repeat" of 1 affects exactly
        // one view rebuild.
        SharedPreferences.Editor edt = shrp_sharedpreferences.edit();
        edt.putInt("repeat", 0);
        edt.commit();
        // Repeats the lock-down that onCreateView applies to saved names, and additionally shows
        // the transparent button on phones while hiding it on tablets.
        if (shrp_sharedpreferences.getBoolean("added", false)) {
            etxt_firstname.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            etxt_lastname.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            etxt_firstname.setText(shrp_sharedpreferences.getString("fname", ""));
            etxt_lastname.setText(shrp_sharedpreferences.getString("lname", ""));

            etxt_firstname.setEnabled(false);
            etxt_firstname.setFocusable(false);
            etxt_lastname.setEnabled(false);
            etxt_lastname.setFocusable(false);
            if(isTablet(myContext)) {
                txtv_transperent_button.setVisibility(View.GONE);
            }else{
                txtv_transperent_button.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fetched first because every later branch in this method reads these preferences.
        shrp_sharedpreferences = myContext.getSharedPreferences("shrp", Context.MODE_PRIVATE);

        // Assigns the method parameter, which shadows the field of the same name, so the
        // activity's container is the parent whose layout params the inflation below uses
        // (attachToRoot is false).
        container = myContext.findViewById(R.id.container);
        View view;
        if (!isTablet(myContext)) {

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                view = inflater.inflate(R.layout.fragment_home_landscape,
                        container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_home,
                        container, false);

            }
        } else {
            view = inflater.inflate(R.layout.fragment_home,
                    container, false);
        }
        etxt_firstname = view.findViewById(R.id.firstName);
        etxt_lastname = view.findViewById(R.id.lastName);
        txtv_version = view.findViewById(R.id.versionNo);
        txtv_logo = view.findViewById(R.id.logo);

        txtv_version.setText(version_number());
        etxt_firstname.setLines(1);
        etxt_firstname.setHorizontallyScrolling(true);
        etxt_firstname.setSingleLine();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from taking over the screen with a full-screen
        // editor; ACTION_NEXT moves focus to the last name, which ends with ACTION_DONE.
        etxt_firstname.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);

        etxt_lastname.setLines(1);
        etxt_lastname.setHorizontallyScrolling(true);
        etxt_lastname.setSingleLine();
        etxt_lastname.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

        //Typeface
        Typeface.createFromAsset(
                myContext.getAssets(), "SanFranciscoDisplay_Regular.otf");

        Typeface.createFromAsset(
                myContext.getAssets(), "SanFranciscoDisplay_Bold.otf");

        txtv_firstname = view.findViewById(R.id.enterfirstName);
        txtv_lastname = view.findViewById(R.id.enterlastName);
        txtv_heading = view.findViewById(R.id.heading);
        txtv_btn = view.findViewById(R.id.generate_button);
        if (isTablet(myContext)) {
            txtv_firstname.setTextSize(15);
            txtv_lastname.setTextSize(15);
            txtv_heading.setTextSize(15);
            etxt_firstname.setTextSize(15);
            etxt_lastname.setTextSize(15);
            txtv_btn.setTextSize(17);
            txtv_version.setTextSize(15);
            // Overrides the 15 set a few lines above, so tablets end with a 20 sp heading and
            // phones with 16 sp.
            txtv_heading.setTextSize(20);
            // The margin is changed on the existing params object in place: an 80 px top margin
            // for the button on tablets, 0 on phones.
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) txtv_btn.getLayoutParams();
            mLayoutParams.setMargins(0, 80, 0, 0);
            LinearLayout.LayoutParams logo_params = (LinearLayout.LayoutParams) txtv_logo.getLayoutParams();
            logo_params.height = 40;
            logo_params.width = 80;
            txtv_logo.setLayoutParams(logo_params);
        } else {
            txtv_firstname.setTextSize(12);
            txtv_lastname.setTextSize(12);
            txtv_heading.setTextSize(12);
            etxt_firstname.setTextSize(12);
            etxt_lastname.setTextSize(12);
            txtv_btn.setTextSize(15);
            txtv_version.setTextSize(12);
            txtv_heading.setTextSize(16);
            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) txtv_btn.getLayoutParams();
            mLayoutParams.setMargins(0, 0, 0, 0);
        }
        // Keep the typed names so they survive a recreation before they are saved
        etxt_firstname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, which holds the same text. commit() writes
                // synchronously on every keystroke, so the draft is already stored if the fragment
                // is torn down.
                SharedPreferences.Editor edt = shrp_sharedpreferences.edit();
                edt.putString("fnameondel", etxt_firstname.getText().toString());
                edt.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etxt_lastname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SharedPreferences.Editor edt = shrp_sharedpreferences.edit();
                edt.putString("lnameondel", etxt_lastname.getText().toString());
                edt.commit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Looked up before the click handler and onResume use it; those set its visibility after
        // the names are saved.
        txtv_transperent_button = view.findViewById(R.id.transperent_button);
        etxt_firstname.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        etxt_lastname.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        str_uuid = Settings.Secure.getString(myContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        str_torlelio_identifier = "Torlelio Charge Center";
        // Static name built from the saved parts; with nothing saved it is a single space.
        str_name = shrp_sharedpreferences.getString("fname", "") + " " + shrp_sharedpreferences.getString("lname", "");
        // Three cases: not yet added with "repeat" above 0 restores the drafts; not added with
        // "repeat" 0 clears both fields; added shows the saved names locked and hides the generate
        // button.
        if (!shrp_sharedpreferences.getBoolean("added", false)) {
            if (shrp_sharedpreferences.getInt("repeat", 0) > 0) {
                etxt_firstname.setText(shrp_sharedpreferences.getString("fnameondel", ""));
                etxt_lastname.setText(shrp_sharedpreferences.getString("lnameondel", ""));
            } else {
                etxt_firstname.setText("");
                etxt_lastname.setText("");
            }
        } else {
            etxt_firstname.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
            etxt_lastname.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                etxt_firstname.setText(shrp_sharedpreferences.getString("fname", ""));
                etxt_lastname.setText(shrp_sharedpreferences.getString("lname", ""));
            etxt_firstname.setEnabled(false);
            etxt_firstname.setFocusable(false);
            etxt_lastname.setEnabled(false);
            etxt_lastname.setFocusable(false);
            txtv_btn.setVisibility(View.GONE);

        }

        // Hides the keyboard using the clicked view's window token, then saves whatever is typed,
        // including empty text, together with the version, the ANDROID_ID and added = true.
        // commit() finishes before the QRFragment is created, so that fragment's onCreateView
        // reads the new names.
        txtv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                str_uuid = Settings.Secure.getString(myContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                InputMethodManager inputMethodManager =
                        (InputMethodManager) myContext.getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
                SharedPreferences.Editor edt = shrp_sharedpreferences.edit();
                edt.putString("fname", etxt_firstname.getText().toString());
                edt.putString("lname", etxt_lastname.getText().toString());
                edt.putString("version", version_number());
                edt.putString("uuid", str_uuid);
                edt.putBoolean("added", true);
                edt.commit();
                blankFragment = new QRFragment();

                FragmentManager fm = myContext.getSupportFragmentManager();
                // replace removes this fragment from the container; the transaction commits
                // asynchronously, so the visibility change below still applies to this fragment's
                // view.
                fm.beginTransaction().replace(R.id.container, blankFragment).commit();
                if(isTablet(myContext)) {
                txtv_transperent_button.setVisibility(View.GONE);
                }else{
                txtv_transperent_button.setVisibility(View.VISIBLE);
                }

            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Marks the recreation so the next onCreateView restores the draft names.
        // Before KITKAT the marker is not set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SharedPreferences.Editor edt = shrp_sharedpreferences.edit();
            edt.putInt("repeat", 1);
            edt.commit();

        }
        // These Bundle values are written back into the fields by onViewStateRestored when the
        // view is rebuilt.
        outState.putString("fname", etxt_firstname.getText().toString());
        outState.putString("lname", etxt_lastname.getText().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object and its fields across activity recreation; only the view
        // hierarchy is rebuilt.
        setRetainInstance(true);


    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so these Bundle values replace whatever text the preference
        // logic put in the fields; a missing key yields null, which shows as empty.
        if (savedInstanceState != null) {
            etxt_firstname.setText(savedInstanceState.getString("fname"));
            etxt_lastname.setText(savedInstanceState.getString("lname"));
        }
    }

    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same flag as onSaveInstanceState, so a configuration change the activity handles itself
        // also makes the next onCreateView restore the drafts.
        SharedPreferences.Editor edt = shrp_sharedpreferences.edit();
        edt.putInt("repeat", 1);
        edt.commit();
    }

    /**
     * Returns "V " followed by the package versionName; if the package lookup fails it returns
     * just "V ".
     */
    public String version_number() {
        String version = "";
        try {
            PackageInfo pInfo = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "V " + version;
    }


}

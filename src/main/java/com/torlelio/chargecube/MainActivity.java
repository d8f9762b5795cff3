package com.torlelio.chargecube;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The app's start. It holds R.id.container and opens homeFragment in it on a first creation; the
 * fragment manager brings back whichever screen was shown after a recreation.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a first creation. After a recreation the fragment manager restores the shown
        // fragment, so adding here would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new homeFragment()).commit();
        }
    }
}

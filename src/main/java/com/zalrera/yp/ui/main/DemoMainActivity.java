/*
 * Shows the activity_demo_main layout and nothing else; it keeps no state and handles no input.
 */
package com.zalrera.yp.ui.main;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.zalrera.wny.R;

public class DemoMainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_main);
    }

}

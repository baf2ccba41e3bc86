/*
 * Locks the launch screen to portrait, starts AllInOneActivity, and finishes itself so it does not
 * stay in the back stack.
 */
package com.zenvonia.kids.drawing.game.girls;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.engine.activities.AllInOneActivity;

public class StartActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        startActivity(new Intent(this, AllInOneActivity.class));
        finish();
    }
}

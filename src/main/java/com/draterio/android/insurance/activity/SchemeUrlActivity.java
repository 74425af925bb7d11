package com.draterio.android.insurance.activity;

import android.content.Intent;
import android.os.Bundle;

import com.minofen.appbasemodule.ui.ActivityBase;

/**
 * Receives draterioinsurance://open?url=<encoded url> and hands action and data to MainActivity,
 * which opens the url and then closes this screen (ActivityManager.finishActivity).
 */
public class SchemeUrlActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showActionBar(false);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(getIntent().getAction());
        intent.setData(getIntent().getData());
        startActivity(intent);
    }
}

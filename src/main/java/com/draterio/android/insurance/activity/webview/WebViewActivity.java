/*
 * Hosts a WebViewFragment in a screen with a translucent window, the keyboard-resize workaround
 * applied, and hardware acceleration requested on Honeycomb and later. The intent's "title" extra
 * decides the chrome: with a title, the action bar shows it and a back button; without one, the
 * action bar is hidden. The same choice goes to the fragment as "showProgress". New intents
 * reaching the running activity are passed on to the fragment.
 */
package com.draterio.android.insurance.activity.webview;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import com.draterio.android.insurance.R;
import com.draterio.android.insurance.fragment.webview.WebViewFragment;
import com.draterio.android.insurance.util.AndroidBug5497Workaround;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ActivityBase;
import com.minofen.appbasemodule.utils.Utils;

/**
 * webview
 */
public class WebViewActivity extends ActivityBase {

    /**
     * Created in onCreate and kept so onNewIntent reaches the same instance; null until onCreate
     * has run.
     */
    private WebViewFragment webViewFragment;
    private View mDecorView;
    ActionBarPanel.BasePanelAdapter left_panel;
    /**
     * Index of the only item added to the left panel, so showItem and the click check both use 0.
     */
    private static final int PANEL_BACK = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDecorView = getWindow().getDecorView();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        AndroidBug5497Workaround.assistActivity(this);
        setStatusBarColor();
        try {
            // Build.VERSION.SDK is a string; if parsing or setting the flag throws, the exception
            // is swallowed and the window keeps its default acceleration.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                );
            }
        } catch (Exception e) {

        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        webViewFragment = new WebViewFragment();
        String title = getIntent().getStringExtra("title");
        Bundle bundle = new Bundle();
        // A title such as "Help" gives a titled bar, a back button and showProgress true; a null
        // or empty title hides the bar and sends false.
        if (!Utils.isEmpty(title)) {
            setActionBarTitle(title);
            setLeftActionBarPanel(R.mipmap.icon_back);
            bundle.putBoolean("showProgress", true);
        } else {
            showActionBar(false);
            bundle.putBoolean("showProgress", false);
        }
        webViewFragment.setArguments(bundle);
        transaction.add(R.id.activity_base, webViewFragment);
        transaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (webViewFragment != null) {
            // Guarded because the fragment is only assigned in onCreate.
            webViewFragment.onNewIntent(intent);
        }
    }

    public void setLeftActionBarPanel(int resId) {
        left_panel = new ActionBarPanel.BasePanelAdapter(this,
                ActionBarPanel.PanelType.LEFT);
        Drawable drawable = ContextCompat.getDrawable(this, resId);
        left_panel.addPanelItem(drawable, null);
        left_panel.showItem(PANEL_BACK, true);

        setActionBarPanel(left_panel, null,
                new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
                    @Override
                    public void onItemClick(
                            ActionBarPanel.PanelType type,
                            ActionBarPanel.BasePanelAdapter adapter,
                            View v,
                            int index
                    ) {
                        // The right panel is passed as null, so only a left-panel tap at
                        // PANEL_BACK closes the screen; any other tap is ignored.
                        if (type == ActionBarPanel.PanelType.LEFT) {
                            if (index == PANEL_BACK) {
                                finish();
                            }
                        }
                    }
                }
        );
    }
}

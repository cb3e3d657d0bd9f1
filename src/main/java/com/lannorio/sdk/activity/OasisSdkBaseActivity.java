/*
 * Base for the SDK's own screens. onCreate switches the resources' locale to
 * OASISPlatform.language before the layout is built. setContentView looks up the layout's toolbar,
 * which initializeToolbar and title changes then use, so subclasses call setContentView before
 * initializeToolbar. onResume and onPause keep the static count of SDK screens in front balanced.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toolbar;

import com.lannorio.sdk.OASISPlatform;

import java.util.Locale;

/**
 * The SDK's screens: in the SDK's language, with the layout's toolbar and a wait screen.
 */
public class OasisSdkBaseActivity extends Activity {
    /** How many of the SDK's screens are in front; BaseUtils.isBusy() reads it. */
    public static int inFront = 0;

    /**
     * This is null when the layout has no view with that id; onTitleChanged checks for that.
     */
    protected Toolbar mToolbar;
    /**
     * Non-null exactly while the progress dialog is showing.
     */
    private Dialog waitScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Configuration configuration = getResources().getConfiguration();
        // EN becomes the locale "en". This runs before super.onCreate so that everything inflated
        // afterwards uses it.
        configuration.setLocale(new Locale(OASISPlatform.language.name().toLowerCase(Locale.ROOT)));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mToolbar = (Toolbar) findViewById(R.id.oasisgames_sdk_toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFront++;
    }

    @Override
    protected void onPause() {
        // Decremented before super, so each onResume increment is matched by one decrement.
        inFront--;
        super.onPause();
    }

    /**
     * The back button with its icon, and a right button when rightIcon is not 0.
     */
    public void initializeToolbar(View.OnClickListener backListener, int backIcon, int rightIcon,
                                  final View.OnClickListener rightListener) {
        mToolbar.setNavigationIcon(backIcon);
        mToolbar.setNavigationOnClickListener(backListener);
        if (rightIcon != 0) {
            // rightIcon serves as both the item's id and its icon. The right listener receives the
            // toolbar as its view, not the menu item.
            mToolbar.getMenu().add(0, rightIcon, 0, "").setIcon(rightIcon)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    rightListener.onClick(mToolbar);
                    return true;
                }
            });
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * Shows or hides a modal progress indicator.
     */
    public void setWaitScreen(boolean show) {
        // A second show keeps the same dialog, and hiding when nothing is shown does nothing. The
        // dialog cannot be cancelled, so only setWaitScreen(false) removes it.
        if (show && waitScreen == null) {
            waitScreen = new Dialog(this);
            waitScreen.setCancelable(false);
            waitScreen.setContentView(new ProgressBar(this));
            waitScreen.show();
        } else if (!show && waitScreen != null) {
            waitScreen.dismiss();
            waitScreen = null;
        }
    }
}

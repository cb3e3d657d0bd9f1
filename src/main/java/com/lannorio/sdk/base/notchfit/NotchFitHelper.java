/*
 * Adapts an SDK screen to a display cutout. fit can first put the window in full-screen cutout
 * mode, then installs a window-insets listener on the decor view through requestNotchProperty.
 * Each time insets are applied, a NotchProperty is built from the cutout and the side it sits on
 * gets padding. Results arrive only when the system dispatches insets, never during the call
 * itself.
 */
package com.lannorio.sdk.base.notchfit;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lannorio.sdk.base.notchfit.args.NotchProperty;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;
import com.lannorio.sdk.base.notchfit.listener.OnNotchReadyListener;

/**
 * Fits a screen to the window's display cutout, read when the decor view gets its insets.
 */
public class NotchFitHelper {

    /**
     * Pads the content on a side cutout, or the toolbar on a top one, by the notch's depth; then
     * tells the listener, if any.
     */
    public static void fit(Activity activity, final View content, final View toolbar, NotchScreenType type,
                           final OnNotchReadyListener listener) {
        // Short-edges mode lets the layout extend into a cutout on the short edges, and
        // FLAG_FULLSCREEN hides the status bar.
        if (type == NotchScreenType.FULL_SCREEN) {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        requestNotchProperty(activity, type, new OnNotchReadyListener() {
            @Override
            public void onNotchReady(NotchProperty notch) {
                // setPadding replaces that side's padding with the depth rather than adding to it.
                // A second insets pass gives the same result, but any padding the layout had on
                // that side is lost. For example, a left cutout 80 px deep sets the content's left
                // padding to 80.
                int depth = notch.getNotchHeight();
                if (notch.getCutOutLocation() == NotchProperty.CutOutLocation.LEFT) {
                    content.setPadding(depth, content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom());
                } else if (notch.getCutOutLocation() == NotchProperty.CutOutLocation.RIGHT) {
                    content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), depth, content.getPaddingBottom());
                } else if (notch.getCutOutLocation() == NotchProperty.CutOutLocation.TOP && toolbar != null) {
                    toolbar.setPadding(toolbar.getPaddingLeft(), depth, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
                }
                // The caller's listener runs after the padding, so it sees the padded views.
                if (listener != null) {
                    listener.onNotchReady(notch);
                }
            }
        });
    }

    /**
     * Hands the listener the cutout each time the decor view gets its window insets.
     */
    public static void requestNotchProperty(Activity activity, NotchScreenType type, final OnNotchReadyListener listener) {
        // A view keeps only one such listener, so a later call replaces this one.
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                listener.onNotchReady(new NotchProperty(insets.getDisplayCutout()));
                // Passing the insets on to the view's default handling keeps its normal inset
                // fitting.
                return view.onApplyWindowInsets(insets);
            }
        });
    }
}

/*
 * Base for fixed-width dialogs. The constructor drops the title bar, inflates the subclass layout,
 * sizes the window and then calls init. All of this runs before any subclass field initializer has
 * run, so the hooks may rely only on context and the inflated views.
 */
package com.selnelor.applock.pro.utils;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog showing getContentViewId at setWidthScale of the screen width; init runs once the view
 * is set.
 */
public abstract class BaseDialogAnti extends Dialog {
    protected final Context context;

    public BaseDialogAnti(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentViewId());
        Window window = getWindow();
        if (window != null) {
            // The cast truncates, so a 1080 px screen at a scale of 0.9 gives a width of 972.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * setWidthScale());
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        init();
    }

    protected abstract void init();

    protected abstract int getContentViewId();

    protected abstract AnimatorSet setEnterAnim();

    protected abstract AnimatorSet setExitAnim();

    protected abstract float setWidthScale();
}

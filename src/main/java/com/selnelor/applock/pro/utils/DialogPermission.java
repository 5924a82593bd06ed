/*
 * A dialog built from the dialog_permission layout, in which both the permission button and the
 * warning view open the system accessibility settings. Each click then notifies the optional
 * listener and dismisses the dialog. The dialog supplies no enter or exit animator sets and
 * returns 0.9 as its width scale.
 */
package com.selnelor.applock.pro.utils;

import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.selnelor.applock.pro.R;

public class DialogPermission extends BaseDialogAnti {

    public interface onClickListener {
        void onClick();
    }

    private onClickListener mOnClickListener;

    private TextView tvPermission;

    public DialogPermission(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        tvPermission = findViewById(R.id.btn_permission);
        tvPermission.setOnClickListener(view -> {
            goToSettings();
        });
        // The warning view is clickable too and runs exactly the same path as the button.
        View tvWarning = findViewById(R.id.tvWarning);
        tvWarning.setOnClickListener(view -> {
            goToSettings();
        });
    }

    /**
     * The listener still runs and the dialog still closes when no activity handles the intent,
     * because the exception is caught and only printed.
     */
    private void goToSettings() {
        //Open accessibility settings
        try {
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        if (mOnClickListener != null) mOnClickListener.onClick();
        dismiss();
    }

    /**
     * Replaces any earlier listener, and null turns the callback off.
     */
    public void setOnClickListener(onClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_permission;
    }

    @Override
    protected AnimatorSet setEnterAnim() {
        return null;
    }

    @Override
    protected AnimatorSet setExitAnim() {
        return null;
    }

    @Override
    protected float setWidthScale() {
        return 0.9f;
    }
}

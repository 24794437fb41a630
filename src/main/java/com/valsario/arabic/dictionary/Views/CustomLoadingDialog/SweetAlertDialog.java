/*
 * Builds a loading dialog entirely in code: a vertical, centred column with a spinner above a
 * dark-grey title, on a white panel whose window background is made transparent, and setTitleText
 * changes the title.
 */
package com.valsario.arabic.dictionary.Views.CustomLoadingDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner over a short title, shown while a request or a synthesis runs.
 */
public class SweetAlertDialog extends Dialog {

    private final TextView titleView;

    public SweetAlertDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Android's setPadding takes pixels, so this inset is 48 px on every side whatever the
        // screen density.
        layout.setPadding(48, 48, 48, 48);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(context));
        titleView = new TextView(context);
        titleView.setTextColor(Color.DKGRAY);
        layout.addView(titleView);
        setContentView(layout);
        // getWindow can return null, hence the check; the transparent window background leaves the
        // white column as the only visible panel.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Returns this so the title can be set in the same expression that builds or shows the dialog.
     */
    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }
}

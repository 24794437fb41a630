/*
 * builder inflates view_actionsheet, keeps the title and content views, and creates a Dialog
 * pinned to the bottom at full width. Each addSheetItem appends one centred TextView row to the
 * content layout, and show displays the dialog. The dialog and views live in fields shared by
 * every method, and every setter returns this so calls can chain.
 */
package com.valsario.arabic.dictionary.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.arabic.dictionary.R;

/**
 * A sheet of choices at the bottom of the screen: a title, the items, and a cancel row. builder()
 * must run before the setters and show(). Tapping an item closes the sheet and reports its index
 * (from 1, in the order added).
 */
public class ActionSheetDialog {

    /**
     * Red is the only preset; addSheetItem uses blue "#037BFF" when color is null.
     */
    public enum SheetItemColor {
        Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private TextView titleTv;
    private LinearLayout contentLl;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // Inflating with a null parent drops the root's layout params; the window's setLayout
        // below sets the size instead.
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        titleTv = view.findViewById(R.id.txt_title);
        contentLl = view.findViewById(R.id.lLayout_content);
        // The lambda reads the dialog field when tapped, and by then the next lines have assigned
        // it.
        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> dialog.dismiss());

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // getWindow can be null, and then the bottom gravity and full width are skipped.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        titleTv.setText(title);
        titleTv.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is the number of rows already added plus one, fixed when the item is added:
        // the first item reports 1, the third 3. This holds only while contentLl contains nothing
        // but sheet items.
        final int which = contentLl.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(name);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so 36 is not scaled by density, while setTextSize(18) is in sp.
        item.setPadding(0, 36, 0, 36);
        item.setTextColor(Color.parseColor(color == null ? "#037BFF" : color.color));
        item.setOnClickListener(v -> {
            // Dismissing first means the sheet is already closing when the listener runs, for
            // example if the listener opens another dialog.
            dialog.dismiss();
            listener.onClick(which);
        });
        contentLl.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        // Each call shows the same Dialog, so showing it again after a dismiss brings back the
        // same items.
        dialog.show();
    }
}

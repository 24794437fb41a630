/*
 * Builds a modal dialog from the search_times_dialog layout with two clickable controls whose
 * labels and click handlers the caller supplies. The constructor only stores the context and
 * default display. builder() must run next, because it inflates the layout, creates the Dialog and
 * fills the fields that every setter and show() use. Setters return this so they can be chained
 * before show(), and each listener is wrapped so the dialog dismisses itself after the listener
 * runs.
 */
package com.valsario.arabic.dictionary.Views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.arabic.dictionary.R;

//搜索一次再看对话框
public class SearchTimesAlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView textView;
    private Button button;
    /**
     * Read once in the constructor, and its width sizes the dialog in builder().
     */
    private Display display;

    public SearchTimesAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public SearchTimesAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.search_times_dialog, null);

        // 获取自定义Dialog布局中的控件
        textView = view.findViewById(R.id.later_see_tv);
        button = view.findViewById(R.id.btn);
        RelativeLayout container = view
                .findViewById(R.id.Layout_container);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);

        // 调整dialog背景大小
        container.setLayoutParams(new FrameLayout.LayoutParams((int) (display
                .getWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public SearchTimesAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SearchTimesAlertDialog setPositiveButton(String text,
                                                    final View.OnClickListener listener) {
        // Only the exact empty string falls back to the default label; any other value, null
        // included, goes to setText as given.
        if ("".equals(text)) {
            textView.setText("确定");
        } else {
            textView.setText(text);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so the dialog is still showing while
                // it runs.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public SearchTimesAlertDialog setTextViewListener(String text,
                                                      final View.OnClickListener listener) {
        if ("".equals(text)) {
            button.setText("取消");
        } else {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * This writes to the same TextView as setPositiveButton, so whichever runs later decides the
     * text; a null or empty title leaves it unchanged.
     */
    public SearchTimesAlertDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            textView.setText(title);
        }
        return this;
    }

    public void show() {
        dialog.show();
    }
}

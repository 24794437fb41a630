/*
 * Wraps an Android Dialog built from the pay_succeed_to_bind_account_dialog layout into a
 * chainable confirm box with a title, a negative and a positive button. The constructor only
 * records the default display. builder() must run before any setter or show(), because they all
 * use the dialog and views it creates. Each setter returns this, and either button runs its
 * listener and then dismisses the dialog.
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

public class AlertDialog {
  private Context context;
  private Dialog dialog;
  private TextView tabLoginTv;
  private TextView textView;
  private Button button;
  private Display display;

  public AlertDialog(Context context) {
    this.context = context;
    WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
    display = windowManager.getDefaultDisplay();
  }

  /**
   * Inflates the layout, creates the dialog with R.style.dialog and sizes the container; on a
   * 1080-pixel-wide display the width is (int)(1080 * 0.9) = 972 pixels, with height wrapping
   * content.
   */
  public AlertDialog builder() {
    View view = LayoutInflater.from(context).inflate(
            R.layout.pay_succeed_to_bind_account_dialog, null);
    textView = view.findViewById(R.id.bind_account_dialog_textView);
    tabLoginTv = view.findViewById(R.id.tab_login_tv);
    button = view.findViewById(R.id.bind_account_btn);

    RelativeLayout layout = view.findViewById(R.id.Layout_container);
    dialog = new Dialog(context, R.style.dialog);
    dialog.setContentView(view);
    // Dialog width is 90% of the screen width
    layout.setLayoutParams(new FrameLayout.LayoutParams(
            (int) (display.getWidth() * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT));
    return this;
  }
  public AlertDialog setCancelable(boolean cancel) {
    dialog.setCancelable(cancel);
    return this;
  }


  public AlertDialog setNegativeButton(String text,
                                       final View.OnClickListener listener) {
    // An empty label falls back to the default cancel text; any other value is shown as given.
    if ("".equals(text)) {
      tabLoginTv.setText("取消");
    } else {
      tabLoginTv.setText(text);
    }
    tabLoginTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener must be non-null; it runs before dismissal, so it still sees the dialog
        // open.
        listener.onClick(v);
        dialog.dismiss();
      }
    });

    return this;
  }

  public AlertDialog setPositiveButton(String text,
                                       final View.OnClickListener listener) {
    // An empty label falls back to the default confirm text.
    if ("".equals(text)) {
      button.setText("确定");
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

  public AlertDialog setTitle(String title) {
    // A null or empty title leaves whatever text the layout already shows.
    if (!TextUtils.isEmpty(title)){
      textView.setText(title);
    }
    return this;
  }

  public void show() {
    dialog.show();
  }
}

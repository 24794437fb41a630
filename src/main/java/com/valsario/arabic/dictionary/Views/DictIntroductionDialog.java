/*
 * Shows a dialog listing the dictionary's premium features through UpgradeVIPAdapter inside the
 * dict_intro_dialog layout. The constructor records the default display; builder() inflates the
 * views, creates the dialog, sizes it, fills the list and wires the close button, and must run
 * before setCancelable() or show(). Methods return this for chaining.
 */
package com.valsario.arabic.dictionary.Views;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.valsario.arabic.dictionary.Adapters.UpgradeVIPAdapter;
import com.valsario.arabic.dictionary.R;

public class DictIntroductionDialog {
  private Context context;
  private Dialog dialog;
  private Display display;
  private RelativeLayout popupWindowCotainer;
  private ListView listView;
  private Button closePopupWindowBtn;
  /**
   * Feature lines handed to the adapter, one list row each.
   */
  private String[] advancedArrs = {
          "每天免费无数次查词体验；",
          "单词基础中文解释；",
          "单词（词根、词性、派生词、动词人称变化、复数、音标等）详细信息；",
          "显示单词中阿文详细例句；",
          "涵盖معجم الغني、معجم الرائد 、معجم الوسيط、لسان العرب四部词典资料。"
  };
  public DictIntroductionDialog(@NonNull Context context) {
    this.context = context;
    WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
    display = windowManager.getDefaultDisplay();
  }
  private void initListView() {
    UpgradeVIPAdapter adapter = new UpgradeVIPAdapter(context, advancedArrs);
    listView.setAdapter(adapter);
  }
  /**
   * Container width is 95% of the display width, truncated; a 1080-pixel display gives 1026
   * pixels.
   */
  public DictIntroductionDialog builder() {
    // 获取Dialog布局
    View view = LayoutInflater.from(context).inflate(
            R.layout.dict_intro_dialog, null);
    popupWindowCotainer = view.findViewById(R.id.pay_succeed_page_popup_window_container);
    listView = view.findViewById(R.id.pay_succeed_page_listView);
    closePopupWindowBtn = view.findViewById(R.id.close_pupup_window_btn);
    // 定义Dialog布局和参数
    dialog = new Dialog(context, R.style.dialog);
    dialog.setContentView(view);
    // 控制Dialog中控件的宽高
    popupWindowCotainer.setLayoutParams(new FrameLayout.LayoutParams(
            (int) (display.getWidth() * 0.95), FrameLayout.LayoutParams.WRAP_CONTENT));
    initListView();
    // Closing only dismisses the dialog; it does not release any other state.
    closePopupWindowBtn.setOnClickListener(v -> {
      if (dialog != null) {
        dialog.dismiss();
      }
    });
    return this;
  }
  public DictIntroductionDialog setCancelable(boolean cancel) {
    dialog.setCancelable(cancel);
    return this;
  }
  public void show() {
    dialog.show();
  }
}

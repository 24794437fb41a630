/*
 * Shows the soft keyboard for an EditText after a delay, on a Timer's background thread, and hides
 * it right away through the input method service.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class WindowSoftInputModeHelper {
    //延时启动EditText对应的软键盘
    public static void showKbTwo(final Context mContext, final EditText editText, int mdelayMillis) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                //自动弹出键盘
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Shows the keyboard for the field and then toggles forced display; each call
                // makes a new Timer, which is cancelled after this single run.
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                // 切换键盘显示与否状态
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                // the single task is done: end the timer's thread
                timer.cancel();
            }

        }, mdelayMillis);
    }
    //隐藏EditText对应的软键盘
    public static void hintKbTwo(Context mContext, EditText editText){
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method is active, using the field's window
        // token.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0) ;
        }
    }
}

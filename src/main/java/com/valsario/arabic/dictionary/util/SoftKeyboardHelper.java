/*
 * Shows and hides the soft keyboard for a view, and reports the keyboard opening and closing by
 * watching a root view's layout. The InputMethodManager is fetched on the first show or hide call
 * and kept for later calls. Keyboard detection reads the screen height from ScreenUtils on each
 * layout change.
 */
package com.valsario.arabic.dictionary.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valsario.arabic.dictionary.Modules.ScreenUtils;

/**
 * 描述：打开，隐藏输入法帮助类
 */
public class SoftKeyboardHelper {
    private final Context context;
    public static final String TAG = "SoftKeyboardHelper";
    private int lastScreenOrientation;
    /**
     * Stays null until the first show or hide call fills it. Both of those methods are
     * synchronized, so this lazy setup does not race.
     */
    private InputMethodManager imm;

    public interface SoftKeyBoardListener{
        /**
         * 输入法弹出
         */
        void onSoftKeyBoardShow(int height);
        /**
         * 输入法收起
         */
        void onSoftKeyBoardHide(int height);
    }

    public SoftKeyboardHelper(Context context) {
        this.context = context;
    }

    public synchronized void hideSoftKeyboard(View view){
        if (imm == null){
            imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        }
    }

    /**
     * Does nothing if either argument is null. Each call adds one more layout listener to the
     * root.
     */
    public void setKeyBoardListener(View root, SoftKeyBoardListener softKeyBoardListener){
        if (root != null && softKeyBoardListener != null){
            root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int screenHeight = ScreenUtils.getScreenHeight(context);
                    int minKeyboardHeight = screenHeight / 4;
                    // A bottom edge that moves by more than a quarter of the screen counts as the
                    // keyboard. On a 2000 px screen, a bottom that moves from 2000 to 1200 (800 >
                    // 500) reports show, and the reverse move reports hide. Zero bottoms are
                    // ignored. The listener always gets 0 as the height.
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > minKeyboardHeight){
                        softKeyBoardListener.onSoftKeyBoardShow(0);
                    }else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > minKeyboardHeight)){
                        softKeyBoardListener.onSoftKeyBoardHide(0);
                    }
                }
            });
        }
    }

    public synchronized void showSoftKeyboard(View view){
        if (imm == null){
            imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        imm.showSoftInput(view, 0);
    }

}

/*
 * Shows word popups anchored to a view: a full card with sound, collect and more-detail actions,
 * and a plain info bubble. Each show method inflates a layout, measures it to size a window as
 * wide as the screen, and wires up clicks. It also registers a one-shot layout listener that, once
 * the window is laid out, places the up or down arrow at the touch x coordinate through
 * autoAdjustArrowPos. Collect and more-detail taps go to the public delegate, which the single
 * shared instance holds for every caller.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Interface.PopupWindowDelegate;
import com.valsario.arabic.dictionary.R;

public class TextViewPopupWindow {

    /**
     * Shared by every caller because the class is a singleton; when it is null, collect and
     * more-detail taps do nothing.
     */
    public PopupWindowDelegate delegate;

    /**
     * Set on each arrow adjustment: true when the popup sits above its anchor and the down arrow
     * is shown.
     */
    private boolean isDownArrow;

    private static volatile TextViewPopupWindow instance;

    private TextViewPopupWindow() {
    }
    
    /**
     * Double-checked locking: the volatile field plus the second null check under the lock ensure
     * that concurrent first calls create only one instance.
     */
    public static TextViewPopupWindow getSingleton(){
        if(instance == null){
            synchronized(TextViewPopupWindow.class){
                if(instance == null){
                    instance = new TextViewPopupWindow();
                }
            }
        }
        return instance;
    }

    public PopupWindow showTipPopupWindow(Context context, final View anchorView, final String word, final String soundmark, final String meaning, final boolean isCollected, final int rawX, final OnClickListener soundListener)  {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_content_top_arrow_layout, null);

            final ImageView collectIv = contentView.findViewById(R.id.popupWindow_content_collect_iv);
            TextView collectTv = contentView.findViewById(R.id.popupWindow_content_collect_tv);
            TextView wordTv = contentView.findViewById(R.id.word_label);
            TextView soundmarkTv = contentView.findViewById(R.id.soundmark_label);
            ImageView soundIv = contentView.findViewById(R.id.iv_soundmark_sound);
            RelativeLayout soundRl = contentView.findViewById(R.id.iv_soundmark_sound_rel);
            TextView meaningTv = contentView.findViewById(R.id.popupWindow_content_meaning_label);
            LinearLayout moreExplainLl = contentView.findViewById(R.id.more_detail_ll);
            wordTv.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(word));
            // Wraps the soundmark in slashes with a right-to-left mark on each side, so
            // bidirectional layout keeps the slashes around the Arabic text.
            soundmarkTv.setText("/" + "\u200F" + soundmark + "\u200F" + "/");
            // An empty or null meaning shows a placeholder and skips the bracket helper.
            if (TextUtils.isEmpty(meaning)){
                meaningTv.setText("暂未收录");
            }
            else {
                meaningTv.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(meaning));
            }

            if (isCollected){
                collectIv.setBackground(context.getResources().getDrawable(R.mipmap.popup_window_collected));
                collectTv.setText(R.string.label_collected);
            }
            else {
                collectIv.setBackground(context.getResources().getDrawable(R.mipmap.popup_window_uncollect));
                collectTv.setText(R.string.label_collect);
            }

        // Zero specs mean UNSPECIFIED, which gives the content's natural height; the window then
        // adds 40 px to it and spans the full screen width.
        contentView.measure(0, 0);

        final PopupWindow popupWindow = new PopupWindow(contentView, ScreenUtils.getScreenWidth(context), contentView.getMeasuredHeight()+40, false);

        collectIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    // Passes isCollected as captured when the popup was built; it is not updated
                    // after a tap, so the delegate gets the same value on every tap of this popup.
                    delegate.collectIsClicked(isCollected, word, meaning, soundmark, collectIv);
                }
            }
        });

        soundRl.setOnClickListener(v -> {
            // Forwards to the caller's listener with the sound icon, not the tapped layout, as the
            // view.
            soundListener.onClick(soundIv);
        });

        moreExplainLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.moreExplainIsClicked(word, meaning, soundmark);
                    // Dismisses only when a delegate exists; with none, the tap leaves the popup
                    // open.
                    popupWindow.dismiss();
                }
            }
        });

        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks on the content area.
            }
        });
        
        // Arrow placement needs the window's final position, which is known only after layout; the
        // listener removes itself so that it runs once.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                autoAdjustArrowPos(rawX, popupWindow, contentView, anchorView);
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

            // A background drawable together with outside-touchable lets taps outside the window
            // dismiss it, while staying non-focusable leaves focus with the screen underneath.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setAnimationStyle(R.style.PopwindowPopupAnimation);
            // Returning false passes every touch on to normal handling.
            popupWindow.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false; 
                }
            });

            // Calls PopupWindow's own showAsDropDown, which keeps the measured height, not the
            // private helper below.
            popupWindow.showAsDropDown(anchorView);
        return popupWindow;
    }

    /**
     * Stretches the window from the anchor's visible bottom to the screen bottom, replacing the
     * height set at construction. For example, a screen height of 1920 and an anchor bottom of 600
     * give a height of 1320.
     */
    private static void showAsDropDown(PopupWindow pw, View v) {
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        int h = v.getResources().getDisplayMetrics().heightPixels - rect.bottom;
        pw.setHeight(h);
        pw.showAsDropDown(v);
    }

    /**
     * Simpler bubble that shows a property label and text in the helper's typeface; any tap on the
     * content dismisses it. For the same rawX, its arrow sits 20 px further left than the card's.
     */
    public PopupWindow showTipPopupWindowAtLocation(Context context, final View anchorView, final String wordInfo, String wordProperty, final int rawX) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_window_content_at_location, null);
            TextView wordProperty_tv = contentView.findViewById(R.id.popupWindow_property_label);
            TextView wordInfo_tv = contentView.findViewById(R.id.popupWindow_content_label);
            wordInfo_tv.setTypeface(TypefaceHelper.getTypeface(context, null));
            wordProperty_tv.setText(wordProperty);
            wordInfo_tv.setText(ArabicBracketHelper.addBlankCharacterOfTheWord(wordInfo));

        contentView.measure(0, 0);

        final PopupWindow popupWindow = new PopupWindow(contentView,
                ScreenUtils.getScreenWidth(context), contentView.getMeasuredHeight()+20, false);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                autoAdjustArrowPos(rawX-20, popupWindow, contentView, anchorView);
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable()); 
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(false);
        
        popupWindow.setAnimationStyle(R.style.PopwindowPopupAnimation);
            popupWindow.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        
        showAsDropDown(popupWindow, anchorView);
        
        return popupWindow;
    }

    /**
     * Chooses the arrow by window placement: above the anchor shows the down arrow, below it shows
     * the up arrow. Both arrows get a left margin of rawX - 5, so rawX 300 gives 295 in the card
     * and 275 in the bubble, whose caller passes rawX - 20. Both layouts must hold the two arrow
     * ids inside RelativeLayout parents for the margin casts to work.
     */
    private void autoAdjustArrowPos(int rawX, PopupWindow popupWindow, View contentView, View anchorView){
        View upArrow = contentView.findViewById(R.id.up_arrow);
        View downArrow = contentView.findViewById(R.id.down_arrow);

        int[] location = new int[2]; 
        contentView.getLocationOnScreen(location); 
        int x_contentView = location[0];
        anchorView.getLocationOnScreen(location); 
        int x_anchorView = location[0];
        int arrowLeftMargin = rawX - 5;
        if (popupWindow.isAboveAnchor()){
            upArrow.setVisibility(View.INVISIBLE);
            downArrow.setVisibility(View.VISIBLE);
        }
        else{
            upArrow.setVisibility(View.VISIBLE);
            downArrow.setVisibility(View.INVISIBLE);
        }

        isDownArrow = (upArrow.getVisibility() == View.INVISIBLE)?true:false;

        ((RelativeLayout.LayoutParams) upArrow.getLayoutParams()).leftMargin = arrowLeftMargin;
        ((RelativeLayout.LayoutParams) downArrow.getLayoutParams()).leftMargin = arrowLeftMargin;
        // Requesting layout makes the new margins take effect on screen.
        upArrow.requestLayout();
        downArrow.requestLayout();
    }
    
}

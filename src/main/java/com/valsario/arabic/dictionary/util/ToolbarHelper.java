/*
 * Fills in the shared toolbar layout of an activity: a title TextView and a navigation icon with
 * its click handler. Two variants also reveal a text or an image menu button at the right and
 * attach its click handler. Every variant expects the activity's content view to contain
 * R.id.toolbar and R.id.tv_title, plus tv_menu or iv_menu for the menu variants. Each variant
 * returns the Toolbar so the caller can configure it further.
 */
package com.valsario.arabic.dictionary.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;

import com.valsario.arabic.dictionary.R;

/**
 *Desc:  Toolbar帮助类
 */
public class ToolbarHelper {
    /**
     * Here title is a string resource id, which setText resolves, and navId is the drawable for
     * the navigation icon.
     */
    public static Toolbar init(Activity activity, int title, @DrawableRes int navId, View.OnClickListener navListener) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
       TextView tvTitle = activity.findViewById(R.id.tv_title);
       tvTitle.setText(title);
        toolbar.setNavigationIcon(navId);
        toolbar.setNavigationOnClickListener(navListener);
        return toolbar;
    }

    /**
     * Same as the resource variant, but takes the title as a plain string.
     */
    public static Toolbar init(Activity activity, String title, @DrawableRes int navId, View.OnClickListener navListener) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView tvTitle = activity.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        toolbar.setNavigationIcon(navId);
        toolbar.setNavigationOnClickListener(navListener);
        return toolbar;
    }

    public static Toolbar init(Activity activity, int title, @DrawableRes int navId, View.OnClickListener navListener, String menuText,View.OnClickListener menuListener) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView tvMenu = activity.findViewById(R.id.tv_menu);
        // The text menu is hidden by default in the layout's starting state, so it is made visible
        // here before its text and handler are set.
        tvMenu.setVisibility(View.VISIBLE);
        TextView tvTitle = activity.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvMenu.setText(menuText);
        tvMenu.setOnClickListener(menuListener);
        toolbar.setNavigationIcon(navId);
        toolbar.setNavigationOnClickListener(navListener);
        return toolbar;
    }

    public static Toolbar init(Activity activity, int title, @DrawableRes int navId, View.OnClickListener navListener, int menuDrawableId, View.OnClickListener menuListener) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ImageView ivMenu = activity.findViewById(R.id.iv_menu);
        // Same as the text menu variant, but the image menu view is revealed and given the
        // drawable menuDrawableId.
        ivMenu.setVisibility(View.VISIBLE);
        TextView tvTitle = activity.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        ivMenu.setImageResource(menuDrawableId);
        ivMenu.setOnClickListener(menuListener);
        toolbar.setNavigationIcon(navId);
        toolbar.setNavigationOnClickListener(navListener);
        return toolbar;
    }
}

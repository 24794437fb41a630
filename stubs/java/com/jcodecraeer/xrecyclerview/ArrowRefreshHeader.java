/*
 * Part of the XRecyclerView stand-in (see XRecyclerView): the refresh header row. It has no height
 * until the list is pulled down or refreshes; it shows an arrow and a hint while pulled, a progress
 * bar while refreshing and, when asked, the time of the last refresh.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ArrowRefreshHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_RELEASE_TO_REFRESH = 1;
    static final int STATE_REFRESHING = 2;

    private final ImageView arrow;
    private final ProgressBar progress;
    private final TextView hint;
    private final TextView time;
    /** The height it opens to; pulled further, letting go refreshes. */
    private final int fullHeight;
    private int state;
    private boolean timeVisible;
    private long lastRefresh;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        float density = getResources().getDisplayMetrics().density;
        fullHeight = (int) (60 * density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        arrow = new ImageView(context);
        progress = new ProgressBar(context);
        hint = new TextView(context);
        row.addView(arrow, new LayoutParams((int) (24 * density), (int) (24 * density)));
        row.addView(progress, new LayoutParams((int) (24 * density), (int) (24 * density)));
        row.addView(hint);
        time = new TextView(context);
        addView(row);
        addView(time);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
        showTime();
    }

    public void setRefreshTimeVisible(boolean visible) {
        timeVisible = visible;
        showTime();
    }

    void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    int getState() {
        return state;
    }

    int getVisibleHeight() {
        return getLayoutParams().height;
    }

    void setState(int state) {
        this.state = state;
        arrow.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
        arrow.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        progress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
        hint.setText(state == STATE_NORMAL ? "下拉刷新" : state == STATE_RELEASE_TO_REFRESH ? "释放立即刷新" : "正在刷新...");
        if (state == STATE_REFRESHING) {
            setVisibleHeight(fullHeight);
        }
    }

    /** Opens (or, moving up, closes) the header by dy pixels. */
    void pull(float dy) {
        setVisibleHeight(Math.max(0, (int) (getVisibleHeight() + dy)));
        setState(getVisibleHeight() > fullHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
    }

    /** On letting go: refreshes if pulled past its height, else closes. Returns whether it refreshes. */
    boolean release() {
        if (state == STATE_RELEASE_TO_REFRESH) {
            setState(STATE_REFRESHING);
            return true;
        }
        if (state == STATE_NORMAL) {
            setVisibleHeight(0);
        }
        return false;
    }

    void refreshComplete() {
        lastRefresh = System.currentTimeMillis();
        setState(STATE_NORMAL);
        setVisibleHeight(0);
        showTime();
    }

    private void showTime() {
        time.setVisibility(timeVisible && lastRefresh > 0 ? VISIBLE : GONE);
        time.setText("上次更新：" + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(lastRefresh)));
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}

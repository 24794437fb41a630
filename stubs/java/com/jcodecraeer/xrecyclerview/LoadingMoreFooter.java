/*
 * Part of the XRecyclerView stand-in (see XRecyclerView): the load-more footer row. It is a blank
 * strip at the end of the list while idle, shows a progress bar and the loading hint while more is
 * loading, and the no-more hint once the list has no more.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class LoadingMoreFooter extends LinearLayout {
    static final int STATE_LOADING = 0;
    static final int STATE_COMPLETE = 1;
    static final int STATE_NOMORE = 2;

    private final ProgressBar progress;
    private final TextView hint;
    private String loadingHint = "正在加载...";
    private String noMoreHint = "没有更多了";
    private int state;

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context);
        hint = new TextView(context);
        hint.setPadding(size / 2, size / 2, size / 2, size / 2);
        addView(progress, new LayoutParams(size, size));
        addView(hint);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(STATE_COMPLETE);
    }

    public void setLoadingHint(String loadingHint) {
        this.loadingHint = loadingHint;
        setState(state);
    }

    public void setNoMoreHint(String noMoreHint) {
        this.noMoreHint = noMoreHint;
        setState(state);
    }

    void setState(int state) {
        this.state = state;
        progress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        hint.setVisibility(state == STATE_COMPLETE ? INVISIBLE : VISIBLE);
        hint.setText(state == STATE_LOADING ? loadingHint : noMoreHint);
    }
}

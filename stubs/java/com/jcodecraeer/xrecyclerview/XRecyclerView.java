/*
 * Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview, a pull-to-refresh RecyclerView; not
 * served): a RecyclerView whose adapter is shown between a refresh header row and a load-more
 * footer row. Pulling the top of the list down past the header's height and letting go refreshes;
 * coming to rest with the last row in view (under a LinearLayoutManager) brings the footer in and
 * loads more. The listener is asked for both; refreshComplete, loadMoreComplete, setNoMore and
 * reset set the header and footer back.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = -10001;
    private static final int TYPE_FOOTER = -10002;

    private final ArrowRefreshHeader header;
    private final LoadingMoreFooter footer;
    private LoadingListener loadingListener;
    private boolean loadingMore;
    private boolean noMore;
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new ArrowRefreshHeader(context);
        footer = new LoadingMoreFooter(context);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public ArrowRefreshHeader getDefaultRefreshHeaderView() {
        return header;
    }

    public LoadingMoreFooter getDefaultFootView() {
        return footer;
    }

    public void setArrowImageView(int resId) {
        header.setArrowImageView(resId);
    }

    /** The library's choice of progress animation: a plain progress bar stands for every style here. */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new WrapAdapter(adapter));
    }

    /** Opens the header as refreshing and asks the listener for the first page. */
    public void refresh() {
        if (loadingListener != null) {
            header.setState(ArrowRefreshHeader.STATE_REFRESHING);
            loadingListener.onRefresh();
        }
    }

    /** Closes the header; the list starts again from its first page, so there may be more again. */
    public void refreshComplete() {
        header.refreshComplete();
        setNoMore(false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footer.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    /** With noMore, the footer shows its no-more hint and the end of the list loads nothing more. */
    public void setNoMore(boolean noMore) {
        loadingMore = false;
        this.noMore = noMore;
        footer.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    /** Takes the list out of any refreshing, loading or no-more state. */
    public void reset() {
        refreshComplete();
    }

    public void destroy() {
        loadingListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - lastY;
                lastY = e.getY();
                if (loadingListener != null && header.getParent() != null && header.getTop() >= 0
                        && header.getState() != ArrowRefreshHeader.STATE_REFRESHING) {
                    header.pull(dy / 2);
                    if (header.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (loadingListener != null && header.release()) {
                    loadingListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingListener != null && !loadingMore && !noMore
                && header.getState() != ArrowRefreshHeader.STATE_REFRESHING
                && getAdapter() != null && getAdapter().getItemCount() > 2 && getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition() >= getAdapter().getItemCount() - 2) {
            loadingMore = true;
            footer.setState(LoadingMoreFooter.STATE_LOADING);
            scrollToPosition(getAdapter().getItemCount() - 1);
            loadingListener.onLoadMore();
        }
    }

    /** The caller's adapter with the header row before its rows and the footer row after them. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> rows;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter<?> rows) {
            this.rows = (Adapter<ViewHolder>) rows;
            rows.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return position == getItemCount() - 1 ? TYPE_FOOTER : rows.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                return new ViewHolder(viewType == TYPE_HEADER ? header : footer) {
                };
            }
            return rows.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER) {
                rows.onBindViewHolder(holder, position - 1);
            }
        }
    }
}

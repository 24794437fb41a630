/*
 * Shows a pull-to-refresh, load-more list of article items fetched from a web service, and opens a
 * tapped item's url in DiscoverDetailActivity. onCreateView wires everything in a fixed order: the
 * list and connection helper, the completion listener, the views, the loading listeners, and
 * finally the adapter, whose setup starts the first refresh. onRefresh and onLoadMore send
 * requests and record in isRefresh which kind was sent last. The completion listener reads that
 * flag, parses the reply with Gson and changes itemList on the main thread. Because the fragment
 * is its own delegate, startRefresh and startLoadMore then close the header or footer a second
 * later.
 */
package com.valsario.arabic.dictionary.Activities.Discover.level_1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.Activities.Discover.level_2.DiscoverDetailActivity;
import com.valsario.arabic.dictionary.Adapters.ArticleAdapter;
import com.valsario.arabic.dictionary.Beans.DiscoverBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Interface.DiscoverRequestSucceedDelegate;
import com.valsario.arabic.dictionary.Modules.ConnectRequestParameterHelper;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ArticleFragment extends BaseFragment implements DiscoverRequestSucceedDelegate {

    private RelativeLayout emptyView;
    private XRecyclerView mRecyclerView;
    private ArticleAdapter mAdapter;
    private LinearLayout netTimeOutContainer;

    private ConnectRequestParameterHelper requestParameterHelper;
    private ConnectionHttpsHelper conn;
    private boolean hasNextPage = true;
    /**
     * Set true by onRefresh and false by onLoadMore. The reply handlers read it when a reply
     * arrives to choose between replacing and appending, so it always reflects the last request
     * sent.
     */
    private boolean isRefresh;

    /**
     * Bound to the main looper, so the list, adapter and view changes posted from the connection
     * callbacks run on the UI thread whatever thread calls them.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreateView and handed to the adapter. After that it is only cleared and
     * appended to, never reassigned.
     */
    private List<DiscoverBean.Item> itemList;
    /**
     * Set to this fragment in onCreateView. The reply handlers call it after changing the list.
     */
    private DiscoverRequestSucceedDelegate delegate;

    /**
     * Offset for the next load-more request. It is reset to 0 on every refresh and moved forward
     * as a refresh is sent, and past the items a load-more receives once they arrive.
     */
    private int offset;

    /**
     * Builds the adapter over itemList and attaches it. refresh() shows the header and fires the
     * loading listener's onRefresh, which sends the first request. Both the listener from
     * bindActions and the completion listener must therefore already be in place, as onCreateView
     * ensures.
     */
    private void initAdapter() {
        mAdapter = new ArticleAdapter(getActivity(), itemList);
        mAdapter.setClickCallBack(new ArticleAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position,String url) {

                // An item with an empty or null url does nothing when tapped.
                if (!TextUtils.isEmpty(url)) {
                    Intent i = new Intent(getActivity(), DiscoverDetailActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                }
            }
        });

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter( mAdapter);
            mRecyclerView.refresh();
        }
    }

    /**
     * Installs the callbacks on conn. They must be set before any request is sent, so before
     * initAdapter triggers the first refresh.
     */
    private void setNetRequestCompletionListener() {
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject response) {
                // Any reply, including a null one or one that carries only an error, hides the
                // empty view.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emptyView.getVisibility() == View.VISIBLE) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
                // A null response does nothing beyond hiding the empty view.
                if (null != response) {
                    Gson gson = new Gson();
                    // Gson maps the JSON text onto DiscoverBean. data takes precedence: error is
                    // looked at only when data is null.
                    DiscoverBean discoverBean = gson.fromJson(response.toString(), DiscoverBean.class);
                    DiscoverBean.Data data = discoverBean.getData();
                    DiscoverBean.Error error = discoverBean.getError();
                    if (data != null) {
                        if (isRefresh) {//刷新
                            // The items are read here and captured by the posted runnable, which
                            // replaces the whole list.
                            ArrayList<DiscoverBean.Item> items = data.getItems();
                            // The list changes on the main thread, where the adapter is told at
                            // once. delegate is this fragment. startRefresh closes the header after
                            // a further 1000 ms.
                            mainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (itemList != null) {
                                        itemList.clear();
                                    }
                                    itemList.addAll(items);
                                    mAdapter.notifyDataSetChanged();
                                    if (delegate != null) {
                                        delegate.startRefresh();
                                    }
                                }
                            });

                        } else {//加载更多
                            // Appends and moves offset past what arrived. For example, offset 10
                            // and a reply of 3 items gives 13. An empty reply leaves offset
                            // unchanged.
                            ArrayList<DiscoverBean.Item> items = data.getItems();
                            mainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    itemList.addAll(items);
                                    offset += items.size();
                                    mAdapter.notifyDataSetChanged();
                                    if (delegate != null) {
                                        delegate.startLoadMore();
                                    }
                                }
                            });
                        }
                    } else
                    if (error != null) {
                        // On code 10061 a refresh closes the header and a load-more switches the
                        // footer to its no-more hint. Other codes end the refresh or load-more.
                        mainThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The view may have been destroyed during the delay. onDestroy
                                // nulls mRecyclerView, so this check then skips the update.
                                if (mRecyclerView != null && mAdapter != null) {
                                    if (error.getCode() == 10061) {// 偏移量超出所有数据量，无更多内容
                                        if (isRefresh) {
                                            mRecyclerView.refreshComplete();
                                        } else {
                                            mRecyclerView.setNoMore(true);
                                        }
                                    } else if (isRefresh) {
                                        mRecyclerView.refreshComplete();
                                    } else {
                                        mRecyclerView.loadMoreComplete();
                                    }
                                }

                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
                // Only code 30500 is handled here. After 100 ms it shows the empty view, and
                // reset() ends any refresh or load-more in progress. Other codes leave the views
                // as they are.
                if (30500 == errorCode) {
                    mainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                            if (mRecyclerView != null) {
                                mRecyclerView.reset();
                            }
                        }
                    }, 100);
                }
            }
        };
    }


    @Override
    public void bindActions() {
        // Retry path. Tapping the reconnection area hides the empty view and starts a fresh
        // refresh from offset 0.
        netTimeOutContainer.setOnClickListener(v -> {

            emptyView.setVisibility(View.GONE);
            if (mRecyclerView != null) {
                mRecyclerView.refresh();
            }

        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                isRefresh=true;
                // A refresh always starts again from the first item.
                offset = 0;
                if(null!=conn) {
                    // Refresh passes 10 as the last argument and load-more passes 3. After a
                    // refresh offset is 10, so later load-mores ask at 10, 13, 16 and so on.
                    HashMap<String, Integer> request = requestParameterHelper.createDiscoverRequestParameter(0, offset,10);
                    conn.getRequest("https://api.wordbook.example/tuwen/get_information/", request);
                    // offset moves on as soon as the request is sent, not when the reply comes. A
                    // refresh reply of 7 items still leaves it at 10.
                    offset+=10;
                }


            }

            @Override
            public void onLoadMore() {
                // offset is not touched here. It advances only in the load-more reply handler, by
                // the number of items received.
                isRefresh=false;
                if(null!=conn) {
                    HashMap<String, Integer> request = requestParameterHelper.createDiscoverRequestParameter(0, offset,3);
                    conn.getRequest("https://api.wordbook.example/tuwen/get_information/", request);
                }

            }
        });
    }

    /**
     * Finds the views and sets up a vertical list, with the last refresh time shown in the header
     * and loading and no-more texts in the footer. It must run before bindActions, which sets
     * listeners on these views.
     */
    @Override
    public void connectLayouts(ViewGroup v) {
        emptyView = v.findViewById(R.id.empty_view);
        netTimeOutContainer = v.findViewById(R.id.net_reconnection_container);
        mRecyclerView = v.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(7);
        mRecyclerView.setArrowImageView(R.drawable.iconfont_downgrey);
        mRecyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        mRecyclerView.getDefaultFootView().setLoadingHint(getString(R.string.loading));
        mRecyclerView.getDefaultFootView().setNoMoreHint(getString(R.string.discover_no_more_data_tips));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the returned root is added to the container by the
        // fragment system.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_discover_artical, container, false);

        // The order matters: the list and conn must exist before the listener is set, and views
        // must be found before bindActions and initAdapter use them.
        delegate=this;
        itemList = new ArrayList<>();
        conn = new ConnectionHttpsHelper();
        requestParameterHelper = new ConnectRequestParameterHelper(getActivity());
        setNetRequestCompletionListener();
        connectLayouts(root);
        bindActions();
        initAdapter();
        // Reports an app start to the push agent each time this view is created.
        PushAgent.getInstance(getActivity()).onAppStart();
        return root;
    }
    @Override
    public void onDestroy() {
        // Destroying the list and nulling the field makes the delayed runnables, which check
        // mRecyclerView for null, skip their work after destruction.
        super.onDestroy();
        if (mRecyclerView != null) {
            mRecyclerView.destroy();
            mRecyclerView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // 500 ms after resume, a stored "news" push with a url opens its page. All three push
        // settings are cleared first, so each push opens only once. A fragment detached by then
        // leaves the push for its next resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                //判断资讯
                String type = UserSettings.getPushType(getActivity());
                String url = UserSettings.getPushContent(getActivity());
                if (!TextUtils.isEmpty(url)) {
                    // Other push types are left stored. StudyFragment handles "word" on its own
                    // resume.
                    if ("news".equals(type)) {
                        UserSettings.savePushType(getActivity(), "");
                        UserSettings.savePushContent(getActivity(), "");
                        UserSettings.savePushPronounce(getActivity(), "");
                        Intent i = new Intent(getActivity(), DiscoverDetailActivity.class);
                        i.putExtra("url", url);
                        startActivity(i);
                    }
                }
            }
        },500);
    }



    /**
     * Called after a load-more reply is added. After 1000 ms it notifies the adapter again and
     * closes the footer, unless the view was destroyed meanwhile.
     */
    @Override
    public void startLoadMore() {
        mainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.loadMoreComplete();
                }
            }
        }, 1000);
    }

    /**
     * Called after a refresh reply replaces the list. After 1000 ms it notifies the adapter and
     * closes the header, unless the view was destroyed meanwhile.
     */
    @Override
    public void startRefresh() {
        mainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    mRecyclerView.refreshComplete();
                }
            }
        }, 1000);
    }
}

/*
 * Shows a pull-to-refresh, load-more list of word items from the same web service as
 * ArticleFragment, asked for with 1 instead of 0 as the first request parameter. Tapping a word
 * opens WordDetailActivity with the word, its meaning and its sound mark. onCreateView wires the
 * list, connection helper, completion listener, views and listeners in order, then the adapter,
 * which starts the first refresh. Replies are parsed with Gson into PushBean, and itemList is
 * replaced or extended on the main thread depending on isRefresh. The fragment is its own delegate
 * for closing the header or footer a second later. On resume it opens a stored "word" push.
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
import com.valsario.arabic.dictionary.Activities.Dictionary.level_3.WordDetailActivity;
import com.valsario.arabic.dictionary.Adapters.PushAdapter;
import com.valsario.arabic.dictionary.Beans.PushBean;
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

public class StudyFragment extends BaseFragment implements DiscoverRequestSucceedDelegate {

    private RelativeLayout emptyView;
    private XRecyclerView mRecyclerView;
    private PushAdapter mAdapter;
    private LinearLayout netTimeOutContainer;

    private ConnectRequestParameterHelper requestParameterHelper;
    private ConnectionHttpsHelper conn;
    private boolean hasNextPage = true;
    /**
     * True after onRefresh and false after onLoadMore. The reply handlers read it when a reply
     * arrives, so it reflects the last request sent.
     */
    private boolean isRefresh;

    /**
     * Tied to the main looper, so list and view changes from the connection callbacks run on the
     * UI thread.
     */
    private Handler mainThread = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreateView and given to the adapter. After that it is only cleared or appended
     * to, never reassigned.
     */
    private List<PushBean.Item> itemList;
    /**
     * Set to this fragment in onCreateView and called after each successful reply.
     */
    private DiscoverRequestSucceedDelegate delegate;

    /**
     * Offset for the next load-more request. It is reset to 0 on refresh and moved forward as a
     * refresh is sent, and past the items a load-more receives once they arrive.
     */
    private int offset;

    /**
     * Creates the adapter over itemList and attaches it. refresh() shows the header and fires
     * onRefresh, so the listeners from bindActions and setNetRequestCompletionListener must
     * already be set, which onCreateView's order ensures.
     */
    private void initAdapter() {
        mAdapter = new PushAdapter(getActivity(), itemList);
        mAdapter.setClickCallBack(new PushAdapter.ItemClickCallBack() {
            @Override
            public void onItemClick(int position, String text, String meaning,String soundMark) {
                // Only items with non-empty text open a detail page. The meaning and sound mark
                // are passed as they are, even when empty.
                if (!TextUtils.isEmpty(text)) {
                    Intent i = new Intent(getActivity(), WordDetailActivity.class);
                    i.putExtra("request_word", text);
                    // Passed as the string "no" rather than a boolean, as the detail screen reads
                    // it.
                    i.putExtra("isShowSearchTitleContainer","no");
                    i.putExtra("request_word_meaning", meaning);
                    i.putExtra("request_word_sound_mark", soundMark);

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
     * Sets the success and error callbacks on conn. This must happen before initAdapter sends the
     * first request.
     */
    private void setNetRequestCompletionListener() {
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject response) {
                // Every reply, even a null one or an error, hides the empty view first.
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (emptyView.getVisibility() == View.VISIBLE) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
                // With a null response only the empty view is hidden.
                if (null != response) {
                    Gson gson = new Gson();
                    // The JSON text is mapped onto PushBean. When data is present, error is
                    // ignored.
                    PushBean pushBean = gson.fromJson(response.toString(), PushBean.class);
                    PushBean.Data data = pushBean.getData();
                    PushBean.Error error = pushBean.getError();
                    if(data!=null){
                        if (isRefresh) {//刷新
                            ArrayList<PushBean.Item> items = data.getItems();
                            // The list changes on the main thread, where the adapter is told at
                            // once.
                            mainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (itemList != null) {
                                        // A refresh drops all earlier items before adding the new
                                        // ones.
                                        itemList.clear();

                                    }

                                    itemList.addAll(items);
                                    mAdapter.notifyDataSetChanged();
                                    if (delegate != null) {
                                        delegate.startRefresh();
                                    }
                                }
                            });
                        }  else {//加载更多
                            ArrayList<PushBean.Item> items = data.getItems();
                            mainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Adds the new items and advances offset by their count. For
                                    // example, offset 13 with 3 new items becomes 16, and an empty
                                    // reply leaves it at 13.
                                    itemList.addAll(items);
                                    offset += items.size();
                                    mAdapter.notifyDataSetChanged();
                                    if (delegate != null) {
                                        delegate.startLoadMore();
                                    }
                                }
                            });
                        }
                    }else
                    if (error != null) {
                        // Code 10061 closes the header after a refresh, or switches the footer to
                        // its no-more hint after a load-more. Other codes end either as it is.
                        mainThread.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Guards against a view destroyed during the one-second wait,
                                // since onDestroy sets mRecyclerView to null.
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
                // Only code 30500 is acted on. After 100 ms it shows the empty view with its retry
                // area, and reset() stops the running refresh or load-more. Any other code changes
                // nothing.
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
        // Tapping the reconnection area hides the empty view and triggers a refresh, which starts
        // again at offset 0.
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
                // A refresh always asks for the list from its start.
                offset = 0;
                if(null!=conn) {
                    // Asks with last argument 10 at offset 0. offset then becomes 10, so
                    // load-mores ask at 10, 13, 16 and so on, with last argument 3.
                    HashMap<String, Integer> request = requestParameterHelper.createDiscoverRequestParameter(1, offset,10);
                    conn.getRequest("https://api.wordbook.example/tuwen/get_information/", request);
                    // offset advances when the refresh is sent, regardless of how many items the
                    // reply then holds.
                    offset+=10;
                }


            }

            @Override
            public void onLoadMore() {
                // The offset is not moved here. The reply handler moves it by the number of items
                // received.
                isRefresh=false;
                if(null!=conn) {
                    HashMap<String, Integer> request = requestParameterHelper.createDiscoverRequestParameter(1, offset,3);
                    conn.getRequest("https://api.wordbook.example/tuwen/get_information/", request);
                }

            }
        });
    }

    /**
     * Binds the empty view, retry area and list, and sets up a vertical layout, with the refresh
     * time in the header and footer hints from string resources. bindActions relies on these
     * views, so this runs first.
     */
    @Override
    public void connectLayouts(ViewGroup v) {
        emptyView = v.findViewById(R.id.empty_view);
        netTimeOutContainer = v.findViewById(R.id.net_reconnection_container);
        mRecyclerView = v.findViewById(R.id.rv_list);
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
        // The root is inflated without attaching, and the fragment system adds it to the
        // container.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_discover_push, container, false);

        // The order is needed: itemList and conn must exist before the listener is set, and the
        // views before bindActions and initAdapter.
        delegate=this;
        itemList = new ArrayList<>();
        conn = new ConnectionHttpsHelper();
        requestParameterHelper = new ConnectRequestParameterHelper(getActivity());
        setNetRequestCompletionListener();
        connectLayouts(root);
        bindActions();
        initAdapter();
        // Reports an app start to the push agent whenever this view is created.
        PushAgent.getInstance(getActivity()).onAppStart();
        return root;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecyclerView != null) {
            // After destroy the field is nulled, so the pending delayed runnables see null and do
            // nothing.
            mRecyclerView.destroy();
            mRecyclerView = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The push values are read at resume time, before the delay. A push stored during the 500
        // ms waits until the next resume.
        String word = UserSettings.getPushContent(getActivity());
        String soundMark = UserSettings.getPushPronounce(getActivity());
        String type = UserSettings.getPushType(getActivity());

        // 500 ms later, a stored "word" push opens its word page. The push settings are cleared
        // first so the same push is not opened again. A fragment detached by then leaves the push
        // for its next resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }

                if (!TextUtils.isEmpty(word)) {
                    // Other push types stay stored. ArticleFragment handles "news".
                    if ("word".equals(type)) {
                        UserSettings.savePushType(getActivity(), "");
                        UserSettings.savePushContent(getActivity(), "");
                        UserSettings.savePushPronounce(getActivity(), "");
                        Intent i = new Intent(getActivity(), WordDetailActivity.class);
                        i.putExtra("request_word", word);
                        i.putExtra("isShowSearchTitleContainer","no");
                        i.putExtra("request_word_sound_mark", soundMark);

                        startActivity(i);
                    }
                }
            }
        },500);


    }




    /**
     * Runs after a load-more reply is appended. One second later it notifies the adapter and
     * closes the footer, skipped if the view is gone.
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
     * Runs after a refresh reply replaces the list. One second later it notifies the adapter and
     * closes the header, skipped if the view is gone.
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

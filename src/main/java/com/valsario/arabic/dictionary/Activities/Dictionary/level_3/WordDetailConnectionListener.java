/*
 * Receives the word-detail network reply for WordDetailActivity and updates its views. Every view
 * change goes through runOnUiThread, while the Gson parsing runs on the thread that delivers the
 * callback. With data, the empty view is hidden and the loading dialog is closed 200 ms later. A
 * non-null word list fills the page or shows a no-result state, and a null list with error code
 * 10002 hides the content and shows the VIP banner and empty view. On a connection error, the
 * scroll view is shown and the dialog is closed at once, and code 30500 also shows the reload
 * view.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_3;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.valsario.arabic.dictionary.Beans.WordDetailBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

import java.util.List;

import org.json.JSONObject;

class WordDetailConnectionListener extends ConnectionHelperListener{
    final WordDetailActivity wordDetailActivity;
    WordDetailConnectionListener(WordDetailActivity wordDetailActivity){
        this.wordDetailActivity = wordDetailActivity;
    }
    @Override
    public void connectionGotData(JSONObject json) {
        // Logs the raw JSON at error level under the tag "Exception", the simple name of the
        // throwaway Exception class.
        Log.e(new Exception().getClass().getSimpleName(), "json : " + json);
        wordDetailActivity.runOnUiThread(() -> {
            wordDetailActivity.emptyView.setVisibility(View.GONE);
            // The dialog is closed after a 200 ms delay through mHandler, not at once.
            wordDetailActivity.mHandler.postDelayed(new DismissDialogRunnable(this),200);

        });
        WordDetailBean wordBean = new Gson().fromJson(json.toString(), WordDetailBean.class);
        WordDetailBean.Error error = wordBean.getError();
        // Both fields are read before branching, and a non-null data list wins over any error.
        List<WordDetailBean.Data> wordList = wordBean.getData();
        if(wordList != null){
            wordDetailActivity.runOnUiThread(() -> {
                // A list that is present but empty shows the no-result state rather than an error.
                if (wordList.size() > 0) {
                    wordDetailActivity.parseResponseJsonData(wordList);
                    //Only refresh the word list for logged-in users
                    String userId = UserSettings.getUserId(wordDetailActivity);
                    if(!TextUtils.isEmpty(userId)){
                        // Only the first entry is used, and only when a user id is stored.
                        wordDetailActivity.getNewWordList(wordList.get(0));
                    }

                    wordDetailActivity.scrollView.setVisibility(View.VISIBLE);
                } else {
                    wordDetailActivity.emptyViewTv.setText(R.string.no_query_result);
                    wordDetailActivity.emptyViewIv.setBackgroundResource(R.mipmap.no_find_content_icon);
                    wordDetailActivity.emptyViewReloadingTv.setVisibility(View.GONE);
                    wordDetailActivity.emptyView.setVisibility(View.GONE);
                    wordDetailActivity.layout_vip_banner.setVisibility(View.VISIBLE);
                    wordDetailActivity.word_detail_empty_view.setVisibility(View.GONE);
                }
            });

        }else if(error != null){
            // Only this code changes the page. Any other error, or a reply with neither data nor
            // error, leaves the page as it is, and the delayed runnable still closes the dialog.
            if(10002 == error.getCode()){
                wordDetailActivity.runOnUiThread(() -> {
                    wordDetailActivity.scrollView.setVisibility(View.GONE);
                    wordDetailActivity.txtTimes.setText("0");
                    wordDetailActivity.contentContainerLl.setVisibility(View.GONE);
                    wordDetailActivity.layout_vip_panel.setVisibility(View.GONE);
                    wordDetailActivity.layout_vip_banner.setVisibility(View.VISIBLE);
                    wordDetailActivity.word_detail_empty_view.setVisibility(View.VISIBLE);
                    wordDetailActivity.word_detail_page_content_2.setVisibility(View.GONE);
                    wordDetailActivity.word_detail_page_content_3_1.setVisibility(View.GONE);
                    wordDetailActivity.word_detail_page_content_3_2.setVisibility(View.GONE);
                    wordDetailActivity.word_detail_page_content_3_3.setVisibility(View.GONE);
                    wordDetailActivity.word_detail_activity_item_word_derivative_label_container.setVisibility(View.GONE);
                });
            }
        }
    }

    @Override
    public void connectionGotError(int errorCode) {
        wordDetailActivity.runOnUiThread(() -> {
            wordDetailActivity.scrollView.setVisibility(View.VISIBLE);
            // Only 30500 shows the failure and reload view. Every code still shows the scroll view
            // and closes the dialog.
            if (30500 == errorCode) {
                wordDetailActivity.emptyViewTv.setText(R.string.data_loaded_failed);
                wordDetailActivity.emptyViewIv.setBackgroundResource(R.mipmap.time_out_icon);
                wordDetailActivity.emptyView.setVisibility(View.VISIBLE);
                wordDetailActivity.emptyViewReloadingTv.setVisibility(View.VISIBLE);
            }
            if ((wordDetailActivity.sweetAlertDialog != null)
                    && (wordDetailActivity.sweetAlertDialog.isShowing())) {

                wordDetailActivity.sweetAlertDialog.dismiss();
            }
        });
    }
}

/*
 * Binds pushed vocabulary items to a RecyclerView. Each row shows a word, its part of speech, its
 * meaning and a publish date. A tap reports the position together with the word, meaning and
 * pronunciation through an optional callback. The pronunciation is never shown in the row and
 * reaches the caller only through that callback.
 */
package com.valsario.arabic.dictionary.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsario.arabic.dictionary.Beans.PushBean;
import com.valsario.arabic.dictionary.R;

import java.util.List;

public class PushAdapter extends RecyclerView.Adapter<PushAdapter.ViewHolder>{
    private Context context;
    private List<PushBean.Item> beanList;
    /**
     * Null until setClickCallBack; taps are ignored while it is unset.
     */
    private ItemClickCallBack clickCallBack;

    public PushAdapter(Context context, List<PushBean.Item> beanList){
        this.context = context;
        this.beanList = beanList;
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PushBean.Item item = beanList.get(position);
        // Final copies let the click listener hand these values out without reading the list again
        // when tapped.
        final String word = item.getWord();
        final String meaning = item.getMeaning();
        final String pronounce = item.getPronounce();
        holder.word.setText(word);
        holder.wordProperty.setText(item.getPart_of_speech());
        holder.wordMeaning.setText(meaning);
        holder.pushDate.setText(item.getPublish_date());
        // Replaced on every bind, so a recycled holder always reports its current item.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, not read again at click time.
                if (clickCallBack != null) clickCallBack.onItemClick(position, word, meaning, pronounce);
            }
        });
    }

    @Override
    public PushAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the row keeps the RecyclerView's layout
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_discover_push_item, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private FrameLayout itemContainer;
        private TextView word;
        private TextView wordProperty;
        private TextView wordMeaning;
        private TextView pushDate;
        /**
         * Private, yet the enclosing adapter can still call it because the holder is a nested
         * class.
         */
        private ViewHolder(View view) {
            super(view);
            word = view.findViewById(R.id.push_word);
            wordProperty = view.findViewById(R.id.push_word_property);
            wordMeaning = view.findViewById(R.id.push_word_meaning);
            pushDate = view.findViewById(R.id.push_word_time);
            itemContainer = view.findViewById(R.id.push_list_item_container);
        }
    }
    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }
    public interface ItemClickCallBack{
        void onItemClick(int pos, String word, String meaning, String pronounce);
    }
}

/*
 * Binds discover articles to a RecyclerView. Each row shows a title, a publish date and an image,
 * and tapping it reports the row position and the article's content URL. The click callback is
 * optional and may be set at any time, because the listener checks it when the tap happens, not
 * when the row is bound.
 */
package com.valsario.arabic.dictionary.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valsario.arabic.dictionary.Beans.DiscoverBean;
import com.valsario.arabic.dictionary.R;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ViewHolder>{
    private Context context;
    private List<DiscoverBean.Item> beanList;
    /**
     * Null until setClickCallBack is called; rows tapped before then do nothing.
     */
    private ItemClickCallBack clickCallBack;

    public ArticleAdapter(Context context, List<DiscoverBean.Item> beanList){
        this.context = context;
        this.beanList = beanList;
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DiscoverBean.Item item = beanList.get(position);
        holder.mTitle.setText(item.getTitle());
        holder.mTime.setText(item.getPublish_date());
        // Copied into a final local so the click listener below can capture it.
        final String content_url = item.getContent_url();
        // Glide loads the image asynchronously into the recycled ImageView, tied to the adapter's
        // context.
        Glide.with(context).load(item.getImage_url()).into(holder.mImage);
        // A new listener replaces the old one on each bind, so a recycled holder never reports the
        // URL of its previous item. The position it reports is the one from this bind.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) clickCallBack.onItemClick(position, content_url);
            }
        });
    }

    @Override
    public ArticleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params without adding it twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discover_list_item, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private FrameLayout itemContainer;
        private TextView mTitle;
        private TextView mTime;
        private ImageView mImage;
        public ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.discover_title_label);
            mTime = view.findViewById(R.id.discover_time_label);
            mImage = view.findViewById(R.id.discover_image_iv);
            itemContainer = view.findViewById(R.id.discover_list_item_container);
        }
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }
    public interface ItemClickCallBack{
        void onItemClick(int pos, String url);
    }
}

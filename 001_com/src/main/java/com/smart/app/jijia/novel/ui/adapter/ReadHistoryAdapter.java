package com.smart.app.jijia.novel.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.listener.OnItemActionListener;
import com.smart.app.jijia.novel.reader.bean.BookInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the reading history: a book (cover, name, last chapter) or an ad slot. A book row
 * reports its exposure when bound and a click when tapped.
 */
public class ReadHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_BOOK = 0;
    private static final int TYPE_AD = 1;
    private final LayoutInflater inflater;
    private final List<Object> items = new ArrayList<>();
    private OnItemActionListener listener;

    public ReadHistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Null clears the list.
     */
    public void setData(List<?> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof BookInfoBean ? TYPE_BOOK : TYPE_AD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_BOOK ? R.layout.pictional_history_item : R.layout.pictional_ad_card_item_active;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object data = items.get(position);
        View view = holder.itemView;
        if (!(data instanceof BookInfoBean)) {
            view.setVisibility(View.GONE);
            return;
        }
        BookInfoBean book = (BookInfoBean) data;
        ((TextView) view.findViewById(R.id.tv_title)).setText(book.getName());
        ((TextView) view.findViewById(R.id.novel_chapter)).setText(book.getCaptureTitle());
        ((TextView) view.findViewById(R.id.novel_time)).setText(book.getAuthor());
        ImageView cover = view.findViewById(R.id.img_active);
        if (!TextUtils.isEmpty(book.getCoverUrl())) {
            Glide.with(view.getContext()).load(book.getCoverUrl()).into(cover);
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(true, data, holder.getAdapterPosition());
            }
        });
        if (listener != null) {
            listener.onItemExpose(data, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

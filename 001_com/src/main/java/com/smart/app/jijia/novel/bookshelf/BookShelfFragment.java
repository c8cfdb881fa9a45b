package com.smart.app.jijia.novel.bookshelf;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.BaseFragment;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.recommend.RecommendManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf: the books kept from the last visit show at once, then the shelf from the server
 * replaces them and is kept for the next visit.
 */
public class BookShelfFragment extends BaseFragment {
    /**
     * The list type of the bookshelf in RecommendManager's book lists and cache.
     */
    private static final int SHELF_TYPE = RecommendBookInfo.BOOK_SHELF;
    private MyRecycleViewAdapter adapter;
    private View emptyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        Context context = inflater.getContext();
        emptyView = root.findViewById(R.id.bookshelf_empty);
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new MyRecycleViewAdapter(context, null, new Size(0, 0), false);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        show(RecommendManager.getInstance().getRecommendBooks(context, SHELF_TYPE));
        RecommendManager.getInstance().loadRecommendBooks(context.getApplicationContext(), SHELF_TYPE, 30, books -> {
            RecommendManager.getInstance().saveBooks(context, SHELF_TYPE, books);
            if (adapter != null) {
                show(books);
            }
        });
        return root;
    }

    private void show(List<RecommendBookInfo> books) {
        adapter.replaceAll(new ArrayList<>(books));
        emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }
}

package com.smart.app.jijia.novel.recommend;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.BaseFragment;
import com.smart.app.jijia.novel.activity.MainActivity;
import com.smart.app.jijia.novel.entity.RecommendBookInfo;
import com.smart.app.jijia.novel.entity.RecommendTitleBean;
import com.smart.app.jijia.novel.recommend.adapter.MyRecycleViewAdapter1;
import com.smart.app.jijia.novel.ui.CustomActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendation page: the action bar (search, ranking, history, settings) over the
 * recommended books. The books kept from the last visit show at once; the fresh list from the
 * server replaces them, is kept for the next visit and fills the shared pool that the category
 * blocks pick their books from.
 */
public class RecommentFragment1 extends BaseFragment {
    /**
     * The list type of the recommendations in RecommendManager's book lists and cache.
     */
    private static final int RECOMMEND_TYPE = 1;
    /**
     * Books loaded but not yet shown by a category block.
     */
    public static final List<RecommendBookInfo> recommendBooks = new ArrayList<>();

    private MyRecycleViewAdapter1 adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recommend, container, false);
        Context context = inflater.getContext();
        CustomActionBar actionBar = root.findViewById(R.id.actionbar_layout);
        int[] actionIds = {R.id.recommend_search, R.id.recommend_ranking, R.id.recommend_history, R.id.recommend_setting};
        actionBar.setOnClickItemListener(position -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).onClick(actionBar.findViewById(actionIds[position - 1]));
            }
        });

        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyRecycleViewAdapter1(context, null, new Size(0, 0), false);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

        show(RecommendManager.getInstance().getRecommendBooks(context, RECOMMEND_TYPE));
        RecommendManager.getInstance().loadRecommendBooks(context.getApplicationContext(), RECOMMEND_TYPE, 20, books -> {
            RecommendManager.getInstance().saveBooks(context, RECOMMEND_TYPE, books);
            recommendBooks.addAll(books);
            if (adapter != null) {
                show(books);
            }
        });
        return root;
    }

    private void show(List<RecommendBookInfo> books) {
        List<Object> items = new ArrayList<>();
        if (!books.isEmpty()) {
            items.add(new RecommendTitleBean());
            items.addAll(books);
        }
        adapter.replaceAll(items);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }
}

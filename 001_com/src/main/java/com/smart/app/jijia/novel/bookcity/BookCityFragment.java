package com.smart.app.jijia.novel.bookcity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.app.jijia.QieziFreeNovel.R;
import com.smart.app.jijia.novel.BaseFragment;
import com.smart.app.jijia.novel.recommend.RecommendManager;

/**
 * The book city: the novel channel's pages, which the novel SDK puts into the page's container.
 */
public class BookCityFragment extends BaseFragment {
    public View contentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_book_city, container, false);
        RecommendManager.getInstance().bindBanner(this, contentView, R.id.book_city_container, getActivity());
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RecommendManager.getInstance().releaseBanner();
    }
}

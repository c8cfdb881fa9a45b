package com.ximalaya.ting.android.miyataopensdk.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.album.RelativeRecommendAdapter;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The album rows of the recommendation lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumAdaptersTest {
    private RecyclerView list;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        XmUISdk.getInstance().init(app);
        list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
    }

    /** Lays the rows out in a list, as a page shows them, and gives the holder of one. */
    private RecyclerView.ViewHolder row(RecyclerView.Adapter<?> adapter, int position) {
        if (list.getAdapter() != adapter) {
            list.setAdapter(adapter);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void recommendRowsShowTitleCountsAndCollectState() {
        Album collected = new Album(1, 10, "三体", 12, 12345);
        collected.setHasSubscribed(true);
        Album empty = new Album(2, 20, "新专辑", 0, 99);
        RecommendAdapter adapter = new RecommendAdapter(null);
        adapter.setAlbums(List.of(collected, empty));

        RecyclerView.ViewHolder first = row(adapter, 0);
        assertEquals("三体", text(first, R.id.framework_tv_play_album_name));
        assertEquals("12集", text(first, R.id.framework_tv_play_album_track_count));
        assertEquals("1.2万", text(first, R.id.framework_tv_play_album_play_count));
        assertEquals("已收藏", text(first, R.id.framework_tv_play_album_subscribe));
        assertEquals(collected, first.itemView.getTag(R.id.framework_container));

        RecyclerView.ViewHolder second = row(adapter, 1);
        assertEquals("收藏", text(second, R.id.framework_tv_play_album_subscribe));
        assertEquals(View.INVISIBLE, second.itemView.findViewById(R.id.framework_tv_play_album_track_count).getVisibility());
        assertEquals(View.GONE, second.itemView.findViewById(R.id.tv_extension_tg).getVisibility());
    }

    @Test
    public void relatedRowsEndWithTheFooterAndMarkTheSameAnchor() {
        RelativeRecommendAdapter adapter = new RelativeRecommendAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(0));

        adapter.setAlbums(List.of(new Album(1, 7, "同主播的专辑", 3, 500), new Album(2, 8, "别的专辑", 3, 2500000)));
        adapter.setCurrentAlbumId(7);
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(2));

        assertEquals("相同主播", text(row(adapter, 0), R.id.main_tv_album_play_num));
        assertEquals("250.0万", text(row(adapter, 1), R.id.main_tv_album_play_num));
    }
}

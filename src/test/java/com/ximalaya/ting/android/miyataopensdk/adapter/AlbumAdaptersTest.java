package com.ximalaya.ting.android.miyataopensdk.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
    private FrameLayout parent;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        XmUISdk.getInstance().init(app);
        parent = new FrameLayout(app);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter,
                                                FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void recommendRowsShowTitleCountsAndCollectState() {
        Album collected = new Album(1, 10, "三体", 12, 12345);
        collected.setHasSubscribed(true);
        Album empty = new Album(2, 20, "新专辑", 0, 99);
        RecommendAdapter adapter = new RecommendAdapter(null);
        adapter.setAlbums(List.of(collected, empty));
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) (RecyclerView.Adapter<?>) adapter;

        RecyclerView.ViewHolder first = bind(rows, parent, 0);
        assertEquals("三体", text(first, R.id.framework_tv_play_album_name));
        assertEquals("12集", text(first, R.id.framework_tv_play_album_track_count));
        assertEquals("1.2万", text(first, R.id.framework_tv_play_album_play_count));
        assertEquals("已收藏", text(first, R.id.framework_tv_play_album_subscribe));
        assertEquals(collected, first.itemView.getTag(R.id.framework_container));

        RecyclerView.ViewHolder second = bind(rows, parent, 1);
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

        assertEquals("相同主播", text(bind(adapter, parent, 0), R.id.main_tv_album_play_num));
        assertEquals("250.0万", text(bind(adapter, parent, 1), R.id.main_tv_album_play_num));
    }
}

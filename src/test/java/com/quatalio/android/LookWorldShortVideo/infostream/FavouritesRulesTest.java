package com.quatalio.android.LookWorldShortVideo.infostream;

import android.app.Application;

import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.FavDateItem;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.favorite.FavUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The day headings of the favourites and history lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class FavouritesRulesTest {

    private static InfoStreamNewsBean at(int day, int hour) {
        InfoStreamNewsBean bean = new InfoStreamNewsBean();
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.DECEMBER, day, hour, 0);
        bean.setRecordTime(c.getTimeInMillis());
        return bean;
    }

    @Test
    public void eachDayGetsOneHeadingAndItsLastItemIsMarked() {
        InfoStreamNewsBean a = at(14, 20), b = at(14, 9), c = at(12, 8);
        List<InfoStreamNewsBean> list = FavUtils.insertFavDateItem(Arrays.asList(a, b, c));

        assertEquals(5, list.size());
        assertTrue(list.get(0) instanceof FavDateItem);
        assertEquals("2026-12-14", ((FavDateItem) list.get(0)).getDate());
        assertTrue(list.get(3) instanceof FavDateItem);
        assertEquals("2026-12-12", ((FavDateItem) list.get(3)).getDate());
        assertFalse(a.isLastFavOfDay());
        assertTrue(b.isLastFavOfDay());
        assertTrue(c.isLastFavOfDay());
    }
}

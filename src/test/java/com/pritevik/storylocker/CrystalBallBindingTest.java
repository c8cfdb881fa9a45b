package com.pritevik.storylocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.pritevik.storylocker.crystalsball.CrystalBallHolder;
import com.pritevik.storylocker.crystalsball.CrystalsBallHelper;
import com.pritevik.storylocker.db.storylocker.CrystalBallDBManager;
import com.pritevik.storylocker.entity.CrystalBall;
import com.pritevik.storylocker.entity.CrystalBallOwner;
import com.pritevik.storylocker.entity.CrystalBallPublish;
import com.pritevik.storylocker.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A place on the lock screen gets the crystal ball published for it and showing now. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrystalBallBindingTest {
    private static final long HOUR = 60L * 60 * 1000;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StoryTestSupport.freshApp();
    }

    private static CrystalBallPublish publish(int id, int sort, int ownerType, String owners, long from, long to) {
        CrystalBall ball = new CrystalBall();
        ball.setId(id * 10);
        ball.setTitle("ball " + id);
        CrystalBallOwner owner = new CrystalBallOwner();
        owner.setOwnerType(ownerType);
        owner.setOwnerList(owners);
        CrystalBallPublish publish = new CrystalBallPublish();
        publish.setmPublishId(id);
        publish.setmSort(sort);
        publish.setmCrystalBall(ball);
        publish.setmOwnerList(Collections.singletonList(owner));
        publish.setmShowTimeFrom(DateUtils.getDate(from));
        publish.setmShowTimeTo(DateUtils.getDate(to));
        return publish;
    }

    @Test
    public void thePlaceGetsTheFirstBallShowingNowOfItsOwnType() {
        long now = System.currentTimeMillis();
        int infoZone = CrystalsBallHelper.getHolderTypeInServer(CrystalsBallHelper.HOLDER_INFO_ZONE);
        int pullDown = CrystalsBallHelper.getHolderTypeInServer(CrystalsBallHelper.HOLDER_PULL_DOWN);
        CrystalBallDBManager.getInstance(app).insertAfterDeleteAll(Arrays.asList(
                publish(1, 5, infoZone, "", now - HOUR, now + HOUR),
                publish(2, 1, infoZone, "", now + HOUR, now + 2 * HOUR),
                publish(3, 0, pullDown, "", now - HOUR, now + HOUR),
                publish(4, 2, infoZone, "", now - HOUR, now + HOUR)));

        CrystalBallHolder holder = new CrystalBallHolder(CrystalsBallHelper.HOLDER_INFO_ZONE);
        CrystalsBallHelper.getInstance(app).bindCrystalBallToHolder(holder);

        assertEquals("showing now, its type, lowest sort", 4, holder.getCurrentCrystalBallPublish().getmPublishId());
        assertEquals(40, holder.getCurrentPrimaryCrystalBall().getId());

        // A place without a ball, shown as the lock screen shows its places, hides no other's ball.
        List<Boolean> told = new ArrayList<>();
        CrystalsBallHelper.getInstance(app).addDataChangeListenter(told::add);
        CrystalBallHolder none = new CrystalBallHolder(CrystalsBallHelper.HOLDER_PULL_DOWN_SCREEN);
        CrystalsBallHelper.getInstance(app).showCrystalBallByCurrentTime(none);
        assertNull(none.getCurrentCrystalBallPublish());
        assertEquals("the other places' balls are left as they are", Collections.emptyList(), told);
    }
}

/*
 * Picks wallpapers by a weighted random draw without replacement. expectQueue holds each id up to
 * 100 times as a template, and remainingQueue is the draw pile, refilled from the template once
 * empty. Before each draw, copies of the current wallpaper are moved out to reuseQueue so it
 * cannot be drawn twice in a row, and the next draw puts them back. Example: A expects 2 and B 1,
 * current A: pile [A,A,B] becomes [B] with reuse [A,A], so B is drawn; on the next call with
 * current B, the two A copies return and an A is drawn.
 */
package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.debug.DebugLogUtil;
import com.pritevik.storylocker.entity.Wallpaper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NetCarouselStrategy extends CarouselStrategy {
    final Map<Long, Wallpaper> wallpapersById = new HashMap<>();

    // 期望总队列 [idx,#times_expect]
    final List<Long> expectQueue = new ArrayList<>();

    // 动态队列 [idx,#times]
    final List<Long> remainingQueue = new ArrayList<>();
    final List<Long> reuseQueue = new ArrayList<>();


    /**
     * Unboxes each Long, so ids compare by value.
     */
    private int countInRemaining(long id) {
        int c = 0;
        for (Long objId : remainingQueue) {
            if (objId == id) c++;
        }
        return c;
    }


    private void refillRemaining() {
        remainingQueue.addAll(expectQueue);
    }

    /**
     * Walks backwards so removing by index does not skip the entry that slides into position i.
     */
    private void moveToReuse(Wallpaper cw) {
        long currId = cw.getWallpaperId();
        for (int i = remainingQueue.size() - 1; i >= 0; i--) {
            if (remainingQueue.get(i) == currId) {
                Long oid = remainingQueue.remove(i);
                reuseQueue.add(oid);
            }
        }
    }


    /**
     * 出队
     */
    private Wallpaper pollNext(Wallpaper cw) {
        // Uniform index over the pile, so an id's chance is proportional to its copy count; the
        // drawn copy is consumed. The cw argument is unused.
        int selected = CarouselFactory.randomIndex(remainingQueue.size());
        long targetId = remainingQueue.remove(selected);
        return wallpapersById.get(targetId);
    }

    private void removeFromRemaining(Wallpaper wallpaper) {

        long wId = wallpaper.getWallpaperId();
        for (int i = remainingQueue.size() - 1; i >= 0; i--) {
            long oId = remainingQueue.get(i);
            if (wId == oId) {
                remainingQueue.remove(i);
            }

        }
    }

    /**
     * Rebuilds the template from the registry's expected count, not the wallpaper's own getExpect
     * that addWallpaper uses; the pile is not touched until the next refill.
     */
    private void refreshExpectQueue(Wallpaper wallpaper) {
        long wId = wallpaper.getWallpaperId();
        for (int i = expectQueue.size() - 1; i >= 0; i--) {
            long oId = expectQueue.get(i);
            if (wId == oId) {
                expectQueue.remove(i);
            }
        }
        //按照期望次数加回
        int except = WallpaperLinkRegistry.getInstance().getExpectCount(wallpaper);
        for (int j = 0; j < Math.min(100, except); j++) {
            expectQueue.add(wId);
        }
    }

    @Override
    void addWallpaper(Wallpaper wallpaper) {
        // Each copy goes into both the template and the pile, so a new wallpaper is drawable at
        // once. A non-positive expect adds no copies.
        long id = wallpaper.getWallpaperId();
        wallpapersById.put(id, wallpaper);
        int lim = wallpaper.getExpect();
        for (int i = 0; i < Math.min(100, lim); i++) {
            expectQueue.add(id);
            remainingQueue.add(id);
        }
    }

    @Override
    Wallpaper nextWallpaper(Wallpaper cw) {
        Wallpaper targetWallpaper;
        // With exactly one wallpaper, that wallpaper is returned without touching the
        // queues.
        if (wallpapersById.size() == 1) {
            targetWallpaper = wallpapersById.values().iterator().next();
        } else {
            targetWallpaper = getWallpaperByRule(cw);
        }
        return targetWallpaper;
    }


    @Override
    void onWallpaperSelected(Wallpaper wallpaper) {
        long selectedId = wallpaper.getWallpaperId();
        // Dropping every pile copy means a selected wallpaper is not drawn again until the next
        // refill.
        removeAllOccurrences(reuseQueue, selectedId);
        removeAllOccurrences(remainingQueue, selectedId);
    }

    @Override
    void refreshWallpaper(Wallpaper wallpaper) {
        // Replaces the stored object too, so later draws return the new instance.
        if (wallpaper == null) return;

        long id = wallpaper.getWallpaperId();
        wallpapersById.put(id, wallpaper);
        long oId;
        for (int i = expectQueue.size() - 1; i >= 0; i--) {
            oId = expectQueue.get(i);
            if (id == oId) {
                expectQueue.remove(i);
            }
        }
        //按照期望次数加回
        int expect = WallpaperLinkRegistry.getInstance().getExpectCount(wallpaper);
        for (int j = 0; j < Math.min(100, expect); j++) {
            expectQueue.add(id);
        }
    }

    /**
     * reuseQueue is filled only by moveToReuse, and getWallpaperByRule clears it just before both
     * moveToReuse calls with the same cw, so every entry shares the head id. Example: 2 reused
     * copies, 99 already in the pile: 100-99 leaves room for 1, so 1 is added.
     */
    private void flushReuseQueue() {
        if (!reuseQueue.isEmpty()) {
            long headId = reuseQueue.get(0);
            int currExistence = countInRemaining(headId);
            int insertNum = 100 - currExistence;
            for (int i = 0; i < Math.min(reuseQueue.size(), insertNum); i++) {
                remainingQueue.add(headId);
            }
        }
        reuseQueue.clear();
    }

    /**
     * 轮播
     */
    @Override
    Wallpaper getWallpaperByRule(Wallpaper cw) {
        Wallpaper targetWallpaper;
        // cw is dereferenced unconditionally, so callers must pass a non-null current wallpaper.
        long currWallpaperId = cw.getWallpaperId();
        // With a single wallpaper the queues are skipped: null if it is the current one, otherwise
        // that wallpaper.
        if (wallpapersById.size() == 1) {
            for (Map.Entry<Long, Wallpaper> entry : wallpapersById.entrySet()) {
                targetWallpaper = entry.getValue();
                if (currWallpaperId == targetWallpaper.getWallpaperId()) {
                    return null;
                } else {
                    return targetWallpaper;
                }
            }
        }
        //1. distill
        flushReuseQueue();
        moveToReuse(cw);
        //2. 队列为空时重新填充
        if (remainingQueue.isEmpty()) {
            // After a refill the current wallpaper is pulled out again; if it was the only id in
            // the template the pile stays empty and null is returned.
            refillRemaining();
            moveToReuse(cw);
            if (remainingQueue.isEmpty()) {
                return null;
            }
        }
        //3. next
        return pollNext(cw);
    }

    @Override
    boolean isEmpty() {
        boolean isEmpty = wallpapersById.isEmpty();
        if (isEmpty) {
            DebugLogUtil.d("CarouselNet", "---WallpaperType.PRAISE or WallpaperType.LOCAL-----isEmpty---");
        }
        return isEmpty;
    }

    @Override
    void markShowFailed(long unusedWallpaperId) {
        DebugLogUtil.d("CarouselNet", "---addUnusedWallpaperId---addUnusedWallpaperId---" + unusedWallpaperId);
        Wallpaper wallpaper = wallpapersById.get(unusedWallpaperId);
        if (wallpaper == null) return;
        // Adds one extra copy to the pile, giving a failed wallpaper another chance in this round;
        // unknown ids are ignored.
        remainingQueue.add(unusedWallpaperId);
    }

    @Override
    void removeWallpaper(Wallpaper wallpaper) {
        DebugLogUtil.d("CarouselNet", "---deleteWallpaper--- id = " + wallpaper.getWallpaperId());
        long id = wallpaper.getWallpaperId();
        //1. del map
        wallpapersById.remove(id);
        //2. del all occurrences
        // @ expectQueue
        for (int i = expectQueue.size() - 1; i >= 0; i--) {
            long oId = expectQueue.get(i);
            if (id == oId) expectQueue.remove(i);
        }
        // @ remainingQueue
        for (int i = remainingQueue.size() - 1; i >= 0; i--) {
            long oId = remainingQueue.get(i);
            if (id == oId) remainingQueue.remove(i);
        }
        for (int i = reuseQueue.size() - 1; i >= 0; i--) {
            long oId = reuseQueue.get(i);
            if (id == oId) reuseQueue.remove(i);
        }
    }


    @Override
    void updateWallpaper(Wallpaper wallpaper, boolean isRefreshPicture) {
        if (isRefreshPicture) {
            // A picture refresh drops the remaining draws of this round; the template is rebuilt
            // either way.
            removeFromRemaining(wallpaper);
        }
        refreshExpectQueue(wallpaper);
    }

    private void removeAllOccurrences(List<Long> deckList, long id) {
        // contains lets the common case of no match return without the backward walk.
        if (deckList.isEmpty() || !deckList.contains(id)) {
            return;
        }
        for (int i = deckList.size() - 1; i >= 0; i--) {
            long next = deckList.get(i);
            if (next == id) {
                deckList.remove(i);
            }
        }
    }
}

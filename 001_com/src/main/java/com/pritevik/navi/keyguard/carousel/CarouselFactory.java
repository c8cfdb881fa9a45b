/*
 * Holds the process-wide source weights and builds a strategy for each wallpaper source. A
 * type-level carousel reads getWeight only when it first meets a source type, so setWeights
 * affects only the types registered after the call. randomIndex supplies the random draws for both
 * levels.
 */
package com.pritevik.navi.keyguard.carousel;

import com.pritevik.storylocker.entity.Wallpaper.WallpaperType;

import java.util.Random;

public class CarouselFactory {
    /**
     * These defaults are 1, 1 and 8, so when all three sources are present, NET gets 8 of every 10
     * type slots.
     */
    private static int localWeight = 1;
    private static int praiseWeight = 1;
    private static int netWeight = 8;

    public static void setWeights(int localWeight, int praiseWeight, int netWeight) {
        CarouselFactory.localWeight = localWeight;
        CarouselFactory.praiseWeight = praiseWeight;
        CarouselFactory.netWeight = netWeight;
    }

    /**
     * Null, and any type outside the three cases, weighs 0, which adds no type slots.
     */
    public static int getWeight(WallpaperType sourceType) {
        if (sourceType == null) {
            return 0;
        }
        int weight = 0;
        switch (sourceType) {
            case LOCAL:
                weight = localWeight;
                break;
            case PRAISE:
                weight = praiseWeight;
                break;
            case NET:
                weight = netWeight;
                break;

            default:
                break;
        }
        return weight;
    }

    /**
     * Returns -1 for a length of zero or less, so callers must check for an empty list first. Each
     * call builds a new Random.
     */
    public static int randomIndex(int length) {
        Random random = new Random();
        return length > 0 ? random.nextInt(length) : -1;
    }

    public static CarouselStrategy createStrategy(WallpaperType wallpaperType) {

        if (wallpaperType == null) {
            return null;
        }

        CarouselStrategy strategy = null;

        switch (wallpaperType) {
            case PRAISE:
                strategy = new RandomCarouselStrategy();
                break;
            case LOCAL:
                strategy = new RandomCarouselStrategy();
                break;
            case NET:
                strategy = new NetCarouselStrategy();
                break;
            default:
                strategy = new RandomCarouselStrategy();
                break;
        }

        return strategy;
    }


}

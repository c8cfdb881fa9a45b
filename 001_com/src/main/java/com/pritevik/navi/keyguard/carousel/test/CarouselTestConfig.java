/*
 * Holds one test file's parsed wallpapers and its test orders, sorted by order number. The setters
 * copy into the held lists, but the getters return those lists themselves, so lock and unlock
 * during replay change the held wallpaper objects.
 */
package com.pritevik.navi.keyguard.carousel.test;

import com.pritevik.storylocker.entity.Wallpaper;

import java.util.LinkedList;
import java.util.List;

public class CarouselTestConfig {
    private List<Wallpaper> wallpapers = new LinkedList<Wallpaper>();
    private List<TestOrder> orders = new LinkedList<TestOrder>();

    public void setOrders(List<TestOrder> orders) {
        this.orders.clear();
        this.orders.addAll(orders);
    }

    public void setWallpapers(List<Wallpaper> wallpapers) {
        this.wallpapers.clear();
        this.wallpapers.addAll(wallpapers);
    }


    public List<TestOrder> getOrders() {
        return orders;
    }

    public List<Wallpaper> getWallpapers() {
        return wallpapers;
    }


}

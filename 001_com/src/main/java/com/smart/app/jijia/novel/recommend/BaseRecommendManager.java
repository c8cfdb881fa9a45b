/*
 * Abstract base that carries only a public ready flag, initially false.
 */
package com.smart.app.jijia.novel.recommend;

public abstract class BaseRecommendManager {
    public boolean ready = false;
}

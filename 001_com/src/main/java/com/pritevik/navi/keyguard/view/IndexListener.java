/*
 * Single-method callback that receives the new index value whenever it changes.
 */
package com.pritevik.navi.keyguard.view;

public interface IndexListener {
    void onIndexChanged(int newIndex);
}

package com.pritevik.storylocker.crystalsball;

/** Told whether the red dot of a crystal ball should show. */
public interface CrystalRedDotListener {
    void setRedDotVisibility(boolean visibility);
}

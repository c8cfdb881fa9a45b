package com.pritevik.storylocker.crystalsball;

public interface CrystalRedDotListener {
}

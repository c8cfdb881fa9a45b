package com.pritevik.storylocker.crystalsball;

import java.io.File;
import java.util.List;

public class CrystalBallAnimationDrawable {
    public static CrystalBallDrawable createFromFiles(List<File> list, int value) {
        return null;
    }
}

package com.pritevik.storylocker.crystalsball;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.util.List;

/** A crystal ball animated by frames, one image file each, shown in turn and repeated. */
public class CrystalBallAnimationDrawable extends CrystalBallDrawable {
    private CrystalBallAnimationDrawable(AnimationDrawable frames) {
        super(frames);
    }

    /** The frames from the files, {@code intervalMs} each; null when none decodes. */
    public static CrystalBallDrawable createFromFiles(List<File> files, int intervalMs) {
        AnimationDrawable frames = new AnimationDrawable();
        frames.setOneShot(false);
        for (File file : files) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                frames.addFrame(new BitmapDrawable(Resources.getSystem(), bitmap), Math.max(1, intervalMs));
            }
        }
        return frames.getNumberOfFrames() == 0 ? null : new CrystalBallAnimationDrawable(frames);
    }
}

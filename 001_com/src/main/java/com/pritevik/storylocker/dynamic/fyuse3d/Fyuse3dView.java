package com.pritevik.storylocker.dynamic.fyuse3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * Shows a 3D ("fyuse") wallpaper from its unpacked folder. The 3D renderer is not part of this
 * code base: the view shows the model's first frame (the first image of the folder) as a still
 * and reports loading to its listener.
 */
public class Fyuse3dView extends FrameLayout {
    private final ImageView mFrame;
    private Fyuse3dListener mListener;

    public Fyuse3dView(Context context) {
        this(context, null);
    }

    public Fyuse3dView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrame = new ImageView(context);
        mFrame.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRequestListener(Fyuse3dListener listener) {
        mListener = listener;
    }

    public void removeRequestListener() {
        mListener = null;
    }

    /** Loads the model at the path (its folder, or a file in it). */
    public void load(String path) {
        File file = path == null ? null : new File(path);
        File folder = file != null && file.isFile() ? file.getParentFile() : file;
        Bitmap frame = null;
        File[] files = folder == null ? null : folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File candidate : files) {
                String name = candidate.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
                    frame = BitmapFactory.decodeFile(candidate.getAbsolutePath());
                    if (frame != null) {
                        break;
                    }
                }
            }
        }
        Fyuse3dListener listener = mListener;
        if (frame == null) {
            if (listener != null) {
                listener.onLoadFailed();
            }
            return;
        }
        mFrame.setImageBitmap(frame);
        if (listener != null) {
            listener.onProgress(100);
            listener.onResourceReady();
        }
    }

    public void release() {
        mFrame.setImageDrawable(null);
    }
}

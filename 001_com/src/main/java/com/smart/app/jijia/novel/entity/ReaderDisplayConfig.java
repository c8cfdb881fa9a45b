/*
 * Mutable holder for reader display settings. It starts from defaults of an empty background path
 * and font name, layout mode 1, line spacing 1.5 and font size 5, and callers read or overwrite
 * the values one at a time.
 */
package com.smart.app.jijia.novel.entity;

public class ReaderDisplayConfig {
    private String backgroundPath = "";
    private int layoutMode = 1;
    private String fontName = "";
    private float lineSpacing = 1.5f;
    private int fontSize = 5;

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }
}

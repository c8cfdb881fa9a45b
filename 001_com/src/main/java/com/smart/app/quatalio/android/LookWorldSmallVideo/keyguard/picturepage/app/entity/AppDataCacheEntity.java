/*
 * Holds one app's display data (label, package name, icon, URL, local path, preview URL and cached
 * flag) together with an AppState; the state is the only value the class's own methods can change.
 */
package com.smart.app.quatalio.android.LookWorldSmallVideo.keyguard.picturepage.app.entity;

import android.graphics.Bitmap;

public class AppDataCacheEntity {
  private String label;
  private String packageName;
  private Bitmap icon;
  private String url;
  /**
   * A new entity starts as INVALID, and setState is the only way to move it to UNCHECKED, CHECKED
   * or DOWNLOAD.
   */
  private AppState state = AppState.INVALID;
  private boolean cached;
  private String path;
  private String previewUrl;


  public String getUrl() {
    return url;
  }

  public String getLabel() {
    return label;
  }

  public AppState getState() {
    return state;
  }

  public String getPath() {
    return path;
  }


  public Bitmap getIcon() {
    return icon;
  }

  public String getPreviewUrl() {
    return previewUrl;
  }

  public String getPackageName() {
    return packageName;
  }


  public boolean isCached() {
    return cached;
  }

  public void setState(AppState state) {
    this.state = state;
  }

  /**
   * 状态
   */
  public enum AppState {
    //无效状态
    INVALID,
    //未检测
    UNCHECKED,

    // 已经检测
    CHECKED,
    // 下载应用
    DOWNLOAD
  }
}

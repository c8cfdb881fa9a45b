/*
 * Groups the layout, image view and text view that make up one app item, so one object can be
 * passed around instead of three view references; each field stays null until its setter runs.
 */
package com.pritevik.navi.keyguard.picturepage.app.entity;

import android.widget.ImageView;
import android.widget.TextView;

import com.pritevik.navi.keyguard.picturepage.app.AppViewLayout;

public class AppItemViews {
	private AppViewLayout layout;
	private ImageView imageView;
	private TextView textView;
	
	public void setLayout(AppViewLayout layout) {
		this.layout = layout;
	}
	
	public AppViewLayout getLayout() {
		return layout;
	}
	public ImageView getImageView() {
		return imageView;
	}
	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
	public TextView getTextView() {
		return textView;
	}
	public void setTextView(TextView textView) {
		this.textView = textView;
	}
}

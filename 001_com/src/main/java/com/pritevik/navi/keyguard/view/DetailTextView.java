/*
 * Draws a link button behind an inflated icon and description text. The background is a path
 * pointed on the left and rounded on the right, and it can turn into a download progress bar.
 * dispatchDraw rebuilds the outline from the current size on every draw. It then either fills the
 * outline in fillColor, or, after showProgress, draws a track, a filled part and a secondary strip
 * clipped to it. setDetailText returns to the plain fill, and setBackgroundColor sets both the
 * fill colour and the strip colour.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritevik.storylocker.util.BitmapUtils;
import com.smart.system.keyguard.R;

/**
 * 详情页链接，实现以下功能
 * 1. 左侧尖角、右侧圆角的背景形状
 * 2. 显示链接的图标和文字
 * 3. 支持显示下载进度
 */
public class DetailTextView extends LinearLayout {

    private TextView descriptionView;
    private String downloadingText;

    private ImageView iconView;
    private Bitmap iconBitmap;

    /**
     * Initial fill. initViews replaces it with a colour resource, and setBackgroundColor replaces
     * it again.
     */
    private int fillColor = 0xFFFF9000;
    /**
     * Colour of the strip just past the progress edge; only setBackgroundColor assigns it.
     */
    private int secondaryProgressColor;
    private int secondaryProgressWidth;
    private int progressBackgroundColor = 0x19000000;

    private Paint paint;
    private Path outlinePath;
    private RectF arcRect;

    /**
     * Fraction kept in the range 0 to 1 by the clamp in showProgress.
     */
    private float progress;
    private boolean showingProgress = false;

    public DetailTextView(Context context) {
        this(context, null);
    }

    public DetailTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DetailTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        outlinePath = new Path();
        arcRect = new RectF();
        initViews();
    }

    private void drawBackground(Canvas canvas) {
        paint.setColor(fillColor);
        canvas.drawPath(outlinePath, paint);
    }

    /**
     * Clipping to the outline keeps the plain rectangles inside the pointed, rounded shape. With
     * width 200 and progress 0.35, x 0 to 70 is filled, and the secondary strip runs from 70 to 70
     * + secondaryProgressWidth. At progress 0 only the track is drawn.
     */
    private void drawProgress(Canvas canvas) {
        canvas.clipPath(outlinePath);
        paint.setColor(progressBackgroundColor);
        canvas.drawPath(outlinePath, paint);
        float progressWidth = getWidth() * progress;
        paint.setColor(fillColor);
        canvas.drawRect(0, 0, progressWidth, getHeight(), paint);
        if (progress > 0f) {
            paint.setColor(secondaryProgressColor);
            canvas.drawRect(progressWidth, 0, progressWidth + secondaryProgressWidth, getHeight(), paint);
        }
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lwsv_detail_text_view, this);

        descriptionView = (TextView) findViewById(R.id.link_description);
        iconView = (ImageView) findViewById(R.id.link_icon);

        // paint gets the initial fillColor before the resource value replaces the field. Both draw
        // methods set the colour again on every draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(fillColor);
        downloadingText = getResources().getString(R.string.downloading);
        secondaryProgressWidth = getResources().getDimensionPixelSize(R.dimen.detail_secondary_progress_width);
        fillColor = getResources().getColor(R.color.default_detail_background_color);
        progressBackgroundColor = getResources().getColor(R.color.default_detail_progress_background_color);
    }

    /**
     * The tip sits at mid-height on the left edge, and the slanted edges meet the top and bottom
     * at x = height/2. Each corner rect is radius wide, so the arcs have radius/2. With height 40,
     * the tip is at (0, 20), the slants end at x 20, and the corners are 4 px arcs.
     */
    private void buildOutlinePath() {
        float radius = getHeight() * 0.2f;
        outlinePath.reset();
        outlinePath.moveTo(0f, getHeight() / 2f);
        outlinePath.lineTo(getHeight() / 2f, 0f);
        arcRect.set(getWidth() - radius, 0, getWidth(), radius);
        outlinePath.arcTo(arcRect, -90f, 90f);
        outlinePath.lineTo(getWidth(), radius);
        arcRect.set(getWidth() - radius, getHeight() - radius, getWidth(), getHeight());
        outlinePath.arcTo(arcRect, 0f, 90f);
        outlinePath.lineTo(getHeight() / 2f, getHeight());
        outlinePath.close();
    }

    /***
     * 给定一个text，返回整个view完全显示的宽度
     * @param text
     */
    public float measureTextWidth(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        float width = 0;
        /*view 内边距*/
        width += getPaddingLeft();
        width += getPaddingRight();
        width += iconView.getMeasuredWidth();

        width += descriptionView.getPaddingLeft();
        width += descriptionView.getPaddingRight();
        width += descriptionView.getPaint().measureText(text);

        return width;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rebuilding here lets the shape follow any size change before the background and then the
        // children are drawn.
        buildOutlinePath();
        if (showingProgress) {
            drawProgress(canvas);
        } else {
            drawBackground(canvas);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Progress is shown as a truncated percent, so 0.456 becomes 45. Null or empty text falls back
     * to the downloading string resource.
     */
    public void showProgress(String text, float progress) {
        showingProgress = true;
        this.progress = Math.min(1, Math.max(0, progress));
        if (TextUtils.isEmpty(text)) {
            text = downloadingText;
        }
        descriptionView.setText(String.format("%s %d%%", text, (int) (this.progress * 100)));
        invalidate();
    }

    public CharSequence getText() {
        return descriptionView.getText();
    }

    /**
     * Overrides the View method without calling super, so no background drawable is set. The
     * colour only feeds the two fill colours, each made by blendAlpha with a different second
     * argument.
     */
    @Override
    public void setBackgroundColor(int fillColor) {
        this.fillColor = BitmapUtils.blendAlpha(fillColor, 153);
        secondaryProgressColor = BitmapUtils.blendAlpha(fillColor, 76);
        invalidate();
    }

    /**
     * Both setDetailText overloads leave progress mode, so the next draw uses the plain fill.
     */
    public void setDetailText(String text) {
        showingProgress = false;
        descriptionView.setText(text);
        invalidate();
    }

    public void setDetailText(int resId) {
        showingProgress = false;
        descriptionView.setText(resId);
        invalidate();
    }

    /**
     * The previously held bitmap is passed to BitmapUtils.recycleBitmap only when a different
     * bitmap replaces it. The new one is kept in iconBitmap for the next replacement.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (iconBitmap != bitmap) {
            BitmapUtils.recycleBitmap(iconBitmap);
        }
        this.iconBitmap = bitmap;
        if (iconView != null) {
            iconView.setImageBitmap(bitmap);
        }
    }

    /**
     * Does not touch iconBitmap, so a bitmap set earlier is not released here.
     */
    public void setImageResource(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }
}

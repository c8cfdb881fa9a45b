/*
 * TextView base class whose spans change color while pressed. TouchHighlightSpan picks its paint
 * color from a selected flag. HighlightLinkMovementMethod sets and clears that flag as touches
 * land on, leave or lift from a span, and it marks the span's range as the text selection. It then
 * hands every event on to LinkMovementMethod, which dispatches the click.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SpanTextView extends TextView {
    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpanTextView(Context context) {
        super(context);
    }

    /**
     * Clickable span that draws in one of two colors, with no underline; subclasses supply
     * onClick.
     */
    protected static class TouchHighlightSpan extends ClickableSpan {
        private boolean selected;
        private int normalColor;
        private int pressedColor;

        public TouchHighlightSpan(int normalColor, int pressedColor) {
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;
        }

        /**
         * Only stores the flag; the new color shows when the text is next drawn and
         * updateDrawState runs.
         */
        public void setHighlighted(boolean selected) {
            this.selected = selected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(selected ? pressedColor : normalColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }

    protected static class HighlightLinkMovementMethod extends LinkMovementMethod {
        private TouchHighlightSpan pressedSpan;
        private static HighlightLinkMovementMethod instance;

        private HighlightLinkMovementMethod() {}

        /**
         * One lazily created instance serves every view using it, so the pressedSpan it holds is
         * shared between them.
         */
        public static HighlightLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new HighlightLinkMovementMethod();
            }
            return instance;
        }

        /**
         * Converts the touch point into layout coordinates by removing the total padding and
         * adding the scroll, finds the line and character offset there, and returns the first
         * TouchHighlightSpan found one character past that offset, or null.
         */
        private TouchHighlightSpan findSpanAt(TextView widget, Spannable buff, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x) + 1;

            TouchHighlightSpan[] link = buff.getSpans(off, off, TouchHighlightSpan.class);

            return link.length > 0 ? link[0] : null;
        }


        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Remembers the touched span so later MOVE, UP and CANCEL events can clear its
                    // highlight.
                    pressedSpan = findSpanAt(widget, buffer, event);
                    if (pressedSpan != null) {
                        pressedSpan.setHighlighted(true);
                        // Selecting the span's range also causes a redraw; bindCaption sets the
                        // selection highlight color to transparent, so the selection background
                        // does not show.
                        Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    TouchHighlightSpan span = findSpanAt(widget, buffer, event);
                    // Sliding off the pressed span, onto other text or another span, drops the
                    // highlight for the rest of the gesture.
                    if (pressedSpan != null && span != pressedSpan) {
                        pressedSpan.setHighlighted(false);
                        pressedSpan = null;
                        Selection.removeSelection(buffer);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pressedSpan != null) {
                        pressedSpan.setHighlighted(false);
                        pressedSpan = null;
                        Selection.removeSelection(buffer);
                    }
                    break;
            }

            // The highlight is cleared before the superclass handles ACTION_UP, which is where
            // LinkMovementMethod does its own hit test and calls the span's onClick.
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}

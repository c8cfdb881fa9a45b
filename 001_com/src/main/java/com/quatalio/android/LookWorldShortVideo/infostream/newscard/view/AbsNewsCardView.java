/*
 * Base card view for the news stream: it keeps the channel, the owning page and the channel's
 * position id, and offers lifecycle hooks that do nothing unless a subclass overrides them. show
 * and hide are the only methods here that change state, setting the two flags that
 * isCardForeground and isCardResume report, so an override of either must call super to keep those
 * flags right.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.view;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;

public abstract class AbsNewsCardView extends RelativeLayout {

    protected final SmartInfoPage mSmartInfoPage;
    /**
     * Read once from the channel in the constructor, so getPositionId keeps returning that value.
     */
    private final String mPositionId;
    protected final MultiChannel mMultiChannel;
    private boolean mIsResume = false;
    private boolean mIsForeground = false;

    public AbsNewsCardView(Context context, @NonNull MultiChannel multiChannel, @NonNull SmartInfoPage infoPage) {
        super(context);
        mPositionId = multiChannel.getPositionId();
        this.mSmartInfoPage = infoPage;
        this.mMultiChannel = multiChannel;
    }

    @NonNull
    public MultiChannel getMultiChannel() {
        return mMultiChannel;
    }

    public final @NonNull
    String getPositionId() {
        return mPositionId;
    }

    public void setDarkMode(boolean isDarkMode) {
    }

    public @Deprecated
    void create() {
    }

    public @Deprecated
    void resume() {
    }

    public @Deprecated
    void pause() {

    }

    public @Deprecated
    void stop() {
    }

    public void destroy() {
    }

    public final boolean isCardForeground() {
        return mIsForeground;
    }

    public final boolean isCardResume() {
        return mIsResume;
    }

    public void onCardCreateNoLoad() {

    }

    public void releaseCard() {

    }

    public boolean onBackPressed(boolean isInterest) {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void hide() {
        mIsResume = false;
        mIsForeground = false;
    }

    /**
     * show(false) marks the card resumed but not in the foreground; hide clears both flags.
     */
    public void show(boolean isForeground) {
        mIsForeground = isForeground;
        mIsResume = true;
    }
}

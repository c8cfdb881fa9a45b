/*
 * Base RecyclerView holder for news-feed cards. The constructor routes the item view's clicks and
 * touches into this holder, looks up the optional label/author boxes, and precomputes content
 * width, image corner radius and avatar size. The adapter is expected to call setAdapter, the
 * listener setters and setNewsBean, because onClick and onTouch ignore events while mNewsBean is
 * null. Subclasses supply addImageViews and setTitleColor. fillComBoxView stores avatar URLs and
 * sizes on the avatar views, and setImageViews later gathers those views with the subclass's image
 * views and passes each one to the BitmapDisplayManager.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoWidgetParams;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.VideoInfoActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.common.debug.DebugLogUtil;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.DeviceUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.ChannelBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.NewsCardItem;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.DarkModeHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.ComBoxTop;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.ComBoxView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.NewsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;
import com.quatalio.android.LookWorldShortVideo.infostream.ui.OnCustomClickListener;
import com.quatalio.android.LookWorldShortVideo.infostream.widget.AvatarImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * viewholder基类
 */

public abstract class CardsItemBaseViewHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "InfoStream_CardsItemBaseViewHolder";

    protected Context mContext;
    protected RecyclerViewAdapter mAdapter;
    protected BitmapDisplayManager mBitmapDisplayManager;
    /**
     * Final list that is emptied and refilled on every setImageViews call, so one instance serves
     * the holder for its whole life.
     */
    private final List<BitmapDisplayView> mImageViews;
    protected NewsCardItem mNewsBean;
    /**
     * Item type constant that subclass constructors assign, for example ITEM_TYPE_ENTRY_PLACE in
     * the entry placeholder.
     */
    protected int mType;
    /**
     * Adapter index that is handed to the click and touch listeners; only setNewsBean and
     * setPosition change it.
     */
    protected int mPosition;
    /**
     * True from onViewRecycled until the next base setNewsBean call.
     */
    private boolean mIsViewRecycled = false;//View回收状态
    protected TextView mTitleTextView;//标题
    /**
     * Stays null when supportLabel() returns false or the layout has no comBox view, so every use
     * checks it first.
     */
    @Nullable
    protected ComBoxView mComBoxView;//标签和作者信息
    @Nullable
    protected ComBoxTop mComBoxTop;//标签和作者信息

    private RecyclerViewBaseAdapter.OnItemClickListener mRvOnItemClickListener;
    private RecyclerViewBaseAdapter.OnItemTouchListener mRvOnItemTouchListener;
    /**
     * This wrapper, not the holder itself, is set as the item's click listener, so item taps reach
     * onClick only when OnCustomClickListener calls onSingleClick.
     */
    private OnCustomClickListener mOnCustomClickListener = new OnCustomClickListener() {
        @Override
        public void onSingleClick(View v) {
            CardsItemBaseViewHolder.this.onClick(v);
        }
    };

    protected MultiChannel mMultiChannel;
    /**
     * Set in the constructor to screen width minus two card side margins minus two item left
     * margins, e.g. 1080 - 2*24 - 2*32 = 968 px.
     */
    protected int mLayoutChildsWidth;
    protected SmartInfoPage mSmartInfoPage;
    /**
     * Passed to DarkModeHelper when a click marks an item as read.
     */
    protected boolean mDarkMode;

    /**
     * Applied as both the fixed width and the fixed height of each avatar in fillComBoxView, so
     * avatars load as squares.
     */
    protected int mAvatarIconSize;//头像图标尺寸。

    protected int mImageCornerRadius;//图片圆角半径


    /**
     * setDarkMode and supportLabel are called from this constructor, so a subclass override runs
     * before the subclass constructor body and sees only the fields set above it.
     */
    public CardsItemBaseViewHolder(Context context, View itemView, BitmapDisplayManager bitmapDisplayManager, boolean darkMode, SmartInfoPage smartInfoPage) {
        super(itemView);
        mContext = context;
        mDarkMode = darkMode;
        // Clicks go through the wrapper listener, while touches go straight to onTouch on this
        // holder.
        itemView.setOnClickListener(mOnCustomClickListener);
        itemView.setOnTouchListener(this);

        mBitmapDisplayManager = bitmapDisplayManager;
        mImageViews = new ArrayList<>();
        // When a subclass returns false here, both lookups are skipped and the two boxes stay null
        // for the holder's life.
        if (supportLabel()) {
            mComBoxView = itemView.findViewById(R.id.comBox);//默认标签和作者信息
            mComBoxTop = itemView.findViewById(R.id.comBoxTop);//默认标签和作者信息
        }
        setDarkMode(darkMode);

        //内容宽度 = 屏幕宽度 - 卡片两侧边距 - 两侧item左边距
        mLayoutChildsWidth = DeviceUtils.getScreenWidth(mContext) - NewsCardView.sSideMargin * 2 - context.getResources().getDimensionPixelOffset(R.dimen.smart_info_card_item_margin_left) * 2;

        //图片圆角半径，头像尺寸
        mSmartInfoPage = smartInfoPage;
        // smartInfoPage must be non-null, since both the params and the later entry-element cache
        // come from it.
        SmartInfoWidgetParams params = smartInfoPage.getSmartInfoWidgetParams();
        mImageCornerRadius = params.getImageCornerRadius();
        mAvatarIconSize = context.getResources().getDimensionPixelSize(R.dimen.smart_info_avatar_size);
    }

    /**
     * 获取适配器
     *
     * @return 适配器
     */
    public RecyclerViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 获取此itemView在adapter列表中的index
     *
     * @return index
     */
    public final int getAdapterIndex() {
        // Returns the cached mPosition rather than asking RecyclerView, so it is only as current
        // as the last setNewsBean or setPosition call.
        return mPosition;
    }

    /**
     * 获取Context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取数据
     */
    @Nullable
    public NewsCardItem getNewsBean() {
        return mNewsBean;
    }

    public int getType() {
        return mType;
    }

    /**
     * 此view是否被隐藏
     *
     * @return true表示被隐藏，否则显示。
     */
    public final boolean isHidden() {
        // Only GONE counts as hidden; an INVISIBLE item reports false.
        return itemView.getVisibility() == View.GONE;
    }

    /**
     * view是否被回收
     *
     * @return true表示被回收
     */
    public boolean isViewRecycled() {
        return mIsViewRecycled;
    }

    /**
     * view附加到窗口时回调
     */
    public void onViewAttachedToWindow() {
    }

    /**
     * view从窗口分离时回调
     */
    public void onViewDetachedFromWindow() {
    }

    /**
     * 单击事件回调分发
     *
     * @param v 单击的View
     */
    @Override
    public void onClick(View v) {
        // Only clicks on the item view itself are handled, and nothing happens until a bean is
        // bound.
        if (itemView == v) {
            if (null == mNewsBean) {
                return;
            }
            if (mRvOnItemClickListener != null) {
                // The extra map comes from getItemClickExtraMap, which returns null unless a
                // subclass overrides it.
                mRvOnItemClickListener.onItemClick(itemView, mPosition, mNewsBean, false, getItemClickExtraMap(null));
            }

            //点击后修改标题文字颜色为"已读"
            if (mNewsBean instanceof InfoStreamNewsBean) {
                InfoStreamNewsBean newsBean = (InfoStreamNewsBean) mNewsBean;
                if (!newsBean.isRead()) {
                    DarkModeHelper.setHolderTitleColor(mContext, this, mDarkMode);
                    newsBean.setRead(true);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener's return value decides whether the touch is consumed; returning false lets
        // the view go on to its normal click handling.
        if (mNewsBean != null && mRvOnItemTouchListener != null) {
            return mRvOnItemTouchListener.onItemTouch(itemView, event, mNewsBean, mPosition);
        }
        return false;
    }

    /**
     * 回收时调用
     */
    public void onViewRecycled() {
        // Sets only the flag; subclasses override this to release what they hold.
        mIsViewRecycled = true;
    }

    /**
     * 设置适配器
     *
     * @param adapter 数据适配器
     */
    public void setAdapter(RecyclerViewAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 设置图片视图
     */
    protected void setImageViews() {
        // The list is cleared first so that repeated binds do not stack up duplicate views. The
        // order is subclass views, then the bottom box avatar, then the top box avatar.
        mImageViews.clear();
        addImageViews(mImageViews);
        if (supportLabel()) {
            AvatarImageView authorAvatarImageView1 = mComBoxView != null ? mComBoxView.getIvAuthorIcon() : null;
            // An avatar with an empty path is left out; fillComBoxView hides such avatars and sets
            // no URL on them.
            if (authorAvatarImageView1 != null && !TextUtils.isEmpty(authorAvatarImageView1.getImagePath())) {
                mImageViews.add(authorAvatarImageView1);
            }

            AvatarImageView authorAvatarImageView2 = mComBoxTop != null ? mComBoxTop.getIvAuthorIcon() : null;
            if (authorAvatarImageView2 != null && !TextUtils.isEmpty(authorAvatarImageView2.getImagePath())) {
                mImageViews.add(authorAvatarImageView2);
            }
        }
        for (int i = 0; i < mImageViews.size(); i++) {
            // Each collected view is loaded with its own stored path and fixed size, which
            // fillComBoxView or the subclass set beforehand.
            mBitmapDisplayManager.displayBitmap(mImageViews.get(i), mImageViews.get(i).getImagePath(), true, mImageViews.get(i).getFixedWidth(), mImageViews.get(i).getFixedHeight());
        }
    }

    /**
     * 设置频道
     */
    public void setInfoStreamChannelBean(MultiChannel multiChannel) {
        mMultiChannel = multiChannel;
    }

    /**
     * 设置数据
     *
     * @param newsCardItem newsCardItem
     * @param position     位置
     */
    public void setNewsBean(NewsCardItem newsCardItem, int position) {
        mNewsBean = newsCardItem;
        mPosition = position;
        mIsViewRecycled = false;
    }

    /**
     * 更新position字段, 用于view位置发生移动的情况
     */
    public void setPosition(int position) {
        // Updates only the index, for items that moved without being rebound.
        mPosition = position;
    }

    /**
     * 设置单击事件监听器
     *
     * @param onItemClickListener 单击监听器
     */
    public void setRvOnItemClickListener(RecyclerViewBaseAdapter.OnItemClickListener onItemClickListener) {
        mRvOnItemClickListener = onItemClickListener;
    }

    /**
     * 设置触摸事件监听器
     *
     * @param onItemTouchListener 触摸监听器
     */
    public void setRvOnItemTouchListener(RecyclerViewBaseAdapter.OnItemTouchListener onItemTouchListener) {
        mRvOnItemTouchListener = onItemTouchListener;
    }


    /**
     * 设置文字字体大小的设置
     */
    public void setViewTextSize(SmartInfoWidgetParams mParams) {
        // A value of -1 keeps the size from the layout. The title size is in sp and the label size
        // in dip, and only the bottom box is resized, not mComBoxTop.
        if (mTitleTextView != null) {
            if (mParams.getTextSizeTitle() != -1) {
                mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mParams.getTextSizeTitle());
            }
        }

        if (mComBoxView != null) {
            if (mParams.getTextSizeLabel() != -1) {
                mComBoxView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mParams.getTextSizeLabel());
            }

        }
    }

    @Override
    public String toString() {
        // Debug text with the class name, position and hidden state.
        String log = getClass().getSimpleName() + "{" +
                "mPosition=" + mPosition +
                "isHidden=" + isHidden() + "}" + super.toString();
        return log;
    }

    /**
     * 对icon和图片处理的view进行最终添加
     *
     * @param imageViews 图片数组
     */
    protected abstract void addImageViews(List<BitmapDisplayView> imageViews);

    /**
     * 夜间模式设置
     *
     * @param darkMode 模式
     */
    public void setDarkMode(boolean darkMode) {

    }

    /**
     * 设置标题颜色
     *
     * @param color 颜色
     */
    public abstract void setTitleColor(int color);

    /**
     * 获取额外的点击事件回调参数，便于子类处理
     */
    protected Map<String, Object> getItemClickExtraMap(String itemType) {
        // Returns null by default, and onClick always passes null as itemType.
        return null;
    }

    /**
     * 是否支持标签自定义显示
     */
    protected boolean supportLabel() {
        // Queried in the constructor, setImageViews and fillComBoxView, so the answer must stay
        // the same for the holder's whole life.
        return true;
    }

    /**
     * Fills both boxes from the same bean. The top box gets author, avatar and logo; the bottom
     * box also gets the label, play counts for video items and a debug click handler.
     */
    protected void fillComBoxView(InfoStreamNewsBean infoStreamNewsBean) {
        if (supportLabel() && mComBoxTop != null) {
            mComBoxTop.setAuthorText(infoStreamNewsBean.getOrigin());
            AvatarImageView ivAuthorIcon = mComBoxTop.getIvAuthorIcon();
            if (ivAuthorIcon != null) {
                String authorIconUrl = infoStreamNewsBean.getIconUrl();
                // A non-empty URL shows the default bitmap and stores the URL and square size for
                // setImageViews to load later; an empty URL hides the avatar.
                if (!TextUtils.isEmpty(authorIconUrl)) {
                    ivAuthorIcon.displayDefaultBitmap();
                    ivAuthorIcon.setImagePath(authorIconUrl);
                    ivAuthorIcon.setFixdWidth(mAvatarIconSize);
                    ivAuthorIcon.setFixdHeight(mAvatarIconSize);
                    ivAuthorIcon.setVisibility(View.VISIBLE);
                } else {
                    ivAuthorIcon.setVisibility(View.GONE);
                }
            }

            View ivCpLogo = mComBoxTop.getIvCpLogo();
            if (ivCpLogo != null) {
                ChannelBean channelBean = infoStreamNewsBean.getChannelBean();
                // The logo shows when the cp source equals this literal; the channel flag is
                // checked only when that first test fails.
                boolean isYilan = "elad".equals(infoStreamNewsBean.getCpSrc());
                if (!isYilan) {
                    isYilan = (channelBean != null && channelBean.isYilanChannel());
                }
                if (isYilan) {
                    ivCpLogo.setBackgroundResource(R.drawable.ic_yilan_logo);
                    ivCpLogo.setVisibility(View.VISIBLE);
                } else {
                    ivCpLogo.setVisibility(View.GONE);
                }
            }
        }
        if (supportLabel() && null != mComBoxView) {
            mComBoxView.setLabelText(infoStreamNewsBean.getLabel());
            mComBoxView.setAuthorText(infoStreamNewsBean.getOrigin());
            //评测显示播放量：不显示图标
            int display = infoStreamNewsBean.getDisplay();
            // Play counts are passed to the box only when the display type equals the video item
            // type.
            if (display == RecyclerViewBaseAdapter.ITEM_TYPE_VIDEO) {
                mComBoxView.setTextParams(null, false, infoStreamNewsBean.getPlayCounts());
            }

            AvatarImageView ivAuthorIcon = mComBoxView.getIvAuthorIcon();
            if (ivAuthorIcon != null) {
                String authorIconUrl = infoStreamNewsBean.getIconUrl();
                if (!TextUtils.isEmpty(authorIconUrl)) {
                    ivAuthorIcon.displayDefaultBitmap();
                    ivAuthorIcon.setImagePath(authorIconUrl);
                    ivAuthorIcon.setFixdWidth(mAvatarIconSize);
                    ivAuthorIcon.setFixdHeight(mAvatarIconSize);
                    ivAuthorIcon.setVisibility(View.VISIBLE);
                } else {
                    ivAuthorIcon.setVisibility(View.GONE);
                }
            }

            View ivCpLogo = mComBoxView.getIvCpLogo();
            if (ivCpLogo != null) {
                ChannelBean channelBean = infoStreamNewsBean.getChannelBean();
                boolean isYilan = "elad".equals(infoStreamNewsBean.getCpSrc());
                if (!isYilan) {
                    isYilan = (channelBean != null && channelBean.isYilanChannel());
                }
                if (isYilan) {
                    ivCpLogo.setBackgroundResource(R.drawable.ic_yilan_logo);
                    ivCpLogo.setVisibility(View.VISIBLE);
                } else {
                    ivCpLogo.setVisibility(View.GONE);
                }
            }

            // Only when logcat is enabled: each fill replaces the box's click listener with one
            // that captures this bean and opens VideoInfoActivity with its fields.
            if (DebugLogUtil.isLogcatEnable()) {
                mComBoxView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoInfoActivity.start(mContext, infoStreamNewsBean.getTitle(), infoStreamNewsBean.getVideoThumbUrl(), infoStreamNewsBean.getVideoUrl(),
                                infoStreamNewsBean.getClickUrl(), infoStreamNewsBean.getPlayCounts(), infoStreamNewsBean.getVideoDuration(), infoStreamNewsBean.getCustomIntent());
                    }
                });
            }
        }
    }
}

/*
 * Binds a card that shows a row of three images under the base card content from AbsCpuViewHolder.
 * The constructor finds the three views and sizes them to split the base layout width.
 * addImageViews appends them after the base class's views, and initWidgetWithData assigns paths by
 * position before calling setImageViews. Ads take paths from imageList and other items from
 * smallImageList, both base fields.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.baiducpu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quatalio.android.LookWorldShortVideo.infostream.R;
import com.quatalio.android.LookWorldShortVideo.infostream.SmartInfoPage;
import com.quatalio.android.LookWorldShortVideo.infostream.common.util.CommonUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayManager;
import com.quatalio.android.LookWorldShortVideo.infostream.listimageloader.BitmapDisplayView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.item.CardsItemImageView;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * 带3张图的卡片
 */
public class CpuThreeImagesViewHolder extends AbsCpuViewHolder {

    private final CardsItemImageView[] mImageViews = new CardsItemImageView[3];

    public CpuThreeImagesViewHolder(Context context, View root, BitmapDisplayManager imageLoader,
                                    boolean isReadDayMode, SmartInfoPage page) {
        super(context, root, imageLoader, isReadDayMode, page);
        mImageViews[0] = (CardsItemImageView) root.findViewById(R.id.image_left);
        mImageViews[1] = (CardsItemImageView) root.findViewById(R.id.image_mid);
        mImageViews[2] = (CardsItemImageView) root.findViewById(R.id.image_right);
        // Only the left and right views get the base corner radius, in opposite argument
        // positions; the middle view gets none.
        mImageViews[0].setCornerRadius(mImageCornerRadius, 0, mImageCornerRadius, 0);
        mImageViews[1].setCornerRadius(0);
        mImageViews[2].setCornerRadius(0, mImageCornerRadius, 0, mImageCornerRadius);
        setImagesSize();
    }

    /**
     * Width is the base mLayoutChildsWidth minus two inter-image margins, divided by three and
     * truncated. Height is that width times 0.6494845, truncated. Example: 1000 px with a 20 px
     * margin gives (1000 - 40) / 3 = 320 px wide and 207 px tall.
     */
    private void setImagesSize() {
        int margin = mContext.getResources().getDimensionPixelSize(
                R.dimen.smart_info_card_item_title_threeImage_marginInImage);

        int imgWidth = (mLayoutChildsWidth - margin * 2) / 3;
        int imgHeight = (int) (imgWidth * 0.6494845f);

        for (CardsItemImageView imageView : mImageViews) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Only the layout height changes here. The fixed width and height are also recorded on
            // the view itself.
            layoutParams.height = imgHeight;
            imageView.setLayoutParams(layoutParams);
            imageView.setFixdWidth(imgWidth);
            imageView.setFixdHeight(imgHeight);
        }
    }

    @Override
    protected void addImageViews(List<BitmapDisplayView> list) {
        super.addImageViews(list);
        list.addAll(Arrays.asList(mImageViews));
    }

    @Override
    public void initWidgetWithData(CpuNativeCardItem news, int position) {
        super.initWidgetWithData(news, position);
        List<String> imgList;
        if (news.isAd()) {
            imgList = imageList;
        } else {
            imgList = smallImageList;
        }
        // View i takes entry i of the chosen list, and all three views are assigned on every bind
        // before setImageViews runs.
        for (int i = 0; i < mImageViews.length; i++) {
            String img = CommonUtils.getListIndex(imgList, i);
            mImageViews[i].setImagePath(img);
        }

        setImageViews();
    }

    @Override
    public int getType() {
        return RecyclerViewBaseAdapter.ITEM_TYPE_CPU_THREE_IMAGE;
    }
}

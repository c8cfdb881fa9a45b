/* Stand-in for the content (DP) SDK, which no registry serves: it loads no content. */
package com.bytedance.sdk.dp;

import org.json.JSONObject;

import java.util.List;

public class IDPWidgetFactory {

    public IDPWidget createDoubleFeed(DPWidgetGridParams params) {
        return new IDPWidget();
    }

    public IDPWidget createDraw(DPWidgetDrawParams params) {
        return new IDPWidget();
    }

    public IDPWidget createGrid(DPWidgetGridParams params) {
        return new IDPWidget();
    }

    public IDPWidget createNewsOneTab(DPWidgetNewsParams params) {
        return new IDPWidget();
    }

    public IDPWidget createNewsTabs(DPWidgetNewsParams params) {
        return new IDPWidget();
    }

    public void enterNewsDetail(DPWidgetNewsParams params, long groupId, String bizTag) {
    }

    public void pushNews(DPWidgetNewsParams params) {
    }

    public void uploadLog(String category, String event, JSONObject params) {
    }

    public void loadBanner(DPWidgetBannerParams params, Callback callback) {
        answerNothing(callback);
    }

    public void loadBubble(DPWidgetBubbleParams params, Callback callback) {
        answerNothing(callback);
    }

    public void loadCustomVideoCard(DPWidgetVideoCardParams params, Callback callback) {
        answerNothing(callback);
    }

    public void loadInnerPush(DPWidgetInnerPushParams params, Callback callback) {
        answerNothing(callback);
    }

    public void loadSmallVideoCard(DPWidgetVideoCardParams params, Callback callback) {
        answerNothing(callback);
    }

    public void loadTextChain(DPWidgetTextChainParams params, Callback callback) {
        answerNothing(callback);
    }

    public void loadVideoCard(DPWidgetVideoCardParams params, Callback callback) {
        answerNothing(callback);
    }

    public void loadVideoSingleCard(DPWidgetVideoSingleCardParams params, Callback callback) {
        answerNothing(callback);
    }

    public void loadVideoSingleCard4News(DPWidgetVideoSingleCardParams params, Callback callback) {
        answerNothing(callback);
    }

    private static void answerNothing(Callback callback) {
        if (callback != null) {
            callback.onError(-1, "no content");
        }
    }

    public interface Callback {
        void onError(int code, String msg);

        void onSuccess(List<?> data);
    }
}

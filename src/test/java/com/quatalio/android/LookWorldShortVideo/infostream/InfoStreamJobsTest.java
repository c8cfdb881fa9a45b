package com.quatalio.android.LookWorldShortVideo.infostream;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.MultiChannel;
import com.quatalio.android.LookWorldShortVideo.infostream.network.InternetManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quatalio.android.LookWorldShortVideo.infostream.activity.AppCustomDetailActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.CustomDetailActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.FullscreenVideoActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.SmartInfoDetailActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.SmartInfoFavoriteActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.SmartInfoHistoryActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.activity.HotWordsActivity;
import com.quatalio.android.LookWorldShortVideo.infostream.appdownload.AppDownloadController;
import com.quatalio.android.LookWorldShortVideo.infostream.db.DbUtils;
import com.quatalio.android.LookWorldShortVideo.infostream.download.DownloadLayout;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.FullscreenVideo;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamMacroBean;
import com.quatalio.android.LookWorldShortVideo.infostream.entity.InfoStreamNewsBean;
import com.quatalio.android.LookWorldShortVideo.infostream.macroreplace.GDTMacroReplaceHelper;
import com.quatalio.android.LookWorldShortVideo.infostream.macroreplace.MacroReplaceBean;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.FnRunnable;
import com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.BDNewsCardView;
import com.quatalio.android.LookWorldShortVideo.infostream.newspagercard.view.NewsCardPagerView;
import com.quatalio.android.LookWorldShortVideo.infostream.stats.InfoStreamEvent;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import smartinfo.server.InfoStreamServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The info stream's jobs as its host starts them: init, then work against the news server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class InfoStreamJobsTest {

    private InfoStreamServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new InfoStreamServer().start();
        mServer.addChannel(InfoStreamHost.POS, "c_news", "资讯", 1, 0, 50, 0)
                .addChannel(InfoStreamHost.POS, "c_video", "视频", 2, 0, 50, 0);
        for (int i = 1; i <= 25; i++) {
            mServer.addNews("c_news", "n" + i, "新闻 " + i, 1, null, i == 1 ? "http://127.0.0.1/n1.mp4" : null);
        }
        JsonObject config = new JsonObject();
        config.addProperty("rn", 8);
        config.addProperty("rnl", 4);
        mServer.setConfig(config);
    }

    @After
    public void tearDown() throws Exception {
        InfoStreamHost.clearSingletons();
        mServer.close();
    }

    static RecyclerView findList(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView rv = findList(((ViewGroup) v).getChildAt(i));
                if (rv != null) {
                    return rv;
                }
            }
        }
        return null;
    }

    static int count(View v) {
        RecyclerView rv = v instanceof RecyclerView ? (RecyclerView) v : null;
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    @Test
    public void theFirstChannelListsItsCardsLoadsMoreAtTheEndAndRefreshes() throws Exception {
        NewsCardPagerView view = showPager();
        List<MultiChannel> tabs = InfoStreamManager.getInstance().getChannelResponse().getChannelsByPosId(InfoStreamHost.POS);
        assertEquals(2, tabs.size());
        assertEquals("资讯", tabs.get(0).getPageTitle());
        assertEquals("视频", tabs.get(1).getPageTitle());
        RecyclerView list = findList(view);
        assertEquals("a page of the server's config (rn)", 8, count(list));

        list.smoothScrollToPosition(count(list) - 1);
        InfoStreamHost.await("next page", () -> count(findList(view)) > 8);
        RecyclerView more = findList(view);
        assertEquals(16, count(more));
        assertEquals("新闻 9", ((InfoStreamNewsBean) ((com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter)
                more.getAdapter()).getData().get(8)).getTitle());

        // The back key refreshes the list from the top: the next page comes first.
        view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        InfoStreamHost.await("refresh", () -> "新闻 17".equals(title(findList(view), 0)));
        assertTrue("the hint counts the items that came", textShown(view, "为您推荐8条内容"));
    }

    @Test
    public void aChannelShowsItsPictureAndVideoCardsEachWithItsSourceOnce() throws Exception {
        String jpg = "http://127.0.0.1/p.jpg";
        mServer.addPictureNews("c_video", "p2", "大图", 2, jpg)
                .addPictureNews("c_video", "p3", "两图", 3, jpg, jpg)
                .addPictureNews("c_video", "p4", "三图", 4, jpg, jpg, jpg)
                .addPictureNews("c_video", "p5", "纯图", 5, jpg)
                .addPictureNews("c_video", "p6", "左文右图", 6, jpg)
                .addNews("c_video", "p9", "一段视频", 9, jpg, "http://127.0.0.1/p9.mp4");
        NewsCardPagerView view = showPager();
        findTab(view, "视频").performClick();
        InfoStreamHost.await("the channel's cards", () -> listOf(view, "大图") != null);
        RecyclerView list = listOf(view, "大图");
        String[] titles = {"大图", "两图", "三图", "纯图", "左文右图", "一段视频"};
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            list.scrollToPosition(position);
            InfoStreamHost.await("card " + titles[i], () -> list.findViewHolderForAdapterPosition(position) != null);
            View card = list.findViewHolderForAdapterPosition(position).itemView;
            String source = "source of p" + (i == 5 ? 9 : i + 2);
            // The picture-only card shows neither title nor source.
            assertEquals(titles[i], i == 3 ? 0 : 1, shown(card, source));
        }
    }

    @Test
    public void aChannelTheServerAddsGetsItsTabAndItsPage() throws Exception {
        NewsCardPagerView view = showPager();
        mServer.addChannel(InfoStreamHost.POS, "c_sport", "体育", 0, 0, 50, 0)
                .addNews("c_sport", "s1", "体育 1", 1, null, null);
        // The refreshed list carries the server's new channel version, so the channels are asked again.
        view.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        InfoStreamHost.await("the new channel's tab", () -> findTab(view, "体育") != null);
        InfoStreamHost.await("the new channel's cards on the first page", () -> listOf(view, "体育 1") != null);
    }

    @Test
    public void theRefreshAlarmKeepsComingWhileTheServerCannotBeReached() throws Exception {
        // A server that was never started: every request of the config thread fails.
        Application app = InfoStreamHost.start(new InfoStreamServer());
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
        for (int i = 0; i < 4; i++) {
            InfoStreamHost.await("the refresh alarm " + i, () -> !configThreadBusy() && refreshAlarm(alarms) != null);
            alarms.fireAlarm(refreshAlarm(alarms));
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        InfoStreamHost.await("the refresh alarm after four", () -> !configThreadBusy() && refreshAlarm(alarms) != null);
    }

    private static org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm refreshAlarm(org.robolectric.shadows.ShadowAlarmManager alarms) {
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && String.valueOf(shadowOf(alarm.operation).getSavedIntent().getAction())
                    .endsWith(".smart.system.info.action.ALARM_REQUEST_CONFIG")) {
                return alarm;
            }
        }
        return null;
    }

    /** Whether the info stream's config thread handles a message rather than waiting for one. */
    private static boolean configThreadBusy() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey().getName().equals("smart_info_config_thread")
                    && java.util.Arrays.stream(t.getValue()).anyMatch(f -> f.getMethodName().equals("dispatchMessage"))) {
                return true;
            }
        }
        return false;
    }

    private static View findTab(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View tab = findTab(((ViewGroup) v).getChildAt(i), text);
            if (tab != null) {
                return tab;
            }
        }
        return null;
    }

    /** The list (of the pager's pages) whose first card has the title. */
    private static RecyclerView listOf(View v, String firstTitle) {
        if (v instanceof RecyclerView && count(v) > 0 && firstTitle.equals(title((RecyclerView) v, 0))) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView rv = listOf(((ViewGroup) v).getChildAt(i), firstTitle);
            if (rv != null) {
                return rv;
            }
        }
        return null;
    }

    /** How many shown text views show the text. */
    private static int shown(View v, String text) {
        int n = v.isShown() && v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += shown(((ViewGroup) v).getChildAt(i), text);
        }
        return n;
    }

    static String title(RecyclerView rv, int position) {
        List<?> data = ((com.quatalio.android.LookWorldShortVideo.infostream.newscard.view.RecyclerViewBaseAdapter) rv.getAdapter()).getData();
        return position < data.size() ? ((InfoStreamNewsBean) data.get(position)).getTitle() : null;
    }

    private NewsCardPagerView showPager() throws Exception {
        InfoStreamHost.start(mServer);
        InfoStreamManager.getInstance().triggerRequest(InfoStreamManager.UPDATE_REASON_REFRESH_CLICK);
        InfoStreamHost.await("channels", () -> !InfoStreamManager.getInstance().getChannelResponse()
                .getChannelsByPosId(InfoStreamHost.POS).isEmpty());
        // The config (its page size, "rn") is asked beside the channels and may come in later.
        InfoStreamHost.await("config", () -> InfoStreamManager.getInstance().getConfigResponse() != null
                && InfoStreamManager.getInstance().getConfig().getRefreshNumber() == 8);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsCardPagerView view = SmartInfoStream.getInstance().inflateView(activity, InfoStreamHost.POS);
        activity.setContentView(view);
        view.create();
        view.resume();
        InfoStreamHost.await("first page", () -> count(findList(view)) >= 8);
        return view;
    }

    @Test
    public void aClickedCardOpensItsPageInTheWebView() throws Exception {
        NewsCardPagerView view = showPager();
        RecyclerView list = findList(view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null) {
            started = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals("smartapp://smartinfo/detail", String.valueOf(started.getData()));
        String url = mServer.getDomain() + "news/n1.html";
        assertEquals(url, started.getStringExtra("intent_adwebview_url"));

        SmartInfoDetailActivity detail = Robolectric.buildActivity(SmartInfoDetailActivity.class, started).setup().get();
        WebView web = detail.findViewById(R.id.ad_web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    private SmartInfoDetailActivity openCard(int position) throws Exception {
        NewsCardPagerView view = showPager();
        RecyclerView list = findList(view);
        list.scrollToPosition(position);
        InfoStreamHost.await("card " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started = shadowOf((Activity) view.getContext()).getNextStartedActivity();
        return Robolectric.buildActivity(SmartInfoDetailActivity.class, started).setup().get();
    }

    @Test
    public void theDetailPagesFavouriteButtonAddsAndRemovesTheItemInTheFavourites() throws Exception {
        SmartInfoDetailActivity detail = openCard(0);
        android.widget.Button fav = detail.findViewById(R.id.btnDebug);
        InfoStreamHost.await("favourite state known", () -> "点击收藏".contentEquals(fav.getText()));
        fav.performClick();
        InfoStreamHost.await("favourite saved", () -> fav.isClickable());
        SmartInfoFavoriteActivity favorites = Robolectric.buildActivity(SmartInfoFavoriteActivity.class).setup().get();
        InfoStreamHost.await("the date and the item", () -> count(favorites.findViewById(R.id.recyclerView)) == 2);
        assertTrue(textShown(favorites.getWindow().getDecorView(), "新闻 1"));

        fav.performClick();
        InfoStreamHost.await("favourite removed", () -> fav.isClickable());
        SmartInfoFavoriteActivity none = Robolectric.buildActivity(SmartInfoFavoriteActivity.class).setup().get();
        InfoStreamHost.await("no favourites", () -> none.findViewById(R.id.errorPage).getVisibility() == View.VISIBLE);
        assertEquals(0, count(none.findViewById(R.id.recyclerView)));
    }

    @Test
    public void theDetailPagesFullScreenButtonPlaysTheItemsVideo() throws Exception {
        SmartInfoDetailActivity detail = openCard(0);
        assertTrue(detail.findViewById(R.id.btnFullscreen).isShown());
        detail.findViewById(R.id.btnFullscreen).performClick();
        Intent fullscreen = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullscreenVideoActivity.class.getName(), fullscreen.getComponent().getClassName());
        assertEquals("http://127.0.0.1/n1.mp4", ((FullscreenVideo) fullscreen.getSerializableExtra("fullscreen_video")).getvPlayUrl());
        Robolectric.buildActivity(FullscreenVideoActivity.class, fullscreen).setup();
    }

    @Test
    public void aDetailPageWithoutAVideoOffersNoFullScreen() throws Exception {
        SmartInfoDetailActivity detail = openCard(1);
        assertFalse(detail.findViewById(R.id.btnFullscreen).isShown());
    }

    @Test
    public void aVideoOpensItsOwnDetailPageWithTheRelatedVideos() throws Exception {
        InfoStreamHost.start(mServer);
        mServer.addNews("c_video", "v1", "视频 1", 9, "http://127.0.0.1/v1.jpg", "http://127.0.0.1/v1.mp4")
                .addNews("c_video", "v2", "视频 2", 9, "http://127.0.0.1/v2.jpg", "http://127.0.0.1/v2.mp4")
                .addNews("c_video", "v3", "视频 3", 9, "http://127.0.0.1/v3.jpg", "http://127.0.0.1/v3.mp4");
        InfoStreamNewsBean video = InternetManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .getInfoStreamListData(InfoStreamHost.POS, "c_video", 50, null, 1, 0, 10, 0).getData().get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(CustomDetailActivity.start(host, InfoStreamHost.POS, "c_video", video, false, false, null));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AppCustomDetailActivity.class.getName(), started.resolveActivity(host.getPackageManager()).getClassName());
        AppCustomDetailActivity detail = Robolectric.buildActivity(AppCustomDetailActivity.class, started).setup().get();
        InfoStreamHost.await("related videos", () -> mServer.getRequests().stream().anyMatch(r -> r.startsWith("/feed/relation.do"))
                && textShown(detail.getWindow().getDecorView(), "视频 3"));
        assertTrue(textShown(detail.getWindow().getDecorView(), "视频 2"));
    }

    static boolean textShown(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (textShown(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void favouritesAndHistoryKeepTheItems() throws Exception {
        InfoStreamHost.start(mServer);
        InfoStreamNewsBean bean = SmartInfoStream.GSON.fromJson(
                "{\"i\":\"n7\",\"t\":\"新闻 7\",\"d\":1,\"cu\":\"http://127.0.0.1/n7\"}", InfoStreamNewsBean.class);
        AtomicReference<Boolean> done = new AtomicReference<>();
        SmartInfoStream.getInstance().updateFavoriteStatus("test", bean, true, new FnRunnable<Boolean>() {
            @Override
            protected void call(Boolean ok) {
                done.set(ok);
            }
        });
        InfoStreamHost.await("favourite saved", () -> done.get() != null);
        AtomicReference<Boolean> status = new AtomicReference<>();
        SmartInfoStream.getInstance().checkFavoriteStatus("n7", new FnRunnable<Boolean>() {
            @Override
            protected void call(Boolean fav) {
                status.set(fav);
            }
        });
        InfoStreamHost.await("favourite status", () -> status.get() != null);
        assertTrue(status.get());

        SmartInfoFavoriteActivity favorites = Robolectric.buildActivity(SmartInfoFavoriteActivity.class).setup().get();
        InfoStreamHost.await("favourites list", () -> count(favorites.findViewById(R.id.recyclerView)) == 2);

        DbUtils.insertOrUpdateHistory(bean);
        SmartInfoHistoryActivity history = Robolectric.buildActivity(SmartInfoHistoryActivity.class).setup().get();
        InfoStreamHost.await("history list", () -> count(history.findViewById(R.id.recyclerView)) == 2);
        assertEquals(android.view.View.VISIBLE, history.findViewById(R.id.btnDelete).getVisibility());
    }

    @Test
    public void aFavouritesCardButtonRemovesItFromTheFavourites() throws Exception {
        SmartInfoDetailActivity detail = openCard(1);
        android.widget.Button fav = detail.findViewById(R.id.btnDebug);
        InfoStreamHost.await("favourite state known", () -> "点击收藏".contentEquals(fav.getText()));
        fav.performClick();
        InfoStreamHost.await("favourite saved", () -> fav.isClickable());
        SmartInfoFavoriteActivity favorites = Robolectric.buildActivity(SmartInfoFavoriteActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.recyclerView);
        InfoStreamHost.await("the date and the item", () -> list.findViewHolderForAdapterPosition(1) != null);

        View button = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnFavorite);
        button.performClick();
        InfoStreamHost.await("removed", () -> button.isClickable());
        AtomicReference<Boolean> status = new AtomicReference<>();
        SmartInfoStream.getInstance().checkFavoriteStatus("n2", new FnRunnable<Boolean>() {
            @Override
            protected void call(Boolean isFavourite) {
                status.set(isFavourite);
            }
        });
        InfoStreamHost.await("favourite status", () -> status.get() != null);
        assertFalse(status.get());
        assertEquals("已取消收藏", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheHistoryEmptiesItsList() throws Exception {
        openCard(1); // the tapped card goes to the history
        SmartInfoHistoryActivity history = Robolectric.buildActivity(SmartInfoHistoryActivity.class).setup().get();
        InfoStreamHost.await("history list", () -> count(history.findViewById(R.id.recyclerView)) == 2);
        history.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, count(history.findViewById(R.id.recyclerView)));
    }

    @Test
    public void hotWordsPageSaysSoWhenTheContentSdkHasNone() throws Exception {
        InfoStreamHost.start(mServer);
        HotWordsActivity hotWords = Robolectric.buildActivity(HotWordsActivity.class,
                new Intent().putExtra("posId", InfoStreamHost.POS)).setup().get();
        InfoStreamHost.await("hot words answered", () -> count(findList(hotWords.getWindow().getDecorView())) == 0
                && hotWords.findViewById(R.id.errorPage) != null
                && hotWords.findViewById(R.id.errorPage).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void shownCardsAreCountedInTheLocalStatistics() throws Exception {
        NewsCardPagerView view = showPager();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(view.getContext().getDatabasePath("smart_statistics.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM events WHERE source_id = ? AND event_id = ?",
                new String[]{"8010000", String.valueOf(InfoStreamEvent.EVENT_INFO_STREAM_EXPOSURE)})) {
            c.moveToFirst();
            assertTrue(c.getInt(0) >= 1);
        } finally {
            db.close();
        }
    }

    @Test
    public void aVideoChannelsCardKeepsOneViewAsThePagerReleasesAndShowsItAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BDNewsCardView card = new BDNewsCardView(activity, new MultiChannel(), new SmartInfoPage());
        card.show(true);
        card.releaseCard();
        card.show(true);
        assertEquals("the video view, not the released one beside it", 1, card.getChildCount());

        // Without an Activity the card shows its failure text, once however often it is shown.
        BDNewsCardView textCard = new BDNewsCardView(activity.getApplication(), new MultiChannel(), new SmartInfoPage());
        textCard.show(true);
        textCard.releaseCard();
        textCard.show(true);
        assertEquals(1, textCard.getChildCount());
        assertEquals(View.VISIBLE, textCard.getChildAt(0).getVisibility());
    }

    @Test
    public void anAdsDownloadLinkIsAskedWithItsMacrosFilled() throws Exception {
        Application app = InfoStreamHost.start(mServer);
        mServer.addDownloadAd("A1", "http://127.0.0.1/app.apk");
        MacroReplaceBean macros = new MacroReplaceBean();
        macros.setDnX("10");
        macros.setDnY("20");
        macros.setUpX("11");
        macros.setUpY("21");
        InfoStreamMacroBean answer = GDTMacroReplaceHelper.getInfoStreamMacroBean(app,
                mServer.getDomain() + "ad/A1?dnx=__DN_X__&dny=__DN_Y__&upx=__UP_X__&upy=__UP_Y__", macros);

        assertEquals("http://127.0.0.1/app.apk", answer.getData().getAppDownloadUrl());
        assertTrue(mServer.getRequests().contains("/ad/A1?dnx=10&dny=20&upx=11&upy=21"));
        assertEquals(32, answer.getData().getClickId().length());
    }

    /** A server ad, without monitor links, offering an app from the news server; on wifi. */
    private AppDownloadController downloadAd() throws Exception {
        Application app = InfoStreamHost.start(mServer);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        InfoStreamNewsBean ad = new Gson().fromJson("{\"i\":\"A2\",\"flag\":1,\"an\":\"App\",\"du\":\""
                + mServer.getDomain() + "app.apk\"}", InfoStreamNewsBean.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new AppDownloadController(app, ad, InfoStreamHost.POS, new DownloadLayout(activity),
                new Handler(Looper.getMainLooper()));
    }

    private boolean appAsked() {
        return mServer.getRequests().stream().anyMatch(r -> r.startsWith("/app.apk"));
    }

    @Test
    public void tappingDownloadOnAnAdWithoutMonitorLinksDownloadsTheApp() throws Exception {
        AppDownloadController controller = downloadAd();
        controller.getDownloadLayout().performClick();
        InfoStreamHost.await("the app's download", this::appAsked);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingContinueOnAPausedAppDownloadDownloadsTheApp() throws Exception {
        AppDownloadController controller = downloadAd();
        controller.downloadPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(textShown(controller.getDownloadLayout(), "继续下载"));

        controller.getDownloadLayout().performClick();
        InfoStreamHost.await("the app's download", this::appAsked);
    }
}

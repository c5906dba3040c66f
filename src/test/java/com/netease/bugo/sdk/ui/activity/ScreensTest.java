/*
 * Robolectric tests for the SDK's full-screen activities: the web page, the UGC video pager, the
 * new-guest guide, the video player, the update dialog with its download progress, the share panel
 * and the vision-control screen. Most screens are launched through their own static start or show
 * method and then picked up with start or open from ScreenTestBase. A few are built directly from
 * an intent. Each test checks that the screen registers its id with the UI registry and sends the
 * expected Lua messages, which it reads through log(). It also checks that closing or destroying
 * the screen stops its timers and removes its registration.
 */
package com.netease.bugo.sdk.ui.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.bugo.sdk.Core;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.TestSupport;
import com.netease.bugo.sdk.download.DownloadHelper;
import com.netease.bugo.sdk.lua.Ugc;
import com.netease.bugo.sdk.open.BugoConfig;
import com.netease.bugo.sdk.ugc.VideoAdapter;
import com.netease.bugo.sdk.ugc.VideoViewHolder;
import com.netease.bugo.sdk.ui.ScreenTestBase;
import com.netease.bugo.sdk.ui.UI;
import com.netease.bugo.sdk.ui.view.LoadingView;
import com.netease.bugo.sdk.ui.view.VideoView;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends ScreenTestBase {

    private static UI ui() {
        return Core.getInstance().getUi();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the private direction field on the live config through reflection; the tests pair 0
     * with the landscape classes and 1 with the portrait ones.
     */
    private static void direction(int direction) throws Exception {
        Field field = BugoConfig.class.getDeclaredField("mDirection");
        field.setAccessible(true);
        field.set(Core.getInstance().getConfig(), direction);
    }

    /**
     * Builds the web screen straight from an intent with url, page id and an optional JSON extra.
     */
    private ActivityController<BaseActivity> web(String pageId, String extra) {
        Intent intent = new Intent(app, BaseActivity.class).putExtra("param_url", "http://x/p")
                .putExtra("param_page_id", pageId).putExtra("param_extra", extra);
        return Robolectric.buildActivity(BaseActivity.class, intent).setup();
    }

    @Test
    public void webPageRegistersConfirmsAndSendsItsMessages() {
        // Config: button style 1, confirmation on both close and back, and no closing by back.
        ActivityController<BaseActivity> c = web("p1", "{\"btn_style\":1,\"closeConfirm\":1,\"backConfirm\":1,\"android_close_by_back\":false}");
        BaseActivity a = c.get();
        WebView page = a.findViewById(R.id.web_view);
        assertEquals("http://x/p", shadowOf(page).getLastLoadedUrl());
        assertSame(a, ui().getView("p1"));
        LoadingView loading = a.findViewById(R.id.loading_view);
        a.showLoading("wait");
        assertEquals(VISIBLE, loading.getVisibility());
        a.closeLoading();
        assertEquals(GONE, loading.getVisibility());

        // With backConfirm on, back opens a dialog, and only its positive button sends "/g/back".
        a.onBackPressed();
        TestSupport.idle();
        press(BUTTON_POSITIVE);
        assertEquals("/g/back,p1", log());
        // The close confirmation appears 200 ms after the click. The first round is cancelled and
        // logs nothing; the second is confirmed and logs "/g/close".
        for (int button : new int[]{BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            a.findViewById(R.id.btn_close).performClick();
            tick(200);
            press(button);
        }
        assertEquals("/g/close,p1", log());
        // While the page cannot go back, goBack reports "/ui/backpress"; once it can, the
        // WebView's own goBack is used, so the test expects one message and one invocation.
        a.goBack();
        shadowOf(page).setCanGoBack(true);
        a.goBack();
        assertEquals("/ui/backpress,p1", log());
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // The new extra changes the settings in place: style 0, no back confirmation, and the mask
        // color becomes the page background.
        a.sendEvent("change_web_extra", "{\"btn_style\":0,\"backConfirm\":0,\"mask_color\":255}");
        assertEquals(255, shadowOf(page).getBackgroundColor());
        // Events the screen does not handle go to the page's bridge; the JSON payload is passed
        // encoded, not as raw text.
        a.sendEvent("ev", "{}");
        assertEquals("javascript:bugoBridge.run(\"ev\", \"e30=\")", shadowOf(page).getLastEvaluatedJavascript());
        // With confirmation now off, close reports "/g/back" after the 200 ms delay without any
        // dialog.
        a.findViewById(R.id.btn_close).performClick();
        tick(200);
        assertEquals("/g/back,p1", log());
        a.close();
        assertTrue(a.isFinishing());
        // A new screen registers "p1" before the old one is destroyed. Destroying the old one
        // still reports "/ui/close" but leaves the new registration in place.
        BaseActivity later = web("p1", null).get();
        c.pause().stop().destroy();
        assertEquals("/ui/close,p1", log());
        assertSame(later, ui().getView("p1"));
    }

    @Test
    public void webPageRules() {
        // No page id and no extra: the default orientation is portrait.
        BaseActivity a = web(null, null).get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        a.parseConfig("{\"android_close_by_back\":false,\"btn_style\":2,\"backConfirm\":1,\"closeConfirm\":1,"
                + "\"cancelTitle\":\"c\",\"confirmTitle\":\"o\",\"content\":\"n\",\"title\":\"t\",\"mask_color\":5}");
        // Three calls in a row: the second one still changes btn_style to 1, but it leaves title
        // at "t" and backConfirm at true despite the non-boolean "x". The null call changes
        // nothing.
        a.parseConfig("{\"btn_style\":1,\"backConfirm\":\"x\",\"title\":\"u\"}");
        a.parseConfig(null);
        assertEquals("false 1 true true c o n t 5", a.closeByBack + " " + a.btnStyle + " " + a.backConfirm + " "
                + a.closeConfirm + " " + a.cancelTitle + " " + a.confirmTitle + " " + a.content + " " + a.title + " " + a.maskColor);

        WebView page = a.findViewById(R.id.web_view);
        // A null payload reaches the page as the text "null".
        a.runBridgeEvent("e", null);
        assertEquals("javascript:bugoBridge.run(\"e\", \"null\")", shadowOf(page).getLastEvaluatedJavascript());
        a.sendCallback("c1", "{}");
        assertEquals("javascript:WVJBCallbacks[\"c1\"](\"e30=\")", shadowOf(page).getLastEvaluatedJavascript());
        // The raw variant puts the JSON into the script as an escaped string literal instead of
        // encoding it.
        a.sendRawCallback("c1", "{\"a\":1}");
        assertEquals("javascript:WVJBCallbacks[\"c1\"](\"{\\\"a\\\":1}\")", shadowOf(page).getLastEvaluatedJavascript());

        // Style 1 with no page id finishes at once and sends no message.
        a.findViewById(R.id.btn_close).performClick();
        assertTrue("style 1 without a page id finishes at once", a.isFinishing());
        assertEquals("", log());
    }

    /**
     * Returns the "video" member followed by two closing braces, so callers supply the opening "{"
     * and any other keys in front.
     */
    private static String video(String id) {
        return "\"video\":{\"app_id\":\"" + id + "\",\"happy_planet_video_url\":\"/data/" + id
                + ".mp4\",\"happy_planet_img_url\":\"/data/" + id + ".png\"}}";
    }

    @Test
    public void ugcPagerPlaysWhatTheModuleSendsByPageId() throws Exception {
        Ugc ugc = new Ugc();
        // show returns 0 and starts the pager screen, which opens in sensor landscape.
        assertEquals(0, ugc.show(fn, "cb", "u1", "http://x/u", "{}")[0]);
        UgcActivity a = open(UgcActivity.class);
        assertSame(a, ui().getView("u1"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        RecyclerView pager = a.findViewById(R.id.recycler_view);
        VideoAdapter adapter = (VideoAdapter) pager.getAdapter();
        int first = adapter.getCurrentPosition();
        // The video is addressed by page id "u1"; the holder at the current position gets the
        // player.
        assertEquals(0, ugc.playVideo("u1", "{" + video("a"))[0]);
        TestSupport.idle();
        VideoView player = ((VideoViewHolder) pager.findViewHolderForAdapterPosition(first)).videoView;
        // Playback starts only once the view has a surface; 100 ms later the callback has been
        // called with 1, 2 and 3.
        surface(player);
        tick(100);
        assertEquals("cb,1;cb,2;cb,3", log());
        // pause reports 4 and resume reports 3 again, matching the player's state.
        assertEquals(0, ugc.pauseVideo("u1")[0]);
        assertFalse(player.isPlaying());
        assertEquals(0, ugc.resumeVideo("u1")[0]);
        assertTrue(player.isPlaying());
        assertEquals("cb,4;cb,3", log());

        // Direction 1 moves the pager to the next position after the 1000 ms tick, and the old
        // player stops.
        assertEquals(0, ugc.changeVideo("u1", "{\"direction\":1," + video("b"))[0]);
        tick(1000);
        assertEquals(first + 1, adapter.getCurrentPosition());
        assertFalse(player.isPlaying());
        // An unknown page id gets -101 instead of 0.
        assertEquals(-101, ugc.pauseVideo("u2")[0]);

        File png = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x4 PNG file, so the cover has something to decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoAdapter.VideoItem item = new VideoAdapter.VideoItem();
        item.coverUrl = png.getPath();
        // Adds a cover-only item so that binding the current position plus 5 finds it.
        adapter.addItem(item, 5);
        VideoViewHolder recycled = (VideoViewHolder) pager.findViewHolderForAdapterPosition(adapter.getCurrentPosition());
        adapter.onBindViewHolder(recycled, adapter.getCurrentPosition() + 5);
        // The cover loads asynchronously; the loop polls at most 200 times, 10 ms apart, idling
        // the main looper each time.
        for (int i = 0; i < 200 && recycled.coverView.getDrawable() == null; i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertNotNull(recycled.coverView.getDrawable());
        // Rebinding the same holder to a position with no item must clear the old cover.
        adapter.onBindViewHolder(recycled, adapter.getCurrentPosition() + 6);
        assertNull("a page without a video shows no old cover", recycled.coverView.getDrawable());
    }

    @Test
    public void newGuestPlaysItsVideosAndShowsThePageAtShowWeb() throws Exception {
        NewGuestActivity.start(app, "g1", "http://x/g",
                "{\"video\":[{\"filename\":\"guide.mp4\",\"loop\":false}],\"showWeb\":300}");
        NewGuestActivity a = open(NewGuestActivity.class);
        assertSame(a, ui().getView("g1"));
        WebView page = a.findViewById(R.id.web_view);
        VideoView player = a.findViewById(R.id.videoView);
        surface(player);
        // After two ticks of 250 the video plays and the page is still hidden; it becomes visible
        // only after the third tick.
        tick(250);
        tick(250);
        assertTrue(player.isPlaying());
        assertEquals(INVISIBLE, page.getVisibility());
        tick(250);
        assertEquals(VISIBLE, page.getVisibility());

        NewGuestActivity.start(app, "g2", "http://x/g", "{\"video\":[{\"filename\":\"guide.mp4\",\"loop\":false}]}");
        ActivityController<NewGuestActivity> left = start(NewGuestActivity.class);
        left.pause().stop().destroy();
        // The polling subscription is private, so it is read through reflection after the screen
        // is destroyed.
        Field poll = NewGuestActivity.class.getDeclaredField("progressSubscription");
        poll.setAccessible(true);
        assertTrue("a left page stops polling", ((Disposable) poll.get(left.get())).isDisposed());
    }

    @Test
    public void newGuestVideoListAdvancesAndLoops() {
        // Both lists start with a.mp4. The first adds a non-looping b.mp4, and the second makes
        // a.mp4 loop.
        String[] lists = {"false},{\"filename\":\"b.mp4\",\"loop\":false", "true"};
        for (String list : lists) {
            NewGuestActivity.start(app, "g", "u", "{\"video\":[{\"filename\":\"a.mp4\",\"loop\":" + list + "}]}");
            NewGuestActivity a = open(NewGuestActivity.class);
            boolean loop = list.equals("true");
            // Both lists expect the same first two steps. After them, the looping list keeps
            // succeeding, while the two-video list fails to play and stops advancing.
            assertTrue(a.advanceVideo() && a.playCurrentVideo());
            assertTrue(a.advanceVideo());
            assertEquals(loop, a.playCurrentVideo());
            assertEquals(loop, a.advanceVideo());
        }
    }

    @Test
    public void videoReportsOnceHowItEnded() throws Exception {
        // The four expected endings are: played to the end, close button, back press, and a media
        // error from the file "none.mp4".
        String[] ends = {"cb,true,success", "cb,false,close", "cb,false,onBackPressed", "cb,false,mediaplayer error:1,0"};
        for (int i = 0; i < ends.length; i++) {
            // i % 2 sets both the configured direction and the start argument; even rounds open
            // the landscape class and odd rounds the portrait one.
            direction(i % 2);
            VideoActivity.start(app, fn, "cb", "v" + i, i == 3 ? "none.mp4" : "guide.mp4", i % 2);
            VideoActivity a = open(i % 2 == 0 ? VideoLandActivity.class : VideoPortActivity.class);
            assertSame(a, ui().getView("v" + i));
            // Only the portrait layout uses bugo_closeImage as its close button.
            assertEquals(i % 2 == 1, a.closeButton == a.findViewById(R.id.bugo_closeImage));
            assertEquals(VISIBLE, a.closeButton.getVisibility());
            if (i == 1) {
                a.closeButton.performClick();
            } else if (i == 2) {
                a.onBackPressed();
            } else {
                surface(a.findViewById(R.id.videoView));
                // A 1000 ms tick equals the fixed media length, so the video ends normally, or
                // reports the error when its file is missing.
                tick(1000);
            }
            // A second back press after every ending must not add a second record, so each round
            // logs exactly one ending.
            a.onBackPressed();
            assertTrue(a.isFinishing());
            assertEquals(ends[i], log());
        }
    }

    private UpdateDialogActivity update(String data, Class<? extends UpdateDialogActivity> cls) {
        // Opening the dialog always logs the statistics event first; update checks it and returns
        // the opened screen.
        UpdateDialogActivity.show(app, fn, "cb", "2.0", data);
        UpdateDialogActivity a = open(cls);
        assertEquals("/g/statistics,other_updateApp_pop,{\"name\":\"other_updateApp_pop\",\"extra\":{}}", log());
        return a;
    }

    @Test
    public void updateDialogShowsTextAndReportsDismiss() throws Exception {
        for (int force = 0; force < 2; force++) {
            // The forced round sets direction 0 and opens the landscape class; the optional round
            // sets 1 and opens the portrait class.
            direction(force == 1 ? 0 : 1);
            UpdateDialogActivity a = update("{\"text\":\"new\",\"isForce\":" + (force == 1) + "}",
                    force == 1 ? UpdateLandActivity.class : UpdatePortActivity.class);
            assertEquals("new", text(a, R.id.ddl_update_text));
            assertEquals("立即更新", text(a, R.id.ddl_update_btn_txt));
            assertEquals(force == 1 ? GONE : VISIBLE, a.findViewById(R.id.dialog_close_btn).getVisibility());
            // Close click and back press: the optional dialog finishes and reports false, while
            // the forced one hides its close button, stays open and reports nothing.
            a.findViewById(R.id.dialog_close_btn).performClick();
            a.onBackPressed();
            assertEquals(force == 0, a.isFinishing());
            assertEquals(force == 0 ? "cb,false" : "", log());
        }
    }

    @Test
    public void updateDownloadsOrOpensTheChannelStore() {
        String pkg = app.getPackageName();
        // Makes the store view intent for this app's package resolvable, so the channel case has
        // an activity to open.
        resolvable("com.store", new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        for (String channel : new String[]{"true", "false"}) {
            UpdateDialogActivity a = update("{\"url\":\"http://x/a.apk\",\"app_id\":\"g9\",\"is_channel_link\":" + channel + "}",
                    UpdatePortActivity.class);
            a.findViewById(R.id.ddl_update_btn).performClick();
            String log = log();
            assertTrue(log, log.startsWith("/g/action_log,other_updateApp_pop,{\"event\":\"download_click\",\"extra\":{\"game_id\":\"g9\"}"));
            Intent store = shadowOf(app).getNextStartedActivity();
            // A channel link opens the store page for this package; otherwise a download is
            // enqueued and a download_log entry follows the click log.
            assertEquals(channel.equals("true"), store != null && store.getData().toString().equals("market://details?id=" + pkg));
            assertEquals(channel.equals("false"), log.contains(";download_log,g9," + pkg + ","));
        }
        // Only the non-channel round enqueued a download, so it is request 0.
        DownloadManager.Request request = shadowOf(DownloadHelper.getInstance().getDownloadManager()).getRequest(0);
        assertEquals("http://x/a.apk", shadowOf(request).getUri().toString());
    }

    @Test
    public void updateProgressStates() {
        UpdateDialogActivity a = update("{\"url\":\"http://x/a.apk\"}", UpdatePortActivity.class);
        // a real DownloadManager's ids start at 1, Robolectric's at 0
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse("http://x/0")));
        ImageView progress = a.findViewById(R.id.ddl_update_btn_bg);
        int[] states = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_FAILED, DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED};
        String[] shown = {"下载中 0% 0 0", "下载中 25% 2500 0", "下载暂停 25% 2500 0", "下载中 0% 0 0", "下载暂停 0% 0 0",
                "下载失败，请点击重试 10000 4", "下载中 100% 10000 0", "下载中 100% 10000 0"};
        for (int i = 0; i < states.length; i++) {
            // Click at the start and again after the failure to retry; the retry creates request
            // 2, and the first download is request 1.
            if (i == 0 || i == 6) {
                a.findViewById(R.id.ddl_update_btn).performClick();
            }
            DownloadManager manager = DownloadHelper.getInstance().getDownloadManager();
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(i < 6 ? 1 : 2));
            // The bytes stay at 3000000, so with 12000000 total the display shows 25% and a clip
            // level of 2500 out of 10000. With a size of -1 or 0 it shows 0%.
            request.setTotalSize(i == 3 ? -1 : i == 4 ? 0 : 12000000);  // the size is unknown (-1) or 0 at first
            request.setBytesSoFar(3000000);
            request.setStatus(states[i]);
            tick(250);
            // The failed state shows full level 10000 with the image INVISIBLE (4). After success,
            // a later failure leaves the 100% display unchanged.
            assertEquals(shown[i], text(a, R.id.ddl_update_btn_txt) + " " + ((ClipDrawable) progress.getDrawable()).getLevel()
                    + " " + progress.getVisibility());
        }
        a.findViewById(R.id.ddl_update_btn).performClick();
        // After the success, a click enqueues nothing new: the dummy plus the two downloads make 3
        // requests.
        assertEquals(3, shadowOf(DownloadHelper.getInstance().getDownloadManager()).getRequestCount());

        UpdateDialogActivity.show(app, fn, "cb", "2.0", "{\"url\":\"http://x/a.apk\"}");
        ActivityController<UpdatePortActivity> closed = start(UpdatePortActivity.class);
        closed.get().findViewById(R.id.ddl_update_btn).performClick();
        closed.pause().stop().destroy();
        // Request 3 belongs to the dialog that was destroyed right after its click.
        shadowOf(shadowOf(DownloadHelper.getInstance().getDownloadManager()).getRequest(3)).setStatus(DownloadManager.STATUS_RUNNING);
        tick(250);
        assertEquals("a closed dialog stops polling", "立即更新", text(closed.get(), R.id.ddl_update_btn_txt));
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Marks the package as installed in the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void sharePanelChecksInstallsAndReportsTheChannel() {
        install("com.sina.weibo");
        // The share target is installed and can receive plain-text sends.
        resolvable("com.sina.weibo", new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.sina.weibo"));
        ShareBaseActivity.shareLink(app, fn, "cb", "T", "D", "http://x/s", "/i.png", "{\"orientation\":1}");
        ActivityController<SharePortActivity> c = start(SharePortActivity.class);
        ShareBaseActivity a = c.get();
        // The timeline entry is visible while the entry for an uninstalled app is INVISIBLE.
        assertEquals(VISIBLE, a.findViewById(R.id.ddl_share_timeline).getVisibility());
        assertEquals(INVISIBLE, a.findViewById(R.id.ddl_share_qq).getVisibility());
        // Tapping two entries whose apps are missing shows one toast each and keeps the panel
        // open.
        a.findViewById(R.id.ddl_share_wechat).performClick();
        a.findViewById(R.id.ddl_share_qq).performClick();
        TestSupport.idle();
        assertEquals("请先安装QQ应用", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.ddl_share_weibo).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        // The share text is title, description and link joined by newlines.
        assertEquals("T\nD\nhttp://x/s", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The result is reported when the user comes back: the resume finishes the panel and
        // reports 4.
        c.pause().resume();
        assertTrue(a.isFinishing());
        assertEquals("cb,4", log());

        // With no options the landscape panel opens; tapping the background cancels and reports 0.
        ShareBaseActivity.shareImage(app, fn, "cb", "/i.png", null);
        a = open(ShareLandActivity.class);
        a.findViewById(R.id.ddl_backgroud).performClick();
        assertTrue(a.isFinishing());
        assertEquals("cb,0", log());
    }

    @Test
    public void shareAutoDestinationAndHiddenWeChat() throws Exception {
        install("com.sina.weibo");
        // The first character of each entry is the destination, and the rest is the expected log.
        String[] ends = {"1 cb,-1", "3 cb,-1", "4 cb,0", "1 "};
        for (int i = 0; i < ends.length; i++) {
            if (i == 3) {
                Bundle meta = new Bundle();
                // Setting the channel metadata hides the separator and the timeline entry and
                // stops the automatic share: nothing is logged and the panel stays open.
                meta.putString("channel", "4399");
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
            }
            // The first three destinations are handled without user input: the callback fires and
            // the panel finishes at once.
            ShareBaseActivity.shareLink(app, fn, "cb", "T", "D", "L", null, "{\"destination\":" + ends[i].charAt(0) + "}");
            ShareBaseActivity a = open(ShareLandActivity.class);
            assertEquals(ends[i], ends[i].charAt(0) + " " + log());
            assertEquals(i < 3, a.isFinishing());
            assertEquals(i == 3 ? GONE : VISIBLE, a.findViewById(R.id.ddl_wechat_sep).getVisibility());
            assertEquals(i == 3 ? GONE : VISIBLE, a.findViewById(R.id.ddl_share_timeline).getVisibility());
        }
    }

    @Test
    public void visionControlIgnoresBackAndClosesById() {
        Intent intent = new Intent(app, VisionControlActivity.class).putExtra("vid", "vc");
        ActivityController<VisionControlActivity> c = Robolectric.buildActivity(VisionControlActivity.class, intent).setup();
        assertNotNull(((ImageView) c.get().findViewById(R.id.ddl_vc_image)));
        // Back is ignored; only the registry's close finishes this screen.
        c.get().onBackPressed();
        assertFalse(c.get().isFinishing());
        ui().getView("vc").close();
        assertTrue(c.get().isFinishing());
        // Destroying the screen removes its "vc" registration.
        c.pause().stop().destroy();
        assertNull(ui().getView("vc"));
    }
}

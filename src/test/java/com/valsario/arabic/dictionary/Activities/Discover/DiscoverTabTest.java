/*
 * Drives the Discover tab inside MainActivity under Robolectric, with LocalServerRule answering
 * the feed requests. Helpers open a tab page and wait for its list to settle. They count rows by
 * leaving out the refresh header and the load-more footer, and they simulate slow finger drags to
 * pull to refresh or load more. The refresh and load-more state is read from the texts those views
 * show. Other tests start detail pages from list rows and build them from the started intents.
 * They also send a push body through SplashActivity into MainActivity, and check that a stored
 * push survives a screen that is destroyed at once.
 */
package com.valsario.arabic.dictionary.Activities.Discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.valsario.arabic.dictionary.Activities.Dictionary.level_3.WordDetailActivity;
import com.valsario.arabic.dictionary.Activities.Discover.level_2.DiscoverDetailActivity;
import com.valsario.arabic.dictionary.Activities.MainActivity;
import com.valsario.arabic.dictionary.Activities.Splash.SplashActivity;
import com.valsario.arabic.dictionary.LocalServerRule;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Screens;
import com.valsario.arabic.dictionary.Wait;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The Discover tab as MainActivity shows it: articles, pushed words, their pages, and pushes that open them. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {
    @Rule
    public LocalServerRule local = new LocalServerRule();

    /** Like Wait.until, also letting the lists' delayed tasks (500 and 1000 ms) come due. */
    private static void until(BooleanSupplier condition) {
        // Each poll moves the main looper's clock 100 ms, so a 500 ms post comes due after five
        // polls and a 1000 ms one after ten.
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The Discover tab's list on the given page (0 articles, 1 words), once it has loaded. */
    private static RecyclerView openList(MainActivity main, int page, int listId) {
        main.findViewById(R.id.tab_discover).performClick();
        // The tab layout only exists once the Discover content has been added, so the lookup waits
        // for it.
        until(() -> main.findViewById(R.id.tablayout) != null);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(0)).getChildAt(page).performClick();
        // More than two children means at least one row besides the header and footer, and the
        // header must also have stopped showing that it is refreshing.
        until(() -> main.findViewById(listId) != null && ((RecyclerView) main.findViewById(listId)).getChildCount() > 2
                && !refreshing(main.findViewById(listId)));
        return main.findViewById(listId);
    }

    /** Whether the list's header shows it refreshing. */
    private static boolean refreshing(View list) {
        // Refreshing is detected only through the header's text.
        return Screens.texts(list).contains("正在刷新...");
    }

    /** The rows of a Discover list: its items, without the refresh header and the load-more footer. */
    private static int rows(RecyclerView list) {
        // Header and footer are adapter items too, so 12 adapter items mean 10 rows. A list with
        // no adapter counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 2;
    }

    /** A finger drawn slowly (no fling) down the list (toY > fromY) or up it; whether the list refreshes on letting go. */
    private static boolean drag(View list, float fromY, float toY) {
        // All events share down time t, and each move is stamped 1000 ms after the last, so the
        // speed stays too low for a fling.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Each of the ten moves covers a tenth of the distance: from 10 to 1910 that is 190 px
            // per step.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        // Lifting the finger at t + 11000 ends the gesture; a refresh, if any, starts on this
        // release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, 50, toY, 0));
        // 50 ms of idle lets the release's posted work run before the header is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return refreshing(list);
    }

    /** Whether the list's footer shows it loading more, in view or not. */
    private static boolean loadingMore(RecyclerView list) {
        // The footer is read directly because it may be scrolled out of view, where the list's own
        // texts would miss it.
        return Screens.texts(((XRecyclerView) list).getDefaultFootView()).contains(list.getContext().getString(R.string.loading));
    }

    /** Drags the list up until it shows it is loading more. */
    private static void loadMore(RecyclerView list) {
        String loading = list.getContext().getString(R.string.loading);
        // At most 20 drags, stopping as soon as the loading text shows anywhere in the list.
        for (int i = 0; i < 20 && !Screens.texts(list).contains(loading); i++) {
            // Drags from near the bottom to near the top, which scrolls the list toward its end.
            drag(list, list.getHeight() - 10, 10);
        }
    }

    @Test
    public void articlesLoadMoreUntilNoMoreAndPullRefreshes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openList(main, 0, R.id.recyclerview);
        // The first page holds ten articles, and the first one sits at child 1, right after the
        // header.
        assertEquals(10, rows(list));
        assertEquals("[阿拉伯语字母入门：二十八个字母怎么写, 2026-12-16]", Screens.texts(list.getChildAt(1)).toString());
        String noMore = main.getString(R.string.discover_no_more_data_tips);

        // the eleventh article comes with the first load more
        loadMore(list);
        until(() -> Screens.texts(list).contains("数字一到十") && !loadingMore(list));
        // Ten rows plus two from the first load more.
        assertEquals(12, rows(list));
        loadMore(list);
        // The second load more reaches the end, and the footer shows the no-more tip.
        until(() -> Screens.texts(list).contains(noMore));
        assertTrue(Screens.texts(list).contains("复数的两种形式"));

        // pulled down from the top: the first page again, and more to load after it
        for (int i = 0; i < 20 && !drag(list, 10, list.getHeight() - 10); i++) {
        }
        // The loop drags down from the top until a refresh starts; this then waits for it to
        // finish.
        until(() -> !refreshing(list));
        // A refresh replaces the list with the first page again.
        assertEquals(10, rows(list));
        loadMore(list);
        until(() -> Screens.texts(list).contains("数字一到十") && !loadingMore(list));
        // After a refresh, loading more works again and the no-more tip is gone.
        assertFalse(Screens.texts(list).contains(noMore));
    }

    @Test
    public void serverDownShowsReconnectWhichReloads() throws Exception {
        // The server is stopped before the activity starts, so the tab's first load fails.
        local.server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_discover).performClick();
        until(() -> main.findViewById(R.id.empty_view) != null && main.findViewById(R.id.empty_view).isShown());
        // Restarting the server alone is not enough; the reconnect tap makes the tab load again.
        local.server.start();
        main.findViewById(R.id.net_reconnection_container).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        until(() -> rows(list) == 10 && !refreshing(list));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLoadMoreTheServerTurnsDownIsTriedAgainFromTheSameArticle() throws Exception {
        // The private routes map is read by reflection to keep the original feed handler for
        // delegation.
        Field routes = LocalServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        LocalServer.Route feed = ((Map<String, LocalServer.Route>) routes.get(local.server)).get("/tuwen/get_information");
        AtomicBoolean turnedDown = new AtomicBoolean();
        // Only the first request with length 3 gets error code 10060. getAndSet flips the flag on
        // that request, so every later one goes to the original handler.
        local.server.route("/tuwen/get_information", request -> "3".equals(request.query.get("length")) && !turnedDown.getAndSet(true)
                ? LocalServer.Reply.json(Collections.singletonMap("error", Collections.singletonMap("code", 10060))) : feed.handle(request));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openList(main, 0, R.id.recyclerview);
        loadMore(list);
        // The refused load more leaves the list at ten rows and the footer idle.
        until(() -> turnedDown.get() && !loadingMore(list));
        assertEquals(10, rows(list));
        loadMore(list);
        // The retry fetches the same article that was turned down, so the eleventh article
        // appears.
        until(() -> Screens.texts(list).contains("数字一到十") && !loadingMore(list));
    }

    @Test
    public void anArticleOpensItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openList(main, 0, R.id.recyclerview);
        // Child 0 is the refresh header, so child 2 is the second article row.
        list.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoverDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://api.wordbook.example/tuwen/article?id=1", next.getStringExtra("url"));

        DiscoverDetailActivity page = Robolectric.buildActivity(DiscoverDetailActivity.class, next).setup().get();
        // The page's WebView is expected to have loaded exactly the URL passed in the intent.
        assertEquals(next.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPushedWordOpensItsDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openList(main, 1, R.id.rv_list);
        // The words page lists five pushed words.
        assertEquals(5, rows(list));
        assertEquals("[مَدْرَسَة, 名词, 2026-12-15, 学校]", Screens.texts(list.getChildAt(2)).toString());
        list.getChildAt(2).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), next.getComponent().getClassName());
        // The pushed word's sound mark is passed on to the detail page.
        assertEquals("madrasa", next.getStringExtra("request_word_sound_mark"));

        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, next).setup().get();
        TextView word = detail.findViewById(R.id.word_label);
        // The label fills in only after the detail reply arrives.
        until(() -> word.getText().toString().contains("مَدْرَسَة"));
    }

    /** Where a push of the given type and content lands: the intent the Discover tab starts. */
    private static Intent landing(String type, String content, String pronounce) throws Exception {
        // custom is turned into a string and nested as a string in body, which is itself a string
        // in the outer object, so the JSON is parsed at more than one level.
        JSONObject custom = new JSONObject().put("type", type).put("content", content).put("pronounce", pronounce);
        String body = new JSONObject().put("body", new JSONObject().put("custom", custom.toString()).toString()).toString();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("body", body)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A second of idle lets any delayed start of the splash screen fire, so the assertNull
        // below would catch a second launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull("the splash screen's own start is not made too", shadowOf(splash).getNextStartedActivity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A push opens MainActivity with the Discover tab already selected.
        assertTrue(main.findViewById(R.id.tab_discover).isSelected());
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The stored push type is cleared once the push has opened its page, so it opens only
        // once.
        assertEquals("the push opens once", "", UserSettings.getPushType(main));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aPushIsKeptWhenTheScreenIsLeftAtOnce() {
        // A stored push, as if one arrived before MainActivity opened.
        UserSettings.savePushType(RuntimeEnvironment.getApplication(), "word");
        UserSettings.savePushContent(RuntimeEnvironment.getApplication(), "كِتَاب");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The screen is torn down 100 ms after setup, before the push has been acted on.
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The push type is still stored after the screen is left, so it can open later.
        assertEquals("word", UserSettings.getPushType(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wordAndNewsPushesLandOnTheirPages() throws Exception {
        Intent word = landing("word", "كِتَاب", "kitāb");
        assertEquals(WordDetailActivity.class.getName(), word.getComponent().getClassName());
        assertEquals("كِتَاب", word.getStringExtra("request_word"));
        // A word push passes the word and its pronunciation on as extras of the detail page.
        assertEquals("kitāb", word.getStringExtra("request_word_sound_mark"));

        String url = "https://api.wordbook.example/tuwen/article?id=3";
        // A news push carries the article URL as its content and opens the article page with it.
        Intent news = landing("news", url, "");
        assertEquals(DiscoverDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(url, news.getStringExtra("url"));
    }
}

package com.tordazo.lifelinebase;

import static com.tordazo.lifelinebase.Host.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tordazo.lifelineengine.EngineManager;
import com.tordazo.lifelineengine.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    static StoryActivity startGame(String game) throws Exception {
        MainMenu menu = launch();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        int page = game.equals(GameManager.WHITEOUT2) ? 0 : game.equals(GameManager.WHITEOUT1) ? 1 : 2;
        pager.setCurrentItem(page, false);
        advance(0);
        View shown = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                shown = pager.getChildAt(i);
            }
        }
        tap(shown);
        Activity splash = next();
        assertTrue(splash instanceof SplashActivity);
        advance(SplashActivity.SPLASH_TIME);
        return (StoryActivity) next();
    }

    @Test
    public void storyBeginsAfterLoading() throws Exception {
        StoryActivity story = startGame(GameManager.SILENT_NIGHT);
        View loading = story.findViewById(R.id.loading_layout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        long start = System.nanoTime();
        waitFor(() -> loading.getVisibility() == View.GONE);
        System.out.println("loading took " + (System.nanoTime() - start) / 1000000);
        waitFor(() -> EngineManager.getInstance(story).getSequence() != null && EngineManager.getInstance(story).getSequence().size() > 0);
        System.out.println("started after " + (System.nanoTime() - start) / 1000000);
        advance(2500);
        RecyclerView list = (RecyclerView) story.findViewById(R.id.my_recycler_view);
        text(list, "Hello? Is anyone there?");
    }
}

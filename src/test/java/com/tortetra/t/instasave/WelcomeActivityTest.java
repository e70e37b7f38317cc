/*
 * Follows the welcome flow in one test. A fresh WelcomeActivity stays open until its button starts
 * MainActivityFetch, and the main screen built from that intent has its link field, its download
 * button and the tutorial menu item. A second WelcomeActivity then finishes at once and forwards
 * to MainActivityFetch. The third build differs from the first only in coming after the first two
 * steps, so what those steps record is what lets the welcome screen be skipped.
 */
package com.tortetra.t.instasave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstLaunchShowsWelcomeUntilItsButtonThenGoesStraightToMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(welcome.isFinishing());
        welcome.findViewById(R.id.btnGetStarted).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivityFetch.class.getName(), next.getComponent().getClassName());

        MainActivityFetch main = Robolectric.buildActivity(MainActivityFetch.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.etURL));
        assertNotNull(main.findViewById(R.id.btnDownload));
        // The app bar is the support Toolbar with the appcompat action_bar id, and it holds the
        // activity's options menu.
        Toolbar bar = main.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertNotNull(bar.getMenu().findItem(R.id.action_launch_tut));

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainActivityFetch.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks the launcher's two routes under Robolectric. With a saved login it logs into NIM,
 * finishes and starts MainActivity, whose three-tab pager opens on the middle tab and switches on
 * the tab texts. Without one it stays on the login screen.
 */
package com.briritix.wozhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.briritix.wozhua.activity.MainActivity;
import com.briritix.wozhua.activity.SelectLoginActivity;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher routes on the saved login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void savedLoginOpensMainWithThreeTabs() {
        // The saved login's username is the account the launcher must log into NIM with.
        String account = savedLogin("13900000001", "阿黄").getUsername();
        SelectLoginActivity launcher = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        assertEquals(account, NimUIKit.getAccount());
        // With a saved login the launcher finishes itself and starts MainActivity.
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Three tabs, and main opens on index 1, the middle one.
        assertEquals(1, pager.getCurrentItem());
        // 1100 ms pass before each tab click; the community tab is index 0, the message tab index
        // 2.
        pass(1100);
        main.findViewById(R.id.communityTv).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        pass(1100);
        main.findViewById(R.id.messageTv).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("社区", ((TextView) main.findViewById(R.id.communityTv)).getText().toString());
    }

    @Test
    public void noSavedLoginStaysOnLoginScreen() {
        // Without a saved login nothing is started, the launcher stays open and oneLoginTv is
        // shown.
        SelectLoginActivity launcher = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        idle();
        assertFalse(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.findViewById(R.id.oneLoginTv).isShown());
    }
}

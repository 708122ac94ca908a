/*
 * Subclasses inherit the server field, whose initializer runs first when any of them loads. A
 * static block then initializes Retrofit's platform under a borrowed VM name. Before every test,
 * resetProcessState sets the known singleton fields to null, so each test builds them against its
 * own Application. The other helpers drive the main looper: idle runs the queued work, pass
 * advances both clocks, and waitFor and settle mix real sleeps with idle so that callbacks posted
 * from network threads run.
 */
package com.briritix.wozhua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.request.RetrofitLoginManager;
import com.briritix.wozhua.standin.StandInServer;
import com.briritix.wozhua.util.SpUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Shared base of the tests and the start: starts the stand-in server once (it sets the wozhua.* settings
 * before any app class loads), drops the app's process-wide singletons between tests (Robolectric keeps
 * static state while it gives each test a new Application), and waits for answers from the server.
 */
public abstract class AppTestBase {

    /**
     * Static initializers run in textual order, so the server starts before the static block
     * below, once per class loader.
     */
    protected static final StandInServer server = StandInServer.start();

    static {
        // Retrofit 2.9 picks its Android platform (answers delivered on the main looper, as on a device)
        // by the VM's name; OkHttp, loaded later, keeps its plain JVM platform.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // initialize=true runs Platform's static setup now, while the name still reads Dalvik;
            // a later first use would come too late.
            Class.forName("retrofit2.Platform", true, AppTestBase.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            // Restored in finally, so the borrowed name is never left in place, even if loading
            // fails.
            System.setProperty("java.vm.name", vm);
        }
    }

    @Before
    public void resetProcessState() throws Exception {
        // Drops the SpUtil instances of the app and of the kit, which may hold an earlier test's
        // Application.
        clearStatic(SpUtil.class, "spUtil");
        clearStatic(com.netease.nim.uikit.custom.util.SpUtil.class, "spUtil");
        // A null name clears every static field whose type is the class itself, whatever that
        // field is called.
        clearStatic(com.netease.nim.uikit.custom.util.FriendsAvatarUtil.class, null);
        clearStatic(com.netease.nim.uikit.custom.util.IsFriendsUtil.class, null);
        clearStatic(com.briritix.wozhua.oss.OssService.class, "ossService");
        // Dropping the default bus also drops every subscriber that earlier tests registered on
        // it.
        clearStatic(EventBus.class, "defaultInstance");
    }

    /** Sets to null the static field of that name (or every static field of the class's own type). */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        for (Field f : type.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
                    && (name != null ? f.getName().equals(name) : f.getType() == type)) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that one asked to start, built and run as the system would. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        // Robolectric removes the returned request from its queue, so each call sees the next
        // start that was asked for.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create, start, post-create and resume with the recorded intent, then makes
        // the screen visible.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** A finger down and up at (x, y) of that view. */
    protected static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The events go straight to dispatchTouchEvent, so x and y are in the view's own
        // coordinates. Both events share downTime t, and the up comes 50 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets that much time pass, on the main looper's clock and on the wall clock the app's click windows read. */
    protected static void pass(long millis) {
        try {
            // The real sleep moves System.currentTimeMillis, then idleFor moves the looper clock
            // by the same amount and runs what falls due, so pass(500) ages both clocks by 500 ms.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads), at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Idles before the first check, so answers that are already posted count at once.
        idle();
        // The condition is checked after each idle, about every 20 ms of real time; after 10 s the
        // test fails instead of hanging.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Lets the pending network answers land: waits a moment of real time while running the main looper. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs what was posted during the last sleep.
        idle();
    }

    /**
     * Registers the phone's account on the stand-in server through the app's own request layer
     * (registration) and saves the login as LoginActivity does, so that the next
     * start is a returning user's. Returns the saved user.
     */
    protected static UserInfoBean.DataBean savedLogin(String phone, String nickname) {
        AtomicReference<Object> done = new AtomicReference<>();
        // done holds the bean on success and the error otherwise, so waitFor stops either way.
        RetrofitLoginManager.getInstance().newLogin("1", "tx_1.png", phone, nickname,
                (bean, e) -> done.set(bean != null ? bean : e));
        waitFor(() -> done.get() != null);
        // If the error came back instead, this cast fails the test with ClassCastException.
        UserInfoBean bean = (UserInfoBean) done.get();
        // Only the data part is stored, as JSON, not the outer result.
        SpUtil.getInstance(app()).setStringValue("user_data", new Gson().toJson(bean.getData()));
        SpUtil.getInstance(app()).changeBooleanValue("is_login", true);
        return bean.getData();
    }
}

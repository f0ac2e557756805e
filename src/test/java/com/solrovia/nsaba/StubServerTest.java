/*
 * Before each test, it starts a PhotographerServer on a free port, points WZApplication at it with
 * no user logged in, and queues AsyncTask work on a paused executor. That executor runs only when
 * settle() asks, and both are stopped after the test.
 */
package com.solrovia.nsaba;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrovia.nsaba.entity.PhotographerInfo;
import com.solrovia.nsaba.network.LoginTask;
import com.solrovia.nsaba.stub.PhotographerServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the stub server for each test, with the app pointed at it and nobody logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    protected static final String CODE = "smith2026";

    protected PhotographerServer server;
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void startServer() throws Exception {
        // The relative stubs folder resolves against the working directory, so tests must run from
        // the folder that holds it.
        server = new PhotographerServer(new File("stubs"), 0);
        WZApplication.serverUrl = server.url();
        WZApplication.userInfo = null;
        WZApplication.photographerInfo = new PhotographerInfo();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void stopServer() {
        server.stop();
        executor.shutdownNow();
    }

    /** Runs the started server calls and what their answers start, until nothing is left. */
    protected void settle() {
        // Idling the main looper may queue new tasks, and running tasks may post to the looper, so
        // the loop repeats until runAll() finds nothing left to run.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.runAll() > 0);
    }

    /** Waits for what runs on other threads (Picasso's loads), keeping the main looper going. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each of 250 ms looper time and 10 ms sleep, and then the assert
        // fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected PhotographerServer.Client login(String code) {
        // If this login fails, userInfo stays null and the lookup below throws.
        new LoginTask(RuntimeEnvironment.getApplication(), code, message -> { }).execute();
        settle();
        return server.clients.get(WZApplication.userInfo.GUID);
    }
}

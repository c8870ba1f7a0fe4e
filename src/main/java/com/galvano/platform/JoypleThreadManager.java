/*
 * Holds one shared pool for background work and a main-thread executor that posts runnables to a
 * handler on the main looper. The pool is created on the first execute call and sized to the
 * processor count. shutdown tries to stop its running tasks and then drops it, so the next execute
 * starts a new pool. Both pool methods synchronize on the instance.
 */
package com.galvano.platform;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JoypleThreadManager {

    private ExecutorService _executorService;
    private final Executor _mainThread;

    public static JoypleThreadManager getInstance() {
        return JoypleThreadManagerHolder.instance;
    }

    private JoypleThreadManager(Executor mainThread) {
        _mainThread = mainThread;
    }

    /**
     * The synchronization keeps two concurrent first calls from each creating a pool.
     */
    public synchronized void execute(Runnable command) {
        if (_executorService == null) {
            _executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        }
        _executorService.execute(command);
    }

    public synchronized void shutdown() {
        if (_executorService != null) {
            Log.d("Test", "JoypleThreadManager : shutdown");
            _executorService.shutdownNow();
            _executorService = null;
        }
    }

    public Executor mainThread() {
        return _mainThread;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mainThreadHandler.post(command);
        }

    }

    private static final class JoypleThreadManagerHolder {
        /**
         * The handler inside MainThreadExecutor is created here, on the first getInstance call.
         */
        public static final JoypleThreadManager instance = new JoypleThreadManager(new MainThreadExecutor());
    }

}

/*
 * Runs a task in three steps: onPrepare on the calling thread, runInBackground on a shared cached
 * pool, then applyResult posted to the main looper. Each step first re-reads the weak reference
 * and stops if the target has been collected.
 */
package sdk.core.internal.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands the result back on it. The target is held weakly, so a
 * task never keeps it alive; once it is gone, nothing more is called.
 */
public abstract class BaseAsyncTask<Target, Params, Progress, Result> {
    /**
     * One pool serves all tasks; it makes threads as needed and reuses idle ones, so tasks run
     * concurrently with no fixed limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final WeakReference<Target> targetRef;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseAsyncTask(Target target) {
        this.targetRef = new WeakReference<>(target);
    }

    protected void onPrepare(Target target) {
    }

    protected abstract Result runInBackground(Target target, Params... params);

    protected abstract void applyResult(Target target, Result result);

    @SafeVarargs
    public final void execute(final Params... params) {
        Target target = targetRef.get();
        if (target == null) {
            return;
        }
        onPrepare(target);
        EXECUTOR.execute(() -> {
            // This local keeps the target strongly reachable for the whole background run, so it
            // cannot be collected mid-work; it is released once the result is posted.
            Target background = targetRef.get();
            if (background == null) {
                return;
            }
            final Result result = runInBackground(background, params);
            mainHandler.post(() -> {
                // Checked again because the target may have been collected while the post waited
                // in the queue; in that case the result is dropped.
                Target main = targetRef.get();
                if (main != null) {
                    applyResult(main, result);
                }
            });
        });
    }
}

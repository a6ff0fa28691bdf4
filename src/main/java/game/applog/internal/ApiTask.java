package game.applog.internal;

import ext.game.sdk.common.context.task.TaskExecutor;

/** A task that schedule() runs once off the main thread, unless cancelled first. */
public abstract class ApiTask {
    private volatile boolean cancelled;

    public abstract void run();

    public void schedule() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    ApiTask.this.run();
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}

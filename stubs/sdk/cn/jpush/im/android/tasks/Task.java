package cn.jpush.im.android.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

// Stand-in for the IM SDK's task of a result to come, over a CompletableFuture: a continuation runs once
// the task is done; submit runs its work on the one background thread.
public class Task<T> {
    private static final Executor BACKGROUND = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "im-tasks");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final CompletableFuture<T> future;

    private Task(CompletableFuture<T> future) {
        this.future = future;
    }

    public static <T> Task<T> forResult(T value) {
        return new Task<T>(CompletableFuture.completedFuture(value));
    }

    public static <T> Task<T> submit(final Callable<T> callable) {
        return new Task<T>(CompletableFuture.supplyAsync(() -> call(callable), BACKGROUND));
    }

    // The result; null while the task runs or when it failed.
    public T getResult() {
        return future.isDone() && !future.isCompletedExceptionally() ? future.join() : null;
    }

    public <R> Task<R> continueWith(final Continuation<T, R> continuation) {
        return new Task<R>(future.handle((result, error) -> call(() -> continuation.then(this))));
    }

    public <R> Task<R> continueWithTask(final Continuation<T, Task<R>> continuation) {
        return new Task<R>(future.handle((result, error) -> call(() -> continuation.then(this)))
                .thenCompose(next -> next == null ? CompletableFuture.<R>completedFuture(null) : next.future));
    }

    // Runs only when this task succeeded; a failure passes on.
    public <R> Task<R> onSuccess(final Continuation<T, R> continuation) {
        return new Task<R>(future.thenApply(result -> call(() -> continuation.then(this))));
    }

    private static <V> V call(Callable<V> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw new CompletionException(e);
        }
    }
}

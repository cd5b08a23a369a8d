/* Stand-in for nucleus5: runs restartable requests and hands their results to the view. */
package nucleus5.presenter;

import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

public class RxPresenter<View> extends Presenter<View> {
    private final SparseArray<LatestCache<?>> restartables = new SparseArray<>();
    private boolean destroyed;

    /**
     * Registers a request: start(id) runs the factory's Observable, and its latest value or error
     * goes to the view as soon as one is attached, and again after each reattach.
     */
    public <T> void restartableLatestCache(int id, Factory<Observable<T>> factory,
                                           BiConsumer<View, T> onNext,
                                           BiConsumer<View, Throwable> onError) {
        restartables.put(id, new LatestCache<>(factory, onNext, onError));
    }

    /** Starts the request again, dropping one still running under the same id. */
    public void start(int id) {
        restartables.get(id).start();
    }

    /** Drops the request and its latest result, so neither reaches the view any more. */
    public void stop(int id) {
        restartables.get(id).stop();
    }

    @Override
    protected void onTakeView(View view) {
        for (int i = 0; i < restartables.size(); i++) {
            restartables.valueAt(i).deliver();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
    }

    private class LatestCache<T> {
        final Factory<Observable<T>> factory;
        final BiConsumer<View, T> onNext;
        final BiConsumer<View, Throwable> onError;
        Disposable running;
        T latest;
        Throwable error;

        LatestCache(Factory<Observable<T>> factory, BiConsumer<View, T> onNext,
                    BiConsumer<View, Throwable> onError) {
            this.factory = factory;
            this.onNext = onNext;
            this.onError = onError;
        }

        void start() {
            if (running != null) {
                running.dispose();
            }
            running = factory.create().subscribe(new Consumer<T>() {
                @Override
                public void accept(T value) {
                    latest = value;
                    error = null;
                    deliver();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    error = throwable;
                    deliver();
                }
            });
        }

        void stop() {
            if (running != null) {
                running.dispose();
            }
            latest = null;
            error = null;
        }

        void deliver() {
            View view = getView();
            if (view == null || destroyed) {
                return;
            }
            try {
                if (error != null) {
                    onError.accept(view, error);
                } else if (latest != null) {
                    onNext.accept(view, latest);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}

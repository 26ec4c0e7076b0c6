// Stands in for androidx.room:room-rxjava2 (RxRoom), which no reachable registry serves: only the
// member the app's DAO implementations call.
package androidx.room;

import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

public class RxRoom {
  private static final Object TICK = new Object();

  /**
   * Runs the query once on subscription and again each time one of the tables changes, on the
   * database's query executor. A query that returns null emits nothing.
   */
  public static <T> Flowable<T> createFlowable(final RoomDatabase database,
      final String[] tableNames, final Callable<T> callable) {
    final Scheduler scheduler = Schedulers.from(database.getQueryExecutor());
    final Maybe<T> query = Maybe.fromCallable(callable);
    return Flowable.create(emitter -> {
          final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              if (!emitter.isCancelled()) {
                emitter.onNext(TICK);
              }
            }
          };
          database.getInvalidationTracker().addObserver(observer);
          emitter.setDisposable(Disposables.fromAction(
              () -> database.getInvalidationTracker().removeObserver(observer)));
          if (!emitter.isCancelled()) {
            emitter.onNext(TICK);
          }
        }, BackpressureStrategy.LATEST)
        .subscribeOn(scheduler)
        .unsubscribeOn(scheduler)
        .observeOn(scheduler)
        .concatMapMaybe(tick -> query);
  }
}

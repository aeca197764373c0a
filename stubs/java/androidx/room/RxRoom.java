// Stand-in for androidx.room.RxRoom (room-rxjava2, not served at 2.2.x): a query Flowable that runs once on
// subscribe and again whenever InvalidationTracker reports a change to one of its tables.
package androidx.room;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.Callable;

public class RxRoom {
  private static final Object NOTHING = new Object();

  /** A null result (no row) emits nothing for that run. */
  public static <T> Flowable<T> createFlowable(final RoomDatabase database, boolean inTransaction,
      final String[] tableNames, Callable<T> callable) {
    Scheduler scheduler = Schedulers.from(inTransaction ? database.getTransactionExecutor() : database.getQueryExecutor());
    final Maybe<T> query = Maybe.fromCallable(callable);
    Flowable<Object> changes = Flowable.create(emitter -> {
      final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
        @Override
        public void onInvalidated(Set<String> tables) {
          if (!emitter.isCancelled()) emitter.onNext(NOTHING);
        }
      };
      if (emitter.isCancelled()) return;
      database.getInvalidationTracker().addObserver(observer);
      emitter.setDisposable(Disposables.fromAction(() -> database.getInvalidationTracker().removeObserver(observer)));
      if (!emitter.isCancelled()) emitter.onNext(NOTHING);
    }, BackpressureStrategy.LATEST);
    return changes.subscribeOn(scheduler).unsubscribeOn(scheduler).observeOn(scheduler).flatMapMaybe(o -> query);
  }
}

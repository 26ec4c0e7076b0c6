/*
 * Runs one shared countdown clock. A once-per-second tick on the main thread walks every
 * registered key. It pushes the whole seconds left to that key's subscriber, or completes and
 * drops the entry once its end time has passed. Callers register with bindTimer(key, endTime) and
 * can later check a key or fetch its flowable again.
 */
package com.raldeto.ufs

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

object Timer {

    /**
     * An entry stays here until a tick sees that its end time has passed.
     */
    val timerMap = mutableMapOf<String, TimerFlowableVo>()

    init {
        Flowable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // iterator removal avoids ConcurrentModificationException when a timer expires
                    val iterator = timerMap.entries.iterator()
                    while (iterator.hasNext()) {
                        val v = iterator.next().value
                        val now = System.currentTimeMillis()
                        when {
                            now > v.endTime -> {
                                v.emitter?.onComplete()
                                iterator.remove()
                            }
                            else -> {
                                // Remaining time is truncated to whole seconds: 5500 ms left gives
                                // 5, and 999 ms gives 0.
                                v.emitter?.onNext(
                                    (v.endTime - now) / 1000
                                )
                            }
                        }
                    }
                }
    }

    fun bindTimer(key: String, endTime: Long): Flowable<Long> {
        val flowable: Flowable<Long> =
                Flowable.create<Long>({
                    // The emitter is found by key only at subscription, so it attaches to
                    // whichever entry holds that key then. Until someone subscribes, emitter stays
                    // null and ticks skip it.
                    timerMap[key]?.emitter = it
                }, BackpressureStrategy.LATEST)
        timerMap[key] = TimerFlowableVo(
                endTime,
                null,
                flowable
        )
        return flowable
    }

    fun timerExist(key: String): Boolean {
        return timerMap.containsKey(key)
    }

    fun bindTimer(key: String): Flowable<Long>? {
        return timerMap[key]?.flowable
    }

}

/*
 * Holds one countdown's end time, its flowable, and the emitter attached on subscription.
 */
package com.raldeto.ufs

import io.reactivex.Flowable
import io.reactivex.FlowableEmitter

class TimerFlowableVo(val endTime: Long, var emitter: FlowableEmitter<Long>? = null, val flowable: Flowable<Long>)

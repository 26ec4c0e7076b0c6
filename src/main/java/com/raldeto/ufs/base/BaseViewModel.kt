/*
 * Base view model whose Rx subscriptions live in one container that is disposed in onCleared.
 */
package com.raldeto.ufs.base

import androidx.lifecycle.ViewModel
import com.raldeto.ufs.BehaviorEnum
import com.raldeto.ufs.http.HttpApp
import com.raldeto.ufs.http.HttpTransformer
import com.raldeto.ufs.widget.add
import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel : ViewModel() {
    val mDisposable: CompositeDisposable by lazy { CompositeDisposable() }

    fun behaviorRecord(behaviorEnum: BehaviorEnum) {
        // Fire-and-forget report of a behavior type whose result is ignored. The subscription
        // joins mDisposable, so clearing the model cancels it.
        HttpApp.api.behaviorRecord(behaviorEnum.type)
            .compose(HttpTransformer(null))
            .subscribe()
            .add(mDisposable)
    }

    override fun onCleared() {
        super.onCleared()
        mDisposable.dispose()
    }
}

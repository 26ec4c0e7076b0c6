/*
 * Maps BaseResult responses to HttpState for both Single and Flowable sources, optionally
 * mirroring each state into a MutableLiveData. HttpCodeEnum.check classifies errorCode: success
 * carries data and message, two login codes start the login screen and become an error, and any
 * other code becomes an error with the server message. Any exception from upstream or from the
 * mapping becomes an error state with the generic http_error text.
 */
package com.raldeto.ufs.http

import androidx.lifecycle.MutableLiveData
import com.raldeto.ufs.App
import com.raldeto.ufs.R
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher

/**
 * liveData may be null, in which case states reach only the subscriber.
 */
class HttpTransformer<T>(
    private val liveData: MutableLiveData<HttpState<T>>?
) :
    SingleTransformer<BaseResult<out T>, HttpState<T>>,
    FlowableTransformer<BaseResult<out T>, HttpState<T>> {

    override fun apply(upstream: Single<BaseResult<out T>>): SingleSource<HttpState<T>> {
        val transform = upstream.map { it ->
            when (HttpCodeEnum.check(it.errorCode)) {
                HttpCodeEnum.SUCCESS -> HttpState.SUCCESS<T>(it.data, it.errorMsg)
                // Both login codes open the login flow from inside map, so it runs on the
                // newThread scheduler. The subscriber still receives an ERROR carrying the same
                // to_login text.
                HttpCodeEnum.LOGIN0005,
                HttpCodeEnum.LOGIN0006
                -> {
                    //需要重新登录
                    val msg = App.getString(R.string.to_login)
                    App.startNewTaskLogin(msg)
                    HttpState.ERROR<T>(msg)
                }
                else -> {
                    HttpState.ERROR<T>(it.errorMsg)
                }
            }
        }.subscribeOn(Schedulers.newThread()).onErrorReturn { HttpState.ERROR(App.getString(R.string.http_error)) }
            .doOnSuccess { liveData?.postValue(it) }
            .doOnSubscribe {
                // Posted when the chain is subscribed, ahead of the mapped result.
                liveData?.postValue(HttpState.LOADING())
            }
        return transform
    }

    override fun apply(upstream: Flowable<BaseResult<out T>>): Publisher<HttpState<T>> {
        val transform = upstream.map {
            when (HttpCodeEnum.check(it.errorCode)) {
                HttpCodeEnum.SUCCESS -> HttpState.SUCCESS<T>(it.data, it.errorMsg)
                HttpCodeEnum.LOGIN0005,
                HttpCodeEnum.LOGIN0006
                -> {
                    //需要重新登录
                    val msg = App.getString(R.string.to_login)
                    App.startNewTaskLogin(msg)
                    HttpState.ERROR<T>(msg)
                }

                else -> {
                    HttpState.ERROR<T>(it.errorMsg)
                }
            }
        }.subscribeOn(Schedulers.newThread())
            .onErrorReturn { HttpState.ERROR(App.getString(R.string.http_error)) }
            .doOnNext { liveData?.postValue(it) }
            .doOnSubscribe {
                liveData?.postValue(HttpState.LOADING())
            }
        return transform
    }
}

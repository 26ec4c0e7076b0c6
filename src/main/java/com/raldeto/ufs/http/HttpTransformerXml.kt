/*
 * Parses a JSON string carried in an XML response's result.body.response into T using Gson and the
 * given TypeToken, and wraps it in HttpState for Single or Flowable sources. Each item becomes
 * SUCCESS without any errorCode check. An exception while reading or parsing is turned by
 * onErrorReturn into ERROR with the generic http_error text. LOADING and each resulting state are
 * posted to the optional liveData.
 */
package com.raldeto.ufs.http

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.ui.ability.BaseResult
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher

/**
 *  @描述：解析xml接口返回体中的json内容
 */

class HttpTransformerXml<XT : BaseResult, T>(
    private val liveData: MutableLiveData<HttpState<T>>?,
    private val typeToken: TypeToken<T>
) :
    SingleTransformer<XT, HttpState<T>>, FlowableTransformer<XT, HttpState<T>> {


    override fun apply(upstream: Single<XT>): SingleSource<HttpState<T>> {
        val transform = upstream.map {
            val gson = Gson()
            // Each backslash is doubled before parsing, so Gson reads every backslash in the text
            // as a literal character, not as the start of an escape sequence.
            val res = it.result.body.response.replace("\\", "\\\\")
            // typeToken.type keeps T's generic arguments, which erasure would otherwise lose at
            // runtime.
            val fromJson:T = gson.fromJson(res, typeToken.type)
            HttpState.SUCCESS(fromJson)
        }.subscribeOn(Schedulers.newThread()).onErrorReturn { HttpState.ERROR(App.getString(R.string.http_error)) }
            .doOnSuccess { liveData?.postValue(it) }
            .doOnSubscribe {
                liveData?.postValue(HttpState.LOADING())
            }
        return transform
    }

    override fun apply(upstream: Flowable<XT>): Publisher<HttpState<T>> {
        val transform = upstream.map {
            val gson = Gson()
            val res = it.result.body.response.replace("\\", "\\\\")
            val fromJson:T = gson.fromJson(res, typeToken.type)
            HttpState.SUCCESS(fromJson)
        }.subscribeOn(Schedulers.newThread())
            .onErrorReturn { HttpState.ERROR(App.getString(R.string.http_error)) }
            .doOnNext { liveData?.postValue(it) }
            .doOnSubscribe {
                liveData?.postValue(HttpState.LOADING())
            }
        return transform
    }
}

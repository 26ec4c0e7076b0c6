/*
 * One OkHttpClient is built on first use and shared by both Retrofit instances. The JSON Retrofit
 * is also lazy and shared by api and fileApi, while xmlApi's Retrofit is built once inside its
 * lazy block and not kept. Nothing is created until a service is first read.
 */
package com.raldeto.ufs.http

import androidx.annotation.StringRes
import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.UserApp
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory

/**
 * The two web services: api and fileApi (JSON) at R.string.api_base_url, xmlApi (SOAP, WebAPP.asmx)
 * at R.string.xml_api_base_url. Every request carries the login token in the "token" header.
 */
object HttpApp {

    /**
     * The interceptor reads UserApp.token on every request, so a token set or cleared after the
     * client is built still applies.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = UserApp.token
                val request = chain.request()
                // A null or empty token sends the request unchanged; otherwise header() replaces
                // any token header already present.
                chain.proceed(if (token.isNullOrEmpty()) request else request.newBuilder().header("token", token).build())
            }
            .build()
    }

    /**
     * The RxJava2 call adapter lets service methods return RxJava 2 types instead of Call.
     */
    private fun retrofit(@StringRes baseUrl: Int, converter: Converter.Factory): Retrofit = Retrofit.Builder()
        .baseUrl(App.getString(baseUrl))
        .client(client)
        .addConverterFactory(converter)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Shared by api and fileApi, so both use the same base URL, converter and client.
     */
    private val jsonRetrofit: Retrofit by lazy { retrofit(R.string.api_base_url, GsonConverterFactory.create()) }

    val api: Api by lazy { jsonRetrofit.create(Api::class.java) }

    val fileApi: FileApi by lazy { jsonRetrofit.create(FileApi::class.java) }

    val xmlApi: XmlApi by lazy { retrofit(R.string.xml_api_base_url, SimpleXmlConverterFactory.create()).create(XmlApi::class.java) }
}

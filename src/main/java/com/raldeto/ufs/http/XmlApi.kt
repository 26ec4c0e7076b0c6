/*
 * Retrofit interface with four calls that each POST a request body built by the caller to the same
 * WebAPP.asmx endpoint. They differ only in the result type the response is converted to. Each
 * returns an RxJava Single, so a request is sent only when the Single is subscribed.
 */
package com.raldeto.ufs.http

import com.raldeto.ufs.ui.ability.GetUserCodeResult
import com.raldeto.ufs.ui.ability.SellnfoResult
import com.raldeto.ufs.ui.ability.TeamDataResult
import com.raldeto.ufs.ui.ability.UserSkillDataResult
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface XmlApi {
    /**
     *   1. 获取销售信息
     */
    @POST("WebAPP.asmx")
    fun getSelInfo(@Body requestBody: RequestBody): Single<SellnfoResult>

    /**
     *   2. 获取销售的团队数据
     */
    @POST("WebAPP.asmx")
    fun getTeamData(@Body requestBody: RequestBody): Single<TeamDataResult>

    /**
     *   3. 获取用户编号
     */
    @POST("WebAPP.asmx")
    fun getUserCode(@Body requestBody: RequestBody): Single<GetUserCodeResult>

    /**
     * 4. 查询用户的技能数据
     */
    @POST("WebAPP.asmx")
    fun getUserSkillData(@Body requestBody: RequestBody): Single<UserSkillDataResult>


}

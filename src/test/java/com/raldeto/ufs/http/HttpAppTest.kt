/*
 * Sends the app's requests through HttpApp to a local test server and reads the replies back from
 * the view models' LiveData. Each test starts a view model call, and value() idles the loopers
 * before reading the posted state. The server's request log lets each test check method, path,
 * parameters, body and token. Login stores the token and user on UserApp, and later authapi calls
 * carry that token. An unknown token on such a call turns into an error state and a started login
 * screen.
 */
package com.raldeto.ufs.http

import androidx.lifecycle.LiveData
import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.UserApp
import com.raldeto.ufs.ui.ability.AbilityCenterViewModel
import com.raldeto.ufs.ui.account.login.LoginViewModel
import com.raldeto.ufs.ui.course.CourseTypeEnum
import com.raldeto.ufs.ui.course.detail.CourseDetailViewModel
import com.raldeto.ufs.ui.user.rank.MyScoreDetailViewModel
import com.raldeto.ufs.utils.UploadUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's requests travel through HttpApp to the stand-in (stubs/server) on the setting's loopback
 * port and back into the view models' LiveData; the stand-in's request log shows what was sent.
 */
@RunWith(RobolectricTestRunner::class)
class HttpAppTest : ServerTest() {
    /**
     * idle lets the request and its reply finish before the read; the !! throws if nothing was
     * posted.
     */
    private fun <T> value(liveData: LiveData<T>): T {
        idle()
        return liveData.value!!
    }

    /**
     * Calls login with client id client-1 and returns whatever state the login LiveData ends in.
     */
    private fun loginState(account: String = "sales01", password: String = "ufs123"): HttpState<*> {
        val vm = LoginViewModel()
        vm.login(account, password, "client-1")
        return value(vm.mLoginLiveData)
    }

    @Test
    fun loginSendsTheBase64PasswordAndStoresTokenAndUser() {
        val state = loginState()
        assertEquals(HttpStateEnum.SUCCESS, state.state)
        assertEquals("sales01", UserApp.user?.username)
        // single fails unless login was the only request.
        val sent = requests().single()
        assertEquals("POST", sent["method"].asString)
        assertEquals("api/user/login", sent["path"].asString)
        assertEquals("sales01", sent["params"].asJsonObject["login"].asString)
        // The password goes out as its Base64 form, not as typed.
        assertEquals("dWZzMTIz", sent["params"].asJsonObject["password"].asString)
        // Requests after the login carry the token the stand-in handed out.
        MyScoreDetailViewModel().integral(1)
        assertEquals(UserApp.token, requests().last()["token"].asString)
    }

    @Test
    fun wrongPasswordGivesTheServersMessage() {
        val state = loginState(password = "wrong")
        assertEquals(HttpStateEnum.ERROR, state.state)
        assertEquals("账号或密码错误", state.msg)
    }

    @Test
    fun pagedListReadsTheFirstPage() {
        login()
        val vm = MyScoreDetailViewModel()
        vm.integral(1)
        val page = value(vm.mIntegralLiveData)
        assertEquals(HttpStateEnum.SUCCESS, page.state)
        // The first page's points, negatives included, in the server's order.
        assertEquals(listOf(10, 50, -20), page.t!!.items.map { it.point })
        assertEquals(1, page.t!!.pagination!!.page)
        val sent = requests().last()
        assertEquals("authapi/user/point/detail", sent["path"].asString)
        // The page size goes out as 20.
        assertEquals("20", sent["params"].asJsonObject["ps"].asString)
    }

    @Test
    fun postIsAnsweredWithSuccess() {
        login()
        val vm = CourseDetailViewModel(CourseTypeEnum.SENIOR, 102L)
        // collect(false) is answered by a POST to program/like carrying the course id and the
        // course type's lower-case name.
        vm.collect(false)
        assertEquals(HttpStateEnum.SUCCESS, value(vm.collectLiveData).state)
        val sent = requests().last()
        assertEquals("POST", sent["method"].asString)
        assertEquals("authapi/program/like", sent["path"].asString)
        assertEquals("102", sent["params"].asJsonObject["programId"].asString)
        assertEquals("senior", sent["params"].asJsonObject["type"].asString)
    }

    @Test
    fun abilityCallParsesTheSoapAnswerAndSortsGapsByWidth() {
        val vm = AbilityCenterViewModel()
        // An observer is attached before the call, so the LiveData is active while it loads.
        vm.abilityCenterLiveData.observeForever { }
        vm.abilityCenterData("u1001")
        val state = value(vm.abilityCenterLiveData)
        assertEquals(HttpStateEnum.SUCCESS, state.state)
        // high minus low, in hundredths: 50, 25, 13, 75, 12; the widest first
        assertEquals(listOf("客户管理", "沟通", "产品知识", "陈列", "执行力"), state.t!!.gapData!!.map { it.skillName })
        val sent = requests().single()
        assertEquals("WebAPP.asmx", sent["path"].asString)
        // The JSON argument travels inside the SOAP GetUserSkillData element of the tempuri
        // namespace.
        assertTrue(sent["body"].asString.contains("<GetUserSkillData xmlns=\"http://tempuri.org/\"><json>{\"userCode\":\"u1001\"}</json>"))
    }

    @Test
    fun authapiCallWithoutAValidTokenAsksForLoginAgain() {
        // A token the server never issued, so the authapi call is refused.
        UserApp.token = "not-issued"
        val vm = MyScoreDetailViewModel()
        vm.integral(1)
        val state = value(vm.mIntegralLiveData)
        assertEquals(HttpStateEnum.ERROR, state.state)
        // The error text is the app's own to_login string, not one from the server.
        assertEquals(App.getString(R.string.to_login), state.msg)
        assertEquals("not-issued", requests().single()["token"].asString)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The refused call also starts the login screen.
        assertEquals("com.raldeto.ufs.ui.account.login.LoginActivity", started.component!!.className)
    }

    @Test
    fun uploadedFileIsStoredAndServedBack() {
        login()
        // Four known bytes, so the round trip can be compared byte for byte.
        val file = folder.newFile("face.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val uploaded = UploadUtils.uploadImage(file.path)!!.blockingGet().data.single()
        assertTrue(uploaded.isSuc)
        assertEquals("authapi/file/cdn/upload", requests().last()["path"].asString)
        // Fetched back through fileApi by the cdnUri the upload returned.
        val served = HttpApp.fileApi.download(uploaded.cdnUri).execute().body()!!.bytes()
        assertEquals(listOf<Byte>(1, 2, 3, 4), served.toList())
    }
}

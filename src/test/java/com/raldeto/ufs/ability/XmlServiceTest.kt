/*
 * Tests how XmlUtils builds the request envelope and how the ability view models read a SOAP
 * answer. The view models are driven directly, with no screen, and the answer for one method is
 * swapped per test by answer(). Each test logs in before swapping, so login runs against the
 * unchanged seed data. State and message are read from the view model's LiveData after idle() has
 * delivered them.
 */
package com.raldeto.ufs.ability

import com.raldeto.ufs.App
import com.raldeto.ufs.R
import com.raldeto.ufs.ServerTest
import com.raldeto.ufs.http.HttpStateEnum
import com.raldeto.ufs.stubserver.StubServer
import com.raldeto.ufs.ui.ability.person.PersonalAbilityViewModel
import com.raldeto.ufs.ui.ability.team.TeamAbilityViewModel
import com.raldeto.ufs.xml.XmlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

/** The SOAP envelope the ability screens send and how they read its result, a fault or an empty answer. */
@RunWith(RobolectricTestRunner::class)
class XmlServiceTest : ServerTest() {
    /** Restarts the stand-in on a copy of its data with [xml] as the answer to [method] (none when null). */
    private fun answer(method: String, xml: String?) {
        // The server is stopped before the copy, because the new server binds the same port.
        // start() is called once here, without the bind retries that serve() has.
        server.stop()
        val copy = File(folder.root, "data")
        // overwrite = true lets the copy land even if folder.root/data already exists.
        File(data.toString()).copyRecursively(copy, true)
        File(copy, "xml/$method.xml").let { if (xml == null) it.delete() else it.writeText(xml) }
        // The log path is kept, so requests() still sees the calls made before the restart, login
        // included.
        server = StubServer(URL(App.getString(R.string.api_base_url)).port, copy.toPath(), log.toPath()).start()
    }

    /**
     * Builds the answer envelope, <MethodResponse><MethodResult>, around json as given, with no
     * escaping.
     */
    private fun result(method: String, json: String) = """<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>""" +
        """<${method}Response xmlns="http://tempuri.org/"><${method}Result>$json</${method}Result></${method}Response></soap:Body></soap:Envelope>"""

    @Test
    fun envelopeCarriesTheJsonEscaped() {
        // Only &, < and > are replaced. For example a<b&c goes out as a&lt;b&amp;c, while the
        // quotes stay as they are.
        val xml = XmlUtils.createXml("GetTeamData", """{"name":"a<b&c"}""")
        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "))
        assertTrue(xml.contains("<soap:Body><GetTeamData xmlns=\"http://tempuri.org/\"><json>{\"name\":\"a&lt;b&amp;c\"}</json></GetTeamData></soap:Body></soap:Envelope>"))
    }

    @Test
    fun aFaultIsAnErrorWithTheNetworkMessage() {
        login("leader01", "leader123")
        answer("GetTeamData", null)
        val vm = TeamAbilityViewModel()
        vm.getTeamData()
        idle()
        assertEquals(HttpStateEnum.ERROR, vm.teamDataLiveData.value!!.state)
        assertEquals(App.getString(R.string.http_error), vm.teamDataLiveData.value!!.msg)
    }

    @Test
    fun backslashesInTheResultStayLiteral() {
        login("leader01", "leader123")
        // In the raw string the JSON holds one backslash before B. The expected Kotlin literal
        // "A\\B" is also one backslash, so the reader must keep it literally.
        answer("GetTeamData", result("GetTeamData", """{"teamData":[{"skillName":"A\B","teamValue":"4.1","avgValue":"3.9"}]}"""))
        val vm = TeamAbilityViewModel()
        vm.getTeamData()
        idle()
        assertEquals("A\\B", vm.teamDataLiveData.value!!.t!!.teamData.single().skillName)
    }

    @Test
    fun noSubordinateCodesGiveAnEmptyListWithoutAskingForUsers() {
        login("leader01", "leader123")
        // "{}" carries no codes. The list has to succeed empty and the competency endpoint must
        // never be called.
        answer("GetUserCode", result("GetUserCode", "{}"))
        val vm = PersonalAbilityViewModel()
        vm.getUserCode()
        idle()
        assertEquals(HttpStateEnum.SUCCESS, vm.listLiveData.value!!.state)
        assertEquals(0, vm.listLiveData.value!!.t!!.size)
        assertTrue(requests("authapi/user/competency").isEmpty())
    }
}

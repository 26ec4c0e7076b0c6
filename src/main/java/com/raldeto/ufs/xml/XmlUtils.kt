package com.raldeto.ufs.xml

/**
 * Builds the SOAP 1.1 request for WebAPP.asmx: the method element in the http://tempuri.org/
 * namespace, with the JSON argument as its one string parameter.
 */
object XmlUtils {

    fun createXml(method: String, json: String): String {
        val text = json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
                " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"" +
                " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<soap:Body><$method xmlns=\"http://tempuri.org/\"><json>$text</json></$method></soap:Body>" +
                "</soap:Envelope>"
    }
}

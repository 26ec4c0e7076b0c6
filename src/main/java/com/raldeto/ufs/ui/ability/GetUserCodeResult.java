/*
 * Root Envelope mapping for the user-code reply: Simple XML places its Body element in a
 * GetUserCodeBody, and getResult returns that as a BaseBody so callers can reach the response
 * generically; strict = false ignores unmapped elements.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class GetUserCodeResult implements BaseResult {
    @Element(name = "Body")
    private GetUserCodeBody xmlBody;

    public GetUserCodeBody getXmlBody() {
        return xmlBody;
    }

    public void setXmlBody(GetUserCodeBody xmlBody) {
        this.xmlBody = xmlBody;
    }

    public GetUserCodeResult(GetUserCodeBody xmlBody) {
        this.xmlBody = xmlBody;
    }

    public GetUserCodeResult() {
    }

    @Override
    public @NotNull BaseBody getResult() {
        return xmlBody;
    }
}

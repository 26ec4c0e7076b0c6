/*
 * Root Envelope mapping for the sel-info reply: Simple XML binds the Body element to a
 * SelInfoBody, and getResult returns it as a BaseBody; strict = false lets the envelope carry
 * unmapped elements.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class SellnfoResult implements BaseResult {
    @Element(name = "Body")
    private SelInfoBody xmlBody;

    public SelInfoBody getXmlBody() {
        return xmlBody;
    }

    public void setXmlBody(SelInfoBody xmlBody) {
        this.xmlBody = xmlBody;
    }

    public SellnfoResult(SelInfoBody xmlBody) {
        this.xmlBody = xmlBody;
    }

    public SellnfoResult() {
    }

    @Override
    public @NotNull BaseBody getResult() {
        return xmlBody;
    }
}

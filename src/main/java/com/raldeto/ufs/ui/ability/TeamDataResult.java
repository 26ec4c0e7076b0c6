/*
 * Root Envelope mapping for the team-data reply: Simple XML binds the Body element to a
 * TeamDataBody, and getResult returns it as a BaseBody; strict = false ignores unmapped elements.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class TeamDataResult implements BaseResult {
    @Element(name = "Body")
    private TeamDataBody xmlBody;

    public TeamDataBody getXmlBody() {
        return xmlBody;
    }

    public void setXmlBody(TeamDataBody xmlBody) {
        this.xmlBody = xmlBody;
    }

    public TeamDataResult(TeamDataBody xmlBody) {
        this.xmlBody = xmlBody;
    }

    public TeamDataResult() {
    }

    @Override
    public @NotNull BaseBody getResult() {
        return xmlBody;
    }
}

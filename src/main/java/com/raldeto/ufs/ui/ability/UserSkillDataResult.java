/*
 * Root Envelope mapping for the user-skill reply: Simple XML binds the Body element to a
 * UserSkillDataBody, and getResult returns it as a BaseBody so callers reach the response
 * generically; strict = false ignores unmapped elements.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Envelope", strict = false)
public class UserSkillDataResult implements BaseResult {
    @Element(name = "Body")
    private UserSkillDataBody xmlBody;

    public UserSkillDataBody getXmlBody() {
        return xmlBody;
    }

    public void setXmlBody(UserSkillDataBody xmlBody) {
        this.xmlBody = xmlBody;
    }

    public UserSkillDataResult(UserSkillDataBody xmlBody) {
        this.xmlBody = xmlBody;
    }

    public UserSkillDataResult() {
    }

    @Override
    public @NotNull BaseBody getResult() {
        return xmlBody;
    }
}

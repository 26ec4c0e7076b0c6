/*
 * Binds the GetUserSkillDataResponse element, in the tempuri.org namespace, inside a Body element
 * for Simple XML, and exposes it as a BaseResponse through getBody.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * With strict = false, unmapped children of Body are skipped instead of failing deserialization.
 */
@Root(name = "Body", strict = false)
public class UserSkillDataBody implements BaseBody {
    @Element(name = "GetUserSkillDataResponse")
    @Namespace(reference = "http://tempuri.org/")
    private UserSkillDataResponse message;

    public UserSkillDataResponse getMessage() {
        return message;
    }

    public void setMessage(UserSkillDataResponse message) {
        this.message = message;
    }

    public UserSkillDataBody(UserSkillDataResponse message) {
        this.message = message;
    }

    public UserSkillDataBody() {
    }

    /**
     * Nullable because message stays null until the deserializer or setMessage fills it.
     */
    @Override
    public @Nullable BaseResponse getBody() {
        return message;
    }
}

/*
 * Simple XML copies the result child of this namespaced element into message, passing over other
 * elements, and getResponse returns that text through BaseResponse.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The GetUserSkillDataResponse element: its GetUserSkillDataResult text is the JSON answer.
 */
@Root(name = "GetUserSkillDataResponse", strict = false)
@Namespace(reference = "http://tempuri.org/")
public class UserSkillDataResponse implements BaseResponse {
    /**
     * When the element is missing, message keeps its empty default rather than becoming null.
     */
    @Element(name = "GetUserSkillDataResult", required = false)
    private String message = "";

    @Override
    public @NotNull String getResponse() {
        return message;
    }
}

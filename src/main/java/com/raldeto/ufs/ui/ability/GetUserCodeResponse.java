/*
 * Simple XML maps the GetUserCodeResult child of a GetUserCodeResponse element in the given
 * namespace onto message. getResponse passes that text on to BaseResponse callers.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The GetUserCodeResponse element: its GetUserCodeResult text is the JSON answer.
 */
@Root(name = "GetUserCodeResponse", strict = false)
@Namespace(reference = "http://tempuri.org/")
public class GetUserCodeResponse implements BaseResponse {
    /**
     * The element is optional and message defaults to empty, so a missing element yields an empty
     * string rather than null.
     */
    @Element(name = "GetUserCodeResult", required = false)
    private String message = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public @NotNull String getResponse() {
        return message;
    }
}

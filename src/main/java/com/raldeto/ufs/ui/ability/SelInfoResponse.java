/*
 * Simple XML fills message from the result child and skips any other elements because strict is
 * false. getResponse returns the text to BaseResponse callers.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The GetSelInfoResponse element: its GetSelInfoResult text is the JSON answer.
 */
@Root(name = "GetSelInfoResponse", strict = false)
@Namespace(reference = "http://tempuri.org/")
public class SelInfoResponse implements BaseResponse {
    /**
     * If the element is absent, message keeps its empty default and is never null.
     */
    @Element(name = "GetSelInfoResult", required = false)
    private String message = "";

    @Override
    public @NotNull String getResponse() {
        return message;
    }
}

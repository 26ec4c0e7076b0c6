/*
 * Simple XML reads the result child of this namespaced element into message, ignoring unknown
 * elements, and getResponse returns it through BaseResponse.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The GetTeamDataResponse element: its GetTeamDataResult text is the JSON answer.
 */
@Root(name = "GetTeamDataResponse", strict = false)
@Namespace(reference = "http://tempuri.org/")
public class TeamDataResponse implements BaseResponse {
    /**
     * An absent element leaves the empty default, so getResponse never returns null.
     */
    @Element(name = "GetTeamDataResult", required = false)
    private String message = "";

    @Override
    public @NotNull String getResponse() {
        return message;
    }
}

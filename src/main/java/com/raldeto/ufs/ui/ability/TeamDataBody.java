/*
 * Holds the GetTeamDataResponse element, in the tempuri.org namespace, for Simple XML;
 * TeamDataResult binds an instance as its Body element, and getBody hands the response to callers
 * as a BaseResponse.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

public class TeamDataBody implements BaseBody {
    @Element(name = "GetTeamDataResponse")
    @Namespace(reference = "http://tempuri.org/")
    private TeamDataResponse message;

    public TeamDataResponse getMessage() {
        return message;
    }

    public void setMessage(TeamDataResponse message) {
        this.message = message;
    }

    public TeamDataBody(TeamDataResponse message) {
        this.message = message;
    }

    public TeamDataBody() {
    }

    @Override
    public @NotNull BaseResponse getBody() {
        return message;
    }
}

/*
 * Holds the GetSelInfoResponse element, in the tempuri.org namespace, for Simple XML;
 * SellnfoResult binds an instance as its Body element, and getBody returns the response as a
 * BaseResponse.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.NotNull;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

public class SelInfoBody implements BaseBody {
    @Element(name = "GetSelInfoResponse")
    @Namespace(reference = "http://tempuri.org/")
    private SelInfoResponse message;

    public SelInfoResponse getMessage() {
        return message;
    }

    public void setMessage(SelInfoResponse message) {
        this.message = message;
    }

    public SelInfoBody(SelInfoResponse message) {
        this.message = message;
    }

    public SelInfoBody() {
    }

    @Override
    public @NotNull BaseResponse getBody() {
        return message;
    }
}

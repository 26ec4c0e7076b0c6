/*
 * Binds the GetUserCodeResponse element, in the tempuri.org namespace, inside an XML Body element
 * to one field for the Simple XML library, and exposes it through the BaseBody interface.
 */
package com.raldeto.ufs.ui.ability;

import org.jetbrains.annotations.Nullable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * With strict = false, deserialization skips child elements and attributes that have no matching
 * field.
 */
@Root(name = "Body", strict = false)
public class GetUserCodeBody implements BaseBody {
    @Element(name = "GetUserCodeResponse")
    @Namespace(reference = "http://tempuri.org/")
    private GetUserCodeResponse message;

    public GetUserCodeResponse getMessage() {
        return message;
    }

    public void setMessage(GetUserCodeResponse message) {
        this.message = message;
    }

    public GetUserCodeBody(GetUserCodeResponse message) {
        this.message = message;
    }

    public GetUserCodeBody() {
    }

    /**
     * Nullable because message stays null until the deserializer or setMessage fills it.
     */
    @Override
    public @Nullable BaseResponse getBody() {
        return message;
    }
}

// Stand-in for the platform's description annotation: plain implementation.
package com.valmeto.metadata.common.description.impl;

import com.valmeto.metadata.common.description.Description;

public class DescriptionImpl implements Description {

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}

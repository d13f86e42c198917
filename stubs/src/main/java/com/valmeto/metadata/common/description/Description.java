// Stand-in for the platform's description annotation model type.
package com.valmeto.metadata.common.description;

public interface Description {

    String getBody();

    void setBody(String body);
}

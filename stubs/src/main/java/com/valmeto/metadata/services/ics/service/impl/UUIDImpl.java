// Stand-in for the platform's service API: an immutable UUID of resource name, class name and external name.
package com.valmeto.metadata.services.ics.service.impl;

import com.valmeto.metadata.services.ics.service.UUID;

public record UUIDImpl(String resourceName, String objectType, String objectExternalName) implements UUID {

    public String getObjectType() {
        return objectType;
    }

    public String getObjectExternalName() {
        return objectExternalName;
    }
}

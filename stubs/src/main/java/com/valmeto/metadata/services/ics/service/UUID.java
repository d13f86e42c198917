// Stand-in for the platform's service API: an object identifier made of a class name and an external name.
package com.valmeto.metadata.services.ics.service;

public interface UUID {

    String getObjectType();

    String getObjectExternalName();
}

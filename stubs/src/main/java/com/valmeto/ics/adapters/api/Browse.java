// Stand-in for the platform's browse service of an adapter.
package com.valmeto.ics.adapters.api;

import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.UUID;

import java.util.List;

public interface Browse {

    void getRootInstances(Object resource, Options options, Stream<Object> replyQueue);

    void getNeighbors(Object resource, UUID uuid, String relationName, Options options, Stream<Object> replyQueue);

    boolean hasNeighbors(Object resource, UUID uuid, String relationName, Options options);

    List<String> getClassNamesOfRootClasses(Object resource, List<String> metamodelNames);
}

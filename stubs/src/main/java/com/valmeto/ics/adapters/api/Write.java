// Stand-in for the platform's write service of an adapter.
package com.valmeto.ics.adapters.api;

import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.util.List;

public interface Write {

    void putObjects(Object resource, Stream<Object> objectsToBeInserted, Stream<Object> objectsToBeUpdated,
            Stream<Object> objectsToBeDeleted, Options options);

    List<String> generateDDLs(ServiceInfo info, List<Object> tables, boolean withDrop);
}

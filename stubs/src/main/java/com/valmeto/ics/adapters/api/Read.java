// Stand-in for the platform's read service of an adapter.
package com.valmeto.ics.adapters.api;

import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.UUID;

public interface Read {

    void getObject(Object resource, UUID uuid, Options options, Stream<Object> replyQueue);

    void getObjects(Object resource, Stream<UUID> uuids, Options options, Stream<Object> replyQueue,
            Stream<Object> updatedObjects, Stream<Object> deletedObjects);
}

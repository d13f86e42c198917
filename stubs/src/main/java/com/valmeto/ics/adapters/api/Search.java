// Stand-in for the platform's search service of an adapter.
package com.valmeto.ics.adapters.api;

import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.SearchQuery;

public interface Search {

    void search(Object resource, SearchQuery searchQuery, Options options, Stream<Object> replyQueue);
}

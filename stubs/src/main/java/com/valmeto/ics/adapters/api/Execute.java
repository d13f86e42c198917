// Stand-in for the platform's SQL execution service of an adapter.
package com.valmeto.ics.adapters.api;

import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.metadata.services.ics.service.Options;

public interface Execute {

    void describe(Object resource, String sql, Options options, Stream<Object> replyQueue);

    void executeQuery(Object resource, String sql, Options options, Stream<Object> replyQueue);

    Object createSqlSession(Object resource);

    void closeSqlSession(Object handle);

    void executeSQL(Object handle, String sql, Options options);
}

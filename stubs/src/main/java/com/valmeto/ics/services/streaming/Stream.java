// Stand-in for the platform's streaming API: a queue of results filled by a producer and drained by a consumer.
package com.valmeto.ics.services.streaming;

import java.util.List;

public interface Stream<T> {

    enum Status {
        FILLING_FINISHED
    }

    /** Appends an item. */
    void put(T item);

    /** Removes and returns every item put so far. */
    List<T> takeAll();

    void setStatus(Status status);

    void setError(Throwable error);
}

// Stand-in for the platform's streaming API: a Stream held in memory, with its factories.
package com.valmeto.ics.services.streaming.util;

import com.valmeto.ics.services.streaming.Stream;
import java.util.ArrayList;
import java.util.List;

public class InMemoryStream<T> implements Stream<T> {

    private final List<T> items = new ArrayList<>();
    private Status status;
    private Throwable error;

    /** A new empty stream; the element class may be null. */
    public static <T> Stream<T> createStream(Class<T> elementClass) {
        return new InMemoryStream<>();
    }

    /** A stream holding the list's items, already FILLING_FINISHED. */
    public static <T> Stream<T> createFilledStream(List<T> list) {
        InMemoryStream<T> stream = new InMemoryStream<>();
        stream.items.addAll(list);
        stream.status = Status.FILLING_FINISHED;
        return stream;
    }

    public synchronized void put(T item) {
        items.add(item);
    }

    public synchronized List<T> takeAll() {
        List<T> all = new ArrayList<>(items);
        items.clear();
        return all;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public synchronized void setError(Throwable error) {
        this.error = error;
    }
}

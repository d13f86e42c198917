// Stand-in for the platform's base class of keyed adapter connection pools.
package com.valmeto.metadata.services.ics.adapter.util.connectionpool;

import com.valmeto.core.exception.ConfigurationException;
import com.valmeto.core.exception.ValidationException;

public abstract class KeyedConnectionPool {

    protected abstract Object createConnection(Object key) throws ValidationException, ConfigurationException;

    protected abstract void destroyConnection(Object key, Object connection);

    public abstract Object borrowConnection(Object key);

    public abstract void returnConnection(Object key, Object connection);

    public abstract void destroyKey(Object key);

    public abstract void close() throws Exception;

    /** Releases what the base class holds, which is nothing; the subclass's own pool is closed by close(). */
    public void clear() {
    }
}

// Stand-in for the platform's metamodel serialization: the checked exception of a failed serialization.
package com.valmeto.imf.io;

public class IOException extends Exception {

    private static final long serialVersionUID = 1L;

    public IOException(String message, Throwable cause) {
        super(message, cause);
    }
}

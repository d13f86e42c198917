// Stand-in for the platform's unchecked argument exception, created through its two factories.
package com.valmeto.core.exception;

public class IllegalArgumentException extends java.lang.IllegalArgumentException {

    private IllegalArgumentException(String message) {
        super(message);
    }

    public static IllegalArgumentException createNullArgumentException(String argumentName) {
        return new IllegalArgumentException("Argument " + argumentName + " must not be null");
    }

    public static IllegalArgumentException createUnexpectedArgumentValueException(String argumentName,
            Object expected, Object actual) {
        return new IllegalArgumentException("Argument " + argumentName + " has the unexpected value " + actual
                + ", expected " + expected);
    }
}

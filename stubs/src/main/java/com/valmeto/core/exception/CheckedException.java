// Stand-in for the platform's base class of checked exceptions.
package com.valmeto.core.exception;

public class CheckedException extends Exception {
}

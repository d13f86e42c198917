// Stand-in for the platform's checked exception for a failed validation.
package com.valmeto.core.exception;

public class ValidationException extends CheckedException {
}

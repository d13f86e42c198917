// Stand-in for the platform's checked exception for a bad adapter or pool configuration.
package com.valmeto.core.exception;

public class ConfigurationException extends CheckedException {
}

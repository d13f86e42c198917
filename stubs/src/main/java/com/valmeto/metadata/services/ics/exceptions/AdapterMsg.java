// Stand-in for the platform's general adapter messages.
package com.valmeto.metadata.services.ics.exceptions;

import com.valmeto.messages.InfaMessageEnum;

import java.text.MessageFormat;
import java.util.Locale;

public enum AdapterMsg implements InfaMessageEnum {
    CANNOT_ACCESS_RESOURCE_resourcename_ERROR_error("Cannot access resource {0}: {1}"),
    FAILED_CALLING_RESOURCE_resourcename_WITH_API_FUNCTION_apifunction_ERROR_error(
            "Failed calling resource {0} with API function {1}: {2}");

    private final String text;

    AdapterMsg(String text) {
        this.text = text;
    }

    public String getMsgCode() {
        return name();
    }

    public String getMsgKey() {
        return name();
    }

    public String getText(Locale locale, Object... args) {
        return new MessageFormat(text, locale).format(args == null ? new Object[0] : args);
    }
}

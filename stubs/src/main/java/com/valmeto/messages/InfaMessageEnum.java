// Stand-in for the platform's message id: a code, a key and the text for a locale.
package com.valmeto.messages;

import java.util.Locale;

public interface InfaMessageEnum {

    String getMsgCode();

    String getMsgKey();

    String getText(Locale locale, Object... args);
}

// Stand-in for the platform's model-extension translator; this stand-in holds no model extensions to translate.
package com.valmeto.platform.utils.translator.serializer;

import com.valmeto.core.exception.CheckedException;

public class ModelExtensionTranslator {

    private final Object source;

    public ModelExtensionTranslator(Object source) {
        this.source = source;
    }

    /** Returns the object it was given, as there is nothing to translate. */
    public Object translate() throws CheckedException {
        return source;
    }
}

// Stand-in for the platform's generic-extension metamodel package; this stand-in has nothing to register.
package com.valmeto.platform.utils.metadata.genericextension;

public final class GenericextensionIPackage {

    public static final GenericextensionIPackage I_INSTANCE = new GenericextensionIPackage();

    private GenericextensionIPackage() {
    }
}

// Stand-in for the SDK's serialized-model-extension metamodel package; this stand-in has nothing to register.
package com.valmeto.metadata.infasdk.connectinfo.runtime.sdkserializedmodelextension;

public final class SdkserializedmodelextensionIPackage {

    public static final SdkserializedmodelextensionIPackage I_INSTANCE = new SdkserializedmodelextensionIPackage();

    private SdkserializedmodelextensionIPackage() {
    }
}

// Stand-in for the platform's metamodel class descriptor: names a model interface and creates its instances.
package com.valmeto.imf.icore;

import java.util.function.Supplier;

public final class IClass {

    private final Class<?> modelInterface;
    private final Supplier<?> factory;

    public IClass(Class<?> modelInterface, Supplier<?> factory) {
        this.modelInterface = modelInterface;
        this.factory = factory;
    }

    /** Returns a new instance of the modelled class. */
    public Object create() {
        return factory.get();
    }

    /** Returns the fully qualified Java name of the model interface. */
    public String getQualifiedName() {
        return modelInterface.getName();
    }
}

// Stand-in for the platform's metamodel serialization: the factory of model output streams.
package com.valmeto.imf.io;

import java.io.OutputStream;

public class IMFSerializationFactory {

    public static IMFSerializationFactory newInstance() {
        return new IMFSerializationFactory();
    }

    public IMFBinaryOutputStream createIMFOutputStream(OutputStream out) {
        return new IMFBinaryOutputStream(out);
    }
}

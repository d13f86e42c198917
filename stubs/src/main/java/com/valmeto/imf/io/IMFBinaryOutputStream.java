// Stand-in for the platform's metamodel serialization: writes a connect info as UTF-8 `key=value` pairs joined by `;`.
package com.valmeto.imf.io;

import com.valmeto.metadata.infasdk.dynconnectinfo.relational.RelationalBaseSDKDynConnectInfo;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;

public class IMFBinaryOutputStream {

    private final OutputStream out;

    public IMFBinaryOutputStream(OutputStream out) {
        this.out = out;
    }

    /** Writes the object's properties straight through to the underlying stream. */
    public void writeObject(Object object) throws IOException {
        Map<String, String> properties;
        if (object instanceof RelationalBaseSDKDynConnectInfo sdk) {
            properties = sdk.getProperties();
        } else {
            throw new IOException("Cannot serialize " + (object == null ? "null" : object.getClass().getName()), null);
        }
        StringJoiner pairs = new StringJoiner(";");
        properties.forEach((key, value) -> {
            if (value != null) {
                pairs.add(key + "=" + value);
            }
        });
        try {
            out.write(pairs.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (java.io.IOException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}

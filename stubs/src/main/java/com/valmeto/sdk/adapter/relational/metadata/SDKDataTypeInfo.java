// Stand-in for the SDK's data type info bean handed to MetadataAdapter.updateDataTypeInfo.
package com.valmeto.sdk.adapter.relational.metadata;

public class SDKDataTypeInfo {

    private String typeName;
    private long precision;
    private int scale;
    private boolean supported = true;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public long getPrecision() {
        return precision;
    }

    public void setPrecision(long precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }
}

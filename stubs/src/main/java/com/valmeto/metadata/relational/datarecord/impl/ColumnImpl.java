// Stand-in for the platform's relational model: plain column implementation.
package com.valmeto.metadata.relational.datarecord.impl;

import com.valmeto.metadata.common.core.impl.NamedElementImpl;
import com.valmeto.metadata.common.types.Value;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.relational.datarecord.Column;

public class ColumnImpl extends NamedElementImpl implements Column {

    private DataType type;
    private long precision;
    private int scale;
    private boolean nullable;
    private Value defaultValue;

    public DataType getType() {
        return type;
    }

    public void setType(DataType type) {
        this.type = type;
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

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public Value getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Value value) {
        this.defaultValue = value;
    }
}

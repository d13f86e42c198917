// Stand-in for the platform's string value: a value given by its literal text.
package com.valmeto.metadata.common.types;

public class StringValue implements Value {

    private final String valueLiteral;

    public StringValue(String valueLiteral) {
        this.valueLiteral = valueLiteral;
    }

    public String getValueLiteral() {
        return valueLiteral;
    }
}

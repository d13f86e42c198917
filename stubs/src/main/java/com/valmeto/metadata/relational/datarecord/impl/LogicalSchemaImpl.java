// Stand-in for the platform's relational model: plain schema implementation.
package com.valmeto.metadata.relational.datarecord.impl;

import com.valmeto.metadata.common.core.impl.NamedElementImpl;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import java.util.ArrayList;
import java.util.List;

public class LogicalSchemaImpl extends NamedElementImpl implements LogicalSchema {

    private String physicalName;
    private final List<RelationalRecord> relationalRecords = new ArrayList<>();

    public String getPhysicalName() {
        return physicalName;
    }

    public void setPhysicalName(String physicalName) {
        this.physicalName = physicalName;
    }

    public List<RelationalRecord> getRelationalRecords() {
        return relationalRecords;
    }
}

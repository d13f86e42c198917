// Stand-in for the platform's relational model: a schema holding records.
package com.valmeto.metadata.relational.datarecord;

import com.valmeto.imf.icore.IClass;
import com.valmeto.metadata.common.core.NamedElement;
import com.valmeto.metadata.relational.datarecord.impl.LogicalSchemaImpl;
import java.util.List;

public interface LogicalSchema extends NamedElement {

    IClass ICLASS = new IClass(LogicalSchema.class, LogicalSchemaImpl::new);

    String getPhysicalName();

    void setPhysicalName(String physicalName);

    /** The schema's own live, mutable list of records. */
    List<RelationalRecord> getRelationalRecords();
}

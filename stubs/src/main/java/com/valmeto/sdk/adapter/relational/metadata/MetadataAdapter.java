// Stand-in for the SDK's relational metadata adapter contract, implemented by SDK plug-ins (here: the host's tests).
package com.valmeto.sdk.adapter.relational.metadata;

import com.valmeto.metadata.relational.datarecord.Table;

public interface MetadataAdapter {

    /** How to reach the adapter's metadata; null when it has none. */
    MetadataConnectionInfo getMetadataConnectionInfo();

    /** DDL creating the table; null means nothing to execute. */
    String getCreateDDL(Table table);

    /** DDL dropping the table; null means nothing to execute. */
    String getDropDDL(Table table);

    /** May change the type name, precision, scale and supported flag in place. */
    void updateDataTypeInfo(SDKDataTypeInfo dataTypeInfo);
}

// Stand-in for the SDK's metadata connection info of a MetadataAdapter (the platform's name is not visible in the adapter).
package com.valmeto.sdk.adapter.relational.metadata;

public interface MetadataConnectionInfo {

    MetadataConnMethod getMetadataConnMethod();

    /** JDBC: the driver class name; ODBC and INFASQL: the native driver library name. */
    String getMetadataDriverName();

    boolean isCatalogSupported();

    boolean isSchemaSupported();

    boolean isEscapeWildCards();

    boolean isCaseSensitive();
}

// Stand-in for the SDK's metadata connection method enum (the platform's name is not visible in the adapter).
package com.valmeto.sdk.adapter.relational.metadata;

public enum MetadataConnMethod {
    JDBC, ODBC, INFASQL
}

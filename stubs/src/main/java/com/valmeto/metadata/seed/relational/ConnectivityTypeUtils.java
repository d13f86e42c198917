// Stand-in for the platform's connectivity type utilities (the type RelationalConnectivity.getConnectivityTypeUtils() returns).
package com.valmeto.metadata.seed.relational;

import com.valmeto.adapter.sdk.relationalsdk.extensionpointmgr.MetadataAdapterManager;
import com.valmeto.adapters.typesystem.relational.DB2TypeSystem;
import com.valmeto.adapters.typesystem.relational.InformixTypeSystem;
import com.valmeto.adapters.typesystem.relational.MySQLTypeSystem;
import com.valmeto.adapters.typesystem.relational.OracleTypeSystem;
import com.valmeto.adapters.typesystem.relational.SqlServerTypeSystem;
import com.valmeto.adapters.typesystem.relational.SybaseTypeSystem;
import com.valmeto.adapters.typesystem.relational.TeradataTypeSystem;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.seed.odbc.ODBC;

import java.util.Locale;
import java.util.Map;

public final class ConnectivityTypeUtils {

    private static final Map<String, TypeSystem> BUILT_IN = Map.of(
            "ORACLE", OracleTypeSystem.typesystem, "DB2", DB2TypeSystem.typesystem,
            "SQLSERVER", SqlServerTypeSystem.typesystem, "SYBASE", SybaseTypeSystem.typesystem,
            "MYSQL", MySQLTypeSystem.typesystem, "TERADATA", TeradataTypeSystem.typesystem,
            "INFORMIX", InformixTypeSystem.typesystem, "ODBC", ODBC.typesystem);

    ConnectivityTypeUtils() {
    }

    /**
     * The type system of a built-in resource type or of a registered SDK connection type, both ignoring
     * case; null otherwise.
     */
    public TypeSystem getTypeSystemByResourceType(String resourceType) {
        if (resourceType == null) {
            return null;
        }
        TypeSystem ts = BUILT_IN.get(resourceType.toUpperCase(Locale.ROOT));
        if (ts != null) {
            return ts;
        }
        MetadataAdapterManager.Registration r = MetadataAdapterManager.find(resourceType);
        return r == null ? null : r.typeSystem();
    }
}

/*
 * Adapts the shared SqlUtil metadata handling to MySQL. setDataType first rewrites MySQL-specific
 * type names through the static overrideDT table, then lets the base class resolve the data type,
 * and retries once as varchar with precision and scale 0 when nothing was found. Primary key names
 * fall back to PRIMARY when the driver gives none, and the caller's schema name is returned
 * unchanged for both primary and foreign keys.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.adapters.typesystem.relational.MySQLTypeSystem;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class SqlUtilMySQL extends SqlUtil {

    public SqlUtilMySQL(ServiceInfo serviceInfo, RelationalConnection relCon) {
        super(serviceInfo, relCon);
    } 

    /**
     * Keyed by the type name as reported for the column, in lower case; a precision or scale of
     * -1 means keep the column's own value.
     */
    private static Map<String, DTMap> overrideDT = new HashMap<String, DTMap>();

    static {
        // Double, float and real become the type system's float with precision 15 and scale 0,
        // whatever the column reported.
        overrideDT.put("double", new DTMap(MySQLTypeSystem.floatDT.getName(), 15, 0));
        overrideDT.put("float", new DTMap(MySQLTypeSystem.floatDT.getName(), 15, 0));
        
        // Blob and text variants only change the type name; the -1 values leave the reported
        // precision and scale in place, so a longtext column keeps its own length.
        overrideDT.put("longblob", new DTMap(MySQLTypeSystem.blobDT.getName(), -1, -1));
        overrideDT.put("longtext", new DTMap(MySQLTypeSystem.textDT.getName(), -1, -1));
        overrideDT.put("mediumblob", new DTMap(MySQLTypeSystem.blobDT.getName(), -1, -1));
        // Mediumint becomes the int type with precision forced to 10 and scale 0.
        overrideDT.put("mediumint", new DTMap(MySQLTypeSystem.intDT.getName(), 10, 0));
        overrideDT.put("mediumtext", new DTMap(MySQLTypeSystem.textDT.getName(), -1, -1));
        overrideDT.put("real", new DTMap(MySQLTypeSystem.floatDT.getName(), 15, 0));
        overrideDT.put("tinyblob", new DTMap(MySQLTypeSystem.blobDT.getName(), -1, -1));
        overrideDT.put("tinytext", new DTMap(MySQLTypeSystem.textDT.getName(), -1, -1));
    }

    public String getAlterColumnTypeSyntax() {
        return " MODIFY ";
    }

    /**
     * The result set is not read; the schema name passed in is used as is.
     */
    public String getPKSchemaName(RelationalResultSet rs, String schemaName) throws SQLException {
        return schemaName;
    }

    private final String PRIMARYKEY_NAME = "PRIMARY";

    /**
     * Both a null and an empty name from the base lookup lead to PRIMARY, so callers always get a
     * non-empty name.
     */
    public String getPKName(RelationalResultSet rs) throws SQLException {
        String pkName = super.getPKName(rs);

        // In case of pk with no name, mysql return  empty string
        if (pkName != null && pkName.length() > 0)
            return pkName;

        return PRIMARYKEY_NAME;
    }

    public String getFKSchemaName(RelationalResultSet rs, String schemaName) throws SQLException {
        return schemaName;
    }

    @Override
    public void setDataType(SQLColumn sqlColumn, ObjectAttributes fillMode) throws SQLException {
        LOGGER.debug("Entry setDataType: Columns name=" + sqlColumn.getColumnName() + ", type=" + sqlColumn.getTypeName()
                             + ", precision=" + sqlColumn.getPrecision() + ", scale=" + sqlColumn.getScale());

        // The reported name is lowercased before lookup, so DOUBLE and double both match; a name
        // not in the table, such as varchar, passes through untouched.
        DTMap dtMap = overrideDT.get(sqlColumn.getTypeName().toLowerCase());
        if (dtMap != null) {
            sqlColumn.setTypeName(dtMap.getTypeName());
            if (dtMap.getPrecision() != -1)
                sqlColumn.setPrecision(dtMap.getPrecision());
            if (dtMap.getScale() != -1)
                sqlColumn.setScale(dtMap.getScale());
        }

        // Runs on the possibly rewritten values, so a double column reported with precision 22
        // reaches the base mapping as float with precision 15 and scale 0.
        super.setDataType(sqlColumn, fillMode);

        // When the resource type is not known to the type system, fall back to varchar.
        if (sqlColumn.getDataType() == null) {
            sqlColumn.setTypeName(MySQLTypeSystem.varcharDT.getName());
            sqlColumn.setPrecision(0L);
            sqlColumn.setScale(0);
            // This second resolution uses the varchar name; its result is not checked again.
            super.setDataType(sqlColumn, fillMode);
        }

        LOGGER.debug("Exit setDataType: Columns name=" + sqlColumn.getColumnName() + ", type=" + sqlColumn.getTypeName()
                             + ", precision=" + sqlColumn.getPrecision() + ", scale=" + sqlColumn.getScale());
    }
}

/*
 * SQL Server-specific SqlUtil. When reading columns, setDataType maps driver type names through
 * the static overrideDT table, stripping identity suffixes if the exact name misses. It falls back
 * to varchar when the base class resolves no DataType. When generating DDL, oversized binary and
 * nvarchar become image and ntext, numeric identity keeps only a capped precision, and datetime is
 * always written as datetime2 with a capped scale. getActualDataType reports the same binary and
 * nvarchar replacements.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.adapters.typesystem.relational.SqlServerTypeSystem;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.storagesemantics.GregorianTimeStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.ScientificDecimalStorageSemantic;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class SqlUtilSQLServer extends SqlUtil {

    /**
     * Static table shared by all instances, keyed by type name as matched in setDataType; a
     * precision or scale of -1 keeps the column's current value, and each entry's supported flag
     * is copied onto the column.
     */
    private static Map<String, DTMap> overrideDT = new HashMap<String, DTMap>();

    /*
     * (non-Javadoc)
     * @see com.valmeto.ics.adapters.relational.sqlutil.SqlUtil#getDataTypeCreationSyntax (com.valmeto.metadata.relational.datarecord.Column)
     */
    @Override
    public String getDataTypeCreationSyntax(Column column) {
        StringBuilder retVal = new StringBuilder();
        DataType dt = (DataType) column.getType();
        long precision = column.getPrecision();
        int scale = column.getScale();
        // Binary columns longer than binary's maximum length become image.
        if (dt.getName().equals(SqlServerTypeSystem.binaryDT.getName())) {
            LengthStorageSemantic semantic = (LengthStorageSemantic) SqlServerTypeSystem.binaryDT.getSemantic();
            if (precision > semantic.getMaxLength()) {
                retVal.append("image");
                retVal.append(getNullSyntax(column));
                return retVal.toString();
            }
        }
        else if (dt.getName().equals(SqlServerTypeSystem.nvarcharDT.getName())) {
            LengthStorageSemantic semantic = (LengthStorageSemantic) SqlServerTypeSystem.nvarcharDT.getSemantic();
            if (precision > semantic.getMaxLength()) {
                retVal.append("ntext");
                retVal.append(getNullSyntax(column));
                return retVal.toString();
            }
        }
        else if (dt.getName().equals(SqlServerTypeSystem.numericidentityDT.getName())) {
            ScientificDecimalStorageSemantic semantic = (ScientificDecimalStorageSemantic) SqlServerTypeSystem.numericidentityDT
               .getSemantic();
            if (precision > semantic.getMaxPrecision()) {
                precision = semantic.getMaxPrecision();
            }
            retVal.append("numeric (" + precision + ") identity");
            retVal.append(getNullSyntax(column));
            return retVal.toString();
        }
        else if (dt.getName().equals(SqlServerTypeSystem.datetimeDT.getName())) {
           GregorianTimeStorageSemantic semantic = (GregorianTimeStorageSemantic) SqlServerTypeSystem.datetimeDT
              .getSemantic();
           if (scale > semantic.getMaxScale()) {
              scale = semantic.getMaxScale();
           }
           retVal.append("datetime2(" + scale + ")");
           retVal.append(getNullSyntax(column));
           return retVal.toString();
        }
        return super.getDataTypeCreationSyntax(column);
    }
    /*
     * (non-Javadoc)
     * @see com.valmeto.ics.adapters.relational.sqlutil.SqlUtil#getActualDataType (com.valmeto.metadata.common.typesystem.DataType, long)
     */
    @Override
    public DataType getActualDataType(DataType dt, long precision, long scale) {
        // Uses the same thresholds as getDataTypeCreationSyntax, so the reported type matches the
        // created one.
        if (dt.getName().equals(SqlServerTypeSystem.binaryDT.getName())) {
            LengthStorageSemantic semantic = (LengthStorageSemantic) SqlServerTypeSystem.binaryDT.getSemantic();
            if (precision > semantic.getMaxLength()) {
                return SqlServerTypeSystem.imageDT;
            }
        }
        else if (dt.getName().equals(SqlServerTypeSystem.nvarcharDT.getName())) {
            LengthStorageSemantic semantic = (LengthStorageSemantic) SqlServerTypeSystem.nvarcharDT.getSemantic();
            if (precision > semantic.getMaxLength()) {
                return SqlServerTypeSystem.ntextDT;
            }
        }
        return super.getActualDataType(dt, precision, scale);
    }

    /*
     * (non-Javadoc)
     * @see com.valmeto.ics.adapters.relational.sqlutil.SqlUtil#getAlterColumnTypeSyntax()
     */
    @Override
    public String getAlterColumnTypeSyntax() {
        // Padded with spaces so callers can concatenate it without adding separators.
        return " ALTER COLUMN ";
    }

    @Override
    public void setDataType(SQLColumn sqlColumn, ObjectAttributes fillMode) throws SQLException {
        LOGGER.debug("Entry setDataType: Columns name=" + sqlColumn.getColumnName() + ", type="
            + sqlColumn.getTypeName() + ", precision=" + sqlColumn.getPrecision() + ", scale=" + sqlColumn.getScale());
        // The first lookup is case-sensitive on the raw name, so "numeric() identity" matches its
        // entry only when it arrives in exactly that form.
        DTMap dtMap = overrideDT.get(sqlColumn.getTypeName());
        if (dtMap == null) {
            // The column's name is rewritten even if the second lookup misses, e.g. "INT IDENTITY"
            // becomes "int", and "NUMERIC() IDENTITY" becomes "numeric" rather than its table key.
            sqlColumn.setTypeName(sqlColumn.getTypeName().toLowerCase().replace("() identity", "")
               .replace(" identity", ""));
            dtMap = overrideDT.get(sqlColumn.getTypeName());
        }
        if (dtMap != null) {
            // Unlike the Oracle version, the supported flag comes only from the entry that
            // matched.
            sqlColumn.setSupported(dtMap.isSupported());
            sqlColumn.setTypeName(dtMap.getTypeName());
            if (dtMap.getPrecision() != -1) {
                sqlColumn.setPrecision(dtMap.getPrecision());
            }
            if (dtMap.getScale() != -1) {
                sqlColumn.setScale(dtMap.getScale());
            }
        }

        super.setDataType(sqlColumn, fillMode);

        // The base class left the DataType unresolved, so the column is retried as varchar with
        // precision and scale 0.
        if (sqlColumn.getDataType() == null) {
            // if custom datatype, assign varchar as default
            sqlColumn.setTypeName("varchar");
            sqlColumn.setPrecision(0);
            sqlColumn.setScale(0);
            super.setDataType(sqlColumn, fillMode);
        }

        LOGGER.debug("Exit setDataType: Columns name=" + sqlColumn.getColumnName() + ", type="
            + sqlColumn.getTypeName() + ", precision=" + sqlColumn.getPrecision() + ", scale=" + sqlColumn.getScale());
    }

   public SqlUtilSQLServer(ServiceInfo serviceInfo, RelationalConnection relConn){
      super(serviceInfo, relConn);
   }

   static {
      // Date and time types become nvarchar with their own precision and scale kept, sql_variant
      // becomes an unsupported varchar, and ntext and xml both become ntext with precision 4000.
      overrideDT.put("date", new DTMap("nvarchar", -1, -1));
      overrideDT.put("datetime2", new DTMap("nvarchar", -1, -1));
      overrideDT.put("datetimeoffset", new DTMap("nvarchar", -1, -1));
      overrideDT.put("float", new DTMap("float", 15, 0));
      overrideDT.put("hierarchyid", new DTMap("varbinary", -1, -1));
      overrideDT.put("ntext", new DTMap("ntext", 4000, 0));
      overrideDT.put("numeric() identity", new DTMap("numeric identity", -1, -1));
      overrideDT.put("real", new DTMap("real", 7, 0));
      overrideDT.put("smalldatetime", new DTMap("smalldatetime", 19, 0));
      overrideDT.put("sql_variant", new DTMap("varchar", 0, 0, false));
      overrideDT.put("time", new DTMap("nvarchar", -1, -1));
      overrideDT.put("uniqueidentifier", new DTMap("varchar", 38, 0));
      overrideDT.put("xml", new DTMap("ntext", 4000, 0));
   }

}

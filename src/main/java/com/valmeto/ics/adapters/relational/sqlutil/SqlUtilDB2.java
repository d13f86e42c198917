/*
 * Maps DB2 column types between catalog metadata and the adapter's type system, and builds the
 * type text used in DB2 DDL. When reading, setDataType first rewrites catalog type names through a
 * static override table and then lets the base class resolve the type. If that fails, it looks the
 * column up in a cache of distinct user-defined types read from SYSCAT and resolves their source
 * type, and otherwise falls back to varchar. When writing, getDataTypeCreationSyntax and
 * getActualDataType both turn oversize bit-data char/varchar into blob and oversize vargraphic
 * into dbclob, so the DDL text and the reported type agree.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.adapters.typesystem.relational.DB2TypeSystem;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSetJDBC;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.storagesemantics.DecimalStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/** 
 * SqlUtilDB2 contains DB2-specific implementations of JDBC
 * methods. 
 *
 */
public final class SqlUtilDB2 extends SqlUtil 
{
    public SqlUtilDB2(ServiceInfo info, RelationalConnection connection)
    {
        super(info, connection);
    }

	/**
	 * Keys are lowercase catalog type names, since setDataType lowercases the column's type name
	 * before the lookup. Each value gives a replacement type name plus a precision and scale,
	 * where -1 means keep the column's own value; for example a DOUBLE column becomes the float
	 * type with precision 15 and scale 0.
	 */
	private static Map<String, DTMap> overrideDT = new HashMap<String, DTMap>();

    static
    {
        overrideDT.put("character", new DTMap(DB2TypeSystem.charDT.getName(), -1, -1));
        overrideDT.put("char () for bit data", new DTMap(DB2TypeSystem.charbitDT.getName(), -1, -1));
        overrideDT.put("double", new DTMap(DB2TypeSystem.floatDT.getName(), 15, 0));
        // Also keyed by the float type's own name, so a column already named that way is still
        // forced to precision 15, scale 0.
        overrideDT.put(DB2TypeSystem.floatDT.getName(), new DTMap(DB2TypeSystem.floatDT.getName(), 15, 0));
        overrideDT.put("long varchar for bit data", new DTMap(DB2TypeSystem.blobDT.getName(), -1, -1));
        // Unlike the other entries, this one passes a fourth argument; setDataType copies the
        // entry's isSupported value onto the column.
        overrideDT.put("real", new DTMap(DB2TypeSystem.floatDT.getName(), 15, 0, false));
        overrideDT.put("varchar () for bit data", new DTMap(DB2TypeSystem.varcharbitDT.getName(), -1, -1));
    }
    /**
     * This method should return the syntax that should go in for this datatype, along with precision and scale
     * @param column
     */
    @Override
    public String getDataTypeCreationSyntax(Column column)
    {
        StringBuilder syntax = new StringBuilder();
        DataType dataType = (DataType)column.getType();
        long precision = column.getPrecision();
        int scale = (int)column.getScale();
        // Bit-data char longer than the type's maximum length is written as blob(precision);
        // otherwise it becomes char(n) for bit data, with the length left out when the precision
        // is 0 or less.
        if (dataType.getName().equals(DB2TypeSystem.charbitDT.getName()))
        {
            LengthStorageSemantic semantic = (LengthStorageSemantic)DB2TypeSystem.charbitDT.getSemantic();
            if (precision > semantic.getMaxLength())
            {
                syntax.append("blob("+ precision +")");
            }
            else
            {
                syntax.append("char");
                if (precision > 0)
                {
                    syntax.append("("+ precision +")");
                }
                syntax.append(" for bit data");
            }
            syntax.append(getNullSyntax(column));
            return syntax.toString();
        }
        else if (dataType.getName().equals(DB2TypeSystem.varcharbitDT.getName()))
        {
            LengthStorageSemantic semantic = (LengthStorageSemantic)DB2TypeSystem.varcharbitDT.getSemantic();
            if (precision > semantic.getMaxLength())
            {
                syntax.append("blob("+ precision +")");
            }
            else
            {
                syntax.append("varchar");
                if (precision > 0)
                {
                    syntax.append("("+ precision +")");
                }
                syntax.append(" for bit data");
            }
            syntax.append(getNullSyntax(column));
            return syntax.toString();
        }
        else if (dataType.getName().equals(DB2TypeSystem.vargraphicDT.getName()))
        {
            LengthStorageSemantic semantic = (LengthStorageSemantic)DB2TypeSystem.vargraphicDT.getSemantic();
            if (precision > semantic.getMaxLength())
            {
                syntax.append("dbclob("+ precision +")");
                syntax.append(getNullSyntax(column));
                return syntax.toString();
            }
        }
        else if (dataType.getName().equals(DB2TypeSystem.decimalDT.getName()))
        {
            DecimalStorageSemantic semantic = (DecimalStorageSemantic)DB2TypeSystem.decimalDT.getSemantic();
            // The precision is clamped to the type's maximum and the scale is kept; with a maximum
            // of 31, a column of precision 40 and scale 2 yields decimal(31,2).
            if (precision > semantic.getMaxPrecision())
            {
                precision = semantic.getMaxPrecision();
            }
            // add precision and scale for decimal
            syntax.append("decimal("+ precision + "," + scale + ")");
            syntax.append(getNullSyntax(column)); 
            return syntax.toString(); 
        } 
        // Reached for every other type and for a vargraphic within its maximum length.
        return super.getDataTypeCreationSyntax(column);
    }

    /**
     * This method should return the actual datatype, based on the original datatype, precision and scale
     * @param dataType original datatype
     * @return actual datatype
     */
    @Override
    public DataType getActualDataType(DataType dataType, long precision, long scale) 
    {
        // Uses the same length thresholds as getDataTypeCreationSyntax, so the type reported for a
        // column matches the DDL generated for it. Decimal is not clamped here and is passed on
        // unchanged.
        if (dataType.getName().equals(DB2TypeSystem.charbitDT.getName()))
        {
            LengthStorageSemantic semantic = (LengthStorageSemantic)DB2TypeSystem.charbitDT.getSemantic();
            if (precision > semantic.getMaxLength())
            {
                return DB2TypeSystem.blobDT;
            }
        }
        else if (dataType.getName().equals(DB2TypeSystem.varcharbitDT.getName()))
        {
            LengthStorageSemantic semantic = (LengthStorageSemantic)DB2TypeSystem.varcharbitDT.getSemantic();
            if (precision > semantic.getMaxLength())
            {
                return DB2TypeSystem.blobDT;
            }
        }
        else if (dataType.getName().equals(DB2TypeSystem.vargraphicDT.getName()))
        {
            LengthStorageSemantic semantic = (LengthStorageSemantic)DB2TypeSystem.vargraphicDT.getSemantic();
            if (precision > semantic.getMaxLength())
            {
                return DB2TypeSystem.dbclobDT;
            }
        }
        return super.getActualDataType(dataType, precision, scale);
    }
    
    /**
     * Selects each column whose type is a distinct type (METATYPE 'T') together with its source
     * type name and code page. The schema and table filters are added only for non-empty names.
     * The caller receives the open result set and must close it.
     */
    public RelationalResultSet getUDT(SQLColumn sqlColumn) throws SQLException
    {
        StringBuilder sql = new StringBuilder();
        sql.append(SQL_UDT_SELECT);
        
        // single quotes are doubled so names stay inside the SQL string literal
        if ((sqlColumn.getSchemaName() != null) && (sqlColumn.getSchemaName().length() > 0))
        {
            sql.append(String.format(SQL_UDT_WHERE_SCHEMA, sqlColumn.getSchemaName().replace("'", "''")));
        }
        if ((sqlColumn.getTableName() != null) && (sqlColumn.getTableName().length() > 0))
        {
            sql.append(String.format(SQL_UDT_WHERE_TABLE, sqlColumn.getTableName().replace("'", "''")));
        }
        sql.append(SQL_UDT_ORDER);
        
        LOGGER.debug("getUDT: " + sql);
        ResultSet rs = executeQuery(m_Connection, sql.toString());
        return new RelationalResultSetJDBC(rs);
    }

    /**
     * Runs the full resolution with the user-defined type lookup enabled.
     */
    @Override
    public void setDataType(SQLColumn sqlColumn, ObjectAttributes fillMode) throws SQLException
    {
        setDataType(sqlColumn, fillMode, true);
    }
    public void setDataType(SQLColumn sqlColumn, ObjectAttributes fillMode, boolean checkUDT) throws SQLException
    {
        LOGGER.debug("Entry setDataType: Columns name=" + sqlColumn.getColumnName() + ", type=" + sqlColumn.getTypeName() + ", precision=" + sqlColumn.getPrecision() + ", scale=" + sqlColumn.getScale());
        // The match is case-insensitive because the table keys are lowercase.
        DTMap dtMap = overrideDT.get(sqlColumn.getTypeName().toLowerCase());
        if (dtMap != null)
        {
            sqlColumn.setSupported(dtMap.isSupported());
            sqlColumn.setTypeName(dtMap.getTypeName());
            // A value of -1 in the entry leaves the catalog's precision or scale in place.
            if (dtMap.getPrecision() != -1)
            {
                sqlColumn.setPrecision(dtMap.getPrecision());
            }
            if (dtMap.getScale() != -1)
            {
                sqlColumn.setScale(dtMap.getScale());
            }
        }
        super.setDataType(sqlColumn, fillMode);
        // A null data type here means the base class did not recognise the type name.
        if (sqlColumn.getDataType() == null)
        {
            /* 
             * At this point, we may have a UDT. Verify in UDT cached map.
             */
            if (checkUDT && fetchUDT(sqlColumn, fillMode))
            {
                return;
            }
            
            // default to varchar
            sqlColumn.setTypeName(DB2TypeSystem.varcharDT.getName());
            sqlColumn.setPrecision(0);
            sqlColumn.setScale(0);
            super.setDataType(sqlColumn, fillMode);
        }
         
        LOGGER.debug("Exit setDataType: Columns name=" + sqlColumn.getColumnName() + ", type=" + sqlColumn.getTypeName() + ", precision=" + sqlColumn.getPrecision() + ", scale=" + sqlColumn.getScale());
    }

	/**
	 * The cache is filled only while the base-class flag bFetchUDTCache is set, using the schema
	 * and table filters of whichever column triggers the load. Entries are keyed by column name
	 * alone, and because rows come ordered by schema, table and column number, a duplicate name
	 * keeps the last row read. Returns true when the column was resolved through the cache.
	 */
	private boolean fetchUDT(SQLColumn sqlColumn, ObjectAttributes fillMode) throws SQLException
    {
        boolean bFound = false;
        DTMap udtEntry;
        RelationalResultSet rs = null;
        boolean isRSOpen = false;
        
        // check for cached UDT.
        if (bFetchUDTCache)
        {
            // The flag is cleared before the query runs, so a failed load is not retried for every
            // later column.
            bFetchUDTCache = false;        
            udtCacheMap.clear();
            try
            {
                rs = getUDT(sqlColumn);
                // isRSOpen tells handleSQLException whether the result set still needs closing. It
                // is reset just before close so a failure in close itself is not followed by a
                // second close.
                isRSOpen = true;
                
                while (rs.next())
                {
                    udtCacheMap.put(rs.getString("COLNAME"), new DTMap(rs.getString("SOURCENAME"), rs.getString("CODEPAGE")));
                }
                isRSOpen = false;
                rs.close();
            }
            catch (SQLException e)
            {
            	SqlUtil.handleSQLException(m_info, e, isRSOpen, rs);
            }
        } 
        
        udtEntry = udtCacheMap.get(sqlColumn.getColumnName());
        if (udtEntry != null)
        {
            // The column takes on the source type name of its distinct type.
            sqlColumn.setTypeName(udtEntry.getTypeName());
            
            // check for for bit data
            if (udtEntry.getCharacterSet() != null && udtEntry.getCharacterSet().equals("0"))
            {
                if (sqlColumn.getTypeName().compareToIgnoreCase("character") == 0)
                {
                    sqlColumn.setTypeName("char for bit data");
                }
                else if (sqlColumn.getTypeName().compareToIgnoreCase("long varchar") == 0)
                {
                    sqlColumn.setTypeName("long varchar for bit data");
                }
                else if (sqlColumn.getTypeName().compareToIgnoreCase("varchar") == 0)
                {
                    sqlColumn.setTypeName("varchar for bit data");
                }
            }
            // The recursive call passes checkUDT false, so resolving a source type cannot trigger
            // another cache lookup or loop.
            setDataType(sqlColumn, fillMode, false);
            bFound = true;
        }
        
        return bFound;
    }
    
    /**
     * RTRIM and CHAR give the code page as trimmed text, which fetchUDT compares to the string
     * "0".
     */
    private final String SQL_UDT_SELECT = 
            "SELECT C.COLNAME,RTRIM(D.SOURCESCHEMA) AS SOURCESCHEMA,D.SOURCENAME,RTRIM(CHAR(D.CODEPAGE)) AS CODEPAGE" +
            " FROM SYSCAT.COLUMNS C, SYSCAT.DATATYPES D" +
            " WHERE C.TYPESCHEMA = D.TYPESCHEMA" +
            " AND C.TYPENAME = D.TYPENAME" +
            " AND D.METATYPE = 'T'"
            ;
    /**
     * The %s placeholders are filled by getUDT with single quotes doubled.
     */
    private final String SQL_UDT_WHERE_SCHEMA = " AND (TABSCHEMA = '%s')";
    private final String SQL_UDT_WHERE_TABLE = " AND (TABNAME = '%s')";
    private final String SQL_UDT_ORDER = " ORDER BY C.TABSCHEMA, C.TABNAME, C.COLNO";
}

/*
 * Maps columns described by ODBC type codes to ODBC data types, applies overrides for MySQL and
 * SQL Server, then hands the column to the native base class. It also builds column type syntax by
 * translating the column into the type system of a DBMS name it recognises. The constructor fills
 * the per-instance code-to-type table. The static tables hold DBMS name to resource type pairs and
 * two override tables keyed by type name. setDataType changes the SQLColumn in place in a fixed
 * order: base mapping, fallback, negative precision, DBMS override, type name, base processing,
 * then the string precision cap. getDataTypeCreationSyntax works on a clone of the passed column
 * and falls back to the base class syntax whenever a step yields nothing.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.adapters.sdoadapter.relational.RelationalDSOAdapter;
import com.valmeto.adapters.typesystem.relational.MySQLTypeSystem;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.services.util.ConnectInfoUtil;
import com.valmeto.imf.utils.ObjectCloner;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.directmaps.util.DirectMapUtils;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.seed.odbc.ODBC;
import com.valmeto.metadata.seed.relational.RelationalConnectivity;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public final class SqlUtilODBC extends SqlUtilNative {
	
	/**
	 * Codes used only as keys in mapSQLTypeToDT, beside the inherited ones; the three wide
	 * character codes select the national character types.
	 */
	private final static short SQL_WCHAR = (short) -8;
	private final static short SQL_WVARCHAR = (short) -9;
	private final static short SQL_WLONGVARCHAR = (short) -10;
	/**
	 * Each interval code maps to varcharDT with precision and scale both forced to 0, so interval
	 * columns are typed as varchar.
	 */
	private final static short TER_SQL_INTERVAL_YEAR = (short) 101;  
	private final static short TER_SQL_INTERVAL_MONTH = (short) 102;    
	private final static short TER_SQL_INTERVAL_DAY = (short) 103;   
	private final static short TER_SQL_INTERVAL_HOUR = (short) 104;    
	private final static short TER_SQL_INTERVAL_MINUTE = (short) 105;    
	private final static short TER_SQL_INTERVAL_SECOND = (short) 106;
	private final static short TER_SQL_INTERVAL_YEAR_TO_MONTH = (short) 107;
	private final static short TER_SQL_INTERVAL_DAY_TO_HOUR = (short) 108;
	private final static short TER_SQL_INTERVAL_DAY_TO_MINUTE = (short) 109; 
	private final static short TER_SQL_INTERVAL_DAY_TO_SECOND = (short) 110;
	private final static short TER_SQL_INTERVAL_HOUR_TO_MINUTE = (short) 111;
	private final static short TER_SQL_INTERVAL_HOUR_TO_SECOND = (short) 112;
	private final static short TER_SQL_INTERVAL_MINUTE_TO_SECOND = (short) 113;
	/**
	 * Mapped to varbinaryDT below, the same target the SQL Server override gives the hierarchyid
	 * type name.
	 */
	private final static short SQLSERVER_HIERID = (short) -150;
	/**
	 * Mapping SQL types to a data type.
	 */
	private Map<Short, SqlUtil.DTMap> mapSQLTypeToDT = new HashMap<Short, SqlUtil.DTMap>();
	
	
	/**
	 * The constructor of this class.
	 */
	public SqlUtilODBC(ServiceInfo info, RelationalConnection relationalConnection) {
		super(info, relationalConnection);
		
		// These inherited codes must be assigned before the puts below, because their values
		// become the map keys; each one overwrites whatever the base constructor set.
		SQL_CHAR = (short) 1;
		SQL_NUMERIC = (short) 2;
		SQL_DECIMAL = (short) 3;
		SQL_INTEGER = (short) 4;
		SQL_SMALLINT = (short) 5;
		SQL_FLOAT = (short) 6;
		SQL_REAL = (short) 7;
		SQL_DOUBLE = (short) 8;
		SQL_DATE = (short) 9;
		SQL_TIME = (short) 10;
		SQL_TIMESTAMP = (short) 11;
		SQL_VARCHAR = (short) 12;
		SQL_LONGVARCHAR = (short) -1;
		SQL_BINARY = (short) -2;
		SQL_VARBINARY = (short) -3;
		SQL_LONGVARBINARY = (short) -4;
		SQL_BIGINT = (short) -5;
		SQL_TINYINT = (short) -6;
		SQL_BIT = (short) -7;
		
		// initializing the instance of this class
	
    	mapSQLTypeToDT.put(SQL_CHAR, new SqlUtil.DTMap(ODBC.charDT));
    	mapSQLTypeToDT.put(SQL_VARCHAR, new SqlUtil.DTMap(ODBC.varcharDT));
    	mapSQLTypeToDT.put(SQL_LONGVARCHAR, new SqlUtil.DTMap(ODBC.longvarcharDT));
    	mapSQLTypeToDT.put(SQL_DECIMAL, new SqlUtil.DTMap(ODBC.decimalDT));
    	mapSQLTypeToDT.put(SQL_NUMERIC, new SqlUtil.DTMap(ODBC.numericDT));
    	mapSQLTypeToDT.put(SQL_BIT, new SqlUtil.DTMap(ODBC.bitDT));
    	mapSQLTypeToDT.put(SQL_TINYINT, new SqlUtil.DTMap(ODBC.tinyintDT));
    	mapSQLTypeToDT.put(SQL_SMALLINT, new SqlUtil.DTMap(ODBC.smallintDT));
    	mapSQLTypeToDT.put(SQL_INTEGER, new SqlUtil.DTMap(ODBC.integerDT));
    	// Entries given a precision and scale force those values onto the column, because
    	// setDataType copies any value that is not -1. For example, a BIGINT column always leaves
    	// this step at precision 19, scale 0, whatever the driver reported.
    	mapSQLTypeToDT.put(SQL_BIGINT, new SqlUtil.DTMap(ODBC.bigintDT, 19, 0));
    	mapSQLTypeToDT.put(SQL_REAL, new SqlUtil.DTMap(ODBC.realDT, 7, 0));
    	mapSQLTypeToDT.put(SQL_FLOAT, new SqlUtil.DTMap(ODBC.floatDT, 15, 0));
    	mapSQLTypeToDT.put(SQL_DOUBLE, new SqlUtil.DTMap(ODBC.doubleDT, 15, 0));
    	mapSQLTypeToDT.put(SQL_BINARY, new SqlUtil.DTMap(ODBC.binaryDT));
    	mapSQLTypeToDT.put(SQL_VARBINARY, new SqlUtil.DTMap(ODBC.varbinaryDT));
    	mapSQLTypeToDT.put(SQL_LONGVARBINARY, new SqlUtil.DTMap(ODBC.longVarbinaryDT));
    	mapSQLTypeToDT.put(SQL_DATE, new SqlUtil.DTMap(ODBC.dateDT));
    	mapSQLTypeToDT.put(SQL_TIME, new SqlUtil.DTMap(ODBC.timeDT, 8, 0));
    	// Timestamp columns are fixed at precision 29 and scale 9 by this entry.
    	mapSQLTypeToDT.put(SQL_TIMESTAMP, new SqlUtil.DTMap(ODBC.timestampDT, 29, 9));
	    mapSQLTypeToDT.put(SQL_WCHAR, new SqlUtil.DTMap(ODBC.ncharDT));
	    mapSQLTypeToDT.put(SQL_WVARCHAR, new SqlUtil.DTMap(ODBC.nvarcharDT));
    	mapSQLTypeToDT.put(SQL_WLONGVARCHAR, new SqlUtil.DTMap(ODBC.nlongVarcharDT));
    //Interval data type codes
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_YEAR, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_MONTH, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_DAY, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_HOUR, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_MINUTE, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_SECOND, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_YEAR_TO_MONTH, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_DAY_TO_HOUR, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_DAY_TO_MINUTE, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_DAY_TO_SECOND, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_HOUR_TO_MINUTE, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_HOUR_TO_SECOND, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(TER_SQL_INTERVAL_MINUTE_TO_SECOND, new SqlUtil.DTMap(ODBC.varcharDT, 0, 0));
	    mapSQLTypeToDT.put(SQLSERVER_HIERID, new SqlUtil.DTMap(ODBC.varbinaryDT));
	}
	//Map to store DBMSName to ResourceType, add new DBMS resource name here
	private static Map<String, String> mapDBNameToResourceName = new HashMap<String, String>();
	static {
		 // Keys are upper case because getDataTypeCreationSyntax upper-cases the DBMS name before
		 // the lookup; a name missing here makes that method use the base class syntax.
		 mapDBNameToResourceName.put("DB2","DB2");
		 mapDBNameToResourceName.put("MYSQL","MYSQL");
		 mapDBNameToResourceName.put("ORACLE","ORACLE");
		 mapDBNameToResourceName.put("SYBASE","SYBASE");
		 mapDBNameToResourceName.put("TERADATA","TERADATA");
	}
	
    /**
     * a DBMS specific mapping, which has higher priority.
     */
    private static Map<String, SqlUtil.DTMap> mysqloverrideDT = new HashMap<String, SqlUtil.DTMap>();
    
    static {
        // Used only when the DBMS name is MySQL. The first three keys are ODBC type names, so char
        // types already mapped become national types. The unsigned keys match the driver-reported
        // type name and widen to a larger signed type: tinyint unsigned becomes smallint(5,0), and
        // bigint unsigned becomes decimal(20,0).
        mysqloverrideDT.put(ODBC.charDT.getName(), new SqlUtil.DTMap(ODBC.ncharDT));
        mysqloverrideDT.put(ODBC.varcharDT.getName(), new SqlUtil.DTMap(ODBC.nvarcharDT));
        mysqloverrideDT.put(ODBC.longvarcharDT.getName(),
                new SqlUtil.DTMap(
                		ODBC.nlongVarcharDT ));
        mysqloverrideDT.put("bigint unsigned",
                new SqlUtil.DTMap(ODBC.decimalDT, 20, 0));
        mysqloverrideDT.put("integer unsigned",
                new SqlUtil.DTMap(ODBC.bigintDT, 19, 0));
        mysqloverrideDT.put("mediumint unsigned", new SqlUtil.DTMap(
        		ODBC.integerDT, 10, 0));
        mysqloverrideDT.put("smallint unsigned", new SqlUtil.DTMap(
        		ODBC.integerDT, 10, 0));
        mysqloverrideDT.put("tinyint unsigned", new SqlUtil.DTMap(
        		ODBC.smallintDT, 5, 0));
    }
    
    private static Map<String, SqlUtil.DTMap> sqlserveroverrideDT = new HashMap<String, SqlUtil.DTMap>();
    
    static {
        // Keyed only by the reported type name. These date and time types become nvarchar with a
        // fixed length and scale 0; for example, datetime2 becomes nvarchar(27).
        sqlserveroverrideDT.put("date", new SqlUtil.DTMap(
        		ODBC.nvarcharDT, 10, 0));
        sqlserveroverrideDT.put("datetime2", new SqlUtil.DTMap(
        		ODBC.nvarcharDT, 27, 0));
        sqlserveroverrideDT.put("datetimeoffset", new SqlUtil.DTMap(
        		ODBC.nvarcharDT, 34, 0));
        //SQL Server hierarchyid to varbinary
        sqlserveroverrideDT.put("hierarchyid",
                new SqlUtil.DTMap(
                		ODBC.varbinaryDT ));
        sqlserveroverrideDT.put("time", new SqlUtil.DTMap(
        		ODBC.nvarcharDT, 16, 0));
    }

    
    /**
     * @see com.valmeto.ics.adapters.relational.sqlutil.SqlUtil#setDataType
     * (com.valmeto.ics.adapters.relational.sqlutil.SqlUtil.SQLColumn,
     * com.valmeto.metadata.services.ics.service.ObjectAttributes)
     */
    @Override
    public void setDataType(SQLColumn sqlColumn, ObjectAttributes fillMode)
            throws SQLException {
        LOGGER.debug("Entry setDataType: Columns name=" +
                sqlColumn.getColumnName() + ", type name=" +
                sqlColumn.getTypeName() + ", ODBC type=" + sqlColumn.getType() +
                ", precision=" + sqlColumn.getPrecision() + ", scale=" +
                sqlColumn.getScale());
        // map the ODBC type to the data type and get the DBMS specific metadata
        SqlUtil.DTMap dtMap = mapSQLTypeToDT.get(sqlColumn.getType());
        
        DataType dataType = null;
        if (dtMap != null) {
            // A precision or scale of -1 in a DTMap means the reported value is kept.
            dataType = dtMap.getDataType();

            if (dtMap.getPrecision() != -1) {
                sqlColumn.setPrecision(dtMap.getPrecision());
            }
            if (dtMap.getScale() != -1) {
            	sqlColumn.setScale(dtMap.getScale());
            }
            
        }

        // Reached for any code missing from mapSQLTypeToDT. An unlisted code yields varchar with
        // precision 0 and scale 0, and that 0 is not changed by the negative-precision check that
        // follows.
        if (dataType == null) {
            dataType = ODBC.varcharDT;
            sqlColumn.setPrecision(0L);
            sqlColumn.setScale(0);
        }

        // Handle negative precision
        if (sqlColumn.getPrecision() < 0L) {
            // Negative precision, whether reported by the driver or left by a map entry, becomes
            // DEFAULT_LOB_PRECISION. This happens before the DBMS overrides, so an override that
            // sets its own precision still wins.
            sqlColumn.setPrecision(DEFAULT_LOB_PRECISION);
        }

        // The DBMS name is matched ignoring case. The override is looked up first by the mapped
        // ODBC type name, then by the reported type name. For example, a tinyint unsigned column
        // reported with the TINYINT code first gets tinyintDT; if that name is not a key, the
        // reported name gives smallintDT with precision 5, scale 0.
        if (m_RelationalConnection.getDBMSName().compareToIgnoreCase(
                "MYSQL") == 0) {
            SqlUtil.DTMap dtMySQLMap = mysqloverrideDT.get(dataType.getName());
            if (dtMySQLMap == null) {
                dtMySQLMap = mysqloverrideDT.get(sqlColumn.getTypeName());
            }

            if (dtMySQLMap != null) {
                dataType = dtMySQLMap.getDataType();

                if (dtMySQLMap.getPrecision() != -1) {
                    sqlColumn.setPrecision(dtMySQLMap
                            .getPrecision());
                }
                if (dtMySQLMap.getScale() != -1) {
                	sqlColumn.setScale(dtMySQLMap.getScale());
                }
            }

            // MySQL year type
            if ((dataType == ODBC.dateDT && sqlColumn
                    .getTypeName().equalsIgnoreCase("year"))) {
                // Runs after the override, so a MySQL year column reported with the date code ends
                // as varchar(4) with scale 0.
                dataType = ODBC.varcharDT;
                sqlColumn.setPrecision(4L);
                sqlColumn.setScale(0);
            }
        }

        // The lookup uses only the reported type name, which is still the driver's name here
        // because setTypeName runs later. For example, datetime2 reported with the timestamp code
        // gets 29,9 from the base map, then becomes nvarchar with precision 27 and scale 0.
        if (m_RelationalConnection.getDBMSName().compareToIgnoreCase(
                "SQL Server") == 0) {
            SqlUtil.DTMap dtSQLServerMap = sqlserveroverrideDT.get(sqlColumn
                    .getTypeName());
            if (dtSQLServerMap != null) {
                dataType = dtSQLServerMap.getDataType();

                if (dtSQLServerMap.getPrecision() != -1) {
                    sqlColumn.setPrecision(dtSQLServerMap
                            .getPrecision());
                }
                if (dtSQLServerMap.getScale() != -1) {
                	sqlColumn.setScale(dtSQLServerMap.getScale());
                }
            }
        }

        // set the ODBC native type name.
        sqlColumn.setTypeName(dataType.getName());
        // Base processing sees the ODBC type name set just above, not the name the driver
        // reported.
        super.setDataType(sqlColumn, fillMode);
        // Runs after super.setDataType so the cap applies to the final character type; any
        // character or national character column reported at or above MAX_STRING_PRECISION is
        // clamped to exactly MAX_STRING_PRECISION.
        if((sqlColumn.getDataType() == ODBC.charDT||
        		sqlColumn.getDataType() == ODBC.varcharDT ||
        		sqlColumn.getDataType() == ODBC.longvarcharDT ||
        		sqlColumn.getDataType() == ODBC.ncharDT ||
        		sqlColumn.getDataType() == ODBC.nvarcharDT ||
        		sqlColumn.getDataType() == ODBC.nlongVarcharDT) 
        		&& sqlColumn.getPrecision() >= MAX_STRING_PRECISION){
        	sqlColumn.setPrecision(MAX_STRING_PRECISION);
        }
        
        LOGGER.debug("Exit setDataType: Columns name=" +
                sqlColumn.getColumnName() + ", type=" + sqlColumn.getTypeName() +
                ", precision=" + sqlColumn.getPrecision() + ", scale=" +
                sqlColumn.getScale());
    }    
    /**
     * @see com.valmeto.ics.adapters.relational.sqlutil.SqlUtil#getDataTypeCreationSyntax(com.valmeto.metadata.relational.datarecord.Column)
     */
    @Override
    public String getDataTypeCreationSyntax(Column column) {
    	// A null or empty resource type means the DBMS is not one listed in
    	// mapDBNameToResourceName, so the base syntax is returned.
    	String resourceType = mapDBNameToResourceName.get(m_RelationalConnection.getDBMSName().toUpperCase());
    	
    	if (resourceType == null || resourceType.isEmpty()){
    		return super.getDataTypeCreationSyntax(column);
    	}
    	else{
    		//get the typesystem by resource type
    		TypeSystem nativeTS = RelationalConnectivity.getConnectivityTypeUtils().getTypeSystemByResourceType(resourceType);
    		if (resourceType == "MYSQL"){
    			// When the resource type is the MYSQL entry, MySQLTypeSystem.typesystem replaces
    			// the type system found by resource type.
    			nativeTS = MySQLTypeSystem.typesystem;
    		}
    		if (nativeTS == null){
    			return super.getDataTypeCreationSyntax(column);
    		}
    		//get a new SqlUtil instance for the resource type
        	ServiceInfo serviceInfo = (ServiceInfo) ServiceInfo.ICLASS.create();
        	JDBCConnectInfo jdbcConnectInfo = (JDBCConnectInfo) JDBCConnectInfo.ICLASS.create();
			ConnectInfoUtil.setResourceType(jdbcConnectInfo, resourceType);
        	serviceInfo.setConnectInfo(jdbcConnectInfo);
        	SqlUtil sqlUtil = SqlUtil.createInstance(serviceInfo, null);
        	if (sqlUtil == null){
        		return super.getDataTypeCreationSyntax(column);
        	}
        	//clone the column which has DataType
        	ObjectCloner objectClonerInstance = new ObjectCloner();
        	// The clone keeps the caller's column at its ODBC type, precision and scale while the
        	// native values are set on the copy.
        	Column nativeColumn = (Column) objectClonerInstance.clone(column);
        	if (nativeColumn == null){
        		return super.getDataTypeCreationSyntax(column);
        	}
        	//get the corresponding data type
        	DataType nativeType = DirectMapUtils.INSTANCE.findBestDataType(ODBC.typesystem,(DataType) column.getType(), nativeTS);
        	// The native type is chosen from the original column's ODBC type; if no type matches,
        	// the base syntax is used.
        	if (nativeType == null){
        		return super.getDataTypeCreationSyntax(column);
        	}
        	nativeColumn.setType(nativeType);
        	// Precision and scale are read from the original column and adjusted to what the
        	// native type accepts before they are placed on the clone.
        	RelationalDSOAdapter.PrecisionScale precsScale = RelationalDSOAdapter.getValidPrecisionScale(
        			nativeType, column.getPrecision(), column.getScale());
        	nativeColumn.setPrecision(precsScale.getPrecision());
        	nativeColumn.setScale(precsScale.getScale());
        	//this is to generate the DB specific modifiers in the database syntax
        	return sqlUtil.getDataTypeCreationSyntax(nativeColumn);
    	}    	
    }
    
    /**
     * @see com.valmeto.ics.adapters.relational.sqlutil.SqlUtil#getActualDataType
     * (com.valmeto.metadata.common.typesystem.DataType, long, long)
     */
    @Override
    public DataType getActualDataType(DataType dt, long precision, long scale) {
        // Delegates unchanged, so the ODBC class makes the same choice as its base class.
        return super.getActualDataType(dt, precision, scale);
    }
}

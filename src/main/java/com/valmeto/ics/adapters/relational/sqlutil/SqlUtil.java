/*
 * Translates metadata requests into JDBC catalog calls and SQL text for relational data stores.
 * createInstance picks a data-store-specific subclass, an SDK-adapter-backed subclass, or this
 * base class from the service's connect info. Each instance keeps the ServiceInfo, the
 * RelationalConnection with its JDBC Connection, and the JDBC connect info built at construction.
 * Schema, table, column and key lookups pass names to schema or catalog arguments according to the
 * connection's isSchemaSupported/isCatalogSupported flags, and return results wrapped in
 * RelationalResultSet. Query rows are copied into SQLValue holders that the static getXxxValue
 * accessors unpack; SQL errors become RuntimeException through handleSQLException.
 */
package com.valmeto.ics.adapters.relational.sqlutil;

import com.valmeto.adapter.sdk.relationalsdk.extensionpointmgr.MetadataAdapterManager;
import com.valmeto.adapter.sdk.relationalsdk.extensionpointmgr.RelationalExtensionptMgr;
import com.valmeto.extensions.sdkconnectinfo.utils.SDKConnectInfoUtil;
import com.valmeto.ics.adapters.relational.ObjectFactory;
import com.valmeto.ics.adapters.relational.RelMsg;
import com.valmeto.ics.adapters.relational.RelationalAdapter;
import com.valmeto.ics.adapters.relational.RelationalUtil;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSetJDBC;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSetMetaData;
import com.valmeto.ics.adapters.relational.get.Get;
import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.util.XPathSearchQueryMatcher;
import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.common.types.StringValue;
import com.valmeto.metadata.common.types.Value;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.StorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.DecimalStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.FloatStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.GregorianTimeStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.IntegerStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.MachineIntegerStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.ScientificDecimalStorageSemantic;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.ForeignKey;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.relational.datarecord.TableTypeEnum;
import com.valmeto.metadata.relational.datarecord.View;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;
import com.valmeto.sdk.adapter.relational.metadata.MetadataAdapter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The SqlUtil class that contains generic utility methods for all data stores.
 * This class can be extended for specific data stores to overload and optimize
 * common methods. The util class also contains the creation method where
 * the appropriate extension class is instantiated based on the data store type.
 */
public class SqlUtil {

    /**
     * Protected and static, so subclasses log through the same logger; escapeWildCards writes the
     * name before and after escaping at debug level.
     */
    protected static final Logger LOGGER = Logger.getLogger(SqlUtil.class);

	// Connection string prefix of the Oracle thin driver, which needs its own wildcard escaping
	private static final String ORACLE_THIN = "jdbc:oracle:thin";
	/**
	 * Static and overwritten by every createInstance(ServiceInfo, RelationalConnection) call, so
	 * all instances and threads see the manager fetched most recently; only the fallback branch
	 * for unrecognized data store types reads it.
	 */
	private static RelationalExtensionptMgr extnMgr = null;
	/**
	 * Assigned together with extnMgr on each createInstance call and used there to fetch the SDK
	 * MetadataAdapter for a registered connection type.
	 */
	private static MetadataAdapterManager metadataExtnMgr = null;

	/**
	 * Holds a type description: a type name or a DataType, plus precision, scale, character set
	 * and a supported flag. The setters are private, so values are fixed by whichever constructor
	 * is used. Fields a constructor does not set keep the Java defaults (null or 0).
	 */
	protected static class DTMap
	{
		private String typeName;
		private DataType dataType;
		private int precision;
		private int scale;
		private String characterSet;

        public String getTypeName() {
            return typeName;
        }

        private void setTypeName(String typeName) {
            this.typeName = typeName;
        }


        public DataType getDataType() {
            return dataType;
        }

        private void setDataType(DataType dataType) {
            this.dataType = dataType;
        }

        public int getPrecision() {
            return precision;
        }
        private void setPrecision(int precision) {
            this.precision = precision;
        }

        public int getScale() {
            return scale;
        }

        private void setScale(int scale) {
            this.scale = scale;
        }

        public String getCharacterSet() {
            return characterSet;
        }
        private void setCharacterSet(String characterSet) {
            this.characterSet = characterSet;
        }

        public boolean isSupported() {
            return supported;
        }

        private void setSupported(boolean supported) {
            this.supported = supported;
        }

	/**
	 * Starts true, so only the four-argument constructor can mark an entry as unsupported.
	 */
	private boolean supported = true;

		public DTMap(String type, int precision, int scale, boolean supported)
		{
			setTypeName (type);
			setPrecision (precision);
			setScale (scale);
			setSupported(supported);
		}

		public DTMap(String type, int precision, int scale)
		{
			setTypeName (type);
			setPrecision (precision);
			setScale (scale);
		}

		public DTMap(String type)
		{
			setTypeName (type);
		}

		public DTMap(String type, String characterSet)
		{
			setTypeName (type);
			setCharacterSet(characterSet);
		}

		public DTMap(DataType dataType, int precision, int scale)
		{
			setDataType (dataType);
			setPrecision (precision);
			setScale (scale);
		}
		/**
		 * Uses -1 for precision and scale, which keeps "not given" apart from the 0 that the
		 * String-only constructors leave in those fields.
		 */
		public DTMap(DataType dataType)
		{
			setDataType (dataType);
			setPrecision (-1);
			setScale (-1);
		}
	}


	protected boolean bFetchUDTCache = true;
    // cache of user defined types
    protected Map <String, DTMap> udtCacheMap = new HashMap<String,DTMap>();
	/**
	 * Set, together with m_Connection, only when the constructor receives a non-null connection.
	 * Otherwise both stay null, and methods that reach getRelationalConnection() or m_Connection
	 * cannot be used on that instance.
	 */
	protected RelationalConnection m_RelationalConnection;
	protected Connection m_Connection;
	protected ServiceInfo m_info;
	/**
	 * Built from m_info's connect info by both ServiceInfo constructors, even when no connection
	 * is given; escapeWildCards reads its connection string.
	 */
	protected JDBCConnectInfo m_ConnectInfo;
	/**
	 * Set to true by the two-argument constructor; the three-argument constructor takes it from
	 * the caller. The no-argument constructor leaves it false.
	 */
	protected boolean isJDBC;

	//data store types

	public static final String DB2 = "DB2";
	public static final String MYSQL = "MYSQL";
	public static final String ORACLE = "ORACLE";
	public static final String SQLSERVER = "SQL Server";
	public static final String SYBASE = "SYBASE";
	public static final String TERADATA = "TERADATA";
	/**
	 * Returned as the schema name by getSchemaName, getPKSchemaName and getFKSchemaName when the
	 * connection supports neither schemas nor catalogs, so all records of such a store fall under
	 * this one name.
	 */
	public static final String DEFAULT = "DEFAULT";

	//column names for table metadata
	public static final String TABLE_CAT = "TABLE_CAT";
	public static final String TABLE_SCHEM = "TABLE_SCHEM";
	public static final String TABLE_NAME = "TABLE_NAME";
	public static final String TABLE_TYPE = "TABLE_TYPE";
	public static final String REMARKS = "REMARKS";

	//column names for column metadata
	public static final String COLUMN_NAME = "COLUMN_NAME";
	public static final String TYPE_NAME = "TYPE_NAME";
	public static final String DATA_TYPE = "DATA_TYPE";
	public static final String COLUMN_SIZE = "COLUMN_SIZE";
	public static final String DECIMAL_DIGITS = "DECIMAL_DIGITS";
	public static final String COLUMN_DEF = "COLUMN_DEF";
	public static final String NULLABLE = "NULLABLE";
	public static final String IS_NULLABLE = "IS_NULLABLE";
	public static final String CHAR_OCTET_LENGTH = "CHAR_OCTET_LENGTH";
	public static final String ORDINAL_POSITION = "ORDINAL_POSITION";
	public static final String NUM_PREC_RADIX = "NUM_PREC_RADIX";
	public static final String SQL_DATA_TYPE = "SQL_DATA_TYPE";
	public static final String SQL_DATETIME_SUB = "SQL_DATETIME_SUB";

	//column names for primary key metadata
	public static final String KEY_SEQ = "KEY_SEQ";
	/**
	 * Read through the overridable getPKName, so a subclass can take the referenced key name from
	 * another column.
	 */
	public static final String PK_NAME = "PK_NAME";

	//column names for foreign key metadata
	public static final String FK_NAME = "FK_NAME";
	public static final String PKTABLE_CAT = "PKTABLE_CAT";
	public static final String PKTABLE_SCHEM = "PKTABLE_SCHEM";
	public static final String PKTABLE_NAME = "PKTABLE_NAME";
	public static final String PKCOLUMN_NAME = "PKCOLUMN_NAME";
	public static final String FKTABLE_CAT = "FKTABLE_CAT";
	public static final String FKTABLE_SCHEM = "FKTABLE_SCHEM";
	public static final String FKTABLE_NAME = "FKTABLE_NAME";
	public static final String FKCOLUMN_NAME = "FKCOLUMN_NAME";
	public static final String UPDATE_RULE = "UPDATE_RULE";
	public static final String DELETE_RULE = "DELETE_RULE";

	/**
	 * Carries a name or name pattern for the metadata lookups, plus a flag that records whether
	 * wildcard conversion changed it. The three-argument constructor escapes LIKE metacharacters
	 * through the given SqlUtil, but only when that util's escapeWildCards() returns true, which
	 * the base class never does.
	 */
	public static class SQLQualifier
	{
		public SQLQualifier() {
		}
		
		public SQLQualifier(String aName) {
			name = aName;
		}
		
		public SQLQualifier(String aName, SqlUtil aUtil) throws SQLException {
			name = aName;
			if ( aUtil.escapeWildCards() )
				aUtil.escapeWildCards(this);
		}
		
		private String name  = null;
		/**
		 * Set to true only by convertExpressionToSqlExpression(SQLQualifier) when a '*' or '?' was
		 * replaced, or directly by setWildCard. No constructor sets it.
		 */
		private boolean wildCard = false;

		public void setName(String name) {
			this.name = name;
		}
		public void setWildCard(boolean wildCard) {
			this.wildCard = wildCard;
		}
		public String getName() {
			return name;
		}
		public boolean hasWildCard() {
			return wildCard;
		}
	}

	public static final String TABLETYPE_TABLE = "TABLE";
	public static final String TABLETYPE_VIEW = "VIEW";
	public static final String TABLETYPE_SYSTEMTABLE = "SYSTEM TABLE";
	public static final String TABLETYPE_ALIAS = "ALIAS";
	public static final String TABLETYPE_SYNONYM = "SYNONYM";

	/**
	 * Mutable description of one column, filled either field by field from catalog rows or from a
	 * Column model object. setDataType(SQLColumn, ObjectAttributes) later clamps its precision and
	 * scale and fills dataType.
	 */
	public static class SQLColumn
	{
    	public SQLColumn()
    	{
    	}
    	
    	public SQLColumn(String aSchemaName, String aTableName, String aColumnName, String aTypeName, 
    			   DataType datatype, long aPrecision, int aScale, boolean aNullable, String aDefaultValue, boolean aDefaultable)
    	{
    		schemaName	 = aSchemaName;
    		tableName	 = aTableName;
    		columnName	 = aColumnName;
    		typeName	 = aTypeName;
    		dataType	 = datatype;
    		precision 	 = aPrecision;
	    	scale		 = aScale;
	    	nullable	 = aNullable;
	    	defaultValue = aDefaultValue;
	    	defaultable  = aDefaultable;
    	}
    	
    	/**
    	 * Leaves schema and table name null. A non-null default value is read through a
    	 * StringValue cast and its literal becomes defaultValue. defaultable is true exactly when
    	 * a default literal was obtained.
    	 */
    	public SQLColumn (Column aColumnMO)
    	{
    		columnName = aColumnMO.getName();
    		typeName   = aColumnMO.getType().getName();
    		dataType   = (DataType)aColumnMO.getType();
    		precision  = aColumnMO.getPrecision();
    		scale	   = aColumnMO.getScale();
    		nullable   = aColumnMO.isNullable();
    		Value value = aColumnMO.getDefaultValue();
    		if (value != null)
    			defaultValue = ((StringValue)value).getValueLiteral();
    		defaultable = (defaultValue != null);
    	}
    	
        private String 	schemaName	 	= null;
        private String    tableName	 	= null;
        private String 	columnName	 	= null;
        private String 	typeName	 	= null;
        /**
         * JDBC type code. Neither constructor sets it, so it stays 0 until setType is called.
         */
        private short	type		 	= 0;
        private DataType 	dataType	 	= null;
        private long 	precision	 	= 0;
        private int 	scale	 	    = 0;
        private boolean 	nullable	 	= false;
        private String 	defaultValue 	= null;
        private boolean 	defaultable	 	= false;
        /**
         * Defaults to true, so a column counts as supported unless setSupported(false) is called.
         */
        private boolean 	supported	 	= true;

        public void	setSchemaName(String schemaName) {
            this.schemaName = schemaName;
        }
        public void	setTableName(String tableName)  {
            this.tableName = tableName;
        }
        public void	setColumnName(String columnName){
            this.columnName = columnName;
        }
        public void	setTypeName(String typeName)	{
            this.typeName = typeName;
        }
        public void	setType(short type)				{
            this.type = type;
        }
        public void setDataType (DataType dataType)  {
            this.dataType = dataType;
        }
        public void	setPrecision(long precision)	{
            this.precision = precision;
        }
        public void	setScale(int scale)				{
            this.scale = scale;
        }
        public void	setNullable(boolean nullable)	{
            this.nullable = nullable;
        }
        public void	setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }
        public void	setDefaultable(boolean defaultable) {
            this.defaultable = defaultable;
        }
       	public void setSupported(boolean supported)		{
            this.supported = supported;
        }
        
        public String 	getSchemaName()				{
            return schemaName;
        }
        public String    getTableName()				{
            return tableName;
        }
        public String 	getColumnName()				{
            return columnName;
        }
        public String 	getTypeName()				{
            return typeName;
        }
        public short	getType()					{
            return type;
        }
        public DataType 	getDataType()				{
            return dataType;
        }
        public long 	getPrecision()				{
            return precision;
        }
        public int 	    getScale()					{
            return scale;
        }
        public boolean 	isNullable()				{
            return nullable;
        }
        public String 	getDefaultValue()			{
            return defaultValue;
        }
        public boolean 	isDefaultable()				{
            return defaultable;
        }
       	public boolean 	isSupported()				{
            return supported;
        }
	}
	/**
	 * Pairs a JDBC type code with one column value, as created by writeColumnsToStream. The static
	 * getXxxValue helpers cast the value back, so callers must choose the accessor that matches
	 * the type. Integer, bigint, numeric, decimal and float values are BigDecimal; date and
	 * timestamp values are Timestamp; char and varchar values are String; binary values are
	 * whatever getBinary returned.
	 */
	public static class SQLValue
	{
		private int type;
		private Object value;
	
		public SQLValue(int aType, Object aValue)
		{
			type = aType;
			value = aValue;
		}
		
		public int getType() {
			return type;
		}
		public Object getValue() {
			return value;
		}
	}
	
	public static final String[] TABLETYPE_TABLES_ONLY = {TABLETYPE_TABLE};
    	/**
    	 * Returned by getTableTypes when there is no filter or the filter asks for
    	 * RelationalRecord. Callers receive this shared public array itself, not a copy.
    	 */
    	public static final String[] ALLTABLETYPES = {TABLETYPE_TABLE, TABLETYPE_VIEW, TABLETYPE_SYSTEMTABLE, TABLETYPE_ALIAS, TABLETYPE_SYNONYM };

	//SQL Types. default to jdbc types
    	public short SQL_CHAR					= Types.CHAR;
	/**
	 * Instance fields, neither static nor final, that start as the java.sql.Types codes.
	 * bindColumns and writeColumnsToStream compare column types against these fields, so a
	 * subclass that reassigns them changes which driver codes map to each binding.
	 */
	public short SQL_NUMERIC					= Types.NUMERIC;
	public short SQL_DECIMAL					= Types.DECIMAL;
	public short SQL_INTEGER					= Types.INTEGER;
	public short SQL_SMALLINT					= Types.SMALLINT;
	public short SQL_FLOAT					= Types.FLOAT;
	public short SQL_REAL						= Types.REAL;
	public short SQL_DOUBLE					= Types.DOUBLE;
	public short SQL_DATE						= Types.DATE;
	public short SQL_TIME						= Types.TIME;
	public short SQL_TIMESTAMP				= Types.TIMESTAMP;
	public short SQL_VARCHAR					= Types.VARCHAR;
	public short SQL_LONGVARCHAR			= Types.LONGVARCHAR;          
	public short SQL_BINARY					= Types.BINARY;          
	public short SQL_VARBINARY			= Types.VARBINARY;
	public short SQL_LONGVARBINARY	= Types.LONGVARBINARY;
	public short SQL_BIGINT					= Types.BIGINT;
	public short SQL_TINYINT				= Types.TINYINT;
	public short SQL_BIT						= Types.BIT;

	// max string precision: 100M
	public static final int MAX_STRING_PRECISION = 100 * 1024 * 1024;

	/**
	 * Substituted by setDataType(SQLColumn, ...) when a reported precision is Integer.MAX_VALUE or
	 * more, so a precision of 2147483647 becomes 4000.
	 */
	public static final int DEFAULT_LOB_PRECISION = 4000;

    /**
     * Leaves every field at its default: no ServiceInfo, no connection or connect info, and isJDBC
     * false.
     */
    public SqlUtil() {
    }
	
    /**
     * aInfo must be non-null, because its connect info is converted to JDBC connect info whether
     * or not a connection is given. With a null connection, only methods that do not reach the
     * connection are usable.
     */
    public SqlUtil(ServiceInfo aInfo, RelationalConnection aConnection) {
	m_info = aInfo;
       if ( aConnection != null )
       {
         m_RelationalConnection = aConnection;
	  m_Connection = aConnection.getJDBCConnection();
       }
       m_ConnectInfo = SDKConnectInfoUtil.getJDBCConnectInfo(m_info.getConnectInfo());
	  isJDBC = true;
    }

    /**
     * Same as the two-argument constructor, except that isJDBCconnection reports the caller's
     * isjdbc instead of true.
     */
    public SqlUtil(ServiceInfo aInfo, RelationalConnection aConnection, boolean isjdbc) {
	m_info = aInfo;
       if ( aConnection != null )
       {
         m_RelationalConnection = aConnection;
	  m_Connection = aConnection.getJDBCConnection();
       }
       m_ConnectInfo = SDKConnectInfoUtil.getJDBCConnectInfo(m_info.getConnectInfo());
	  isJDBC = isjdbc;
    }

    public boolean isJDBCconnection()
    {
      return isJDBC;
    }

	// creates an instance without a connection
	public static SqlUtil createInstance(ServiceInfo aInfo)
	{
		// Passes a null connection, so the returned util has no RelationalConnection or JDBC
		// Connection; it suits only static helpers and methods such as getDataTypeCreationSyntax
		// that do not reach the connection.
		return createInstance(aInfo, null);
	}


	/**
	 * Uses the data store type when the connect info is a JDBCConnectInfo, and the generic
	 * connection type otherwise. The result can be null, which createInstance maps to the base
	 * class.
	 */
	private static String getDataStore(ServiceInfo aInfo)
	{
		ConnectInfo connectInfo = aInfo.getConnectInfo();
		String dataStore = null;
		if (connectInfo instanceof JDBCConnectInfo) {
			dataStore = ((JDBCConnectInfo)connectInfo).getDataStoreType();
		} else {
			dataStore = connectInfo.getConnectionType();
		}
		return dataStore;
	}
    
	/**
	 * Built-in names are matched first, case-insensitively; for example "sqlserver2005" yields
	 * SqlUtilSQLServer. For any other name, registered SDK relational connections are scanned for
	 * one whose connection meta class name equals the type, and the adapter's metadata connection
	 * method decides the class: JDBC gives SqlUtilHive for one fixed connect-info class name and
	 * SqlUtilSDK otherwise, while ODBC and INFASQL give SqlUtilSDKODBC. A null type, no
	 * registration, no matching adapter, or no extension manager all give plain SqlUtil.
	 */
	public static SqlUtil createInstance(ServiceInfo aInfo, RelationalConnection aConnection)
	{
		String dataStoreType;
		// Runs before the type checks, so the shared static managers are replaced even when a
		// built-in branch returns.
		extnMgr = RelationalExtensionptMgr.getInstance();
		metadataExtnMgr = MetadataAdapterManager.getInstance();
		dataStoreType = getDataStore(aInfo);
		if ( dataStoreType == null ) {
			return new SqlUtil (aInfo, aConnection);
            } else if (dataStoreType.equalsIgnoreCase("DB2")) {
                return new SqlUtilDB2(aInfo, aConnection);
            } else if (dataStoreType.equalsIgnoreCase("MYSQL")) {
                return new SqlUtilMySQL(aInfo, aConnection);
            } else if (dataStoreType.equalsIgnoreCase("ORACLE")) {
                return new SqlUtilOracle(aInfo, aConnection);
            } else if (dataStoreType.equalsIgnoreCase("SQLSERVER") ||
				dataStoreType.equalsIgnoreCase("SQLServer2005")) {
                return new SqlUtilSQLServer(aInfo, aConnection);
            } else if (dataStoreType.equalsIgnoreCase("SYBASE")) {
                return new SqlUtilSybase(aInfo, aConnection);
            } else if (dataStoreType.equalsIgnoreCase("TERADATA")) {
                return new SqlUtilTeradata(aInfo, aConnection);
		    // using ODBC
			} else if (dataStoreType.equalsIgnoreCase("ODBC")) {
				return new SqlUtilODBC(aInfo, aConnection);
		    } else {
			    // check for SDK adapter registration
			    if ( extnMgr != null)
			    {
				MetadataAdapter sdkAdapter = null;
				List<String> sdkAdpList = extnMgr.getRegisteredRelationalConnections();
				if (sdkAdpList != null)
				{
					for (String connID : sdkAdpList)
					{
						String connType = extnMgr.getConnectionMetaClassName(connID);
						// connType is dereferenced, so each registered ID must have a meta class
						// name. A name match ends the scan only when the adapter and its metadata
						// connection info are present and the method hits a returning case;
						// otherwise the loop moves on to later registrations.
						if (connType.equalsIgnoreCase(dataStoreType))
						{
						    sdkAdapter = metadataExtnMgr.getAdapterImplementation(dataStoreType);
						    if ((sdkAdapter != null) && (sdkAdapter.getMetadataConnectionInfo() != null))
							{
								// JDBC, ODBC and INFASQL each return. Any other method leaves the
								// switch without returning, and the scan continues.
								switch(sdkAdapter.getMetadataConnectionInfo().getMetadataConnMethod())
								{
									case JDBC:
									{
										if ( dataStoreType.equalsIgnoreCase("com.valmeto.adapter.Hive.HiveConnectInfo") ) {
											return new SqlUtilHive(aInfo, aConnection, sdkAdapter);
										} else {
											return new SqlUtilSDK(aInfo, aConnection, sdkAdapter);
										}
									}
									case ODBC:
									case INFASQL:
										return new SqlUtilSDKODBC(aInfo, aConnection, sdkAdapter);
								}
							}
						}
					}
				}
				
				return new SqlUtil (aInfo, aConnection);
		    }
			else {
			    return new SqlUtil (aInfo, aConnection);
			}
	    }
	}

	/**
	 * Maps user wildcards to SQL LIKE wildcards, '*' to '%' and '?' to '_'; for example "EMP*_?"
	 * becomes "EMP%__". '%' and '_' already in the input pass through unchanged and therefore also
	 * act as wildcards. A null expression throws NullPointerException.
	 */
	public static String convertExpressionToSqlExpression(String aExpression)
	{
		return aExpression.replaceAll("[*]", "%").replaceAll("[?]", "_");
	}
	
	public static void convertExpressionToSqlExpression(SQLQualifier qualifierName)
	{
		// The original name is copied before it is rewritten, so the flag is set only when at
		// least one '*' or '?' was replaced. A name such as "A%" leaves the flag as it was.
		SQLQualifier origQN = new SQLQualifier(qualifierName.getName());
		qualifierName.setName(qualifierName.getName().replaceAll("[*]", "%").replaceAll("[?]", "_"));
		
		if ( !origQN.getName().equals(qualifierName.getName()) )
			qualifierName.setWildCard(true);
	}
	
	/**
	 * Turns the same wildcards into a Java regular expression, '*' to ".*" and '?' to "."; for
	 * example "SYS*" gives "SYS.*". Other regex metacharacters in the input are left as they are,
	 * and null returns null.
	 */
	public static String convertSchemaExpressionToRegularExpression(String aExpression)
	{
		if (aExpression == null)
			return null;
		else
			return aExpression.replaceAll("[*]", ".*").replaceAll("[?]", ".");
	}

	/**
	 * Escapes LIKE metacharacters so that the name matches literally. When the connection string
	 * starts with ORACLE_THIN, the escape string comes from the driver's DatabaseMetaData, which
	 * needs m_Connection. Otherwise a backslash is put before each '_' and '%'. m_ConnectInfo must
	 * be set in both cases.
	 */
	public void escapeWildCards(SQLQualifier qualifierName) throws SQLException
	{
		LOGGER.debug ("Enter=" + qualifierName.getName());
		if (m_ConnectInfo.getConnectionString().startsWith (ORACLE_THIN)) {
			// Oracle escape
			String searchStringEscape = m_Connection.getMetaData().getSearchStringEscape();

			// Rewrites escape characters already in the name before any are added, so the escapes
			// inserted for '_' and '%' in the next steps are not themselves rewritten.
			if (qualifierName.getName().contains(searchStringEscape))
				qualifierName.setName(qualifierName.getName().replaceAll("[" + searchStringEscape + "]", 
										searchStringEscape + searchStringEscape));

			if (qualifierName.getName().contains("_"))
				qualifierName.setName(qualifierName.getName().replaceAll("[_]", 
										searchStringEscape + "_"));

			if (qualifierName.getName().contains("%"))
				qualifierName.setName(qualifierName.getName().replaceAll("[%]", 
										searchStringEscape + "%"));
		} else {
			// The Java literal yields the regex replacement \\_, which inserts one literal
			// backslash; for example "A_B%" becomes "A\_B\%".
			if (qualifierName.getName().contains("_"))
				qualifierName.setName(qualifierName.getName().replaceAll("[_]", "\\\\_"));

			if (qualifierName.getName().contains("%"))
				qualifierName.setName(qualifierName.getName().replaceAll("[%]", "\\\\%"));
		}
		LOGGER.debug ("Exit=" + qualifierName.getName());
	}
	
	/**
	 * Builds the JDBC driver properties "user" and "password". For data store types other than
	 * SQLSERVER and SQLServer2005, a user name equal, ignoring case, to the literal on the next
	 * line sets isTrustedConnection and leaves the properties empty; for those two types,
	 * credentials are always added. The data store type must be non-null, and Properties rejects a
	 * null user name or password when they are added.
	 */
	public static Properties convertConnectInfoToProperties(JDBCConnectInfo aConnectInfo)
	{
		Properties properties = new Properties();

		boolean isTrustedConnection = false;
		String dataStoreType = aConnectInfo.getDataStoreType();
		if ( !(dataStoreType.equalsIgnoreCase("SQLSERVER") || 
			   dataStoreType.equalsIgnoreCase("SQLServer2005")) )
		{
			if (aConnectInfo.getUserName().equalsIgnoreCase("pmnulluser")) isTrustedConnection = true;
		}

		if (!isTrustedConnection) {
			properties.put("user", aConnectInfo.getUserName());
			properties.put("password", aConnectInfo.getPassword());
		}
		return properties;
	}
	
	/**
	 * Null options mean no filter, and therefore every table type. Non-null options are cast to
	 * CommonOptions and their filter to XPathSearchQuery, so both must have those types.
	 */
	public static String[] getTableTypes(Options options) {
		XPathSearchQuery query = null;
		
		if (options !=null) {
			CommonOptions commonOptions = (CommonOptions) options;
			query = (XPathSearchQuery)commonOptions.getFilter();
		}
		return getTableTypes(query);
	}

	/**
	 * With no query, or a query that matches RelationalRecord, returns every type. Otherwise the
	 * same three tests run twice, first to size the array and then to fill it, so the counts and
	 * the writes stay in step. Table adds TABLE and SYSTEM TABLE, View adds VIEW, and Synonym adds
	 * SYNONYM and ALIAS. A query matching Table and View yields {TABLE, SYSTEM TABLE, VIEW}; a
	 * query matching none yields an empty array.
	 */
	public static String[] getTableTypes(XPathSearchQuery query) {
		if ( (query != null) && !XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_RELATIONALRECORD) )
		{
			int arraySize = 0;
			if ( XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_TABLE) )
				arraySize += 2;
			if ( XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_VIEW) )
				arraySize += 1;
			if ( XPathSearchQueryMatcher.matchesType(query, "Synonym") )
				arraySize += 2;
			String[] tableTypes = new String[arraySize];
			int pos = 0;
			if ( XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_TABLE) )
			{
				tableTypes[pos] = TABLETYPE_TABLE;
				pos++;
				tableTypes[pos] = TABLETYPE_SYSTEMTABLE;
			    pos++;
			}
			if ( XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_VIEW) )
			{
				tableTypes[pos] = TABLETYPE_VIEW;
				pos++;
			}
			if ( XPathSearchQueryMatcher.matchesType(query, "Synonym") )
			{
				tableTypes[pos] = TABLETYPE_SYNONYM;
				pos++;
				tableTypes[pos] = TABLETYPE_ALIAS;
				pos++;
			}
			
			return tableTypes;
		} 
		else {
                    return ALLTABLETYPES;
		}
	}
	
	/**
	 * Views map to VIEW, and every other record is cast to Table. A Table whose type is SYNONYM
	 * gives SYNONYM; all other tables give TABLE.
	 */
	public static String getTableType(RelationalRecord rr) {

		if (rr instanceof View)
			return TABLETYPE_VIEW;
		else if (((Table)rr).getTableType() == TableTypeEnum.SYNONYM)
			return TABLETYPE_SYNONYM;
		else
			return TABLETYPE_TABLE;
		}
	
	/**
	 * True when the query matches any of RelationalRecord, Table, View or Synonym, which are the
	 * classes getTableTypes can turn into table types.
	 */
	public static boolean isTableType(XPathSearchQuery query) {
	    
	    if ( !XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_RELATIONALRECORD) &&
	            !XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_TABLE) &&
	            !XPathSearchQueryMatcher.matchesType(query, RelationalAdapter.CLASSNAME_VIEW) &&
	            !XPathSearchQueryMatcher.matchesType(query, "Synonym")  )
            return false;
        else
            return true;
		}  
	
	/**
	 * Case-insensitive comparison with VIEW; a null tableType throws NullPointerException.
	 */
	public static boolean isTableTypeAView(String tableType) {
		
		if (tableType.compareToIgnoreCase(TABLETYPE_VIEW)==0) {
				return true;
			} else {
				return false;
			}
		}

	/**
	 * Counts both SYNONYM and ALIAS as synonyms, the same pair that getTableTypes requests for the
	 * Synonym class.
	 */
	public static boolean isTableTypeASynonym(String tableType) {
		
		if (tableType.compareToIgnoreCase(TABLETYPE_SYNONYM)==0
                        || tableType.compareToIgnoreCase(TABLETYPE_ALIAS)==0) {
				return true;
			} else {
				return false;
			}
		}

	/**
	 * Never returns normally. It closes the result set only when isRSOpen says it is still open,
	 * and chains any close failure onto e through setNextException. It then always throws a
	 * RuntimeException with e's message, SQL state and vendor code, the resource name and the data
	 * store type. Callers clear isRSOpen before their own close, so a close that fails there is
	 * not attempted again here.
	 */
	public static void handleSQLException(ServiceInfo aInfo, SQLException e, boolean isRSOpen, RelationalResultSet rs)
	{
		try {
			if (isRSOpen)
				rs.close();
		}
		catch (SQLException e1) {
			e.setNextException(e1);
		}
		String dataStore = getDataStore(aInfo);
		throw new RuntimeException(RelMsg.getText(RelMsg.CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype,
											  e.getMessage(),
											  e.getSQLState(),
											  e.getErrorCode(),
											  aInfo.getResourceName(),
											  dataStore
											  ));
	}

	/**
	 * Same close-then-throw pattern for result set metadata, but it reports the SQL validation
	 * message, which carries no resource name or data store type.
	 */
	public static void handleSQLException(ServiceInfo aInfo, SQLException e, boolean isRSOpen, RelationalResultSetMetaData rs)
	{
		try {
			if (isRSOpen)
				rs.close();
		}
		catch (SQLException e1) {
			e.setNextException(e1);
		}
		throw new RuntimeException(RelMsg.getText(RelMsg.VALIDATE_SQL_FAILED_reason_sqlstate_errorcode,
											  e.getMessage(),
											  e.getSQLState(),
											  e.getErrorCode()));
	}

  /**
   * Throws the same validation message with an empty SQL state. aInfo is not read.
   */
  public static void handleODBCException(ServiceInfo aInfo, String errMsg,  int errorCode)
  {
    throw new RuntimeException(RelMsg.getText(RelMsg.VALIDATE_SQL_FAILED_reason_sqlstate_errorcode,
                      errMsg,
											"",
											errorCode));
  }
  
	public RelationalConnection getRelationalConnection() {
		return m_RelationalConnection;
	}
	
	public ServiceInfo getServiceInfo() {
		return m_info;
	}
	
	/**
	 * When the connection supports neither schemas nor catalogs, records are the root class;
	 * otherwise schemas are. Arrays.asList returns a fixed-size list, so callers cannot add to it.
	 */
	public List<String> getClassNamesOfRootClasses() {
		if (!m_RelationalConnection.isCatalogSupported() && !m_RelationalConnection.isSchemaSupported())
			return Arrays.asList(RelationalAdapter.CLASSNAME_RELATIONALRECORD);
		else
			return Arrays.asList(RelationalAdapter.CLASSNAME_SCHEMA);
	}


	/**
	 * Builds a column's type clause for DDL: the type name, an optional parenthesized size chosen
	 * by the type's storage semantic, then the nullability suffix. For example, a
	 * variable-allocation length type named VARCHAR with precision 50 on a non-nullable column
	 * gives "VARCHAR(50) NOT NULL". Integer, machine-integer and float semantics add no size.
	 */
	public String getDataTypeCreationSyntax(Column column) {
		
		StringBuilder syntax = new StringBuilder();

		DataType dataType = (DataType)column.getType();
		long precision = column.getPrecision();
		int scale = column.getScale();

		syntax.append(dataType.getName());
		
		StorageSemantic semantic = dataType.getSemantic();

        if (  semantic instanceof LengthStorageSemantic ) 
		{
		  LengthStorageSemantic lengthSemantic = (LengthStorageSemantic)semantic;

          	  // the length is only given for variable allocation with a precision > 0
          	  if  ((lengthSemantic.isVariableAllocation()) && (precision > 0))
				  syntax.append("(" + Long.toString(precision) + ")");				

		} 
		else if  ( semantic instanceof ScientificDecimalStorageSemantic ) 
		{
		  ScientificDecimalStorageSemantic sciDecimalSemantic = (ScientificDecimalStorageSemantic)semantic;	
		  // A size is written only when precision is editable and precision or scale is positive.
		  // Scale follows only when it is editable: precision 10 with editable scale 2 gives
		  // "(10,2)", and with a fixed scale it gives "(10)". Precision 0 with scale 2 gives
		  // "(0,2)".
		  if (sciDecimalSemantic.isEditablePrecision() && (precision > 0 || scale > 0)) {
			syntax.append("(" + Long.toString(precision));
			if (sciDecimalSemantic.isEditableScale()) {
				syntax.append("," + scale);
			}
			syntax.append(")");
			}			 
        } 
		else if  ( semantic instanceof DecimalStorageSemantic ) 
		{
		  DecimalStorageSemantic decimalSemantic = (DecimalStorageSemantic)semantic;
		  // Same rule as for scientific decimals. The scientific check runs first, so a semantic
		  // that passes both instanceof tests takes the branch above.
		  if (decimalSemantic.isEditablePrecision() && (precision > 0 || scale > 0)) {
			syntax.append("(" + Long.toString(precision));
			if (decimalSemantic.isEditableScale()) {
				syntax.append("," + scale);
			}
			syntax.append(")");
			}	
		} 
		  else if  ((semantic instanceof MachineIntegerStorageSemantic) ||
					(semantic instanceof FloatStorageSemantic) ||
					(semantic instanceof IntegerStorageSemantic)) 
		{
		 
		} 
		  else if  ( semantic instanceof GregorianTimeStorageSemantic ) 
		{
		  GregorianTimeStorageSemantic timeSemantic = (GregorianTimeStorageSemantic)semantic;
		  // Time types carry only a scale, and it is written whenever the scale is editable: scale
		  // 6 gives "(6)" and scale 0 gives "(0)".
		  if (timeSemantic.isEditableScale()) 
			  syntax.append("(" + scale + ")");
        }   else 
		{
		  // Reached for any storage semantic not listed above, so a type with a new semantic fails
		  // here until a branch handles it.
		  throw new AssertionError ("Unknown semantics");
        }   

		syntax.append(getNullSyntax(column));
		
		return syntax.toString();
    }
	
	//Get actual data type for database specific handling
	public DataType getActualDataType(DataType dataType, long precision, long scale)
	{
		// Ignores precision and scale and returns the given type unchanged; a subclass can
		// override it to pick a store-specific type.
		return dataType;
	}
	
	protected String getNullSyntax(Column column)
	{
		// The leading space lets the result be appended straight after the type; nullable columns
		// add nothing.
		if ( !column.isNullable() )
			return " NOT NULL";
				else
			return "";
	}

	public String getQuoteChar()
	{
		// Needs a connection, because the quote string is read from the RelationalConnection.
		return getRelationalConnection().getIdentifierQuoteString();
	}

	public boolean escapeWildCards()
	{
		// With false here, the escaping SQLQualifier constructor leaves names unescaped unless a
		// subclass returns true.
		return false;
	}

	public String getAlterColumnTypeSyntax()
	{
		// The base class has no generic syntax for this, so calling it on a plain SqlUtil always
		// throws AssertionError.
		throw new AssertionError ("Unknown data store type");
	}

	public String getDeleteColumnSyntax()
	{
		return " DROP COLUMN ";
	}
	
	public String getCreateColumnNullSyntax()
	{
		return "";
	}

  /**
   * Reads the schema column when schemas are supported, the catalog column when only catalogs are,
   * and otherwise returns DEFAULT without touching the row.
   */
  public String getSchemaName(RelationalResultSet rs) throws SQLException
	{
		if (getRelationalConnection().isSchemaSupported()) {
			return rs.getString(TABLE_SCHEM);
		} else if (getRelationalConnection().isCatalogSupported()) {
			return rs.getString(TABLE_CAT);
		} else {
			return DEFAULT;
		}
	}
	
	public String getRROwnerName(String ownerName) {
		// Without a connection, the owner name passes through unchanged. With a connection that
		// supports neither schemas nor catalogs, an empty owner is returned.
		if ((getRelationalConnection() == null) || getRelationalConnection().isSchemaSupported() || getRelationalConnection().isCatalogSupported())
			return ownerName;
		else
			return "";
	}

	public int getScale(RelationalResultSet rs) throws SQLException {
		// A hook that subclasses can override to read scale from another column.
		return rs.getInt(DECIMAL_DIGITS);
	}

	/**
	 * Returns the quoted schema followed by the delimiter; for example, quote '"', delimiter '.'
	 * and schema SALES give "SALES".. It returns an empty builder for a null or empty name, or
	 * when the connection supports neither schemas nor catalogs. The connection is consulted only
	 * for a non-empty name.
	 */
	public StringBuilder getDDLSchemaName(String quoteChar, String delimiter, String schemaName)
	{
		if ( (schemaName == null) || schemaName.isEmpty() )
			return new StringBuilder("");
		
		StringBuilder sqlString = new StringBuilder();
		
		// Need to handle mix of supported/not-supported schema and catalog
		if ( getRelationalConnection().isSchemaSupported() || getRelationalConnection().isCatalogSupported() )
		{
			sqlString.append(quoteChar);
			sqlString.append(schemaName);
			sqlString.append(quoteChar);
			sqlString.append(delimiter);
		}

		return sqlString;
	}

	/**
	 * The schemaName argument is not read here. The result follows the same schema, catalog,
	 * DEFAULT order as getSchemaName, using the PK table's columns.
	 */
	public String getPKSchemaName(RelationalResultSet rs, String schemaName) throws SQLException
	{
		if (getRelationalConnection().isSchemaSupported()) {
			return rs.getString(PKTABLE_SCHEM);
		} else if (getRelationalConnection().isCatalogSupported()) {
			return rs.getString(PKTABLE_CAT);
		} else {
			return DEFAULT;
		}
	}

	/**
	 * Same order for the FK table's columns. The getForeignKeys methods compare this result
	 * against the requested schema.
	 */
	public String getFKSchemaName(RelationalResultSet rs, String schemaName) throws SQLException
	{
		if (getRelationalConnection().isSchemaSupported()) {
			return rs.getString(FKTABLE_SCHEM);
		} else if (getRelationalConnection().isCatalogSupported()) {
			return rs.getString(FKTABLE_CAT);
		} else { 
			return DEFAULT;
		}
    }

    public String getPKName(RelationalResultSet rs) throws SQLException
    {
	return rs.getString(PK_NAME);
    }

	/**
	 * Lists schemas, or catalogs when only catalogs are supported, wrapped in
	 * RelationalResultSetJDBC. It returns null when neither is supported, so callers must check
	 * for null before iterating.
	 */
	public RelationalResultSet getSchemas()throws SQLException
	{
		ResultSet rs = null;
		DatabaseMetaData dbMetadata = m_Connection.getMetaData();
		if (getRelationalConnection().isSchemaSupported()) {
			rs = dbMetadata.getSchemas();
		} else if (getRelationalConnection().isCatalogSupported()) {
			rs = dbMetadata.getCatalogs();
		} else {
			return null;
		}
		return new RelationalResultSetJDBC(rs);
	}
		
	/**
	 * The schema qualifier goes to JDBC's schema pattern when schemas are supported, to the
	 * catalog argument when only catalogs are, and otherwise nowhere. Null qualifiers leave that
	 * criterion out. JDBC treats the catalog as an exact name but schema and table as LIKE
	 * patterns, so wildcard conversion and any escaping must already be applied.
	 */
	public RelationalResultSet getTables(SQLQualifier qSchemaName, SQLQualifier qTableName, String[] types) throws SQLException
	{
	    String catalogName = null;
	    String schemaName = null;
	    String tableName = null;
		
	    if (qSchemaName != null) {
		if (getRelationalConnection().isSchemaSupported()) {
			schemaName = qSchemaName.getName();
		} else if (getRelationalConnection().isCatalogSupported()) {
		    catalogName = qSchemaName.getName();
	    }
	    }
	    if (qTableName != null) {
		tableName = qTableName.getName();
	    }
	    DatabaseMetaData dbMetadata = m_Connection.getMetaData();
	    ResultSet rs = dbMetadata.getTables(catalogName, schemaName, tableName, types);
	    return new RelationalResultSetJDBC(rs);

	}
	
	public RelationalResultSet getTables(SQLQualifier qSchemaName, SQLQualifier qTableName, XPathSearchQuery query) throws SQLException
	{
		// A query that matches no table class yields an empty type array, which is passed on to
		// JDBC as it is.
		String[] types =  getTableTypes(query);
                return getTables(qSchemaName, qTableName, types);
	}

	public RelationalResultSet getTables(SQLQualifier qSchemaName, SQLQualifier qTableName, Options  options) throws SQLException
	{
		// Null options give every table type, as getTableTypes(Options) returns ALLTABLETYPES.
		String[] types =  getTableTypes(options);
                return getTables(qSchemaName, qTableName, types);
	}
	
	/**
	 * Same schema and catalog routing as getTables. The column qualifier is passed as a JDBC
	 * column-name pattern too.
	 */
	public RelationalResultSet getColumns(SQLQualifier qSchemaName, SQLQualifier qTableName, SQLQualifier qColumnName) throws SQLException
	{
	    String catalogName = null;
	    String schemaName = null;
	    String tableName = null;
		String columnName = null;

		if (qSchemaName != null) {
		if (getRelationalConnection().isSchemaSupported()) {
			schemaName = qSchemaName.getName();
		} else if (getRelationalConnection().isCatalogSupported()) {
		    catalogName = qSchemaName.getName();
		}
	    }
	    if (qTableName != null) {
		tableName = qTableName.getName();
	    }
	    if (qColumnName != null) {
		columnName = qColumnName.getName();
	    }
	    DatabaseMetaData dbMetadata = m_Connection.getMetaData();
	    ResultSet rs = dbMetadata.getColumns(catalogName, schemaName, tableName, columnName);
	    return new RelationalResultSetJDBC(rs);
	}
	
	/**
	 * JDBC's getPrimaryKeys takes exact names rather than patterns, so '%' or '_' in these
	 * qualifiers is matched literally.
	 */
	public RelationalResultSet getPrimaryKeys(SQLQualifier qSchemaName, SQLQualifier qTableName) throws SQLException
	{
	    String catalogName = null;
	    String schemaName = null;
	    String tableName = null;
	    if (qSchemaName != null) {
		if (getRelationalConnection().isSchemaSupported()) {
			schemaName = qSchemaName.getName();
		} else if (getRelationalConnection().isCatalogSupported()) {
		    catalogName = qSchemaName.getName();
	    }
	    }
	    if (qTableName != null) {
		tableName = qTableName.getName();
	    }
	    DatabaseMetaData dbMetadata = m_Connection.getMetaData();
	    ResultSet rs = dbMetadata.getPrimaryKeys(catalogName, schemaName, tableName);
	    return new RelationalResultSetJDBC(rs);
	}

	/**
	 * Uses getImportedKeys, so each row is one column of a key declared on this table that
	 * references another table's primary key. JDBC orders these rows by PK table and then KEY_SEQ,
	 * and the row loops below rely on that order to group the columns of each key.
	 */
	public RelationalResultSet getForeignKeys(SQLQualifier qSchemaName, SQLQualifier qTableName) throws SQLException
	{
	    String catalogName = null;
	    String schemaName = null;
	    String tableName = null;
	    if (qSchemaName != null) {
		if (getRelationalConnection().isSchemaSupported()) {
			schemaName = qSchemaName.getName();
		} else if (getRelationalConnection().isCatalogSupported()) {
		    catalogName = qSchemaName.getName();
		}
	    }
	    if (qTableName != null) {
		tableName = qTableName.getName();
	    }
	    DatabaseMetaData dbMetadata = m_Connection.getMetaData();
	    ResultSet rs = dbMetadata.getImportedKeys(catalogName, schemaName, tableName);
	    return new RelationalResultSetJDBC(rs);
	}
	
  // Builds the foreign keys of the given table and returns the parent of the last one
  public Object getForeignKeys(Options options, SQLQualifier qObjectFkSchemaName, SQLQualifier qObjectFkTableName,
    String objectForeignKeyName, String objectPkSchemaName)
  {
    Object parent = null ;
    RelationalResultSet rs = null;
    boolean isRSOpen = false;
    // The three lists grow in step, so index i gives a key together with its FK schema and table
    // for the parent lookup that runs after the scan.
    List<ForeignKey> fKeyList = new ArrayList<ForeignKey>();
    List<String> fkSchemaList = new ArrayList<String>();
    List<String> fkTableList = new ArrayList<String>();
    try
    {
      rs = getForeignKeys (qObjectFkSchemaName, qObjectFkTableName);
      isRSOpen = true;
      ForeignKey fKey = null;
      String fkName = null;
      // KEY_SEQ starts at 1 for each key's first column, so 0 serves as the end-of-rows sentinel
      // for both the outer and the inner loop.
      int keySeq = rs.next() ? rs.getShort(KEY_SEQ) : 0;
      while (keySeq != 0)
      {
        fkName = rs.getString(FK_NAME);

	     // With a key-name filter, the SYBASE data store type stops with an unsupported-search
	     // error after closing the result set. For other stores, rows whose key name differs,
	     // ignoring case, are skipped.
	     if (objectForeignKeyName != null && objectForeignKeyName.length() > 0 ) {
		    String dataStore = getDataStore(m_info);
            if(SYBASE.equalsIgnoreCase(dataStore)) {
			    isRSOpen = false;
			    rs.close();
			    throw new RuntimeException(RelMsg.getText(RelMsg.adapter_DOES_NOT_SUPPORT_SEARCH_ON_FOREIGN_KEY_NAME,
				   dataStore));
            }
     	    if (!objectForeignKeyName.equalsIgnoreCase(fkName)) {
		      keySeq = rs.next() ? rs.getShort(KEY_SEQ) : 0;
		      continue;
            }
         }

        String pkSchemaName = getPKSchemaName(rs, objectPkSchemaName);
        String pkTableName = rs.getString(PKTABLE_NAME);
        String pkName = getPKName(rs);

        // qObjectFkSchemaName and qObjectFkTableName must be non-null here, because their names
        // are read for the comparison below.
        String fkSchemaName = getFKSchemaName(rs, qObjectFkSchemaName.getName());
        String fkTableName = rs.getString(FKTABLE_NAME);

        // Drops rows whose FK table, or whose FK schema when schemas are supported, differs from
        // the requested names, using exact or case-insensitive comparison according to
        // isCaseSensitive(). With case-insensitive matching, a request for "orders" keeps a row
        // for ORDERS.
        boolean bSkip=false;
        if(isCaseSensitive())
        {
          if( (getRelationalConnection().isSchemaSupported())  && (qObjectFkSchemaName.getName().compareTo(fkSchemaName) != 0) )
            bSkip=true;
          if(qObjectFkTableName.getName().compareTo(fkTableName) != 0)
            bSkip=true;
        }
        else
        {
          if( (getRelationalConnection().isSchemaSupported())  && (qObjectFkSchemaName.getName().compareToIgnoreCase(fkSchemaName) != 0) )
            bSkip=true;
          if(qObjectFkTableName.getName().compareToIgnoreCase(fkTableName) != 0)
            bSkip=true;
	    }
        if(bSkip)
        {
          keySeq = rs.next() ? rs.getShort(KEY_SEQ) : 0;
          continue;
        }

        // Creates the key with a null parent table, unlike the Table overload below.
        fKey = ObjectFactory.createForeignKey(m_info, fkSchemaName, fkTableName, fkName,
			null, pkSchemaName, pkTableName, pkName);
        fKeyList.add(fKey);
        fkSchemaList.add(fkSchemaName);
        fkTableList.add(fkTableName);
        // Consumes this key's column rows until the next row with KEY_SEQ 1 or the end of the
        // rows. When a row's FK_NAME differs from the current key, the column is added to an
        // earlier key of that name in fKeyList if one exists; otherwise it stays with the current
        // key.
        while (keySeq != 0)
        {
          String fkColumnName = rs.getString(FKCOLUMN_NAME);
          Column fkColumn = ObjectFactory.createColumn(m_info, fkSchemaName, fkTableName, fkColumnName);
              String currFkName = rs.getString(FK_NAME);
              if (fkName.compareTo(currFkName) != 0) {
                for (Iterator<ForeignKey> keyIterator = fKeyList.iterator(); keyIterator.hasNext(); ) {
                  ForeignKey currFKey = keyIterator.next();
                  if (currFKey.getName().compareTo(currFkName) == 0) {
                    fKey = currFKey;
                    fkName = currFkName;
                    break;
                  }
                }
              }
              fKey.getColumns().add(fkColumn);
              addPKeyColumnToFKey(fKey, rs.getString(PKCOLUMN_NAME));
              // Advancing here leaves the cursor on the next key's first row, which the outer loop
              // handles without calling next again. For rows (FK_A,1), (FK_A,2), (FK_B,1), FK_A
              // receives two columns, then the KEY_SEQ 1 of FK_B ends this loop.
              keySeq = rs.next() ? rs.getShort(KEY_SEQ) : 0;
              if (keySeq == 1)
                break;
        }
	} // while more rows
	// Parents are resolved only after every row has been read. Get.getParents runs once per key,
	// and only the last result is kept in parent.
	for (int i=0; i < fKeyList.size(); i++) {
		fKey = fKeyList.get(i);
       parent = Get.getParents(this, options, m_info, fKey, null, fkSchemaList.get(i), fkTableList.get(i), "TABLE") ;
        }

      // Cleared before close, so a close that throws is not closed again by handleSQLException.
      isRSOpen = false;
      rs.close();
    }
    catch (SQLException e) {
      // Always throws, so the return below is reached only when no SQLException occurred.
      handleSQLException (m_info, e, isRSOpen, rs);
    }
    return parent;
  }
  /*
	 * Processes the foreign keys of the given, already created table and adds them
	 * to its List<ForeignKey>, obtained through its getForeignKeys().
	 */
	public void getForeignKeys(Table table, SQLQualifier qObjectFkSchemaName, SQLQualifier qObjectFkTableName, String objectPkSchemaName) {
		
		// New keys are appended to the table's own list, so keys already in that list are also
		// candidates for the name lookup below.
		List<ForeignKey> fKeyList = table.getForeignKeys();
		RelationalResultSet rs = null;
		boolean isRSOpen = false;
		try {
			rs = getForeignKeys (qObjectFkSchemaName, qObjectFkTableName);
			isRSOpen = true;
			ForeignKey fKey = null;
			String fkName = null;
			int keySeq = rs.next() ? rs.getShort(KEY_SEQ) : 0;
			while (keySeq != 0) {

				fkName = rs.getString(FK_NAME);
				String pkSchemaName = getPKSchemaName(rs, objectPkSchemaName);
				String pkTableName = rs.getString(PKTABLE_NAME);
				String pkName = getPKName(rs);

				String fkSchemaName = getFKSchemaName(rs, qObjectFkSchemaName.getName());
				String fkTableName = rs.getString(FKTABLE_NAME);

				boolean bSkip=false;
				if(isCaseSensitive()) 
				{
					if( (getRelationalConnection().isSchemaSupported())  && (qObjectFkSchemaName.getName().compareTo(fkSchemaName) != 0) ) 
						bSkip=true;
					if(qObjectFkTableName.getName().compareTo(fkTableName) != 0)
						bSkip=true;
				} else {
					if( (getRelationalConnection().isSchemaSupported())  && (qObjectFkSchemaName.getName().compareToIgnoreCase(fkSchemaName) != 0) ) 
						bSkip=true;
					if(qObjectFkTableName.getName().compareToIgnoreCase(fkTableName) != 0)
						bSkip=true;

				}
				if(bSkip) {
					keySeq = rs.next() ? rs.getShort(KEY_SEQ) : 0;
					continue;
					}

				// Created with the table as parent, unlike the Options overload above.
				fKey = ObjectFactory.createForeignKey(m_info, fkSchemaName, fkTableName, fkName,
						table, pkSchemaName, pkTableName, pkName);
				fKeyList.add(fKey);

				while (keySeq != 0) {
					String fkColumnName = rs.getString(FKCOLUMN_NAME);
					// Columns are looked up among the table's existing columns. A name that is not
					// found gives null, and then only the referenced PK column name is recorded
					// for that row.
					Column fkColumn = RelationalUtil.getColumnReference(fkColumnName,table.getColumns());
					String currFkName = rs.getString(FK_NAME);
					if (fkName.compareTo(currFkName) != 0) {
						for (Iterator<ForeignKey> keyIterator = fKeyList.iterator() ; keyIterator.hasNext(); ) {
							ForeignKey currFKey = keyIterator.next();
							if (currFKey.getName().compareTo(currFkName) == 0) {
								fKey = currFKey;
								fkName = currFkName;
								break;
							}
						}
					}
					if (fkColumn != null)
						fKey.getColumns().add(fkColumn);
					addPKeyColumnToFKey(fKey, rs.getString(PKCOLUMN_NAME));
					keySeq = rs.next() ? rs.getShort(KEY_SEQ) : 0;
					// Besides a KEY_SEQ of 1, a change of PK schema or PK table on the next row
					// also ends this key. For example, a next row with KEY_SEQ 2 that targets DEPT
					// while the current key targets EMP ends this loop, and the outer loop starts
					// a new key from that row.
					if (keySeq == 1)
						break;
					else if (keySeq != 0) {
						String pkSchemaNameNext = getPKSchemaName(rs, objectPkSchemaName);
						String pkTableNameNext = rs.getString(PKTABLE_NAME);
						// && binds tighter than ||, so each null check guards only its own
						// comparison, and either a schema change or a table change triggers the
						// break.
						if ( (pkSchemaNameNext != null) && (pkSchemaNameNext.compareTo(pkSchemaName) != 0) ||
								(pkTableNameNext != null) && (pkTableNameNext.compareTo(pkTableName) != 0) )
							break;
					}
				}

			} // while more rows

			// Cleared before close for the same reason as in the Options overload.
			isRSOpen = false;
			rs.close();
		}
		catch (SQLException e) {
			handleSQLException (m_info, e, isRSOpen, rs);
		}
	}

	/**
	 * Does nothing in this class; neither the handle nor the SQL text is read.
	 */
	public void prepareSQL(long hStmt, String aSQLString) throws SQLException
	{
	}
	
	public void describeCols(long hStmt) throws SQLException
	{
		// No need to describe the columns for JDBC.
	};
	
	public String colAttributeString (long hStmt, int colno, String attribute) throws SQLException
	{
		// Returns null for every column and attribute in this class.
		return null;
	}

	public int executeUpdate(String aSQLString) throws SQLException
	{
		// The statement is closed in finally, so it is released whether the update returns a count
		// or throws.
		Statement stmt = m_Connection.createStatement();
		try {
			return stmt.executeUpdate (aSQLString);
		} finally {
			stmt.close();
		}
	}

	public RelationalResultSet executeQuery(String aSQLString) throws SQLException
	{
		// On success, the statement stays open and is passed with the result set to
		// RelationalResultSetJDBC, which then holds both. On failure, the statement is closed
		// before the exception is rethrown.
		Statement stmt = m_Connection.createStatement();
		ResultSet rs;
		try {
			rs = stmt.executeQuery(aSQLString);
		} catch (SQLException e) {
			stmt.close();
			throw e;
		}
		return new RelationalResultSetJDBC(rs, stmt);
		}
	
	public void addPKeyColumnToFKey(ForeignKey fKey, String pkColumnName) {
		
		// A null key or a null PK column name is ignored, so nothing is added for that row.
		if((fKey != null) && pkColumnName != null) {
			fKey.getRefColumnNames().add(pkColumnName);
		}
	}

	public boolean isSchemaNameFullyQualified(String schemaName)
	{
	    // With schema support, a null or empty schema means not fully qualified. Without schema
	    // support, any schema value, including null, passes.
	    if ( getRelationalConnection().isSchemaSupported() && ((schemaName == null) || (schemaName.length() == 0)) ) {
		return false;
	    }
	    else {
		return true;
	    }
	}

	public boolean isTableNameFullyQualified(String schemaName, String tableName)
	{
		// Also requires a table name; for example, schema null and table T on a store without
		// schema support gives true.
		if ( getRelationalConnection().isSchemaSupported() && ((schemaName == null) || (schemaName.length() == 0)) ) {
			return false;
		}
		else if ( (tableName == null) || (tableName.length() == 0) ) {
			return false;
		}
		else {
			return true;
		}
	}

	public boolean isColumnNameFullyQualified(String schemaName, String tableName, String columnName)
	{
		// Adds the column-name check to the table rule, so every level must be non-empty apart
		// from an unsupported schema.
		if ( getRelationalConnection().isSchemaSupported() && ((schemaName == null) || (schemaName.length() == 0)) ) {
			return false;
		}
		else if ( (tableName == null) || (tableName.length() == 0) ) {
			return false;
		}
		else if ( (columnName == null) || (columnName.length() == 0) ) {
			return false;
		} 
	      else {
			return true;
		}
	    }

	public boolean isCaseSensitive() {
		// The base class treats names as case-sensitive, so the foreign-key filters compare them
		// exactly unless a subclass returns false.
		return true;
	}
	
	public boolean isTypeEqual(DataType type1, DataType type2)
	{
	    // Compares only type names, ignoring case; precision and semantics are not compared. A
	    // null type or name throws NullPointerException.
	    if (!type1.getName().equalsIgnoreCase(type2.getName())) return false;
	    return true;
	}

	public void setDataType(SQLColumn sqlColumn, ObjectAttributes aFillMode) throws SQLException
	{
		// Precision is clamped before scale, so the scale check sees the new value. Precision
		// 2147483647 with scale 5 gives 4000 and 5; precision 5 with scale 7 keeps 5 and sets
		// scale to 0.
		if (sqlColumn.getPrecision() >= Integer.MAX_VALUE)
		    sqlColumn.setPrecision(DEFAULT_LOB_PRECISION);
		if (sqlColumn.getScale() > sqlColumn.getPrecision())
			sqlColumn.setScale(0);
        String dataStore = getDataStore(m_info);
        // The DataType is looked up by data store and type name only when aFillMode equals
        // ALL_ATTRIBUTES. Any other mode sets the column's DataType to null.
        sqlColumn.setDataType( aFillMode.equals(ObjectAttributes.ALL_ATTRIBUTES) ?
			RelationalAdapter.getDataType(dataStore, sqlColumn.getTypeName()) : null);
	}
	
    // for overriding Schema related implementations that require
    // stream pipeline implementation
	public boolean addSchemaNamesForSearch (ServiceInfo aInfo,
			XPathSearchQuery searchQuery, 
			Stream <Object> resultList,
			Options options, String prevSchemaName, String schemaName) {
		// Does nothing with its arguments in this class and reports true.
		return true;
	    }

    
    public LogicalSchema addSchemaNameForGet (ServiceInfo aInfo,
			   				   String schemaName) {
		// Returns null in this class; no schema object is built.
		return null;
	}

	public void bindColumns (RelationalResultSet result) throws SQLException
	{
	    // One past the column count, because JDBC columns are numbered from 1, so the loop covers
	    // columns 1 through getColumnCount().
	    int maxColIdx = result.getColumnCount() + 1;
	    boolean rc = true;

	    for (int j = 1; j < maxColIdx; j++) {
			int colType = result.getColumnType(j);
			// Type codes are compared with the instance SQL_* fields, not with the Types
			// constants. SMALLINT and INTEGER bind as int, and FLOAT binds as decimal. Any other
			// type, or a bind call returning false, raises AssertionError, so every result column
			// must have one of the listed types.
			if ( (colType == SQL_SMALLINT) || (colType == SQL_INTEGER) ) {
				rc=result.bindInt (j);
			} else if (colType == SQL_BIGINT) { 
				rc=result.bindLong (j);
			} else if ( (colType == SQL_NUMERIC) || (colType == SQL_DECIMAL) ) {
			    rc=result.bindDecimal (j);
			} else if (colType == SQL_DATE) {
			    rc=result.bindDate (j);
			} else if (colType == SQL_TIMESTAMP) {
			    rc=result.bindTimestamp (j);
			} else if ( (colType == SQL_CHAR) || (colType == SQL_VARCHAR) ) {
			    rc=result.bindString(j);
			} else if (colType == SQL_BINARY) {
			    rc=result.bindBinary(j);
			} else if (colType == SQL_FLOAT) {
			    rc=result.bindDecimal(j);
			} else {
			    throw new AssertionError ("Type not handled:" + colType); 
			} 
			if (! rc)
				{
				throw new AssertionError ("rc=" + rc);
				}
	    }
	}
	
	public void writeColumnsToStream(RelationalResultSet result, Stream <Object> results) throws SQLException
	{
	    // Same column range and the same type coverage as bindColumns. One SQLValue is written per
	    // column of the current row, in column order.
	    int maxColIdx = result.getColumnCount() + 1;

	    for (int i = 1; i < maxColIdx; i++) {
			int colType = result.getColumnType(i);
			if ( (colType == SQL_SMALLINT) || (colType == SQL_INTEGER) ) {
				// Integer types are widened to BigDecimal, so getIntValue, getLongValue and
				// getDoubleValue can cast every numeric value the same way; for example, INTEGER
				// 42 becomes SQLValue(code, BigDecimal 42).
				results.put(new SQLValue(colType, new BigDecimal(result.getInt(i))));
			} else if (colType == SQL_BIGINT) { 
				results.put(new SQLValue(colType, new BigDecimal(result.getLong(i))));
			} else if ( (colType == SQL_NUMERIC) || (colType == SQL_DECIMAL) ) {
			    results.put(new SQLValue(colType, result.getDecimal(i)));
			} else if (colType == SQL_DATE) {
			    // DATE values are widened to Timestamp so that callers read them in one form. A
			    // NULL date gives a null value.
			    java.sql.Date date = result.getDate(i);
			    results.put(new SQLValue(colType, date == null ? null : new Timestamp(date.getTime())));
			} else if (colType == SQL_TIMESTAMP) {
			    results.put(new SQLValue(colType, result.getTimestamp(i)));
			} else if ( (colType == SQL_CHAR) || (colType == SQL_VARCHAR) ) {
			    results.put(new SQLValue(colType, result.getString(i)));
			} else if (colType == SQL_BINARY) {
			    results.put(new SQLValue(colType, result.getBinary(i)));
			} else if (colType == SQL_FLOAT) {
			    results.put(new SQLValue(colType, result.getDecimal(i)));
			} else {
			    throw new AssertionError ("Type not handled:" + colType); 
			} 
        }
	}

	public static String getStringValue(Object val)
	{
		// The object must be an SQLValue holding a String, as written for CHAR and VARCHAR
		// columns; any other value fails the cast.
		SQLValue sqlval = (SQLValue)val;
		return (String)sqlval.getValue();
	}

	public static long getLongValue(Object val)
	{
		SQLValue sqlval = (SQLValue)val;
		// longValue truncates any fraction, so 12.9 gives 12. A null value throws
		// NullPointerException.
		return ((BigDecimal)sqlval.getValue()).longValue();
	}
	
	public static double getDoubleValue(Object val)
	{
		SQLValue sqlval = (SQLValue)val;
		// Converts through doubleValue, which can round values that have more digits than a double
		// holds.
		return ((BigDecimal)sqlval.getValue()).doubleValue();
	}

	public static int getIntValue(Object val)
	{
		SQLValue sqlval = (SQLValue)val;
		// intValue keeps only the low 32 bits of the integer part, so 4294967301 gives 5.
		return ((BigDecimal)sqlval.getValue()).intValue();
	}

	public static BigDecimal getDecimalValue(Object val)
	{
		SQLValue sqlval = (SQLValue)val;
		// Returns the BigDecimal with no conversion, as stored for NUMERIC, DECIMAL and FLOAT
		// columns.
		return (BigDecimal)sqlval.getValue();
	}

	public static Timestamp getTimestampValue(Object val)
	{
		SQLValue sqlval = (SQLValue)val;
		// DATE columns also come back as Timestamp here, because writeColumnsToStream widened them
		// before storing.
		return (Timestamp)sqlval.getValue();
	}
	
	protected ResultSet executeQuery(Connection connection, String sql) throws SQLException
	{
		// Runs the SQL on the connection passed in rather than m_Connection. The statement created
		// here can be reached afterwards only through the returned result set's getStatement().
		Statement statement = connection.createStatement();
		return statement.executeQuery (sql.toString());
	}

}

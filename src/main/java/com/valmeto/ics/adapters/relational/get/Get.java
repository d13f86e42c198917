/*
 * Answers metadata lookups by UUID against a relational source over JDBC. getObjects borrows one
 * pooled connection, resolves each UUID through doGet and puts every non-null result on the reply
 * queue. doGet picks a handler by the UUID's object type: schema, relational record,
 * table/view/synonym, column, primary key or foreign key. Each handler builds model objects
 * through ObjectFactory from driver metadata read via SqlUtil or from the UUID's names, and when
 * the options ask for children it fills a record with columns, then primary key, then foreign
 * keys. getParents wraps a result into its owning record and a new schema when parents are
 * requested, and one SqlUtil, bound to the borrowed connection, is shared by every call made for a
 * request.
 */
package com.valmeto.ics.adapters.relational.get;

import com.valmeto.ics.adapters.relational.JdbcConnectionKey;
import com.valmeto.ics.adapters.relational.NativeId;
import com.valmeto.ics.adapters.relational.ObjectFactory;
import com.valmeto.ics.adapters.relational.RelMsg;
import com.valmeto.ics.adapters.relational.RelationalAdapter;
import com.valmeto.ics.adapters.relational.RelationalUtil;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil.SQLColumn;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil.SQLQualifier;
import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.util.CommonOptionsUtil;
import com.valmeto.ics.services.util.UUIDUtil;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.ForeignKey;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.PrimaryKey;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.relational.service.RelationalFilter;
import com.valmeto.metadata.relational.service.RelationalOptions;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.UUID;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implements the functionality for getObjects(). Extracts column specifications from the JDBC
 * driver, and return appropriate objects from the metadata model.
 *
 */
public final class Get {

	/**
	 * Most steps log at debug level, prefixed with the current thread as given by
	 * RelationalUtil.getThread.
	 */
	private static final Logger LOGGER = Logger.getLogger(Get.class);

    /**
     * Prevent instantiation of this class
     */
    private Get() {}

    /**
     * Resolves each requested UUID and puts every object found on the reply queue. The borrowed
     * connection is returned to the pool in all cases.
     *
     * @param adapter
     * @param info
     * @param uuids
     * @param options
     * @param fillMode
     * @param replyQueue
     */
    public static void getObjects (RelationalAdapter adapter, ServiceInfo info, Stream<UUID> uuids, Options options,
            ObjectAttributes fillMode, Stream<Object> replyQueue) {
    	LOGGER.debug(RelationalUtil.getThread()+"Entered getObjects");
    	// The key selects the pool entry; the same key must be handed back when the connection is
    	// returned on either exit path below.
    	final JdbcConnectionKey key = JdbcConnectionKey. create(info);
    	final RelationalConnection connection = adapter.getConnectionPool().borrowConnection(key);
        // One SqlUtil bound to this connection serves every UUID in the batch, so all lookups,
        // including nested ones, run on the same connection.
        final SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);
        try {
	        // UUIDs are looked up one by one in the order takeAll gives them; a UUID of an unknown
	        // type, or one whose handler rejects it, yields null from doGet and is skipped rather
	        // than queued.
	        for (final UUID uuid : uuids.takeAll()) {
	            final Object object = doGet(adapter, sqlUtil, uuid, fillMode, options);
	            if (object != null) {
	            	replyQueue.put(object);
	            }
	        }
        }
        catch (Throwable t) {
        	// Any failure ends the whole batch: objects already put on the reply queue stay there,
        	// the stack trace is logged at debug level, and the connection goes back to the pool
        	// before anything is rethrown.
        	StringWriter sWriter = new StringWriter();
        	t.printStackTrace(new PrintWriter(sWriter));
        	LOGGER.debug("Call to Get.doGet"+ " failed. Stacktrace="+sWriter.getBuffer().toString());        	
        	adapter.getConnectionPool().returnConnection(key, connection);
        	// Unchecked exceptions and errors are rethrown unchanged; only checked throwables are
        	// wrapped, because getObjects declares no checked exceptions.
        	if ( RuntimeException. class.isAssignableFrom(t.getClass()) ) {
        		throw (RuntimeException)t;
        	} else if ( Error. class.isAssignableFrom(t.getClass()) ) {
        		throw (Error)t;
        	} else {
        		// checked Throwable e.g. Exception
        		LOGGER.error("Wrapping catched error "+t+ "into a RuntimeException");
        		throw new RuntimeException(t);
        	}
        }
        // The normal exit returns the connection here; the catch block returns it itself and
        // always rethrows, so it is never returned twice on one path.
        adapter.getConnectionPool().returnConnection(key, connection);
        LOGGER.debug(RelationalUtil.getThread()+"Exiting getObjects");
      }

    /**
     * Function handles fully qualified getObjects() calls. Switch on the object type of the UUID
     * and then call the appropriate method to handle it.
     *
     * @param adapter
     * @param sqlUtil
     * @param uuid
     * @param fillMode
     * @param options
     * @return Object
     */
    private static Object doGet(RelationalAdapter adapter, SqlUtil sqlUtil, UUID uuid, ObjectAttributes fillMode, Options options) {
    	LOGGER.debug(RelationalUtil.getThread()+"Entered doGet");
        // Check if any Options are supplied, if not then get default.
        CommonOptions importOptions = RelationalAdapter.checkOptions(options);
        if (importOptions == null) {
        	importOptions = (CommonOptions)CommonOptions. ICLASS.create();
        	CommonOptionsUtil.setDefaultOptionsForGetObjects(importOptions);
        }
        RelationalFilter filter = RelationalAdapter.extractFilter(options, importOptions);
        // Dispatch is by exact, case-sensitive match on the UUID's object type; Table, View and
        // the literal Synonym type share getTable, and every other type returns null.
        final String className = uuid.getObjectType();
        LOGGER.debug(RelationalUtil.getThread()+"className="+className);
        if (className.equals(RelationalAdapter.CLASSNAME_SCHEMA)) {
            return getSchema(sqlUtil, uuid, fillMode, importOptions, filter);
        } else if (className.equals(RelationalAdapter.CLASSNAME_RELATIONALRECORD)) {
            return getRelationalRecord(sqlUtil, uuid, fillMode, importOptions, filter);
        } else if (className.equals(RelationalAdapter.CLASSNAME_TABLE) ||
                        className.equals(RelationalAdapter.CLASSNAME_VIEW) ||
                        className.equals("Synonym")) {
            return getTable(sqlUtil, uuid, fillMode, importOptions, filter); 
        } else if (className.equals(RelationalAdapter.CLASSNAME_COLUMN)) {
            return getColumn(adapter, sqlUtil, uuid, fillMode, importOptions, filter);
        } else if (className.equals(RelationalAdapter.CLASSNAME_PRIMARYKEY)) {
            return getPrimaryKey(sqlUtil, uuid, fillMode, importOptions, filter);
        } else if (className.equals(RelationalAdapter.CLASSNAME_FOREIGNKEY)) {
            return getForeignKeys(sqlUtil, uuid, fillMode, importOptions, filter);
        } else {
            return null;
        }
    }

    /**
     * Function handles Schema level UUIDs. Calls JDBC driver to get Tables belonging to the Schema
     * when children are requested.
     *
     * @param sqlUtil
     * @param uuid
     * @param fillMode
     * @param options
     * @param filter
     * @return
     */
    public static Object getSchema(SqlUtil sqlUtil, UUID uuid, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
    	LOGGER.debug(RelationalUtil.getThread()+"Entered getSchema");
        LogicalSchema schema = null;
        NativeId nativeId = new NativeId(uuid);
        String objectSchemaName = nativeId.getSchemaName();
        // check if schema name is fully qualified
        if (! sqlUtil.isSchemaNameFullyQualified(objectSchemaName)) {
            return null;
        }
        if (! filter.isIncludeSchemas()) {
            return null;
        }
        RelationalResultSet rs = null;
        boolean isRSOpen = false;
        try {
            rs = sqlUtil.getSchemas();
            // Without schemas and catalogs there is no result set; the one schema is the name
            // getSchemaName gives for it, as in Search.
            if (rs == null && sqlUtil.getSchemaName(rs).equals(objectSchemaName)) {
                schema = ObjectFactory. createSchema(sqlUtil.getServiceInfo(), sqlUtil, objectSchemaName);
            }
            // The flag tells handleSQLException whether rs still needs closing; it stays set
            // through the scan and is cleared just before close, so a failing close reaches the
            // handler with it false.
            isRSOpen = rs != null;
            // Names are compared with case-sensitive equals and the scan stops at the first match;
            // a null requested name never matches any row.
            while (rs != null && rs.next()) {
                final String schemaName = sqlUtil.getSchemaName(rs);
                if (objectSchemaName != null && objectSchemaName.equals(schemaName)) {
                    schema = ObjectFactory. createSchema(sqlUtil.getServiceInfo(), sqlUtil, schemaName);
                    break;
                }
            }
            isRSOpen = false;
            if (rs != null) rs.close();
            // When the driver listed no matching schema, addSchemaNameForGet supplies the schema
            // object instead of the factory.
            if (schema == null) {
            	schema = sqlUtil.addSchemaNameForGet(sqlUtil.getServiceInfo(), objectSchemaName);
            }
            // Tables, and through them their columns and keys, are loaded only when the options
            // ask for children; getTables ignores a null schema.
            if (options != null && CommonOptionsUtil.containsIncludeChildren(options)) {
                getTables(sqlUtil, schema, fillMode, options, filter);
            }
        } catch (SQLException e) {
        	sqlUtil.handleSQLException(sqlUtil.getServiceInfo(), e, isRSOpen, rs);	
        }
        return schema;
    }

    /**
     * Function handles FQ table specifications. Columns, primary key and foreign keys are added
     * when the options request children.
     *
     * @param sqlUtil
     * @param uuid
     * @param fillMode
     * @param options
     * @param filter
     * @return
     */
    public static Object getRelationalRecord(SqlUtil sqlUtil, UUID uuid, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
    	LOGGER.debug(RelationalUtil.getThread()+"Entered getRelationalRecord");
        Object parent = null;
        NativeId nativeId = new NativeId(uuid);
        RelationalResultSet rs = null;
        // Same flag scheme as in getSchema: set once getTables has produced a result set, cleared
        // right before it is closed.
        boolean isRSOpen = false;
        try {
            SQLQualifier qSchemaName = new SQLQualifier(nativeId.getSchemaName());
		    SQLQualifier qTableName = new SQLQualifier(nativeId.getTableName());
		    // check if table name is fully qualified
		    if (!sqlUtil.isTableNameFullyQualified(qSchemaName.getName(), qTableName.getName())) {
		    	return null;
		    }
		    if (! filter.isIncludeTables()) {
            	return null;
            }
            // The driver is asked by schema and table qualifier; rows are then kept by schema name
            // only, compared with or without case as the source reports, and every row is kept
            // when the source has no schemas.
            rs = sqlUtil.getTables(qSchemaName, qTableName, options);
            isRSOpen = true;
            RelationalRecord rr = null;
            // Each kept row builds a new record and replaces both rr and parent, so with several
            // kept rows the last one wins.
            while (rs.next()) {
                final String schemaName = sqlUtil.getSchemaName(rs);
                final String tableName = rs.getString("TABLE_NAME");
                boolean process = false;
                if (sqlUtil.isCaseSensitive()) {
            		if (!sqlUtil.getRelationalConnection().isSchemaSupported() || qSchemaName.getName().compareTo(schemaName) == 0)
                	{
            			process = true;
                	}
                } else {
            		if (!sqlUtil.getRelationalConnection().isSchemaSupported() || qSchemaName.getName().compareToIgnoreCase(schemaName) == 0)
                	{
            			process = true;
                	}
                }
                if (process) {
                	final String tableType = rs.getString("TABLE_TYPE");
                	// The record gets no owning schema here; getParents creates one when parents
                	// are requested.
                	rr = ObjectFactory. createRelationalRecord(sqlUtil.getServiceInfo(), null, schemaName, tableName, tableType, sqlUtil);
                	RelationalUtil.setRemarks(rr, rs.getString("REMARKS"));
                
                	// The table name is passed empty because only Column, PrimaryKey and
                	// ForeignKey objects need it for wrapping; a record is added to the schema as
                	// it is.
                	parent = getParents(sqlUtil, options, sqlUtil.getServiceInfo(), rr, null, schemaName, "", tableType);
                }
            }
            isRSOpen = false;
            rs.close();
            // No kept row means the table was not found, which is reported as an unchecked error
            // that ends the whole getObjects batch instead of returning null.
            if (rr == null) {
                throw new RuntimeException( RelMsg.getText(RelMsg.IMPORT_FAILED_TABLE_name_NOT_FOUND, nativeId.toString()));
            }
            // Columns must be loaded before the primary key, because the record-level
            // getPrimaryKey links key columns by looking them up among the record's columns; each
            // of the three steps does nothing unless the options include children.
            getColumns(sqlUtil, rr, fillMode, options, filter);
            getPrimaryKey(sqlUtil, rr, fillMode, options, filter);
            getForeignKeys(sqlUtil, rr, fillMode, options, filter);
        } catch (SQLException e) {
            sqlUtil.handleSQLException(sqlUtil.getServiceInfo(), e, isRSOpen, rs);
        }
        // parent is either rr itself or the schema that getParents gave rr to, so the children
        // added after wrapping are reachable from the returned object.
        return parent;
    }
    
    /**
     * Builds the record for a table, view or synonym UUID from its names alone, without asking the
     * driver whether it exists, then wraps it and loads its children the same way
     * getRelationalRecord does.
     */
    public static Object getTable(SqlUtil sqlUtil, UUID uuid, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
    	LOGGER.debug(RelationalUtil.getThread()+"Entered getTable");
        Object parent = null;
        NativeId nativeId = new NativeId(uuid);
        SQLQualifier qSchemaName = new SQLQualifier(nativeId.getSchemaName());
	    SQLQualifier qTableName = null;
	    try {
	    	// Only the table qualifier is built with sqlUtil, which can throw; that failure goes
	    	// to handleSQLException with no result set, and null is returned.
	    	qTableName = new SQLQualifier(nativeId.getTableName(), sqlUtil);
	    } catch (SQLException e) {
            sqlUtil.handleSQLException(sqlUtil.getServiceInfo(), e, false, (RelationalResultSet)null);
            return parent; // stop processing
        }
	    // check if table name is fully qualified
	    if (!sqlUtil.isTableNameFullyQualified(qSchemaName.getName(), qTableName.getName())) {
	    	return null;
	    }
	    if (! filter.isIncludeTables()) {
        	return null;
        }
	    RelationalRecord rr = null;
	    String tableType;
	    // The table type follows the UUID type: View gives VIEW, Synonym gives SYNONYM, and Table,
	    // the only other type doGet routes here, gives TABLE.
	    if (uuid.getObjectType().equals(RelationalAdapter. CLASSNAME_VIEW)) {
        	tableType = "VIEW";
        } else if(uuid.getObjectType().equals("Synonym")){
        	tableType = "SYNONYM";
        } else {
            tableType = "TABLE";
        }
	    // The schema name comes from the qualifier, while the table name is the raw name from the
	    // UUID.
	    rr = ObjectFactory.createRelationalRecord(sqlUtil.getServiceInfo(), null, qSchemaName.getName(), nativeId.getTableName(), tableType, sqlUtil);
	    // As in getRelationalRecord, the children are added after wrapping, into the same record
	    // the returned parent holds.
	    parent = getParents(sqlUtil, options, sqlUtil.getServiceInfo(), rr, null, qSchemaName.getName(), "", tableType);
	    getColumns(sqlUtil, rr, fillMode, options, filter);
	    getPrimaryKey(sqlUtil, rr, fillMode, options, filter);
	    getForeignKeys(sqlUtil, rr, fillMode, options, filter);
        return parent;
    }

    /**
     * Function handles Tables that have been specified as children for a given Schema.
     *
     * @param sqlUtil
     * @param schema
     * @param fillMode
     * @param options
     * @param filter
     * @return void
     */
    public static void getTables(SqlUtil sqlUtil, LogicalSchema schema, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
    	LOGGER.debug(RelationalUtil.getThread()+"Entered getTables");
        // Callers may pass a null schema from getSchema; nothing is added then, nor when the
        // filter excludes tables.
        if (schema == null) {
            return;
        }
        if (! filter.isIncludeTables()) {
        	return;
        }
        SQLQualifier qSchemaName = new SQLQualifier(schema.getName());
        List<RelationalRecord> tblList = schema.getRelationalRecords();
        RelationalResultSet rs = null;
        boolean isRSOpen = false;
        try {
            // A null table qualifier asks for all tables of the schema; rows are kept by schema
            // name only, with the same case rule as getRelationalRecord.
            rs = sqlUtil.getTables(qSchemaName, null, options);
            isRSOpen = true;
            RelationalRecord rr = null;
            while (rs.next()) {
            	final String schemaName = sqlUtil.getSchemaName(rs);
            	boolean process = false;
            	if (sqlUtil.isCaseSensitive()) {
            		if (!sqlUtil.getRelationalConnection().isSchemaSupported() || qSchemaName.getName().compareTo(schemaName) == 0)
                	{
            			process = true;
                	}
                } else {
            		if (!sqlUtil.getRelationalConnection().isSchemaSupported() || qSchemaName.getName().compareToIgnoreCase(schemaName) == 0)
                	{
            			process = true;
                	}
                }
                // Each kept row becomes a record owned by the schema, has its columns, primary key
                // and foreign keys loaded while this result set is still open on the same
                // connection, and is appended to the schema's record list in driver order.
                if (process) {
	                final String tableName = rs.getString("TABLE_NAME");
	                rr = ObjectFactory. createRelationalRecord(sqlUtil.getServiceInfo(), schema, schemaName, tableName, rs.getString("TABLE_TYPE"), sqlUtil);
	                RelationalUtil.setRemarks(rr, rs.getString("REMARKS"));
	                getColumns(sqlUtil, rr, fillMode, options, filter);
	                getPrimaryKey(sqlUtil, rr, fillMode, options, filter);
	                getForeignKeys(sqlUtil, rr, fillMode, options, filter);
	                tblList.add(rr);
                }
            }
            isRSOpen = false;
            rs.close();
        } catch (SQLException e) {
            sqlUtil.handleSQLException(sqlUtil.getServiceInfo(), e, isRSOpen, rs);
        }
    }

    /**
     * Function called in response to a getObjects() call targetting a specific column. If parents
     * are requested in the options, the column is returned inside its RelationalRecord and Schema;
     * otherwise the Column itself is returned.
     *
     * @param adapter
     * @param sqlUtil
     * @param uuid
     * @param fillMode
     * @param options
     * @param filter
     * @return
     */
    public static Object getColumn(RelationalAdapter adapter, SqlUtil sqlUtil, UUID uuid, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
        NativeId nativeId = new NativeId(uuid);
        Column column = null;
    	String schemaName = nativeId.getSchemaName(); // names the parent schema even when no row comes
    	String tableName = null;
    	String columnName = null;
    	RelationalResultSet rs = null;
        boolean isRSOpen = false;
        try {
            SQLQualifier qSchemaName = new SQLQualifier(nativeId.getSchemaName());
            // The table and column qualifiers are built with sqlUtil and may throw SQLException,
            // which reaches the catch below while no result set is open yet.
            SQLQualifier qTableName = new SQLQualifier(nativeId.getTableName(), sqlUtil);
            SQLQualifier qColumnName = new SQLQualifier(nativeId.getObjectName(), sqlUtil);
            // check if column name is fully qualified
            if (!sqlUtil.isColumnNameFullyQualified(qSchemaName.getName(), qTableName.getName(), qColumnName.getName())) {
            	return null;
            }
            // A single column is returned only when the options include children; otherwise the
            // lookup stops with null.
            if (options == null || ! CommonOptionsUtil.containsIncludeChildren(options)) {
            	return null;
            }
            if (! filter.isIncludeColumns()) {
            	return null;
            }
            // All three qualifiers go to the driver, and each row is then checked against the
            // requested schema, table and column names with the source's case rule; schema is
            // skipped when the source has none.
            rs = sqlUtil.getColumns(qSchemaName, qTableName, qColumnName);
        	isRSOpen = true;
            // column is cleared at the start of every row, so only a matching, supported last row
            // leaves a column behind; schemaName and tableName likewise end up as the last row's
            // values even when that row does not match.
            while (rs.next()) {
            	column = null;
            	schemaName = sqlUtil.getSchemaName(rs);
                tableName = rs.getString("TABLE_NAME");
            	columnName = rs.getString("COLUMN_NAME");
            	boolean process = false;
            	if (sqlUtil.isCaseSensitive()) {
            		if (( !sqlUtil.getRelationalConnection().isSchemaSupported() || nativeId.getSchemaName().compareTo(schemaName)     == 0)  &&
                        nativeId.getTableName().compareTo(tableName)      == 0  &&
                        nativeId.getObjectName().compareTo(columnName)    == 0)
                	{
            			process = true;
                	}
            	} else {
            		if (( !sqlUtil.getRelationalConnection().isSchemaSupported() || nativeId.getSchemaName().compareToIgnoreCase(schemaName)     == 0)  &&
                	    nativeId.getTableName().compareToIgnoreCase(tableName)      == 0  &&
                	    nativeId.getObjectName().compareToIgnoreCase(columnName)    == 0)
            		{
            			process = true;
            		}                	
            	}
            	if (process) {
		            SQLColumn sqlColumn = new SQLColumn();
		            sqlColumn.setSchemaName(schemaName);
		            sqlColumn.setTableName(tableName);
		            sqlColumn.setColumnName(columnName);
		            // Precision and scale are read only for ALL_ATTRIBUTES and are 0 otherwise,
		            // while the type code and lower-cased type name are always set for setDataType
		            // to map.
		            sqlColumn.setPrecision((fillMode.equals(ObjectAttributes.ALL_ATTRIBUTES))?rs.getInt("COLUMN_SIZE"):0);
		            sqlColumn.setScale((fillMode.equals(ObjectAttributes.ALL_ATTRIBUTES))?rs.getInt("DECIMAL_DIGITS"):0);
		            sqlColumn.setType(rs.getShort("DATA_TYPE"));
		            sqlColumn.setTypeName(rs.getString("TYPE_NAME").toLowerCase());
					sqlUtil.setDataType(sqlColumn, fillMode);
					if (LOGGER.isDebugEnabled()) {
						if (sqlColumn.getDataType() == null) {
							LOGGER.debug("dataType for column="+sqlColumn.getColumnName()+" is null: typeName=<"+sqlColumn.getTypeName()+">"+
									", precision="+sqlColumn.getPrecision()+ ", scale="+sqlColumn.getScale()+
									", isSupported="+sqlColumn.isSupported());
						}
					}
					// With RelationalOptions that exclude unsupported types, a column whose type
					// is unsupported is skipped and column stays null for this row.
					if (options != null && options instanceof RelationalOptions &&
							!((RelationalOptions)options).isIncludeUnsupportedTypes() && !sqlColumn.isSupported()) {
						continue;
					}
		            // Only DatabaseMetaData.columnNullable counts as nullable, so
		            // columnNullableUnknown becomes false; defaultable just means a default value
		            // was read, which itself needs ALL_ATTRIBUTES.
		            sqlColumn.setNullable((fillMode.equals(ObjectAttributes.ALL_ATTRIBUTES))?(rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable):false);
		            sqlColumn.setDefaultValue((fillMode.equals(ObjectAttributes.ALL_ATTRIBUTES))?rs.getString("COLUMN_DEF"):null);
		            sqlColumn.setDefaultable(sqlColumn.getDefaultValue() != null);
		            // Schema and table names come from the row rather than the request, so under a
		            // case-insensitive source they carry the driver's spelling.
		            column = ObjectFactory. createColumn(sqlUtil.getServiceInfo(), schemaName, tableName, sqlColumn.getColumnName(),
		                    sqlColumn.getDataType(), sqlColumn.getPrecision(), sqlColumn.getScale(), sqlColumn.isNullable(),
		                    sqlColumn.isDefaultable(), sqlColumn.getDefaultValue());
		            RelationalUtil.setRemarks(column, rs.getString("REMARKS"));
            	}
            }
            isRSOpen = false;
            rs.close();
        } catch (SQLException e) {
            sqlUtil.handleSQLException(sqlUtil.getServiceInfo(), e, isRSOpen, rs);
        }
        RelationalRecord rr = null;
        // With parents requested, the owning record is loaded again through doGet as a
        // relational-record lookup with ALL_ATTRIBUTES and newly created options, and the result
        // is cast to RelationalRecord.
        if(column!=null && options!=null && CommonOptionsUtil.containsIncludeParents(options)){
        	UUID table_uuid = ObjectFactory. createUUID(sqlUtil.getServiceInfo(), RelationalAdapter.CLASSNAME_RELATIONALRECORD, new NativeId( schemaName, tableName, null));
        	CommonOptions table_options = (CommonOptions)CommonOptions. ICLASS.create();
        	rr = (RelationalRecord)doGet(adapter, sqlUtil, table_uuid, ObjectAttributes.ALL_ATTRIBUTES, table_options);
            //rr has all the columns for the table
        }
        // With no column found this returns null when parents are not requested, and otherwise a
        // schema that holds no record.
        return getParents(sqlUtil, options, sqlUtil.getServiceInfo(), column, rr, schemaName, tableName, null);
    }

    /**
     * Appends to an existing record one Column per matching driver row, in driver order, when the
     * options include children and the filter includes columns; a null record is ignored.
     */
    public static void getColumns(SqlUtil sqlUtil, RelationalRecord rr, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
        if (rr == null) {
        	return;
        }
        if (options != null && CommonOptionsUtil.containsIncludeChildren(options) && filter.isIncludeColumns()) {
        	// The names matched below come from the record's own UUID, so they are the names the
        	// record was created with.
        	NativeId nativeId = new NativeId(UUIDUtil.getUUID(rr));
        	RelationalResultSet rs = null;
            boolean isRSOpen = false;
            try {
            	SQLQualifier qSchemaName = new SQLQualifier(nativeId.getSchemaName());
			    SQLQualifier qTableName = new SQLQualifier(nativeId.getTableName(), sqlUtil);
                List<Column> columns = rr.getColumns();
	            // A null column qualifier asks for every column of the table; rows are kept by
	            // schema and table name under the source's case rule.
	            rs = sqlUtil.getColumns(qSchemaName, qTableName, null);
                isRSOpen = true;
                Column column = null;
                while (rs.next()) {
                	final String schemaName = sqlUtil.getSchemaName(rs);
                	final String tableName = rs.getString("TABLE_NAME");
                	boolean process = false;
            		if (sqlUtil.isCaseSensitive()) {
            			if (( !sqlUtil.getRelationalConnection().isSchemaSupported() || nativeId.getSchemaName().compareTo(schemaName)     == 0)  &&
            			    nativeId.getTableName().compareTo(tableName)      == 0 )
            			{
            				process = true;
            			}
            		} else {
            			if (( !sqlUtil.getRelationalConnection().isSchemaSupported() || nativeId.getSchemaName().compareToIgnoreCase(schemaName)     == 0)  &&
            		        nativeId.getTableName().compareToIgnoreCase(tableName)      == 0 )
            			{
            				process = true;
            			}
            		}
                	if (process) {
                    	SQLColumn sqlColumn = new SQLColumn();
                        sqlColumn.setSchemaName(schemaName);
                        sqlColumn.setTableName(tableName);
                        sqlColumn.setColumnName(rs.getString("COLUMN_NAME"));
                        // COLUMN_SIZE and the scale from sqlUtil.getScale are always read but kept
                        // only for ALL_ATTRIBUTES; otherwise both become 0.
                        int precision = rs.getInt("COLUMN_SIZE");
                        sqlColumn.setPrecision((fillMode.equals(ObjectAttributes.ALL_ATTRIBUTES))?precision:0);
                        // getScale may be overridden by specific adapters
                        int scale = sqlUtil.getScale(rs);
                        sqlColumn.setScale((fillMode.equals(ObjectAttributes.ALL_ATTRIBUTES))?scale:0);
                        sqlColumn.setType(rs.getShort("DATA_TYPE"));
                        sqlColumn.setTypeName(rs.getString("TYPE_NAME").toLowerCase());
        				sqlUtil.setDataType(sqlColumn, fillMode);
                        if (LOGGER.isDebugEnabled()) {
        					if (sqlColumn.getDataType() == null) {
        						LOGGER.debug("dataType for column="+sqlColumn.getColumnName()+" is null: typeName=<"+sqlColumn.getTypeName()+">,"+
        								" precision="+sqlColumn.getPrecision()+ ", scale="+sqlColumn.getScale());
        					}
        				}
        				// When RelationalOptions exclude unsupported types, such columns are
        				// dropped before any Column is built; every other column must still map to
        				// a model type.
        				if (options != null && options instanceof RelationalOptions &&
        						!((RelationalOptions)options).isIncludeUnsupportedTypes() && !sqlColumn.isSupported()) {
        					if (LOGGER.isDebugEnabled()) {
        						LOGGER.debug("dataType is unsupported: column name="+sqlColumn.getColumnName()+
        								", type name="+rs.getString("TYPE_NAME").toLowerCase());
        					}
        					continue;
        				}
                        sqlColumn.setNullable((fillMode.equals(ObjectAttributes.ALL_ATTRIBUTES))?(rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable):false);
                        sqlColumn.setDefaultValue((fillMode.equals(ObjectAttributes.ALL_ATTRIBUTES))?rs.getString("COLUMN_DEF"):null);
                        sqlColumn.setDefaultable(sqlColumn.getDefaultValue() != null);
                        // As in getColumn, schema and table names are the driver's spelling from
                        // the row.
                        column = ObjectFactory. createColumn(sqlUtil.getServiceInfo(), sqlColumn.getSchemaName(), sqlColumn.getTableName(), sqlColumn.getColumnName(),
                                sqlColumn.getDataType(), sqlColumn.getPrecision(), sqlColumn.getScale(), sqlColumn.isNullable(), sqlColumn.isDefaultable(), sqlColumn.getDefaultValue());
                        RelationalUtil.setRemarks(column, rs.getString("REMARKS"));
                        // A column whose model type is still null ends the whole lookup; the
                        // result set is closed first because this unchecked exception bypasses the
                        // SQLException handler, and the message names the type and the column.
                        if (column.getType() == null) {
                            isRSOpen = false;
                            rs.close();
                            throw new RuntimeException( RelMsg.getText(RelMsg.INVALID_COLUMN_DATATYPE_type_name, sqlColumn.getTypeName(), sqlColumn.getColumnName()));
                        }
                        columns.add(column);
                	}
                }
                isRSOpen = false;
                rs.close();
            } catch (SQLException e) {
            	sqlUtil.handleSQLException(sqlUtil.getServiceInfo(), e, isRSOpen, rs);
            }
        }
    }

    /**
     * Call this function if the user has requested just a PrimaryKey object. This function is
     * very similar to getPrimaryKey() for a RelationalRecord. This method adds a proxy Column object
     * to the PrimaryKey object for each key column. If the given column name does not exist,
     * you get a "dangling" Column reference.
     *
     * @param sqlUtil
     * @param uuid
     * @param fillMode
     * @param options
     * @param filter
     * @return
     */
    @SuppressWarnings("null")
    private static Object getPrimaryKey(SqlUtil sqlUtil, UUID uuid, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
        Object parent = null;
        NativeId nativeId = new NativeId(uuid);
        SQLQualifier qSchemaName = new SQLQualifier(nativeId.getSchemaName());
	    SQLQualifier qTableName = new SQLQualifier(nativeId.getTableName());
	    // check if table name is fully qualified
	    if (!sqlUtil.isTableNameFullyQualified(qSchemaName.getName(), qTableName.getName())) {
	    	return null;
	    }
	    // Without children in the options, or with primary keys filtered out, no key is returned.
	    if (options == null || !CommonOptionsUtil.containsIncludeChildren(options) || ! filter.isIncludePrimaryKeys()) {
    		return null;
    	} else {
    		RelationalResultSet rs = null;
            boolean isRSOpen = false;
            try {
            	rs = sqlUtil.getPrimaryKeys(qSchemaName, qTableName);
                isRSOpen = true;
                PrimaryKey pKey = null;
                // Rows are checked by schema and table name with the source's case rule; the first
                // matching row starts the key.
                while (rs.next()) {
                	final String schemaName = sqlUtil.getSchemaName(rs);
                	final String tableName = rs.getString("TABLE_NAME");
                	boolean process = false;
	            	if (sqlUtil.isCaseSensitive()) {
	            		if (!sqlUtil.getRelationalConnection().isSchemaSupported() || qSchemaName.getName().compareTo(schemaName)     == 0)
	                	{
	            			if (qTableName.getName().compareTo(tableName)      == 0)
	                    	{
	            				process = true;
	                    	}
	                	}
	                } else {
	            		if (!sqlUtil.getRelationalConnection().isSchemaSupported() || qSchemaName.getName().compareToIgnoreCase(schemaName)     == 0)
	                	{
	            			if (qTableName.getName().compareToIgnoreCase(tableName)      == 0)
	                    	{
	            				process = true;
	                    	}
	                	}
	                }
                	if (process) {
	                   final String pkName = rs.getString("PK_NAME");
	                   pKey = ObjectFactory. createPrimaryKey(sqlUtil.getServiceInfo(), schemaName, tableName, pkName);
	                   List<Column> pkColumns = pKey.getColumns();
	                    // The inner loop reads COLUMN_NAME from the current row, then keeps
	                    // calling rs.next() until the result set ends or a row has a null column
	                    // name, so one key takes all remaining rows. For rows (S, T, PK1, A) and
	                    // (S, T, PK1, B) the key PK1 gets proxy columns A then B.
	                    for (String pkColumnName = rs.getString("COLUMN_NAME"); pkColumnName != null; pkColumnName = rs.next()?rs.getString("COLUMN_NAME"):null) {
	                    	Column pkColumn = ObjectFactory. createProxyColumn(sqlUtil.getServiceInfo(), schemaName, tableName, pkColumnName);
	                    	pkColumns.add(pkColumn);
	                    }
	                    // The key is wrapped as if its owner were a TABLE; without parents in the
	                    // options the PrimaryKey itself is returned.
	                    parent = getParents(sqlUtil, options, sqlUtil.getServiceInfo(), pKey, null, schemaName, tableName, "TABLE");
                	}
                }
                isRSOpen = false;
                rs.close();
            } catch (SQLException e) {
            	sqlUtil.handleSQLException(sqlUtil.getServiceInfo(), e, isRSOpen, rs);
            }
            return parent;
    	}
    }

    /**
     * Call this function if the user is requesting a PK specification as part of the children of a
     * RelationalRecord object. This method doesn't "materialize" possibly missing column references;
     * key columns not found in the table's columns are skipped.
     *
     * @param sqlUtil
     * @param rr
     * @param fillMode
     * @param options
     * @param filter
     */
    private static void getPrimaryKey(SqlUtil sqlUtil, RelationalRecord rr, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
    	// Only Table records are given a key; any other record, or null, is left unchanged.
    	if (rr == null || !(rr instanceof Table))
    		return;
        if (options == null || !CommonOptionsUtil.containsIncludeChildren(options) || ! filter.isIncludePrimaryKeys()) {
    		return;
    	} else {
    		Table table = (Table)rr;
    		NativeId nativeId = new NativeId(UUIDUtil.getUUID(table));
    		SQLQualifier qSchemaName = new SQLQualifier(nativeId.getSchemaName());
		    SQLQualifier qTableName = new SQLQualifier(nativeId.getTableName());
		    RelationalResultSet rs = null;
            boolean isRSOpen = false;
            try {
            	rs = sqlUtil.getPrimaryKeys(qSchemaName, qTableName);
                isRSOpen = true;
                PrimaryKey pKey = null;
                while (rs.next()) {
                	final String schemaName = sqlUtil.getSchemaName(rs);
                	final String tableName = rs.getString("TABLE_NAME");
                	boolean process = false;
	            	if (sqlUtil.isCaseSensitive()) {
	            		if (!sqlUtil.getRelationalConnection().isSchemaSupported() || qSchemaName.getName().compareTo(schemaName)     == 0)
	                	{
	            			if (qTableName.getName().compareTo(tableName)      == 0)
	                    	{
	            				process = true;
	                    	}
	                	}
	                } else {
	            		if (!sqlUtil.getRelationalConnection().isSchemaSupported() || qSchemaName.getName().compareToIgnoreCase(schemaName)     == 0)
	                	{
	            			if (qTableName.getName().compareToIgnoreCase(tableName)      == 0)
	                    	{
	            				process = true;
	                    	}
	                	}
	                }
                	if (process) {
                		final String pkName = rs.getString("PK_NAME");
                        pKey = ObjectFactory. createPrimaryKey(sqlUtil.getServiceInfo(), schemaName, tableName, pkName);
                        for (String pkColumnName = rs.getString("COLUMN_NAME"); pkColumnName != null; pkColumnName = rs.next()?rs.getString("COLUMN_NAME"):null) {
                            // Key columns are resolved against the table's already loaded columns,
                            // so getColumns must run first; a name with no loaded column, such as
                            // one dropped as unsupported, is left out, and a column already in the
                            // key is not added twice.
                            Column pkColumn = RelationalUtil.getColumnReference(pkColumnName, table.getColumns());
                            if (pkColumn != null) {
	                            if (!pKey.getColumns().contains(pkColumn))
	                            {
	                            	pKey.getColumns().add(pkColumn);
	                            }
                            }
                        }
                		// The key becomes the table's primary key and is also added to its unique
                		// keys unless that list already contains it. For rows (S, T, PK1, A) and
                		// (S, T, PK1, B) with columns A and B loaded, PK1 holds A and B and
                		// appears once among the unique keys.
                		table.setPrimaryKey(pKey);
                		// add primary key to unique keys
                		if (pKey != null) {
                			if (!table.getUniqueKeys().contains(pKey)) {
                				table.getUniqueKeys().add(table.getPrimaryKey());
                			}
                		}
                	}
                }
                isRSOpen = false;
                rs.close();
            } catch (SQLException e) {
            	sqlUtil.handleSQLException(sqlUtil.getServiceInfo(), e, isRSOpen, rs);
            }
            return;    		
    	}
    }

    /**
     * This method handles the getObjects() call targetting a ForeignKey object directly. The lookup
     * of the FK matching the FQN requested via UUID is delegated to SqlUtil.
     *
     * @param sqlUtil
     * @param uuid
     * @param fillMode
     * @param options
     * @param filter
     * @return
     */
    private static Object getForeignKeys(SqlUtil sqlUtil, UUID uuid, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
    	NativeId nativeId = new NativeId(uuid);
    	SQLQualifier qObjectFkSchemaName = new SQLQualifier(nativeId.getSchemaName());
	    SQLQualifier qObjectFkTableName = new SQLQualifier(nativeId.getTableName());
	    String objectForeignKeyName = nativeId.getObjectName();
    	// The foreign key's own schema name is also passed as the schema of the referenced primary
    	// key.
    	String objectPkSchemaName = qObjectFkSchemaName.getName(); 
		// check if table name is fully qualified
		if (!sqlUtil.isTableNameFullyQualified(qObjectFkSchemaName.getName(), qObjectFkTableName.getName())) {
	    	return null;
		}
    	// The key named in the UUID is looked up only when children are requested and the filter
    	// includes foreign keys; otherwise null is returned.
    	if (options != null && CommonOptionsUtil.containsIncludeChildren(options) && filter.isIncludeForeignKeys()) {
    		return sqlUtil.getForeignKeys(options, qObjectFkSchemaName, qObjectFkTableName, objectForeignKeyName, objectPkSchemaName);
    	} else {
    		return null;
    	}
    }

    /**
     * When including children in the QueryOptions for a RelationalRecord, a call back to the JDBC driver for the
     * FKs associated with this table is made. Each returned FK is then added to the list of FK objects for the table.
     *
     * @param sqlUtil
     * @param rr
     * @param fillMode
     * @param options
     * @param filter
     */
    private static void getForeignKeys(SqlUtil sqlUtil, RelationalRecord rr, ObjectAttributes fillMode, Options options, RelationalFilter filter) {
    	// Only Table records are filled; SqlUtil is handed the table itself, and the referenced
    	// keys' schema is taken to be the table's own schema.
    	if(rr == null || !(rr instanceof Table))
    		return;
    	if (options != null && CommonOptionsUtil.containsIncludeChildren(options) && filter.isIncludeForeignKeys()) {
    		Table table = (Table)rr;
    		NativeId nativeId = new NativeId(UUIDUtil.getUUID(table));
    		SQLQualifier qObjectFkSchemaName = new SQLQualifier(nativeId.getSchemaName());
		    SQLQualifier qObjectFkTableName = new SQLQualifier(nativeId.getTableName());
		    String objectPkSchemaName = qObjectFkSchemaName.getName(); 
	    	sqlUtil.getForeignKeys(table, qObjectFkSchemaName, qObjectFkTableName, objectPkSchemaName);
    	}
    }

    /**
     * When parents are requested in the options, wraps the given object (Column, PrimaryKey, ForeignKey
     * or RelationalRecord) into its parent RelationalRecord, adds that to a newly created Schema and
     * returns the Schema. Otherwise the object is returned unchanged.
     *
     * @param sqlUtil
     * @param options
     * @param info
     * @param object
     * @param parent_rr
     * @param schemaName
     * @param tableName
     * @param tableType
     * @return Object
     */
    public static Object getParents(SqlUtil sqlUtil, Options options, ServiceInfo info, Object object , RelationalRecord parent_rr , String schemaName, String tableName, String tableType) {
        // Without parents in the options the object passes through unchanged; with them a new
        // schema named schemaName is created on every call.
        if (options != null && CommonOptionsUtil.containsIncludeParents(options)) {
            LogicalSchema schema = ObjectFactory. createSchema(info, sqlUtil, schemaName);
            // The type checks run one after another and each turns the object into a record, so a
            // Column, PrimaryKey or ForeignKey reaches the final cast as a RelationalRecord. For
            // column C of table T in schema S with no parent_rr, the result is schema S holding
            // record T holding C.
            if (object instanceof Column) {
            	Column column = (Column)object;
            	// A caller-supplied record already holds all columns and is reused as it is;
            	// otherwise a fresh record is created from the names given and gets the column.
            	if (parent_rr == null) {
                    parent_rr = ObjectFactory. createRelationalRecord(info, schema, schemaName, tableName, tableType, sqlUtil);
                    parent_rr.getColumns().add(column);
                }
              object = parent_rr;
            }
            if (object instanceof PrimaryKey) {
            	PrimaryKey pk = (PrimaryKey)object;
            	// The record built from these names and tableType is used as a Table so it can
            	// hold the key.
            	Table table = (Table)ObjectFactory.createRelationalRecord(info, schema, schemaName, tableName, tableType, sqlUtil);
	            table.setPrimaryKey(pk);
	            object = table;
            }
            if (object instanceof ForeignKey) {
            	ForeignKey fk = (ForeignKey)object;
            	Table table = (Table)ObjectFactory.createRelationalRecord(info, schema, schemaName, tableName, tableType, sqlUtil);
	            table.getForeignKeys().add(fk);
	            object = table;
            }
            // A null object casts to a null record, so the schema comes back empty; otherwise the
            // record is added to the schema and given it as its owner.
            RelationalRecord rr = (RelationalRecord)object;
            
            if (schema != null && rr!=null) {
                schema.getRelationalRecords().add(rr);
                rr.setLogicalSchema(schema);
            }
            return schema;
        }
        return object;
    }
}

package com.valmeto.ics.adapters.relational.writeback;

import com.valmeto.core.exception.InfrastructureException;
import com.valmeto.ics.adapters.relational.JdbcConnectionKey;
import com.valmeto.ics.adapters.relational.NativeId;
import com.valmeto.ics.adapters.relational.ObjectFactory;
import com.valmeto.ics.adapters.relational.RelMsg;
import com.valmeto.ics.adapters.relational.RelationalAdapter;
import com.valmeto.ics.adapters.relational.browse.Browse;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.ics.adapters.relational.get.Get;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.streaming.util.InMemoryStream;
import com.valmeto.ics.services.util.CommonOptionsUtil;
import com.valmeto.ics.services.util.UUIDUtil;
import com.valmeto.metadata.common.connectinfo.ConnectInfo;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.relational.service.RelationalFilter;
import com.valmeto.metadata.services.ics.exceptions.AdapterMsg;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.UUID;
import com.valmeto.sdk.adapter.relational.metadata.MetadataAdapter;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class implements the putObjects method of the RDBMS adapter.
 *
 */
public final class WriteBack {

	private static final Logger LOGGER = Logger.getLogger(WriteBack.class);

	/**
	 * Private constructor to make sure this class cannot be instantiated.
	 * All access to this class is via the static methods.
	 */
	private WriteBack() {
	}

	/**
	 * returns the datastore type from ServiceInfo
	 * @param info
	 * @return the datastore type
	 */
	private static String getDataStore(ServiceInfo info) {
		ConnectInfo connectInfo = info.getConnectInfo();
		String dataStore = null;
		// JDBC connections report their type through the datastore type. Other connections report
		// it through the connection type.
		if (connectInfo instanceof JDBCConnectInfo) {
			dataStore = ((JDBCConnectInfo)connectInfo).getDataStoreType();
		} else {
			dataStore = connectInfo.getConnectionType();
		}
		return dataStore;
	}
	
	/**
	 * Check whether the writeback supporting adapter is a native adapter or an SDK based adapter
	 * @param connType
	 * @return true for Native adapter implementation else false for SDK based adapter implementaiton
	 */
	public static boolean isNativeAdapter(String connType){
		// The comparison ignores case, so "oracle" and "Oracle" both count as native. A null
		// connType throws a NullPointerException here.
		if (connType.equalsIgnoreCase("DB2")
				|| connType.equalsIgnoreCase("ORACLE")
				|| connType.equalsIgnoreCase("SQLSERVER")
				|| connType.equalsIgnoreCase("SQLServer2005")
				|| connType.equalsIgnoreCase("ODBC")
				|| connType.equalsIgnoreCase("SYBASE")) {
			return true;
		}
		return false;
	}
	/**
	 * Create, update or delete a set of objects specified by the streams of Metadata objects
	 * 
	 * @param aAdapter "This" instance of the Relational Adapter
	 * @param info Service info of the connection
	 * @param aObjectsToBeInserted List of objects to be inserted
	 * @param aObjectsToBeUpdated List of objects to be updated
	 * @param aObjectsToBeDeleted List of objects to be deleted
	 * @param aPutOptions A Key-Value Store which provides various configuration info as Key-Value store
	 */
	@SuppressWarnings("unchecked")
	public static void putObjects(RelationalAdapter aAdapter, ServiceInfo info,
			Stream<Object> aObjectsToBeInserted, Stream<Object> aObjectsToBeUpdated,
			Stream<Object> aObjectsToBeDeleted, Options aPutOptions
			) {
		
		List<Object> tables = null;
		List<Object> orderedList = null;
		JdbcConnectionKey key = JdbcConnectionKey.create(info);
		RelationalConnection connection = aAdapter.getConnectionPool().borrowConnection(key);
		SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);
		
		//Determine the SDK based adapter with same connection type and load it.
		//If this is Native adapter, then set the MetadataAdapter to null
		MetadataAdapter adapter = null;
		ConnectInfo conn = info.getConnectInfo();
		String connType;
		if (conn instanceof JDBCConnectInfo) {
			JDBCConnectInfo jdbcConnectInfo = (JDBCConnectInfo)conn;
			// The type is upper-cased before the lookup, so the keys in DATASTORE2METADATADAPTER
			// must be upper-case for a match.
			connType = jdbcConnectInfo.getDataStoreType().toUpperCase();
			adapter = RelationalAdapter.DATASTORE2METADATADAPTER.get(connType);
		} else {
			connType = conn.getConnectionType().toUpperCase();
			adapter = RelationalAdapter.DATASTORE2METADATADAPTER.get(connType);
		}
		// A connection type with no SDK metadata adapter is accepted only when it is one of the
		// native types. Otherwise the whole put fails before any stream is read.
		if (adapter == null &&  !isNativeAdapter(connType)) {
			aAdapter.getConnectionPool().returnConnection(key, connection);
			throw new InfrastructureException(AdapterMsg.FAILED_CALLING_RESOURCE_resourcename_WITH_API_FUNCTION_apifunction_ERROR_error, new Object[] {
					"drop table", "putObjects()", "MetadataAdapter implementation for connection type " + connType + " not found"});
		}

		if (aObjectsToBeDeleted != null) {
			tables = aObjectsToBeDeleted.takeAll();
			try {
				orderedList = aAdapter.getCreateOrder(sqlUtil, tables);
				// Delete objects in the reverse order of create to delete child objects before parent objects
				for (int i = orderedList.size(); i > 0; i--) {
                    deleteObject(adapter, sqlUtil, aPutOptions, orderedList.get(i-1));
				}
			} catch (Throwable t) {
				t.printStackTrace();
				// The borrowed connection goes back to the pool on each failure path and after
				// the work succeeds.
				aAdapter.getConnectionPool().returnConnection(key, connection);
				throw new InfrastructureException(AdapterMsg.FAILED_CALLING_RESOURCE_resourcename_WITH_API_FUNCTION_apifunction_ERROR_error, new Object[] {
						"drop table", "deleteObject()", t.getMessage()});
			}
		}

		if (aObjectsToBeInserted != null) {
			tables = aObjectsToBeInserted.takeAll();
			try {
				// Inserts follow the create order as returned, so parents are created before the
				// children that depend on them.
				orderedList = aAdapter.getCreateOrder(sqlUtil, tables);
				for (Object object : orderedList) {
                    insertObject(adapter, sqlUtil, aPutOptions, object);
				}
			} catch (Throwable t) {
				t.printStackTrace();
				aAdapter.getConnectionPool().returnConnection(key, connection);
				throw new InfrastructureException(AdapterMsg.FAILED_CALLING_RESOURCE_resourcename_WITH_API_FUNCTION_apifunction_ERROR_error, new Object[] {
						"create table", "createObject()", t.getMessage()});
			}
		}
		
		if (aObjectsToBeUpdated != null) {
			// Updates are refused for SDK-based adapters before any update stream entry is read.
			// This check runs after deletes and inserts have already been executed, so those
			// changes are not undone.
			if (adapter != null) {
				aAdapter.getConnectionPool().returnConnection(key, connection);
				throw new RuntimeException(RelMsg.getText(RelMsg.DOES_NOT_SUPPORT_feature, "Updating tables for SDK adapters"));
			}
			// Updates are applied in stream order with no reordering. The first failure stops the
			// remaining updates.
			for (Object object : aObjectsToBeUpdated.takeAll()) {
				try {
					updateObject(sqlUtil, info, aPutOptions, object);
				} catch (Throwable t) {
					t.printStackTrace();
					aAdapter.getConnectionPool().returnConnection(key, connection);
					throw new InfrastructureException(AdapterMsg.FAILED_CALLING_RESOURCE_resourcename_WITH_API_FUNCTION_apifunction_ERROR_error, new Object[] {
							"alter table", "updateObject()", t.getMessage()});
				}
			}
		}
		aAdapter.getConnectionPool().returnConnection(key, connection);
	}
	
	/**
	 * This method handles the creation of table
	 * @param adapter MetadataAdapter instance for the SDK based adapters
	 * @param sqlUtil
	 * @param aPutOptions
	 * @param aObject
	 */
	public static void insertObject(MetadataAdapter adapter, SqlUtil sqlUtil, Options aPutOptions, Object aObject) {
		 if (adapter != null) {
			 String createDDL = adapter.getCreateDDL((Table)aObject);
			 // A null DDL from the SDK adapter means nothing is executed for that table, and no
			 // error is raised.
			 if (createDDL !=  null) {
				 executeSQL(sqlUtil, createDDL);
			 }
		 } else {
			 doCreateObject(sqlUtil, aPutOptions, aObject);
		 }
	}
	
	/**
	 * This method handles the write back update operation.
	 * @param sqlUtil
	 * @param info
	 * @param aPutOptions
	 * @param aObject
	 */
	public static void updateObject(SqlUtil sqlUtil, ServiceInfo info, Options aPutOptions, Object aObject) {
		try {
			doUpdateObject(sqlUtil, aPutOptions, aObject);
		} catch (Throwable t) {
			t.printStackTrace();
			throw new InfrastructureException(AdapterMsg.FAILED_CALLING_RESOURCE_resourcename_WITH_API_FUNCTION_apifunction_ERROR_error, new Object[] {
					"search", "doUpdateObject()", t.getMessage()});
		}
	}
	
	/**
	 * This method handles the deletion of table from database
	 * @param adapter
	 * @param sqlUtil
	 * @param aPutOptions
	 * @param aObject
	 */
	public static void deleteObject(MetadataAdapter adapter, SqlUtil sqlUtil, Options aPutOptions, Object aObject) {
		 if (adapter != null) {
			 String dropDDL = adapter.getDropDDL((Table)aObject);
			 // The existence check still runs before the SDK-provided drop DDL. A null DDL skips
			 // the drop silently.
			 deleteTable(sqlUtil, aPutOptions, (Table)aObject, dropDDL);
		 } else {
			 doDeleteObject(sqlUtil, aPutOptions, aObject);
		 }
	}
	
	/**
	 * Create the given object.
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions Options used for the Put API
	 * @param aObject METADATA OBJECT to be created
	 */
	public static void doCreateObject(SqlUtil sqlUtil, Options aPutOptions, Object aObject) {
		if (aObject instanceof Table) {
			Table table= (Table) aObject;
			createTable(sqlUtil, aPutOptions, table);
		} else if (aObject instanceof Column) {
			Column column = (Column) aObject;
			createColumn(sqlUtil, aPutOptions, column);
		} else {
			throw new RuntimeException(RelMsg.getText(RelMsg.DOES_NOT_SUPPORT_feature, "creation of non-table and non-column"));
		}
	}

	/**
	 * Update the given object to the database.
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions Options used for the Put API
	 * @param aObject METADATA OBJECT to be updated
	 */
	public static void doUpdateObject(SqlUtil sqlUtil, Options aPutOptions, Object aObject) {
		if (aObject instanceof Table) {
			Table table= (Table) aObject;
			updateTable(sqlUtil, aPutOptions, table);
		} else if (aObject instanceof Column) {
			Column column = (Column) aObject;
			updateColumn(sqlUtil, aPutOptions, column);
		} else {
			throw new RuntimeException(RelMsg.getText(RelMsg.DOES_NOT_SUPPORT_feature, "modification of non-table and non-column"));
		}
	}
	
	/**
	 * Delete the given object.
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions Options used for the Put API
	 * @param aObject METADATA OBJECT to be deleted
	 */
	public static void doDeleteObject(SqlUtil sqlUtil, Options aPutOptions, Object aObject) {
		if (aObject instanceof Table) {
			Table table= (Table) aObject;
			deleteTable(sqlUtil, aPutOptions, table);
		} else if (aObject instanceof Column) {
			Column column = (Column) aObject;
			deleteColumn(sqlUtil, aPutOptions, column);
		} else {
			throw new RuntimeException(RelMsg.getText(RelMsg.DOES_NOT_SUPPORT_feature, "deletion of non-table and non-column"));
		}
	}

	/**
	 * Creates the table
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions put options
	 * @param table object to be created
	 *
	 */
	public static void createTable(SqlUtil sqlUtil, Options aPutOptions, Table table) {
		
		NativeId nativeId = new NativeId(UUIDUtil.getUUID(table));
		String schemaName = nativeId.getSchemaName();
		String tableName = table.getName();
		
		String quoteChar = sqlUtil.getQuoteChar();
		
		// Primary and foreign keys are rejected before any SQL is built, so a table carrying
		// either is never created, even partially.
		if (table.getPrimaryKey() != null) {
			throw new RuntimeException(RelMsg.getText(RelMsg.DOES_NOT_SUPPORT_feature, "primary key"));
		}
		
		if (table.getForeignKeys().size() > 0) {
			throw new RuntimeException(RelMsg.getText(RelMsg.DOES_NOT_SUPPORT_feature, "foreign key"));
		}
		
        StringBuilder sqlString = new StringBuilder();
		sqlString.append("CREATE TABLE ");
		// The schema prefix comes from getDDLSchemaName, which takes the "." separator as an
		// argument. The table name itself is wrapped in the quote character, so a name like Order
		// becomes "Order" when the quote char is a double quote.
		sqlString.append(sqlUtil.getDDLSchemaName(quoteChar, ".", schemaName));
		sqlString.append(quoteChar);
		sqlString.append(tableName);
		sqlString.append(quoteChar);
		sqlString.append(" ( ");
		boolean first = true;
		for (Column column : table.getColumns()) {
			// The separator goes before every column except the first. Two columns give "a" T1,
			// "b" T2. A table with no columns yields CREATE TABLE ... (  ), which is left for the
			// database to reject.
			if (!first) {
				sqlString.append(", ");
			}
			first = false;
			sqlString.append(quoteChar);
			sqlString.append(column.getName());
			sqlString.append(quoteChar);
			sqlString.append(" ");
			String dataTypeSyntax = sqlUtil.getDataTypeCreationSyntax(column);
			sqlString.append(dataTypeSyntax);
		}
		sqlString.append(" ) ");
		LOGGER.debug(RelMsg.CREATE_TABLE_table_WITH_columns.getInfaMessage(tableName, columnListToString(table.getColumns())));
		executeSQL(sqlUtil, sqlString.toString());
	}

	/**
	 * Updates the table, creating it if it does not exist and otherwise
	 * adding, updating and dropping its columns
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions put options
	 * @param table object to be updated
	 *
	 */
	public static void updateTable(SqlUtil sqlUtil, Options aPutOptions, Table table) {
		SqlUtil.SQLQualifier qTableName = new SqlUtil.SQLQualifier(table.getName());
		UUID uuid = UUIDUtil.getUUID(table);
		String objectName = uuid.getObjectExternalName();
		NativeId nativeId = new NativeId(uuid);
		SqlUtil.SQLQualifier qSchemaName = new SqlUtil.SQLQualifier(nativeId.getSchemaName());

		if (table.getPrimaryKey() != null) {
			throw new RuntimeException(RelMsg.getText(RelMsg.DOES_NOT_SUPPORT_feature, "primary key"));
		}
		
		if (table.getForeignKeys().size() > 0) {
			throw new RuntimeException(RelMsg.getText(RelMsg.DOES_NOT_SUPPORT_feature, "foreign key"));
		}
		
		try {
			RelationalResultSet rsTable = sqlUtil.getTables(qSchemaName, qTableName, SqlUtil.TABLETYPE_TABLES_ONLY);
		    // If the table is not found as a plain table, the whole table is created. The
		    // per-column add, update and drop below happens only for an existing table.
		    if (!rsTable.next()) {
	            createTable(sqlUtil, aPutOptions, table);
		    } else {
		    	RelationalFilter filter = (RelationalFilter) RelationalFilter.ICLASS.create();
		    	// Update the columns, by either adding/updating/deleting
		        CommonOptions options = (CommonOptions) CommonOptions.ICLASS.create();
		        CommonOptionsUtil.setIncludeChildren(options);
		        for (Column column : table.getColumns()) {
		        	// The column's identity is rebuilt from the schema, table and column name, so
		        	// that Get can look up the live column in the database.
		        	UUID column_uuid = ObjectFactory.createUUID(sqlUtil.getServiceInfo(), RelationalAdapter.CLASSNAME_COLUMN,
		        			new NativeId(qSchemaName.getName(), qTableName.getName(), column.getName()));
			        Column existingColumn = (Column) Get.getColumn(null, sqlUtil, column_uuid, ObjectAttributes.ALL_ATTRIBUTES, options, filter);
		        	if (existingColumn == null) {
		        		createColumn(sqlUtil, aPutOptions, column);
		        	} else if (!ObjectFactory.isColumnEqual(sqlUtil, column, existingColumn)) {
		        			updateColumn(sqlUtil, aPutOptions, column);
		        	}
		        }

		        // Drop the columns which do not need to exist
		        Stream<Object> existingObjects = InMemoryStream.createStream(Object.class);
		    	Browse.getNeighborsOfTable(sqlUtil.getRelationalConnection(), sqlUtil.getServiceInfo(),
		    			objectName, "columns", null, existingObjects);
		    	// The stream is marked finished before takeAll, so takeAll drains what Browse
		    	// produced.
		    	existingObjects.setStatus(Stream.Status.FILLING_FINISHED);
		        for (Object existingObject : existingObjects.takeAll()) {
			        Column existingColumn = (Column) existingObject;
			        boolean bDropColumn = true;
			        for (Column column : table.getColumns()) {
			        	// Column names are compared case-insensitively. A live column "ID" and a
			        	// requested column "id" count as the same column and are not dropped.
			        	if (existingColumn.getName().equalsIgnoreCase(column.getName())) {
			        		bDropColumn = false;
			        		break;
			        	}
			        }
			        if (bDropColumn) {
			        	// Any live column missing from the requested table is dropped, along with
			        	// its data.
			        	deleteColumn(sqlUtil, aPutOptions, existingColumn);
			        }
		        }
		    }
		    return;
		} catch (SQLException e) {
			throw new RuntimeException(RelMsg.getText(RelMsg.CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype, e.getMessage(),
					e.getSQLState(), e.getErrorCode(), sqlUtil.getServiceInfo().getResourceName(), getDataStore(sqlUtil.getServiceInfo())));
		}
	}
	
	/**
	 * Drop the table from the database using the given DDL, if the table exists.
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions put options
	 * @param table object to be deleted
	 * @param ddl drop statement to execute
	 *
	 */
	public static void deleteTable(SqlUtil sqlUtil, Options aPutOptions, Table table, String ddl) {
		
		SqlUtil.SQLQualifier qTableName = new SqlUtil.SQLQualifier(table.getName());
		NativeId nativeId = new NativeId(UUIDUtil.getUUID(table));
		SqlUtil.SQLQualifier qSchemaName = new SqlUtil.SQLQualifier(nativeId.getSchemaName());
		
		try {
			RelationalResultSet rsTable = sqlUtil.getTables(qSchemaName, qTableName, SqlUtil.TABLETYPE_TABLES_ONLY);
			if (!rsTable.next()) {
				//Table doesn't exist
				return;
			} 
		} catch (SQLException e) {
			throw new RuntimeException(RelMsg.getText(RelMsg.CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype, e.getMessage(),
					e.getSQLState(), e.getErrorCode(), sqlUtil.getServiceInfo().getResourceName(), getDataStore(sqlUtil.getServiceInfo())));
		}
		// The table is known to exist at this point; the DDL is executed only when it was
		// provided.
		if (ddl != null)
			executeSQL(sqlUtil, ddl);
		return;
	}

	/**
	 * Drop the table from the database, if the table exists.
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions put options
	 * @param table object to be deleted
	 *
	 */
	public static void deleteTable(SqlUtil sqlUtil, Options aPutOptions, Table table) {
		
		SqlUtil.SQLQualifier qTableName = new SqlUtil.SQLQualifier(table.getName());
		NativeId nativeId = new NativeId(UUIDUtil.getUUID(table));
		SqlUtil.SQLQualifier qSchemaName = new SqlUtil.SQLQualifier(nativeId.getSchemaName());
		
		String quoteChar = sqlUtil.getQuoteChar();
		
		try {
			RelationalResultSet rsTable = sqlUtil.getTables(qSchemaName, qTableName, SqlUtil.TABLETYPE_TABLES_ONLY);
			// Dropping a table that does not exist is a no-op rather than an error, so repeated
			// deletes succeed.
			if (!rsTable.next()) {
				//Table doesn't exist
				return;
			} 
		} catch (SQLException e) {
			throw new RuntimeException(RelMsg.getText(RelMsg.CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype, e.getMessage(),
					e.getSQLState(), e.getErrorCode(), sqlUtil.getServiceInfo().getResourceName(), getDataStore(sqlUtil.getServiceInfo())));
		}
		StringBuilder sqlString = new StringBuilder();
		sqlString.append("DROP TABLE ");
		// The drop uses the schema from the table's UUID and the name from the Table object, both
		// quoted the same way as in create.
		sqlString.append(sqlUtil.getDDLSchemaName(quoteChar, ".", qSchemaName.getName()));
		sqlString.append(quoteChar);
		sqlString.append(qTableName.getName());
		sqlString.append(quoteChar);
		LOGGER.debug(RelMsg.DROP_TABLE_table.getInfaMessage(qTableName.getName()));
		executeSQL(sqlUtil, sqlString.toString());
		return;
	}
	
	/**
	 * Add the column to the table in the database
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions put options
	 * @param column object to be created
	 *
	 */
	public static void createColumn(SqlUtil sqlUtil, Options aPutOptions, Column column) {
		NativeId nativeId = new NativeId(UUIDUtil.getUUID(column));
		String schemaName = nativeId.getSchemaName();
		String tableName = nativeId.getTableName();
		String columnName = nativeId.getObjectName();
		
		String quoteChar = sqlUtil.getQuoteChar();
		
		// The schema, table and column names all come from the column's UUID, not from getName.
		// The column must carry a UUID that resolves to its table.
		String dataTypeSyntax = sqlUtil.getDataTypeCreationSyntax(column);
		
        StringBuilder sqlString = new StringBuilder();
		sqlString.append("ALTER TABLE ");
		sqlString.append(sqlUtil.getDDLSchemaName(quoteChar, ".", schemaName));
		sqlString.append(quoteChar);
		sqlString.append(tableName);
		sqlString.append(quoteChar);
		sqlString.append(" ADD ");
		sqlString.append(quoteChar);
		sqlString.append(columnName);
		sqlString.append(quoteChar);
		sqlString.append(" ");
		sqlString.append(dataTypeSyntax);
		// The null/not-null clause is appended after the type by SqlUtil, so its syntax can differ
		// per database.
		sqlString.append(sqlUtil.getCreateColumnNullSyntax());
		LOGGER.debug(RelMsg.ADD_columns_TO_TABLE_table.getInfaMessage(columnName, tableName));
		executeSQL(sqlUtil, sqlString.toString());
	}
	
	/**
	 * Updates the column.
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions put options
	 * @param column object to be updated
	 *
	 */
	public static void updateColumn(SqlUtil sqlUtil, Options aPutOptions, Column column) {
		// Since realAlter is always false, an update is done as a drop followed by an add. The
		// column's existing data is lost and the column may change position in the table.
		Boolean realAlter = false;
		if (realAlter) {
			NativeId nativeId = new NativeId(UUIDUtil.getUUID(column));
			String schemaName = nativeId.getSchemaName();
			String tableName = nativeId.getTableName();
			String columnName = nativeId.getObjectName();
			
			String quoteChar = sqlUtil.getQuoteChar();
			
			String dataTypeSyntax = sqlUtil.getDataTypeCreationSyntax(column);
			
	        StringBuilder sqlString = new StringBuilder();
			sqlString.append("ALTER TABLE ");
			sqlString.append(sqlUtil.getDDLSchemaName(quoteChar, ".", schemaName));
			sqlString.append(quoteChar);
			sqlString.append(tableName);
			sqlString.append(quoteChar);
			sqlString.append(sqlUtil.getAlterColumnTypeSyntax());
			sqlString.append(quoteChar);
			sqlString.append(columnName);
			sqlString.append(quoteChar);
			sqlString.append(" ");
			sqlString.append(dataTypeSyntax);
			LOGGER.debug(RelMsg.ALTER_columns_IN_TABLE_table.getInfaMessage(columnName, tableName));
			executeSQL(sqlUtil, sqlString.toString());
		} else {
			// The drop must come first, because adding a column whose name is still present would
			// fail.
			deleteColumn(sqlUtil, aPutOptions, column);
			createColumn(sqlUtil, aPutOptions, column);
		}
	}
	
	/**
	 * Deletes the column.
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aPutOptions put options
	 * @param column object to be deleted
	 *
	 */
	public static void deleteColumn(SqlUtil sqlUtil, Options aPutOptions, Column column) {
		NativeId nativeId = new NativeId(UUIDUtil.getUUID(column));
		String schemaName = nativeId.getSchemaName();
		String tableName = nativeId.getTableName();
		String columnName = nativeId.getObjectName();
		
		String quoteChar = sqlUtil.getQuoteChar();
		
        StringBuilder sqlString = new StringBuilder();
		sqlString.append("ALTER TABLE ");
		sqlString.append(sqlUtil.getDDLSchemaName(quoteChar, ".", schemaName));
		sqlString.append(quoteChar);
		sqlString.append(tableName);
		sqlString.append(quoteChar);
		// The drop clause, including its keywords and spacing, comes from SqlUtil so it can differ
		// per database.
		sqlString.append(sqlUtil.getDeleteColumnSyntax());
		sqlString.append(quoteChar);
		sqlString.append(columnName);
		sqlString.append(quoteChar);
		LOGGER.debug(RelMsg.REMOVE_columns_FROM_TABLE_table.getInfaMessage(columnName, tableName));
		executeSQL(sqlUtil, sqlString.toString());
	}
	
	/**
	 * execute a sql statement.
	 * 
	 * @param sqlUtil SQL utility bound to the connection
	 * @param aSQLString SQL string
	 */
	public static void executeSQL(SqlUtil sqlUtil, String aSQLString) {
		LOGGER.debug(RelMsg.EXECUTING_sql.getInfaMessage(aSQLString));
		try {
			// Every SQL failure is turned into an unchecked exception carrying the SQL state,
			// error code, resource name and datastore type.
			sqlUtil.executeUpdate(aSQLString);
		} catch (SQLException e) {
			throw new RuntimeException(RelMsg.getText(RelMsg.CONNECTION_FAILED_reason_sqlstate_errorcode_connection_dbtype, e.getMessage(),
					e.getSQLState(), e.getErrorCode(), sqlUtil.getServiceInfo().getResourceName(), getDataStore(sqlUtil.getServiceInfo())));
		}
		LOGGER.debug(RelMsg.EXECUTED_sql.getInfaMessage(aSQLString));
	}
	
	private static String columnListToString(List<Column> lsOfColumns) {
		StringBuilder columns = new StringBuilder();
		boolean first = true;
		for (Column column : lsOfColumns) {
			// The names are joined with ", ", so columns a and b give "a, b". An empty list gives
			// an empty string.
			if (first) {
				columns.append(column.getName());
				first = false;
			} else {	
				columns.append(", ");
				columns.append(column.getName());
			}
		}
		return columns.toString();
	}
}

package com.valmeto.ics.adapters.relational.dbutil;

import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;

import java.sql.SQLException;

/**
 *  
 *  This class is a wrapper class used to retrieve meta data information of a result set
 *  for JDBC and ODBC.
 */
public abstract class RelationalResultSetMetaData {
	protected SqlUtil m_sqlUtil = null;
	
	protected RelationalResultSetMetaData(SqlUtil sqlUtil) {
		m_sqlUtil = sqlUtil;
	}
	
	/**
	 * Factory method to make instance RelationalResultSetMetaData.
	 * 
	 * @param sqlUtil
	 * SQL utility for the query results
	 * @param sql
	 * SQL for which to fetch meta data
	 * @return new instance of RelationalResultSetMetaData instance based on the SQLUtil instance and SQL query
	 * @throws SQLException
	 */
	public static RelationalResultSetMetaData createInstance(SqlUtil sqlUtil, String sql) throws SQLException 
	{
		// Picks the implementation from the data store type; this throws if getDataStoreType
		// returns null.
		JDBCConnectInfo connectInfo = sqlUtil.getRelationalConnection().getJDBCConnectInfo();
		String dataStoreType = connectInfo.getDataStoreType();
    		    	
    	// Now create the respective data access object
    	if (!dataStoreType.equalsIgnoreCase("ODBC") && (sqlUtil.isJDBCconnection())) {
    		//Hive gets its own class, which executes a plain statement instead of preparing it.
			if (dataStoreType.equalsIgnoreCase("com.valmeto.adapter.Hive.HiveConnectInfo")){
				return new RelationalResultSetMetaDataHiveJDBC(sqlUtil, sql);
			}
			return new RelationalResultSetMetaDataJDBC(sqlUtil, sql);
		}
		else {
			return new RelationalResultSetMetaDataODBC(sqlUtil, sql);
		}
	}

	/**
	 * Get the schema name
	 * 
	 * @param colNo
	 * 	 column number (1 based index)
	 * @return schema name for the column
	 * @throws SQLException
	 */
	public abstract String getSchemaName(int colNo) throws SQLException;
	
	/**
	 * Get the table name for the column
	 * 
	 * @param colNo
	 * 	 column number (1 based index)
	 * @return table name
	 * @throws SQLException
	 */
	public abstract String getTableName(int colNo) throws SQLException;
	
	/**
	 * Get the column name
	 * 
	 * @param colNo
	 * 	 column number (1 based index)
	 * @return column name
	 * @throws SQLException
	 */
	public abstract String getColumnName(int colNo) throws SQLException;

	/**
	 * Retrieves the designated column's SQL type
	 * 
	 * @param colNo
	 * 	 column number (1 based index)
	 * @return data type
	 * @throws SQLException
	 */
	public abstract int getType(int colNo) throws SQLException;
	
	/**
	 * Retrieves the designated column's data source specific type name
	 * 
	 * @param colNo
	 * 	 column number (1 based index)
	 * @return data type name
	 * @throws SQLException
	 */
	public abstract String getColumnTypeName(int colNo) throws SQLException;
	
	/**
	 * Get the column precision.
	 *  
	 * @param colNo column index
	 * @return precision for given column
	 */
	public abstract int getPrecision(int colNo) throws SQLException;

	/**
	 * Get the column scale (# of decimal digits).
	 * 
	 * @param colNo column index
	 * @return scale for given column
	 */
	public abstract int getScale(int colNo) throws SQLException;
	
	/**
	 * Indicates the nullability of values in the specified column
	 * 
	 * @param colNo
	 * 	 column number (1 based index)
	 * @return int value = columnNoNulls     if the last reported column is not null
	 *                     columnNullable    if column will have nullable values
	 *                     columnNullableUnknown nullability is unknown 
	 * @throws SQLException
	 */
	public abstract int isNullable(int colNo) throws SQLException;
	
	/**
	 * Get the total number of columns.
	 * 
	 * @return no of columns
	 */
	public abstract int getColumnCount() throws SQLException;
	
	/**
	 * Close any resources that this class uses.  
	 * 
	 * @throws SQLException
	 */
	public abstract void close() throws SQLException;
}

package com.valmeto.ics.adapters.relational.dbutil;

import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Hive variant of the JDBC result set meta data. This class does not use the prepared statement
 * interface of the super class; it simply executes a Statement to obtain the meta data.
 */
public final class RelationalResultSetMetaDataHiveJDBC extends RelationalResultSetMetaDataJDBC{
	/**
	 * Set by init, which runs inside the super constructor, so it has no initializer that would
	 * clear it afterwards.
	 */
	private Statement m_Statement;

	/**
	 * Same logic as in parent class
	 * 
	 * One difference is that rather than creating a PreparedStatement and then getting the 
	 * ResultSetMetaData we are simply executing a Statement and getting the ResultSet.
	 * 
	 * @param sqlUtil
	 *  SQL utility for the query results
	 * @param sql
	 *  SQL for which to fetch meta data
	 * @throws SQLException
	 */
	protected RelationalResultSetMetaDataHiveJDBC(SqlUtil sqlUtil, String sql) throws SQLException {
		super(sqlUtil, sql);
	}
	
	/**
	 * Same logic as in the parent class except that it doesn't use the PreparedStatement
	 * interface. Instead it creates and executes a normal Statement
	 * and gets the ResultSetMetaData from the Statement.
	 * 
	 * @param sql
	 *  SQL query to be executed in JDBC connections
	 * @throws SQLException
	 */
	@Override
	protected void init(String sql) throws SQLException {
		// Unlike the parent class, the query really runs here; close() releases the statement.
		Statement stmt = m_sqlUtil.getRelationalConnection().getJDBCConnection().createStatement();
		m_Statement = stmt;
		stmt.executeQuery(sql);
		
		// getResultSet is used because the executeQuery return value is discarded.
		m_ResultSetMetaData = stmt.getResultSet().getMetaData();
	}
	
	/**
	 * See parent class for API description.
	 * 
	 * If the driver throws a "method not supported" exception, null is returned for the table name.
	 */
	public String getTableName(int colNo) throws SQLException {
		try{
			return m_ResultSetMetaData.getTableName(colNo);
		}
		catch (SQLException e){
			// Only an exact "method not supported" message, compared case-insensitively, maps to
			// null; any other SQLException is rethrown unchanged. A null message would raise
			// NullPointerException here.
			if (e.getMessage().toLowerCase(Locale.ENGLISH).equals("method not supported")){
				return null;
			}
			
			throw e;
		}
	}

	/**
	 * Closes the statement that init executed.
	 */
	@Override
	public void close() throws SQLException {
		m_Statement.close();
	}
}

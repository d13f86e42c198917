package com.valmeto.ics.adapters.relational.dbutil;

import com.valmeto.core.exception.IllegalArgumentException;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Relational (JDBC) implementation of RelationalResultSetMetaData.
 */
public class RelationalResultSetMetaDataJDBC extends RelationalResultSetMetaData {
	/**
	 * Kept so the statement can be executed later if the driver gives no metadata before
	 * execution.
	 */
	private PreparedStatement m_PreparedStatement = null;
	protected ResultSetMetaData m_ResultSetMetaData = null;

	/**
	 * Construct an instance of this class.
	 * 
	 * @param sqlUtil
	 *  SQL utility for the query results
	 * @param sql
	 *  SQL for which to fetch meta data
	 * @throws SQLException
	 */
	protected RelationalResultSetMetaDataJDBC(SqlUtil sqlUtil, String sql) throws SQLException {
		super(sqlUtil);
		// init is overridable and runs inside the constructor, so subclass fields are not yet
		// initialized when it is called.
		init(sql);
	}
	
	/**
	 * Initialize result set meta data for SQL statement.
	 * 
	 * @param sql
	 *  SQL query to be executed in JDBC connections
	 * @throws SQLException
	 */
	protected void init(String sql) throws SQLException {
		m_PreparedStatement = m_sqlUtil.getRelationalConnection().getJDBCConnection().prepareStatement(sql);
		if ( m_PreparedStatement == null ) {
			throw IllegalArgumentException.createNullArgumentException("PreparedStatement is null");
		}
		
		m_ResultSetMetaData = m_PreparedStatement.getMetaData();
		/*
		 *  In some cases the JDBC driver fails to return a valid meta data for the prepare statement
		 *  before executing the prepared statement. For those drivers the PreparedStatement
		 *  should be executed before it can return a valid metadata.	
		 */
		if ( m_ResultSetMetaData == null ) {
			// Executing runs the query against the database, so statements with side effects take
			// effect here.
			m_PreparedStatement.execute();
			m_ResultSetMetaData = m_PreparedStatement.getMetaData();
		}
		// Metadata is guaranteed non-null after init, so the accessors below do not check it.
		if ( m_ResultSetMetaData == null ) {
			throw IllegalArgumentException.createNullArgumentException("ResultSetMetaData is null");
		}		
	}

	/**
	 * See {@link RelationalResultSetMetaData#getSchemaName}
	 */
    @Override
	public String getSchemaName(int colNo) throws SQLException {
		// Fallback order is schema, then catalog, then the service resource name, then null.
		if (m_sqlUtil.getRelationalConnection().isSchemaSupported()) {
			return m_ResultSetMetaData.getSchemaName(colNo);
		}
		
		if (m_sqlUtil.getRelationalConnection().isCatalogSupported()) {
			return m_ResultSetMetaData.getCatalogName(colNo);
		}

		if (m_sqlUtil.getServiceInfo() != null) {
			return m_sqlUtil.getServiceInfo().getResourceName();
		}

		return null;

	}
	/**
	 * See {@link RelationalResultSetMetaData#getTableName}
	 */
	@Override
	public String getTableName(int colNo) throws SQLException {
		return m_ResultSetMetaData.getTableName(colNo);
	}

	/**
	 * See {@link RelationalResultSetMetaData#getColumnName}
	 */
	@Override
	public String getColumnName(int colNo) throws SQLException {
		return m_ResultSetMetaData.getColumnName(colNo);
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#getType}
	 */
	@Override
	public int getType(int colNo) throws SQLException {
		return m_ResultSetMetaData.getColumnType(colNo);
	}

	/**
	 * See {@link RelationalResultSetMetaData#getColumnTypeName}
	 */
	@Override
	public String getColumnTypeName(int colNo) throws SQLException {
		return m_ResultSetMetaData.getColumnTypeName(colNo);
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#getPrecision}
	 */
	@Override
	public int getPrecision(int colNo) throws SQLException {
		return m_ResultSetMetaData.getPrecision(colNo);
	}

	/**
	 * See {@link RelationalResultSetMetaData#getScale}
	 */
	@Override
	public int getScale(int colNo) throws SQLException {
		return m_ResultSetMetaData.getScale(colNo);
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#isNullable}
	 */
	@Override
	public int isNullable(int colNo) throws SQLException {
		return m_ResultSetMetaData.isNullable(colNo);
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#getColumnCount}
	 */
	@Override
	public int getColumnCount() throws SQLException {
		return m_ResultSetMetaData.getColumnCount();
	}
	
	/**
	 * Closes the prepared statement.
	 * 
	 * @see RelationalResultSetMetaData#close()
	 */
	@Override
	public void close() throws SQLException {
		m_PreparedStatement.close();
	}
}

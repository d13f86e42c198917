package com.valmeto.ics.adapters.relational.dbutil;

import com.valmeto.core.exception.InfrastructureException;
import com.valmeto.ics.adapters.relational.RelMsg;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtilNative;

import java.sql.SQLException;

/**
 * Relational (ODBC) implementation for result set meta data.
 */
public final class RelationalResultSetMetaDataODBC extends RelationalResultSetMetaData {
	/**
	 * Set to a non-zero handle only after prepare and describe both succeed.
	 */
	private long m_hStmt = 0;

	/**
	 * Construct an instance of this class.
	 * 
	 * @param sqlUtil
	 *  SQL utility for the query results
	 * @param sql
	 *  SQL for which to fetch meta data
	 * @throws SQLException
	 */
	public RelationalResultSetMetaDataODBC(SqlUtil sqlUtil, String sql) throws SQLException {
		super(sqlUtil);
		
		long hStmt = 0;
		
		// allocate statement handle on the connection
		hStmt = SqlUtilNative.gethandlestmt(sqlUtil.getRelationalConnection().getODBCConnection());
		// A zero statement handle means allocation failed on the connection from
		// getODBCConnection.
		if (hStmt == 0) {
			throw new InfrastructureException(RelMsg.ERROR_IN_ALLOCATING_STATEMENT_HANDLE, new Object[] {});
		}
					
		// prepare SQL
		sqlUtil.prepareSQL(hStmt,sql);
		
		// describe columns
		sqlUtil.describeCols(hStmt);
		
		// If prepareSQL or describeCols throws, the handle is not stored, so close() cannot free
		// it.
		m_hStmt = hStmt;
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#getSchemaName}
	 */
	@Override
	public String getSchemaName(int colNo) throws SQLException {
		if (m_sqlUtil.getRelationalConnection().isSchemaSupported()) {
			return m_sqlUtil.colAttributeString(m_hStmt, colNo, "TABLE_SCHEM");
		}
		
		if (m_sqlUtil.getRelationalConnection().isCatalogSupported()) {
			return m_sqlUtil.colAttributeString(m_hStmt, colNo, "TABLE_CAT");
		}
		
		// With neither schema nor catalog supported, ODBC returns the literal "DEFAULT", whereas
		// the JDBC version falls back to the resource name or null.
		return "DEFAULT";
	}

	/**
	 * See {@link RelationalResultSetMetaData#getTableName}
	 */
	@Override
	public String getTableName(int colNo) throws SQLException {
		return m_sqlUtil.colAttributeString(m_hStmt, colNo, "TABLE_NAME");
	}

	/**
	 * See {@link RelationalResultSetMetaData#getColumnName}
	 */
	@Override
	public String getColumnName(int colNo) throws SQLException {
		return SqlUtilNative.describestring(m_hStmt, colNo, "COLUMN_NAME");
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#getPrecision}
	 */
	@Override
	public int getPrecision(int colNo) throws SQLException {
		// Precision, scale, type and nullability all come from describeshort, so each value is a
		// short widened to int.
		return SqlUtilNative.describeshort(m_hStmt, colNo, "COLUMN_SIZE");
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#getScale}
	 */
	@Override
	public int getScale(int colNo) throws SQLException {
		return SqlUtilNative.describeshort(m_hStmt, colNo, "DECIMAL_DIGITS");
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#getType}
	 */
	@Override
	public int getType(int colNo) throws SQLException {
		return SqlUtilNative.describeshort(m_hStmt, colNo, "DATA_TYPE");
	}

	/**
	 * See {@link RelationalResultSetMetaData#getColumnTypeName}
	 */
	@Override
	public String getColumnTypeName(int colNo) throws SQLException {
		return m_sqlUtil.colAttributeString(m_hStmt, colNo, "TYPE_NAME");
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#isNullable}
	 */
	@Override
	public int isNullable(int colNo) throws SQLException {
		return SqlUtilNative.describeshort(m_hStmt, colNo, "NULLABLE");
	}
	
	/**
	 * See {@link RelationalResultSetMetaData#getColumnCount}
	 */
	@Override
	public int getColumnCount() throws SQLException {
		return SqlUtilNative.getnumresultcols(m_hStmt);
	}
	
	/**
	 * Free the statement handle
	 * 
	 * @see RelationalResultSetMetaData#close()
	 */
	@Override
	public void close() throws SQLException {
		// Resetting to 0 makes a repeated close a no-op.
		if (m_hStmt != 0) {
			SqlUtilNative.freestmt(m_hStmt);
			m_hStmt = 0;
		}
	}
}

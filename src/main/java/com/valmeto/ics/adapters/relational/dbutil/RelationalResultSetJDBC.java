/*
 * Adapts a standard JDBC ResultSet to the RelationalResultSet interface by forwarding each call to
 * it, so column numbers are 1-based and values follow JDBC conversion rules. Every bind check
 * returns true because the driver's getters do the type conversion. close releases the result set
 * and, when one was given, the statement that produced it.
 */
package com.valmeto.ics.adapters.relational.dbutil;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * RelationalResultSet implementation for JDBC.
 */
public final class RelationalResultSetJDBC extends RelationalResultSet {

	/**
	 * The wrapped result set. Every method forwards to it, so it must be non-null before any
	 * method is used.
	 */
	private ResultSet m_ResultSet = null;
	/*
	 * Optional statement that is closed together with the result set.
	 */
	private Statement m_Statement = null;
	
	/**
	 * With this constructor the caller keeps ownership of the statement, and close releases only
	 * the result set.
	 */
	public RelationalResultSetJDBC(ResultSet resultSet) {
		this.m_ResultSet = resultSet;
	}
	
	/**
	 * Same as RelationalResultSetJDBC(ResultSet resultSet) except the additional statement to close 
	 * @param resultSet
	 * @param statement
	 */
	public RelationalResultSetJDBC(ResultSet resultSet, Statement statement) {
		this.m_ResultSet = resultSet;
		this.m_Statement = statement;
	}

	@Override
	public boolean next() throws SQLException {
		// The cursor starts before the first row, so next must be called before any getter. It
		// returns false once the rows are used up.
		return m_ResultSet.next();
	}
	
	@Override
	public boolean isAfterLast() throws SQLException {
		return m_ResultSet.isAfterLast();
	}
	
	@Override
	public int getColumnType(int colNo) throws SQLException {
		// Metadata is fetched from the driver on each call, and the result is a java.sql.Types
		// code.
		return m_ResultSet.getMetaData().getColumnType(colNo);
	}
	
	// @see RelationalResultSet#bindString
	@Override
	public boolean bindString(int colNo) {
		// JDBC getters convert between column types, so every column is reported as bindable. A
		// conversion that fails shows up later as an SQLException from the getter.
		return true;
	}
	
	// @see RelationalResultSet#bindInt
	@Override
	public boolean bindInt(int colNo) {
		return true;
	}
	
	// @see RelationalResultSet#bindLong
	@Override
	public boolean bindLong(int colNo) {
		return true;
	}
	
	// @see RelationalResultSet#getString
	@Override
	public String getString(int colNo) throws SQLException {
		// Returns null for SQL NULL.
		return m_ResultSet.getString(colNo);
	}
	
	// @see RelationalResultSet#getString
	@Override
	public String getString(String colName) throws SQLException {
		return m_ResultSet.getString(colName);
	}
	
	// @see RelationalResultSet#getLong
	@Override
	public long getLong(String colName) throws SQLException {
		return m_ResultSet.getLong(colName);
	}
	
	// @see RelationalResultSet#getLong
	@Override
	public long getLong(int colNo) throws SQLException {
		return m_ResultSet.getLong(colNo);
	}
	
	// @see RelationalResultSet#getInt
	@Override
	public int getInt(int colNo) throws SQLException {
		// SQL NULL reads as 0 under the JDBC rules for primitive getters.
		return m_ResultSet.getInt(colNo);
	}
	
	// @see RelationalResultSet#getInt
	@Override
	public int getInt(String colName) throws SQLException {
		return m_ResultSet.getInt(colName);
	}
	
	// @see RelationalResultSet#getShort
	@Override
	public short getShort(int colNo) throws SQLException {
		return m_ResultSet.getShort(colNo);
	}
	
	// @see RelationalResultSet#getShort
	@Override
	public short getShort(String colName) throws SQLException {
		return m_ResultSet.getShort(colName);
	}
	
	// @see RelationalResultSet#getColumnCount
	@Override
	public int getColumnCount() throws SQLException {
		ResultSetMetaData rsmd = m_ResultSet.getMetaData();
		return rsmd.getColumnCount();
	}

	// @see RelationalResultSet#close
	@Override
	public void close() throws SQLException  {
		// The result set is closed before its statement. The statement is null, and skipped, when
		// the single-argument constructor was used.
		m_ResultSet.close();
		
		if (m_Statement != null){
			m_Statement.close();
		}
	}

	@Override
	public boolean bindBinary(int colNo) {
		return true;
	}

	@Override
	public boolean bindDate(int colNo) {
		return true;
	}

	@Override
	public boolean bindDecimal(int colNo) {
		return true;
	}

	@Override
	public boolean bindTimestamp(int colNo) {
		return true;
	}

	@Override
	public byte[] getBinary(int colNo) throws SQLException {
		// Reads the column as raw bytes through getBytes, and returns null for SQL NULL.
		return m_ResultSet.getBytes(colNo);
	}

	@Override
	public byte[] getBinary(String colName) throws SQLException {
		return m_ResultSet.getBytes(colName);
	}

	@Override
	public Date getDate(int colNo) throws SQLException {
		return m_ResultSet.getDate(colNo);
	}

	@Override
	public Date getDate(String colName) throws SQLException {
		return m_ResultSet.getDate(colName);
	}

	@Override
	public BigDecimal getDecimal(int colNo) throws SQLException {
		// Maps to getBigDecimal, which keeps the column's full precision and scale, and returns
		// null for SQL NULL.
		return m_ResultSet.getBigDecimal(colNo);
	}

	@Override
	public BigDecimal getDecimal(String colName) throws SQLException {
		return m_ResultSet.getBigDecimal(colName);
	}

	@Override
	public Timestamp getTimestamp(int colNo) throws SQLException {
		return m_ResultSet.getTimestamp(colNo);
	}

	@Override
	public Timestamp getTimestamp(String colName) throws SQLException {
		return m_ResultSet.getTimestamp(colName);
	}
}

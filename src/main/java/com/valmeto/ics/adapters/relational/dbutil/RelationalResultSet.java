package com.valmeto.ics.adapters.relational.dbutil;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * This class is a wrapper class used to retrieve values from result sets for JDBC and ODBC.
 *
 */
public abstract class RelationalResultSet {
    /**
     * Moves the cursor down one row from its current position.
     * @return  true if the cursor is on a valid row; false if there are no more rows
     * @throws SQLException if a database access error occurs
     */
    public abstract boolean next() throws SQLException;

    /**
     * Retrieves whether the cursor is after the last row in this <code>RelationalResultSet</code>
     * object.
     * 
     * @return true if the cursor is after the last row;
     * 		   false if the cursor is at any other position 
     * @throws SQLException
     */
    public abstract boolean isAfterLast() throws SQLException;
    
    /**
     * Retrieves the database type of the column specified by column number.
     * @param  colNo  the 1-based index of the column to report on
     * @return  the <code>SQL</code> type of the specified column 
     * @throws SQLException if a database access error occurs
     */
    public abstract int getColumnType(int colNo) throws SQLException;
    
    /**
     * Checks if the string can be retrieved from the column 
     * @param colNo  the 1-based index of the column to report on
     * @return  <code>true</code> if the column can be retrieved as a string;
     * 		    <code>false</code> if not
     */
    public abstract boolean bindString(int colNo);
    
    /**
     * Checks if the integer can be retrieved from the column 
     * @param colNo  the 1-based index of the column to report on
     * @return <code>true</code> if the column can be retrieved as an integer; 
     * 		   <code>false</code> if not
     */
    public abstract boolean bindInt(int colNo);
    
    /**
     * Checks if the long can be retrieved from the column 
     * @param colNo  the 1-based index of the column to report on
     * @return <code>true</code> if the column can be retrieved as a long; 
     * 		   <code>false</code> if not
     */
    public abstract boolean bindLong(int colNo);
    
    /**
     * Checks if {@link BigDecimal} can be retrieved from the column 
     * @param colNo  the 1-based index of the column to report on
     * @return <code>true</code> if the column can be retrieved as {@link BigDecimal}; 
     * 		   <code>false</code> if not
     */
    public abstract boolean bindDecimal(int colNo);
    
    /**
     * Checks if the {@link Date} can be retrieved from the column 
     * @param colNo  the 1-based index of the column to report on
     * @return <code>true</code> if the column can be retrieved as a {@link Date}; 
     * 		   <code>false</code> if not
     */
    public abstract boolean bindDate(int colNo);
    
    /**
     * Checks if the {@link Timestamp} can be retrieved from the column 
     * @param colNo  the 1-based index of the column to report on
     * @return <code>true</code> if the column can be retrieved as a {@link Timestamp}; 
     * 		   <code>false</code> if not
     */
    public abstract boolean bindTimestamp(int colNo);
    
    /**
     * Checks if the byte array can be retrieved from the column 
     * @param colNo  the 1-based index of the column to report on
     * @return <code>true</code> if the column can be retrieved as byte array; 
     * 		   <code>false</code> if not
     */
    public abstract boolean bindBinary(int colNo);
    
    /**
     * Retrieves string from the data at the column and row number specified.  
     * @param colNo the 1-based index of the column to be accessed
     * @return string extracted from specified column in current row
     * @throws SQLException
     */
    public abstract String getString(int colNo) throws SQLException;
    
    /**
     * Retrieves string from the data at the column and current row.
     * @param colName columns label 
     * @return string extracted from specified column in current row
     * @throws SQLException
     */
    public abstract String getString(String colName) throws SQLException;
    
    /**
     * Retrieves long value from the data at the column and current row.
     * @param colName columns label 
     * @return long value extracted from specified column in current row
     * @throws SQLException
     */
    public abstract long getLong(String colName) throws SQLException;
    
    /**
     * Retrieves long value from the data at the column and current row.
     * @param colNo columns number
     * @return long value extracted from specified column in current row
     * @throws SQLException
     */
    public abstract long getLong(int colNo) throws SQLException;
    
    /**
     * Retrieves integer from the data at the column and current row.
     * @param colNo columns number
     * @return integer value extracted from specified column in current row
     * @throws SQLException
     */
    public abstract int getInt(int colNo) throws SQLException;
    
    /**
     * Retrieves integer from the data at the column and current row.
     * @param colName columns label 
     * @throws SQLException
     */
    public abstract int getInt(String colName) throws SQLException;
    
    /**
     * Retrieves short value from the data at the column and current row.
     * 
     * @param colNo columns number
     * @throws SQLException
     */
    public abstract short getShort(int colNo) throws SQLException;
    
    /**
     * Retrieves short value from the data at the column and current row.
     * @param colName columns label 
     * @throws SQLException
     */
    public abstract short getShort(String colName) throws SQLException;
    
    /**
     * Get the byte array
     * @param colName columns label
     * @throws SQLException
     */
    public abstract byte[] getBinary(String colName) throws SQLException;

    /**
     * Get the byte array
     * @param colNo columns number
     * @throws SQLException
     */
    public abstract byte[] getBinary(int colNo) throws SQLException;
    
    /**
     * Get {@link BigDecimal} value 
     * @param colName columns label 
     * @throws SQLException
     */
    public abstract BigDecimal getDecimal(String colName) throws SQLException;
    
    /**
     * Get {@link BigDecimal} value 
     * @param colNo columns number
     * @throws SQLException
     */
    public abstract BigDecimal getDecimal(int colNo) throws SQLException;
    
    /**
     * Get {@link Date} value. 
     * @param colName columns label
     * @throws SQLException
     */
    public abstract java.sql.Date getDate(String colName) throws SQLException;
    
    /**
     * Get {@link Date} value. 
     * @param colNo columns number
     * @throws SQLException
     */
    public abstract java.sql.Date getDate(int colNo) throws SQLException;

    /**
     * Get {@link Timestamp} value. 
     * @param colName columns label
     * @throws SQLException
     */
    public abstract java.sql.Timestamp getTimestamp(String colName) throws SQLException;
    
    /**
     * Get {@link Timestamp} value. 
     * @param colNo columns number
     * @throws SQLException
     */
    public abstract java.sql.Timestamp getTimestamp(int colNo) throws SQLException;

    /**
     * Retrieve number of columns in the result set
     * 
     * @return number of columns in the result set
     * @throws SQLException
     */
    public abstract int getColumnCount() throws SQLException;
    
    /**
     * Close the result set
     * @throws SQLException
     */
    public abstract void close() throws SQLException;

}

package com.valmeto.ics.adapters.relational.dbutil;

import com.valmeto.ics.adapters.relational.sqlutil.SqlUtilNative;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * RelationalResultSet for ODBC connections.
 * Handles column binding, etc.
 */
public final class RelationalResultSetODBC extends RelationalResultSet
{
    //========================================================================
    //                         C O N S T R U C T O R
    //========================================================================

    /**
     * Constructor.
     *
     * @param hStmt ODBC statement handle bound to the results.
     */
    public RelationalResultSetODBC(final long hStmt)
    {
        // The handle is owned by this result set from here on; close() frees it and zeroes it, so
        // it must not be freed elsewhere.
        m_hStmt = hStmt;
    }

    //========================================================================
    //                              M E T H O D S
    //========================================================================

    /**
     * Moves to next row.
     *
     * @return     true if there was another row present, false otherwise
     *
     * @exception  SQLException   When an error occurs.
     */
    @Override
    public boolean next() throws SQLException
    {
        // A zero handle means the result set was closed or never opened; fetching on it would pass
        // an invalid handle to the native layer.
        if (m_hStmt == 0) {
            throw new RuntimeException("m_hStmt == 0");
        }

        // The native fetch code is checked for end of data and for success; any other value,
        // success with info among them, is treated as an error.
        final int rc = SqlUtilNative.fetch(m_hStmt);
        if (rc == SqlUtilNative.RC_NO_DATA_FOUND) {
            // End of data is a normal end of iteration, not an error, so no native error text is
            // read.
            return false;
        }
        if (rc != SqlUtilNative.RC_SUCCESS) {
            // The error text is read from the same statement handle right after the failing fetch,
            // before any other call on that handle.
            throw new RuntimeException(SqlUtilNative.geterrorstmt(m_hStmt));
        }
        return true;
    }

    /**
     * Not supported for ODBC result sets.
     *
     * @return     never returns normally
     *
     * @exception  SQLException   When an error occurs.
     */
    @Override
    public boolean isAfterLast()  throws SQLException
    {
        // Always throws; callers must drive iteration by the return value of next() alone.
        throw new RuntimeException("isAfterLast not supported");
    }

     /**
     * Returns standard SQL type of column.
     *
     * @param    colNo   column number
     * @return           standard SQL type of column
     * @exception        SQLException   When an error occurs.
     */
   @Override
   public int getColumnType(final int colNo) throws SQLException
    {
        // Column numbers are passed to the native layer unchanged, so the same numbering used for
        // binding applies here.
        return SqlUtilNative.getcolumntype(m_hStmt, colNo);
    }

    /**
     * Prepare to bind a String column.
     *
     * @param colNo column number
     * @return      true if prepare was successful
     */
    @Override
    public boolean bindString(final int colNo)
    {
        // A non-zero native code throws instead of returning false, so the boolean result is only
        // ever true on this path.
        final int rc = SqlUtilNative.bindstringcolno(m_hStmt, colNo);
        if (rc != SqlUtilNative.RC_SUCCESS) {
            throw new RuntimeException("bindString failed, error code=" + rc);
        }
        return true;
    }

    /**
     * Prepare to bind a DATE column.
     *
     * @param colNo column number
     * @return      true if prepare was successful
     */
    @Override
    public boolean bindDate(final int colNo)
    {
        // Returning false reports that this result set cannot bind DATE columns; getDate always
        // yields null.
        return false;
    }

    /**
     * Prepare to bind a decimal column.
     *
     * @param colNo column number
     * @return      true if prepare was successful
     */
    @Override
    public boolean bindDecimal(final int colNo)
    {
        // Decimal columns are bound as strings, so the fractional part is carried through;
        // getDecimal parses the same string back.
        return bindString(colNo);
    }

    /**
     * Prepare to bind a Long (BIGINT) column.
     *
     * @param colNo column number
     * @return      true if prepare was successful
     */
    @Override
    public boolean bindLong(final int colNo)
    {
        final int rc = SqlUtilNative.bindlongcolno(m_hStmt, colNo);
        if (rc != SqlUtilNative.RC_SUCCESS) {
            throw new RuntimeException("bindLong failed, error code=" + rc);
        }
        return true;
    }

    /**
     * Prepare to bind an Integer column.
     *
     * @param colNo column number
     * @return      true if prepare was successful
     */
    @Override
    public boolean bindInt(final int colNo)
    {
        final int rc = SqlUtilNative.bindintcolno(m_hStmt, colNo);
        if (rc != SqlUtilNative.RC_SUCCESS) {
            throw new RuntimeException("bindInt failed, error code=" + rc);
        }
        return true;
    }

    /**
     * Prepare to bind a TIMESTAMP column.
     *
     * @param colNo column number
     * @return      true if prepare was successful
     */
    @Override
    public boolean bindTimestamp(final int colNo)
    {
        // Returning false reports that TIMESTAMP binding is not available; getTimestamp always
        // yields null.
        return false;
    }

    /**
     * Prepare to bind a Binary column.
     *
     * @param colNo column number
     * @return      true if prepare was successful
     */
    @Override
    public boolean bindBinary(final int colNo)
    {
        // Returning false reports that binary binding is not available; getBinary always yields
        // null.
        return false;
    }

    /**
     * Gets a String column value.
     *
     * @param colNo column number
     * @return      String column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public String getString(final int colNo) throws SQLException
    {
        return SqlUtilNative.getstringcolno(m_hStmt, colNo);
    }

    /**
     * Gets a String column value.
     *
     * @param colName column name
     * @return      String column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public String getString(final String colName) throws SQLException
    {
        return SqlUtilNative.getstringcolname(m_hStmt, colName);
    }

    /**
     * Gets a DATE column value.
     *
     * @param colNo column number
     * @return      DATE column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public Date getDate(final int colNo) throws SQLException
    {
        return null;
    }

    /**
     * Gets a DATE column value.
     *
     * @param colName column name
     * @return      DATE column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public Date getDate(final String colName) throws SQLException
    {
        return null;
    }

    /**
     * Gets a numeric (long) column value.
     *
     * @param colNo column number
     * @return      numeric (long) column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public long getLong(final int colNo) throws SQLException
    {
        return SqlUtilNative.getlongcolno(m_hStmt, colNo);
    }

    /**
     * Gets a numeric (long) column value.
     *
     * @param colName column name
     * @return      numeric (long) column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public long getLong(final String colName) throws SQLException
    {
        return SqlUtilNative.getlongcolname(m_hStmt, colName);
    }

    /**
     * Gets a numeric value as a BigDecimal column value.
     *
     * @param colNo column number
     * @return      numeric column value as BigDecimal
     * @exception   SQLException When an error occurs.
     */
    @Override
    public BigDecimal getDecimal(final int colNo) throws SQLException
    {
        // The value is parsed from the bound string, so a stored 12.75 comes back as BigDecimal
        // 12.75; a NULL comes back as null.
        final String value = getString(colNo);
        return value == null ? null : new BigDecimal(value);
    }

    /**
     * Gets a numeric value as a BigDecimal column value.
     *
     * @param colName column name
     * @return      numeric column value as BigDecimal
     * @exception   SQLException When an error occurs.
     */
    @Override
    public BigDecimal getDecimal(final String colName) throws SQLException
    {
        // Same as the column-number form.
        final String value = getString(colName);
        return value == null ? null : new BigDecimal(value);
    }

    /**
     * Gets a numeric (int) column value.
     *
     * @param colNo column number
     * @return      numeric (int) column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public int getInt(final int colNo) throws SQLException
    {
        return SqlUtilNative.getintcolno(m_hStmt, colNo);
    }

    /**
     * Gets a numeric (int) column value.
     *
     * @param colName column name
     * @return      numeric (int) column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public int getInt(final String colName) throws SQLException
    {
        return SqlUtilNative.getintcolname(m_hStmt, colName);
    }

    /**
     * Gets a numeric (short) column value.
     *
     * @param colNo column number
     * @return      numeric (short) column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public short getShort(final int colNo) throws SQLException
    {
        return SqlUtilNative.getshortcolno(m_hStmt, colNo);
    }

    /**
     * Gets a numeric (short) column value.
     *
     * @param colName column name
     * @return      numeric (short) column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public short getShort(final String colName) throws SQLException
    {
        return SqlUtilNative.getshortcolname(m_hStmt, colName);
    }

    /**
     * Gets a TIMESTAMP column value.
     *
     * @param colNo column number
     * @return      TIMESTAMP column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public Timestamp getTimestamp(final int colNo) throws SQLException
    {
        return null;
    }

    /**
     * Gets a TIMESTAMP column value.
     *
     * @param colName column name
     * @return      TIMESTAMP column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public Timestamp getTimestamp(final String colName) throws SQLException
    {
        return null;
    }

    /**
     * Gets a Binary column value.
     *
     * @param colNo column number
     * @return      Binary column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public byte[] getBinary(final int colNo) throws SQLException
    {
        return null;
    }

    /**
     * Gets a Binary column value.
     *
     * @param colName column name
     * @return      Binary column value
     * @exception   SQLException When an error occurs.
     */
    @Override
    public byte[] getBinary(final String colName) throws SQLException
    {
        return null;
    }

    /**
     * Gets the number of columns in a row.
     *
     * @return      number of columns in the row
     * @exception   SQLException When an error occurs.
     */
    @Override
    public int getColumnCount() throws SQLException
    {
        // Taken from the statement handle, so it reflects the result columns of the executed
        // statement.
        return SqlUtilNative.getnumresultcols(m_hStmt);
    }


    /**
     * Closes the recordset.
     *
     * @exception   SQLException When an error occurs.
     */
    @Override
    public void close() throws SQLException
    {
        // The zero check makes close idempotent: a second call does nothing instead of freeing the
        // handle twice.
        if (m_hStmt != 0) {
            SqlUtilNative.freestmt(m_hStmt);
            // Zeroing after freeing makes a later next() fail fast with its own check instead of
            // using a freed handle.
            m_hStmt = 0;
        }
    }

    //========================================================================
    //                       P R I V A T E   F I E L D S
    //========================================================================

    /** ODBC statement handle bound to the results. */
    private long m_hStmt = 0;
}

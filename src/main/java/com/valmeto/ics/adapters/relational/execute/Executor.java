package com.valmeto.ics.adapters.relational.execute;

import com.valmeto.ics.adapters.relational.JdbcConnectionKey;
import com.valmeto.ics.adapters.relational.ObjectFactory;
import com.valmeto.ics.adapters.relational.RelationalAdapter;
import com.valmeto.ics.adapters.relational.RelationalUtil;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSet;
import com.valmeto.ics.adapters.relational.dbutil.RelationalResultSetMetaData;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.util.CommonOptionsUtil;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.relational.service.RelationalOptions;
import com.valmeto.metadata.services.ics.service.ObjectAttributes;
import com.valmeto.metadata.services.ics.service.Options;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.SqlError;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Executor sub-function of the relational adapter.
 */
public final class Executor
{
    
    /**
     * Only static methods are offered, so no instances are created.
     */
    private Executor()
    {
    }

    //========================================================================
    //                   D E S C R I B E   S U B - F U N C T I O N 
    //========================================================================

    /**
     * Executor.describe sub-function.
     *
     * @param adapter current instance of RelationalAdapter. 
     * @param info service info instance representing the service selected by the caller.
     * @param sql SQL to describe.
     * @param options That request the describing of the output object(s).
     * @param replyQueue stream to write the results to.
     */
    public static void describe(final RelationalAdapter adapter, 
                                final ServiceInfo info, 
                                final String sql,
                                final Options options,
                                final Stream<Object> replyQueue)
    {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(RelationalUtil.getThread() + "Entered describe");
            LOGGER.debug(RelationalUtil.getThread() + "sql=" + sql);
        }

        // Create connection key for the current object
        final JdbcConnectionKey key = JdbcConnectionKey.create(info);
        
        //Borrow a connection from the pool.
        final RelationalConnection connection = 
            adapter.getConnectionPool().borrowConnection(key);

        // now create an SqlUtil to wrap the RelationalConnection 
        final SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);

        // The connection is borrowed before this try and must be returned exactly once, either in
        // the catch or after the block.
        try {
            // Describe columns
            describeCols(sqlUtil, sql, options, replyQueue);
        }
        catch (final Throwable t) { //NOPMD
            final StringWriter sWriter = new StringWriter();
            t.printStackTrace(new PrintWriter(sWriter));
            LOGGER.debug("Call to Execute.describe failed. Stacktrace=" + sWriter.getBuffer().toString());
            // The connection is returned before rethrowing, because the normal return below is
            // skipped on any throw.
            adapter.getConnectionPool().returnConnection(key, connection);
            // Unchecked exceptions and Errors propagate unchanged; only checked Throwables are
            // wrapped, so callers see one unchecked type.
            if (RuntimeException.class.isAssignableFrom(t.getClass())) {
                // Pass through RuntimeException as is
                throw (RuntimeException) t;
            }
            if (Error.class.isAssignableFrom(t.getClass())) {
                // Pass through Error as is
                throw (Error) t;
            }
            // All other Throwables to be wrapped into RuntimeExceptions
            LOGGER.error("Wrapping catched error " + t + "into a RuntimeException");
            throw new RuntimeException(t);
        }

        //Return the connection to the pool.
        adapter.getConnectionPool().returnConnection(key, connection);
        LOGGER.debug(RelationalUtil.getThread() + "Exiting describe");
    }

    //========================================================================
    //               D E S C R I B E   C O L S   M E T H O D 
    //========================================================================

    /**
     * Executor DescribeCols method.
     *
     * @param sqlUtil used for this call. 
     * @param sql SQL to describe.
     * @param options containing origin of request and parameters. 
     * @param replyQueue stream to write the resulting columns to.
     */
    public static void describeCols(final SqlUtil sqlUtil,
                                    final String sql,
                                    final Options options,
                                    final Stream<Object> replyQueue)
    {
        // Only used when parents are included; schemas collect their tables and columns and are
        // sent after the loop.
        List<LogicalSchema> schemalist = new ArrayList<LogicalSchema>(1);  
        LogicalSchema schema = null; 
        Table table = null;
        Column column = null;
    
      
        // Set only after metadata creation succeeds and cleared before the normal close, so the
        // catch closes it only if still open.
        boolean isRSOpen = false;
        RelationalResultSetMetaData rsmd = null;
        try {
            rsmd = RelationalResultSetMetaData.createInstance(sqlUtil, sql);
            isRSOpen = true;
            // One is added so the loop runs over 1-based columns 1..count; for 3 columns c takes
            // 1, 2 and 3.
            final int maxColIdx = rsmd.getColumnCount() + 1;
            for (int c = 1; c < maxColIdx; c++) {
                final SqlUtil.SQLColumn sqlColumn = new SqlUtil.SQLColumn();
                String schemaName = rsmd.getSchemaName(c);
                if (schemaName==null || schemaName.isEmpty()) {
                    // An empty or null schema name is replaced with a fixed placeholder so
                    // grouping by schema and column creation always get a value.
                    schemaName = "SCHEMA";
                }
                sqlColumn.setSchemaName(schemaName);         
                String tableName = rsmd.getTableName(c);
                if (tableName==null || tableName.isEmpty()) {
                    // An empty or null table name is replaced with a fixed placeholder for the
                    // same reason as the schema name.
                    tableName = "TABLE";
                }
                sqlColumn.setTableName(tableName);
                sqlColumn.setColumnName(rsmd.getColumnName(c));
                sqlColumn.setPrecision(rsmd.getPrecision(c));
                sqlColumn.setScale(rsmd.getScale(c));
                sqlColumn.setType((short) rsmd.getType(c));
                sqlColumn.setTypeName(rsmd.getColumnTypeName(c));
                // Sets the data type from the collected name, type, precision and scale, so those
                // must be set before this call.
                sqlUtil.setDataType(sqlColumn, ObjectAttributes.ALL_ATTRIBUTES);           

                if (LOGGER.isDebugEnabled() && sqlColumn.getDataType() == null) {
                    LOGGER.debug(new StringBuilder().append("dataType for column=").append(sqlColumn.getColumnName())
                        .append(" is null: typeName=<").append(sqlColumn.getTypeName()).append(">,")
                        .append( " precision=").append(sqlColumn.getPrecision()).append(", scale=")
                        .append(sqlColumn.getScale()).toString());
                } 

                // Skip an unsupported column if Include Unsupported Types option is not enabled
                if ((null != options && options instanceof RelationalOptions &&
                    !((RelationalOptions) options).isIncludeUnsupportedTypes()) &&
                    !sqlColumn.isSupported()) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("dataType is unsupported: column name=" + sqlColumn.getColumnName()
                            + ", type name=" + rsmd.getColumnTypeName(c));
                    }
                    // Skipped columns are left out of both the reply stream and the schema tree.
                    continue;
                }
                // Only an explicit columnNullable counts as nullable; columnNullableUnknown is
                // treated as not nullable.
                sqlColumn.setNullable(rsmd.isNullable(c) == ResultSetMetaData.columnNullable);

                column = ObjectFactory.createColumn(sqlUtil.getServiceInfo(),
                                                    schemaName,
                                                    tableName,
                                                    sqlColumn.getColumnName(), sqlColumn.getDataType(),
                                                    sqlColumn.getPrecision(), sqlColumn.getScale(),
                                                    sqlColumn.isNullable(), sqlColumn.isDefaultable(), 
                                                    sqlColumn.getDefaultValue()
                                                    );
                boolean bTableNameFound = false;
                boolean bSchemaNameFound = false; 
                // With include-parents, columns are attached to tables under schemas; otherwise
                // each column is written to the stream at once.
                if (null != options && CommonOptionsUtil.containsIncludeParents(options)) {       
                    if(!schemalist.isEmpty()) {
                        //Schema may already be in schemaList, find the one the column belongs to
                        for(int j =0; j<schemalist.size(); j++) {
                            // Schemas are matched by exact physical name; the first match in list
                            // order is used.
                            if(schemalist.get(j).getPhysicalName().compareTo(schemaName) == 0) {
                                schema = schemalist.get(j); 
                                bSchemaNameFound = true; 
                                break;
                            }   
                        }
            
                        if(bSchemaNameFound) {
                            //column's schema is found, look for its table
                            for (int k =0; k<schema.getRelationalRecords().size(); k++) {
                                if (schema.getRelationalRecords().get(k).getPhysicalName()
                                        .compareTo(tableName) == 0) {
                                    bTableNameFound = true; 
                                    table = (Table) schema.getRelationalRecords().get(k) ; 
                                    break;
                                }  
                            }
                        }  else { 
                            //schema name not found, create the schema object, create relational record and add it to the
                            // list
                            schema = ObjectFactory.createSchema(sqlUtil.getServiceInfo(), sqlUtil, schemaName);
                            table = (Table) ObjectFactory.createRelationalRecord(
                                    sqlUtil.getServiceInfo(),
                                    schema,
                                    schemaName,
                                    tableName, "TABLE_TYPE", sqlUtil);

                            schema.getRelationalRecords().add(table);   
                            schemalist.add(schema); 
                            // A new schema gets its table right away, so the lookup for a missing
                            // table below is skipped.
                            bTableNameFound = true; 
                        //the table was just created with the schema, so setting it to true
                        }
                        // The schema exists but has no table with this name yet, so a table is
                        // created and added to it.
                        if(!bTableNameFound) {
                    /*The schema this column belongs to already exists, but the table does not.
                     * Create the table and add it to the schema. */
                            table = (Table) ObjectFactory.createRelationalRecord(
                                    sqlUtil.getServiceInfo(),
                                    schema,
                                    schemaName,
                                    tableName, "TABLE_TYPE", sqlUtil); 
                            schema.getRelationalRecords().add(table);
                        }
                    } else {
                    //the list is empty, creating the first schema object, creating the table with the column's
                    // schema name
                        schema = ObjectFactory.createSchema(sqlUtil.getServiceInfo(), sqlUtil, schemaName);

                        table = (Table) ObjectFactory.createRelationalRecord(
                            sqlUtil.getServiceInfo(),                                                                            
                            schema,
                            schemaName,
                            tableName, "TABLE_TYPE", sqlUtil);
                        schema.getRelationalRecords().add(table);                    
                        schemalist.add(schema);   
                    }
                    if(table != null) {                           
                        table.getColumns().add(column);   
                    }                             
                } else {
                    if(column != null) {                     
                        replyQueue.put(column);
                    }  
                }    
            }
            // Cleared before close so that a failure inside close is not followed by a second
            // close in the catch.
            isRSOpen = false;
            rsmd.close();
        } catch (Exception e) {
            // Errors while closing are ignored so the original error is the one reported.
            try {
                if (isRSOpen) {
                    rsmd.close();
                }    
            } catch (Exception e1) {
                //do nothing
            }    
            // Failures are reported as an SqlError item on the stream instead of being thrown;
            // nothing else is written for this call.
            final SqlError sqlErr = (SqlError) SqlError.ICLASS.create();
            sqlErr.setErrorMessage(e.getLocalizedMessage());
            if (null != replyQueue) {
                replyQueue.put(sqlErr);
            }
            // Returning here keeps a partly built schema tree from being sent after an error.
            return;
        }
        
        // The schema tree is written only after all columns were processed, so each schema arrives
        // with its full tables and columns.
        if(null != options && CommonOptionsUtil.containsIncludeParents(options)) {
            if(!schemalist.isEmpty()) {
                //write the schemas and its tables and columns
                for(int i = 0; i< schemalist.size(); i++) {
                    replyQueue.put(schemalist.get(i));
                }
            }
        }        
    }
    
    //========================================================================
    //                   E X E C U T E   Q U E R Y   S U B - F U N C T I O N 
    //========================================================================
    
    /**
     * Executor.executeQuery sub-function.
     *
     * @param adapter current instance of RelationalAdapter. 
     * @param info service info instance representing the service selected by the caller.
     * @param sql SQL to execute.
     * @param options details related to logging. 
     * @param results stream to write the results to.
     */
    public static void executeQuery(final RelationalAdapter adapter, 
                                    final ServiceInfo info, 
                                    final String sql, //NOPMD
                                    final Options options,
                                    final Stream<Object> results)
    {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(RelationalUtil.getThread() + "Entered executeQuery");
            LOGGER.debug(RelationalUtil.getThread() + "sql=" + sql);
        }
      
        // Create connection key for the current object
        final JdbcConnectionKey key = JdbcConnectionKey.create(info);
        
        //Borrow a connection from the pool.
        final RelationalConnection connection = 
            adapter.getConnectionPool().borrowConnection(key);

        // now create an SqlUtil to wrap the RelationalConnection 
        final SqlUtil sqlUtil = SqlUtil.createInstance(info, connection);

        // The finally returns the connection whether the query succeeds or throws.
        try {
            // Execute query
            executeQuery(sqlUtil, sql, options, results);
        }
        finally {
            //Return the connection to the pool.
            adapter.getConnectionPool().returnConnection(key, connection);
        }

        LOGGER.debug(RelationalUtil.getThread() + "Exiting executeQuery");
    }

    //========================================================================
    //                   E X E C U T E   Q U E R Y   M E T H O D 
    //========================================================================

    /**
     * Executor executeQuery method.
     *
     * @param sqlUtil instance used for this call. 
     * @param sql SQL to execute.
     * @param options details related to logging. 
     * @param results stream to write the results to.
     */
    public static void executeQuery(final SqlUtil sqlUtil,
                                    final String sql, //NOPMD
                                    final Options options,
                                    final Stream<Object> results)
    {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(RelationalUtil.getThread() + "Entered executeQuery");
            LOGGER.debug(RelationalUtil.getThread() + "sql=" + sql);
        }

        try {
            // Execute query
            executeQueryresults(sqlUtil, sql, options, results);
        }
        catch (final Throwable t) { //NOPMD
            final StringWriter sWriter = new StringWriter();
            t.printStackTrace(new PrintWriter(sWriter));
            LOGGER.debug("Call to Execute.executeQuery failed. Stacktrace=" + sWriter.getBuffer().toString());

            // Unchecked exceptions and Errors propagate unchanged; checked Throwables are wrapped
            // so callers see one unchecked type.
            if (RuntimeException.class.isAssignableFrom(t.getClass())) {
                // Pass through RuntimeException as is
                throw (RuntimeException) t;
            }
            if (Error.class.isAssignableFrom(t.getClass())) {
                // Pass through Error as is
                throw (Error) t;
            }
            // All other Throwables to be wrapped into RuntimeExceptions
            LOGGER.error("Wrapping catched error " + t + "into a RuntimeException");
            throw new RuntimeException(t);
        }

        LOGGER.debug(RelationalUtil.getThread() + "Exiting executeQuery");
    }

    //========================================================================
    //             E X E C U T E   Q U E R Y   R E S U L T S    M E T H O D 
    //========================================================================

    /**
     * Executor executeQuery results.
     *
     * @param sqlUtil instance used for this call. 
     * @param sql SQL to execute.
     * @param options details related to logging. 
     * @param results stream to write the results to.
     */
    public static void executeQueryresults(final SqlUtil sqlUtil,
                                           final String sql, //NOPMD
                                           final Options options,
                                           final Stream<Object> results)
    {
        boolean isRSOpen = false;    
        RelationalResultSet result = null;
        RelationalResultSetMetaData rsmd = null;
        // Columns must be bound before the first next(), since each row is written from the bound
        // columns.
        try {
            
            // Execute query
            result = sqlUtil.executeQuery(sql);    

            // Bind columns
            sqlUtil.bindColumns(result);
  
            while (result.next()) {
                sqlUtil.writeColumnsToStream(result, results);
            }
        }
        
        catch (final SQLException e) {
            // isRSOpen stays false and rsmd stays null here, so the handler is never asked to
            // close metadata; the result set is closed in the finally block.
            SqlUtil.handleSQLException(sqlUtil.getServiceInfo(), e, isRSOpen, rsmd); 
        }
        finally {
            // An error while closing is ignored so that the query's own outcome is the one
            // reported.
            try {
                if (result != null) {
                    result.close();
                }
            } catch (final SQLException e) {
                //do nothing
            }
        }
    }

    //========================================================================
    //                         O T H E R   F I E L D S
    //========================================================================

    /** The logger. log4j used. */
    private static final Logger LOGGER = Logger.getLogger(Executor.class);
}

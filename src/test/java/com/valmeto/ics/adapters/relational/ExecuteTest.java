/*
 * Tests run SQL through the relational adapter against an HSQLDB database and a MariaDB server
 * reached as the MYSQL resource. They cover describing a query's columns, reading query results as
 * SQL values, running statements in SQL sessions, and how pooled connections are reused, replaced
 * and closed. The tests share one adapter, started once before all tests and stopped after them,
 * so pool entries created by one test stay idle for the next. Most tests loop over both databases
 * and create and drop their own tables. The two tests that must observe a fresh pool start and
 * stop an adapter of their own.
 */
package com.valmeto.ics.adapters.relational;

import static com.valmeto.ics.adapters.relational.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mysql.cj.jdbc.JdbcConnection;
import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.services.util.CommonOptionsUtil;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.SqlError;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Describe, executeQuery, SQL sessions and the connection pool, on HSQLDB and on MariaDB as MYSQL. */
class ExecuteTest {

    /**
     * Shared by every test except those that start their own adapter, so its connection pool
     * carries idle connections from test to test.
     */
    static RelationalAdapter adapter;

    @BeforeAll
    static void start() throws Exception {
        adapter = startAdapter();
    }

    @AfterAll
    static void stop() {
        adapter.stop();
    }

    /**
     * Gives HSQLDB (database exdb) first, then MYSQL; tests tell the two apart by comparing the
     * resource name with "mysql".
     */
    static List<ServiceInfo> both() {
        return Arrays.asList(hsqldb("exdb"), mysql());
    }

    /**
     * Opens a session, takes its connection and closes the session, which gives the connection
     * back to the pool; comparing two results with assertSame shows whether the pool handed out
     * the same object again.
     */
    static RelationalConnection borrowAndReturn(RelationalAdapter a, ServiceInfo info) {
        Object handle = a.createSqlSession(info);
        RelationalConnection connection = ((SqlUtil) handle).getRelationalConnection();
        a.closeSqlSession(handle);
        return connection;
    }

    /**
     * The call must throw a RuntimeException or a subclass, or the assertion fails; the message is
     * returned so that its content can be checked.
     */
    static String failure(Executable call) {
        return assertThrows(RuntimeException.class, call).getMessage();
    }

    @Test
    void describeGivesTheColumnsOfAQuery() throws Exception {
        for (ServiceInfo info : both()) {
            // The DROP runs before the CREATE so that the CREATE starts from a fresh table on each
            // database.
            sql(info, "DROP TABLE EX_D", "CREATE TABLE EX_D (ID INTEGER NOT NULL, NAME VARCHAR(20), AMT DECIMAL(8,2), X DOUBLE)");
            // Describe writes one Column per select item to the reply, so the four items give four
            // replies in select order.
            List<Object> reply = collect(r -> adapter.describe(info, "SELECT ID, NAME, AMT, X FROM EX_D", null, r));
            assertEquals(4, reply.size(), info.getResourceName());
            Column id = (Column) reply.get(0), name = (Column) reply.get(1), amt = (Column) reply.get(2);
            assertEquals(Arrays.asList("ID", "NAME", "AMT"), Arrays.asList(id.getName(), name.getName(), amt.getName()));
            // The VARCHAR length becomes the precision; DECIMAL(8,2) gives precision 8 and scale
            // 2.
            assertEquals(20, name.getPrecision());
            assertEquals(8, amt.getPrecision());
            assertEquals(2, amt.getScale());
            assertFalse(id.isNullable());
            assertTrue(name.isNullable());
            if (info.getResourceName().equals("mysql")) { // HSQLDB has no type system
                assertEquals("int", id.getType().getName());
                assertEquals("varchar", name.getType().getName());
                assertEquals("decimal", amt.getType().getName());
                Column x = (Column) reply.get(3); // the driver's DOUBLE takes the override for double
                // A DOUBLE declared without a size is reported as type float with precision 15 and
                // scale 0, which concatenate to "float(15,0)".
                assertEquals("float(15,0)", x.getType().getName() + "(" + x.getPrecision() + "," + x.getScale() + ")");
            }
            sql(info, "DROP TABLE EX_D");
        }
    }

    @Test
    void describeWithParentsGroupsColumnsIntoSchemasAndTables() throws Exception {
        CommonOptions parents = (CommonOptions) CommonOptions.ICLASS.create();
        // Passing these options instead of null makes describe wrap each column in its table and
        // schema.
        CommonOptionsUtil.setIncludeParents(parents);
        for (ServiceInfo info : both()) {
            sql(info, "DROP TABLE EX_P", "CREATE TABLE EX_P (ID INTEGER, NAME VARCHAR(5))");
            List<Object> reply = collect(r -> adapter.describe(info, "SELECT ID, 1+1 AS X, NAME FROM EX_P", parents, r));
            // schema -> table -> column names, in stream order
            TreeMap<String, String> tree = new TreeMap<>();
            // Each reply is a LogicalSchema; keys of the form schema.table map to comma-joined
            // column names, and the TreeMap sorts the keys so the comparison does not depend on
            // reply order.
            for (Object o : reply) {
                for (RelationalRecord record : ((LogicalSchema) o).getRelationalRecords()) {
                    tree.put(((LogicalSchema) o).getName() + "." + record.getName(), ((Table) record).getColumns()
                            .stream().map(Column::getName).collect(Collectors.joining(",")));
                }
            }
            // HSQLDB names the schema of a table column; MYSQL has no schemas and uses the resource name
            String schema = info.getResourceName().equals("mysql") ? "mysql" : "PUBLIC";
            // The computed column X belongs to no table; on HSQLDB it lands under schema SCHEMA
            // and table TABLE, and on MYSQL under the resource name.
            String other = info.getResourceName().equals("mysql") ? "mysql" : "SCHEMA";
            TreeMap<String, String> expected = new TreeMap<>();
            expected.put(schema + ".EX_P", "ID,NAME");
            expected.put(other + ".TABLE", "X");
            assertEquals(expected, tree, info.getResourceName());
            // On MYSQL both records share one schema name and so come back in one reply; on HSQLDB
            // the names PUBLIC and SCHEMA give two.
            assertEquals(schema.equals(other) ? 1 : 2, reply.size());
            sql(info, "DROP TABLE EX_P");
        }
    }

    @Test
    void describeAnswersAnInvalidStatementWithAnSqlError() {
        for (ServiceInfo info : both()) {
            // The misspelled keyword makes the statement invalid; describe does not throw but
            // writes exactly one SqlError with a message.
            List<Object> reply = collect(r -> adapter.describe(info, "SELEC nonsense FROM EX_NONE", null, r));
            assertEquals(1, reply.size(), info.getResourceName());
            assertFalse(((SqlError) reply.get(0)).getErrorMessage().isEmpty());
        }
    }

    @Test
    void executeQueryPutsEachValueAsAnSqlValue() throws Exception {
        for (ServiceInfo info : both()) {
            sql(info, "DROP TABLE EX_Q", "CREATE TABLE EX_Q (A SMALLINT, B INTEGER, C BIGINT, D NUMERIC(8,2), "
                    + "E DECIMAL(5,1), G DATE, H TIMESTAMP, I CHAR(3), J VARCHAR(10), K BINARY(2))",
                    "INSERT INTO EX_Q VALUES (-3, 40000, 5000000000, 123456.78, 1234.5, DATE '2024-01-02', "
                    + "TIMESTAMP '2024-01-02 03:04:05', 'abc', 'hello', X'0102')",
                    "INSERT INTO EX_Q (A) VALUES (9)");
            // SELECT * returns ten columns for each of the two rows, flattened row by row; ORDER
            // BY A puts the row with A = -3 first and the row with A = 9 second.
            List<Object> v = collect(r -> adapter.executeQuery(info, "SELECT * FROM EX_Q ORDER BY A", null, r));
            assertEquals(20, v.size(), info.getResourceName());
            assertEquals(-3, SqlUtil.getIntValue(v.get(0)));
            assertEquals(40000, SqlUtil.getIntValue(v.get(1)));
            assertEquals(5000000000L, SqlUtil.getLongValue(v.get(2)));
            assertEquals(new BigDecimal("123456.78"), SqlUtil.getDecimalValue(v.get(3)));
            // The DECIMAL(5,1) value is read here as the double 1234.5.
            assertEquals(1234.5, SqlUtil.getDoubleValue(v.get(4)));
            // A DATE comes back as a Timestamp at midnight of that day.
            assertEquals(Timestamp.valueOf("2024-01-02 00:00:00"), SqlUtil.getTimestampValue(v.get(5)));
            assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), SqlUtil.getTimestampValue(v.get(6)));
            assertEquals("abc", SqlUtil.getStringValue(v.get(7)));
            assertEquals("hello", SqlUtil.getStringValue(v.get(8)));
            // BINARY values stay as raw byte arrays, tagged with java.sql.Types.BINARY.
            assertArrayEquals(new byte[] {1, 2}, (byte[]) ((SqlUtil.SQLValue) v.get(9)).getValue());
            assertEquals(java.sql.Types.BINARY, ((SqlUtil.SQLValue) v.get(9)).getType());
            // the second row: NULLs read as zero for integers, null for objects
            assertEquals(9, SqlUtil.getIntValue(v.get(10)));
            // Index 11 is column B of the second row, which was never set, so the NULL reads as
            // zero; 13, 15 and 18 are the NULL columns D, G and J.
            assertEquals(0, SqlUtil.getIntValue(v.get(11)));
            assertNull(SqlUtil.getDecimalValue(v.get(13)));
            assertNull(SqlUtil.getTimestampValue(v.get(15)));
            assertNull(SqlUtil.getStringValue(v.get(18)));
            sql(info, "DROP TABLE EX_Q");
        }
    }

    @Test
    void executeQueryFailsOnUnhandledTypesAndSqlErrors() throws Exception {
        for (ServiceInfo info : both()) {
            sql(info, "DROP TABLE EX_U", "CREATE TABLE EX_U (T TIME)", "INSERT INTO EX_U VALUES (TIME '01:02:03')");
            // A TIME column has no handling, so executeQuery ends with an AssertionError whose
            // message joins "Type not handled:" with the java.sql.Types code.
            AssertionError e = assertThrows(AssertionError.class,
                    () -> collect(r -> adapter.executeQuery(info, "SELECT T FROM EX_U", null, r)));
            assertEquals("Type not handled:" + java.sql.Types.TIME, e.getMessage());
            // A missing table fails with a RuntimeException whose message carries the database's
            // own sqlstate, which differs between the two servers.
            String message = failure(() -> collect(r -> adapter.executeQuery(info, "SELECT * FROM EX_NONE", null, r)));
            String state = info.getResourceName().equals("mysql") ? "42S02" : "42501";
            assertTrue(message.startsWith("User SQL Validation failed") && message.contains("sqlstate=" + state), message);
            sql(info, "DROP TABLE EX_U");
        }
    }

    @Test
    void sqlSessionRunsStatementsOnItsPooledConnection() {
        for (ServiceInfo info : both()) {
            // The handle is a SqlUtil holding one connection; every statement given this handle
            // runs on that connection.
            Object handle = adapter.createSqlSession(info);
            RelationalConnection connection = ((SqlUtil) handle).getRelationalConnection();
            // IF EXISTS lets the session start clean without an error when the table is absent.
            adapter.executeSQL(handle, "DROP TABLE IF EXISTS EX_S", null);
            adapter.executeSQL(handle, "CREATE TABLE EX_S (N INTEGER)", null);
            adapter.executeSQL(handle, "INSERT INTO EX_S VALUES (7)", null);
            List<Object> rows = collect(r -> adapter.executeQuery(handle, "SELECT N FROM EX_S", null, r));
            assertEquals(Arrays.asList(7), rows.stream().map(SqlUtil::getIntValue).collect(Collectors.toList()));
            // A failing statement in a session throws with a message that names the sqlstate class
            // 42 and the resource as the server.
            String message = failure(() -> adapter.executeSQL(handle, "INSERT INTO EX_NONE VALUES (1)", null));
            assertTrue(message.startsWith("Could not create DB Connection") && message.contains("sqlstatecode=42")
                    && message.contains("server=" + info.getResourceName()), message);
            adapter.closeSqlSession(handle);
            Object next = adapter.createSqlSession(info);
            // Even after a failed statement, closing the session returns the same connection
            // object to the pool, and the next session receives it.
            assertSame(connection, ((SqlUtil) next).getRelationalConnection(), info.getResourceName());
            adapter.executeSQL(next, "DROP TABLE EX_S", null);
            adapter.closeSqlSession(next);
        }
    }

    @Test
    void poolReusesPerResourceAndUserAndReplacesClosedConnections() throws Exception {
        // A second admin user in the expool database, so that two service infos can differ only in
        // the user.
        sql(hsqldb("expool"), "DROP USER EXU", "CREATE USER EXU PASSWORD 'x' ADMIN");
        ServiceInfo otherUser = service("expool", "HSQLDB", "jdbc:hsqldb:mem:expool", "EXU", "x");
        RelationalConnection first = borrowAndReturn(adapter, hsqldb("expool"));
        // Service infos built separately but with equal values share one pooled connection.
        assertSame(first, borrowAndReturn(adapter, hsqldb("expool")), "an equal service info shares the pool entry");
        assertNotSame(first, borrowAndReturn(adapter, otherUser));
        // Same URL under another resource name still gets a separate connection, so the resource
        // name is part of the pool key.
        assertNotSame(first, borrowAndReturn(adapter, service("exother", "HSQLDB", "jdbc:hsqldb:mem:expool", "SA", "")));
        for (ServiceInfo info : both()) {
            RelationalConnection pooled = borrowAndReturn(adapter, info);
            // a failing query and a failing describe still give their connection back
            assertThrows(RuntimeException.class, () -> collect(r -> adapter.executeQuery(info, "SELECT * FROM EX_NONE", null, r)));
            collect(r -> adapter.describe(info, "SELEC nonsense", null, r));
            // The failed query and the failed describe above both gave their connection back, so
            // the same idle object is borrowed again.
            assertSame(pooled, borrowAndReturn(adapter, info), info.getResourceName());
            // disconnect destroys the idle connections of the resource
            adapter.disconnect(info);
            // A null JDBC connection shows the pooled connection was destroyed rather than kept
            // idle.
            assertNull(pooled.getJDBCConnection());
            assertNotSame(pooled, borrowAndReturn(adapter, info));
        }
        // an HSQLDB connection closed while pooled fails the check on borrow and is replaced
        RelationalConnection closed = borrowAndReturn(adapter, hsqldb("exdb"));
        // Closes the JDBC connection behind the pool's back while it sits idle.
        closed.getJDBCConnection().close();
        assertNotSame(closed, borrowAndReturn(adapter, hsqldb("exdb")));
        assertNull(closed.getJDBCConnection(), "the closed connection is destroyed");
    }

    @Test
    void describeAndExecuteQueryCloseTheirStatements() throws Exception {
        // A private adapter keeps this pool and its statement count apart from the shared one; the
        // finally block stops it even when an assertion fails.
        RelationalAdapter own = startAdapter();
        try {
            // Cast to the MySQL driver's connection type to read its active statement count, so
            // this check runs on MYSQL only.
            JdbcConnection pooled = (JdbcConnection) borrowAndReturn(own, mysql()).getJDBCConnection();
            int open = pooled.getActiveStatementCount();
            collect(r -> own.describe(mysql(), "SELECT 1 AS X", null, r));
            collect(r -> own.executeQuery(mysql(), "SELECT 1 AS X", null, r));
            // Describe and executeQuery borrow the same idle connection; an unchanged count means
            // both closed every statement they opened.
            assertEquals(open, pooled.getActiveStatementCount());
        } finally {
            own.stop();
        }
    }

    @Test
    void stopClosesThePool() throws Exception {
        RelationalAdapter own = startAdapter();
        // Leaves one idle connection per database in the private pool.
        List<RelationalConnection> idle = both().stream().map(info -> borrowAndReturn(own, info)).collect(Collectors.toList());
        own.stop();
        // After stop the pool reference is null, and each idle connection's JDBC connection is
        // null too.
        assertNull(own.getConnectionPool());
        for (RelationalConnection connection : idle) {
            assertNull(connection.getJDBCConnection(), "pooled connections are closed");
        }
    }
}

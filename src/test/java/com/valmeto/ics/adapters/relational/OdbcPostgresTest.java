/*
 * Runs each relational adapter job against a PostgreSQL database reached through ODBC. All tests
 * share one adapter, started once for the class, and work in schema odbct, which is dropped and
 * rebuilt before the tests and dropped after them. setUp creates a parent table od_p with one
 * column per tested type and a child od_c whose od_fk references od_p, then inserts a single od_p
 * row that the read tests check value by value. The static helpers build UUIDs, metadata objects
 * and streams so tests can call the adapter directly. Write tests add tables whose names start
 * with od_w, and ours() hides those from listings so the listing checks hold whatever order the
 * tests run in.
 */
package com.valmeto.ics.adapters.relational;

import static com.valmeto.ics.adapters.relational.RelationalAdapter.*;
import static com.valmeto.ics.adapters.relational.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtilNative;
import com.valmeto.ics.services.streaming.util.InMemoryStream;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.ForeignKey;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.seed.odbc.ODBC;
import com.valmeto.metadata.services.ics.service.ConnectionTestResult;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.SqlError;
import com.valmeto.metadata.services.ics.service.UUID;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every job on data store type ODBC, through pmjodbc and the PostgreSQL ODBC driver, in schema odbct. */
class OdbcPostgresTest {

    /**
     * Shared by every test and restarted in place by the stop/start test, so tests running after
     * it still use a working instance.
     */
    static RelationalAdapter adapter;
    static final ServiceInfo INFO = odbc();
    static final String S = "odbct";

    @BeforeAll
    static void setUp() throws Exception {
        adapter = startAdapter();
        // The schema is dropped first so leftovers of an earlier run cannot break the CREATE
        // statements. The inserted row leaves u null and puts the two-character 'ab' into the
        // char(3) column c.
        sql(INFO, "DROP SCHEMA IF EXISTS odbct CASCADE", "CREATE SCHEMA odbct",
                "CREATE TABLE odbct.od_p (i integer CONSTRAINT od_pk PRIMARY KEY, s smallint, b bigint,"
                        + " v varchar(20) NOT NULL, c char(3), n numeric(10,2), r real, d double precision,"
                        + " dt date, tm time, ts timestamp, u uuid)",
                "CREATE TABLE odbct.od_c (ci integer, pi integer CONSTRAINT od_fk REFERENCES odbct.od_p(i))",
                "INSERT INTO odbct.od_p VALUES (1, -2, 2000000000, 'x', 'ab', 12.75, 1.5, 2.5,"
                        + " '2020-01-02', '03:04:05', '2020-01-02 03:04:05', null)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql(INFO, "DROP SCHEMA IF EXISTS odbct CASCADE");
        adapter.stop();
    }

    static UUID id(String cls, String table, String column) {
        // The NativeId of schema odbct plus the optional table and column becomes a UUID of class
        // cls; tests pass null for the parts a schema or table id lacks.
        return uuid(INFO, cls, new NativeId(S, table, column).toString());
    }

    static List<Object> get(UUID... uuids) {
        // The UUIDs go in as one in-memory stream, and whatever the adapter writes to its result
        // stream is collected and returned.
        return collect(r -> adapter.getObjects(INFO, InMemoryStream.createFilledStream(List.of(uuids)), null, r, null, null));
    }

    static List<String> ours(List<?> objects) {
        // Keeps names starting with od_, drops the od_w* tables of the write tests, then sorts, so
        // e.g. [od_wi1, od_p, pg_x, od_c] becomes [od_c, od_p].
        return names(objects).stream().filter(n -> n.startsWith("od_") && !n.startsWith("od_w")).sorted().collect(Collectors.toList());
    }

    static String type(Column c) {
        // Renders a column as name:type(precision,scale), e.g. column v of od_p gives
        // v:varchar(20,0); tests compare these strings instead of the column objects.
        return c.getName() + ":" + c.getType().getName() + "(" + c.getPrecision() + "," + c.getScale() + ")";
    }

    static Column col(String table, String name, DataType type, long precision, int scale) {
        // Builds a column of the given table in schema odbct with the given type, precision and
        // scale, the form that putObjects and the DDL helpers take as input.
        return ObjectFactory.createColumn(INFO, S, table, name, type, precision, scale, true, false, null);
    }

    static Table table(String name, Column... columns) {
        // An unsaved TABLE record in odbct with the given columns appended; it has no keys unless
        // a test adds them.
        Table t = (Table) ObjectFactory.createRelationalRecord(INFO, null, S, name, "TABLE", null);
        t.getColumns().addAll(List.of(columns));
        return t;
    }

    static Table refTo(Table child, String schema, Table parent) {
        // Only the parent's name and the given schema go into the key, so the parent need not
        // exist in the database or in the list being ordered.
        ForeignKey fk = ObjectFactory.createForeignKey(INFO, S, child.getName(), null, child, schema, parent.getName(), null);
        child.getForeignKeys().add(fk);
        return child;
    }

    static void put(List<Object> inserts, List<Object> updates, List<Object> deletes) {
        // A null list stays null rather than becoming an empty stream, so each test can leave out
        // the insert, update or delete part of a putObjects call.
        adapter.putObjects(INFO, inserts == null ? null : InMemoryStream.createFilledStream(inserts),
                updates == null ? null : InMemoryStream.createFilledStream(updates),
                deletes == null ? null : InMemoryStream.createFilledStream(deletes), null);
    }

    static List<String> describe(String sql) {
        // Describes the query's result columns and turns each one into its type() string.
        return collect(r -> adapter.describe(INFO, sql, null, r)).stream().map(o -> type((Column) o)).collect(Collectors.toList());
    }

    @Test
    void testConnectionAnswersWithTheDriversError() {
        // A good connection must succeed first, so the failure below comes from the database name
        // alone.
        assertTrue(adapter.testConnection(INFO).isSuccessful());
        // Same connection string with the database part replaced by odbct_nodb, which does not
        // exist.
        ConnectionTestResult bad = adapter.testConnection(service("odbct_bad", "ODBC", PG_ODBC.replace(DATABASE, "odbct_nodb"), USER, PASSWORD));
        assertFalse(bad.isSuccessful());
        // The reason must carry both the driver's state code and its message text, not just a
        // generic failure.
        assertTrue(bad.getReason().contains("08001") && bad.getReason().contains("\"odbct_nodb\" does not exist"), bad.getReason());
    }

    @Test
    void browseRootsAndNeighbors() {
        // Other schemas may exist on the server, so only the presence of odbct is checked.
        assertTrue(names(collect(r -> adapter.getRootInstances(INFO, null, r))).contains(S));
        // Under relationalRecords the neighbors of schema odbct are its tables; ours() removes the
        // write-test tables.
        assertEquals(List.of("od_c", "od_p"), ours(collect(r -> adapter.getNeighbors(INFO, id(CLASSNAME_SCHEMA, null, null), "relationalRecords", null, r))));
        // Columns come back in declared order, ci before pi.
        assertEquals(List.of("ci", "pi"), names(collect(r -> adapter.getNeighbors(INFO, id(CLASSNAME_TABLE, "od_c", null), "columns", null, r))));
    }

    @Test
    void searchSchemasTablesAndColumns() {
        // In the pattern, ? stands for one character and * for any run, and the test expects
        // exactly odbct to match.
        assertEquals(List.of(S), names(collect(r -> adapter.search(INFO, query(CLASSNAME_SCHEMA, "od?c*t"), null, r))));
        // Table patterns take the form schema/pattern, and column patterns schema/table/pattern.
        assertEquals(List.of("od_c", "od_p"), ours(collect(r -> adapter.search(INFO, query(CLASSNAME_TABLE, "odbct/od_*"), null, r))));
        assertEquals(List.of("ci"), names(collect(r -> adapter.search(INFO, query(CLASSNAME_COLUMN, "odbct/od_c/c*"), null, r))));
    }

    @Test
    void getObjectsOfASchemaTablesWithKeysAndAColumn() {
        // One call mixes a schema, two tables and a column, and the results must come back in
        // request order.
        List<Object> got = get(id(CLASSNAME_SCHEMA, null, null), id(CLASSNAME_TABLE, "od_p", null),
                id(CLASSNAME_TABLE, "od_c", null), id(CLASSNAME_COLUMN, "od_p", "v"));
        assertEquals(List.of(S, "od_p", "od_c", "v"), names(got));
        Table p = (Table) got.get(1), c = (Table) got.get(2);
        // All twelve columns of od_p, including the null uuid column u.
        assertEquals(12, p.getColumns().size());
        assertEquals(List.of("i"), names(p.getPrimaryKey().getColumns()));
        ForeignKey fk = c.getForeignKeys().get(0);
        // The foreign key carries its own name plus the referenced schema, table and primary-key
        // constraint names set up in setUp.
        assertEquals(List.of("od_fk", S, "od_p", "od_pk"), List.of(fk.getName(), fk.getRefSchemaName(), fk.getRefTableName(), fk.getRefConstraintName()));
        assertEquals(List.of("pi"), names(fk.getColumns()));
        Column v = (Column) got.get(3);
        assertEquals("v:varchar(20,0)", type(v));
        // NOT NULL on v reaches the column's nullable flag.
        assertFalse(v.isNullable());
    }

    @Test
    void describeAndItsError() {
        List<Object> cols = collect(r -> adapter.describe(INFO, "select i, v as w from odbct.od_p", null, r));
        // An alias gets its own id: the second column is identified as column w of od_p, not as v.
        assertEquals(List.of(id(CLASSNAME_COLUMN, "od_p", "i"), id(CLASSNAME_COLUMN, "od_p", "w")),
                cols.stream().map(com.valmeto.ics.services.util.UUIDUtil::getUUID).collect(Collectors.toList()));
        assertEquals(List.of("i:integer(10,0)", "w:varchar(20,0)"), cols.stream().map(o -> type((Column) o)).collect(Collectors.toList()));
        // An invalid query does not throw. describe writes an SqlError to the result stream
        // instead, and its message holds the driver's state code.
        SqlError error = (SqlError) collect(r -> adapter.describe(INFO, "select nope from odbct.od_p", null, r)).get(0);
        assertTrue(error.getErrorMessage().contains("42703"), error.getErrorMessage());
    }

    @Test
    void executeQueryOfEachHandledType() {
        // The single row comes back as a list of values, one per selected column, in select order.
        List<Object> row = collect(r -> adapter.executeQuery(INFO, "select i, s, b, n, c, v, d from odbct.od_p", null, r));
        assertEquals(1, SqlUtil.getIntValue(row.get(0)));
        assertEquals(-2, SqlUtil.getIntValue(row.get(1)));
        assertEquals(2000000000L, SqlUtil.getLongValue(row.get(2)));
        assertEquals(new BigDecimal("12.75"), SqlUtil.getDecimalValue(row.get(3)));
        // The char(3) value 'ab' is read back padded to three characters.
        assertEquals("ab ", SqlUtil.getStringValue(row.get(4)));
        assertEquals("x", SqlUtil.getStringValue(row.get(5)));
        assertEquals(2.5, SqlUtil.getDoubleValue(row.get(6)));
        // A real column makes collect fail, and the message reports its type code as not handled.
        assertEquals("Type not handled:7", assertThrows(AssertionError.class, () -> collect(r -> adapter.executeQuery(INFO, "select r from odbct.od_p", null, r))).getMessage());
        // A date column fails on a false return code rather than on its type.
        assertEquals("rc=false", assertThrows(AssertionError.class, () -> collect(r -> adapter.executeQuery(INFO, "select dt from odbct.od_p", null, r))).getMessage(),
                "ODBC result sets bind no dates");
    }

    @Test
    void executeSqlInASession() {
        // Statements on one session share its connection, so the row inserted here is visible to
        // the query that follows; finally closes the session even when an assertion fails.
        Object session = adapter.createSqlSession(INFO);
        try {
            adapter.executeSQL(session, "INSERT INTO odbct.od_c VALUES (5, 1)", null);
            List<Object> rows = collect(r -> adapter.executeQuery(session, "select ci from odbct.od_c where ci = 5", null, r));
            assertEquals(5, SqlUtil.getIntValue(rows.get(0)));
            // Parent 99 does not exist, so the insert breaks od_fk and the driver's text reaches
            // the exception message.
            RuntimeException e = assertThrows(RuntimeException.class, () -> adapter.executeSQL(session, "INSERT INTO odbct.od_c VALUES (6, 99)", null));
            assertTrue(e.getMessage().contains("23503") && e.getMessage().contains("od_fk"), e.getMessage());
        } finally {
            adapter.closeSqlSession(session);
        }
    }

    @Test
    void insertTablesBuiltFromObjects() {
        // Records which connection a session uses, then closes the session at once so that
        // connection is free for putObjects.
        SqlUtil session = (SqlUtil) adapter.createSqlSession(INFO);
        RelationalConnection connection = session.getRelationalConnection();
        adapter.closeSqlSession(session);
        put(List.of(table("od_wi1", col("od_wi1", "a", ODBC.integerDT, 0, 0), col("od_wi1", "b", ODBC.varcharDT, 12, 0),
                col("od_wi1", "c", ODBC.decimalDT, 9, 3), col("od_wi1", "d", ODBC.timestampDT, 0, 6)),
                table("od_wi2", col("od_wi2", "e", ODBC.floatDT, 0, 0), col("od_wi2", "f", ODBC.dateDT, 0, 0))), null, null);
        // The timestamp asked for with scale 6 is described as timestamp(29,9), and the integer
        // given precision 0 reads back as (10,0), so describe reports the database's sizes, not
        // the requested ones.
        assertEquals(List.of("a:integer(10,0)", "b:varchar(12,0)", "c:numeric(9,3)", "d:timestamp(29,9)"), describe("select * from odbct.od_wi1"));
        assertEquals(List.of("e:float(15,0)", "f:date(10,0)"), describe("select * from odbct.od_wi2"));
        session = (SqlUtil) adapter.createSqlSession(INFO);
        // A new session gets the same connection object back, which holds only if putObjects
        // released the connection it used.
        assertSame(connection, session.getRelationalConnection(), "putObjects gives its connection back");
        adapter.closeSqlSession(session);
    }

    @Test
    void updateAddsDropsAndReaddsColumnsAndCreatesMissingTables() throws Exception {
        // The existing table has a, b(12) and c plus one row. The update keeps a, widens b to 30,
        // omits c and adds e, and it also names od_wu2, which does not exist yet.
        sql(INFO, "CREATE TABLE odbct.od_wu (a integer, b varchar(12), c numeric(5,1))", "INSERT INTO odbct.od_wu VALUES (7, 'old', 1.5)");
        put(null, List.of(table("od_wu", col("od_wu", "a", ODBC.integerDT, 0, 0), col("od_wu", "b", ODBC.varcharDT, 30, 0),
                col("od_wu", "e", ODBC.smallintDT, 0, 0)), table("od_wu2", col("od_wu2", "x", ODBC.bigintDT, 0, 0))), null);
        // c is gone and e follows a and b.
        assertEquals(List.of("a:integer(10,0)", "b:varchar(30,0)", "e:smallint(5,0)"), describe("select * from odbct.od_wu"));
        List<Object> row = collect(r -> adapter.executeQuery(INFO, "select a, b from odbct.od_wu", null, r));
        assertEquals(7, SqlUtil.getIntValue(row.get(0)), "an unchanged column keeps its data");
        assertNull(SqlUtil.getStringValue(row.get(1)), "a changed column is dropped and added again");
        // The table in the update list that did not exist is created.
        assertEquals(List.of("x:bigint(19,0)"), describe("select * from odbct.od_wu2"));
    }

    @Test
    void deleteDropsChildrenBeforeParentsAndSkipsMissingTables() throws Exception {
        // od_wdc references od_wdp, and PostgreSQL refuses to drop a referenced table without
        // CASCADE, so the parent must be dropped last.
        sql(INFO, "CREATE TABLE odbct.od_wdp (k integer PRIMARY KEY)", "CREATE TABLE odbct.od_wdc (r integer REFERENCES odbct.od_wdp(k))");
        // Read back through getObjects so the tables carry their foreign keys. The parent comes
        // first in the list, so the adapter must reorder it, and a table that does not exist is
        // added after both.
        List<Object> tables = new ArrayList<>(get(id(CLASSNAME_TABLE, "od_wdp", null), id(CLASSNAME_TABLE, "od_wdc", null)));
        tables.add(table("od_wdmissing"));
        put(null, null, tables);
        assertEquals(List.of(), ours(collect(r -> adapter.search(INFO, query(CLASSNAME_TABLE, "odbct/od_d*"), null, r))));
    }

    @Test
    void keysAreRefusedAndAFailingStatementCarriesTheDriversText() {
        // One table with a primary key and one with a foreign key to od_p; both are written
        // through putObjects and both must be refused.
        Table withPk = table("od_wk1", col("od_wk1", "a", ODBC.integerDT, 0, 0));
        withPk.setPrimaryKey(ObjectFactory.createPrimaryKey(INFO, S, "od_wk1", null));
        Table withFk = refTo(table("od_wk2", col("od_wk2", "a", ODBC.integerDT, 0, 0)), S, table("od_p"));
        assertTrue(assertThrows(RuntimeException.class, () -> put(List.of(withPk), null, null)).getMessage().contains("primary key"));
        assertTrue(assertThrows(RuntimeException.class, () -> put(null, List.of(withFk), null)).getMessage().contains("foreign key"));
        // A valid create for od_p, which already exists, so the failure comes from the database
        // and its text reaches the message.
        String text = assertThrows(RuntimeException.class, () -> put(List.of(table("od_p", col("od_p", "a", ODBC.integerDT, 0, 0))), null, null)).getMessage();
        assertTrue(text.contains("42P07") && text.contains("\"od_p\" already exists"), text);
        // Neither refused table was created.
        assertEquals(List.of(), collect(r -> adapter.search(INFO, query(CLASSNAME_TABLE, "odbct/od_wk*"), null, r)));
    }

    @Test
    void stopFreesTheEnvironmentAndStartWorksAgain() throws Exception {
        // Opens a connection so the native ODBC environment is allocated.
        adapter.testConnection(INFO);
        assertNotEquals(0, SqlUtilNative.getEnvHandle());
        adapter.stop();
        // stop releases the environment, leaving the handle at 0.
        assertEquals(0, SqlUtilNative.getEnvHandle());
        // Restarted with the adapter's own configuration so the tests after this one keep working;
        // the search shows it connects again.
        adapter.start(adapter.getAdapterConfiguration(), null);
        assertEquals(List.of("od_c", "od_p"), ours(collect(r -> adapter.search(INFO, query(CLASSNAME_TABLE, "odbct/od_*"), null, r))));
    }

    @Test
    void odbcTypeCodesMapAlikeInCatalogAndDescribe() {
        // Both the catalog read (getObjects) and the result-set read (describe) must give this
        // list, e.g. double precision d as float(15,0) and uuid u as varchar with precision 0.
        List<String> expected = List.of("i:integer(10,0)", "s:smallint(5,0)", "b:bigint(19,0)", "v:varchar(20,0)", "c:char(3,0)",
                "n:numeric(10,2)", "r:real(7,0)", "d:float(15,0)", "dt:date(10,0)", "tm:time(8,0)", "ts:timestamp(29,9)", "u:varchar(0,0)");
        Table p = (Table) get(id(CLASSNAME_TABLE, "od_p", null)).get(0);
        assertEquals(expected, p.getColumns().stream().map(OdbcPostgresTest::type).collect(Collectors.toList()));
        assertEquals(expected, describe("select * from odbct.od_p"));
    }

    @Test
    void ddlSyntaxFollowsStorageSemantics() {
        SqlUtil sqlUtil = (SqlUtil) adapter.createSqlSession(INFO);
        try {
            // varchar and char keep their length, but longvarchar drops the given 100; decimal
            // keeps precision and scale, while numeric with precision 0 gets no brackets; integer
            // and float drop their precision, and timestamp writes only its scale.
            assertEquals(List.of("varchar(12)", "char(3)", "longvarchar", "decimal(9,3)", "numeric", "integer", "float", "timestamp(6)", "date"),
                    List.of(col("t", "a", ODBC.varcharDT, 12, 0), col("t", "a", ODBC.charDT, 3, 0), col("t", "a", ODBC.longvarcharDT, 100, 0),
                            col("t", "a", ODBC.decimalDT, 9, 3), col("t", "a", ODBC.numericDT, 0, 0), col("t", "a", ODBC.integerDT, 10, 0),
                            col("t", "a", ODBC.floatDT, 15, 0), col("t", "a", ODBC.timestampDT, 29, 6), col("t", "a", ODBC.dateDT, 10, 0))
                            .stream().map(sqlUtil::getDataTypeCreationSyntax).collect(Collectors.toList()));
            // The length counts: varchar 12 and varchar 30 differ.
            assertFalse(ObjectFactory.isColumnEqual(sqlUtil, col("t", "a", ODBC.varcharDT, 12, 0), col("t", "a", ODBC.varcharDT, 30, 0)));
            // Names compare without case, and an integer's precision (10 vs 4) is ignored.
            assertTrue(ObjectFactory.isColumnEqual(sqlUtil, col("t", "a", ODBC.integerDT, 10, 0), col("t", "A", ODBC.integerDT, 4, 0)));
            // The scale counts for decimal.
            assertFalse(ObjectFactory.isColumnEqual(sqlUtil, col("t", "a", ODBC.decimalDT, 9, 3), col("t", "a", ODBC.decimalDT, 9, 2)));
            // Two different integer types are unequal even with the same sizes.
            assertFalse(ObjectFactory.isColumnEqual(sqlUtil, col("t", "a", ODBC.integerDT, 0, 0), col("t", "a", ODBC.bigintDT, 0, 0)));
            assertFalse(ObjectFactory.isColumnEqual(sqlUtil, col("t", "a", ODBC.charDT, 10, 0), col("t", "a", ODBC.integerDT, 10, 0)));
            // nchar and char of equal length count as the same column.
            assertTrue(ObjectFactory.isColumnEqual(sqlUtil, col("t", "a", ODBC.ncharDT, 10, 0), col("t", "a", ODBC.charDT, 10, 0)));
        } finally {
            adapter.closeSqlSession(sqlUtil);
        }
    }

    @Test
    void createOrderPutsReferencedTablesFirst() {
        SqlUtil sqlUtil = (SqlUtil) adapter.createSqlSession(INFO);
        try {
            // c is referenced by b and b by a, so c must come before b and b before a, whatever
            // their order in the input.
            Table c = table("c"), b = refTo(table("b"), S, c), a = refTo(table("a"), S, b);
            // o references od_p, which is not in the list, and x references a c in schema public;
            // neither reference constrains the order.
            Table outside = refTo(table("o"), S, table("od_p")), otherSchema = refTo(table("x"), "public", c);
            List<Object> tables = new ArrayList<>(List.of(a, outside, b, otherSchema, c));
            // The chain c, b, a comes first, then o and x in their input order.
            assertEquals(List.of("c", "b", "a", "o", "x"), names(adapter.getCreateOrder(sqlUtil, tables)));
            // Callers that still need the list afterwards must pass a copy, as the tests here do
            // with new ArrayList.
            assertTrue(tables.isEmpty(), "the given list is consumed");
        } finally {
            adapter.closeSqlSession(sqlUtil);
        }
    }
}

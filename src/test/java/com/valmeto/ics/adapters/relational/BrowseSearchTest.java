package com.valmeto.ics.adapters.relational;

import static com.valmeto.ics.adapters.relational.RelationalAdapter.CLASSNAME_COLUMN;
import static com.valmeto.ics.adapters.relational.RelationalAdapter.CLASSNAME_RELATIONALRECORD;
import static com.valmeto.ics.adapters.relational.RelationalAdapter.CLASSNAME_SCHEMA;
import static com.valmeto.ics.adapters.relational.RelationalAdapter.CLASSNAME_TABLE;
import static com.valmeto.ics.adapters.relational.RelationalAdapter.CLASSNAME_VIEW;
import static com.valmeto.ics.adapters.relational.TestHost.query;
import static com.valmeto.ics.adapters.relational.TestHost.collect;
import static com.valmeto.ics.adapters.relational.TestHost.uuid;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valmeto.ics.adapters.relational.dbutil.RelationalConnection;
import com.valmeto.ics.adapters.relational.search.Search;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.services.util.UUIDUtil;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.relational.datarecord.View;
import com.valmeto.metadata.relational.service.RelationalOptions;
import com.valmeto.metadata.services.ics.service.CommonOptions;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Browse and search through the adapter on HSQLDB (schemas) and MariaDB as MYSQL (one schema DEFAULT). */
class BrowseSearchTest {

    private static final String[] DROPS = {"DROP VIEW BS_EMPV", "DROP TABLE BS_EMP", "DROP TABLE BS_DEPT",
        "DROP TABLE `BS_A[1]`", "DROP TABLE `BS_B{2}`"};
    private static final List<String> HS_SCHEMAS = List.of("S:BS_Q[1]{2}", "S:BS_S", "S:BS_T");
    private static RelationalAdapter adapter;
    private static ServiceInfo hsql;
    private static ServiceInfo my;

    @BeforeAll
    static void setUp() throws Exception {
        adapter = TestHost.startAdapter();
        hsql = TestHost.hsqldb("bsdb");
        my = TestHost.mysql();
        TestHost.sql(hsql, "CREATE SCHEMA BS_S", "CREATE SCHEMA BS_T", "CREATE TABLE BS_T.BS_X (A INT)",
            "CREATE SCHEMA \"BS_Q[1]{2}\"");
        TestHost.sql(hsql, tables("\"", "BS_S."));
        TestHost.sql(my, DROPS);
        TestHost.sql(my, tables("`", ""));
    }

    /** Two tables joined by a foreign key, a view, and two tables named with [ and {; q quotes, s prefixes the schema. */
    private static String[] tables(String q, String s) {
        return new String[] {"CREATE TABLE " + s + "BS_DEPT (ID INT PRIMARY KEY, NAME VARCHAR(20))",
            "CREATE TABLE " + s + "BS_EMP (ID INT PRIMARY KEY, DEPT_ID INT, ENAME VARCHAR(20),"
                + " FOREIGN KEY (DEPT_ID) REFERENCES " + s + "BS_DEPT (ID))",
            "CREATE VIEW " + s + "BS_EMPV AS SELECT ID, ENAME FROM " + s + "BS_EMP",
            "CREATE TABLE " + s + q + "BS_A[1]" + q + " (A INT)", "CREATE TABLE " + s + q + "BS_B{2}" + q + " (B INT)"};
    }

    @AfterAll
    static void tearDown() throws Exception {
        adapter.stop();
        TestHost.sql(my, DROPS);
        TestHost.sql(hsql, "SHUTDOWN");
    }

    private static ServiceInfo info(String db) {
        return db.equals("mysql") ? my : hsql;
    }

    private static String schema(String db) {
        return db.equals("mysql") ? "DEFAULT" : "BS_S";
    }

    private static CommonOptions options(boolean parents, boolean children, XPathSearchQuery filter) {
        CommonOptions o = (CommonOptions) CommonOptions.ICLASS.create();
        o.setIncludeParents(parents);
        o.setIncludeChildren(children);
        o.setFilter(filter);
        return o;
    }

    /** Renders an object as S:/T:/V:/C: plus its name and its children in brackets. */
    private static String show(Object o) {
        if (o instanceof LogicalSchema s) {
            return "S:" + s.getName() + kids(s.getRelationalRecords());
        }
        if (o instanceof RelationalRecord r) {
            return (r instanceof View ? "V:" : "T:") + r.getName() + kids(r.getColumns());
        }
        return "C:" + ((Column) o).getName();
    }

    private static String kids(List<?> children) {
        return children.isEmpty() ? "" : children.stream().map(BrowseSearchTest::show)
                .collect(Collectors.joining(",", "(", ")"));
    }

    /** Our objects only (BS_ names, the schema DEFAULT, columns of our tables), rendered, in reply order. */
    private static List<String> ours(List<Object> replies) {
        return replies.stream().map(BrowseSearchTest::show)
                .filter(s -> s.contains(":BS_") || s.startsWith("S:DEFAULT") || s.startsWith("C:")).collect(Collectors.toList());
    }

    private static List<String> search(ServiceInfo info, String type, String name, CommonOptions options) {
        return ours(collect(r -> adapter.search(info, query(type, name), options, r)));
    }

    private static List<String> neighbors(ServiceInfo info, String cls, String name, String relation,
            String filter) {
        CommonOptions o = filter == null ? null : options(false, false, query("*", filter));
        return ours(collect(r -> adapter.getNeighbors(info, uuid(info, cls, name), relation, o, r)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"hsqldb", "mysql"})
    void rootClassesAndRootInstances(String db) {
        ServiceInfo info = info(db);
        assertEquals(List.of(CLASSNAME_SCHEMA), adapter.getClassNamesOfRootClasses(info, null));
        List<String> all = ours(collect(r -> adapter.getRootInstances(info, null, r)));
        XPathSearchQuery filter = query(CLASSNAME_TABLE, "BS_*");
        List<String> filtered = ours(collect(r -> adapter.getRootInstances(info, options(false, true, filter), r)));
        assertEquals(CLASSNAME_SCHEMA, filter.getType());
        if (db.equals("mysql")) {
            assertEquals(List.of("S:DEFAULT"), all);
            assertEquals(List.of("S:DEFAULT"), filtered);
        } else {
            assertEquals(HS_SCHEMAS, all);
            assertEquals(HS_SCHEMAS, filtered);
            assertTrue(collect(r -> adapter.getRootInstances(info, null, r)).stream()
                    .anyMatch(s -> ((LogicalSchema) s).getName().equals("PUBLIC")));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"hsqldb", "mysql"})
    void neighborsOfSchemaAndTable(String db) {
        ServiceInfo info = info(db);
        String s = schema(db);
        assertEquals(List.of("T:BS_A[1]", "T:BS_B{2}", "T:BS_DEPT", "T:BS_EMP", "V:BS_EMPV"),
                neighbors(info, CLASSNAME_SCHEMA, s, "relationalRecords", null));
        assertEquals(List.of("T:BS_EMP", "V:BS_EMPV"), neighbors(info, CLASSNAME_SCHEMA, s, "relationalRecords", "BS_EMP*"));
        assertEquals(List.of("T:BS_DEPT"), neighbors(info, CLASSNAME_SCHEMA, s, "relationalRecords", "?S_DEPT"));
        assertEquals(List.of("C:ID", "C:DEPT_ID", "C:ENAME"),
                collect(r -> adapter.getNeighbors(info, uuid(info, CLASSNAME_TABLE, s + "/BS_EMP"), "columns", null, r))
                        .stream().map(BrowseSearchTest::show).collect(Collectors.toList()));
        assertEquals(List.of("C:ENAME"), collect(r -> adapter.getNeighbors(info, uuid(info, CLASSNAME_VIEW,
                s + "/BS_EMPV"), "columns", options(false, false, query("*", "?NAM*")), r))
                .stream().map(BrowseSearchTest::show).collect(Collectors.toList()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"hsqldb", "mysql"})
    void neighborsRefused(String db) {
        ServiceInfo info = info(db);
        String s = schema(db);
        assertThrows(IllegalArgumentException.class, () -> neighbors(info, CLASSNAME_SCHEMA, s, "columns", null));
        assertThrows(IllegalArgumentException.class,
                () -> neighbors(info, CLASSNAME_TABLE, s + "/BS_EMP", "relationalRecords", null));
        assertThrows(IllegalArgumentException.class, () -> neighbors(info, CLASSNAME_COLUMN, s + "/BS_EMP/ID", "columns", null));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> adapter.hasNeighbors(info, uuid(info, CLASSNAME_SCHEMA, s), "relationalRecords", null));
        assertTrue(e.getMessage().contains("hasNeighbors"), e.getMessage());
    }

    @ParameterizedTest
    @ValueSource(strings = {"hsqldb", "mysql"})
    void searchSchemasAndRecordsByType(String db) {
        ServiceInfo info = info(db);
        List<String> schemas = search(info, CLASSNAME_SCHEMA, "BS_?", null);
        assertEquals(db.equals("mysql") ? List.of("S:DEFAULT") : List.of("S:BS_S", "S:BS_T"), schemas);
        String p = schema(db).substring(0, 3) + "*/BS_EMP*";
        assertEquals(List.of("T:BS_EMP", "V:BS_EMPV"), search(info, CLASSNAME_RELATIONALRECORD, p, null));
        assertEquals(List.of("T:BS_EMP"), search(info, CLASSNAME_TABLE, p, null));
        assertEquals(List.of("V:BS_EMPV"), search(info, CLASSNAME_VIEW, p, null));
        assertEquals(List.of("T:BS_DEPT"), search(info, CLASSNAME_TABLE, "*/B?_D*", null));
    }

    @ParameterizedTest
    @ValueSource(strings = {"hsqldb", "mysql"})
    void searchRecordsWithChildrenAndParents(String db) {
        ServiceInfo info = info(db);
        String s = schema(db);
        assertEquals(List.of("T:BS_EMP(C:ID,C:DEPT_ID,C:ENAME)", "V:BS_EMPV(C:ID,C:ENAME)"),
                search(info, CLASSNAME_RELATIONALRECORD, s + "/BS_EMP*", options(false, true, null)));
        List<Object> tree = collect(r -> adapter.search(info, query(CLASSNAME_RELATIONALRECORD, s + "/BS_EMP*"),
                options(true, false, null), r));
        assertEquals(List.of("S:" + s + "(T:BS_EMP,V:BS_EMPV)"), ours(tree));
        LogicalSchema first = (LogicalSchema) tree.get(0);
        assertSame(first, first.getRelationalRecords().get(0).getLogicalSchema());
    }

    @ParameterizedTest
    @ValueSource(strings = {"hsqldb", "mysql"})
    void searchColumns(String db) {
        ServiceInfo info = info(db);
        String s = schema(db);
        assertEquals(List.of("C:ENAME"), search(info, CLASSNAME_COLUMN, s + "/BS_EMP/?NAM*", null));
        assertEquals(List.of("S:" + s + "(T:BS_EMP(C:ID),V:BS_EMPV(C:ID))"),
                search(info, CLASSNAME_COLUMN, s + "/BS_EMP*/ID", options(true, false, null)));
    }

    @ParameterizedTest
    @ValueSource(strings = {"hsqldb", "mysql"})
    void searchIgnoringCaseAndBracketNames(String db) {
        ServiceInfo info = info(db);
        String s = schema(db);
        RelationalOptions ignore = (RelationalOptions) RelationalOptions.ICLASS.create();
        ignore.setCompareToIgnoreCase(true);
        RelationalOptions exact = (RelationalOptions) RelationalOptions.ICLASS.create();
        boolean mysql = db.equals("mysql");
        assertEquals(mysql ? List.of("S:DEFAULT") : HS_SCHEMAS, search(info, CLASSNAME_SCHEMA, "bs_*", ignore));
        assertEquals(mysql ? List.of("S:DEFAULT") : List.of(), search(info, CLASSNAME_SCHEMA, "bs_*", exact));
        assertEquals(List.of(mysql ? "S:DEFAULT" : "S:BS_Q[1]{2}"), search(info, CLASSNAME_SCHEMA, "BS_Q[1]{2}", null));
        assertEquals(List.of("T:BS_A[1]"), search(info, CLASSNAME_TABLE, s + "/BS_A[1]", null));
        assertEquals(List.of("T:BS_B{2}"), search(info, CLASSNAME_TABLE, s + "/BS_B{2}", null));
        assertEquals(List.of("C:B"), search(info, CLASSNAME_COLUMN, s + "/BS_B{2}/*", null));
    }

    @ParameterizedTest
    @ValueSource(strings = {"hsqldb", "mysql"})
    void disconnectDestroysPooledConnections(String db) throws Exception {
        ServiceInfo info = info(db);
        search(info, CLASSNAME_SCHEMA, "*", null);
        RelationalConnectionPool pool = adapter.getConnectionPool();
        JdbcConnectionKey key = JdbcConnectionKey.create(info);
        RelationalConnection before = pool.borrowConnection(key);
        Connection jdbc = before.getJDBCConnection();
        pool.returnConnection(key, before);
        adapter.disconnect(info);
        assertTrue(jdbc.isClosed());
        search(info, CLASSNAME_SCHEMA, "*", null);
        RelationalConnection after = pool.borrowConnection(key);
        pool.returnConnection(key, after);
        assertNotSame(before, after);
        assertFalse(after.getJDBCConnection().isClosed());
    }

    @Test
    void patternConversionAndTableTypeSelection() {
        assertEquals("B%_x%", SqlUtil.convertExpressionToSqlExpression("B*?x*"));
        SqlUtil.SQLQualifier plain = new SqlUtil.SQLQualifier("BS_EMP");
        SqlUtil.convertExpressionToSqlExpression(plain);
        SqlUtil.SQLQualifier wild = new SqlUtil.SQLQualifier("BS?EMP*");
        SqlUtil.convertExpressionToSqlExpression(wild);
        assertFalse(plain.hasWildCard());
        assertEquals("BS_EMP%", wild.getName());
        assertTrue(wild.hasWildCard());
        assertEquals("BS..*", SqlUtil.convertSchemaExpressionToRegularExpression("BS?*"));
        assertNull(SqlUtil.convertSchemaExpressionToRegularExpression(null));
        XPathSearchQuery q = query("*", "a[1]{2}");
        Search.escapeWildCards(q);
        assertEquals("a\\[1]\\{2}", q.getName());

        assertArrayEquals(new String[] {"TABLE", "SYSTEM TABLE"}, SqlUtil.getTableTypes(query(CLASSNAME_TABLE, "*")));
        assertArrayEquals(new String[] {"VIEW"}, SqlUtil.getTableTypes(query(CLASSNAME_VIEW, "*")));
        assertArrayEquals(new String[] {"SYNONYM", "ALIAS"}, SqlUtil.getTableTypes(query("Synonym", "*")));
        assertSame(SqlUtil.ALLTABLETYPES, SqlUtil.getTableTypes(query(CLASSNAME_RELATIONALRECORD, "*")));
        assertSame(SqlUtil.ALLTABLETYPES, SqlUtil.getTableTypes((XPathSearchQuery) null));
        assertTrue(SqlUtil.isTableType(query("Synonym", "*")));
        assertFalse(SqlUtil.isTableType(query(CLASSNAME_COLUMN, "*")) || SqlUtil.isTableType(query(CLASSNAME_SCHEMA, "*")));
        assertTrue(SqlUtil.isTableTypeAView("view") && SqlUtil.isTableTypeASynonym("alias"));
        assertFalse(SqlUtil.isTableTypeAView("TABLE") || SqlUtil.isTableTypeASynonym("SYSTEM TABLE"));
    }

    @Test
    void schemaGroupingFollowsRunsOfSchemaNames() throws Exception {
        List<Object> tree = collect(r -> adapter.search(hsql, query(CLASSNAME_TABLE, "BS_*/BS_*"), options(true, true, null), r));
        assertEquals(List.of("S:BS_S(T:BS_A[1](C:A),T:BS_B{2}(C:B),T:BS_DEPT(C:ID,C:NAME),T:BS_EMP(C:ID,C:DEPT_ID,C:ENAME))",
                "S:BS_T(T:BS_X(C:A))"), ours(tree));
        assertEquals("BS_S", ((LogicalSchema) tree.get(0)).getRelationalRecords().get(0).getOwnerName());
        assertEquals(List.of("S:BS_T(T:BS_X(C:A))"), search(hsql, CLASSNAME_COLUMN, "BS_T/*/*", options(true, false, null)));
        ServiceInfo twins = TestHost.hsqldb("bstwins");
        TestHost.sql(twins, "CREATE SCHEMA BS_1", "CREATE SCHEMA BS_2", "CREATE TABLE BS_1.BS_X (A INT)",
            "CREATE TABLE BS_2.BS_X (A INT)");
        assertEquals(List.of("S:BS_1(T:BS_X(C:A))", "S:BS_2(T:BS_X(C:A))"),
            search(twins, CLASSNAME_COLUMN, "BS_*/BS_X/A", options(true, false, null)));
    }

    @Test
    void mysqlPutsEverythingInTheSchemaDefault() {
        List<Object> tree = collect(r -> adapter.search(my, query(CLASSNAME_COLUMN, "ANY/BS_DEPT/ID"), options(true, false, null), r));
        assertEquals(List.of("S:DEFAULT(T:BS_DEPT(C:ID))"), ours(tree));
        LogicalSchema schema = (LogicalSchema) tree.get(0);
        RelationalRecord record = schema.getRelationalRecords().get(0);
        assertEquals("", schema.getPhysicalName());
        assertEquals("DEFAULT", UUIDUtil.getUUID(schema).getObjectExternalName());
        assertEquals("", record.getOwnerName());
        assertEquals("DEFAULT/BS_DEPT", UUIDUtil.getUUID(record).getObjectExternalName());
        assertEquals("DEFAULT/BS_DEPT/ID", UUIDUtil.getUUID(record.getColumns().get(0)).getObjectExternalName());
        assertEquals(List.of("S:DEFAULT"), search(my, CLASSNAME_SCHEMA, "NO_SUCH*", null));
        assertEquals(List.of("T:BS_DEPT"), neighbors(my, CLASSNAME_SCHEMA, "ANY", "relationalRecords", "BS_DEPT"));
    }
}

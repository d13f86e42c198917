/*
 * Checks how the relational adapter takes in metadata adapters registered with
 * MetadataAdapterManager. It covers which connect-info classes deploy announces, how connections
 * are opened by JDBC, ODBC or the native library, and how table DDL is generated, ordered and
 * executed. One configurable Sdk class serves as every registered adapter; setUp registers four
 * connection types with it over the two-type system TS, starts one shared adapter and builds
 * schema sdkt with table sd_t1, whose int4 and bytea columns exercise the type hook. The static
 * SDK instance has mutable flags that one test flips and resets in finally, so the other tests see
 * its defaults. Tables given to the adapter are built in memory by table(), with foreign keys that
 * name only their target table.
 */
package com.valmeto.ics.adapters.relational;

import static com.valmeto.ics.adapters.relational.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valmeto.adapter.sdk.relationalsdk.extensionpointmgr.MetadataAdapterManager;
import com.valmeto.adapters.typesystem.relational.MySQLTypeSystem;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtil;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtilSDK;
import com.valmeto.ics.adapters.relational.sqlutil.SqlUtilSDKODBC;
import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.streaming.util.InMemoryStream;
import com.valmeto.ics.services.util.UUIDUtil;
import com.valmeto.metadata.common.jdbc.connectinfo.impl.JDBCConnectInfoImpl;
import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.TypeSystem;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.MachineIntegerStorageSemantic;
import com.valmeto.metadata.infasdk.dynconnectinfo.relational.RelationalBaseSDKDynConnectInfo;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.ForeignKey;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.relational.service.RelationalOptions;
import com.valmeto.metadata.services.ics.management.AdapterConfiguration;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;
import com.valmeto.sdk.adapter.relational.metadata.MetadataAdapter;
import com.valmeto.sdk.adapter.relational.metadata.MetadataConnMethod;
import com.valmeto.sdk.adapter.relational.metadata.MetadataConnectionInfo;
import com.valmeto.sdk.adapter.relational.metadata.SDKDataTypeInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SDK adapters handed in through the registry: deploy, connections, DDL generation and write-back. */
class SdkAdapterTest {

    /** The host's SDK adapter: DDL text from the Table given, int4 renamed, bytea unsupported. */
    static final class Sdk implements MetadataAdapter, MetadataConnectionInfo {
        /**
         * The connection method decides which SQL utility the adapter creates (JDBC gives
         * SqlUtilSDK, INFASQL SqlUtilSDKODBC) and whether connection info is offered at all.
         */
        final MetadataConnMethod method;
        final String driver;
        /**
         * The answers returned through MetadataConnectionInfo; they are not final so a test can
         * change them on the shared SDK. catalogs and escape start false.
         */
        boolean schemas = true, catalogs, escape, caseSensitive = true;

        Sdk(MetadataConnMethod method, String driver) {
            this.method = method;
            this.driver = driver;
        }

        /**
         * With no method the adapter gets no connection info, and deploy then registers no
         * connect-info class for the type.
         */
        public MetadataConnectionInfo getMetadataConnectionInfo() { return method == null ? null : this; }
        public MetadataConnMethod getMetadataConnMethod() { return method; }
        public String getMetadataDriverName() { return driver; }
        public boolean isCatalogSupported() { return catalogs; }
        public boolean isSchemaSupported() { return schemas; }
        public boolean isEscapeWildCards() { return escape; }
        public boolean isCaseSensitive() { return caseSensitive; }

        public String getCreateDDL(Table t) {
            // Every table gets an id primary key plus one integer column per foreign key, named
            // after the key and referencing its target in sdkt. For example, table sd_b with key
            // ref_sd_c gives CREATE TABLE sdkt.sd_b (id integer PRIMARY KEY, ref_sd_c integer
            // REFERENCES sdkt.sd_c).
            StringBuilder ddl = new StringBuilder("CREATE TABLE sdkt." + t.getName() + " (id integer PRIMARY KEY");
            for (ForeignKey fk : t.getForeignKeys()) {
                ddl.append(", ").append(fk.getName()).append(" integer REFERENCES sdkt.").append(fk.getRefTableName());
            }
            return ddl.append(")").toString();
        }

        public String getDropDDL(Table t) { return "DROP TABLE sdkt." + t.getName(); }

        public void updateDataTypeInfo(SDKDataTypeInfo info) {
            // Called for data types read from the database: int4 is renamed to match TS's integer
            // type, and bytea is marked unsupported, so a read skips it unless unsupported types
            // are asked for.
            if (info.getTypeName().equals("int4")) info.setTypeName("integer");
            if (info.getTypeName().equals("bytea")) info.setSupported(false);
        }
    }

    /** The connect-info class an INFASQL adapter's connection model names. */
    static final class SdInfasqlConnectInfo extends RelationalBaseSDKDynConnectInfo {
    }

    /**
     * Connection type of the JDBC Sdk, and the type that PGINFO connects with.
     */
    static final String PG = "com.sdtest.SdPgConnectInfo";
    /**
     * Kept as a constant so a test can check that a read column's type is this very instance.
     */
    static final DataType INTEGER = new DataType("integer", new MachineIntegerStorageSemantic());
    static final TypeSystem TS = new TypeSystem("sdpg", INTEGER,
            new DataType("varchar", new LengthStorageSemantic(true, true, 10485760)));
    static final Sdk SDK = new Sdk(MetadataConnMethod.JDBC, "org.postgresql.Driver");
    static final ServiceInfo PGINFO = service("sdpg", PG, PG_JDBC_URL, USER, PASSWORD);
    static final String INFASQL_TYPE = "sdInfasqlPg", ODBCSDK = "sdOdbcPg", NODRIVER = "sdInfasqlNoDriver";
    static RelationalAdapter adapter;

    @BeforeAll
    static void setUp() throws Exception {
        // The JDBC type is registered without a connect-info class.
        MetadataAdapterManager.register(PG, null, SDK, TS, null);
        // The ODBC driver library can be overridden by a system property.
        String odbcDriver = System.getProperty("rel.odbc.driver", "psqlodbcw.so");
        MetadataAdapterManager.register(INFASQL_TYPE, null, new Sdk(MetadataConnMethod.INFASQL, odbcDriver), TS,
                new RelationalBaseSDKDynConnectInfo());
        // An empty driver name, for the error the native library returns.
        MetadataAdapterManager.register(NODRIVER, null, new Sdk(MetadataConnMethod.INFASQL, ""), TS,
                new RelationalBaseSDKDynConnectInfo());
        MetadataAdapterManager.register(ODBCSDK, null, new Sdk(MetadataConnMethod.ODBC, null), TS, null);
        adapter = startAdapter();
        // sd_t1 has no primary key; its int4 and bytea columns feed the updateDataTypeInfo hook.
        sql(PGINFO, "DROP SCHEMA IF EXISTS sdkt CASCADE", "CREATE SCHEMA sdkt",
                "CREATE TABLE sdkt.sd_t1 (id int4, name varchar(20), data bytea)");
    }

    @AfterAll
    static void tearDown() throws Exception {
        sql(PGINFO, "DROP SCHEMA IF EXISTS sdkt CASCADE");
        // Unregisters every type added in setUp so no SDK adapter of this class stays registered.
        List.of(PG, INFASQL_TYPE, NODRIVER, ODBCSDK).forEach(MetadataAdapterManager::unregister);
        adapter.stop();
    }

    /** An SDK connection whose properties are the PostgreSQL ODBC driver's connection keys. */
    static ServiceInfo infasql(String connType) {
        // The properties use the PostgreSQL ODBC driver's key names, so the native library can
        // connect with them directly.
        RelationalBaseSDKDynConnectInfo ci = new RelationalBaseSDKDynConnectInfo();
        ci.setConnectionType(connType);
        ci.getProperties().put("metadataConnString", connType);
        ci.getProperties().put("Server", HOST);
        ci.getProperties().put("Port", PG_PORT);
        ci.getProperties().put("Database", DATABASE);
        ci.getProperties().put("UID", USER);
        ci.getProperties().put("PWD", PASSWORD);
        // The resource name is the connection type as well.
        ServiceInfo info = (ServiceInfo) ServiceInfo.ICLASS.create();
        info.setResourceName(connType);
        info.setConnectInfo(ci);
        return info;
    }

    static Table table(String name, String... refs) {
        // Owner sdkt and the UUID of table sdkt/name. Each ref adds a foreign key named ref_ plus
        // the ref, pointing at that table in sdkt and having no columns, so table("sd_a", "sd_b")
        // gets ref_sd_b.
        Table t = (Table) Table.ICLASS.create();
        t.setName(name);
        t.setOwnerName("sdkt");
        UUIDUtil.setUUID(t, uuid(PGINFO, RelationalAdapter.CLASSNAME_TABLE, "sdkt/" + name));
        for (String ref : refs) {
            ForeignKey fk = (ForeignKey) ForeignKey.ICLASS.create();
            fk.setName("ref_" + ref);
            fk.setRefTableName(ref);
            fk.setRefSchemaName("sdkt");
            t.getForeignKeys().add(fk);
        }
        return t;
    }

    static List<Object> searchTables(ServiceInfo info, String name) {
        // Searches tables by name pattern only; the pattern decides whether a schema part is
        // included.
        XPathSearchQuery q = (XPathSearchQuery) XPathSearchQuery.ICLASS.create();
        q.setType(RelationalAdapter.CLASSNAME_TABLE);
        q.setName(name);
        return collect(r -> adapter.search(info, q, null, r));
    }

    /** The PostgreSQL server's connections of the test user. */
    static long backends() throws SQLException {
        // Opens its own JDBC connection, which is itself counted; every call counts it the same
        // way, so the counts of two calls can be compared.
        try (Connection c = DriverManager.getConnection(PG_JDBC_URL, USER, PASSWORD);
                ResultSet rs = c.createStatement().executeQuery(
                        "SELECT count(*) FROM pg_stat_activity WHERE usename = current_user")) {
            rs.next();
            return rs.getLong(1);
        }
    }

    static Stream<Object> stream(Object... objects) {
        // Wraps the objects in a fresh ArrayList before building the in-memory stream.
        return InMemoryStream.createFilledStream(new ArrayList<>(Arrays.asList(objects)));
    }

    @Test
    void deployRegistersEachKindOfSdkAdapter() {
        Sdk jdbc = new Sdk(MetadataConnMethod.JDBC, "org.postgresql.Driver");
        Sdk none = new Sdk(null, null);
        // Registered under the built-in type name mysql with another type system, to show that the
        // built-in one is kept.
        Sdk mysql = new Sdk(MetadataConnMethod.JDBC, "org.postgresql.Driver");
        TypeSystem other = new TypeSystem("other");
        List<String> types = List.of("sdJdbc", "sdOdbc", "sdInfasql", "sdNone", "mysql");
        try {
            MetadataAdapterManager.register("sdJdbc", null, jdbc, TS, null);
            MetadataAdapterManager.register("sdOdbc", null, new Sdk(MetadataConnMethod.ODBC, null), TS, null);
            MetadataAdapterManager.register("sdInfasql", null, new Sdk(MetadataConnMethod.INFASQL, "psqlodbcw.so"), TS,
                    new SdInfasqlConnectInfo());
            MetadataAdapterManager.register("sdNone", null, none, TS, null);
            MetadataAdapterManager.register("mysql", null, mysql, other, null);
            // A fresh adapter's deploy reads the registry, and its connect-info classes are keyed
            // by the upper-case type name.
            AdapterConfiguration conf = new RelationalAdapter().deploy(new AdapterConfiguration(), null);
            assertEquals(JDBCConnectInfoImpl.class, conf.getSupportedConnectInfos().get("SDJDBC"));
            // An ODBC adapter gets the JDBC connect-info class too, while an INFASQL adapter gets
            // the class it registered.
            assertEquals(JDBCConnectInfoImpl.class, conf.getSupportedConnectInfos().get("SDODBC"));
            assertEquals(SdInfasqlConnectInfo.class, conf.getSupportedConnectInfos().get("SDINFASQL"));
            assertFalse(conf.getSupportedConnectInfos().containsKey("SDNONE"));
            assertFalse(conf.getSupportedConnectInfos().containsKey("sdJdbc"));
            // no connection info: type system and adapter kept, but no driver
            assertSame(none, RelationalAdapter.DATASTORE2METADATADAPTER.get("SDNONE"));
            assertSame(TS, RelationalAdapter.getTypeSystem("sdNone"));
            // Its connections fail with a reason that names the type.
            assertTrue(adapter.testConnection(service("sdnone", "sdNone", PG_JDBC_URL, USER, PASSWORD))
                    .getReason().contains("sdNone"));
            // a built-in type is never overwritten, nor one registered earlier
            assertNull(RelationalAdapter.DATASTORE2METADATADAPTER.get("MYSQL"));
            // The type-system lookup ignores case: MYSQL, sdNone and sdjdbc all resolve.
            assertSame(MySQLTypeSystem.typesystem, RelationalAdapter.getTypeSystem("MYSQL"));
            // Upper-cased, SDJDBC is the same type as sdJdbc, so this is a second registration of
            // a type already deployed.
            MetadataAdapterManager.register("SDJDBC", null, new Sdk(MetadataConnMethod.ODBC, null), other, null);
            new RelationalAdapter().deploy(new AdapterConfiguration(), null);
            assertSame(jdbc, RelationalAdapter.DATASTORE2METADATADAPTER.get("SDJDBC"));
            assertSame(TS, RelationalAdapter.getTypeSystem("sdjdbc"));
        } finally {
            types.forEach(MetadataAdapterManager::unregister);
        }
    }

    @Test
    void connectsBrowsesSearchesAndReadsThroughTheSdkAdapter() {
        assertTrue(adapter.testConnection(PGINFO).isSuccessful());
        assertTrue(names(collect(r -> adapter.getRootInstances(PGINFO, null, r))).contains("sdkt"));
        assertEquals(List.of("sd_t1"), names(searchTables(PGINFO, "sdkt/sd_t*")));
        RelationalOptions options = (RelationalOptions) RelationalOptions.ICLASS.create();
        // Fresh options leave unsupported types out, so bytea is skipped.
        List<Object> read = collect(r -> adapter.getObjects(PGINFO, InMemoryStream.createFilledStream(
                List.of(uuid(PGINFO, RelationalAdapter.CLASSNAME_TABLE, "sdkt/sd_t1"))), options, r, null, null));
        List<Column> columns = ((RelationalRecord) read.get(0)).getColumns();
        assertEquals(List.of("id", "name"), columns.stream().map(Column::getName).collect(Collectors.toList()));
        // The hook renamed int4 to integer, so the column gets TS's INTEGER instance.
        assertSame(INTEGER, columns.get(0).getType());
        assertEquals("varchar", columns.get(1).getType().getName());
    }

    @Test
    void generatesDdlInDependencyOrder() throws Exception {
        List<Object> tables = new ArrayList<>(List.of(table("sd_a", "sd_b"), table("sd_b", "sd_c"), table("sd_c")));
        // With drop set, DROP statements come first, referencing tables before the tables they
        // reference, then the CREATEs in the opposite order: sd_a references sd_b and sd_b
        // references sd_c.
        assertEquals(List.of("DROP TABLE sdkt.sd_a", "DROP TABLE sdkt.sd_b", "DROP TABLE sdkt.sd_c",
                "CREATE TABLE sdkt.sd_c (id integer PRIMARY KEY)",
                "CREATE TABLE sdkt.sd_b (id integer PRIMARY KEY, ref_sd_c integer REFERENCES sdkt.sd_c)",
                "CREATE TABLE sdkt.sd_a (id integer PRIMARY KEY, ref_sd_b integer REFERENCES sdkt.sd_b)"),
                adapter.generateDDLs(PGINFO, tables, true));
        // sd_a and sd_b reference each other, so no order exists.
        RuntimeException e = assertThrows(RuntimeException.class, () -> adapter.generateDDLs(PGINFO,
                new ArrayList<>(List.of(table("sd_a", "sd_b"), table("sd_b", "sd_a"))), false));
        assertTrue(e.getMessage().contains("Cyclic"), e.getMessage());
        // A type without an SDK adapter yields null instead of DDL.
        assertNull(adapter.generateDDLs(hsqldb("sdkt_ddl"), new ArrayList<>(List.of(table("sd_c"))), false));
        // each call closes the connection it opened
        long before = backends();
        for (int i = 0; i < 3; i++) {
            adapter.generateDDLs(PGINFO, new ArrayList<>(List.of(table("sd_c"))), false);
        }
        // The server may close sessions with a delay, so this polls up to 50 times every 100 ms,
        // about 5 seconds, before the final check.
        for (int wait = 0; wait < 50 && backends() > before; wait++) {
            Thread.sleep(100);
        }
        assertEquals(before, backends());
    }

    @Test
    void writesBackThroughTheSdkAdapter() throws Exception {
        // The tables are given referencing ones first, while PostgreSQL needs a referenced table
        // to exist before a REFERENCES clause can name it.
        adapter.putObjects(PGINFO, stream(table("sd_wa", "sd_wb"), table("sd_wb", "sd_wc"), table("sd_wc")),
                null, null, null);
        assertEquals(List.of("sd_wa", "sd_wb", "sd_wc"), names(searchTables(PGINFO, "sdkt/sd_w*")));
        // The deletes come in a mixed order plus sd_wx, which does not exist; the three real
        // tables are dropped and the missing one is skipped.
        adapter.putObjects(PGINFO, null, null, stream(table("sd_wc"), table("sd_wa", "sd_wb"), table("sd_wb", "sd_wc"),
                table("sd_wx")), null);
        assertEquals(List.of(), names(searchTables(PGINFO, "sdkt/sd_w*")));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> adapter.putObjects(PGINFO, null, stream(table("sd_t1")), null, null));
        assertTrue(e.getMessage().contains("Updating tables for SDK adapters"), e.getMessage());
        // MYSQL has no SDK adapter, so putObjects refuses even an empty insert stream.
        e = assertThrows(RuntimeException.class, () -> adapter.putObjects(mysql(), stream(), null, null, null));
        assertTrue(e.getMessage().contains("MetadataAdapter implementation for connection type MYSQL not found"),
                e.getMessage());
    }

    @Test
    void connectsAnInfasqlAdapterThroughTheNativeLibrary() {
        ServiceInfo info = infasql(INFASQL_TYPE);
        // The reason is fetched only when the assertion fails.
        assertTrue(adapter.testConnection(info).isSuccessful(), () -> adapter.testConnection(info).getReason());
        assertTrue(names(collect(r -> adapter.getRootInstances(info, null, r))).contains("sdkt"));
        assertEquals(List.of("sd_t1"), names(searchTables(info, "sdkt/sd_t*")));
        // An empty driver name fails in the native library with this reason.
        assertTrue(adapter.testConnection(infasql(NODRIVER)).getReason().contains("DRIVERNAME NULL UNSPECIFIED"));
        // The ODBC method connects with the plain ODBC connection string rather than dynamic
        // properties.
        ServiceInfo odbc = service("sdodbc", ODBCSDK, PG_ODBC, USER, PASSWORD);
        assertEquals(List.of("sd_t1"), names(searchTables(odbc, "sdkt/sd_t*")));
    }

    @Test
    void adapterAnswersOnWildCardsCaseSchemasAndTypesTakeEffect() throws Exception {
        SqlUtil util = SqlUtil.createInstance(PGINFO);
        assertInstanceOf(SqlUtilSDK.class, util);
        assertInstanceOf(SqlUtilSDKODBC.class, SqlUtil.createInstance(infasql(INFASQL_TYPE)));
        // With escape off, underscores in a name stay as they are.
        assertEquals("sd_1_2", new SqlUtil.SQLQualifier("sd_1_2", util).getName());
        RelationalOptions options = (RelationalOptions) RelationalOptions.ICLASS.create();
        options.setIncludeUnsupportedTypes(true);
        // an unsupported type is skipped only when not asked for; asked for, it has no type to map to
        RuntimeException e = assertThrows(RuntimeException.class, () -> collect(r -> adapter.getObjects(PGINFO,
                InMemoryStream.createFilledStream(List.of(uuid(PGINFO, RelationalAdapter.CLASSNAME_TABLE,
                        "sdkt/sd_t1"))), options, r, null, null)));
        assertTrue(e.getMessage().contains("bytea"), e.getMessage());
        // sd_a refers to SD_B in upper case.
        List<Object> upper = List.of(table("sd_a", "SD_B"), table("sd_b"));
        // While the adapter is case sensitive, SD_B does not match sd_b, so sd_a has no dependency
        // in the list, comes first and keeps the reference text as written.
        assertEquals("CREATE TABLE sdkt.sd_a (id integer PRIMARY KEY, ref_SD_B integer REFERENCES sdkt.SD_B)",
                adapter.generateDDLs(PGINFO, new ArrayList<>(upper), false).get(0));
        try {
            // These flags sit on the shared SDK, and finally resets them for the other tests.
            SDK.escape = true;
            SDK.caseSensitive = false;
            // With escape on, each underscore gets a backslash so a pattern match treats it as a
            // plain character.
            assertEquals("sd\\_1\\_2", new SqlUtil.SQLQualifier("sd_1_2", util).getName());
            // Without case sensitivity SD_B matches sd_b, so sd_b is created first.
            assertEquals("CREATE TABLE sdkt.sd_b (id integer PRIMARY KEY)",
                    adapter.generateDDLs(PGINFO, new ArrayList<>(upper), false).get(0));
            // Without schemas the owner is ignored, so an sd_b in schema elsewhere still counts as
            // the target of sd_a's reference to sdkt.sd_b.
            SDK.schemas = false;
            Table other = table("sd_b");
            other.setOwnerName("elsewhere");
            assertEquals("CREATE TABLE sdkt.sd_b (id integer PRIMARY KEY)",
                    adapter.generateDDLs(PGINFO, new ArrayList<>(List.of(table("sd_a", "sd_b"), other)), false).get(0));
            // The search takes a bare table name, and the tables found have an empty owner.
            List<Object> found = searchTables(PGINFO, "sd_t1");
            assertEquals("", ((RelationalRecord) found.get(0)).getOwnerName());
        } finally {
            SDK.escape = false;
            SDK.caseSensitive = true;
            SDK.schemas = true;
        }
    }

    @Test
    void createOrderRules() {
        // The connection type in lower case still finds the registered adapter.
        ServiceInfo lower = service("sdpg", PG.toLowerCase(), PG_JDBC_URL, USER, PASSWORD);
        // sd_a refers to sd_x, which is not in the list and so does not count, and also to sd_c
        // and sd_b.
        List<String> ddls = adapter.generateDDLs(lower,
                new ArrayList<>(List.of(table("sd_a", "sd_x", "sd_c", "sd_b"), table("sd_b", "sd_c"), table("sd_c"))),
                false);
        // Splitting CREATE TABLE sdkt.sd_c ( on spaces and dots puts the table name at index 3.
        assertEquals(List.of("sd_c", "sd_b", "sd_a"), ddls.stream().map(d -> d.split("[ .]")[3]).collect(Collectors.toList()));
        // A table that references itself is not a cycle.
        assertEquals(List.of("CREATE TABLE sdkt.sd_a (id integer PRIMARY KEY, ref_sd_a integer REFERENCES sdkt.sd_a)"),
                adapter.generateDDLs(PGINFO, new ArrayList<>(List.of(table("sd_a", "sd_a"))), false));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> adapter.generateDDLs(PGINFO, new ArrayList<>(List.of(table("sd_a"), "sd_b")), false));
        assertTrue(e.getMessage().contains("other than table"), e.getMessage());
    }

    @Test
    void writeBackRules() throws Exception {
        Stream<Object> inserts = stream(table("sd_ua"));
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> adapter.putObjects(PGINFO, inserts, stream(table("sd_t1")), null, null));
        assertTrue(e.getMessage().contains("Updating tables"), e.getMessage());
        // sd_ua exists although the call failed, so the inserts are carried out before the update
        // is refused.
        assertEquals(List.of("sd_ua"), names(searchTables(PGINFO, "sdkt/sd_u*")));
        // The cycle between sd_ub and sd_uc fails the create step, yet sd_ua is gone afterwards,
        // so the delete in the same call has already run.
        e = assertThrows(RuntimeException.class, () -> adapter.putObjects(PGINFO,
                stream(table("sd_ub", "sd_uc"), table("sd_uc", "sd_ub")), null, stream(table("sd_ua")), null));
        assertTrue(e.getMessage().contains("create table") && e.getMessage().contains("Cyclic"), e.getMessage());
        assertEquals(List.of(), names(searchTables(PGINFO, "sdkt/sd_u*")));
        Stream<Object> unread = stream(table("sd_ua"));
        // A call refused for a type without an SDK adapter leaves its input stream unread: its one
        // table is still there.
        assertThrows(RuntimeException.class, () -> adapter.putObjects(mysql(), unread, null, null, null));
        assertEquals(1, unread.takeAll().size());
        // refused calls give their connection back, so more of them than the pool holds per key still get one
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            // Nine rounds of two refused calls each; the timeout turns a wait for a connection
            // into a failure instead of a hang.
            for (int i = 0; i < 9; i++) {
                assertThrows(RuntimeException.class, () -> adapter.putObjects(mysql(), stream(), null, null, null));
                assertThrows(RuntimeException.class, () -> adapter.putObjects(PGINFO, null, stream(), null, null));
            }
        });
    }
}

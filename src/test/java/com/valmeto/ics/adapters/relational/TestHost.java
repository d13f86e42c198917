/*
 * Brings up a RelationalAdapter the way the host does, and builds ServiceInfo objects that carry
 * JDBC connect infos for HSQLDB, MySQL and ODBC. It also gives tests plain-JDBC setup through
 * sql() and captures reply streams through collect(). Connection settings come from system
 * properties read once at class load, so overrides must be set before the class is first used, for
 * example with -Drel.db.host on the JVM command line. sql() reaches the ODBC service's database
 * over the PostgreSQL JDBC URL, because that service's connection string is not a JDBC URL.
 */
package com.valmeto.ics.adapters.relational;

import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.streaming.util.InMemoryStream;
import com.valmeto.ics.services.util.UUIDUtil;
import com.valmeto.metadata.common.core.NamedElement;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.services.ics.adapter.Orb;
import com.valmeto.metadata.services.ics.management.AdapterConfiguration;
import com.valmeto.metadata.services.ics.service.ServiceInfo;
import com.valmeto.metadata.services.ics.service.UUID;
import com.valmeto.metadata.services.ics.service.XPathSearchQuery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The host's part for the tests: deploys and starts adapters as the platform does, builds service
 * infos, prepares databases over plain JDBC and collects reply streams. The database settings
 * default to the values of stubs/databases.sh.
 */
public final class TestHost {

    /**
     * Each setting is read once, when the class initializes; a property set after that has no
     * effect.
     */
    public static final String HOST = System.getProperty("rel.db.host", "127.0.0.1");
    public static final String USER = System.getProperty("rel.db.user", "relt");
    public static final String PASSWORD = System.getProperty("rel.db.password", "relt");
    public static final String DATABASE = System.getProperty("rel.db.name", "reltest");
    public static final String MYSQL_PORT = System.getProperty("rel.mysql.port", "3306");
    public static final String PG_PORT = System.getProperty("rel.pg.port", "5432");

    public static final String MYSQL_URL = "jdbc:mysql://" + HOST + ":" + MYSQL_PORT + "/" + DATABASE;
    public static final String PG_JDBC_URL = "jdbc:postgresql://" + HOST + ":" + PG_PORT + "/" + DATABASE;
    /** A DSN-less ODBC connection string for the PostgreSQL ODBC driver. */
    public static final String PG_ODBC = "DRIVER=" + System.getProperty("rel.odbc.driver", "psqlodbcw.so")
            + ";SERVER=" + HOST + ";PORT=" + PG_PORT + ";DATABASE=" + DATABASE;

    private TestHost() {
    }

    /** Deploys and starts a new adapter. */
    public static RelationalAdapter startAdapter() throws Exception {
        RelationalAdapter adapter = new RelationalAdapter();
        // deploy gets a fresh configuration and a null second argument, and start receives the
        // configuration that deploy returns, not the one passed in.
        AdapterConfiguration configuration = adapter.deploy(new AdapterConfiguration(), null);
        adapter.start(configuration, new Orb());
        return adapter;
    }

    public static ServiceInfo service(String resourceName, String dataStoreType, String url, String user,
            String password) {
        // Both objects come from their meta classes' factories, hence the casts; the resource name
        // set below is also the first input of uuid().
        JDBCConnectInfo connectInfo = (JDBCConnectInfo) JDBCConnectInfo.ICLASS.create();
        connectInfo.setDataStoreType(dataStoreType);
        connectInfo.setConnectionString(url);
        connectInfo.setUserName(user);
        connectInfo.setPassword(password);
        ServiceInfo info = (ServiceInfo) ServiceInfo.ICLASS.create();
        info.setResourceName(resourceName);
        info.setConnectInfo(connectInfo);
        return info;
    }

    public static ServiceInfo hsqldb(String database) {
        // Each distinct name maps to its own in-memory HSQLDB database and is also used as the
        // resource name, so tests that pick different names keep separate data.
        return service(database, "HSQLDB", "jdbc:hsqldb:mem:" + database, "SA", "");
    }

    public static ServiceInfo mysql() {
        return service("mysql", "MYSQL", MYSQL_URL, USER, PASSWORD);
    }

    public static ServiceInfo odbc() {
        // The connection string is an ODBC string, not a JDBC URL, so sql() reaches this same
        // database through PG_JDBC_URL with the service's user and password.
        return service("odbc", "ODBC", PG_ODBC, USER, PASSWORD);
    }

    /** Runs statements on the service's database over plain JDBC, ignoring failing DROPs. */
    public static void sql(ServiceInfo info, String... statements) throws SQLException {
        JDBCConnectInfo ci = (JDBCConnectInfo) info.getConnectInfo();
        // Any connection string that does not start with jdbc:, here the ODBC one, is replaced by
        // the PostgreSQL JDBC URL.
        String url = ci.getConnectionString().startsWith("jdbc:") ? ci.getConnectionString() : PG_JDBC_URL;
        try (Connection c = DriverManager.getConnection(url, ci.getUserName(), ci.getPassword());
                Statement s = c.createStatement()) {
            // Statements run in the given order on one Statement; the first failure that is not a
            // DROP stops the loop and propagates, and earlier statements stay applied under JDBC's
            // default auto-commit.
            for (String statement : statements) {
                try {
                    s.execute(statement);
                } catch (SQLException e) {
                    // A failing DROP is swallowed, so setup can drop tables that may not exist
                    // yet; the check ignores case, but a statement with leading whitespace is not
                    // seen as a DROP.
                    if (!statement.toUpperCase().startsWith("DROP")) {
                        throw e;
                    }
                }
            }
        }
    }

    public static UUID uuid(ServiceInfo info, String className, String externalName) {
        // The UUID is derived from the service's resource name, the class name and the external
        // name, so the same class and external name under two resource names give different UUIDs.
        return UUIDUtil.createUUID(info.getResourceName(), className, externalName);
    }

    public static XPathSearchQuery query(String type, String name) {
        XPathSearchQuery query = (XPathSearchQuery) XPathSearchQuery.ICLASS.create();
        query.setType(type);
        query.setName(name);
        return query;
    }

    public static List<String> names(List<?> elements) {
        // Each element is cast to NamedElement, so any other element throws ClassCastException;
        // the result keeps the input order.
        return elements.stream().map(e -> ((NamedElement) e).getName()).collect(Collectors.toList());
    }

    /** Runs a call that answers on a reply stream and returns what it put there. */
    public static List<Object> collect(Consumer<Stream<Object>> call) {
        // The stream is new for each call, so output from earlier calls never mixes in, and
        // takeAll returns what the call put there before accept returned.
        Stream<Object> reply = InMemoryStream.createStream(Object.class);
        call.accept(reply);
        return reply.takeAll();
    }
}

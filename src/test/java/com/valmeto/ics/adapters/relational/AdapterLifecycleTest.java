package com.valmeto.ics.adapters.relational;

import static com.valmeto.ics.adapters.relational.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.valmeto.core.exception.IllegalArgumentException;
import com.valmeto.metadata.common.jdbc.connectinfo.impl.JDBCConnectInfoImpl;
import com.valmeto.metadata.relational.datarecord.Column;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.Table;
import com.valmeto.metadata.services.ics.adapter.Orb;
import com.valmeto.metadata.services.ics.management.AdapterConfiguration;
import com.valmeto.metadata.services.ics.management.impl.CommonAdapterSettingsImpl;
import com.valmeto.metadata.services.ics.service.ConnectionTestResult;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import java.util.List;
import org.junit.jupiter.api.Test;

/** Deploy, start and stop, connection tests and model discovery, as the platform calls them. */
class AdapterLifecycleTest {

    @Test
    void deployRegistersTheBuiltInTypesAndKeepsPreviousSettings() {
        RelationalAdapter adapter = new RelationalAdapter();
        AdapterConfiguration first = adapter.deploy(new AdapterConfiguration(), null);
        for (String type : new String[] { "ORACLE", "DB2", "SQLSERVER", "SYBASE", "MYSQL", "TERADATA", "ODBC" }) {
            assertEquals(JDBCConnectInfoImpl.class, first.getSupportedConnectInfos().get(type), type);
        }
        assertEquals(60, first.getAdapterSettings().getConnectionTimeoutInSeconds());

        CommonAdapterSettingsImpl settings = new CommonAdapterSettingsImpl();
        settings.setConnectionTimeoutInSeconds(7);
        first.setAdapterSettings(settings);
        AdapterConfiguration second = adapter.deploy(new AdapterConfiguration(), first);
        assertSame(settings, second.getAdapterSettings());
    }

    @Test
    void startStopAndStartAgain() throws Exception {
        RelationalAdapter adapter = startAdapter();
        RelationalConnectionPool pool = adapter.getConnectionPool();
        assertNotNull(pool);
        adapter.start(adapter.getAdapterConfiguration(), new Orb());
        assertSame(pool, adapter.getConnectionPool(), "a repeated start keeps the pool");

        ServiceInfo info = hsqldb("lifecycle");
        adapter.stop();
        assertNull(adapter.getConnectionPool());
        assertThrows(RuntimeException.class, () -> adapter.createSqlSession(info), "no pool after stop");

        adapter.start(adapter.getAdapterConfiguration(), new Orb());
        assertTrue(adapter.testConnection(info).isSuccessful());
        adapter.closeSqlSession(adapter.createSqlSession(info));
        adapter.stop();
    }

    @Test
    void testConnection() throws Exception {
        RelationalAdapter adapter = startAdapter();
        ServiceInfo good = hsqldb("conntest");
        ConnectionTestResult result = adapter.testConnection(good);
        assertTrue(result.isSuccessful());

        result = adapter.testConnection(service("bad", "HSQLDB", "jdbc:hsqldb:mem:nosuchdb;ifexists=true", "SA", ""));
        assertFalse(result.isSuccessful());
        assertNotNull(result.getState());
        assertTrue(result.getReason().contains("nosuchdb"), result.getReason());

        result = adapter.testConnection(service("unsupported", "NOSUCHSTORE", "jdbc:x:y", "u", "p"));
        assertFalse(result.isSuccessful());
        assertTrue(result.getReason().contains("NOSUCHSTORE"), result.getReason());

        result = adapter.testConnection(service("empty", "HSQLDB", "", "SA", ""));
        assertFalse(result.isSuccessful());

        // a connect info rather than a service info is wrapped in a temporary service info
        assertTrue(adapter.testConnection(good.getConnectInfo()).isSuccessful());
        adapter.stop();
    }

    @Test
    void modelDiscovery() throws Exception {
        RelationalAdapter adapter = startAdapter();
        ServiceInfo info = hsqldb("discovery");
        assertEquals(List.of("com.valmeto.metadata.relational.datarecord"), adapter.getModelNames(info));
        List<String> classes = adapter.getClassNames(info, null);
        assertEquals(6, classes.size());
        assertTrue(classes.contains(Table.class.getName()) && classes.contains(Column.class.getName()));
        assertEquals(List.of(LogicalSchema.class.getName()), adapter.getClassNamesOfRootClasses(info, null));

        assertEquals(List.of("relationalRecords"), adapter.getRelationNames(info, LogicalSchema.class.getName()));
        assertEquals(4, adapter.getRelationNames(info, Table.class.getName()).size());
        assertEquals(List.of("relationalRecords", "columns"),
                adapter.getRelationNames(info, RelationalAdapter.CLASSNAME_VIEW));
        assertThrows(IllegalArgumentException.class, () -> adapter.getRelationNames(info, Column.class.getName()));

        assertSame(Table.ICLASS, adapter.getClass(info, Table.class.getName()));
        assertSame(Column.ICLASS, adapter.getClass(info, RelationalAdapter.CLASSNAME_COLUMN));
        assertThrows(IllegalArgumentException.class, () -> adapter.getClass(info, "Synonym"));
        assertThrows(IllegalArgumentException.class, () -> adapter.getModelNames(info.getConnectInfo()),
                "model discovery wants a service info");
        adapter.stop();
    }
}

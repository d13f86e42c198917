import com.valmeto.ics.adapters.relational.RelationalAdapter;
import com.valmeto.ics.services.streaming.Stream;
import com.valmeto.ics.services.streaming.util.InMemoryStream;
import com.valmeto.ics.services.util.UUIDUtil;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.relational.datarecord.LogicalSchema;
import com.valmeto.metadata.relational.datarecord.RelationalRecord;
import com.valmeto.metadata.services.ics.adapter.Orb;
import com.valmeto.metadata.services.ics.management.AdapterConfiguration;
import com.valmeto.metadata.services.ics.service.ConnectionTestResult;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

/**
 * The host's part, as the platform does it: deploys and starts a RelationalAdapter, tests a
 * connection, prints the root schemas with their tables, and stops the adapter.
 * Arguments: data store type, connection string, user, password.
 */
public class ListSchemas {

    public static void main(String[] args) throws Exception {
        RelationalAdapter adapter = new RelationalAdapter();
        AdapterConfiguration configuration = adapter.deploy(new AdapterConfiguration(), null);
        adapter.start(configuration, new Orb());

        JDBCConnectInfo connectInfo = (JDBCConnectInfo) JDBCConnectInfo.ICLASS.create();
        connectInfo.setDataStoreType(args[0]);
        connectInfo.setConnectionString(args[1]);
        connectInfo.setUserName(args[2]);
        connectInfo.setPassword(args.length > 3 ? args[3] : "");
        ServiceInfo info = (ServiceInfo) ServiceInfo.ICLASS.create();
        info.setResourceName("example");
        info.setConnectInfo(connectInfo);

        ConnectionTestResult test = adapter.testConnection(info);
        System.out.println("connection: " + (test.isSuccessful() ? "ok" : test.getReason()));
        if (test.isSuccessful()) {
            Stream<Object> schemas = InMemoryStream.createStream(Object.class);
            adapter.getRootInstances(info, null, schemas);
            for (Object schema : schemas.takeAll()) {
                System.out.println("schema " + ((LogicalSchema) schema).getName());
                Stream<Object> tables = InMemoryStream.createStream(Object.class);
                adapter.getNeighbors(info, UUIDUtil.getUUID(schema), "relationalRecords", null, tables);
                for (Object table : tables.takeAll()) {
                    System.out.println("  table " + ((RelationalRecord) table).getName());
                }
            }
        }
        adapter.stop();
    }
}

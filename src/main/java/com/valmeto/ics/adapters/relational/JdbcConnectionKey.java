/*
 * Identifies a JDBC connection by the ServiceInfo it was built from, so it can serve as an
 * equality and hash key. create attaches one key to each ServiceInfo object as an IMFRuntime
 * object extension, so repeated calls with the same ServiceInfo return the same instance. equals
 * and hashCode both read the JDBC connect info from that ServiceInfo and use the same five values:
 * resource name, resource type, connection string, user name and password. Two keys built from
 * different ServiceInfo objects holding the same values are therefore equal. The hash is computed
 * on first use and cached in a field.
 */
package com.valmeto.ics.adapters.relational;

import com.valmeto.extensions.sdkconnectinfo.utils.SDKConnectInfoUtil;
import com.valmeto.ics.services.util.CompareUtils;
import com.valmeto.ics.services.util.ConnectInfoUtil;
import com.valmeto.imf.icore.IMFRuntime;
import com.valmeto.metadata.common.jdbc.connectinfo.JDBCConnectInfo;
import com.valmeto.metadata.services.ics.service.ServiceInfo;

import org.apache.log4j.Logger;

/**
 * This class saves the JDBC Connection properties
 *
 */

public final class JdbcConnectionKey {

    private static final Logger LOGGER = Logger.getLogger(JdbcConnectionKey.class);

    /**
     * Every value compared or hashed is read from this ServiceInfo at call time, not copied when
     * the key is built.
     */
    private ServiceInfo subKey;
    /**
     * Zero means the hash is not yet computed; if the five contributions happen to sum to zero,
     * the hash is recomputed on each call and still gives zero.
     */
    private int hashcode = 0;

    /**
     * Factory method to create a JdbcConnectionKey if needed.
     * @param aServiceInfo
     * @return JdbcConnectionKey
     */
    public static JdbcConnectionKey create(final ServiceInfo aServiceInfo) {
        // Reuses a key already attached to this ServiceInfo, so each ServiceInfo object carries at
        // most one key.
        JdbcConnectionKey result = (JdbcConnectionKey)
        		IMFRuntime.getInstance().getIObjectInfo(aServiceInfo).getObjectExtension(JdbcConnectionKey.class);
        if (result == null) {
            result = new JdbcConnectionKey(aServiceInfo);
            // Attaches the new key so later create calls for the same ServiceInfo find it.
            IMFRuntime.getInstance().getIObjectInfo(aServiceInfo).addObjectExtension(result);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(RelationalUtil.getThread() + "JdbcConnectionKey=" + result);
        }
        return result;
    }

    private JdbcConnectionKey(final ServiceInfo aServiceObjectInfo) {
        this.subKey = aServiceObjectInfo;
    }

    /**
     * @return the ServiceInfo this key is built from
     */
    public ServiceInfo getSubKey() {
        return subKey;
    }

    /**
     * @return the string method of this object
     */
    @Override
    public String toString() {
        String username;
        StringBuilder sb = new StringBuilder();

        // Shows the user name but not the password; calling hashCode below also fills the cached
        // hash.
        username = SDKConnectInfoUtil.getJDBCConnectInfo(this.subKey.getConnectInfo()).getUserName();
        sb.append(JdbcConnectionKey.class.getName()).append('[');
        sb.append(hashCode()).append(',');
        sb.append(ConnectInfoUtil.getResourceName(this.subKey));
        sb.append(',');
        sb.append(username).append(']');
        return sb.toString();
    }

    /**
     * Compares aObject & this JDBCConnectionKey
     * @param aObject Object to compare
     * @return boolean - True if aObject & this JdbcConnectionKey equal
     */
    public boolean equals(final Object aObject) {
        if (aObject == null) {
            return false;
        }
        // Requires an exact class match, so only another JdbcConnectionKey can be equal.
        if (!this.getClass().equals(aObject.getClass())) {
            return false;
        }
        ServiceInfo other = ((JdbcConnectionKey) aObject).getSubKey();

        JDBCConnectInfo subkeyjdbcConnectInfo = SDKConnectInfoUtil.getJDBCConnectInfo(this.subKey.getConnectInfo());
        JDBCConnectInfo otherjdbcConnectInfo = SDKConnectInfoUtil.getJDBCConnectInfo(other.getConnectInfo());
        
        // All five values must match, and the same five feed hashCode, so equal keys always get
        // equal hashes.
        boolean isEqual =
        		CompareUtils.equals(ConnectInfoUtil.getResourceName(other), ConnectInfoUtil.getResourceName(this.subKey))
        		&& CompareUtils.equals(ConnectInfoUtil.getResourceType(otherjdbcConnectInfo), ConnectInfoUtil.getResourceType(subkeyjdbcConnectInfo))
        		&& CompareUtils.equals(otherjdbcConnectInfo.getConnectionString(),subkeyjdbcConnectInfo.getConnectionString())
        		&& CompareUtils.equals(otherjdbcConnectInfo.getUserName(),subkeyjdbcConnectInfo.getUserName())
        		&& CompareUtils.equals(otherjdbcConnectInfo.getPassword(),subkeyjdbcConnectInfo.getPassword());

        return isEqual;
    }

    /**
     * @return the hashcode for this object.
     */
    public int hashCode() {
        // The hash is a plain int sum of the five string hashes, and overflow wraps. Because
        // addition ignores order, swapped values give the same hash (connection string "a" with
        // user "b", versus "b" with "a"), while equals still tells them apart.
        if (this.hashcode == 0) {
        	JDBCConnectInfo jdbcConnectInfo = SDKConnectInfoUtil.getJDBCConnectInfo(this.subKey.getConnectInfo());
        	
        	String resourceName = ConnectInfoUtil.getResourceName(this.subKey);
        	String resourceType = ConnectInfoUtil.getResourceType(jdbcConnectInfo);
            /* Calculate the hash code for the sub keys */
            hashcode += resourceName == null ? 0 : resourceName.hashCode();
            hashcode += resourceType == null ? 0 : resourceType.hashCode();
            hashcode += jdbcConnectInfo.getConnectionString() == null ? 0 : jdbcConnectInfo.getConnectionString().hashCode();
            hashcode += jdbcConnectInfo.getUserName() == null ? 0 : jdbcConnectInfo.getUserName().hashCode();
            hashcode += jdbcConnectInfo.getPassword() == null ? 0 : jdbcConnectInfo.getPassword().hashCode();
        }
        return hashcode;
    }
    
}

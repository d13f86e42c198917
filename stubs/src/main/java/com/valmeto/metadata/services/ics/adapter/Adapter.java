// Stand-in for the platform's adapter lifecycle interface.
package com.valmeto.metadata.services.ics.adapter;

import com.valmeto.core.exception.ConfigurationException;
import com.valmeto.metadata.services.ics.management.AdapterConfiguration;

public interface Adapter {

    AdapterConfiguration deploy(AdapterConfiguration adapterDescriptor, AdapterConfiguration previousConfiguration);

    void undeploy(AdapterConfiguration adapterConfiguration);

    void initialize();

    void start(AdapterConfiguration adapterConfiguration, Orb orb) throws ConfigurationException;

    void stop();

    void destroy();
}

// Stand-in for the platform's model discovery service of an adapter.
package com.valmeto.ics.adapters.api;

import com.valmeto.imf.icore.IClass;

import java.util.List;

public interface ModelDiscovery {

    List<String> getModelNames(Object connectInfo);

    List<String> getClassNames(Object connectInfo, List<String> metamodelNames);

    List<String> getRelationNames(Object connectInfo, String className);

    IClass getClass(Object connectInfo, String className);
}

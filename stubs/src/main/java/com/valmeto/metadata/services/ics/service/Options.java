// Stand-in for the platform's service API: the common supertype of all options passed to the services.
package com.valmeto.metadata.services.ics.service;

public interface Options {
}

// Stand-in for the platform's service API: the common supertype of search queries.
package com.valmeto.metadata.services.ics.service;

public interface SearchQuery {
}

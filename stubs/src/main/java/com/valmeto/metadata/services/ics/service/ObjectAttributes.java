// Stand-in for the platform's service API: how many attributes of an object a service fills.
package com.valmeto.metadata.services.ics.service;

public enum ObjectAttributes {
    ALL_ATTRIBUTES
}

// Stand-in for the platform's object request broker handed to an adapter on start.
package com.valmeto.metadata.services.ics.adapter;

public class Orb {
}

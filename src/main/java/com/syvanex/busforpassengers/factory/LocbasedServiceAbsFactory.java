/*
 * Declares the single factory method that creates a LocationService object.
 */
package com.syvanex.busforpassengers.factory;

public abstract class LocbasedServiceAbsFactory {
    public abstract LocbasedServiceFactory.LocationService location();

}

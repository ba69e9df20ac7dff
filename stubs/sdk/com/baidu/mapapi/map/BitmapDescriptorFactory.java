/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory: usable in field initialisers, before any Context.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

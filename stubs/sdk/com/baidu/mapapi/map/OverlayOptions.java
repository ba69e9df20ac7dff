/*
 * Stand-in for the Baidu map SDK's OverlayOptions: the supertype of the overlays the map keeps.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    int zIndex;
}

/*
 * Stand-in for the Baidu map SDK's Overlay: what addOverlay hands back.
 */
package com.baidu.mapapi.map;

public class Overlay {
}

package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's Overlay: a layer of a MapView. */
public abstract class Overlay {
}

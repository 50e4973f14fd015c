package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's MKWalkingRouteResult: the app asks for no walking search, so it carries nothing. */
public class MKWalkingRouteResult {
}

package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's MKDrivingRouteResult: the app asks for no driving search, so it carries nothing. */
public class MKDrivingRouteResult {
}

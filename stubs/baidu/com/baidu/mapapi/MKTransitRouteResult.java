package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's MKTransitRouteResult: the app asks for no transit search, so it carries nothing. */
public class MKTransitRouteResult {
}

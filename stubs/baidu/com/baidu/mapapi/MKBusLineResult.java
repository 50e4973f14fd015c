package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's MKBusLineResult: the app asks for no bus-line search, so it carries nothing. */
public class MKBusLineResult {
}

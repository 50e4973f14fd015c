/*
 * Carries one bookable time slot, which Jackson fills from the JSON field TimeMap.
 */
package com.AlleMex.iAuto.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 可预约时间段bean
 */
public class BookableTime {
	private String availableTime;
	
	@JsonProperty("TimeMap")
	public void setAvailableTime(String availableTime){
		this.availableTime = availableTime;
	}
	
	public String getAvailableTime(){
		return availableTime;
	}
}

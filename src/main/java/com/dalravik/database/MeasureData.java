package com.dalravik.database;

/**
 * One row of the MeasureData table.
 */
public class MeasureData {
	public String test_time;
	public String measure_data;
	public String device_type;
	public String database_action;
}

/*
 * Operations a clock screen calls: add or update, delete, and reads of all clocks, by switch
 * state, by id, or as a count.
 */
package com.sellarel.cloud.clock.controller;

import com.sellarel.mcloud.data.bean.dbtable.Clock;

import java.util.List;

public interface IClockAction {
	
	  void addOrUpdateClock(Clock clock,IClockCallBack callback);
	  
	  void deleteClock(Clock clock);
	  
	  List<Clock> getAllClock();
	  
	  List<Clock> getClockBySwitch(boolean isOpen);
	  
	  List<Clock> getClocksByDeviceType(String deviceName);
	  
	  int getItemCounts();
	  
	  Clock getItemById(int borrowersID);
	  
}

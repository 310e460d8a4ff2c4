package com.sellarel.mcloud.data.bean.dbtable;

import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

public class DefAlarmConfiguration extends BaseIdDatabaseObject<Object> {
}

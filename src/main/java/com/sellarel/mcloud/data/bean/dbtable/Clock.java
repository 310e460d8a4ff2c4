package com.sellarel.mcloud.data.bean.dbtable;

import com.sellarel.framework.data.bean.BaseIdDatabaseObject;

public class Clock extends BaseIdDatabaseObject<Object> {
}

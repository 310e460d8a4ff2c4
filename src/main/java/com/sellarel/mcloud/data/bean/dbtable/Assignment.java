package com.sellarel.mcloud.data.bean.dbtable;

import com.sellarel.framework.data.bean.BaseIdDatabaseContent;

public class Assignment extends BaseIdDatabaseContent<Object> {
}

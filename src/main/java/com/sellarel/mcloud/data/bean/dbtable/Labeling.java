package com.sellarel.mcloud.data.bean.dbtable;

import com.sellarel.framework.data.bean.BaseIdDatabaseContent;

public class Labeling extends BaseIdDatabaseContent<Object> {
}

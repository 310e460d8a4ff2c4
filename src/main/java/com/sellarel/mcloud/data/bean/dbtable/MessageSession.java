package com.sellarel.mcloud.data.bean.dbtable;

import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;

public class MessageSession extends BaseIdSyncDatabaseObject<Object> {
}

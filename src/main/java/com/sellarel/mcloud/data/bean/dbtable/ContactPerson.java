package com.sellarel.mcloud.data.bean.dbtable;

import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;

public class ContactPerson extends BaseIdSyncDatabaseObject<Object> {
}

package com.sellarel.mcloud.data.bean.dbtable;

import com.sellarel.framework.data.bean.BasePagingContent;

public class Message extends BasePagingContent<Object> {
}

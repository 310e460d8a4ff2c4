/*
 * Page kinds passed to CheckListContainerActivity.callMe; the check-list module here passes Add
 * and History.
 */
package com.sellarel.cloud.base.archive;

import java.io.Serializable;

public enum IntentType implements Serializable {
    Detail, History, Add;
}

/*
 * Loads one page of chat messages for a session, turning the paging bounds into an id window that
 * lies just outside the page. The constructor widens the page's min and max ids by one each.
 * readDataInBackground splits the session's foreign server id into one or two participant ids and
 * makes the request. On error code 0, it builds Message items tied to the account and session.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.IChatUtil;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.data.bean.dbtable.MessageSession;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.List;

public class GetChatMessageListTask extends BaseGetControllerDataTask<Message> {

    private Integer beginId, endId, limit;
    @Deprecated
    private Integer offset;
    private MessageSession belongSession;
    private Account belongAccount;

    public GetChatMessageListTask(Account belongAccount, MessageSession belongSession, Paging<LongStepable> paging) {
        this.belongSession = belongSession;
        this.belongAccount = belongAccount;
        this.limit = paging.getPageSize();
        LongStepable min = paging.getMin();
        LongStepable max = paging.getMax();
        // Each bound moves one step outward: min 100 and max 120 give beginId 99 and endId 121. A
        // missing bound stays null, and the long number is cast to int.
        if (min != null) {
            beginId = (int) min.getNumber() - 1;
        } else {
            beginId = null;
        }

        if (max != null) {
            endId = (int) max.getNumber() + 1;
        } else {
            endId = null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected BaseResult readDataInBackground(Void... arg0) {

        //解析对方ID
        Long fromId = null, toId = null;
        List<Long> ids = IChatUtil.convertInterlocutorId(belongSession.getForeignServerId());
        // One id fills only fromId; any count other than one or two leaves both ids null.
        if (ids.size() == 1) {
            fromId = ids.get(0);
        } else if (ids.size() == 2) {
            fromId = ids.get(0);
            toId = ids.get(1);
        }

        BaseResult baseResult = NetworkClient.getInstance().getChatMessagesList(belongAccount.getAccessToken(), fromId, toId, beginId, endId, limit, offset);
        // Only error code 0 builds items; any other code returns the reply and leaves newItems as
        // it was.
        switch (baseResult.getErrorCode()) {
            case 0:
                newItems = Message.createMessageList((NetworkClientResult) baseResult, belongAccount, belongSession);
                break;
            default:
                break;
        }
        return baseResult;
    }

}

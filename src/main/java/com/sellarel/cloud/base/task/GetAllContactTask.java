/*
 * Downloads all contacts and reconciles them with the local contact cache, splitting them into
 * added, updated and deleted sets. readDataInBackground makes the request and builds newItems from
 * a successful reply. It then matches cached entries whose state flag is 2 against that list and
 * hands the ids of other cached entries with the same phone to new items. Finally it flushes adds
 * and updates and deletes removals. Any error code other than 0 returns the reply without touching
 * the cache.
 */
package com.sellarel.cloud.base.task;

import android.text.TextUtils;

import com.sellarel.cloud.contact.ContactPersonModule;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class GetAllContactTask extends BaseGetControllerDataTask<ContactPerson> {

	private Account account;
	private Integer otherID, filterPushType;

    public GetAllContactTask(Account account, Integer otherID, Integer filterPushType) {
        this.account = account;
        this.otherID = otherID;
        this.filterPushType = filterPushType;
    }

    /**
     * Result sets of one sync. readDataInBackground fills them and then writes them to the cache
     * in the order add, update, delete.
     */
    ArrayList<ContactPerson> delCollect = new ArrayList<>();
    ArrayList<ContactPerson> addCollect = new ArrayList<>();
    ArrayList<ContactPerson> updateCollect = new ArrayList<>();

    @Override
    protected BaseResult readDataInBackground(Void... arg0) {
		BaseResult baseResult = new NetworkClientResult();
		// Without an account, no request is made and a fresh empty result is returned.
		if (account == null) {
            return baseResult;
		}
        baseResult = NetworkClient.getInstance().getAllContact(account.getAccessToken(), otherID, filterPushType);

        switch (baseResult.getErrorCode()) {
			case 0:

                //耗时记录
                long timeStart = System.currentTimeMillis();

                newItems = ContactPerson.createOrUpdateContactPersonList((NetworkClientResult) baseResult, account);

                //获得本地缓存
                ContactCache cache = ContactPersonModule.getInstance().getCacheController().getCache();
                List<ContactPerson> caches = cache.read();

                //按状态标记拆分本地缓存：状态为2的参与比对，其余按手机号去重
                List<ContactPerson> oldCaches = new ArrayList<>();
                List<ContactPerson> otherCaches = new ArrayList<>();
                if(caches != null){
                    for(int i = 0; i < caches.size(); i++){
                        if(caches.get(i).getStateFlag() == 2){
                            oldCaches.add(caches.get(i));
                        }else{
                            otherCaches.add(caches.get(i));
                        }
                    }
                }

                // With nothing to match, addCollect becomes the server list itself and every
                // server item is treated as new.
                if(oldCaches.size() == 0){
                    addCollect = (ArrayList<ContactPerson>)newItems;
                }else{
                    //待删除数组
                    for(int i = 0; i < oldCaches.size(); i++){

                        ContactPerson cp1 = oldCaches.get(i);
                        // An empty server list means the inner loop never runs, so this is the
                        // only place such an entry is marked for deletion.
                        if(newItems.isEmpty()){
                            delCollect.add(cp1);
                        }

                        //查看返回的集合中是否包含该老缓存
                        for(int j = 0; j < newItems.size(); j++){
                            ContactPerson cp2 = newItems.get(j);

                            //本地缓存和服务端返回数据相等
                            if(cp1.isSame(cp2)){
                                //以本地缓存的ID为准
                                cp2.setId(cp1.getId());

                                updateCollect.add(cp2);
                                break;
                            }else if(j == newItems.size() -1 ){//完全没有找到
                                delCollect.add(cp1);
                            }
                        }

                    }
                    //待新增数组
                    for(int i = 0; i < newItems.size(); i++){
                        // Server items not claimed by a match above are the new ones.
                        if(!updateCollect.contains(newItems.get(i))){
                            addCollect.add(newItems.get(i));
                        }
                    }

                }
                //移除本地缓存中手机号相同的联系人
                for(ContactPerson local: otherCaches){
                    for(ContactPerson server: addCollect){
                        if(TextUtils.equals(local.getPhone(), server.getPhone())){
                            cache.delete(local);
                            server.setId(local.getId());
                        }
                    }
                }

                //刷入数据库Cachecontroller
                for(ContactPerson cp : addCollect){
                    Log.v(getClass().getSimpleName(), "--->新增联系人:" + cp.getId() + ">>>" + cp.getContactPersonID());
                    cp.invalidate();
                    cache.flush(cp);
                }

                for(ContactPerson cp : updateCollect){
                    Log.v(getClass().getSimpleName(), "--->更新联系人:"+ cp.getId() + ">>>" + cp.getContactPersonID());
                    cp.invalidate();
                    cache.flush(cp);
                }

                for(ContactPerson cp : delCollect){
                    Log.v(getClass().getSimpleName(), "--->删除联系人:" + cp.getId() + ">>>" + cp.getContactPersonID());
                    cp.invalidate();
                    cache.delete(cp);
                }


                // Elapsed time covers only the reconciliation and cache writes, not the network
                // request.
                long timeEnd = System.currentTimeMillis();
                Log.d(getClass().getSimpleName(), "--->联系人同步耗费了:" + (timeEnd - timeStart));


                break;
            default:
                break;
        }
        return baseResult;
    }

}

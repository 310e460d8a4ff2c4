/*
 * Loads recommendation details from the server, stores them in a RecommendationCache, and posts
 * the cached list on the default EventBus. After a successful request the list replaces the cached
 * rows. Only when that background write finishes is the local list read and posted. On any
 * non-zero code the list already cached is posted instead.
 */
package com.sellarel.cloud.home.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.ObtainRecommendsTask;
import com.sellarel.cloud.home.cache.RecommendationCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.Recommendation;

import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;

public class RecommendationController  {

    /**
     * The cache's account is set once in init, from AccountProxy's current account at construction
     * time.
     */
    RecommendationCache recommendationCache;

    public RecommendationController() {
        init();
    }

    private void init() {
        recommendationCache = new RecommendationCache();
        recommendationCache.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
    }

    // 获取详情
    public void getRecommendsDetail(Account ac, long id) {

        ObtainRecommendsTask task = new ObtainRecommendsTask(
                ac == null ? "" : ac.getAccessToken(), id);
        task.setTaskHost(new TaskHost() {
            @Override
            public void onPostExecute(int taskType, BaseResult baseResult) {
                super.onPostExecute(taskType, baseResult);
                int resultCode = ((NetworkClientResult) baseResult)
                        .getErrorCode();
                switch (resultCode) {
                    case 0:
                        JSONObject mJs = ((NetworkClientResult) baseResult)
                                .getResponseResult();
                        // Code 0 with a null body neither updates the cache nor posts anything.
                        if (mJs != null) {
                            List<Recommendation> list = Recommendation
                                    .createRecommendation(mJs);
                            recommendationCache.updateRecord(list,
                                    new ITaskCallback() {

                                        @Override
                                        public void onComplete(int errorCode,
                                                               Object result) {
                                            getLocalRecommendation();
                                        }
                                    });
                        }
                        break;
                    default:
                        getLocalRecommendation();
                        break;
                }
            }
        });
        task.execute();
    }

    public void getLocalRecommendation() {
        // Null means the cache was not valid or the query failed, and then nothing is posted; an
        // empty list is still posted.
        List<Recommendation> list = recommendationCache
                .obtainRecommendations();
        if (list != null) {
            // The posted list comes from a second query, not from the list just checked.
            EventBus.getDefault().post(recommendationCache.obtainRecommendations());
        }
    }

}

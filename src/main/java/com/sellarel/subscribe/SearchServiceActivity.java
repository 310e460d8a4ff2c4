/*
 * Searches service groups by keyword and lists the results. onCreate binds the layout, hooks the
 * search view, registers with EventBus, sets up the adapter and builds a FindServiceTask with the
 * account's token and a progress dialog. Submitting a query starts the task. onLoadComplete fills
 * the adapter, and closing the search view clears it. refreshContent then chooses between the list
 * and the hint. An EventCloseSearch event finishes the screen.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.adapter.ServiceListAdapter;
import com.sellarel.subscribe.bean.ServiceGroup;
import com.sellarel.subscribe.databinding.SubscribeFragmentSearchBinding;
import com.sellarel.subscribe.event.EventCloseSearch;
import com.sellarel.subscribe.task.FindServiceTask;
import com.sellarel.widget.AbstractRecyclerViewHolder;
import com.sellarel.widget.SearchView;
import com.sellarel.widget.SimpleItemDecoration;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

public class SearchServiceActivity extends BaseActivity implements Loader.OnLoadCompleteListener<BaseResult>, View.OnClickListener,SearchView.OnCloseListener,SearchView.OnQueryTextListener {
    /**
     * Declared but not read by this class.
     */
    private static final String KEY_KEYWORD="key_keyword";

    public static void callMe(Context context, Account account) {
        Intent i = new Intent(context, SearchServiceActivity.class);
        i.putExtra("Account:current_account", (Serializable) account);
        context.startActivity(i);
    }

    private SubscribeFragmentSearchBinding binding;
    private ServiceListAdapter adapter;
    private FindServiceTask loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.subscribe_fragment_search);
        // The action bar may be absent. When present, its title and up arrow are hidden, because
        // the layout supplies its own back button.
        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        binding.searchView.setOnQueryTextListener(this);
        binding.searchView.setOnCloseListener(this);

        binding.rvListService.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        binding.rvListService.addItemDecoration(new SimpleItemDecoration(getBaseContext()));

        binding.actionbarLeft.setOnClickListener(this);
        // The back icon, like the click check in onClick, is looked up by resource name at
        // runtime.
        binding.actionbarLeft.setImageResource(RefResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));

        // The guard avoids registering twice. The registration is undone in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }



        if (adapter==null){
            adapter = new ServiceListAdapter(true);
            adapter.setOnItemClickListener(new AbstractRecyclerViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(Object obj) {
                    // Opens the intro screen of the tapped group, passing along the account from
                    // the launching intent.
                    if (obj!=null&&obj instanceof ServiceGroup){
                        ServiceGroup group = (ServiceGroup) obj;
                        Account account=getIntent()==null?null:(Account)getIntent().getSerializableExtra("Account:current_account");
                        ServiceIntroActivity.callMe(SearchServiceActivity.this,account,group);
                    }
                }
            });
        }
        binding.rvListService.setAdapter(adapter);
        onCreateLoader();
    }
    private void onCreateLoader() {
        Account account=getIntent()==null?null: (Account) getIntent().getSerializableExtra("Account:current_account");
        // Without an account, the task gets an empty token.
        loader = new FindServiceTask(getBaseContext(), account==null?"":account.getAccessToken());
        // The task shows a "loading" dialog while it runs.
        loader.setProgress(new CustomDialogProgress(this,"loading"));
        // Registered under id 4, the same id that onDestroy destroys through the loader manager.
        loader.registerListener(4,this);
    }


    @Override
    public void onLoadComplete(Loader<BaseResult> loader, BaseResult data) {
        // Results that arrive while the activity is finishing are dropped. A null result is
        // ignored without touching the list.
        if (isFinishing()) return;
        if (data == null) {
            return;
        }
        NetworkClientResult result = (NetworkClientResult) data;
        switch (result.getErrorCode()) {
            case 0:

                List<ServiceGroup> entry = ServiceGroup.create(result.getResponseResult());
                // An empty result keeps the previous list and only shows a "no related service
                // found" snackbar.
                if(entry.size()>0){
                    adapter.setContent(entry);
                }else{
                    Snackbar.make(binding.getRoot(), "没有搜索到相关服务号", Snackbar.LENGTH_SHORT).show();
                }
                break;
            default:
                // "" + a null error message shows the text "null".
                Snackbar.make(binding.getRoot(), "" + result.getErrorMessage(), Snackbar.LENGTH_SHORT).show();
                break;
        }
        // Runs after both the success and error branches.
        refreshContent();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == RefResourceUtil.getId(getBaseContext(), "actionbar_left")){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(4);
        EventBus.getDefault().unregister(this);
    }
    @Override
    public boolean onQueryTextSubmit(String query) {

        // An empty query starts no load. Otherwise the search view loses focus and the task loads
        // with the new keyword.
        if(!TextUtils.isEmpty(query)){
            binding.searchView.clearFocus();

            loader.setKeyword(query).startLoading();
        }

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {


        return false;
    }

    /**
     * Also sent to MessageListFragment, which finishes its host, so one event closes both screens.
     */
    public void onEventMainThread(EventCloseSearch event){
        finish();
    }


    @Override
    public boolean onClose() {
        // Closing the search clears the results, so refreshContent shows the hint.
        adapter.clear();
        refreshContent();
        return false;
    }
    /**
     * Shows the list when there is any result, otherwise the hint.
     */
    private void refreshContent() {
        if (adapter.getItemCount() > 0) {
            binding.rvListService.setVisibility(View.VISIBLE);
            binding.tvHint.setVisibility(View.GONE);
        } else {
            binding.rvListService.setVisibility(View.GONE);
            binding.tvHint.setVisibility(View.VISIBLE);
        }
    }
}

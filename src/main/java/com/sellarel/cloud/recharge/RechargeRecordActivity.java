/*
 * Shows the current account's balance and its recharge bill list, with a custom action bar that
 * has a back button and a recharge button. Each onStart writes the cached balance and then
 * requests bills. On success, the task callback fills the list adapter, updates the account from
 * the same response and rewrites the balance. The recharge button opens a PayDialog. Confirming an
 * amount builds a top-up Order with the account's access token and hands it to PaymentActivity.
 */
package com.sellarel.cloud.recharge;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.recharge.adapter.RechargeListAdapter;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.AccessRequestAssembler;
import com.sellarel.mcloud.data.bean.Bill;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.task.RequestBillTask;

public class RechargeRecordActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv;

    /**
     * Created only once in initUI and kept afterwards, so later bill results replace the content
     * of the same adapter.
     */
    RechargeListAdapter rla;

    @Override
    protected void preInitUI() {
        initActionBar();
    }

    protected void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final int resource = R.layout.custom_actionbar_with_text_2;
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
            // Inflated without a parent; the action bar layout params are supplied separately in
            // setCustomView.
            final View mCustomActionBar = LayoutInflater.from(this).inflate(resource, null);
            // 标题栏文字的设置
            TextView actionBarTitle = ((TextView) mCustomActionBar
                    .findViewById(com.sellarel.profile.R.id.actionbar_title));
            actionBarTitle.setText(com.sellarel.profile.R.string.heart_cloud_account);
            // 标题栏左侧按钮的设置
            ImageButton actionLeftBarButton = ((ImageButton) mCustomActionBar
                    .findViewById(com.sellarel.profile.R.id.actionbar_left));
            actionLeftBarButton.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
            actionLeftBarButton.setOnClickListener(this);
            // 标题栏右侧按钮的设置
            Button actionRightBarButton = ((Button) mCustomActionBar
                    .findViewById(com.sellarel.profile.R.id.actionbar_right));
            actionRightBarButton.setText(com.sellarel.profile.R.string.recharge);
            actionRightBarButton.setOnClickListener(this);
            actionBar.setCustomView(mCustomActionBar, layoutParams);
            // Passing only DISPLAY_SHOW_CUSTOM clears the other display options, so only the
            // custom view is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayShowCustomEnabled(true);
            // The Toolbar's content insets are zeroed so the custom view can span the full width.
            // The cast assumes the custom view's parent is a Toolbar.
            if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
                ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Override
    protected void initUI() {
        setContentView(R.layout.activity_recharge_record);
        rv = (RecyclerView) findViewById(R.id.rv_recharge_list);

        rv.setLayoutManager(new LinearLayoutManager(getBaseContext()));// 设置布局管理器

        // The null check stops a repeated initUI from replacing the adapter and losing its loaded
        // bills.
        if (rla == null) {
            rla = new RechargeListAdapter();
        }
        rv.setAdapter(rla);// 设置adapter

    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, including on return from PaymentActivity,
        // so the balance and bills are refreshed after a payment.
        super.onStart();
        setupBalance();
        requestBill();
    }

    final void setupBalance() {
        // With no current account, the balance view is left as it is in the layout.
        if (AccountProxy.getInstance().getCurrentAccount() != null) {
            TextView tv_balance = (TextView) findViewById(com.sellarel.profile.R.id.tv_balance);
            tv_balance.setText(AccountProxy.getInstance().getCurrentAccount().getDisplayBalance());
            // The yen string is appended after the balance text, so it always follows the number.
            tv_balance.append(getString(R.string.yen));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:
                this.finish();
                break;
            case com.sellarel.profile.R.id.actionbar_right:
                showPayDialog();
                break;

            default:
                break;
        }

    }

    public void jumpToTarget(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * 请求账单记录
     */
    private void requestBill() {
        // Without a current account, an empty access token is sent.
        final RequestBillTask requestBillTask = new RequestBillTask(
                new AccessRequestAssembler().setAccessToken((AccountProxy.getInstance().getCurrentAccount() == null ? ""
                        : AccountProxy.getInstance().getCurrentAccount().getAccessToken())));
        requestBillTask.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int code, BaseResult result) {
                super.onPostExecute(code, result);
                // Results that arrive after the activity has started finishing are dropped, so a
                // closing screen's views are not touched.
                if (RechargeRecordActivity.this.isFinishing())
                    return;
                // An error code of 0 is treated as success, and only then is the result cast to
                // NetworkClientResult.
                if (result.getErrorCode() == 0) {
                    NetworkClientResult clientResult = (NetworkClientResult) result;
                    rla.setContent(Bill.createBill(clientResult.getResponseResult()));

                    // The account must be updated from the response before setupBalance runs,
                    // because setupBalance reads the balance from that account.
                    Account.updateAccount(clientResult, AccountProxy.getInstance().getCurrentAccount());
                    setupBalance();
                } else {
                    // Any non-zero error code shows an error dialog instead of changing the list.
                    ErrorDialogUtil.showErrorDialog(RechargeRecordActivity.this.getBaseContext(), 11, result.getErrorCode(), true);
                }
            }

        });
        // Results come back through the onPostExecute callback registered above.
        requestBillTask.execute();
    }

    /**
     * 充值对话框
     */
    public void showPayDialog() {
        // Kept final so the confirm listener can call getPlay on this same builder.
        final PayDialog.Builder builder = new PayDialog.Builder(this);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface di, int arg1) {

                // A null string leaves the dialog open with no order built. Only a non-null amount
                // dismisses it and starts payment.
                builder.getPlay(new PayDialog.Play() {

                    @Override
                    public void play(String string) {
                        if (string != null) {
                            di.dismiss();
                            Order order = new Order();
                            // The entered string is parsed as a float price, so "50" becomes 50.0.
                            // This order is marked as a top-up.
                            order.setPrice(Float.valueOf(string)).setType(Order.OrderType.TopUp).setDesc("会员充值");
                            // Without a current account, or with a null token, an empty string
                            // is used.
                            order.setAccessToken(AccountProxy.getInstance().getCurrentAccount() == null
                                    || AccountProxy.getInstance().getCurrentAccount().getAccessToken() == null ? ""
                                    : AccountProxy.getInstance().getCurrentAccount().getAccessToken());
                            if (Config.isDeveloperMode) {
                                // In developer mode this overrides the entered price, so every
                                // top-up is charged 0.01 whatever amount was typed.
                                order.setPrice(0.01f);
                            }
                            PaymentActivity.callMe(RechargeRecordActivity.this, order);
                        }
                    }

                });

            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int arg1) {
                // Cancelling only closes the dialog; no order is built.
                di.dismiss();
            }
        });

        builder.create().show();
    }
}

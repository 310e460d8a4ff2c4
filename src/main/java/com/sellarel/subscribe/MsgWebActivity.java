/*
 * Shows a web page for a message in an AuthorizedWebView tied to the current account. callMe packs
 * the title, URL and account into the intent. onCreate authorizes the web view, loads the URL and
 * registers a "setTitle" bridge handler that writes page-supplied text into the toolbar title.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.widget.AuthorizedWebView;
import com.sellarel.widget.bridge.BridgeHandler;
import com.sellarel.widget.bridge.CallBackFunction;

import java.io.Serializable;

public class MsgWebActivity extends BaseActivity implements View.OnClickListener{
    private static final String TYPE_NAME = "type_name";
    private static final String TYPE_URL = "type_url";

    public static void callMe(Context context, Account account, String typeName,String url) {
        Intent i = new Intent(context, MsgWebActivity.class);
        // Strips a single leading '#'. For example, "#Notice" becomes "Notice", while "a#b" is
        // left unchanged.
        if(typeName.contains("#")&&typeName.indexOf("#")==0){
            typeName=typeName.substring(typeName.indexOf("#")+1);
        }
        i.putExtra(TYPE_NAME, typeName);
        i.putExtra(TYPE_URL, url);
        i.putExtra("Account:current_account", (Serializable) account);
        context.startActivity(i);
    }
    
    private AuthorizedWebView web;
    TextView tvTitle;
	/**
	 * Must run before the bridge handler is registered, because the handler writes into tvTitle.
	 */
	private void initToolBar() {
		ImageButton actionLeft = (ImageButton) findViewById(R.id.actionbar_left);
		actionLeft.setImageResource(R.drawable.public_ic_back);
		actionLeft.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.actionbar_title);
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_web);
        initToolBar();
        web = (AuthorizedWebView) findViewById(R.id.cloud_webview);
        Account account=(Account) getIntent().getSerializableExtra("Account:current_account");
        // The account is set before loadUrl, so the first page request is made as that account.
        web.setAuthorized(account);

        web.loadUrl(getIntent().getStringExtra(TYPE_URL));

        // The page calls "setTitle" through the bridge, and the string it passes becomes the
        // toolbar title. The callback function is not used.
        web.registerHandler("setTitle",  new BridgeHandler() {
            @Override
            public void handler(String s, CallBackFunction callBackFunction) {
                if(tvTitle!=null){
                    tvTitle.setText(s);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view before the activity's own teardown.
        if(web!=null){
            web.destroy();
        }
        super.onDestroy();
    }

    private void goBack() {
		finish();
    }

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.actionbar_left) {
			goBack();
		} else if (id == R.id.actionbar_right) {
			finish();
		}
	}

	
}

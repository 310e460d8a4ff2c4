/*
 * Shows a scrolling column of four buttons, labelled alipay, wechat, cloud and pay, with an empty
 * TextView below them, all built in code. A Handler reached through a SoftReference turns a
 * CODE_RESPONSE message into an error dialog for this activity.
 */
package com.sellarel.cloud.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.mcloud.paymethod.PayClient;

import java.lang.ref.SoftReference;

public class PayActivity extends Activity
{

	/**
	 * Message.what value that the handler reacts to. Messages with any other what value are
	 * ignored.
	 */
	public static final int CODE_RESPONSE = 0x0010;

	PayClient payClient = new PayClient();

	/**
	 * The anonymous Handler is an inner class of the activity, which lets handleMessage use
	 * PayActivity.this. Its no-argument constructor binds it to the Looper of the thread that
	 * constructs the activity.
	 */
	private SoftReference<Handler> softReference = new SoftReference<Handler>(new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == CODE_RESPONSE)
			{
				// msg.arg1 is forwarded to the dialog utility, so a sender must put its code in
				// arg1.
				ErrorDialogUtil.showErrorDialog(PayActivity.this, 18, msg.arg1, true);
			}
		};
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ScrollView scrollView = new ScrollView(getBaseContext());
		LinearLayout linearLayout = new LinearLayout(getBaseContext());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		Button b1 = new Button(getBaseContext());
		b1.setText("alipay");

		b1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		Button b2 = new Button(getBaseContext());
		b2.setText("wechat");

		b2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		TextView text = new TextView(getBaseContext());
		Button b3 = new Button(getBaseContext());

		b3.setText("cloud");

		b3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		Button b4 = new Button(getBaseContext());

		b4.setText("pay");

		b4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		// Children stack in this order, so the text view sits below the four buttons.
		linearLayout.addView(b1);
		linearLayout.addView(b2);
		linearLayout.addView(b3);
		linearLayout.addView(b4);
		linearLayout.addView(text);

		scrollView.addView(linearLayout);
		setContentView(scrollView);
	}

}

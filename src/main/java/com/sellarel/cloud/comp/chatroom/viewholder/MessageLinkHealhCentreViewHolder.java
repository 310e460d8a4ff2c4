/*
 * Shows a chat message that carries a link: its post time, the link title, and a patient card
 * whose name, age, gender and picture come from the JSON in the link's parameters. fillFromItem
 * fills these after the base sender fields and wires a tap on the content area to
 * doChatContentClick. A tap opens the web view container only when the link URL is non-empty,
 * handing the URL and title over through TemporaryData under the keys webview_url and
 * webview_title rather than through the Intent.
 */
package com.sellarel.cloud.comp.chatroom.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.RoundedImageView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageLinkHealhCentreViewHolder extends AbsMessageViewHolder {
	private TextView tvPostTime;
	private TextView tvTitle;

	private RelativeLayout llChatContent;

	private RoundedImageView ivPatientAvavtar;
	private TextView tvPatientName;
	private TextView tvPatientGender;
	private TextView tvPatientAge;

	public MessageLinkHealhCentreViewHolder(View view) {
		super(view);
	}

	@Override
	public void init(View view) {
		super.init(view);
		tvPostTime = (TextView) view.findViewById(R.id.chatting_time_tv);
		tvTitle = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_title);
		llChatContent = (RelativeLayout) view.findViewById(R.id.ll_chatting_content);
		ivPatientAvavtar = (RoundedImageView) view.findViewById(R.id.iv_result_icon);
		tvPatientName = (TextView) view.findViewById(R.id.tv_userName);
		tvPatientGender = (TextView) view.findViewById(R.id.tv_userSex);
		tvPatientAge = (TextView) view.findViewById(R.id.tv_userAge);

	}

	private void fillJsonView(Message message) {
		JSONObject jsonObject = null;
		// A report row (MessageReportViewHolder) has no patient views.
		if (tvPatientName != null) {
			// Fields are reset first because rows are reused, so values from an earlier message do
			// not linger when the new JSON lacks a key.
			tvPatientName.setText("");
			tvPatientAge.setText("");
			tvPatientGender.setText("");
			// The avatar falls back to the avatar_unsynchroed drawable until an imagefile value
			// replaces it.
			ivPatientAvavtar.setImageResource(R.drawable.avatar_unsynchroed);
		}
		// Invalid JSON is logged and leaves every patient field empty.
		if (message.parseChatLink().linkParams != null) {
			try {
				jsonObject = new JSONObject(message.parseChatLink().linkParams);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (jsonObject != null) {
			// Each key has its own try, so one bad value does not stop the others. A missing or
			// null key leaves its view empty.
			if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
				try {
					tvPatientName.setText(jsonObject.getString("nickname"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jsonObject.has("age") && !jsonObject.isNull("age")) {
				try {
					// Age shows as the sc_age label, the number from the JSON, then sc_age_unit,
					// joined with no spaces; a value that cannot be read as a number throws
					// JSONException and leaves the field empty.
					tvPatientAge.setText(context.getResources().getString(R.string.sc_age) + jsonObject.getInt("age") + context.getResources().getString(R.string.sc_age_unit));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jsonObject.has("gender") && !jsonObject.isNull("gender")) {
				try {
					// Gender text is shown exactly as given in the JSON, after the sc_gender
					// label.
					tvPatientGender.setText(context.getResources().getString(R.string.sc_gender) + jsonObject.getString("gender"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (jsonObject.has("imagefile") && !jsonObject.isNull("imagefile")) {
				try {
					// imagefile is treated as an image URI and loaded over the placeholder set
					// above.
					String uri = jsonObject.getString("imagefile");
					CloudImageLoader.getInstance().displayImage(uri, ivPatientAvavtar);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);
		final Message m = ((Message) item);
		// getPostTime is taken as epoch milliseconds for the Date.
		tvPostTime.setText(getDateDescription(new Date(m.getPostTime())));
		tvTitle.setText(m.parseChatLink().linkTitle);
		fillJsonView(m);
		// A new listener is set on each bind, so a tap acts on the message bound last rather than
		// one the reused view showed earlier.
		llChatContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doChatContentClick(m);
			}
		});

	}

	@Override
	protected void doChatContentClick(Message message) {
		String linkURL = message.parseChatLink().linkURL;

		if (!TextUtils.isEmpty(linkURL)) {
			// 在跳转前存入webview的地址和标题
			TemporaryData.save("webview_url", linkURL);
			TemporaryData.save("webview_title", message.parseChatLink().linkTitle);
			// The Intent carries no extras; the URL and title travel only through TemporaryData.
			Intent intent = new Intent(context, ActivityWebViewContainer.class);
			context.startActivity(intent);
		}

	}

}

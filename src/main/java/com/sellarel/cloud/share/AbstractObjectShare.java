/*
 * Holds the shared machinery for sending the content of mShareParams through one channel at a
 * time: an email activity, an SMS intent, the cloud share activity, a WeChat session or timeline
 * message, or a service page opened after a network request. The constructor stores the context
 * and runs init(), which creates and registers the WX API client that the two WeChat methods use
 * and unit() releases. mShareParams is not assigned in this class, and most share methods read it
 * without a null check, so it must be set before they run. loadingDialog is shared by
 * displayLoadingDialog(), the service callback and hideLoadingDialog().
 */
package com.sellarel.cloud.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.ProxyFactory;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.subscribe.ServiceActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 标准分享。
 *
 */
public abstract class AbstractObjectShare implements IShare {

	protected Context mContext;
	protected ShareParams mShareParams;
	/**
	 * Created and registered by init(); set to null by unit() after each WeChat send.
	 */
	private IWXAPI mIWXAPI;
	/**
	 * Package-visible so the service callback and hideLoadingDialog() see the latest dialog; each
	 * displayLoadingDialog() call replaces it.
	 */
	Dialog loadingDialog;

	/**
	 * Result handler for a task that returns a share link: on success it stores the link in
	 * mShareParams, appends it to the SMS text, e.g. "see " plus "u1" gives "see u1", and uses the
	 * link alone as the email footer. A null result is ignored.
	 */
	protected TaskHost taskHost = new TaskHost() {

		@Override
		public void onPostExecute(int taskType, BaseResult result) {
			super.onPostExecute(taskType, result);
			if (result != null) {
				switch (result.getErrorCode()) {
				// 成功
				case 0:
					NetworkClientResult ncr = (NetworkClientResult) result;
					ShareParams.parseUrl(mShareParams, ncr.getResponseResult());
					mShareParams.setSmsDescription(mShareParams.getSmsDescription() + mShareParams.getUrl());
					mShareParams.setEmailFootContent(mShareParams.getUrl());
					break;
				// 网络不可用
				case 10001: {
					ToastUtils.show(mContext, R.string.error_net_connect);
				}
					break;
				default: {
					ToastUtils.show(mContext, result.getErrorMessage());
				}
					break;
				}
			}
		}

	};

	/**
	 * 子类实现自己的预加载工作。
	 */
	protected abstract void preLoad();

	/**
	 * init() is overridable and runs inside this constructor, so an override sees subclass fields
	 * at their defaults.
	 */
	public AbstractObjectShare(Context context) {
		this.mContext = context;
		init();
	}

	/**
	 * 初始化需要用到的内容。
	 */
	protected void init() {
		// The same id string is used both to create the client and to register it.
		mIWXAPI = WXAPIFactory.createWXAPI(mContext, "WECHAT_APP_ID", true);
		mIWXAPI.registerApp("WECHAT_APP_ID");
	}

	/**
	 * 发邮件
	 */
	protected void doShareWithEmail() {
		Intent intent = new Intent(mContext, ShareSendMailActivity.class);
		intent.putExtra("param_content", mShareParams.getEmailContent());
		intent.putExtra("param_subject", mShareParams.getEmailSubject());
		intent.putExtra("param_foot_content", mShareParams.getEmailFootContent());
		intent.putExtra("param_foot_title", mShareParams.getEmailFootTitle());
		mContext.startActivity(intent);
	}

	/**
	 * 发短信
	 */
	protected void doShareWithSMS() {
		// The SIM check is skipped in developer mode; otherwise only a missing or unknown SIM
		// stops the send with an error dialog.
		if (!Config.isDeveloperMode) {
			if (!isSimValiable()) {
				ErrorDialogUtil.showErrorDialog(mContext, 15, 19107, true);
				return;
			}
		}
		// No phone number is passed, so the SMS app opens with an empty recipient and the prepared
		// text.
		Util.sendSms(mContext, null, mShareParams.getSmsDescription());
	}

	/**
	 * 弹出进度dialog
	 */
	private void displayLoadingDialog() {

		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_progress_image, null);
		ImageView loadingView = (ImageView) view.findViewById(R.id.img);

		Animation animation = AnimationUtils.loadAnimation(mContext, com.sellarel.profile.R.anim.anim_rotate_loading);

		loadingView.startAnimation(animation);

		loadingDialog = new Dialog(mContext, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		// Touches outside do not close it; the back key can still cancel it, since the dialog
		// stays cancelable.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
		loadingDialog.show();
	}

	final void hideLoadingDialog() {
		// Uses cancel rather than dismiss; does nothing if no dialog exists or it has already
		// closed.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.cancel();
	}

	/**
	 * 通过TemporaryData得到share_type与measure_type，
	 * 通过CloudShareDialogPage.doShareWithUrl 提交分享消息，成功后打开服务页面。
	 *
	 */
	protected void doShareWithService() {

		// Absent keys fall back to share type 0 and a null measure type.
		int tempShareType = 0;
		if (TemporaryData.containsKey("share_type"))
			tempShareType = (Integer) TemporaryData.get("share_type");

		String tempMeasureType = null;
		if (TemporaryData.containsKey("measure_type"))
			tempMeasureType = (String) TemporaryData.get("measure_type");

		// ProxyFactory is asked for factory 11 and its page is cast to CloudShareDialogPage; the
		// request that page sends reports through the callback below.
		CloudShareDialogPage entity = (CloudShareDialogPage) ProxyFactory.getFactory(11).createDetailPage(mContext,
				tempShareType, tempMeasureType);

		// The loading dialog is shown before the request, so the callback can tell whether the
		// user has closed it in the meantime.
		displayLoadingDialog();

		// The callback holds the context only softly, so a pending request does not keep it
		// strongly reachable.
		final SoftReference<Context> reference = new SoftReference<Context>(mContext);
		entity.doShareWithUrl(new TaskHost() {

			@Override
			public void onPostExecute(int taskType, BaseResult result) {
				super.onPostExecute(taskType, result);
				if (result != null) {
					Context context = reference.get();
					// A result is acted on only while the context is still reachable and the
					// loading dialog is still open; after the user cancels the dialog, e.g. with
					// back, the result is dropped and no page opens.
					if (context != null && (loadingDialog == null || loadingDialog.isShowing())) {
						switch (result.getErrorCode()) {
						// 成功
						case 0:
							NetworkClientResult networkResult = (NetworkClientResult) result;
							JSONObject object = networkResult.getResponseResult();
							try {

								Bundle tokenBundle = null;

								String url = null;
								// Missing or JSON-null fields stay null and are put into the
								// bundle as null.
								if (object.has("url") && !object.isNull("url"))
									url = object.getString("url");

								String dataid = null;
								if (object.has("dataid") && !object.isNull("dataid"))
									dataid = object.getString("dataid");

								// Any exception here, including one from a null token bundle, is
								// caught and printed, and the switch still ends with
								// hideLoadingDialog().
								tokenBundle = AccountProxy.getInstance().getAccessTokenBundle();

								tokenBundle.putString("url", url);
								tokenBundle.putString("dataid", dataid);

								if (context != null)
									ServiceActivity.callMe(context, tokenBundle);

							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						// 网络不可用
						case 10001:
							ToastUtils.show(mContext, R.string.error_net_connect);
							break;
						// Other error codes show nothing; the loading dialog is closed either way.
						default:
							break;
						}
						hideLoadingDialog();
					}
				}
			}

		});
	}

	/**
	 * 调用MCloud的分享功能
	 */
	protected boolean doShareWithCloud() {

		ShareActivity.callMe(mContext);

		return true;
	}

	/**
	 * 分享到微信会话。
	 */
	protected void doShareWithWechat() {

		print();

		// An app that is missing or too old shows an error dialog and returns before unit(), so
		// the client stays registered.
		if (!mIWXAPI.isWXAppInstalled()) {
			ErrorDialogUtil.showErrorDialog(mContext, 11, 20101, true);
			return;
		}
		if (!mIWXAPI.isWXAppSupportAPI()) {
			ErrorDialogUtil.showErrorDialog(mContext, 11, 20105, true);
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareParams.getUrl();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = mShareParams.getTitle();
		msg.description = mShareParams.getDescription();
		msg.thumbData = mShareParams.getImageByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag is "webpage" plus the current time in milliseconds, so repeated
		// sends get distinct tags.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The session scene sends to a chat; the message carries the link, title, description and
		// the image bytes in mShareParams as its thumbnail.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		mIWXAPI.sendReq(req);

		// 使用完毕后，直接解注册。
		unit();
	}

	protected void doShareWithWechatMonent() {

		print();

		if (!mIWXAPI.isWXAppInstalled()) {
			ErrorDialogUtil.showErrorDialog(mContext, 11, 20101, true);
			return;
		}
		if (!mIWXAPI.isWXAppSupportAPI()) {
			ErrorDialogUtil.showErrorDialog(mContext, 11, 20105, true);
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mShareParams.getUrl();
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		// Uses the description as both title and description, unlike the session share, which uses
		// getTitle().
		msg.title = mShareParams.getDescription();
		msg.description = mShareParams.getDescription();
		msg.thumbData = mShareParams.getImageByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		mIWXAPI.sendReq(req);

		// 使用完毕后，直接解注册。
		unit();
	}

	private void print() {
		Log.i(getClass().getSimpleName(), ">>>#start-------------------");
		Log.d(getClass().getSimpleName(), ">>>#platform:" + mShareParams.getPlatform());
		Log.d(getClass().getSimpleName(), ">>>#title:" + mShareParams.getTitle());
		Log.d(getClass().getSimpleName(), ">>>#description:" + mShareParams.getDescription());
		Log.d(getClass().getSimpleName(), ">>>#url:" + mShareParams.getUrl());
		Log.d(getClass().getSimpleName(), ">>>#emailSubject:" + mShareParams.getEmailSubject());
		Log.d(getClass().getSimpleName(), ">>>#emailContent:" + mShareParams.getEmailContent());
		Log.d(getClass().getSimpleName(), ">>>#emailFootTitle:" + mShareParams.getEmailFootTitle());
		Log.d(getClass().getSimpleName(), ">>>#emailFootContent:" + mShareParams.getEmailFootContent());
		Log.d(getClass().getSimpleName(), ">>>#smsDescription:" + mShareParams.getSmsDescription());
		Log.i(getClass().getSimpleName(), ">>>#end---------------------");
	}

	private String buildTransaction(final String type) {
		// For example, type "webpage" at 1500 ms gives "webpage1500", and a null type gives just
		// "1500".
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 判断SIM卡是否可用。
	 */
	@Deprecated
	private boolean isSimValiable() {
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as unusable; locked, PIN- or
		// PUK-required, ready and any other state all return true.
		int simState = manager.getSimState();
		boolean isValiable = true;
		switch (simState) {
		// 没有SIM卡 或 未知的SIM卡
		case TelephonyManager.SIM_STATE_ABSENT:
		case TelephonyManager.SIM_STATE_UNKNOWN:
			isValiable = false;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			break;
		// 准备好
		case TelephonyManager.SIM_STATE_READY:
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			break;
		default:
			break;
		}
		return isValiable;
	}

	/**
	 * Unregisters and drops the client; init() must run again before another WeChat send on this
	 * object.
	 */
	protected void unit() {
		mIWXAPI.unregisterApp();
		mIWXAPI = null;
	}

	public static class Util {

		public static void sendSms(Context context, final String phoneNumber, String content) {

			Uri uri = null;
			// A null or empty number gives "smsto:" with no recipient, while "123" gives
			// "smsto:123".
			if (TextUtils.isEmpty(phoneNumber))
				uri = Uri.parse("smsto:");
			else
				uri = Uri.parse("smsto:" + phoneNumber);

			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", content);
			context.startActivity(it);

		}

	}

}

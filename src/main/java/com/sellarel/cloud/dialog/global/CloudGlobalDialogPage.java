/*
 * Inflates the dialog_global layout once per page and returns it from getView. Builder reaches
 * into that same view to set the title, content and confirm click, so its changes show on the view
 * the dialog displays.
 */
package com.sellarel.cloud.dialog.global;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.dialog.DialogPage;
import com.sellarel.mcloud.kidney.R;

/**
 * 全局对话框页面：标题、内容与确定按钮。
 */
public class CloudGlobalDialogPage extends DialogPage {

	private View view;

	public CloudGlobalDialogPage(Context context) {
		super(context);
		view = View.inflate(context, R.layout.dialog_global, null);
	}

	@Override
	public View getView() {
		return view;
	}

	/**
	 * Empty, since the content is set through Builder rather than loaded here.
	 */
	@Override
	public void prepareData() {
	}

	/**
	 * 每个设置直接作用于所包装的页面。
	 */
	public static class Builder {

		private CloudGlobalDialogPage page;

		public Builder(CloudGlobalDialogPage page) {
			this.page = page;
		}

		public Builder setTitle(String title) {
			((TextView) page.view.findViewById(R.id.tv_title)).setText(title);
			return this;
		}

		public Builder setContent(String content) {
			((TextView) page.view.findViewById(R.id.tv_content)).setText(content);
			return this;
		}

		public Builder setOnPositiveButton(View.OnClickListener listener) {
			page.view.findViewById(R.id.btn_confirm).setOnClickListener(listener);
			return this;
		}
	}
}

/*
 * Lets the user pick a report type for an image passed in by the caller, then upload it. onCreate
 * reads the Attachment and Account extras, previews the image, registers on the EventBus and fills
 * a four-column grid with the check factors. Tapping the right text starts an upload whose file
 * name is remembered in uploadPath. onEventMainThread waits for the EventUpload with that name; on
 * success it records the report, asks the server for new items and returns the uploaded Attachment
 * to the caller with RESULT_OK.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.ViewUtils;
import com.sellarel.cloud.archive.adapter.FactorAdapter;
import com.sellarel.cloud.archive.controller.CheckListAddController;
import com.sellarel.cloud.archive.factor.CheckFactorManager;
import com.sellarel.cloud.archive.factor.bean.CheckFactor;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.ActivitySelectUpBinding;
import com.sellarel.mcloud.upload.UpLoadHelper;
import com.sellarel.mcloud.upload.EventUpload;
import com.sellarel.mcloud.util.FileNameUtil;
import com.sellarel.profile.R;
import com.sellarel.subscribe.bean.Attachment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

public class CheckSelectUpActivity extends BaseActivity implements
		View.OnClickListener {

	ActivitySelectUpBinding binding;
	Attachment attachment;
	FactorAdapter adapter;
	private Account account;
	CustomDialogProgress progressDialog = null;
	/**
	 * Null until an upload starts; while it is null, onEventMainThread ignores every event.
	 */
	String uploadPath = null;

	private void initViews() {
		binding.actionBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
		binding.actionBar.actionbarLeft.setOnClickListener(this);
		binding.actionBar.actionbarRightTxt.setText("完成");
		binding.actionBar.actionbarRightTxt.setOnClickListener(this);
		binding.actionBar.actionbarRight.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this,
				com.sellarel.mcloud.kidney.R.layout.activity_select_up_activity);
		initViews();
		attachment = (Attachment) getIntent().getSerializableExtra(
				"Attachment");
		account = (Account) getIntent().getSerializableExtra(
				Account.TAG);
		ViewUtils.loadImage(attachment.getLocalUri(), binding.preview);

		EventBus.getDefault().register(this);

		initAdapter();
	}

	@Override
	protected void onDestroy() {
		// Unregistering balances the register in onCreate, so the bus stops calling this activity
		// once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(EventUpload event) {
		// Events for other files arrive on the same bus, so only the event whose file name equals
		// the name built in onClick is handled.
		if (null != uploadPath && TextUtils.equals(uploadPath, event.fileName)) {
			// The dialog is closed for any matching event, whether or not the upload succeeded.
			progressDialog.finishProgress();
			// State 2 takes the success branch; any other state shows a failure toast and leaves
			// the screen open.
			if (event.uploadState == 2) {
				Calendar now = Calendar.getInstance();
				List<String> uploadFiles = new ArrayList<String>();
				CheckFactor factor = adapter.getSelected();
				CheckListAddController.createCheckListByValue(
						uploadFiles,
						event.remotePath,
						"",
						now.getTime(),
						factor.getType());

				CheckListProxy
						.getInstance()
						.getCheckModule()
						.getCacheControllerImpl()
						.getNewItemsFromServer(null, null, null);


				// Clearing the name makes any further events for the same file fall through the
				// guard above.
				uploadPath = null;

				// The returned Attachment carries the local path, remote url and file name from the
				// event.
				Attachment uploadResult = new Attachment();
				uploadResult.setLocalUri(event.localPath);
				uploadResult.setRemoteUri(event.remotePath);
				uploadResult.setFileName(event.fileName);

				Intent intent = new Intent();
				intent.putExtra("Attachment", uploadResult);
				setResult(Activity.RESULT_OK, intent);
				finish();

			} else {
				ToastUtil.show(this, "图片上传失败");
			}
		}
	}

	private void initAdapter() {
		List<CheckFactor> factors = CheckFactorManager.getInstance().getCheckFactors();
		adapter = new FactorAdapter(factors);
		binding.recyclerView.setAdapter(adapter);
		binding.recyclerView.setLayoutManager(new GridLayoutManager(this,
				4));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case com.sellarel.subscribe.R.id.actionbar_right_txt:
			CheckFactor factor = adapter.getSelected();
			if (null == factor) {
				ToastUtil.show(this,
						"请选择一项报告单类型");
			} else {
				// The remote file name is built from the account id, the fixed "check" category,
				// the selected factor type and the "jpg" extension. The same string later
				// identifies the matching upload event.
				uploadPath = FileNameUtil.getFileName(account.getId(),
						"check", factor.getType(), "jpg");
				progressDialog = new CustomDialogProgress(this,
						"图片上传中");
				// Completion is not returned here; the activity waits for an EventUpload carrying
				// uploadPath.
				UpLoadHelper.saveUploadRecord(account, attachment.getLocalUri(),
						uploadPath);
				progressDialog.startProgress();
			}
			break;
		}
	}

}

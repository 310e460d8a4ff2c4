/*
 * Shows pathology entries of one type from the shared cache controller and adds new entries from a
 * picture. onCreateView reads the type from the arguments, binds the adapter to the controller's
 * cache and registers it as an observer; onDestroyView unregisters it. onStart resets the
 * controller's page for the type. A picture that comes back through onActivityResult creates an
 * entry dated now, resets the page and asks the server for new items.
 */
package com.sellarel.cloud.archive;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.adapter.PathologyAdapter;
import com.sellarel.cloud.archive.controller.CheckListAddController;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;

import java.util.Date;

/**
 * 病理单（value_type为"BINGLI"，或newInstance给出的类型）：按日期列出，添加时拍照或选图，存为一张病理单并同步。
 */
public class PathologyFragment extends BaseFragment {

	private static final String CHECK_TYPE = "check_type";
	private String type;
	private CheckListController controller;
	private PathologyAdapter adapter;

	public static PathologyFragment newInstance() {
		return newInstance("BINGLI");
	}

	public static PathologyFragment newInstance(String checkType) {
		PathologyFragment fragment = new PathologyFragment();
		Bundle args = new Bundle();
		// A null type falls back to "BINGLI", the same default that is used when the arguments are
		// missing.
		args.putString(CHECK_TYPE, checkType == null ? "BINGLI" : checkType);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pathology, container, false);
		// These defaults cover a fragment that was made without newInstance.
		type = getArguments() == null ? "BINGLI" : getArguments().getString(CHECK_TYPE, "BINGLI");
		controller = CheckListProxy.getInstance().getCheckModule().getCacheControllerImpl();
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_pathology);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		adapter = new PathologyAdapter(getActivity());
		adapter.setContent(controller.getCache(), type, view.findViewById(R.id.fl_no_data));
		// The adapter observes the controller so that cache changes redraw the list. It must be
		// removed in onDestroyView, or the controller keeps a reference to a view that is gone.
		controller.addObserver(adapter);
		recyclerView.setAdapter(adapter);
		view.findViewById(R.id.tv_add_check_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing this fragment sends the camera or gallery result to this
				// onActivityResult rather than to the activity's.
				CheckListContainerActivity.choosePicture(getActivity(), PathologyFragment.this);
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		controller.resetPage(type);
	}

	@Override
	public void onDestroyView() {
		controller.deleteObserver(adapter);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picture = CheckListContainerActivity.obtainPicture(getActivity(), requestCode, resultCode, data);
		if (picture != null) {
			CheckListAddController.createBINGLI(picture, new Date());
			controller.resetPage(type);
			controller.getNewItemsFromServer(null, null, null);
		}
	}
}

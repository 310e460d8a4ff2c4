/*
 * Shows the reference value, clinical meaning, result analysis and suggestion for one of eleven
 * urinalysis items, with the item name as the action-bar title. onAttach loads five string arrays
 * from the kidney module's resources. onCreate reads the item index from the arguments and picks
 * one string for each field, using index mappings written out per item. onCreateView then puts
 * four of those strings into TextViews, and initActionBar uses the fifth as the title. The
 * framework calls onAttach, then onCreate, then onCreateView, which is the order these steps need.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.profile.R;

/**
 * 尿分析--临床意义-单项
 */
public class UrineAnalysisSingleClinicalSenseFragment extends BaseFragment implements
		View.OnClickListener {
	
	private MeasureDataActivity mdActivity;
	
	private View mRootView = null;
	
	/**
	 * Read from the "which" argument in onCreate; valid cases are 0 to 10.
	 */
	private int which; // 从哪个item进入
	
	/**
	 * Loaded in onAttach. Indexes into these arrays do not line up from one array to the next; see
	 * onCreate.
	 */
	private String[] actionBarTitles; // actionBar标题
	private String[] referenceValues; // 参考值
	private String[] clinicalSenses; // 临床意义
	private String[] resultAnalysises; // 结果分析
	private String[] suggests; // 建议
	
	/**
	 * Chosen in onCreate. They stay null when which is outside 0 to 10, and a TextView shows null
	 * as empty text.
	 */
	private String actionBarTitle;
	private String referenceValue;
	private String clinicalSense;
	private String resultAnalysis;
	private String suggest;
	
	private TextView tvURANReferenceValue = null;
	private TextView tvURANClinicalSense = null;
	private TextView tvURANResultAnalysis = null;
	private TextView tvURANSuggest = null;
	
	/**
	 * Which of the eleven items (0–10) to show; it is kept in the arguments, which the system hands
	 * back when it makes the fragment again with the constructor below.
	 */
	public UrineAnalysisSingleClinicalSenseFragment(int position) {
		super();
		Bundle args = new Bundle();
		args.putInt("which", position);
		setArguments(args);
	}

	/**
	 * Without arguments, getArguments() in onCreate returns null and throws NullPointerException.
	 */
	public UrineAnalysisSingleClinicalSenseFragment() {
		super();
	}
	
	@Override
	protected void initActionBar() {
		ActionBar actionBar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams lap = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarLayout = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_title);
		title.setText(actionBarTitle);

		ImageButton lbButton = (ImageButton) actionBarLayout
				.findViewById(R.id.actionbar_left);
		// Image from the kidney module; unlike the list screen, no padding is set.
		lbButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.home_tab_left);
		lbButton.setOnClickListener(this);
		actionBar.setCustomView(actionBarLayout, lap);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Unqualified R in this file is com.sellarel.profile.R, so the kidney module's resources
		// are named in full.
		mRootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_uran_single_clinical_sense, container, false);
		tvURANReferenceValue = (TextView) mRootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_uran_reference_value);
		// The four strings were set in onCreate, which runs before this method.
		tvURANReferenceValue.setText(referenceValue);
		
		tvURANClinicalSense = (TextView) mRootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_uran_clinical_sense);
		tvURANClinicalSense.setText(clinicalSense);
		
		tvURANResultAnalysis = (TextView) mRootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_uran_result_analysis);
		tvURANResultAnalysis.setText(resultAnalysis);
		
		tvURANSuggest = (TextView) mRootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_uran_suggest);
		tvURANSuggest.setText(suggest);
		
		return mRootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arrays are already loaded because onAttach runs before onCreate.
		which = getArguments().getInt("which");
		// 各资源数组的下标并不一一对应，按项目分别取值
		switch (which) {
		case 0:
			actionBarTitle = actionBarTitles[0];
			referenceValue = referenceValues[0];
			clinicalSense = clinicalSenses[0];
			resultAnalysis = resultAnalysises[0];
			suggest = suggests[0];
			break;
		case 1:
			actionBarTitle = actionBarTitles[1];
			// Every item except 3 and 8 uses the first reference value.
			referenceValue = referenceValues[0];
			clinicalSense = clinicalSenses[1];
			resultAnalysis = resultAnalysises[1];
			suggest = suggests[1];
			break;
		case 2:
			actionBarTitle = actionBarTitles[2];
			referenceValue = referenceValues[0];
			clinicalSense = clinicalSenses[2];
			resultAnalysis = resultAnalysises[2];
			suggest = suggests[2];
			break;
		// Item 3 takes reference value 1 and joins clinical senses 3 and 4 and result analyses 3
		// and 4 with ";". From item 4 on, clinicalSenses is read at index item + 1, so item 4
		// reads index 5.
		case 3:
			actionBarTitle = actionBarTitles[3];
			referenceValue = referenceValues[1];
			clinicalSense = clinicalSenses[3] + ";" + clinicalSenses[4];
			resultAnalysis = resultAnalysises[3] + ";" + resultAnalysises[4];
			suggest = suggests[3];
			break;
		case 4:
			actionBarTitle = actionBarTitles[4];
			referenceValue = referenceValues[0];
			clinicalSense = clinicalSenses[5];
			resultAnalysis = resultAnalysises[5];
			suggest = suggests[4];
			break;
		case 5:
			actionBarTitle = actionBarTitles[5];
			referenceValue = referenceValues[0];
			clinicalSense = clinicalSenses[6];
			resultAnalysis = resultAnalysises[6];
			suggest = suggests[5];
			break;
		case 6:
			actionBarTitle = actionBarTitles[6];
			referenceValue = referenceValues[0];
			clinicalSense = clinicalSenses[7];
			resultAnalysis = resultAnalysises[7];
			suggest = suggests[6];
			break;
		case 7:
			actionBarTitle = actionBarTitles[7];
			referenceValue = referenceValues[0];
			clinicalSense = clinicalSenses[8];
			resultAnalysis = resultAnalysises[8];
			suggest = suggests[7];
			break;
		// Item 8 takes reference value 2 and joins result analyses 9 and 10. Items 9 and 10
		// therefore read resultAnalysises at item + 2, so item 10 reads index 12. Titles and
		// suggestions use the item index directly.
		case 8:
			actionBarTitle = actionBarTitles[8];
			referenceValue = referenceValues[2];
			clinicalSense = clinicalSenses[9];
			resultAnalysis = resultAnalysises[9] + ";" + resultAnalysises[10];
			suggest = suggests[8];
			break;
		case 9:
			actionBarTitle = actionBarTitles[9];
			referenceValue = referenceValues[0];
			clinicalSense = clinicalSenses[10];
			resultAnalysis = resultAnalysises[11];
			suggest = suggests[9];
			break;
		case 10:
			actionBarTitle = actionBarTitles[10];
			referenceValue = referenceValues[0];
			clinicalSense = clinicalSenses[11];
			resultAnalysis = resultAnalysises[12];
			suggest = suggests[10];
			break;

		// Any other value leaves all five strings null.
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdActivity = (MeasureDataActivity) activity;
		// getResources needs an attached activity, so the arrays are loaded here rather than in a
		// constructor.
		actionBarTitles = activity.getResources().getStringArray(com.sellarel.mcloud.kidney.R.array.uran_clinical_sense);
		referenceValues = activity.getResources().getStringArray(com.sellarel.mcloud.kidney.R.array.uran_clinical_sense_reference_value);
		clinicalSenses = activity.getResources().getStringArray(com.sellarel.mcloud.kidney.R.array.uran_clinical_sense_text);
		resultAnalysises = activity.getResources().getStringArray(com.sellarel.mcloud.kidney.R.array.uran_clinical_sense_result_analysis);
		suggests = activity.getResources().getStringArray(com.sellarel.mcloud.kidney.R.array.uran_clinical_sense_suggest);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Unqualified R is com.sellarel.profile.R, the same module as the action-bar layout
		// inflated in initActionBar.
		case R.id.actionbar_left:
			// fragment出栈
			mdActivity.popBackStack();
			break;

		default:
			break;
		}
	}

}

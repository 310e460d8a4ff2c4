/*
 * Shows the details of one weight measurement. On attach it loads the entity for measureUid
 * through the controller and keeps its factor-item list; onCreateView binds the views, and
 * onActivityCreated fills them. The header shows weight, BMI, time, a state icon and readme tags,
 * and a grid lists body factors. Tapping a grid cell or the BMI area redraws one shared detail
 * panel: name, value, unit, state, description and a GradientView scale whose bounds depend on the
 * profile's gender, age, height or weight. The action bar gives back and, for the user's own
 * results only, a share action.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.util.PregantUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.AbstractMeasureResultDetailFragment;
import com.sellarel.cloud.measure.weight.adapter.WeightItemAdapter;
import com.sellarel.cloud.measure.weight.chart.GradientView;
import com.sellarel.cloud.measure.weight.controller.WeightResultDitalController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

/**
 * 体重结果明细界面
 */
public class WeightResultDetailsFragment extends AbstractMeasureResultDetailFragment implements View.OnClickListener, PropertyChangeListener {

	private RelativeLayout rlMoreData;
	/** 测量时间控件 */
	private TextView tvShowTime;
	private WeightEntity entity;
	private TextView   tvResult;

	private TagView tagView;

	private ImageView ivState;
	/** 结果列表 */
	private GridView gvResult;

	private TextView tvBMI, tvReadMe;
	WeightItemAdapter adapter;
	/**
	 * Same factor list the grid shows; index 0 is the entry fillItemBMI reads, so grid position p
	 * is read from entry p+1.
	 */
	List<WeightEntity.FactorItem> list;
	GradientView gvItemState;
	TextView	 tvItemName, tvItemValue, tvItemUnit, tvItemState, tvItemDes;
	/**
	 * Description strings indexed by grid position 0–5, in the same order as the switch cases in
	 * the item click handler.
	 */
	int[]		 desResId   = new int[] { R.string.weight_body_fat, R.string.weight_muscle_content, R.string.weight_body_water, R.string.weight_visceral_fat, R.string.weight_bone_content, R.string.weight_bmr };
	/** 控制器 */
	private WeightResultDitalController controller;
	private WeightModule				moudle;

	private RelativeLayout rlWeightBmi;
	ScrollView			   sl;

	private String[] stateBMI	   = WeightEntity.stateBMI;
	private String[] stateBodyFat  = WeightEntity.stateBodyFat;
	private String[] stateBodyWater= WeightEntity.stateBodyWater;
	private String[] stateVFat	   = WeightEntity.stateVFat;
    private String[] stateMuContent= WeightEntity.stateMuContent;
	private String[] stateBoneContent=WeightEntity.stateBoneContent;
	/**
	 * A single label, so the BMR scale in case 5 has one band.
	 */
	String[] stateBMR =new String[] { "正常" };
	
	LinearLayout  llItemDeclare;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		controller = new WeightResultDitalController();
		moudle = (WeightModule)CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.WEIGHT);
		// Runs before onCreateView, so entity and list are set before any view code reads them.
		entity = controller.getWeightValue(measureUid);
		list=entity.getShowFactorItemList();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weight_result_detail, container, false);
		// A missing record ID is passed as -1.
		mdActivity.loadRecommendationArticle("weight", entity.getRecordID() == null ? -1L : (entity.getRecordID())
				.intValue());
		initView(view);
		initListener(view);
		return view;
	}


	@Override
	protected void initActionBar() {
		ActionBar actionBar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		ImageButton ibLeft, ibRight;
		ibLeft = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_left);
		ibLeft.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		ibLeft.setOnClickListener(this);

		// 对于别人的测量结果不能分享，所以这里做此处理。
		if (!mdActivity.isOtherResultDetails()) {
			ibRight = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_right);
			ibRight.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
			ibRight.setOnClickListener(this);
		}

		TextView tvTitle = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
		tvTitle.setText(getString(R.string.result_details_title));
		actionBar.setCustomView(view, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar and its insets set to 0, so the custom bar
		// spans the full width.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	private void initView(View rootView) {
		tvResult = (TextView) rootView.findViewById(R.id.tv_weight);
		tvBMI = (TextView) rootView.findViewById(R.id.tv_bmi);
		gvResult = (GridView) rootView.findViewById(R.id.gv_result);
		tvShowTime = (TextView) rootView.findViewById(R.id.tv_show_time);
		ivState = (ImageView) rootView.findViewById(R.id.iv_weight_state);

		rlWeightBmi = (RelativeLayout) rootView.findViewById(R.id.rl_weight_bmi);
		rlMoreData = (RelativeLayout) rootView.findViewById(R.id.layout_more_data);
		
		llItemDeclare = (LinearLayout) rootView.findViewById(R.id.ll_item_declare);
		tvItemName = (TextView) rootView.findViewById(R.id.tv_item_name);
		tvItemValue = (TextView) rootView.findViewById(R.id.tv_item_value);
		tvItemUnit = (TextView) rootView.findViewById(R.id.tv_item_unit);
		tvItemState = (TextView) rootView.findViewById(R.id.tv_item_state);
		gvItemState = (GradientView) rootView.findViewById(R.id.gv_item_state);
		tvItemDes = (TextView) rootView.findViewById(R.id.tv_item_des);
		
		long showTime = entity.getMeasureTime();
		tvShowTime.setText(TimeUtils.getYearToSecond(showTime));
		
		tvReadMe = (TextView) rootView.findViewById(R.id.tv_result_details_readme);
		ivState.setImageResource(moudle.getRecordStateResourceId(entity.getAbnormal()));
		tagView = (TagView) rootView.findViewById(R.id.tagv_weight);

		sl = (ScrollView) rootView.findViewById(R.id.sl_content);
		// Posted so the scroll runs after layout; scrolling during initView could act before the
		// content has a height.
		sl.post(new Runnable() {
			@Override
			public void run() {
				sl.smoothScrollTo(0, 0);
			}
		});
		rlMoreData.setVisibility(View.GONE);
	}

	private void initListener(View rootView) {
		rlWeightBmi.setOnClickListener(this);
	}



	private void fillViewData() {
		if (entity != null) {
			String showReadMe = entity.getReadme();
			// Tags are added only when a readme exists; tvReadMe is hidden either way.
			if (!TextUtils.isEmpty(showReadMe) && !showReadMe.equals("")) {
				addTagHandle(showReadMe);
			}
			tvReadMe.setVisibility(View.GONE);
			tvResult.setText("" + entity.getWeight());
			
			// BMI goes through a string and a parse, so an unparseable value (for example "null"
			// from a null BMI) becomes 0 and shows "—", as does any value of 0 or less.
			String bmi=entity.getBMI() + "";
			
			float b;
			try {
				b = Float.valueOf(bmi).floatValue();
			}catch(Exception e) {
				b = 0;
			}
			if(b<=0)
				tvBMI.setText("—");
			else
				tvBMI.setText(bmi);
			fillBodyData();
			fillItemBMI();
		}

	}

	private void addTagHandle(String remarks) {
		if (remarks == null || TextUtils.isEmpty(remarks)) {
			return;
		}

		// A space-separated readme becomes one tag per piece; otherwise the whole text is one
		// non-checkable tag.
		if (remarks.contains(" ")) {
			String[] testStrOfVector = remarks.split(" ");
			tagView.addTags(testStrOfVector, false);
		} else {
			Tag t = new Tag(0, remarks);
			t.checkable = false;
			tagView.addTag(t);
		}
	}
	/**
	 * 身高的平方（米）。bmi 无效时用资料中的身高，身高也无效时默认用165厘米计算
	 */
	private Float getTallSq(Float w,Float bmi) {
		// Example: weight 70 and BMI 24.22 give about 2.89 m². With no valid BMI, a profile height
		// of 170 gives 1.7² = 2.89, and a height of 0 or less gives 1.65² = 2.7225.
		Float t;
		if(bmi==null || bmi<=0) {
			Float h = Float.valueOf(cp.getHeight());
			if(h<=0) {
				t = Float.valueOf("165") / 100;
				return t * t;
			}else {
				t = h / 100;
				return t * t;
			}
		}else {
			// BMI = weight / height², so weight / BMI is the height squared in m².
			Float tallSq = w/bmi;
			return  tallSq;
		}
	}
	
	private void fillBodyData() {
		adapter = new WeightItemAdapter(getActivity());
		adapter.setContent(entity.getShowFactorItemList());
		gvResult.setAdapter(adapter);
		gvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				// The detail panel is filled only while llItemDeclare is visible; otherwise taps
				// do nothing.
				if(llItemDeclare.getVisibility()==View.VISIBLE) {
					gvItemState.setVisibility(View.VISIBLE);
					WeightEntity.FactorItem fi = list.get(position+1);
					tvItemName.setText(fi.cname);
					if(fi.value.floatValue()<=0) {
						tvItemValue.setText("—");
						tvItemState.setVisibility(View.INVISIBLE);
					} else {
						tvItemValue.setText(fi.value+"");
						tvItemState.setVisibility(View.VISIBLE);
					}
					tvItemUnit.setText(fi.unit);
					// desResId is read by grid position, while the factor item comes from position
					// + 1.
					tvItemDes.setText(desResId[position]);
					tvItemState.setBackgroundResource(WeightModule.getWeightItemStateRId(fi.state,fi.name));
					
					// The last grid cell gets no state background.
					if(adapter.getCount()==position+1) {
						tvItemState.setBackgroundResource(0);
					}
					
					tvItemState.setText(fi.cstate);
					switch (position) {
					case 0:
						fillItemBodyFat(position);
						break;
					case 1:
						fillItemMuscleContent(position);
						break;
					case 2:
						fillItemBodyWater(position);
						break;
					case 3:
						fillItemVFat(position);
						break;
					case 4:
						fillItemBoneContent(position);
						break;
					case 5:
						// The BMR scale runs from 0 to twice the value, so the marker sits in the
						// middle; its state text is then cleared.
						gvItemState.setArgs(stateBMR, new float[]{0f,2*fi.value}, "", new float[]{0f,1f});
						gvItemState.setValue(fi.value.floatValue());
						fillItemBMR(position);
						tvItemState.setText("");
						break;
					}
					// Runs after every case, so the marker is always set from the tapped item's
					// value, even where a case already set it.
					gvItemState.setValue(fi.value.floatValue());
				}
			}
		});
	}
	/**
	 * BMI位于列表第0个位置
	 */
	private void fillItemBMI() {
		if(llItemDeclare.getVisibility()==View.VISIBLE) {
			tvItemState.setVisibility(View.VISIBLE);
		WeightEntity.FactorItem fi = list.get(0);
		
		gvItemState.setVisibility(View.VISIBLE);
		
		tvItemName.setText("体重");
		tvItemValue.setText(entity.getWeight()+"");
		tvItemUnit.setText("kg");
		tvItemDes.setText(R.string.weight_bmi);
		
		// The state text comes from the entity's overall abnormal flag rather than the item's own
		// state. It is replaced by 2 only when the two differ and the flag is 0 or less.
		int state = entity.getAbnormal();
		if(fi.state.intValue() != state) {
			if(state<=0) {
				state=2;
			}
			tvItemState.setText(WeightModule.getState2String(state));
		}
		else 
			tvItemState.setText(WeightModule.getState2String(state));
		
		tvItemState.setBackgroundResource(WeightModule.getWeightItemStateRId(state,null));
		
		Float sq= getTallSq(entity.getWeight(), entity.getBMI());
		// Weight bounds are BMI 18.5, 24 and 28 times height², each rounded to one decimal.
		// Example: height² 2.89 gives 53.465 → 53.5, 69.36 → 69.4 and 80.92 → 80.9 kg.
		gvItemState.setArgs(stateBMI, new float[]{0f,Math.round((18.5f*sq)*10f)/10f,Math.round((24f*sq)*10f)/10f,Math.round((28*sq)*10f)/10f}, "kg", new float[]{0f,0.25f,0.5f,0.75f,1f});
		gvItemState.setValue(entity.getWeight());
		}
	}

	
	
	final void fillItemBodyFat(int position) {
		gvItemState.setArgs(stateBodyFat, getBodyFatGrade(), "%", new float[]{0f,0.2f,0.4f,0.6f,0.8f,1f});
	}

	final void fillItemMuscleContent(int position) {
		gvItemState.setArgs(stateMuContent, getMCGrade(), "kg", new float[]{0f,0.33333334f,0.66666667f,1f});
	}
	
	final void fillItemBodyWater(int position) {
		gvItemState.setArgs(stateBodyWater, getBodyWaterGrade(), "%", new float[]{0f,0.33333334f,0.66666667f,1f});
	}
	
	final void fillItemVFat(int position) {
		gvItemState.setArgs(stateVFat, getVFatGrade(), "", new float[]{0f,0.33333334f,0.66666667f,1f});
	}

	final void fillItemBoneContent(int position) {
		gvItemState.setArgs(stateBoneContent, getBonGender(), "kg", new float[]{0f,0.33333334f,0.66666667f,1f});
	}

	final void fillItemBMR(int position) {
		
	}
	/**
	 * 脂肪率，按性别和年龄分级
	 */
	private float[] getBodyFatGrade() {
		boolean gender = cp.getGender();
		// Whole years, so the age goes up only once this year's birthday has come.
		int age = (int) TimeUtils.getGapYearByBirthday(PregantUtil.paseDate(cp.getBirthday()).getTime());
		// The true branch uses the lower threshold set. Both branches split age into three bands:
		// up to 39, 40–59, and 60 or more.
		if (gender) {
			if (age <= 39) {
				return new float[] { 0, 10, 16, 21, 26, 45 };
			}
			if (age <= 59) {
				return new float[] { 0, 11, 17, 22, 27, 45 };
			} else {
				return new float[] { 0, 13, 19, 24, 27, 45 };
			}
		} else {
			if (age <= 39) {
				return new float[] { 0, 20, 27, 34, 39, 45 };
			}
			if (age <= 59) {
				return new float[] { 0, 21, 28, 35, 40, 45 };
			} else {
				return new float[] { 0, 22, 29, 36, 41, 45 };
			}
		}
	}

	// 体水分
	private float[] getBodyWaterGrade() {
		boolean gender = cp.getGender();
		if (gender)
			return new float[] { 0, 55, 65 };
		return new float[] { 0, 45, 60 };
	}

	// 肌肉含量
	private float[] getMCGrade() {
		// Height in cm comes back from height²: for example, 2.89 → 1.7 m → 170, which falls in
		// the "≤ 170" band when gender is true.
		int tall = (int) Math.round(Math.sqrt(getTallSq(entity.getWeight(), entity.getBMI())) * 100);

		boolean gender = cp.getGender();
		if (gender) {
			if (tall < 160) {
				return new float[] { 0, 38.5f, 46.5f };
			}
			if (tall <= 170) {
				return new float[] { 0, 44, 52.4f };
			}
			return new float[] { 0, 49.4f, 59.4f };
		} else {
			if (tall < 150) {
				return new float[] { 0, 29.1f, 34.7f };
			}
			if (tall <= 160) {
				return new float[] { 0, 32.9f, 37.5f };
			}
			return new float[] { 0, 36.5f, 42.5f };
		}
	}

	private float[] getVFatGrade() {

		return new float[] { 0, 9, 14 };
	}

	// 体重获取骨含量
	private float[] getBonGender() {
		boolean gender = cp.getGender();
		float weight = entity.getWeight();
		// Bands by measured weight: below 60, 60–75 and above 75 when gender is true; below 45,
		// 45–60 and above 60 otherwise.
		if (gender) {
			if (weight < 60f) {
				return new float[] { 0, 2.0f, 3.0f };
			}
			if (weight <= 75) {
				return new float[] { 0, 2.4f, 3.4f };
			}
			return new float[] { 0, 2.7f, 3.7f };
		} else {
			if (weight < 45) {
				return new float[] { 0, 1.5f, 2.1f };
			}
			if (weight <= 60) {
				return new float[] { 0, 1.9f, 2.5f };
			}
			return new float[] { 0, 2.2f, 2.8f };
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fillViewData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			mdActivity.popBackStack();
			break;
		case com.sellarel.profile.R.id.actionbar_right:
			doShare();
			break;
		// A tap on the BMI area shows the BMI/weight detail again after a grid item replaced it.
		case R.id.rl_weight_bmi:
			fillItemBMI();
			break;
		default:
			break;
		}
	}

	private void doShare() {
		if (isValid(entity)) {
			// 这里重新查询一次数据库。
			String uid = entity.getMeasureUID();
			// The module is obtained for the current account, and the entity is reloaded from its
			// cache by measure UID, so the share uses the stored record rather than the one held
			// here.
			WeightModule module = (WeightModule) CloudMeasureModuleCentreRoot.getInstance().create(AccountProxy.getInstance().getCurrentAccount(), WeightModule.class.getCanonicalName(), true);
			WeightEntity entity1 = module.getCacheController().getMeasureEntity(uid);
			HashMap<String, WeightEntity> data = new HashMap<String, WeightEntity>();
			// The controller receives the entity keyed by the WeightEntity class name.
			data.put(WeightEntity.class.getName(), entity1);
			controller.doShare(getActivity(), data, new ITaskCallback() {
				@Override
				public void onComplete(int errorNo, Object data) {
					// The callback may arrive after the fragment has left its activity, so the
					// error dialog is shown only while the activity is present and not finishing.
					if (getActivity() != null && !getActivity().isFinishing()) {
						ErrorDialogUtil.showErrorDialog(getActivity(), 13, errorNo, true);
					}

				}
			});
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}
}

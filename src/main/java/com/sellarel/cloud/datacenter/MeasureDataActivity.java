/*
 * Hosts a module's measuring data screens in one content frame, with an optional recommendation
 * frame below it. onCreate picks the first screen from the intent only on a fresh start. Later
 * screens go on the back stack through presentFragment. Both forward and back moves remove the
 * recommendation first, so articles loaded for one detail go away when that detail is left. The
 * boolean fields are plain flags that hosted screens set and read.
 */
package com.sellarel.cloud.datacenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.measure.CommonResultDetailRecommendationFragment;
import com.sellarel.cloud.measure.MeasureHelper;
import com.sellarel.cloud.measure.urinalysis.UrineAnalysisClinicalSenseListFragment;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.R;

/**
 * Hosts a module's data centre (Type.DATA_CENTER) or one record's detail (Type.SINGLE_DETAIL, also opened
 * with the extras "type" and "measureUid"), and the screens they present on a back stack; a
 * detail's recommended articles show below it.
 */
public class MeasureDataActivity extends BaseActivity {

    private static final String KEY_FLAG = "key_flag", KEY_MODULE_ID = "key_module_id", KEY_UID = "key_uid",
            KEY_FROM_HISTORY = "key_from_history";

    /**
     * clickFromHistoryFragment starts from the intent extra. The other two start false and change
     * only through their setters.
     */
    private boolean clickFromHistoryFragment, otherResultDetails, resultDetailValid;

    public static void callMe(Context context, int flag, CloudMeasureModule<?> module) {
        callMe(context, flag, null, false, module);
    }

    public static void callMe(Context context, int flag, String uid, CloudMeasureModule<?> module) {
        callMe(context, flag, uid, false, module);
    }

    /**
     * @param fromHistory true when opened from within a data centre, whose "more data" the detail
     *                    then leaves out
     */
    public static void callMe(Context context, int flag, String uid, boolean fromHistory, CloudMeasureModule<?> module) {
        // Only the module's ID goes into the intent. obtainFragment looks the module up again
        // through the device with that ID.
        context.startActivity(new Intent(context, MeasureDataActivity.class).putExtra(KEY_FLAG, flag)
                .putExtra(KEY_MODULE_ID, module.getModuleID()).putExtra(KEY_UID, uid).putExtra(KEY_FROM_HISTORY, fromHistory));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_data);
        // the ECG data centre asks the recorder for its records through the measuring service
        MeasureHelper.init(this);
        clickFromHistoryFragment = getIntent().getBooleanExtra(KEY_FROM_HISTORY, false);
        // On a restart the fragment manager restores the screens itself, so adding the first one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = obtainFragment(getIntent());
            // An intent that matches no screen, such as a flag other than the two types, closes
            // the activity at once.
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_measure_data_content, fragment).commit();
        }
    }

    private static Fragment obtainFragment(Intent intent) {
        String type = intent.getStringExtra("type");
        // The "type" extra takes precedence. When it is present, the module is found by that type,
        // and KEY_FLAG and KEY_MODULE_ID are not read.
        if (type != null) {
            return ModuleProxy.findModule(type).obtainSingleDetail(intent.getStringExtra("measureUid"));
        }
        CloudMeasureModule<?> module = CloudMeasureModuleCentreRoot.getInstance()
                .obtainCurrent(MCloudDevice.Util.findDevice(intent.getStringExtra(KEY_MODULE_ID)));
        // Example: flag Type.SINGLE_DETAIL with uid "u1" opens that record's detail, while
        // Type.DATA_CENTER opens the data centre and ignores the uid. A missing flag reads as 0.
        if (intent.getIntExtra(KEY_FLAG, 0) == Type.SINGLE_DETAIL) {
            return module.obtainSingleDetail(intent.getStringExtra(KEY_UID));
        }
        return intent.getIntExtra(KEY_FLAG, 0) == Type.DATA_CENTER ? module.obtainDataCenter() : null;
    }

    public void presentFragment(Fragment fragment) {
        removeRecommendation();
        // commitAllowingStateLoss lets a screen be presented even after state is saved, but that
        // step is lost if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_measure_data_content, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Back to the screen before, or out when there is none.
     */
    public void popBackStack() {
        // With nothing on the back stack, the current screen is the first one from onCreate, so
        // going back leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        removeRecommendation();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Back always goes through popBackStack, so the recommendation is removed on the way.
        popBackStack();
    }

    public void toSingleDetailFragment(AbstractController<?> controller, String measureUID, int fragmentType) {
        // The fragment reads its record from the "measureUID" argument. setArguments replaces any
        // bundle the controller gave it.
        Fragment fragment = controller.getFragment(fragmentType, false);
        Bundle args = new Bundle();
        args.putString("measureUID", measureUID);
        fragment.setArguments(args);
        presentFragment(fragment);
    }

    public void gotoURANClinicalSenseFragment() {
        presentFragment(new UrineAnalysisClinicalSenseListFragment());
    }

    /**
     * Shows the articles recommended for a record below its detail, until the detail is left.
     */
    public void loadRecommendationArticle(String type, long recordId) {
        Bundle args = new Bundle();
        args.putString(CommonResultDetailRecommendationFragment.KEY_MEASURE_TYPE, type);
        args.putLong(CommonResultDetailRecommendationFragment.KEY_RECORD_ID, recordId);
        Fragment fragment = new CommonResultDetailRecommendationFragment();
        fragment.setArguments(args);
        // The recommendation sits in its own frame and is not on the back stack, so presenting or
        // popping a screen does not remove it by itself; removeRecommendation does.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_measure_data_recommendation, fragment)
                .commitAllowingStateLoss();
    }

    private void removeRecommendation() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fl_measure_data_recommendation);
        // Nothing to remove when no articles were loaded.
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public boolean isClickFromHistoryFragment() {
        return clickFromHistoryFragment;
    }

    public void setClickFromHistoryFragment(boolean clickFromHistoryFragment) {
        this.clickFromHistoryFragment = clickFromHistoryFragment;
    }

    public boolean isOtherResultDetails() {
        return otherResultDetails;
    }

    public void setOtherResultDetails(boolean otherResultDetails) {
        this.otherResultDetails = otherResultDetails;
    }

    /**
     * The report the old trend screens open first: 1 the monthly one, else the recent one. No
     * screen asks for the monthly one.
     */
    public int getTrendCategory() {
        return 0;
    }

    public void setResultDetailValid(boolean resultDetailValid) {
        this.resultDetailValid = resultDetailValid;
    }
}

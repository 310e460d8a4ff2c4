/*
 * Hosts the medication screens in one activity. The static launchers pack the account and a marker
 * extra into an intent. onCreate reads the account and uses those extras to pick which fragment to
 * show, and renderFragment swaps that fragment into the container view. Fragments can move to
 * another screen by calling renderFragment on this activity. The back key goes to the visible
 * fragment through OnPopBackStack instead of the activity's default handling.
 */
package com.sellarel.medication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;

import java.util.ArrayList;

public class ActivityMedicationContainer extends BaseActivity implements View.OnClickListener {

    private Account account;

    /**
     * 静态方法快速构造实例
     */
    public static void callMe(Context context, String fragmentTag, @Nullable Bundle data) {
        // The tag is stored as both key and value because onCreate only checks whether the key is
        // present; for example, passing ArchiveCurMedicationFragment.TAG opens that fragment.
        // Extras from data are copied first, so a key in data with the same name is overwritten by
        // the tag.
        Intent intent = new Intent(context, ActivityMedicationContainer.class);
        if (data != null) {
            intent.putExtras(data);
        }
        intent.putExtra(fragmentTag, fragmentTag);
        context.startActivity(intent);
    }

    /**
     * Launches with only the given extras. onCreate then chooses a fragment from whatever markers
     * data already holds and falls back to FragmentMedication when none match.
     */
    public static void callMe(Context context, Bundle data) {
        Intent intent = new Intent(context, ActivityMedicationContainer.class);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Implemented by fragments that decide what the back key does; onKeyDown calls it on the
     * fragment currently in the container.
     */
    public interface OnPopBackStack {
        public void popBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication_container);

        // Runs only on first creation. When the activity is recreated, the fragment manager
        // restores the fragment already in the container, and adding one here would replace it
        // with a fresh instance.
        if (savedInstanceState == null) {
            Intent recIntent = getIntent();
            // Must run before the branches below, because every fragment they build takes the
            // account field set here.
            unwrapIntent(recIntent);
            // Pick the fragment to show from the extras the intent carries.
            if (recIntent != null) {
                // The branches are checked in order, so a medicine_sub_history list wins over
                // every tag. The MedicationArchiveFragment marker is copied into the sub-history
                // arguments only when the intent has it.
                if (recIntent.hasExtra("medicine_sub_history")) {
                    ArrayList his = recIntent.getParcelableArrayListExtra("medicine_sub_history");
                    Bundle bundle = new Bundle();
                    if (recIntent.hasExtra(MedicationArchiveFragment.TAG)) {
                        bundle.putString(MedicationArchiveFragment.TAG, MedicationArchiveFragment.TAG);
                    }
                    bundle.putParcelableArrayList("medicine_sub_history", his);
                    MedicationSubHistoryFragment fragment = MedicationSubHistoryFragment.newInstance(account, bundle);
                    renderFragment(fragment);
                } else if (!TextUtils.isEmpty(getIntent().getStringExtra("from")) && (TextUtils.equals(getIntent().getStringExtra("from"), "task_dose")
                        || TextUtils.equals(getIntent().getStringExtra("from"), "task_dispensing"))) {
                    DoseRemindFragment fragmentMedication = DoseRemindFragment.newInstance(account, null);
                    renderFragment(fragmentMedication);
                } else if ((recIntent.hasExtra(MedicationArchiveFragment.TAG))) {
                    // Receives the whole extras bundle, including the account and the marker, as
                    // its arguments.
                    MedicationPlanFragment fragment = MedicationPlanFragment.newInstance(account, recIntent.getExtras());
                    renderFragment(fragment);
                } else if (recIntent.hasExtra(ArchiveMedicationFragment.TAG)) {
                    // The account is passed under the same key the newInstance methods in these
                    // files use.
                    Bundle bundle = new Bundle();
                    bundle.putString(ArchiveMedicationFragment.TAG, ArchiveMedicationFragment.TAG);
                    bundle.putSerializable("Account:current_account", account);
                    MedicationHistoryFragment medicationHistoryFragment = new MedicationHistoryFragment();
                    medicationHistoryFragment.setArguments(bundle);
                    renderFragment(medicationHistoryFragment);
                } else if (recIntent.hasExtra(ArchiveCurMedicationFragment.TAG)) {
                    ArchiveCurMedicationFragment archiveCurMedicationFragment = ArchiveCurMedicationFragment.newInstance(account);
                    renderFragment(archiveCurMedicationFragment);
                } else {
                    FragmentMedication fragmentMedication = FragmentMedication.newInstance(account);
                    renderFragment(fragmentMedication);
                }
            }
        }
    }

    private void unwrapIntent(Intent recIntent) {
        if (recIntent != null) {
            Bundle extras = recIntent.getExtras();
            // If the key is absent, account stays null and the chosen fragment is built with null.
            account = (Account) extras.getSerializable("Account:current_account");
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Replaces whatever is in the container without adding to the back stack, so the previous
     * fragment is removed and the fragment manager cannot bring it back.
     */
    public void renderFragment(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .commit();
    }

    public void popBackStack() {
        // Pops only transactions added to the back stack elsewhere; renderFragment adds none.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Whichever fragment is in the container decides what back does.
        Fragment lastFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (lastFragment instanceof OnPopBackStack) {
                    ((OnPopBackStack) lastFragment).popBackStack();
                }
                // Back is always consumed here. When the fragment does not implement
                // OnPopBackStack, the key does nothing and the activity stays open.
                return true;

        }
        // Other keys go to the activity's default key handling.
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Shows two rows, current and past medicines, each of which opens a new
 * ActivityMedicationContainer for the same account. The account is read from the arguments on
 * attach. The rows are looked up when the view is built and get their click listeners once the
 * activity exists.
 */
package com.sellarel.medication;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.medication.base.TemporaryData;

public class ArchiveMedicationFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ArchiveMedicationFragment.class.getSimpleName();
    private RelativeLayout rlCurMedicine, rlHistoryMedicine;
    private View rootView;
    private Account account;

    public static ArchiveMedicationFragment newInstance(Account account) {

        Bundle args = new Bundle();
        args.putSerializable("Account:current_account", account);
        ArchiveMedicationFragment fragment = new ArchiveMedicationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here so it is set before either row can be clicked.
        account = (Account) getArguments().getSerializable("Account:current_account");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the inflated view on later calls and detaches it from any old parent before
        // returning it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.archive_medication_history_fragment, container, false);
        }
        rlCurMedicine = (RelativeLayout) rootView.findViewById(R.id.rl_amhf_cur);
        rlHistoryMedicine = (RelativeLayout) rootView.findViewById(R.id.rl_amhf_his);

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rlCurMedicine.setOnClickListener(this);
        rlHistoryMedicine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_amhf_cur) {
            performCurMedication();

        } else if (v.getId() == R.id.rl_amhf_his) {
            performHistoryMedication();

        }
    }

    private void performCurMedication() {
        // The container finds ArchiveCurMedicationFragment.TAG as a key and shows that fragment
        // with this account.
        Bundle b = new Bundle();
        b.putSerializable("Account:current_account", account);
        ActivityMedicationContainer.callMe(getActivity(), ArchiveCurMedicationFragment.TAG, b);
    }

    private void performHistoryMedication() {
        // The marker extra makes the container show MedicationHistoryFragment, and the tag is also
        // stored in TemporaryData.
        TemporaryData.save(ArchiveMedicationFragment.TAG, ArchiveMedicationFragment.TAG);
        Bundle b = new Bundle();
        b.putSerializable("Account:current_account", account);
        ActivityMedicationContainer.callMe(getActivity(),
                ArchiveMedicationFragment.TAG, b);

    }
}

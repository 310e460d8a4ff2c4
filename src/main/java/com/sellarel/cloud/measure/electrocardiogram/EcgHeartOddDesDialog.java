/*
 * Builds and shows a full-screen dialog anchored at the bottom that lists 13 heart-rhythm event
 * names, each with its description. The constructor does all the setup at once: it inflates a
 * layout with a back button and title and fills a ListView through EcgHeartOddAdapter from a table
 * of string resource ids. After that, show displays the dialog and the back button dismisses it.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram.adapter.EcgHeartOddAdapter;
import com.sellarel.mcloud.kidney.R;

public class EcgHeartOddDesDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;

    private ListView lv;

    public EcgHeartOddDesDialog(Context context) {
        this.context = context;
        onCreateDialog();
    }

    private void onCreateDialog() {
        dialog = new Dialog(context, R.style.DialogStyleBottomFullScreen);
        Window window = dialog.getWindow();
        // The back key can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(createView());
        // Zero decor padding together with a MATCH_PARENT window layout makes the dialog fill the
        // screen edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private View createView() {
        View v = LayoutInflater.from(context).inflate(
                R.layout.fragment_heart_odd, null);
        TextView tvTitle = (TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title);
        ImageButton left = (ImageButton) v.findViewById(com.sellarel.profile.R.id.actionbar_left);
        left.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
        tvTitle.setText(R.string.ecg_odd_title);
        left.setOnClickListener(this);

        lv = (ListView) v.findViewById(R.id.lv_heart_odd);

        initListView();

        return v;
    }

    private void initListView() {
        EcgHeartOddAdapter adapter = new EcgHeartOddAdapter(context,
                getEventIds());
        lv.setAdapter(adapter);
    }

    /**
     * Row i holds the event name's resource id in column 0 and its description's id in column 1;
     * the first array dimension of 13 must match the number of filled rows, or unfilled rows keep
     * id 0.
     */
    private int[][] getEventIds() {
        int[][] eventsIds = new int[13][2];
        eventsIds[0][0] = R.string.ecg_non_heart_beating;
        eventsIds[1][0] = R.string.ecg_ven_fib_speed;
        eventsIds[2][0] = R.string.ecg_ven_speed;
        eventsIds[3][0] = R.string.ecg_ven_rhythm;
        eventsIds[4][0] = R.string.ecg_mul_room_early;
        eventsIds[5][0] = R.string.ecg_two_room_early;
        eventsIds[6][0] = R.string.ecg_room_early_dup_law;
        eventsIds[7][0] = R.string.ecg_room_early_san_law;
        eventsIds[8][0] = R.string.ecg_r_no_t;
        eventsIds[9][0] = R.string.ecg_irr_rhythm;
        eventsIds[10][0] = R.string.ecg_heart_hurry;
        eventsIds[11][0] = R.string.ecg_brady_cardia;
        eventsIds[12][0] = R.string.ecg_drop_pause;

        eventsIds[0][1] = R.string.heart_odd_1;
        eventsIds[1][1] = R.string.heart_odd_2;
        eventsIds[2][1] = R.string.heart_odd_3;
        eventsIds[3][1] = R.string.heart_odd_4;
        eventsIds[4][1] = R.string.heart_odd_5;
        eventsIds[5][1] = R.string.heart_odd_6;
        eventsIds[6][1] = R.string.heart_odd_7;
        eventsIds[7][1] = R.string.heart_odd_8;
        eventsIds[8][1] = R.string.heart_odd_9;
        eventsIds[9][1] = R.string.heart_odd_10;
        eventsIds[10][1] = R.string.heart_odd_11;
        eventsIds[11][1] = R.string.heart_odd_12;
        eventsIds[12][1] = R.string.heart_odd_13;
        return eventsIds;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:
                // The isShowing check makes a back click on a dialog that is not showing do
                // nothing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }
}

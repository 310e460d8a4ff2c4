/*
 * Maps a dose unit string to an icon drawable. The unit is found by its position in the
 * sa_medication_add_dose_unit resource array, and that position picks the drawable, so the array's
 * order and the switch below must stay in step.
 */
package com.sellarel.medication.utils;

import android.content.Context;

import com.sellarel.medication.R;

public class MedicationUtil {
    /**
     * The comparison calls unit_value.equals and is case-sensitive, so the unit must match an
     * array entry exactly.
     */
    public static int getResourceIDByUnit(Context context, String unit_value) {
        String[] unit_array = context.getResources().getStringArray(R.array.sa_medication_add_dose_unit);
        int unit_index = -1;
        for (int i = 0; i < unit_array.length; i++) {
            if (unit_value.equals(unit_array[i])) {
                unit_index = i;
                break;
            }
        }
        // an unknown unit falls back to the first entry
        if (unit_index == -1) {
            unit_index = 0;
        }
        return getIDByIndex(unit_index);
    }

    private static int getIDByIndex(int unit_index) {
        // Several positions share an icon: 2, 3 and 5 all map to the g icon, and 6 and 7 both map
        // to the ml icon. Any position above 15 falls to the default particle icon.
        switch (unit_index) {
            case 0:
                return R.drawable.drug_history_icon_unit_slice;
            case 1:
                return R.drawable.drug_history_icon_unit_particle;
            case 2:
                return R.drawable.drug_icon_unit_g;
            case 3:
                return R.drawable.drug_icon_unit_g;
            case 4:
                return R.drawable.drug_icon_unit_u;
            case 5:
                return R.drawable.drug_icon_unit_g;
            case 6:
                return R.drawable.drug_history_icon_unit_ml;
            case 7:
                return R.drawable.drug_history_icon_unit_ml;
            case 8:
                return R.drawable.drug_history_icon_unit_bottle;
            case 9:
                return R.drawable.drug_history_icon_unit_cup;
            case 10:
                return R.drawable.drug_history_icon_unit_bag;
            case 11:
                return R.drawable.drug_history_icon_unit_spoon;
            case 12:
                return R.drawable.drug_history_icon_unit_drop;
            case 13:
                return R.drawable.drug_history_icon_unit_pill;
            case 14:
                return R.drawable.drug_history_icon_unit_piece;
            case 15:
                return R.drawable.drug_history_icon_unit_spray;
            default:
                return R.drawable.drug_history_icon_unit_particle;
        }
    }
}

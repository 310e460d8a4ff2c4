/*
 * Shows one QA answer as a read-only number field that opens a picker dialog when tapped, then
 * writes the confirmed value back into the QAHealth item and the answer field. fillFromItem must
 * run after init, because it uses the views that init looks up. Height and the two blood-pressure
 * keys get a whole-number picker. Every other key gets a split picker with a whole part and one
 * decimal digit. getDefValue supplies the starting value when the stored one is not a number, and
 * it also sets saveTitle, which both confirm callbacks read to decide whether to copy the result
 * into TemporaryData.
 */
package com.sellarel.cloud.comp.cloudwebview.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountUtil;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.mcloud.data.bean.dbtable.QAHealth;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.numberpicker.NumberPickerUtil;

/**
 * QA问答，弹出数字选择类型的视图Holder
 */
public class QAHealthNumPickerViewholder extends AbsQAHealthViewHolder {

    /*
     * 保存在TemporaryData中的键值
     */
    String saveTitle = "";
    /**
     * Left package-visible with no modifier; both dialog callbacks write the confirmed value into
     * it.
     */
    TextView tvProfileValue;
    private TextView tvProfileKey;
    private TextView tvUnit;
    /**
     * Used to resolve unit strings in getUnit and to show the picker dialogs.
     */
    private Context context;

    /**
     * @param itemView
     */
    public QAHealthNumPickerViewholder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * 子项初始化
     *
     * @param view
     */
    @Override
    public void init(View view) {
        tvProfileKey = (TextView) view.findViewById(R.id.tv_profile_key);
        tvProfileValue = (TextView) view.findViewById(R.id.et_number);
        // The unit view's id comes from a different R class than the other two views.
        tvUnit = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_unit);
    }

    /**
     * @param object
     */
    @Override
    public void fillFromItem(Object object) {
        super.fillFromItem(object);
        qa = (QAHealth) object;
        answer = (qa.getProfileidValue());
        tvProfileKey.setText(TextUtils.isEmpty(qa.getTitle()) ? qa.getProfileidDescription() : qa.getTitle());
        // The field cannot take focus for typing, so its value changes only through the picker
        // opened on click.
        tvProfileValue.setFocusable(false);
        tvProfileValue.setText(answer);
        tvUnit.setText(qa.getNumUnit());
        tvProfileValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // qa is read when the click happens, so the dialog always uses the item this
                // holder was last filled with.
                if (qa != null) {
                    // Only these three keys use whole numbers; any other key, including an unknown
                    // one, goes to the decimal picker.
                    if (isEq(qa.getProfileidKey(), "tall") || isEq(qa.getProfileidKey(), "bp_value1") || isEq(qa.getProfileidKey(), "bp_value2")) {
                        showIntegerNumberPickDialog(qa);
                    } else {
                        showNumberPickDialog(qa);
                    }
                }
            }
        });
    }

    final boolean isEq(String a, String b) {
        return TextUtils.equals(a, b);
    }

    private float getDefValue(QAHealth health) {
        // The midpoint of the allowed range is the fallback for keys not listed below; for
        // example, min 30 and max 200 give 115.
        float value = (health.getNumMax() + health.getNumMin()) / 2;
        // Reset first so that a key with no save case does not keep the save key of an earlier
        // item.
        saveTitle = "";
        // The key must not be null, because a switch on a null String throws a
        // NullPointerException.
        switch (health.getProfileidKey()) {
            case "waistline":
                value = 70.0f;
                break;
            case "tall":
                value = 160.0f;
                // Only tall and weight set saveTitle, so only these two answers are copied to
                // TemporaryData on confirm.
                saveTitle = "tall";
                break;
            case "weight":
                value = 60.0f;
                saveTitle = "weight";
                break;
            case "bp_value1":
                value = 120;
                break;
            case "bp_value2":
                value = 80;
                break;
        }
        return value;
    }

    private String getUnit(String numUnit) {

        String temp = "";

        // The match ignores case: cm and kg map to string resources, and any other unit, null
        // included, is returned unchanged.
        if ("cm".equalsIgnoreCase(numUnit)) {
            temp = context.getResources().getString(R.string.cm);
        } else if ("kg".equalsIgnoreCase(numUnit)) {
            temp = context.getResources().getString(R.string.kg);
        } else {
            temp = numUnit;
        }

        return temp;

    }

    /**
     * 弹出数字选择对话框
     *
     * @param health
     */
    final void showNumberPickDialog(final QAHealth health) {
        if (health != null) {
            final float min = health.getNumMin();
            final float max = health.getNumMax();
            final float value = getDefValue(health);          //默认值
            // The stored answer is used when isDecimal accepts it; otherwise the key's default
            // from getDefValue is used.
            final float defValue = AccountUtil.isDecimal(health.getProfileidValue()) ? Float.valueOf(health.getProfileidValue()) : value;
            final String numUnit = getUnit(health.getNumUnit());
            final String description = health.getProfileidDescription();
            // Float.toString writes a '.' for ordinary values, so the split gives two parts: 65.5
            // gives "65.5", so firstNum is 65 and secondNum is 5, while 160.0 gives 160 and 0.
            String str = Float.toString(defValue);
            String[] arry = str.split("\\.");
            final int firstNum = Integer.valueOf(arry[0]); //分隔符前面的整数部分
            // Only the first decimal digit is kept, so 65.75 opens the picker at 65 and 7.
            final int secondNum = Integer.valueOf(arry[1].substring(0, 1)); //分隔符后面的小数部分

            // The whole part is limited to min..max after the casts drop any fraction, and the
            // decimal digit runs from 0 to 9.
            NumberPickerUtil.showDivideNumberPicker(context, firstNum, (int) min, (int) max, secondNum, 0, 9, description, numUnit, new NumberPickerUtil.onDialogChooseListener() {
                @Override
                public void onConfirm(Object obj) {
                    // Parsing and printing the float makes the text uniform; for example, a result
                    // of "65" is shown and stored as "65.0".
                    tvProfileValue.setText("" + Float.valueOf(obj.toString()));
                    health.setProfileidValue("" + Float.valueOf(obj.toString()));
                    answer = health.getProfileidValue();
                    if (!TextUtils.isEmpty(saveTitle)) {
                        // saveTitle was set by the getDefValue call made when this dialog opened,
                        // and the raw picker text is saved, not the reformatted one.
                        saveInfo(saveTitle, obj.toString());
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 弹出整数选择对话框
     *
     * @param health
     */
    final void showIntegerNumberPickDialog(final QAHealth health) {
        if (health != null) {
            final int min = (int) health.getNumMin();
            final int max = (int) health.getNumMax();
            final int value = (int) getDefValue(health);         //默认值
            // The stored answer is parsed as an integer only when isNum accepts it; otherwise the
            // truncated default is used.
            final int defValue = AccountUtil.isNum(health.getProfileidValue()) ? Integer.valueOf(health.getProfileidValue()) : value;
            final String numUnit = getUnit(health.getNumUnit());
            final String description = health.getProfileidDescription();
            NumberPickerUtil.showNumberPicker(context, defValue, min, max, description, numUnit, new NumberPickerUtil.onDialogChooseListener() {
                @Override
                public void onConfirm(Object obj) {
                    tvProfileValue.setText(obj.toString());
                    health.setProfileidValue(obj.toString());
                    answer = obj.toString();
                    if (!TextUtils.isEmpty(saveTitle)) {
                        saveInfo(saveTitle, obj.toString());
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    final void saveInfo(String key, String value) {
        // Empty keys and empty values are skipped, so nothing blank is ever written to
        // TemporaryData.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        TemporaryData.save(key, value);
    }
}

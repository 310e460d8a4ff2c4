/*
 * Restricts typed text to a non-negative number of at most 2147483647 with no more than two digits
 * after the decimal point. Returning null or the source keeps the typed text. Returning
 * dest.subSequence(dstart, dend) rejects it, because it puts back the text being replaced.
 */
package com.sellarel.cloud.recharge;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditInputFilter implements InputFilter {

	public static final int MAX_VALUE = 2147483647;

	public static final int PONTINT_LENGTH = 2;
 
	Pattern p = Pattern.compile("[0-9]*");

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		CharSequence out=null;
		String sourceText = dest.toString();
		System.out.println(sourceText);
		
		// An empty source means characters are being deleted. Returning null lets the deletion
		// happen unchanged.
		if ("".equals(source.toString())) {
			return null;
		}
		
		Matcher m = p.matcher(source);
		if (sourceText.contains(".")) {
			if (!m.matches()) {
				return dest.subSequence(dstart, dend);
			}
		} else {

			// Until the field holds a dot, the inserted text may be digits or digits around a
			// single dot, so pasting "3.5" is allowed.
			if (!(m.matches() || source.toString().matches("[0-9]*\\.[0-9]*"))) {
				return dest.subSequence(dstart, dend);
			}
		}

		if (!source.toString().equals("")) {
			double num;
			try {
				num = Double
						.parseDouble(sourceText + source.toString());
			} catch (NumberFormatException e) {
				// a lone "." is not a number yet, so there is no value to limit
				num = 0;
			}
			
			
			// 判断输入的值是否大于int值的最大值

			if (num > MAX_VALUE) {
				
				return dest.subSequence(dstart, dend);
			}else if(num == MAX_VALUE && source.toString().equals(".")){//超过最大值不允许输入“.”
				return dest.subSequence(dstart, dend);
			}
		}
		
		// The decimal count is measured from the dot to the insertion end. For dest "12.3" with
		// dend 4, 4 - 2 = 2 is not over the limit, so the typing is accepted. For "12.34" with
		// dend 5, 5 - 2 = 3, so it is rejected.
		if (sourceText.contains(".")
				&& (dend - sourceText.indexOf(".")) > PONTINT_LENGTH) {// 判断是否超出允许小数点后面的位数
			out=dest.subSequence(dstart, dend);
		}else{
			out= source.toString();
		}
		
		return out;
	}

}

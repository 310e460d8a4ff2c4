/*
 * Checks the format of account fields: phone, email, names, passwords and mainland ID card
 * numbers. The check methods return 0 when the field passes, otherwise an error code, and they
 * test in a fixed order, so the first failed rule decides the code. The ID card helpers also add
 * or verify the trailing check character and read birthday, sex and age from the number.
 */
package com.sellarel.cloud.base.account;

import android.text.TextUtils;

import com.sellarel.mcloud.kidney.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 账号资料的格式检查。check*方法返回0表示通过，否则为错误码（见CloudStatusCodeProxy.LocalCode）。
 */
public class AccountUtil {

	/**
	 * 昵称、姓名、标签的最大字节数（一个汉字计2字节）
	 */
	private static final int NAME_MAX_BYTES = 20;

	/**
	 * One weight for each of the first 17 ID digits, applied in order.
	 */
	private static final int[] ID_CARD_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/**
	 * Indexed by the weighted sum modulo 11: a remainder of 0 gives '1' and a remainder of 2 gives
	 * 'X'.
	 */
	private static final String ID_CARD_CHECK_CODES = "10X98765432";

	private static boolean matches(String content, String regex) {
		// Null gives false; String.matches needs the whole string to fit the pattern.
		return content != null && content.matches(regex);
	}

	public static boolean isPhoneCorrect(String phone) {
		// Exactly 11 digits, and the first one must be 1.
		return matches(phone, "1\\d{10}");
	}

	public static boolean isEmailCorrect(String email) {
		return matches(email, "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isNum(String content) {
		return matches(content, "-?\\d+");
	}

	public static boolean isDecimal(String content) {
		return matches(content, "-?\\d+(\\.\\d+)?");
	}

	/**
	 * 只包含中文、字母和数字
	 */
	public static boolean isCnEnNumCorrect(String content) {
		return matches(content, "[\\u4e00-\\u9fa5A-Za-z0-9]+");
	}

	/**
	 * 字节长度，非ASCII字符计2字节
	 */
	public static int getContentBytesLength(String content) {
		// Each character outside 0x00-0xff is replaced by two asterisks before counting, so "ab"
		// followed by two Chinese characters counts as 6. Null input throws, so callers check for
		// empty first.
		return content.replaceAll("[^\\x00-\\xff]", "**").length();
	}

	/**
	 * @return 0正确，10070为空，10071含非法字符，10072太长
	 */
	public static int checkNickNameStyle(String nickname) {
		// Checked in the order empty, too long, illegal characters, so a long name with illegal
		// characters reports 10072; 10 Chinese characters (20 bytes) pass, 11 (22 bytes) do not.
		if (TextUtils.isEmpty(nickname)) {
			return 10070;
		}
		if (getContentBytesLength(nickname) > NAME_MAX_BYTES) {
			return 10072;
		}
		return isCnEnNumCorrect(nickname) ? 0 : 10071;
	}

	/**
	 * 标签名的规则与昵称相同
	 */
	public static int checkTagNameStyle(String tag) {
		return checkNickNameStyle(tag);
	}

	/**
	 * @return 0正确，10066为空，10067含中文和字母以外的字符，10068太长
	 */
	public static int checkRealNameStyle(String realName) {
		if (TextUtils.isEmpty(realName)) {
			return 10066;
		}
		if (getContentBytesLength(realName) > NAME_MAX_BYTES) {
			return 10068;
		}
		return matches(realName, "[\\u4e00-\\u9fa5A-Za-z]+") ? 0 : 10067;
	}

	/**
	 * @return 0正确，10045为空，10046既不是手机号也不是邮箱
	 */
	public static int checkAccountNameAvailable(String account) {
		if (TextUtils.isEmpty(account)) {
			return 10045;
		}
		return isPhoneCorrect(account) || isEmailCorrect(account) ? 0 : 10046;
	}

	/**
	 * @return 账号的检查结果，账号正确时验证码为空返回10206
	 */
	public static int checkBindParamsStyle(String account, String checkCode) {
		int code = checkAccountNameAvailable(account);
		// An empty verification code is only reported when the account itself passes; otherwise
		// the account's error code wins.
		if (code == 0 && TextUtils.isEmpty(checkCode)) {
			return 10206;
		}
		return code;
	}

	/**
	 * 注册资料只检查昵称，生日与性别由选择控件给出
	 */
	public static int checkRegisterPersonDetail(String nickname, String birthday, String gender) {
		return checkNickNameStyle(nickname);
	}

	/**
	 * @return 资料的检查结果，之后10060密码为空，10061密码不是6到16位字母或数字，10073两次密码不一致
	 */
	public static int checkRegisterPersonDetailAndPassword(String nickname, String birthday, String gender, String password,
			String passwordAgain) {
		int code = checkRegisterPersonDetail(nickname, birthday, gender);
		if (code != 0) {
			return code;
		}
		if (TextUtils.isEmpty(password)) {
			return 10060;
		}
		// A null passwordAgain never equals the password, so it gives 10073.
		if (!matches(password, "[A-Za-z0-9]{6,16}")) {
			return 10061;
		}
		return password.equals(passwordAgain) ? 0 : 10073;
	}

	/**
	 * Needs at least 17 characters, each a digit, because every character is used as a number
	 * through c - '0'.
	 */
	private static char getIDCardCheckCode(String first17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (first17.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
		}
		return ID_CARD_CHECK_CODES.charAt(sum % 11);
	}

	/**
	 * 身份证号转为大写；只有前17位时补上校验位
	 */
	public static String obtainAutoFilledIDCard(String idCard) {
		idCard = idCard.toUpperCase();
		// Upper-casing first turns a lowercase trailing x into X; only exactly 17 digits get the
		// check character appended, and anything else is returned unchanged. Null throws.
		return matches(idCard, "\\d{17}") ? idCard + getIDCardCheckCode(idCard) : idCard;
	}

	/**
	 * @return 0为15位或校验位正确的18位身份证号，否则13108
	 */
	public static int IDCardValidate(String idCard) {
		// A 15-digit number passes without any checksum; an 18-digit number must end with the
		// computed check character, and since this method does not upper-case, a lowercase x
		// fails.
		if (matches(idCard, "\\d{15}")
				|| matches(idCard, "\\d{17}[\\dX]") && getIDCardCheckCode(idCard) == idCard.charAt(17)) {
			return 0;
		}
		return 13108;
	}

	/**
	 * 身份证号的顺序码为奇数即男性
	 */
	public static Boolean isMale(String idCard) {
		// Reads the 15th character of a 15-digit number or the 17th of an 18-digit one; a '3'
		// gives 3 % 2 == 1, so male.
		return (idCard.charAt(idCard.length() == 15 ? 14 : 16) - '0') % 2 == 1;
	}

	/**
	 * @return 18位身份证号中的生日，yyyy-MM-dd
	 */
	public static String GetBirthday(String idCard) {
		// Characters 6 to 13 hold yyyyMMdd in an 18-digit number; a 15-digit number does not fit
		// this layout.
		return idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);
	}

	/**
	 * @return 18位身份证号对应性别的字符串资源
	 */
	public static int GetSex(String idCard) {
		return isMale(idCard) ? R.string.gender_male : R.string.gender_female;
	}

	/**
	 * @return 18位身份证号对应的周岁
	 */
	public static String getAge(String idCard) {
		// Subtracts the birth yyyyMMdd from today's as integers and divides by 10000, which drops
		// a year when the birthday has not come yet: a 34-year gap with today's month-day at 0315
		// and the birth month-day at 0316 gives 339999, so 33.
		int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		return String.valueOf((today - Integer.parseInt(idCard.substring(6, 14))) / 10000);
	}
}

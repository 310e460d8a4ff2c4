/*
 * An EditText that shows its right compound drawable only while it has focus and holds text, and
 * turns a tap on that drawable into clearing the text or, when clickRight is set, into a callback
 * on TextWatcherImplCompat. Each constructor saves the right drawable, then installs a focus
 * listener and an internal TextWatcher and hides the drawable. The watcher cuts text to maxBytes
 * and to maxLinesContent lines, and passes every text callback on to the optional compat listener.
 * Only the two-argument constructor reads the custom XML attributes; the other two keep the field
 * defaults.
 */
package com.sellarel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.sellarel.framework.util.StringUtils;

public class CleanableEditText extends EditText {

	/**
	 * 可以输入的最大字节数，一个汉字占两个字节
	 */
	private int maxBytes = Integer.MAX_VALUE;

	/**
	 * Zero means no line limit, since afterTextChanged only trims when this is non-zero.
	 */
	private int maxLinesContent = 0;

	/**
	 * When true, a tap on the drawable goes to onClickRightDrawable instead of clearing, and
	 * setClearDrawableVisible leaves the drawables untouched, so the drawable stays as it was set.
	 */
	private boolean clickRight = false;

	private boolean isAutoComplete = false, // 当输入@时是否自动填写邮件后缀
			characterMode = false;

	private String[] emailSufixs = { "@qq.com", "@163.com", "@126.com",
			"@gmail.com", "@sina.com", "@hotmail.com", "@yahoo.cn",
			"@sohu.com", "@foxmail.com", "@139.com", "@yeah.net",
			"@vip.qq.com", "@vip.sina.com" };

	/**
	 * Captured only in the constructors, so the right drawable must already be set (for example in
	 * XML) by then; setClearDrawableVisible swaps between this and null.
	 */
	private Drawable mRightDrawable;
	private TextWatcherImplCompat mTextWatcherImplCompat;

	public CleanableEditText(Context context) {
		super(context);
		this.context = context;
		// Index 2 is the right drawable, in left, top, right, bottom order.
		mRightDrawable = getCompoundDrawables()[2];
		setOnFocusChangeListener(new FocusChangeListenerImpl());
		addTextChangedListener(new TextWatcherImpl());
		setClearDrawableVisible(false);
	}

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.CleanAbleAttr);
		maxBytes = array.getInt(R.styleable.CleanAbleAttr_maxbytes,
				Integer.MAX_VALUE);
		maxLinesContent = array.getInt(
				R.styleable.CleanAbleAttr_maxlinescontent, 0);
		isAutoComplete = array.getBoolean(
				R.styleable.CleanAbleAttr_autoComplete, false);
		clickRight = array.getBoolean(R.styleable.CleanAbleAttr_clickright,
				false);
		characterMode = array.getBoolean(
				R.styleable.CleanAbleAttr_characterMode, false);
		// The TypedArray is recycled once all five attributes are read.
		array.recycle();

		mRightDrawable = getCompoundDrawables()[2];
		setOnFocusChangeListener(new FocusChangeListenerImpl());
		addTextChangedListener(new TextWatcherImpl());
		setClearDrawableVisible(false);
	}

	public CleanableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		mRightDrawable = getCompoundDrawables()[2];
		setOnFocusChangeListener(new FocusChangeListenerImpl());
		addTextChangedListener(new TextWatcherImpl());
		setClearDrawableVisible(false);
	}

	public void setAutoComplete(boolean isAutoComplete) {
		this.isAutoComplete = isAutoComplete;
	}

	public void setMaxBytes(int maxBytes) {
		this.maxBytes = maxBytes;
	}

	public void setTextWatcherImplCompat(
			TextWatcherImplCompat textWatcherImplCompat) {
		this.mTextWatcherImplCompat = textWatcherImplCompat;
	}

	private class FocusChangeListenerImpl implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			isHasFocus = hasFocus;
			if (isHasFocus) {
				// On gaining focus the drawable shows only if there is text; on losing focus it is
				// always hidden.
				boolean isVisible = getText().toString().length() > 0;
				setClearDrawableVisible(isVisible);
			} else {
				setClearDrawableVisible(false);
			}

		}
	}

	/**
	 * The three text callbacks come from the internal watcher: beforeTextChanged directly,
	 * onTextChanged after any byte trimming, afterTextChanged after the drawable toggle but before
	 * line trimming; onClickRightDrawable comes from onTouchEvent only when clickRight is true.
	 */
	public interface TextWatcherImplCompat {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after);

		public void onTextChanged(CharSequence s, int start, int before,
				int count);

		public void afterTextChanged(Editable s);

		public void onClickRightDrawable();
	}

	private boolean isHasFocus;

	private Context context;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Hit band is between the width minus the total right padding (padding plus drawable
			// and drawable padding) and the width minus the plain padding; the y coordinate is not
			// checked. With width 300, total right padding 60 and padding 10, x must lie in (240,
			// 290). With no right drawable the two paddings match and the band is empty.
			boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
					&& (event.getX() < (getWidth() - getPaddingRight()));
			if (isInnerWidth) {
				// 如果不是点击右边图标，则清空字符串
				if (!clickRight) {
					// Clearing goes through the watcher, whose afterTextChanged then hides the
					// drawable.
					this.setText("");
					break;
				} else {
					if (mTextWatcherImplCompat != null) {
						mTextWatcherImplCompat.onClickRightDrawable();
					}
					break;

				}
			}
			break;
		default:
			break;
		}
		// The event always reaches the base class, so cursor placement and focus still work after
		// a drawable tap.
		return super.onTouchEvent(event);
	}

	/**
	 * Rebuilds the drawables with the saved left, top and bottom ones and only the right one
	 * swapped.
	 */
	protected void setClearDrawableVisible(boolean isVisible) {
		// 如果不需要监听右侧图标单击事件
		if (!clickRight) {
			Drawable rightDrawable;
			if (isVisible) {
				rightDrawable = mRightDrawable;
			} else {
				rightDrawable = null;
			}
			// 使用代码设置该控件left, top, right, and bottom处的图标
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1], rightDrawable,
					getCompoundDrawables()[3]);
		}
	}

	private class TextWatcherImpl implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (mTextWatcherImplCompat != null) {
				mTextWatcherImplCompat.beforeTextChanged(s, start, count, after);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String content = getText().toString();
			// In characterMode the limit counts chars; otherwise the count comes from
			// StringUtils.getContentBytesLength.
			int contentLength = characterMode ? content.length() : StringUtils.getContentBytesLength(content);

			if (contentLength > maxBytes) {
				// The cursor end is saved before setText moves it, then clamped to the new length.
				// In characterMode with maxBytes 4, "abcde" with the cursor at 5 becomes "abcd"
				// with the cursor at 4.
				int selectIndex = Selection.getSelectionEnd(getEditableText());
				content = characterMode ? content.substring(0,maxBytes) : StringUtils.subStr(content, maxBytes);
				// setText calls this watcher again with the shorter text, which then passes the
				// length check.
				setText(content);
				selectIndex = (selectIndex > getEditableText().length()) ? getEditableText()
						.length() : selectIndex;
				Selection.setSelection(getEditableText(), selectIndex);
			}
			// The compat listener gets the original s, start, before and count even when the text
			// was just replaced.
			if (mTextWatcherImplCompat != null) {
				mTextWatcherImplCompat.onTextChanged(s, start, before, count);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean isVisible = getText().toString().length() > 0;

			setClearDrawableVisible(isVisible);

			if (mTextWatcherImplCompat != null) {
				mTextWatcherImplCompat.afterTextChanged(s);
			}

			// Deletes one char each time the layout has more lines than allowed. With a single
			// cursor strictly inside the text, the char before it goes ("abc|d" becomes "abd");
			// otherwise the last char goes.
			if (maxLinesContent != 0 && (getLineCount() > maxLinesContent)) {
				String delContent = s.toString();
				int selectIndex = getSelectionStart();
				if (selectIndex == getSelectionEnd() && selectIndex < delContent.length() && selectIndex > 0) {
					delContent = delContent.substring(0, selectIndex - 1) + delContent.substring(selectIndex);
				} else {
					delContent = delContent.substring(0, s.length() - 1);
				}
				// setText calls this watcher again, so a further char is removed if the line count
				// is still too high.
				setText(delContent);
				// The cursor always ends at the text end, even when the deleted char was in the
				// middle.
				setSelection(getText().length());
			}
		}

	}

	public void setShakeAnimation() {
		// Uses five swings of the shake animation below.
		this.setAnimation(shakeAnimation(5));
	}

	/**
	 * 晃动动画
	 * 
	 * @param counts
	 *            动画重复次数
	 * @return
	 */
	public Animation shakeAnimation(int counts) {
		// Moves up to 10 px right and down; CycleInterpolator swings counts times over 1000 ms
		// and ends back at the start.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 10);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}
}

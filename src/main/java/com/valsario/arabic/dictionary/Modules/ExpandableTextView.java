/*
 * Text view that shows either the full text or a shortened copy, and swaps between them each time
 * the no-argument setText() is called. Setting new text stores the original, precomputes the
 * shortened copy from trimLength (the trimLength attribute, or 40), and then shows the shortened
 * form. Each display also asks GetClickTextUtils, if init supplied one, to turn every word into a
 * clickable span.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.valsario.arabic.dictionary.R;

/**
 * 自定义的，可以截断过长的文字，并可切换展开的文本视图
 */
public class ExpandableTextView extends AppCompatTextView {
	// 文本截断的长度
	private static final int DEFAULT_TRIM_LENGTH = 40;
	private static final String ELLIPSIS = " ...";
	// 上下文
	private Context context;

	// 原始文本
	private CharSequence originalText;
	// 截断后的文本
	private CharSequence trimmedText;
	// BufferType, 表示原始文本、正在粘贴的文本、经过调整后的文本
	private TextView.BufferType bufferType;

	/**
	 * True while trimmedText is the text on screen.
	 */
	private boolean trim;
	private int trimLength;

	/**
	 * Null until init is called; word spans are added only when it is set.
	 */
	private GetClickTextUtils clickTextUtils;

	/**
	 * 构造函数
	 *
	 * @param context
	 */
	public ExpandableTextView(Context context) {
		this(context, null);
	}

	/**
	 * 显示文本
	 *
	 * @return
	 */
	private CharSequence getDisplayableText() {
		return trim ? trimmedText : originalText;
	}

	/**
	 * 截断文本
	 *
	 * @return
	 */
	private CharSequence getTrimmedText(CharSequence text) {
		if (originalText != null && originalText.length() > trimLength) {
			// Keeps trimLength + 1 characters, then appends a space and a horizontal ellipsis; it
			// reads originalText, not its argument. Example: with trimLength 40, a 50-character
			// text gives 41 characters plus " …", and a 40-character text is returned unchanged.
			return originalText.subSequence(0, trimLength + 1) + " \u2026";
		} else {
			return originalText;
		}
	}

	/**
	 * 获取原始文本
	 *
	 * @return
	 */
	public CharSequence getOriginalText() {
		return originalText;
	}

	/**
	 * 获取截断长度
	 *
	 * @return
	 */
	public int getTrimLength() {
		return trimLength;
	}

	/**
	 * Must be called before text is set for word spans to be added; the context given here is
	 * passed to getEachWord.
	 */
	public void init(Context context, GetClickTextUtils clickTextUtils) {
		this.context = context;
		this.clickTextUtils = clickTextUtils;
	}

	/**
	 * 切换截断状态，并将文本显示在文本框中
	 */
	public void setText() {
		// Every call flips between trimmed and full text; a new text starts trimmed.
		trim = !trim;
		super.setText(getDisplayableText(), bufferType);
		if (clickTextUtils != null) {
			// getEachWord casts the shown text to Spannable, so the buffer type passed in must
			// produce Spannable text.
			clickTextUtils.getEachWord(context, this);
		}
		// 将设置文本设置为，可以点击
		super.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 设置文本，并将经过处理后的文本显示在文本框中
	 *
	 * @param text
	 * @param bufferType
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType bufferType) {
		// originalText is stored first because getTrimmedText reads the field, not its argument.
		originalText = text;
		trimmedText = getTrimmedText(text);
		this.bufferType = bufferType;
		// Reset to false so the toggle in setText() turns it on and the trimmed text is shown
		// first.
		trim = false;
		setText();
	}

	// 设置截断长度
	public void setTrimLength(int trimLength) {
		this.trimLength = trimLength;
		// Only recomputes the trimmed copy; the view shows it at the next setText call.
		this.trimmedText = getTrimmedText(originalText);
	}

	/**
	 * 构造函数
	 */
	public ExpandableTextView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取最大文本长度属性
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		// 设置截断长度
		trimLength = typedArray.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
		// 将attrs占用的资源重新回收
		typedArray.recycle();
	}
}

/*
 * Splits a TextView's text into pieces and attaches a ClickableSpan to each, so a tap reports that
 * piece and its line's vertical bounds to a PopupWindowDelegate. getEachWord picks the separator
 * from isSample (a space or a slash) and sets the spans on the view's Spannable text. Each span's
 * onClick then reads the current selection and the layout to find the word and its line.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Interface.PopupWindowDelegate;

import java.util.ArrayList;
import java.util.List;

public class GetClickTextUtils {
	/**
	 * Chooses the separator: a space when true, a slash otherwise.
	 */
	public boolean isSample = false;
	public Context context;
	/**
	 * Receives the tapped word; when it is null, taps do nothing.
	 */
	public PopupWindowDelegate delegate;
	
	private ClickableSpan getClickableSpan() {
		return new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				TextView tv = (TextView) widget;

				// The word is the selected substring, so this depends on the selection covering
				// the tapped span when onClick runs.
				int selStart = tv.getSelectionStart();
				Layout layout = tv.getLayout();

				int line = layout.getLineForOffset(selStart);
				Rect bounds = new Rect();
				// The top and bottom of the tapped line, in layout coordinates, go to the delegate
				// along with the word.
				layout.getLineBounds(line, bounds);

				int lineTop = bounds.top;
				int lineBottom = bounds.bottom;

				layout.getPrimaryHorizontal(selStart);
				layout.getSecondaryHorizontal(selStart);
				String word = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();

				if (delegate != null) {
					delegate.popupWindow(word, lineTop, lineBottom);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				// Clickable words keep the span's link colouring but get no underline.
				ds.setUnderlineText(false);
			}
		};
	}

	private static Integer[] getIndices(String s, char c) {
		int pos = s.indexOf(c, 0);
		List<Integer> indices = new ArrayList<Integer>();
		// Collects every position of c, left to right. Example: "ab/cd/e" with '/' gives [2, 5];
		// text without c gives an empty array.
		while (pos != -1) {
			indices.add(pos);
			pos = s.indexOf(c, pos + 1);
		}
		return indices.toArray(new Integer[0]);
	}
	
	public void getEachWord(Context context, TextView textView){
		Spannable content = (Spannable) textView.getText();
		this.context = context;
		
		String searchChar;
		if(isSample){
			searchChar = " ";
		}else{
			searchChar = "/";
		}
		
		String s = textView.getText().toString();
		// Indices in the trimmed text are shifted by the leading whitespace the trim removes.
		int lead = s.indexOf(s.trim());
		s = s.trim();
		Integer[] separatorIndices = getIndices(s, searchChar.charAt(0));
		int start = lead;
		for(int i = 0; i <= separatorIndices.length; i++){
			int end;
			ClickableSpan cs = getClickableSpan();
			if(i < separatorIndices.length){
				end = lead + separatorIndices[i];
			}else{
				// The last piece runs to the end of the untrimmed text, so any trailing whitespace
				// falls inside it.
				end = content.length();	//最后一个
			}
			content.setSpan(cs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Adjacent separators or an empty text give a piece whose start equals its end.
			start = end + 1;	//跳过分隔符
		}
	}
}

/*
 * Weex component that shows a JSON "content" property as one text where each piece has its own
 * foreground color. The host view is inflated once from a layout. Each content update finds the
 * TextView inside it and parses the JSON into TextSpan. It then joins all piece texts and lays a
 * color span over each piece's character range, in list order.
 */
package com.solmera.app.extend;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.arabic.dictionary.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.solmera.app.bean.TextSpan;
import com.solmera.app.c.i;

/**
 * 在需要改变样式的地方送入如下的json格式数据:
 *{
 *  "color":"#9B9B9B",
 *  "text":"#iPhoneX#"
 *}
 * 完整的例子：
 * {
 *     "styles":  [{
 *         "color":"#9B9B9B",
 *         "text":"#iPhoneX#"
 *     },{
 *         "color":"#4A4A4A",
 *         "text":"一款精致的手机"
 *         }]
 * }
 */
public class RichTextView extends WXComponent<RelativeLayout> {

    public RichTextView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    public RelativeLayout initComponentHostView(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent ignores the root's layout params from the XML, so the
        // component's own layout decides the size.
        RelativeLayout mRootView = (RelativeLayout) inflater.inflate(R.layout.richtext_layout, null);
        return mRootView;
    }

    @WXComponentProp(name="content")
    public void setRichtextLink(String content){
        i.a(new Exception(),"content : "+content);

        // The inflated layout must contain a TextView with id rich_text, or later calls on
        // mTextView throw NullPointerException.
        TextView mTextView = (TextView) getHostView().findViewById(R.id.rich_text);

        //需要变化文字颜色的内容
        TextSpan textSpan = com.alibaba.a.a_2.a(content, TextSpan.class);
        // If the JSON parses to nothing or has no styles list, the text is cleared instead of
        // keeping the previous content.
        if (textSpan == null || textSpan.styles == null) {
            mTextView.setText("");
            return;
        }
        // The first pass builds the whole string so that the span offsets in the second pass index
        // into it.
        StringBuffer total = new StringBuffer();
        for (TextSpan.SpanStyle spanStyle : textSpan.styles){
            total.append(spanStyle.text);
        }
        SpannableStringBuilder style = new SpannableStringBuilder(total.toString());

        // pre is the running start offset; for pieces of 9 and 7 characters, the spans cover 0 to
        // 9 and then 9 to 16.
        int pre = 0;
        // Color.parseColor throws IllegalArgumentException on a color string it cannot parse, so
        // one bad piece aborts the whole update.
        for (TextSpan.SpanStyle spanStyle : textSpan.styles){
            //设置颜色
            style.setSpan(new ForegroundColorSpan(Color.parseColor(spanStyle.color)),pre,pre + spanStyle.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            pre += spanStyle.text.length();
        }
        // The size is set to 18 scaled pixels on every update.
        mTextView.setTextSize(18);
        mTextView.setText(style);
    }
}

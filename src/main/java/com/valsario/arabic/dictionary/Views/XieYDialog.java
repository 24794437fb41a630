/*
 * Shows an agreement dialog that cannot be dismissed by the back key or an outside tap. Two ranges
 * of its body text are made underlined and tappable, and each opens XyAcitvity with a title extra
 * and a type extra of 0 or 1. builder() must run first, because it inflates xieyi_dialog, applies
 * the spans and creates the Dialog that the button setters, setCancelable and show use. The agree
 * handler records a flag through UserSettings and then dismisses; both button handlers dismiss
 * before calling the caller's listener.
 */
package com.valsario.arabic.dictionary.Views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.arabic.dictionary.Activities.Mine.XyAcitvity;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;

public class XieYDialog {
    private Context context;
    private Dialog dialog;
    private TextView content_tv;
    private Button btn_cancel,btn_agree;
    private Display display;

    public XieYDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public XieYDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.xieyi_dialog, null);

        // 获取自定义Dialog布局中的控件
        content_tv = view.findViewById(R.id.content_tv);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_agree = view.findViewById(R.id.btn_agree);
        //使部分文字显示下划线，并添加点击事件
        SpannableString spStr = new SpannableString(content_tv.getText());
        spStr.setSpan(serviceAgreementSpan, 129, 135,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spStr.setSpan(privacyPolicySpan, 136, 142,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Each tappable range gets its own UnderlineSpan because both ClickableSpans turn off
        // their underline in updateDrawState.
        spStr.setSpan(new UnderlineSpan(), 129, 135, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new UnderlineSpan(), 136, 142, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        content_tv.setText(spStr);
        //使可点击生效
        content_tv.setMovementMethod(LinkMovementMethod.getInstance());

        RelativeLayout container = view
                .findViewById(R.id.Layout_container);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        //点击外部不消失
        dialog.setCanceledOnTouchOutside(false);
        //点击返回不消失
        dialog.setCancelable(false);
        // 调整dialog背景大小
        container.setLayoutParams(new FrameLayout.LayoutParams((int) (display
                .getWidth() * 0.9), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }
    //不同意按钮
    public void setCancel(final View.OnClickListener listener) {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);

            }
        });

    }
    //是否允许取消
    public XieYDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }
    //同意按钮
    public void setSure(final View.OnClickListener listener) {
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录数据
                UserSettings.setIsFirst(context);
                dialog.dismiss();
                listener.onClick(v);
            }
        });

    }

    //服务协议
    ClickableSpan serviceAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent intent=new Intent(context, XyAcitvity.class);
            intent.putExtra("title","服务协议");
            // The type extra is 0 here and 1 in privacyPolicySpan, so XyAcitvity receives
            // different values for the two links.
            intent.putExtra("type",0);
            context.startActivity(intent);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Turning off this span's underline leaves the underlining to the separate
            // UnderlineSpan, and the link color comes from colorPrimaryDark.
            ds.setUnderlineText(false);//是否显示下划线
            ds.setColor(context.getResources().getColor(R.color.colorPrimaryDark));//控制颜色
        }
    };
    //隐私政策
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            Intent intent=new Intent(context, XyAcitvity.class);
            intent.putExtra("title","隐私政策");
            intent.putExtra("type",1);
            context.startActivity(intent);

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);//是否显示下划线
            ds.setColor(context.getResources().getColor(R.color.colorPrimaryDark));//控制颜色

        }
    };

    public void show() {
        dialog.show();
    }
}

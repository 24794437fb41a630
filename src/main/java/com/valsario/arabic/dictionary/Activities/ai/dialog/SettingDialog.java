/*
 * Dialog for choosing a language, a level, a reply length and rules text, and returning them as a
 * new SettingBean. The SettingBean constructor turns the incoming language string into an index
 * from 1 to 5 and copies the other values. onCreate finds the views and hides the rules and length
 * rows in study mode. It then highlights and labels the current choices and wires the controls.
 * Language taps and popup picks only change these fields and labels. Commit maps the language back
 * to its string and passes the result to the listener, while cancel closes without a callback.
 */
package com.valsario.arabic.dictionary.Activities.ai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.ai.bean.SettingBean;
import com.valsario.arabic.dictionary.R;
import com.mireno.android.utils.AppUtils;

public class SettingDialog extends Dialog {

    /**
     * Index 1 to 5 for the five language buttons, kept in the same order in the constructor,
     * initLanguageType and the commit switch; changing one mapping means changing all three.
     */
    private int mLanguageType = 1;  // 语言类型 1.阿文 2.中文 3.英语 4.波斯 5.乌尔都
    private int mLevelType = 1;  // 难度类型 1.普通级 2.专家级 3.论文级
    /**
     * Reply length; the popup offers only 100, 500 and 1000.
     */
    private int mNum = 100;
    private TextView mTvCancel, mTvCommit;
    private TextView mTvAWen, mTvChinese, mTvEnglish, mTvFarsi, mTvUrdu;
    private TextView mTvLevel, mTvNum;
    private EditText mEtContent;
    private String mRules;
    /**
     * A new bean is built on each commit, so a bean already handed out is not modified by this
     * dialog later.
     */
    private SettingBean mSettingBean;
    private LinearLayout ll_rules, ll_num;


    private SettingDialogDismissListener mSettingDialogDismissListener = null;

    public interface SettingDialogDismissListener {
        void getResult(SettingBean bean);
    }

    public SettingDialog(@NonNull Context context) {
        super(context);
    }

    public SettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SettingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    //构造
    private boolean isStudy = false;
    /**
     * Example: a bean with lang "fa", level 2 and length 500 gives mLanguageType 4, mLevelType 2
     * and mNum 500. A language code outside the five cases leaves mLanguageType at 1, and a null
     * language throws NullPointerException from the string switch. Null or empty rules become "".
     */
    public SettingDialog(@NonNull Context context, SettingBean bean) {
        super(context);
        switch (bean.getLang()) {
            case "ar":  // 阿文
                mLanguageType = 1;
                break;
            case "zh":  // 中文:
                mLanguageType = 2;
                break;
            case "en":  // 英语
                mLanguageType = 3;
                break;
            case "fa":  // 波斯
                mLanguageType = 4;
                break;
            case "ur":  // 乌尔都
                mLanguageType = 5;
                break;
        }
        mLevelType = bean.getLevel();
        mNum = bean.getLength();
        mRules = TextUtils.isEmpty(bean.getRules()) ? "" : bean.getRules();
        isStudy = bean.isStudy();
    }

    private void initData() {
        // In study mode both rows are hidden, but their values are still returned on commit: mNum
        // keeps the bean's length, and the rules come from the box prefilled with mRules.
        ll_rules.setVisibility(isStudy ? View.GONE : View.VISIBLE);
        ll_num.setVisibility(isStudy ? View.GONE : View.VISIBLE);
    }

    private void initListener() {
        mTvCancel.setOnClickListener(v -> {
            dismiss();
        });

        mTvCommit.setOnClickListener(v -> {
            // With no listener, nothing is built and the button only closes the dialog.
            if (mSettingDialogDismissListener != null) {
                // The returned bean never gets a prompt or the study flag, so prompt is null and
                // isStudy is false on every result.
                mSettingBean = new SettingBean();
                // mLanguageType only ever holds 1 to 5 (the field default, a constructor case, or
                // an initLanguageType argument), so one case always sets lang.
                switch (mLanguageType) {
                    case 1:  // 阿文
                        mSettingBean.setLang("ar");
                        break;
                    case 2:  // 中文:
                        mSettingBean.setLang("zh");
                        break;
                    case 3:  // 英语
                        mSettingBean.setLang("en");
                        break;
                    case 4:  // 波斯
                        mSettingBean.setLang("fa");
                        break;
                    case 5:  // 乌尔都
                        mSettingBean.setLang("ur");
                        break;
                }
                // Level and length are passed on as held, even outside the labelled values; for
                // example, a bean level of 0 comes back as 0.
                mSettingBean.setLevel(mLevelType);
                mSettingBean.setLength(mNum);
                mSettingBean.setRules(mEtContent.getText().toString());
                mSettingDialogDismissListener.getResult(mSettingBean);
            }
            dismiss();
        });

        // This runs before any click can happen, so the buttons first appear with the stored
        // language highlighted.
        initLanguageType(mLanguageType);

        // Values outside 1 to 3 match no case, and the level view keeps its layout text.
        switch (mLevelType) {
            case 1:
                mTvLevel.setText("普通级");
                break;
            case 2:
                mTvLevel.setText("专家级");
                break;
            case 3:
                mTvLevel.setText("论文级");
                break;
        }

        // Only 100, 500 and 1000 get a label; for example, a length of 0 from an unset SettingBean
        // leaves the layout text showing.
        switch (mNum) {
            case 100:
                mTvNum.setText("100(免费用户)");
                break;
            case 500:
                mTvNum.setText("500(付费用户)");
                break;
            case 1000:
                mTvNum.setText("1000+(付费用户)");
                break;
        }

        // Prefills the rules box with the constructor's text, which is "" if the bean had none.
        mEtContent.setText(mRules);

        mTvAWen.setOnClickListener(v -> {
            initLanguageType(1);
        });

        mTvChinese.setOnClickListener(v -> {
            initLanguageType(2);
        });

        mTvEnglish.setOnClickListener(v -> {
            initLanguageType(3);
        });

        mTvFarsi.setOnClickListener(v -> {
            initLanguageType(4);
        });

        mTvUrdu.setOnClickListener(v -> {
            initLanguageType(5);
        });

        // Each tap inflates a new popup. A pick updates the field at once but reaches the listener
        // only on commit.
        mTvLevel.setOnClickListener(v -> {
            initLevelPopupWindow(v);
        });

        mTvNum.setOnClickListener(v -> {
            initNumPopupWindow(v);
        });
    }

    //初始化语言类型的方法
    private void initLanguageType(int index) {
        // Stores the index, then restyles all five buttons so the matching one gets the checked
        // background and colour and the rest get the unchecked look. An index outside 1 to 5 would
        // leave none checked.
        mLanguageType = index;

        mTvAWen.setBackground(getContext().getResources().getDrawable(mLanguageType == 1 ? R.drawable.setting_tittle_bg : R.drawable.setting_tittle_bg_not_check));
        mTvAWen.setTextColor(getContext().getResources().getColor(mLanguageType == 1 ? R.color.study_tittle_color : R.color.black));

        mTvChinese.setBackground(getContext().getResources().getDrawable(mLanguageType == 2 ? R.drawable.setting_tittle_bg : R.drawable.setting_tittle_bg_not_check));
        mTvChinese.setTextColor(getContext().getResources().getColor(mLanguageType == 2 ? R.color.study_tittle_color : R.color.black));

        mTvEnglish.setBackground(getContext().getResources().getDrawable(mLanguageType == 3 ? R.drawable.setting_tittle_bg : R.drawable.setting_tittle_bg_not_check));
        mTvEnglish.setTextColor(getContext().getResources().getColor(mLanguageType == 3 ? R.color.study_tittle_color : R.color.black));

        mTvFarsi.setBackground(getContext().getResources().getDrawable(mLanguageType == 4 ? R.drawable.setting_tittle_bg : R.drawable.setting_tittle_bg_not_check));
        mTvFarsi.setTextColor(getContext().getResources().getColor(mLanguageType == 4 ? R.color.study_tittle_color : R.color.black));

        mTvUrdu.setBackground(getContext().getResources().getDrawable(mLanguageType == 5 ? R.drawable.setting_tittle_bg : R.drawable.setting_tittle_bg_not_check));
        mTvUrdu.setTextColor(getContext().getResources().getColor(mLanguageType == 5 ?  R.color.study_tittle_color   : R.color.black));
    }

    private void initView() {
        // Must run after setContentView, since findViewById searches the inflated dialog layout.
        // The popups find their views separately in their own inflated layouts.
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCommit = findViewById(R.id.tv_commit);
        mTvAWen = findViewById(R.id.tv_awen);
        mTvChinese = findViewById(R.id.tv_chinese);
        mTvEnglish = findViewById(R.id.tv_english);
        mTvFarsi = findViewById(R.id.tv_farsi);
        mTvUrdu = findViewById(R.id.tv_urdu);
        mTvLevel = findViewById(R.id.tv_level);
        mTvNum = findViewById(R.id.tv_num);
        mEtContent = findViewById(R.id.et_content);
        ll_rules = findViewById(R.id.ll_rules);
        ll_num = findViewById(R.id.ll_num);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views are found first, initData uses the rows, and initListener both
        // wires the controls and sets the initial labels.
        setContentView(R.layout.dialog_setting);
        initView();
        initData();
        initListener();
    }

    public void setSettingDialogDismissListener(SettingDialogDismissListener listener) {
        mSettingDialogDismissListener = listener;
    }

    @Override
    public void show() {
        super.show();
        //设置宽度全屏，要设置在show的后面
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(layoutParams);
    }

    // 初始化难度PopupWindow
    private void initLevelPopupWindow(View v) {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_level, null, false);

        // Width is the value AppUtils.dpToPx returns for 162 dp. The final true makes the popup
        // focusable, so it takes touch and key input while shown.
        PopupWindow popup = new PopupWindow(popupView, AppUtils.dpToPx(getContext(), 162.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable, so only the inflated layout's own look shows around
        // the items.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tv_ordinary = popupView.findViewById(R.id.tv_ordinary);
        TextView tv_expert = popupView.findViewById(R.id.tv_expert);
        TextView tv_paper = popupView.findViewById(R.id.tv_paper);

        tv_ordinary.setOnClickListener(v1 -> {
            mLevelType = 1;
            mTvLevel.setText("普通级");
            popup.dismiss();
        });

        tv_expert.setOnClickListener(v1 -> {
            mLevelType = 2;
            mTvLevel.setText("专家级");
            popup.dismiss();
        });

        tv_paper.setOnClickListener(v1 -> {
            mLevelType = 3;
            mTvLevel.setText("论文级");
            popup.dismiss();
        });

        popup.showAsDropDown(v);
    }

    private void initNumPopupWindow(View v) {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_num, null, false);

        PopupWindow popup = new PopupWindow(popupView, AppUtils.dpToPx(getContext(), 162.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // tv_1 to tv_3 map to lengths 100, 500 and 1000, the same three values the initial label
        // switch handles.
        TextView tv_1 = popupView.findViewById(R.id.tv_1);
        TextView tv_2 = popupView.findViewById(R.id.tv_2);
        TextView tv_3 = popupView.findViewById(R.id.tv_3);

        tv_1.setOnClickListener(v1 -> {
            mNum = 100;
            mTvNum.setText("100(免费用户)");
            popup.dismiss();
        });

        tv_2.setOnClickListener(v1 -> {
            mNum = 500;
            mTvNum.setText("500(付费用户)");
            popup.dismiss();
        });

        tv_3.setOnClickListener(v1 -> {
            mNum = 1000;
            mTvNum.setText("1000+(付费用户)");
            popup.dismiss();
        });

        // Anchored under the tapped length view; dismissing the popup without a pick leaves mNum
        // unchanged.
        popup.showAsDropDown(v);
    }
}

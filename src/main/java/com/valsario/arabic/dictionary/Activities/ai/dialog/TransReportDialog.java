/*
 * Shows an editable text dialog prefilled with the text given to the constructor, and on commit
 * passes the edited text to a registered listener before closing. onCreate inflates the layout,
 * then binds the views, fills the field and wires the buttons in that order, since each step uses
 * fields the one before sets. The window is stretched to full width in show(), after the base call
 * has created and displayed it.
 */
package com.valsario.arabic.dictionary.Activities.ai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.R;

/**
 * 功能：编辑修改对话框
 */
public class TransReportDialog extends Dialog {
    private TextView tv_cancel;
    private TextView tv_commit;
    private EditDialogDismissListener resultListener = null;
    private EditText et_content;
    /**
     * Initial text for the field; only the (Context, String) constructor sets it, so with the
     * other constructors it stays null.
     */
    private String content;
    /**
     * Called once per successful commit, with the field's text just before the dialog is
     * dismissed; the cancel button never calls it.
     */
    public interface EditDialogDismissListener {
        void getResult(String content);
    }
    public void setEditDialogDismissListener(EditDialogDismissListener dialogDismissListener){
        resultListener=dialogDismissListener;
    }
    public TransReportDialog(@NonNull Context context,String content) {
        super(context);
        this.content=content;
    }

    public TransReportDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TransReportDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_trans_report);
        initView();
        initData();
        initListener();
    }
    //设置dialog的窗口宽高
    @Override
    public void show() {
        super.show();
        // super.show() runs onCreate on the first show, so the content view is already set when
        // the width is forced to MATCH_PARENT and the height to the layout's own.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);
    }


    private void initView() {
        et_content = findViewById(R.id.et_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_commit = findViewById(R.id.tv_commit);
    }

    private void initData() {
        et_content.setText(content);
    }

    private void initListener() {
        tv_cancel.setOnClickListener(view -> dismiss());
        tv_commit.setOnClickListener(view -> {
            // The check is on the raw text, so whitespace-only input such as "  " is not empty and
            // is committed; only a truly blank field shows the toast and keeps the dialog open.
            if(et_content.getText().toString().isEmpty()){
                ToastUtils.showToastShort(getContext(),"请输入内容");
                return;
            }

            // The listener is null until setEditDialogDismissListener is called. Without one,
            // commit simply closes the dialog.
            if (resultListener!=null){
                resultListener.getResult(et_content.getText().toString());
            }
            dismiss();
        });
    }
}

/*
 * Dialog that shows an editable text box prefilled with a given string and hands the edited text
 * to a listener when the user commits. onCreate inflates the layout, then finds the views, fills
 * the box and wires the buttons, in that order because each step needs the one before it. The
 * listener must be set before the commit button is pressed; without one the text is dropped and
 * the dialog simply closes.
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

public class ChatEditDialog extends Dialog {

    private String content;
    private EditText et_content;
    private TextView tv_cancel, tv_commit;
    private EditDialogDismissListener resultListener = null;

    public interface EditDialogDismissListener {
        void getResult(String content);
    }

    /**
     * Only this constructor sets content; with the other two it stays null when initData fills the
     * box.
     */
    public ChatEditDialog(@NonNull Context context, String content) {
        super(context);
        this.content = content;
    }

    public ChatEditDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChatEditDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initData() {
        et_content.setText(content);
    }

    private void initListener() {
        tv_cancel.setOnClickListener(v -> {
            dismiss();
        });

        tv_commit.setOnClickListener(v -> {
            // Only zero-length text is rejected, and the dialog stays open. Whitespace such as two
            // spaces passes because nothing trims it.
            if (et_content.getText().toString().isEmpty()) {
                ToastUtils.showToastShort(getContext(), "请输入内容");
                return;
            }

            if (resultListener != null) {
                resultListener.getResult(et_content.getText().toString());
            }

            dismiss();
        });
    }

    private void initView() {
        et_content = findViewById(R.id.et_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_commit = findViewById(R.id.tv_commit);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chat_edit);
        initView();
        initData();
        initListener();
    }

    public void setEditDialogDismissListener(EditDialogDismissListener listener) {
        resultListener = listener;
    }

    @Override
    public void show() {
        super.show();
        //设置宽度全屏，要设置在show的后面
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // MATCH_PARENT width makes the window span the screen, while WRAP_CONTENT keeps the height
        // to the layout's own size.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(layoutParams);
    }
}

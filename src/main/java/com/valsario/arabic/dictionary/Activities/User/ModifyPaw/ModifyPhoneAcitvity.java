/*
 * Screen for entering a new phone number and a verification code. connectLayouts binds the phone
 * field, the code field, a get-code button and a submit button, and bindActions makes the back
 * button leave the screen. validate checks both fields and marks each invalid one with an error.
 * onModifyFailed and onModifySuccess each re-enable the submit button; the failure handler shows a
 * long toast, and the success handler closes the activity with finish.
 */
package com.valsario.arabic.dictionary.Activities.User.ModifyPaw;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.R;

public class ModifyPhoneAcitvity extends BaseActivity {


    private ImageButton ibBack;
    private EditText phoneNumber;
    private EditText verifyCode;
    private Button getCodeBtn;
    private Button submitBtn;

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void connectLayouts(ViewGroup container) {
        super.connectLayouts(container);
        setContentView(R.layout.activity_modify_phone);

        ibBack = findViewById(R.id.back_ib);
        phoneNumber = findViewById(R.id.phone_number);
        verifyCode = findViewById(R.id.verify_code);
        getCodeBtn = findViewById(R.id.get_verify_code_btn);
        submitBtn = findViewById(R.id.modify_phone_number_btn);

    }


    public void modifyPhoneNumber(View v) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The toast uses the base context rather than the activity and stays on screen for
     * Toast.LENGTH_LONG.
     */
    public void onModifyFailed() {
        Toast.makeText(getBaseContext(), "登录失败", Toast.LENGTH_LONG).show();
        submitBtn.setEnabled(true);
    }

    public void onModifySuccess() {
        submitBtn.setEnabled(true);
        finish();
    }

    public boolean validate() {
        boolean valid = true;

        // Neither value is trimmed, so leading or trailing spaces make both checks fail.
        String phone = phoneNumber.getText().toString();
        String code = verifyCode.getText().toString();

        // The pattern requires exactly eleven digits and nothing else. "13800138000" passes, while
        // a ten-digit number or one containing a dash fails.
        if (phone.isEmpty() || !phone.matches("^\\d{11}$")) {
            phoneNumber.setError("enter a valid phone number");
            valid = false;
        } else {
            phoneNumber.setError(null);
        }

        // Only the length is tested, so any six characters pass, including letters, as in
        // "12a456".
        if (code.length() != 6) {
            verifyCode.setError("enter 6 number");
            valid = false;
        } else {
            verifyCode.setError(null);
        }


        return valid;
    }


}

/*
 * Shows the page after payment. onCreate reads the stored user id and invitation-code values to
 * decide what to show: the invitation code, or, when no user id is stored, a hidden code block and
 * a dialog that leads to LoginActivity. connectLayouts looks up the views and bindActions wires
 * the clicks, and onCreate touches views right after super.onCreate, so they must already be found
 * by then. Sharing asks for storage permissions, puts the code one character per box in a share
 * layout, then renders that ScrollView to a bitmap for ShareHelper.
 */
package com.valsario.arabic.dictionary.Activities.Mine.level_2;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.legacy.widget.Space;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.User.Login.LoginActivity;
import com.valsario.arabic.dictionary.Interface.RequestPermissionCallBack;
import com.valsario.arabic.dictionary.Modules.GenerateLongBitmapHelper;
import com.valsario.arabic.dictionary.Modules.ShareHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.Views.AlertDialog;
import com.valsario.arabic.dictionary.Views.DictIntroductionDialog;

/**
 *  支付成功页
 */
public class PaySucceedPageActivity extends BaseActivity{
    private ImageButton ibBack;

    private RelativeLayout functionIntroContainer;  //用法介绍

    private TextView invitationCodeLable; //邀请码
    private RelativeLayout invitationCodeContainer; //邀请码
    private Button shareCodeBtn;  //分享邀请码按钮

    ShareHelper shareHelper;
    private View shareInvitationCodeView; //分享图
    TextView shareInvitationCode_1; //分享文本

    TextView shareInvitationCode_2; //分享文本
    TextView shareInvitationCode_3; //分享文本
    TextView shareInvitationCode_4; //分享文本
    TextView shareInvitationCode_5; //分享文本
    TextView shareInvitationCode_6; //分享文本
    ScrollView shareScrollView; //分享图
    /**
     * Assigned at the end of onCreate; each tap on the intro container calls builder() on it again
     * before showing it.
     */
    private DictIntroductionDialog introductionDialog; //简介

    /**
     * Read from UserSettings only when a user id exists, so it stays null otherwise; the share
     * path needs it non-null and at least six characters long.
     */
    String invitationCode;

    /**
     * Made visible in place of the invitation-code block whenever that block is hidden.
     */
    private Space space;

    @Override
    public void bindActions() {
        super.bindActions();
        ibBack.setOnClickListener(v -> onBackPressed());

        functionIntroContainer.setOnClickListener(v -> introductionDialog.builder().show());

        shareCodeBtn.setOnClickListener(v -> {

            // Storage read and write permissions are requested on every tap; only the granted
            // callback builds and shares the image.
            requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new RequestPermissionCallBack() {
                        @Override
                        public void denied() {
                            ToastUtils.showToastLong(PaySucceedPageActivity.this,"权限获取失败");
                        }

                        @Override
                        public void granted() {
                            shareHelper.setShareType(1);
                            // Each box gets one character by index, e.g. "AB12CD" gives "A", "B",
                            // "1", "2", "C", "D"; a code shorter than six characters makes
                            // substring throw, and characters after the sixth are never shown.
                            shareInvitationCode_1.setText(invitationCode.substring(0,1));
                            shareInvitationCode_2.setText(invitationCode.substring(1,2));
                            shareInvitationCode_3.setText(invitationCode.substring(2,3));
                            shareInvitationCode_4.setText(invitationCode.substring(3,4));
                            shareInvitationCode_5.setText(invitationCode.substring(4,5));
                            shareInvitationCode_6.setText(invitationCode.substring(5,6));

                            // capture the share layout as an image shortly after the code digits are set
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The whole ScrollView is drawn with a white background; if
                                    // the helper returns null, nothing is shared and the user sees
                                    // no message.
                                    Bitmap bitmap = GenerateLongBitmapHelper.getBitmapByScrollView(shareScrollView, "#ffffff");
                                    if(bitmap != null){
                                        shareHelper.setShareImage(bitmap);
                                        shareHelper.share();
                                    }
                                }
                            },200);
                        }
                    });
        });
    }


    @Override
    public void connectLayouts(ViewGroup rootView) {
        super.connectLayouts(rootView);
        // The layout is set before any lookup so findViewById resolves against it; the six code
        // TextViews are searched from the activity root, while the ScrollView is searched only
        // inside the included share layout.
        setContentView(R.layout.activity_pay_succeed_display_page);
        ibBack =  findViewById(R.id.back_ib);
        functionIntroContainer = findViewById(R.id.pay_succeed_page_function_intro_container);
        invitationCodeLable = findViewById(R.id.invitation_code_label);
        shareCodeBtn = findViewById(R.id.share_invitation_code_btn);
        invitationCodeContainer = findViewById(R.id.pay_succeed_page_invitation_code_container);
        space = findViewById(R.id.space);

        shareInvitationCodeView = findViewById(R.id.share_invitation_code_include_layout);
        shareScrollView = shareInvitationCodeView.findViewById(R.id.scrollView);
        shareInvitationCode_1 = findViewById(R.id.share_invitation_code_1);
        shareInvitationCode_2 = findViewById(R.id.share_invitation_code_2);
        shareInvitationCode_3 = findViewById(R.id.share_invitation_code_3);
        shareInvitationCode_4 = findViewById(R.id.share_invitation_code_4);
        shareInvitationCode_5 = findViewById(R.id.share_invitation_code_5);
        shareInvitationCode_6 = findViewById(R.id.share_invitation_code_6);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null or empty id is handled by the branch that asks the user to bind an account.
        String userId = UserSettings.getUserId(this);

        shareHelper = new ShareHelper(this);

       int invitationCodeStatus = UserSettings.getInvitationCodeStatus(this);
       if(!TextUtils.isEmpty(userId)){

           invitationCode = UserSettings.getInvitationCode(this);

           // The code is shown only when it differs from the literal "000000" and the stored
           // status is 0; any other combination hides the block and shows the spacer instead.
           if(!"000000".equals(invitationCode) && invitationCodeStatus == 0){
               invitationCodeContainer.setVisibility(View.VISIBLE);

               invitationCodeLable.setText(invitationCode);
           }else{
               space.setVisibility(View.VISIBLE);
               invitationCodeContainer.setVisibility(View.GONE);
           }
       }else{
           space.setVisibility(View.VISIBLE);
           invitationCodeContainer.setVisibility(View.GONE);

           // Both buttons open LoginActivity and finish this page, so Back does not return here;
           // cancelling the dialog leaves the page open with the code hidden.
           new AlertDialog(this).builder()
                   .setCancelable(true)
                   .setTitle("恭喜，您已成为【麦阿尼阿汉词典】VIP用户")
                   .setPositiveButton("立即绑定账号", view -> {

                       startActivity(new Intent(this,LoginActivity.class));
                       finish();
                   })
                   .setNegativeButton("已有账号?去登陆",view -> {

                       startActivity(new Intent(this,LoginActivity.class));
                       finish();
                   }).show();
       }

        // Created after the login dialog may already be showing; it is only used from clicks,
        // which arrive after onCreate returns.
        introductionDialog = new DictIntroductionDialog(this);
    }
}

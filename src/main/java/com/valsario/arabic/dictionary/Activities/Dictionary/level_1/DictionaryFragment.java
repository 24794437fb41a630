/*
 * Home screen of the dictionary: it shows a background chosen from the saved skin number and
 * routes taps to the skin picker, word and root search, word reciting, scan history and AI
 * screens. The scan button first collects any missing camera and storage permissions, explains
 * them in a dialog and requests them under code 1; onRequestPermissionsResult then opens the scan
 * history only when all were granted. Coming back from the skin picker with RESULT_OK re-applies
 * the background through setSkin.
 */
package com.valsario.arabic.dictionary.Activities.Dictionary.level_1;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.valsario.arabic.dictionary.Activities.Basic.BaseFragment;
import com.valsario.arabic.dictionary.Activities.Dictionary.level_2.AlterSkinActivity;
import com.valsario.arabic.dictionary.Activities.Dictionary.level_2.ArabicSearchActivity;
import com.valsario.arabic.dictionary.Activities.ai.AiActivity;
import com.valsario.arabic.dictionary.Activities.reciting.RecitingWordActivity;
import com.valsario.arabic.dictionary.Activities.scan.ScanHistoryListActivity;
import com.valsario.arabic.dictionary.Constants.Constant;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DictionaryFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton alterSkinBtn;
    private RelativeLayout wordSearch;
    private ImageButton rootSearch;
    private RelativeLayout dictionaryBg;
    private ImageButton imgLabel, imgScan, imgAI, imgReciting;
    private Dialog tipDialog;

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setSkin();
        // Returns the view held by the base class, whose background setSkin has just set.
        return overallView;
    }


    private void setSkin() {
        // dictionaryBg must already be assigned by connectLayouts when this runs, since it is used
        // without a null check.
        int skin = UserSettings.getSkin(getActivity());

        int bg = getSkinImage(skin);

        dictionaryBg.setBackgroundResource(bg);
    }

    private int getSkinImage(int skin) {
        // Skin numbers 0 to 11 map to skin_0 to skin_11; any other value, such as 12 or -1, falls
        // through to skin_0.
        switch (skin) {
            case 0:
                return R.drawable.skin_0;
            case 1:
                return R.drawable.skin_1;
            case 2:
                return R.drawable.skin_2;
            case 3:
                return R.drawable.skin_3;
            case 4:
                return R.drawable.skin_4;
            case 5:
                return R.drawable.skin_5;
            case 6:
                return R.drawable.skin_6;
            case 7:
                return R.drawable.skin_7;
            case 8:
                return R.drawable.skin_8;
            case 9:
                return R.drawable.skin_9;
            case 10:
                return R.drawable.skin_10;
            case 11:
                return R.drawable.skin_11;
        }
        return R.drawable.skin_0;
    }


    @Override
    public void bindActions() {
        super.bindActions();

        alterSkinBtn.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), AlterSkinActivity.class);
            // The code is matched in onActivityResult, where the skin is re-applied only on RESULT_OK.
            startActivityForResult(intent, Constant.ALTER_SKIN_REQUEST_CODE);
        });

        imgReciting.setOnClickListener(view -> startActivity(new Intent(getActivity(), RecitingWordActivity.class)));

        // Word and root search open the same screen and differ only in the "arabicSearch" extra
        // ("word" or "root") and in the analytics event they log.
        wordSearch.setOnClickListener(view -> {
            MobclickAgent.onEvent(getActivity(), "search_word");
            Intent intent = new Intent(getActivity(), ArabicSearchActivity.class);
            intent.putExtra("arabicSearch", "word");
            startActivity(intent);
        });

        rootSearch.setOnClickListener(view -> {
            MobclickAgent.onEvent(getActivity(), "search_root");
            Intent intent = new Intent(getActivity(), ArabicSearchActivity.class);
            intent.putExtra("arabicSearch", "root");
            startActivity(intent);
        });

        imgLabel.setOnClickListener(view -> {
        });

        imgScan.setOnClickListener(v -> {
            // Collects only the permissions not yet held; e.g. with the camera granted but both
            // storage permissions missing, the array ends up with two entries.
            List<String> permissionList = new ArrayList<>();
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.CAMERA);
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionList.size() > 0) {
                final String[] permissions = new String[permissionList.size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissions[i] = permissionList.get(i);
                }
                // Any missing permission stops the tap here: the confirm button requests exactly
                // the missing ones under code 1 and cancel just closes the dialog, so the scan
                // history opens only from onRequestPermissionsResult or a later tap.
                new android.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.get_permission_tip)
                        .setMessage("\u60a8\u597d\uff0c\u5e94\u7528\u9700\u8981\u83b7\u53d6\u8bfb\u5199\u5b58\u50a8\u8bbe\u5907\u7684\u6743\u9650\u4ee5\u53ca\u76f8\u673a\u6743\u9650\u8fdb\u884c\u8bc6\u522b\u56fe\u7247\uff0c\u8bf7\u5141\u8bb8\uff0c\u5426\u5219\u5c06\u5f71\u54cd\u8f6f\u4ef6\u7684\u6b63\u5e38\u4f7f\u7528\u3002")
                        .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //没有权限，请求权限
                                ActivityCompat.requestPermissions(getActivity(), permissions, 1);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return;
            }
            // Reached only when all three permissions are already held.
            Intent intent = new Intent(getContext(), ScanHistoryListActivity.class);
            startActivity(intent);

        });

        imgAI.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AiActivity.class);
            startActivity(intent);
        });
    }

    private void showTipDialog() {
        // Built once and reused on later calls; as it cannot be cancelled by back or outside taps,
        // only the txtCancel button, routed through onClick, closes it.
        if (tipDialog == null) {
            tipDialog = new Dialog(getContext(), R.style.alert_dialog);
            tipDialog.setCancelable(false);
            View tipView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_scan_tip, null);
            tipView.findViewById(R.id.txtCancel).setOnClickListener(this);
            tipDialog.setContentView(tipView);
            tipDialog.getWindow().setGravity(Gravity.CENTER);
        }
        tipDialog.show();
    }

    @Override
    public void connectLayouts(ViewGroup viewGroup) {
        super.connectLayouts(viewGroup);

        alterSkinBtn = viewGroup.findViewById(R.id.alter_skin_ib);
        wordSearch = viewGroup.findViewById(R.id.word_search_label_container);
        rootSearch = viewGroup.findViewById(R.id.imgSearch);
        imgLabel = viewGroup.findViewById(R.id.imgLabel);
        imgScan = viewGroup.findViewById(R.id.imgScan);
        imgAI = viewGroup.findViewById(R.id.imgAI);
        imgReciting = viewGroup.findViewById(R.id.imgReciting);

        dictionaryBg = viewGroup.findViewById(R.id.dictionary_main_bg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.ALTER_SKIN_REQUEST_CODE://换肤
                    setSkin();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1://相机
                // An empty result array is ignored. Every entry is checked, and a single denial
                // shows the permission dialog instead of opening the scan history.
                if (grantResults.length > 0) {
                    boolean hasNoPermission = false;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            hasNoPermission = true;
                        }
                    }
                    if (hasNoPermission) {
                        showCheckPermissionDialog();
                    } else {
                        Intent intent = new Intent(getContext(), ScanHistoryListActivity.class);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("dict  onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCancel:
                // tipDialog is non-null here, since txtCancel only gets this listener inside
                // showTipDialog after the dialog is created.
                tipDialog.dismiss();
                break;
        }
    }
}

/*
 * Shows the scan records stored in the local database in a grid, in reverse of the order loadAll
 * returns them, and lets the user open a record or long-press to enter an edit mode in which the
 * adapter calls delete(position) through DeleteSingleHistory. The list field is handed to the
 * adapter once, so every reload clears and refills that same list and then notifies the adapter.
 * onResume reads the stored recognition count, reloads the records and asks the server for the
 * daily count. The reply or error callback resets the stored daily counts on a new day and updates
 * count, the times label and the purchase views. The toolbar add button checks count and pay state
 * to either start ScanActivity or show the top-up dialog.
 */
package com.valsario.arabic.dictionary.Activities.scan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import com.valsario.arabic.dictionary.Activities.Basic.BaseActivity;
import com.valsario.arabic.dictionary.Activities.Mine.level_2.PayDetailPageActivity;
import com.valsario.arabic.dictionary.Adapters.ScanhistoryAda;
import com.valsario.arabic.dictionary.App.MyApp;
import com.valsario.arabic.dictionary.Beans.CountBean;
import com.valsario.arabic.dictionary.Beans.ScanHistoryBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Interface.DeleteSingleHistory;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.ToastUtils;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.valsario.arabic.dictionary.util.ToolbarHelper;
import com.mireno.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Scanning history list page
 */
public class ScanHistoryListActivity extends BaseActivity implements DeleteSingleHistory {

    private LinearLayout llGo, contentLL;
    private LinearLayout llNoContent;
    private ImageView ivMenu;
    private TextView tvMenu;
    private ScanhistoryAda ada;
    /**
     * Edit-mode flag that is copied into the adapter with setEdit; a long press turns it on and
     * tapping tvMenu turns it off.
     */
    private boolean isEdit = false;
    /**
     * Built into the adapter in onCreate, so reloads change this list in place with clear and
     * addAll instead of assigning a new one.
     */
    private List<ScanHistoryBean> list = new ArrayList<>();
    public TextView tvTimes;
    private TextView buy_tv,tvGo;
    /**
     * Remaining recognition times, read from UserSettings on resume and again after the server
     * reply; users without a paid state of 2 or more can only start a scan while this is above
     * zero.
     */
    public int count = 0;
    private RelativeLayout scan_buy_view;
    private ConnectionHttpsHelper conn;

    /**
     * The position comes from the adapter and indexes the same reversed list the grid shows, so it
     * points at the visible record.
     */
    @Override
    public void delete(final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(R.mipmap.app_icon);
        alertDialog.setTitle("是否要删除");
        alertDialog.setMessage("已删除的识别记录无法恢复");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (dialogInterface, i) -> {
            // The bean is looked up when the user confirms, then removed from the database and
            // from the list by object, so the row and the grid item are the same record.
            ScanHistoryBean bean = list.get(position);
            MyApp.getDaoInstant().getScanHistoryBeanDao().delete(bean);
            list.remove(bean);
            ada.notifyDataSetChanged();
            // Only shows the placeholder here; the reloads in refresh and onResume hide it again
            // once records exist.
            if (list.size() == 0) {
                llNoContent.setVisibility(View.VISIBLE);
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (dialogInterface, i) -> dialogInterface.dismiss());
        alertDialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_history_list);
        // The left icon acts as back and the right icon is the add-scan action.
        ToolbarHelper.init(this, R.string.scan_history_title, R.mipmap.back_nomal, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, R.mipmap.ic_add_scan,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A guest with an empty user id needs count above zero; otherwise the buy
                        // bar llGo is shown along with the top-up dialog. A logged-in user with
                        // pay state 2 or more scans without a count check, and others get the same
                        // count check without llGo.
                        if (TextUtils.isEmpty(UserSettings.getUserId(ScanHistoryListActivity.this))) {

                            if (count > 0) {
                                startActivity(new Intent(ScanHistoryListActivity.this, ScanActivity.class));
                            } else {
                                llGo.setVisibility(View.VISIBLE);
                                showChongzhiDialog();
                            }
                        } else {
                            if (UserSettings.getPayState(ScanHistoryListActivity.this) >= 2) {
                                startActivity(new Intent(ScanHistoryListActivity.this, ScanActivity.class));
                            } else {
                                if (count > 0) {
                                    startActivity(new Intent(ScanHistoryListActivity.this, ScanActivity.class));
                                } else {
                                    showChongzhiDialog();
                                }
                            }
                        }

                    }
                });
        final SwipeRefreshLayout refreshLayout = findViewById(R.id.swipe);
        llGo = findViewById(R.id.ll_go);
        contentLL = findViewById(R.id.contentLL);
        tvGo = findViewById(R.id.tv_go);
        buy_tv = findViewById(R.id.buy_tv);
        tvTimes = findViewById(R.id.tv_times);
        llNoContent = findViewById(R.id.ll_no_content);
        ivMenu = findViewById(R.id.iv_menu);
        tvMenu = findViewById(R.id.tv_menu);
        scan_buy_view = findViewById(R.id.scan_buy_view);

        GridView gridView = findViewById(R.id.gv);
        // Leaves edit mode and swaps the menu icon back in for the text button.
        tvMenu.setOnClickListener(v -> {
            isEdit = false;
            ada.setEdit(isEdit);
            ada.notifyDataSetChanged();
            ivMenu.setVisibility(View.VISIBLE);
            tvMenu.setVisibility(View.GONE);
        });

        ada = new ScanhistoryAda(this, list, isEdit, this);
        gridView.setAdapter(ada);
        // Pull-to-refresh reloads from the database; checking emptiness before reversing gives the
        // same result, since reversing keeps the size.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                list.clear();
                list.addAll(MyApp.getDaoInstant().getScanHistoryBeanDao().loadAll());
                if (list.size() == 0) {
                    llNoContent.setVisibility(View.VISIBLE);
                } else {
                    llNoContent.setVisibility(View.GONE);
                }
                Collections.reverse(list);
                ada.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
        // The initial load reverses the list just as refresh and onResume do, so positions from
        // clicks and delete keep matching the grid.
        list.clear();
        list.addAll(MyApp.getDaoInstant().getScanHistoryBeanDao().loadAll());
        Collections.reverse(list);
        if (list.size() == 0) {
            llNoContent.setVisibility(View.VISIBLE);
        } else {
            llNoContent.setVisibility(View.GONE);
        }
        ada.notifyDataSetChanged();

        // A long press only enters edit mode; when already editing, it does nothing but still
        // consumes the event.
        gridView.setOnItemLongClickListener((parent, itemView, position, id) -> {
            if (!isEdit) {
                isEdit = true;
                ada.setEdit(isEdit);
                ada.notifyDataSetChanged();
                ivMenu.setVisibility(View.GONE);
                tvMenu.setVisibility(View.VISIBLE);
                tvMenu.setText("完成");
            }
            // Returns true, so the long click is consumed and no item click follows it.
            return true;
        });

        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            // The position indexes the reversed list, and the record's fields travel to
            // ScanResponseActivity as string-keyed extras.
            ScanHistoryBean bean = list.get(position);
            startActivity(new Intent(this, ScanResponseActivity.class)
                    .putExtra("result", bean.getResult())
                    .putExtra("language", bean.getLanguage())
                    .putExtra("code", bean.getCode())
                    .putExtra("id", bean.getId())
                    .putExtra("yiWen", bean.getYiWen())
                    .putExtra("file", bean.getPath()));
        });



        // Both the go bar and the buy button open the payment detail page.
        tvGo.setOnClickListener(v -> {
            startActivity(new Intent(ScanHistoryListActivity.this,PayDetailPageActivity.class));
        });

        buy_tv.setOnClickListener(v -> startActivity(new Intent(ScanHistoryListActivity.this,PayDetailPageActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Count is taken from storage first, so the add button has a value before the server
        // answers or when the request fails.
        count = UserSettings.getShibieTimes(this);

        // Guests always see llGo here; both logged-in branches hide it, and the server callback
        // may show it again for pay state below 2.
        if (TextUtils.isEmpty(UserSettings.getUserId(ScanHistoryListActivity.this))) {
            llGo.setVisibility(View.VISIBLE);
        } else {
            if (UserSettings.getPayState(ScanHistoryListActivity.this) >= 2) {
                //会员
                llGo.setVisibility(View.GONE);
            } else {
                llGo.setVisibility(View.GONE);
            }
        }
        // Reloading on every resume keeps the grid in step with the database after returning from
        // other screens.
        list.clear();
        list.addAll(MyApp.getDaoInstant().getScanHistoryBeanDao().loadAll());
        if (list.size() == 0) {
            llNoContent.setVisibility(View.VISIBLE);
        } else {
            llNoContent.setVisibility(View.GONE);
        }
        Collections.reverse(list);
        ada.notifyDataSetChanged();

        conn = new ConnectionHttpsHelper(this);
        conn.completionListener = new ConnectionHelperListener() {
            @Override
            public void connectionGotData(JSONObject jsonData) {
                Gson gson = new Gson();
                CountBean.Data bean = gson.fromJson(
                        jsonData.toString(), CountBean.class).getData();
                if (bean != null) {

                    // Work is posted to the UI thread because it changes views; runOnUiThread runs
                    // it at once if already on that thread.
                    runOnUiThread(() -> {

                        String systemTime = UserSettings.getSystemTime(ScanHistoryListActivity.this);
                        String currentTime = DateUtils.formatTime(
                                System.currentTimeMillis(), DateUtils.DAY_PATTERN);
                        // The daily reset runs once per day: when the stored day string differs
                        // from today's DAY_PATTERN string, today is saved and both daily counts
                        // are set to the server count. Later replies on the same day leave the
                        // counts as they are.
                        if (!systemTime.equals(currentTime)) {
                            UserSettings.saveSystemTime(ScanHistoryListActivity.this,
                                    currentTime);
                            UserSettings.saveFanyiTimes(ScanHistoryListActivity.this, bean.getCount());
                            UserSettings.saveShibieTimes(ScanHistoryListActivity.this,
                                    bean.getCount());
                        }
                        // The total is saved on every reply so the error path can restore daily
                        // counts from it on a new day.
                        UserSettings.saveTotalCount(ScanHistoryListActivity.this, bean.getCount());
                        count = UserSettings.getShibieTimes(ScanHistoryListActivity.this);
                        // The label is padded to two digits: 0 or less gives "00次", 7 gives "07次"
                        // and 12 gives "12次".
                        if (count <= 0) {
                            tvTimes.setText("00次");
                        } else if (count < 10) {
                            tvTimes.setText("0" + count + "次");
                        } else {
                            tvTimes.setText(count + "次");
                        }

                        // A guest with no count left loses the content area and sees the buy
                        // views. A logged-in user with pay state below 2 always gets llGo with the
                        // content hidden, and the buy view appears only at zero.
                        if (TextUtils.isEmpty(UserSettings.getUserId(ScanHistoryListActivity.this))) {
                            if (count <= 0) {
                                llGo.setVisibility(View.VISIBLE);
                                contentLL.setVisibility(View.GONE);
                                scan_buy_view.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (UserSettings.getPayState(ScanHistoryListActivity.this) < 2) {
                                llGo.setVisibility(View.VISIBLE);
                                contentLL.setVisibility(View.GONE);
                                if (count <= 0) scan_buy_view.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void connectionGotError(int errorCode) {
                runOnUiThread(() -> {
                    String systemTime = UserSettings.getSystemTime(ScanHistoryListActivity.this);
                    String currentTime = DateUtils.formatTime(
                            System.currentTimeMillis(), DateUtils.DAY_PATTERN);
                    // on a new day, restore the daily counts from the last known total
                    if (!systemTime.equals(currentTime)) {
                        UserSettings.saveSystemTime(ScanHistoryListActivity.this,
                                currentTime);
                        UserSettings.saveFanyiTimes(ScanHistoryListActivity.this, UserSettings.getTotalCount(ScanHistoryListActivity.this));
                        UserSettings.saveShibieTimes(ScanHistoryListActivity.this,
                                UserSettings.getTotalCount(ScanHistoryListActivity.this));
                    }
                    // Only error code 30500 gives a short toast asking to retry; other codes get
                    // just the day check.
                    if (30500 == errorCode) ToastUtils.showToastShort(ScanHistoryListActivity.this,
                            "网络超时，请重试");
                });
            }
        };
        // The listener is in place before the request starts, so a quick reply is not lost.
        HashMap<String, String> map = new HashMap<>();
        // The request is sent with an empty parameter map, and its result arrives only through the
        // listener set above.
        conn.getRequestNew("https://dict-service.example/arabic_dict/api/get_ocr_count", map);


    }


    /**
     * The dialog has only a positive button, which opens the payment page; it does not change
     * count or any stored setting.
     */
    public void showChongzhiDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setIcon(R.mipmap.app_icon);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("今日免费识别次数已用完，请明日再来。购买麦阿尼VIP,享无限次识别内容特权。");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "去开通", (dialogInterface, i) -> {
            startActivity(new Intent(this, PayDetailPageActivity.class));
        });
        alertDialog.show();
    }

}

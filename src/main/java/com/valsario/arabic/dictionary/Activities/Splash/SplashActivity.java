/*
 * Shows the splash layout edge to edge, checks a stored payment order with the server, and opens
 * MainActivity after a one-second delay. When a push notification is opened, onMessage saves its
 * payload to UserSettings and opens MainActivity; the delayed task then sees isFinishing() and
 * does nothing. A permission helper is also kept: requestPermissions stores a callback and asks
 * the system using mRequestCode, and onRequestPermissionsResult reports granted or denied to that
 * same callback. The static scaleImage helper fits a drawable resource to the screen width and
 * center-crops it to a view's height as that view's background.
 */
package com.valsario.arabic.dictionary.Activities.Splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import com.valsario.arabic.dictionary.Activities.MainActivity;
import com.valsario.arabic.dictionary.App.MyApp;
import com.valsario.arabic.dictionary.Beans.PayResultVerifyBean;
import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.Interface.RequestPermissionCallBack;
import com.valsario.arabic.dictionary.Modules.ConnectionHttpsHelper;
import com.valsario.arabic.dictionary.Modules.UserSettings;
import com.valsario.arabic.dictionary.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengNotifyClickActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends UmengNotifyClickActivity {

  /**
   * Passed to ActivityCompat.requestPermissions and matched in onRequestPermissionsResult; as a
   * final field with a constant initializer it is a compile-time constant, so it can serve as a
   * case label.
   */
  final protected int mRequestCode = 1028;
  /**
   * Set by requestPermissions and read by both the immediate check and the later system result; it
   * may be null, so every use checks it first.
   */
  protected RequestPermissionCallBack mRequestPermissionCallBack;

  /**
   * Decodes the resource, scales it to the display width while keeping its aspect ratio, and
   * defers the vertical crop until the view has a measured height.
   */
  public static void scaleImage(final Activity activity,
      final View view, int resource) {

    Point point = new Point();
    activity.getWindow().getWindowManager().getDefaultDisplay().getSize(point);

    // 缩小到合适的尺寸
    final Bitmap srcBitmap = BitmapFactory.decodeResource(
        activity.getResources(), resource);
    // decodeResource gives null when the resource cannot be decoded as an image; the view is then
    // left unchanged.
    if (srcBitmap == null) {
      return;
    }
    // On a 1080-wide display, a 720x1600 image gives sy = 1.5 and dstHeight = 2400.
    float sy = point.x * 1.0f / srcBitmap.getWidth();
    int dstHeight = Math.round(srcBitmap.getHeight() * sy);
    final Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap,
        point.x, dstHeight, false);

    //加载完成再进行剪切
    ViewTreeObserver observer = view.getViewTreeObserver();
    // The crop waits for a pre-draw pass, because getMeasuredHeight is 0 before layout. The
    // listener is never removed, so it runs again on every later draw.
    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

      @Override
      public boolean onPreDraw() {
        // Once the scaled bitmap has been recycled by an earlier pass, later passes return at once
        // and do not read it.
        if (scaledBitmap.isRecycled()) {
          return true;
        }

        int viewHeight = view.getMeasuredHeight();
        // A 2400-high bitmap in a 1920-high view gives cutTop (2400 - 1920) / 2 = 240, keeping
        // rows 240 to 2160. A bitmap no taller than the view is kept whole.
        int cutTop = Math.max(0, (scaledBitmap.getHeight() - viewHeight) / 2);
        Bitmap cutBitmap = Bitmap.createBitmap(scaledBitmap, 0, cutTop,
            scaledBitmap.getWidth(), scaledBitmap.getHeight() - cutTop
                * 2);

        // The scaled bitmap is recycled only when cropping produced a different object, so the
        // bitmap given to the view is never freed.
        if (!cutBitmap.equals(scaledBitmap)) {
          scaledBitmap.recycle();
          System.gc();
        }

        view.setBackgroundDrawable(new BitmapDrawable(
            activity.getResources(), cutBitmap));
        return true;
      }
    });

  }

  /**
   * Runs only when both the order number and the order type are stored and the pay state is not 2.
   * The type "aliPay" selects the Alipay check; any other value goes to the WeChat check. Errors
   * are ignored, so the stored order remains and is checked again on the next launch.
   */
  private void virifyOrderInfo(){
    JSONObject postJson = new JSONObject();
    String verifyOrderNumber = UserSettings.getVerifyOrderNumber(SplashActivity.this);
    String verifyOrderType = UserSettings.getVerifyOrderType(SplashActivity.this);
    int payState = UserSettings.getPayState(SplashActivity.this);
    if (TextUtils.isEmpty(verifyOrderNumber) || payState == 2 || TextUtils.isEmpty(verifyOrderType)) return;
    try {
      postJson.put("order_number",verifyOrderNumber);
      ConnectionHttpsHelper connectionHttpsHelper = new ConnectionHttpsHelper(SplashActivity.this);
      if ("aliPay".equals(verifyOrderType)) {
        connectionHttpsHelper.postRequest( "https://service.example/arabic_dict/api/alipay_vertify_payment", postJson);
      } else{
        connectionHttpsHelper.postRequest( "https://service.example/arabic_dict/api/wechat_vertify_payment", postJson);
      }
      connectionHttpsHelper.completionListener = new ConnectionHelperListener() {
        @Override
        public void connectionGotData(JSONObject json) {
          if (json != null) {
            Gson gson = new Gson();
            // Gson maps the reply onto PayResultVerifyBean. When its data part is null, nothing is
            // saved.
            PayResultVerifyBean payResultJsonBean = gson.fromJson(json.toString(), PayResultVerifyBean.class);
            PayResultVerifyBean.Data data = payResultJsonBean.getData();
            payResultJsonBean.getError();
            if (data != null) {
              boolean order_result = data.isOrder_result();
              int order_type = data.getOrder_type();
              String end_time = data.getEnd_time();
              //领取成功
              if (order_result) {
                UserSettings.savePayState(SplashActivity.this,order_type);
                UserSettings.saveVipEndTime(SplashActivity.this,end_time);
                // Clearing the order number and type makes the empty-string guard skip the check
                // on later launches.
                UserSettings.saveVerifyOrderNumber(SplashActivity.this,"");
                UserSettings.saveVerifyOrderType(SplashActivity.this,"");
              }
            }
          }
        }

        @Override
        public void connectionGotError(int error) {
        }
      };
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_splash_page);


    // setStatusBarColor exists from API 21. The layout flags let content draw under the now
    // transparent status bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().getDecorView().setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
      getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    // Returns without waiting; any result is applied later by the connection listener.
    virifyOrderInfo();

    // Opens MainActivity after 1000 ms, whether or not the order check has answered, unless a
    // push has opened it already.
    new Handler().postDelayed(() -> {
      if (isFinishing()) return;
      startActivity(new Intent(SplashActivity.this, MainActivity.class));
      finish();
    }, 1000);


  }

  private void initViews() {
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

  }

  /**
   * The payload is nested JSON strings: the "body" extra holds an object whose "body" field is a
   * JSON string, and its "custom" field is another JSON string with type, content and pronounce.
   * Missing inner fields are saved as empty strings; a missing "body" or "custom" stops before
   * anything is saved. MainActivity then opens, on the Discover tab when a push was saved.
   */
  @Override
  public void onMessage(Intent intent) {
    super.onMessage(intent);
    MobclickAgent.onEvent(SplashActivity.this, "receive_notification");
    String body = intent.getStringExtra("body");
    Intent goToMainActivityIntent = new Intent(SplashActivity.this, MainActivity.class);
    // The flag starts MainActivity in a new task.
    goToMainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      JSONObject bodyObj = new JSONObject(body);
      String innerBody= bodyObj.getString("body");
      JSONObject innerBodyObj = new JSONObject(innerBody);
      String custom= innerBodyObj.getString("custom");
      JSONObject customObj= new JSONObject(custom);
      String type = customObj.optString("type");
      String content = customObj.optString("content");
      String pronounce = customObj.optString("pronounce");
      // The values are saved through the application object, not this activity.
      UserSettings.savePushType(MyApp.app,type);
      UserSettings.savePushContent(MyApp.app,content);
      UserSettings.savePushPronounce(MyApp.app,pronounce);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // MainActivity opens even when parsing failed and nothing was saved.
    startActivity(goToMainActivityIntent);
    finish();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    StringBuilder sb = new StringBuilder();
    for (String permission : permissions) {
      sb.append(permission + "\r\n");
    }
    // Only mRequestCode is handled; other request codes fall through with no callback.
    switch (requestCode) {

      case mRequestCode:

        // The scan stops at the first denied permission. If the system would no longer show a
        // rationale, the user is sent through a dialog to this app's settings page. Otherwise the
        // callback hears denied. An empty grantResults array leaves granted true.
        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
          if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            granted = false;
            if (!ActivityCompat
                .shouldShowRequestPermissionRationale(this, permissions[i])) {
              // 用户选择了不再询问，引导去设置页手动授权
              new AlertDialog.Builder(this).setTitle(R.string.get_permission_tip)
                  .setCancelable(false)
                  .setMessage(R.string.manually_get_permission_content)
                  .setPositiveButton(
                      R.string.grant_btn,
                      new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          Intent settingsIntent = new Intent(
                              Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                          // The package URI makes the settings screen open on this app's own
                          // detail page.
                          settingsIntent.setData(Uri.fromParts("package",
                              getApplicationContext()
                                  .getPackageName(), null));
                          startActivity(settingsIntent);
                          dialog.dismiss();
                        }
                      })
                  .setNegativeButton(R.string.cancel,
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                            int which) {
                          dialog.dismiss();
                          // Choosing cancel ends the whole process, not only this screen.
                          System.exit(0);
                        }
                      }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  if (mRequestPermissionCallBack != null) {
                    mRequestPermissionCallBack.denied();
                  }
                }
              }).show();
            } else {
              if (mRequestPermissionCallBack != null) {
                mRequestPermissionCallBack.denied();
              }
            }
            break;
          }
        }

        if (granted) {
          if (mRequestPermissionCallBack != null) {
            mRequestPermissionCallBack.granted();
          }
        }

        break;
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
  }


  /**
   * The context must be an Activity, because it is cast for both the rationale check and the
   * request. If every permission is already held, granted() is called at once. Otherwise the whole
   * array is requested once, and the answer arrives in onRequestPermissionsResult.
   */
  public void requestPermissions(final Context context,
      final String[] permissions, RequestPermissionCallBack callBack) {
    mRequestPermissionCallBack = callBack;
    StringBuilder sb = new StringBuilder();
    for (String permission : permissions) {
      sb.append(permission + "，");
    }
    boolean granted = true;
    for (int i = 0; i < permissions.length; i++) {
      String permission = permissions[i];
      if (androidx.core.content.ContextCompat
          .checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
        granted = false;
        // true means the user has refused before without choosing not to be asked again, so an
        // explanation dialog comes first and its button makes the request.
        if (ActivityCompat
            .shouldShowRequestPermissionRationale((Activity) context, permission)) {
          new AlertDialog.Builder(this)
              .setTitle(R.string.get_permission_tip)
              .setCancelable(false)
              .setMessage(
                  R.string.get_permission_content)
              .setPositiveButton(R.string.done,
                  new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                        int which) {
                      ActivityCompat
                          .requestPermissions((Activity) context,
                              permissions, mRequestCode);
                    }
                  }).show();
        } else {
          ActivityCompat
              .requestPermissions((Activity) context, permissions,
                  mRequestCode);
        }
        // Stops at the first missing permission, because one request already covers the whole
        // array.
        break;
      }
    }
    if (granted) {
      if (mRequestPermissionCallBack != null) {
        mRequestPermissionCallBack.granted();
      }
    }
  }
}

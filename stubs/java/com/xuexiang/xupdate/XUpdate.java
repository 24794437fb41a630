/*
 * Stand-in for XUpdate (com.xuexiang.xupdate), an update checker and APK installer.
 * newBuild(context).updateUrl(url)…update() fetches the update JSON at url, in XUpdate's default
 * format (Code, Msg, UpdateStatus 0 none / 1 optional / 2 forced, VersionCode, VersionName,
 * ModifyContent, DownloadUrl), and shows what it says: a dialog naming the newer version and its
 * changes, whose button opens the download link, or a toast that the app is up to date or that
 * the check failed. Downloading and installing the APK are left to what opens the link.
 */
package com.xuexiang.xupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class XUpdate {

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String url;
        /** Colour of the dialog's update button; 0 keeps the theme's. */
        private int themeColor;
        /** Picture at the top of the dialog; 0 for none. */
        private int topResId;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder promptThemeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder promptTopResId(int resId) {
            topResId = resId;
            return this;
        }

        public void update() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                JSONObject info;
                try {
                    info = fetch();
                } catch (IOException | JSONException e) {
                    info = null;
                }
                JSONObject result = info;
                main.post(() -> show(result));
            }).start();
        }

        private JSONObject fetch() throws IOException, JSONException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        }

        private void show(JSONObject info) {
            if (info == null || info.optInt("Code", -1) != 0) {
                String msg = info == null ? "" : info.optString("Msg");
                Toast.makeText(context, "检查更新失败" + (msg.isEmpty() ? "" : "：" + msg), Toast.LENGTH_SHORT).show();
                return;
            }
            int status = info.optInt("UpdateStatus");
            if (status == 0 || info.optInt("VersionCode") <= installedVersionCode()) {
                Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                return;
            }
            String link = info.optString("DownloadUrl");
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setTitle("是否升级到" + info.optString("VersionName") + "版本？")
                    .setMessage(info.optString("ModifyContent"))
                    .setCancelable(status != 2)
                    .setPositiveButton("升级", (d, which) ->
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
            if (status != 2) {
                dialog.setNegativeButton("以后再说", null);
            }
            if (topResId != 0) {
                dialog.setIcon(topResId);
            }
            AlertDialog shown = dialog.show();
            if (themeColor != 0) {
                shown.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
            }
        }

        private int installedVersionCode() {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }
    }
}

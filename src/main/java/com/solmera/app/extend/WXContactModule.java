/*
 * Weex module that gives script two phone features: reading every phone entry in the device
 * contacts and opening the dialer. getAllContacts runs on the UI thread and starts a background
 * thread that queries the contacts provider and builds a list of Contact name and number pairs. It
 * posts the result through a Handler, so a getAllContacts module event fires back on the UI thread
 * with status 0, errorMsg "success" and data holding {list: [...]}. The handler is created lazily
 * on the first call and shared by later calls.
 */
package com.solmera.app.extend;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.solmera.app.bean.Contact;
import com.solmera.app.c.i;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录模块拓展
 */
public class WXContactModule extends WXModule {


    /**
     * Created with no Looper argument on the UI thread, so runnables posted to it from the worker
     * thread run on the main looper.
     */
    public Handler handler;

    /**
     * 在后台线程读取通讯录，通过getAllContacts事件返回结果
     */
    @JSMethod(uiThread = true)
    public void getAllContacts() {

        if (handler==null)
            handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //传的东西
                final Map dataMap = new HashMap();

                List contactInfoList = new ArrayList();
                ContentResolver cr = mWXSDKInstance.getContext().getContentResolver();
                // The query returns one row per phone number, so a contact with two numbers gives
                // two entries with the same name; no filter or sort order is given.
                Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null,
                        null,
                        null);

                // An empty cursor gives an empty list, which is still reported as success.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                    int phoneNumberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    String name = cursor.getString(nameFieldColumnIndex);

                    String phoneNumber = cursor.getString(phoneNumberFieldColumnIndex);

                    Contact contactInfo = new Contact();
                    contactInfo.setName(name);
                    contactInfo.setPhone(phoneNumber);

                    contactInfoList.add(contactInfo);

                }
                cursor.close();

                //有可能多个key
                dataMap.put("list", contactInfoList);

                i.a(new Exception(), com.alibaba.a.e_2.a(dataMap).toString());

                // dataMap is final so the posted Runnable can capture it; the event is fired from
                // the handler's thread, not the worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //需要发送事件的数据
                        Map eventData = new HashMap();

                        eventData.put("status",0);
                        eventData.put("errorMsg","success");
                        //有可能多个key
                        eventData.put("data", dataMap);

                        i.a(new Exception(), com.alibaba.a.e_2.a(eventData));
                        //发送数据
                        mWXSDKInstance.fireModuleEvent("getAllContacts",
                                WXContactModule.this,
                                eventData);
                    }
                });

            }
        }).start();

    }

    /**
     * 打开拨号界面
     * @param number 电话号码
     */
    @JSMethod(uiThread = true)
    public void call(String number) {

        // DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + number));
        mWXSDKInstance.getContext().startActivity(phoneIntent);
    }
}

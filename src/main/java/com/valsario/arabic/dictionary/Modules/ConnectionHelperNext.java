/*
 * Wraps one shared static HTTP client for an Android screen: each public method records its
 * request on the instance, shows a progress dialog, sends the call, and reports back through one
 * of three listener interfaces or a Handler.Callback. Cookies found in Set-Cookie response headers
 * are stored through UserSettings per base URL and handed to the client again on later calls. When
 * a call fails with status 401 or 405, the stored username and password drive a two-step login: a
 * GET that returns challenges, then a POST to /login with an answer derived from the password. If
 * the login JSON reports a true result, the original call is repeated from the fields saved on
 * this instance, so starting another call on the same instance before that happens changes what
 * gets repeated.
 */
package com.valsario.arabic.dictionary.Modules;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import c.h.a.a.L;
import c.h.a.a.T;
import c.h.a.a.U;
import c.h.a.a.e_2;
import c.h.a.a.g_2;
import c.h.a.a.v;

import com.valsario.arabic.dictionary.Interface.DataResponseListener;
import com.valsario.arabic.dictionary.Interface.DownLoadResponseListener;
import com.valsario.arabic.dictionary.Interface.InfoResponseListener;

import d.a.a.a.f.e.j;
import d.a.a.a.f_2;
import d.a.a.a.h.m;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionHelperNext {
    /**
     * Used only as the prefix of the console message that checkLogin prints for a wrong request
     * method.
     */
    private final String TAG = "ConnectionHelperNext.";
    private Context context;
    /**
     * Static, so every instance and every request in the process goes through this same e_2
     * object, and whatever is handed to it is shared by all of them.
     */
    private static e_2 client = new e_2();

    /**
     * Filled by login from its map and kept; a later login whose map lacks the key sends or checks
     * with the value kept here.
     */
    private String userName;
    /**
     * Used twice in login: to check challenge_1 and to derive the answer to challenge_2; a null or
     * empty value makes the check fail.
     */
    private String passWord;
    /**
     * Saved by downloadRequest, uploadRequest, request and requestHttps so the retry after a
     * re-login can repeat the same path.
     */
    private String apiName;
    /**
     * Overwritten by every method, login and checkLogin included, so it only holds the URL of the
     * most recent call.
     */
    private String urlString;
    private String filePath;
    private String baseURL;

    /**
     * Kept with conditionInfo for request and requestHttps retries; login and checkLogin take
     * their method as a parameter and do not touch this field.
     */
    private String requestMethod;
    private HashMap<String, Object> conditionInfo;

    /**
     * Set by login and checkLogin; the response handlers read this field, not their parameter, so
     * the callback set last is the one that hears the answer.
     */
    private Handler.Callback callback;

    /**
     * Replaced by every showProgressDialog call; dismissProgressDialog closes whichever dialog was
     * stored last.
     */
    private ProgressDialog progressDialog;

    /**
     * The private request sets both infoListener and dataListener, one of them null when reached
     * through a public overload; retries read these fields back.
     */
    private InfoResponseListener infoListener;
    private DataResponseListener dataListener;
    private DownLoadResponseListener downLoadListener;


    /**
     * Paths passed to the request methods are appended to baseURL as plain text.
     */
    public ConnectionHelperNext(Context context, String baseURL) {
        this.context = context;
        this.baseURL = baseURL;
    }

    /**
     * Leaves baseURL null; every request method builds its URL by concatenating baseURL with the
     * path.
     */
    public ConnectionHelperNext(Context context) {
        this.context = context;
    }


    /**
     * Shows the dialog, stores the path and listener for a possible retry, and fetches baseURL
     * plus apiName through the client's b call with a v handler whose overrides below deliver a
     * File, progress, or a failure.
     */
    public void downloadRequest(String apiName, DownLoadResponseListener listener){
        showProgressDialog();
        this.apiName = apiName;
        // With a path of "/words.db", the URL is the base URL followed directly by "/words.db"; no
        // slash is added between them.
        this.urlString = this.baseURL + apiName;
        this.downLoadListener = listener;


        client.b(this.urlString, new v(this.context) {
            @Override
            public void onSuccess(int statusCode, f_2[] headers, File file) {
                // The dialog closes before the listener runs, so a listener that opens its own UI
                // does not sit under the progress dialog.
                dismissProgressDialog();
                if (downLoadListener != null) {
                    downLoadListener.onDownLoadSuccess(statusCode, file);
                }
            }

            @Override
            public void onFailure(int statusCode, f_2[] headers, Throwable error, File file) {
                dismissProgressDialog();
                // Status 401 or 405 starts a re-login instead of reporting failure; the listener
                // hears nothing until the retry either succeeds or fails with another status.
                if (statusCode == 401 || statusCode == 405) {
                    // Credentials come back from UserSettings, where login saved them on an
                    // earlier run; login stores them again on this pass.
                    String userName = UserSettings.getUsername(context);
                    String passWord = UserSettings.getPassword(context);
                    HashMap<String, Object> conditionInfo = new HashMap<String, Object>();
                    conditionInfo.put("username", userName);
                    conditionInfo.put("password", passWord);
                    // Starts the challenge step at baseURL plus "/get_login_string"; login chains
                    // to checkLogin, whose JSON answer arrives in this handler.
                    login("GET", "/get_login_string", conditionInfo, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // An Error means the connection failed or the password check failed;
                            // the download is not retried and downLoadListener is not called in
                            // that case.
                            if (msg.obj instanceof Error) {
                            } else {
                                JSONObject result = (JSONObject)msg.obj;

                                // Only a reply shaped like {"data":{"result":true}} leads to a
                                // retry; a missing key, a false result or a reply without "data"
                                // ends the flow silently.
                                if (result.has("data")) {
                                    try {
                                        JSONObject data = result.getJSONObject("data");
                                        if (data.has("result")) {
                                            boolean isSuccess =  data.getBoolean("result");
                                            if (isSuccess) {
                                                // Repeats from the instance fields rather than the
                                                // method parameters, so it needs apiName and
                                                // downLoadListener to still hold this download's
                                                // values.
                                                downloadRequest(ConnectionHelperNext.this.apiName, ConnectionHelperNext.this.downLoadListener);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The shown callers in login and checkLogin ignore this return value.
                            return false;
                        }
                    });
                }else {
                    // Any other status goes straight to the listener together with whatever file
                    // the handler passes.
                    if (downLoadListener != null) {
                        downLoadListener.onDownLoadFailure(statusCode, file);
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // The superclass call comes first, then the byte counts are forwarded unchanged;
                // totalSize is whatever the handler reports.
                super.onProgress(bytesWritten, totalSize);
                if (downLoadListener!=null) {
                    downLoadListener.onDownLoadProgress(bytesWritten, totalSize);
                }
            }

        });

    }




    /**
     * Runs the challenge step: sends the username as a GET parameter, checks challenge_1 locally
     * with the password, and on a match hands a derived answer to checkLogin for the POST to
     * /login.
     */
    public void login(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, Handler.Callback callback) {
        showProgressDialog();
        this.callback = callback;
        this.urlString = this.baseURL + apiName;
        T params = new T();
        // A null map, or one without these keys, keeps the credentials already held in the fields.
        if (conditionInfo != null) {
            if (conditionInfo.containsKey("username")) {
                this.userName = (String)conditionInfo.get("username");
                // Credentials are saved to UserSettings before any request is made, so they are
                // kept even if this login then fails.
                UserSettings.saveUsername(context, userName);
            }
            if (conditionInfo.containsKey("password")) {
                this.passWord = (String)conditionInfo.get("password");
                UserSettings.savePassword(context, passWord);
            }
        }

        // Only the username is sent here; the password is used locally to check the challenge and
        // build the answer.
        params.b("username", userName);
        // Only "GET" is handled; for any other method the dialog is closed and the callback is
        // never called.
        if (requestMethod == "GET") {
            client.a(this.urlString, params, (U) new g_2() {

                @Override
                public void onFailure(int statusCode, f_2[] headers, byte[] responseBody, Throwable error) {
                    dismissProgressDialog();
                    if (ConnectionHelperNext.this.callback != null) {
                        Message msg = new Message();
                        msg.obj = new Error("无法连接服务器");
                        ConnectionHelperNext.this.callback.handleMessage(msg);
                    }
                }

                @Override
                public void onSuccess(int statusCode, f_2[] headers, byte[] responseBody) {
                    // Expects each header's text to be its name, a colon, then the value; for
                    // "Set-Cookie: sid=abc; Path=/" the saved string is "sid=abc; Path=/".
                    for (int i = 0; i < headers.length; i++) {
                        String[] header = headers[i].toString().split("\\:");
                        if (header[0].equals("Set-Cookie")) {
                            List<String> cookies = new ArrayList<>();
                            cookies.add(header[1].trim());
                            // This runs before the body is parsed, so the cookie is stored by the
                            // time checkLogin reads it for the POST.
                            UserSettings.saveCookies(context, cookies, baseURL);
                        }
                    }

                    try {
                        dismissProgressDialog();
                        // The body is decoded with the platform default charset; an empty body
                        // becomes {} and takes the branch without "data".
                        String data = new String(responseBody);
                        JSONObject jsonObject;
                        if (data.length() == 0) {
                            jsonObject = new JSONObject("{}");
                        } else {
                            jsonObject = new JSONObject(data);
                        }
                        // Expects {"data":{"challenge_1":{"c":...,"r":...},"challenge_2":...}}; a
                        // missing key throws JSONException, the catch below prints it, and the
                        // callback is not called.
                        if (jsonObject.has("data")) {
                            JSONObject dataInfo = jsonObject.getJSONObject("data");

                            boolean loginresult = false;
                            JSONObject challenge1 = dataInfo.getJSONObject("challenge_1");
                            String challenge_1C = challenge1.getString("c");
                            String challenge_1R = challenge1.getString("r");

                            // With a null or empty password, loginresult stays false and the
                            // callback receives the error below.
                            if (passWord != null && passWord.length() != 0) {
                                loginresult = CompareLoginHmacMD5String.compareLoginHmacMD5(challenge_1C, challenge_1R, passWord);
                            }

                            if (loginresult) {
                                // The answer is computed from challenge_2 and the password, and
                                // trimmed of surrounding whitespace before it is sent.
                                String challenge_2 = dataInfo.getString("challenge_2");
                                String hmm = CompareLoginHmacMD5String.getBase64String(challenge_2,passWord);
                                hmm = hmm.trim();
                                dataInfo.getString("r_2");
                                HashMap<String, Object> conditionInfo = new HashMap<String, Object>();
                                conditionInfo.put("hmm", hmm);
                                // Passes the callback field on, so the handler given to login also
                                // receives the JSON from /login.
                                checkLogin("POST", "/login", conditionInfo, ConnectionHelperNext.this.callback);
                            } else {
                                if (ConnectionHelperNext.this.callback != null) {
                                    Message msg = new Message();
                                    msg.obj = new Error("密码错误");
                                    ConnectionHelperNext.this.callback.handleMessage(msg);
                                }
                            }
                        } else {
                            // Without "data" the whole reply goes to the callback; the retry
                            // handlers in this class then find no "data" and do nothing.
                            if (ConnectionHelperNext.this.callback != null) {
                                Message msg = new Message();
                                msg.obj = jsonObject;
                                ConnectionHelperNext.this.callback.handleMessage(msg);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            dismissProgressDialog();
        }
    }

    /**
     * Posts the challenge answer as JSON, for example {"hmm":"..."}, together with the cookie
     * saved by the challenge step, and delivers the parsed reply or an Error to the callback.
     */
    private void checkLogin(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, Handler.Callback callback) {
        showProgressDialog();
        this.callback = callback;
        this.urlString = this.baseURL + apiName;
        JSONObject jsonObjectParams = getJSONFromMap(conditionInfo);
        // Reads the cookie the challenge response stored; the two steps rely on that cookie being
        // sent with this request.
        String cookies = UserSettings.getCookies(context, baseURL);
        client.a("Cookie", cookies);
        // Only "POST" is sent; login always passes "POST".
        if (requestMethod == "POST") {
            try {
                m entity = new m(jsonObjectParams.toString());
                client.e(60000);
                client.d(context, this.urlString, entity, "application/json;charset=utf-8", new g_2() {
                    @Override
                    public void onSuccess(int statusCode, f_2[] headers, byte[] responseBody) {
                        // Every Set-Cookie header found is saved whole after the colon, the same
                        // way as in login.
                        dismissProgressDialog();
                        for (int i = 0; i < headers.length; i++) {
                            String[] header = headers[i].toString().split("\\:");
                            if (header[0].equals("Set-Cookie")) {
                                List<String> cookies = new ArrayList<>();
                                cookies.add(header[1].trim());
                                UserSettings.saveCookies(context, cookies, baseURL);
                            }
                        }

                        // The body must be JSON; a parse error is only printed and the callback is
                        // not called.
                        String data = new String(responseBody);
                        if (ConnectionHelperNext.this.callback != null) {
                            try {
                                Message msg = new Message();
                                msg.obj = new JSONObject(data);
                                ConnectionHelperNext.this.callback.handleMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, f_2[] headers, byte[] responseBody, Throwable error) {
                        // Same fixed error as login's failure branch, so a handler cannot tell
                        // which of the two steps failed.
                        dismissProgressDialog();
                        if (ConnectionHelperNext.this.callback != null) {
                            Message msg = new Message();
                            msg.obj = new Error("无法连接服务器");
                            ConnectionHelperNext.this.callback.handleMessage(msg);
                        }
                    }

                });

            } catch (UnsupportedEncodingException e) {
                // If building the body throws, only the stack trace is printed; the callback is
                // not called.
                e.printStackTrace();
            }

        } else {
            // Any method other than POST only prints this message to standard output and never
            // calls the callback.
            System.out.println(TAG+"checkLogin : checkLogin 请求方式不正确，请开发人员修改login方法内调用checkLogin时的请求方式为POST");
        }
    }


    /**
     * Sends the file at filePath as form field "file" to baseURL plus apiName, passing stored
     * cookies only when some exist, and reports a JSON reply or a failure text to the listener.
     */
    public void uploadRequest(String apiName, String filePath, InfoResponseListener listener) {
        showProgressDialog();
        this.apiName = apiName;
        this.urlString = this.baseURL + apiName;
        this.filePath = filePath;
        this.infoListener = listener;
        try {
            final T params = new T();
            // The file is wrapped here; an IOException from this step is handled by the catch at
            // the end of the method.
            params.a("file", new File(this.filePath));
            String cookies = UserSettings.getCookies(context, baseURL);
            // Unlike request and checkLogin, an absent or empty cookie string is not handed to the
            // client at all.
            if (cookies != null && cookies.length() > 0) {
                client.a("Cookie", cookies);
            }
            // The content type is set explicitly as multipart form data.
            client.a("Content-Type", "multipart/form-data;charset=utf-8");
            client.d(this.urlString, params, new g_2() {
                @Override
                public void onSuccess(int statusCode, f_2[] headers, byte[] responseBody) {
                    try {
                        for (int i = 0; i < headers.length; i++) {
                            String[] header = headers[i].toString().split("\\:");
                            if (header[0].equals("Set-Cookie")) {
                                // Keeps only the part before the first semicolon, so "Set-Cookie:
                                // sid=abc; Path=/" saves "sid=abc" without its attributes.
                                String[] temp = header[1].trim().split(";");
                                List<String> cookies = new ArrayList<>();
                                cookies.add(temp[0]);
                                UserSettings.saveCookies(context, cookies, baseURL);
                            }
                        }
                        // An empty body yields {} so the listener always gets a JSONObject; a body
                        // that is not JSON is only printed and the listener is not called.
                        dismissProgressDialog();
                        String data = new String(responseBody);
                        JSONObject jsonObject;
                        if (data.length() == 0) {
                            jsonObject = new JSONObject("{}");
                        } else {
                            jsonObject = new JSONObject(data);
                        }
                        if (infoListener != null) {
                            infoListener.getInfoSuccess(statusCode, jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, f_2[] headers, byte[] responseBody, Throwable error) {
                    dismissProgressDialog();

                    // Status 401 or 405 triggers the same re-login as the other methods and
                    // repeats the upload with the saved apiName, filePath and infoListener.
                    if (statusCode == 401||statusCode == 405) {
                        String userName = UserSettings.getUsername(context);
                        String passWord = UserSettings.getPassword(context);
                        HashMap<String, Object> conditionInfo = new HashMap<String, Object>();
                        conditionInfo.put("username", userName);
                        conditionInfo.put("password", passWord);
                        login("GET", "/get_login_string", conditionInfo, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.obj instanceof Error) {
                                } else {
                                    JSONObject result = (JSONObject)msg.obj;

                                    if (result.has("data")) {
                                        try {
                                            JSONObject data = result.getJSONObject("data");
                                            if (data.has("result")) {
                                                boolean isSuccess =  data.getBoolean("result");
                                                if (isSuccess) {
                                                    uploadRequest(ConnectionHelperNext.this.apiName, ConnectionHelperNext.this.filePath,
                                                            ConnectionHelperNext.this.infoListener);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return false;
                            }
                        });
                    } else {
                        // With no body, the failure text is an empty string rather than the fixed
                        // message request uses.
                        String data = "";
                        if (responseBody != null) {
                            data = new String(responseBody);
                        }
                        if (infoListener != null) {
                            infoListener.getInfoFailure(statusCode, data);
                        }
                    }
                }
            });
        } catch (IOException e) {
            // e.g. no file at filePath: nothing is sent, so the dialog closes and the listener is told.
            dismissProgressDialog();
            if (infoListener != null) {
                infoListener.getInfoFailure(0, e.getMessage());
            }
            e.printStackTrace();
        }
    }

    /**
     * Routes to the private request with only an info listener, so the reply is parsed as JSON.
     */
    public void request(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, InfoResponseListener listener) {
        request(requestMethod, apiName, conditionInfo, listener, null);
    }

    /**
     * Routes to the private request with only a data listener, so the reply is passed on as raw
     * text.
     */
    public void request(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, DataResponseListener listener) {
        request(requestMethod, apiName, conditionInfo, null, listener);
    }

    /**
     * Stores every argument for a retry, copies the map into request parameters, hands over stored
     * cookies, then sends either a GET with parameters or a POST with a JSON body.
     */
    private void request(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, InfoResponseListener infoListener, DataResponseListener dataListener){
        showProgressDialog();
        this.requestMethod = requestMethod;
        this.apiName = apiName;
        this.urlString = this.baseURL + apiName;
        this.conditionInfo = conditionInfo;
        this.infoListener = infoListener;
        this.dataListener = dataListener;

        T params = new T();

        // Each map entry becomes one parameter with the same key; a null map sends none.
        if (this.conditionInfo != null) {
            for (Map.Entry<String, Object> param : conditionInfo.entrySet()) {
                params.a(param.getKey(), param.getValue());
            }
        }

        String cookies = UserSettings.getCookies(context, baseURL);
        // Cookies are handed over even when UserSettings returns nothing, unlike uploadRequest.
        client.a("Cookie", cookies);

        client.a(6000);

        // The comparison is exact and case-sensitive; a method other than "GET" or "POST" matches
        // neither branch and nothing is sent.
        if (this.requestMethod.equals("GET")) {
            client.a(this.urlString, params, (U) new g_2() {
                @Override
                public void onSuccess(int statusCode, f_2[] headers, byte[] responseBody) {
                    dismissProgressDialog();
                    // This loop stops at the first Set-Cookie header, so only that one is saved;
                    // the POST branch saves every one it finds.
                    for (int i = 0; i < headers.length; i++) {
                        String[] header = headers[i].toString().split("\\:");
                        if (header[0].equals("Set-Cookie")) {
                            List<String> cookies = new ArrayList<>();
                            cookies.add(header[1].trim());
                            UserSettings.saveCookies(context, cookies, baseURL);
                            break;
                        }
                    }

                    try {
                        String data = new String(responseBody);
                        JSONObject jsonObject;
                        // The body is parsed only for an info listener; a data listener takes it raw.
                        if (data.length() == 0 || ConnectionHelperNext.this.infoListener == null) {
                            jsonObject = new JSONObject("{}");
                        } else {
                            jsonObject = new JSONObject(data);
                        }
                        if (ConnectionHelperNext.this.infoListener != null) {
                            ConnectionHelperNext.this.infoListener.getInfoSuccess(statusCode, jsonObject);
                        }
                        // Through the public overloads only one listener is non-null, so a reply
                        // reaches one of these two calls.
                        if (ConnectionHelperNext.this.dataListener != null) {
                            ConnectionHelperNext.this.dataListener.getDataSuccess(statusCode, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, f_2[] headers, byte[] responseBody, Throwable error) {
                    dismissProgressDialog();

                    // On 401 or 405 the retry repeats the request with the saved method, path, map
                    // and both listeners once login reports a true result.
                    if (statusCode == 401||statusCode == 405) {
                        String userName = UserSettings.getUsername(context);
                        String passWord = UserSettings.getPassword(context);
                        HashMap<String, Object> conditionInfo = new HashMap<String, Object>();
                        conditionInfo.put("username", userName);
                        conditionInfo.put("password", passWord);
                        login("GET", "/get_login_string", conditionInfo, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.obj instanceof Error) {
                                } else {
                                    JSONObject result = (JSONObject)msg.obj;

                                    if (result.has("data")) {
                                        try {
                                            JSONObject data = result.getJSONObject("data");
                                            if (data.has("result")) {
                                                boolean isSuccess =  data.getBoolean("result");
                                                if (isSuccess) {
                                                    request(ConnectionHelperNext.this.requestMethod, ConnectionHelperNext.this.apiName,
                                                            ConnectionHelperNext.this.conditionInfo, ConnectionHelperNext.this.infoListener,
                                                            ConnectionHelperNext.this.dataListener);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return false;
                            }
                        });
                    } else {
                        // When there is no body, a fixed message is passed as the failure text
                        // instead.
                        String data;

                        if (responseBody != null) {
                            data = new String(responseBody);
                        } else {
                            data = "无法链接服务器";
                        }

                        if (ConnectionHelperNext.this.infoListener != null) {
                            ConnectionHelperNext.this.infoListener.getInfoFailure(statusCode, data);
                        }
                        if (ConnectionHelperNext.this.dataListener != null) {
                            ConnectionHelperNext.this.dataListener.getDataFailure(statusCode, data);
                        }
                    }
                }
            });
        }
        else if (this.requestMethod.equals("POST")) {
            // The POST body is the map as JSON; a null map gives a null entity.
            JSONObject jsonObject = getJSONFromMap(conditionInfo);
            m entity;
            if (jsonObject == null) {
                entity = null;
            } else {
                // The body text is encoded as UTF-8, matching the charset named in the content
                // type below.
                entity = new m(jsonObject.toString(), "UTF-8");
            }
            client.d(context, this.urlString, entity, "application/json;charset=utf-8", new g_2() {
                @Override
                public void onFailure(int statusCode, f_2[] headers, byte[] responseBody, Throwable error) {
                    dismissProgressDialog();
                    if (statusCode == 401||statusCode == 405) {
                        String userName = UserSettings.getUsername(context);
                        String passWord = UserSettings.getPassword(context);
                        HashMap<String, Object> conditionInfo = new HashMap<String, Object>();
                        conditionInfo.put("username", userName);
                        conditionInfo.put("password", passWord);
                        login("GET", "/get_login_string", conditionInfo, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.obj instanceof Error) {
                                } else {
                                    JSONObject result = (JSONObject)msg.obj;

                                    if (result.has("data")) {
                                        try {
                                            JSONObject data = result.getJSONObject("data");
                                            if (data.has("result")) {
                                                boolean isSuccess =  data.getBoolean("result");
                                                if (isSuccess) {
                                                    request(ConnectionHelperNext.this.requestMethod, ConnectionHelperNext.this.apiName,
                                                            ConnectionHelperNext.this.conditionInfo, ConnectionHelperNext.this.infoListener,
                                                            ConnectionHelperNext.this.dataListener);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return false;
                            }
                        });
                    } else {


                        String data = null;
                        if (responseBody != null) {
                            data = new String(responseBody);
                        } else {
                            data = "无法链接服务器";
                        }

                        if (ConnectionHelperNext.this.infoListener != null) {
                            ConnectionHelperNext.this.infoListener.getInfoFailure(statusCode, data);
                        }
                        if (ConnectionHelperNext.this.dataListener != null) {
                            ConnectionHelperNext.this.dataListener.getDataFailure(statusCode, data);
                        }

                    }
                }

                @Override
                public void onSuccess(int statusCode, f_2[] headers, byte[] responseBody) {
                    // Unlike the GET branch, every Set-Cookie header is saved, each one
                    // overwriting the last.
                    for (int i = 0; i < headers.length; i++) {
                        String[] header = headers[i].toString().split("\\:");
                        if (header[0].equals("Set-Cookie")) {
                            List<String> cookies = new ArrayList<>();
                            cookies.add(header[1].trim());
                            UserSettings.saveCookies(context, cookies, baseURL);
                        }
                    }
                    dismissProgressDialog();
                    try {
                        String data = new String(responseBody);
                        // The body is parsed only for an info listener, with {} standing in for an
                        // empty body; a data listener receives the raw text.
                        if (ConnectionHelperNext.this.infoListener != null) {
                            JSONObject jsonObject;
                            if (data.length() == 0) {
                                jsonObject = new JSONObject("{}");
                            } else {
                                jsonObject = new JSONObject(data);
                            }
                            ConnectionHelperNext.this.infoListener.getInfoSuccess(statusCode, jsonObject);
                        }
                        if (ConnectionHelperNext.this.dataListener != null) {
                            ConnectionHelperNext.this.dataListener.getDataSuccess(statusCode, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }


    }

    /**
     * A null map yields null, which the callers turn into a null entity or pass to the client;
     * otherwise each key becomes a JSON field, for example {"hmm":"x"} becomes {"hmm":"x"}.
     */
    private JSONObject getJSONFromMap(HashMap map){
        if (map == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject;
    }

    /**
     * Builds an L from a keystore holding only the certificate stored in the app's assets, and
     * returns null if any step throws.
     */
    private L getSocketFactory() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getAssets().open("certs/ch103.cer");
            Certificate ca;
            try {
                // The stream is closed in finally, so it is released even when the certificate
                // cannot be parsed.
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null arguments gives an empty keystore of the default type, into which
            // the single certificate is put under the alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            L sf = new L(keyStore);
            sf.a(j.d_4);

            return sf;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        }

        // Reached only after one of the exceptions above was printed.
        return null;
    }

    /**
     * Context must be an Activity or the cast throws ClassCastException; the dialog is created
     * through runOnUiThread so this can be called from the response handlers.
     */
    private void showProgressDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(context, "", "请稍后...");
            }
        });
    }

    private void dismissProgressDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closes the dialog held in the field at the moment this runnable runs, which
                // after nested calls is the one shown most recently.
                progressDialog.dismiss();
            }
        });
    }




    /**
     * Posts the map as form parameters to baseURL plus apiName through the client set up with the
     * socket factory from the bundled certificate, and returns the raw reply text to the listener.
     */
    public void requestHttps(String requestMethod, String apiName, HashMap<String, Object> conditionInfo, DataResponseListener listener) {
        showProgressDialog();
        this.requestMethod = requestMethod;
        this.apiName = apiName;
        this.urlString = this.baseURL + apiName;
        this.conditionInfo = conditionInfo;
        this.dataListener = listener;

        T params = new T();

        // Copies each entry into a parameter exactly as request does, with an explicit cast of the
        // key to String.
        if (this.conditionInfo != null) {
            Iterator iter = conditionInfo.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry param = (Map.Entry) iter.next();
                params.a((String) param.getKey(), param.getValue());
            }
        }
        String cookies = UserSettings.getCookies(context, baseURL);
        client.a("Cookie", cookies);
        // The content type is form-urlencoded, unlike the JSON body that request's POST branch
        // sends.
        client.a("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

            // The factory is built anew on each call and handed to the shared client, so later
            // calls through the same client also get it.
            L sf = getSocketFactory();
            client.a(sf);

            // requestMethod is not checked here; it is stored only so a retry can pass it back.
            client.d(urlString, params, new g_2() {
                @Override
                public void onSuccess(int statusCode, f_2[] headers, byte[] responseBody) {
                    dismissProgressDialog();



                    // The body is passed on as text without parsing.
                    String data = new String(responseBody);
                    if (dataListener != null) {
                        dataListener.getDataSuccess(statusCode, data);
                    }

                }

                @Override
                public void onFailure(int statusCode, f_2[] headers, byte[] responseBody, Throwable error) {
                    dismissProgressDialog();

                    // On 401 or 405 the retry repeats this call with the saved method, path, map
                    // and dataListener once login reports a true result.
                    if (statusCode == 401||statusCode == 405) {
                        String userName = UserSettings.getUsername(context);
                        String passWord = UserSettings.getPassword(context);
                        HashMap<String, Object> conditionInfo = new HashMap<String, Object>();
                        conditionInfo.put("username", userName);
                        conditionInfo.put("password", passWord);
                        login("GET", "/get_login_string", conditionInfo, new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.obj instanceof Error) {
                                } else {
                                    JSONObject result = (JSONObject)msg.obj;

                                    if (result.has("data")) {
                                        try {
                                            JSONObject data = result.getJSONObject("data");
                                            if (data.has("result")) {
                                                boolean isSuccess =  data.getBoolean("result");
                                                if (isSuccess) {
                                                    requestHttps(ConnectionHelperNext.this.requestMethod, ConnectionHelperNext.this.apiName,
                                                            ConnectionHelperNext.this.conditionInfo, ConnectionHelperNext.this.dataListener);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                return false;
                            }
                        });
                    } else {
            // Without a body the failure text is an empty string.
            String data = "";

            if (responseBody != null) {
                            data = new String(responseBody);
                        }
                        if (dataListener != null) {
                            dataListener.getDataFailure(statusCode, data);
                        }

        }
    }
            });


        }






}

/*
 * Sends HTTPS GET and POST requests on new background threads and reports each outcome through
 * completionListener, either as a JSONObject or as an integer error code. Each request method
 * stores its URL and arguments in fields and then starts a thread. The thread builds the URL,
 * opens the connection, reads the body with getStringFromInputStream, and calls connectionGotData
 * or connectionGotError on that worker thread. The three GET variants differ only in the value
 * type of their parameter map and in how percent signs are escaped, while postRequest sends a JSON
 * body instead. The private dialog helpers need an Activity passed to the context constructor.
 */
package com.valsario.arabic.dictionary.Modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.valsario.arabic.dictionary.Interface.ConnectionHelperListener;
import com.valsario.arabic.dictionary.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionHttpsHelper {

    private Context context;
    /**
     * Written by the GET worker threads so that their finally blocks can disconnect it;
     * postRequest uses its own local connection instead.
     */
    public HttpsURLConnection connection;
    public String urlString;
    /**
     * Query parameters for getRequest, turned into text with String.valueOf when the thread joins
     * them.
     */
    public HashMap<String, Integer> conditionInfo;
    public HashMap<String, String> conditionInfoNew;

    /**
     * Query parameters for getRequestForObj, turned into text by string concatenation.
     */
    public HashMap<String, Object> objConditionInfo;
    /**
     * Receives every result, and is called from the worker thread, so an implementation that
     * updates views has to switch to the UI thread itself; each call is skipped while it is null.
     */
    public ConnectionHelperListener completionListener;

    /**
     * Body for postRequest, serialized with String.valueOf when the thread runs.
     */
    private JSONObject clientData;

    /**
     * Set by showProgressDialog on the UI thread and read by dismissProgressDialog.
     */
    public ProgressDialog progressDialog;

    public ConnectionHttpsHelper() {

    } // empty constructor if you do not want to use showProgressDialog and dismissProgressDialog and alertInfo

    /**
     * Only the private dialog helpers read context, and they cast it to Activity, so it must be an
     * Activity for them to work.
     */
    public ConnectionHttpsHelper(Context context) {
        this.context = context;
    }

    public void getRequest(final String url, final HashMap<String, Integer> conditionInfoRaw) {
        urlString = url;
        conditionInfo = conditionInfoRaw;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset so that the finally block only disconnects a connection opened during this
                // run.
                connection = null;

                // The thread reads the fields rather than the parameters, so it uses whatever they
                // hold when it starts.
                String urlStr = urlString;
                // If there are additional get parameters then combine them all first
                if (conditionInfo != null && conditionInfo.size() > 0) {
                    // The ? is added only when at least one pair exists, so a null or empty map
                    // leaves url unchanged.
                    urlStr = urlStr + "?";

                    ArrayList<String> conditionList = new ArrayList<String>();

                    // HashMap iteration order is unspecified, so pairs may come in any order;
                    // nothing is escaped here, because the URI step below does that.
                    Set set = conditionInfo.keySet();
                    Iterator i = set.iterator();
                    String objKey;
                    while (i.hasNext()) {
                        objKey = (String) i.next();
                        conditionList.add(objKey + "=" + String.valueOf(conditionInfo.get(objKey)));
                    }
                    urlStr = urlStr + TextUtils.join("&", conditionList);
                }

                // UnknownHostException and SocketTimeoutException are caught before IOException
                // because both are its subclasses, and Java rejects a subclass catch placed after
                // its superclass. A MalformedURLException from new URL is also an IOException, so
                // a bad url reports 30500.
                try {


                    // GET HTTP CODES
                    URL rawUrl = new URL(urlStr);
                    // The multi-argument URI constructor quotes characters that are illegal in a
                    // URL, and toASCIIString then percent-encodes non-ASCII text such as Arabic as
                    // UTF-8. It also quotes %, so an escape already in the input, such as a%20b,
                    // is sent as a%2520b. getPort returns -1 when no port is given, and the
                    // constructor treats -1 as no port.
                    URI uri = new URI(rawUrl.getProtocol(), rawUrl.getUserInfo(), rawUrl.getHost(), rawUrl.getPort(), rawUrl.getPath(), rawUrl.getQuery(), rawUrl.getRef());
                    URL endUrlFixed = new URL(uri.toASCIIString());


                    // Requires an https URL: for another scheme this cast throws
                    // ClassCastException, which none of the catches handles, so the listener is
                    // not called.
                    connection = (HttpsURLConnection) endUrlFixed.openConnection();
                    connection.setRequestMethod("GET");


                    // Both limits are 20000 ms, which is 20 seconds, one for connecting and one
                    // for each read.
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);

                    // getResponseCode returns error statuses instead of throwing, and only exactly
                    // 200 counts as success, so a 201 or 204 reaches connectionGotError with that
                    // code.
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {

                        String jsonResult = getStringFromInputStream(connection.getInputStream());

                        // return parsed data if the response body isn't empty
                        if (jsonResult.length() > 0) {
                            JSONObject jObject;

                            try {
                                // A body that is not a JSON object, such as an array, is logged
                                // and replaced by an empty object, so the listener still gets
                                // connectionGotData.
                                jObject = new JSONObject(jsonResult);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                // Parsing the literal {} does not fail in practice, but it
                                // declares the checked JSONException, which is why the outer
                                // JSONException catch exists.
                                jObject = new JSONObject("{}");
                            }

                            if (completionListener != null) {
                                completionListener.connectionGotData(jObject);
                            }
                        }
                        // return empty object if the response body is empty
                        else {
                            // Together with the parse fallback above, this means the listener
                            // cannot tell an empty body from an unparseable one, because both
                            // arrive as an empty object.
                            if (completionListener != null) {
                                completionListener.connectionGotData(new JSONObject("{}"));
                            }
                        }
                    } else {

                        if (completionListener != null) {
                            completionListener.connectionGotError(responseCode);
                        }
                    }

                } catch (UnknownHostException ex) {
                    // An unknown host, like a timeout or another IO failure below, reaches the
                    // listener as code 30500. URI and JSON failures are only logged.
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();

                } catch (SocketTimeoutException ex) {
                    // Timeouts, like the other IO failures, are reported as code 30500 rather
                    // than as an HTTP status.
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();
                } catch (URISyntaxException ex) {
                    ex.printStackTrace();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();
                } finally {
                    // Runs on success and failure alike, and releases the connection only after
                    // the body has been read.
                    if (connection != null)
                        connection.disconnect();
                }

            }
        }).start();
    }

    /**
     * Same flow as getRequest, but the values are Objects joined by string concatenation, so a
     * null value becomes the text null and any other value uses its toString.
     */
    public void getRequestForObj(final String url, final HashMap<String, Object> conditionInfoRaw) {
        urlString = url;
        objConditionInfo = conditionInfoRaw;

        new Thread(new Runnable() {
            @Override
            public void run() {
                connection = null;

                String urlStr = urlString;
                // If there are additional get parameters then combine them all first
                if (objConditionInfo != null && objConditionInfo.size() > 0) {
                    urlStr = urlStr + "?";

                    ArrayList<String> conditionList = new ArrayList<String>();

                    Set set = objConditionInfo.keySet();
                    Iterator i = set.iterator();
                    String objKey;
                    while (i.hasNext()) {
                        objKey = (String) i.next();
                        conditionList.add(objKey + "=" + objConditionInfo.get(objKey));
                    }
                    urlStr = urlStr + TextUtils.join("&", conditionList);
                }

                try {


                    // GET HTTP CODES
                    URL rawUrl = new URL(urlStr);
                    // Same escaping as getRequest, including the second escaping of any % already
                    // present.
                    URI uri = new URI(rawUrl.getProtocol(), rawUrl.getUserInfo(), rawUrl.getHost(), rawUrl.getPort(), rawUrl.getPath(), rawUrl.getQuery(), rawUrl.getRef());
                    URL endUrlFixed = new URL(uri.toASCIIString());


                    connection = (HttpsURLConnection) endUrlFixed.openConnection();
                    connection.setRequestMethod("GET");


                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {

                        String jsonResult = getStringFromInputStream(connection.getInputStream());

                        // return parsed data if the response body isn't empty
                        if (jsonResult.length() > 0) {
                            JSONObject jObject;

                            try {
                                jObject = new JSONObject(jsonResult);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                jObject = new JSONObject("{}");
                            }

                            if (completionListener != null) {
                                completionListener.connectionGotData(jObject);
                            }
                        }
                        // return empty object if the response body is empty
                        else {
                            if (completionListener != null) {
                                completionListener.connectionGotData(new JSONObject("{}"));
                            }
                        }
                    } else {

                        if (completionListener != null) {
                            completionListener.connectionGotError(responseCode);
                        }
                    }

                } catch (UnknownHostException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();

                } catch (SocketTimeoutException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();
                } catch (URISyntaxException ex) {
                    ex.printStackTrace();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }

            }
        }).start();
    }

    /**
     * Same flow with String values, except that percent escapes already in url or in the values
     * are kept, so callers can pass pre-encoded text. For example, a%20b is sent as a%20b rather
     * than a%2520b.
     */
    public void getRequestNew(final String url, final HashMap<String, String> conditionInfoRaw) {
        urlString = url;
        conditionInfoNew = conditionInfoRaw;

        new Thread(new Runnable() {
            @Override
            public void run() {
                connection = null;

                String urlStr = urlString;
                // If there are additional get parameters then combine them all first
                if (conditionInfoNew != null && conditionInfoNew.size() > 0) {
                    urlStr = urlStr + "?";

                    ArrayList<String> conditionList = new ArrayList<String>();

                    Set set = conditionInfoNew.keySet();
                    Iterator i = set.iterator();
                    String objKey;
                    while (i.hasNext()) {
                        objKey = (String) i.next();
                        conditionList.add(objKey + "=" + conditionInfoNew.get(objKey));
                    }
                    urlStr = urlStr + TextUtils.join("&", conditionList);
                }

                try {


                    // GET HTTP CODES
                    URL rawUrl = new URL(urlStr);
                    URI uri = new URI(rawUrl.getProtocol(), rawUrl.getUserInfo(), rawUrl.getHost(), rawUrl.getPort(), rawUrl.getPath(), rawUrl.getQuery(), rawUrl.getRef());
                    // the constructor quotes every %: undo that, so that escapes already in the URL stay as they are
                    URL endUrlFixed = new URL(uri.toASCIIString().replace("%25", "%"));


                    connection = (HttpsURLConnection) endUrlFixed.openConnection();
                    connection.setRequestMethod("GET");


                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {

                        String jsonResult = getStringFromInputStream(connection.getInputStream());

                        // return parsed data if the response body isn't empty
                        if (jsonResult.length() > 0) {
                            JSONObject jObject;

                            try {
                                jObject = new JSONObject(jsonResult);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                                jObject = new JSONObject("{}");
                            }

                            if (completionListener != null) {
                                completionListener.connectionGotData(jObject);
                            }
                        }
                        // return empty object if the response body is empty
                        else {
                            if (completionListener != null) {
                                completionListener.connectionGotData(new JSONObject("{}"));
                            }
                        }
                    } else {

                        if (completionListener != null) {
                            completionListener.connectionGotError(responseCode);
                        }
                    }

                } catch (UnknownHostException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();

                } catch (SocketTimeoutException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();
                } catch (URISyntaxException ex) {
                    ex.printStackTrace();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }

            }
        }).start();
    }

    /**
     * Posts jsonObject as the request body and reports the parsed reply. It adds no query
     * parameters and does not rebuild the URL through URI, so url is used exactly as given.
     */
    public void postRequest(final String url, final JSONObject jsonObject) {
        urlString = url;
        clientData = jsonObject;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    URL myUrl = new URL(urlString);

                    // String.valueOf turns a null jsonObject into the text null.
                    String data = String.valueOf(clientData);

                    // POST HTTPS CODES
                    HttpsURLConnection connection = (HttpsURLConnection) myUrl.openConnection();

                    // 3 * 60 * 1000 is 180000 ms, which is three minutes for connecting and for
                    // each read, far longer than the GET limit.
                    connection.setConnectTimeout(3 * 60 * 1000);
                    connection.setReadTimeout(3 * 60 * 1000);
                    // doOutput has to be true before getOutputStream is called, or the connection
                    // refuses to provide a body stream.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", "Fiddler");
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                    // Opening the output stream connects, and the stream is closed before
                    // getResponseCode so that the whole body is sent first.
                    OutputStream os = connection.getOutputStream();
                    // getBytes uses the platform default charset, which on Android is UTF-8,
                    // matching the Content-Type header.
                    os.write(data.getBytes());
                    os.close();

                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpsURLConnection.HTTP_OK) {

                        String jsonResult = getStringFromInputStream(connection.getInputStream());

                        if (completionListener != null) {
                            // Unlike the GET methods, a 200 response with an empty or non-object
                            // body throws JSONException here, and the listener gets code 30500.
                            completionListener.connectionGotData(new JSONObject(jsonResult));
                        }
                    } else {

                        if (completionListener != null) {
                            completionListener.connectionGotError(responseCode);
                        }
                    }

                } catch (UnknownHostException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();

                } catch (SocketTimeoutException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();
                } catch (MalformedURLException ex) {
                    // MalformedURLException is caught before IOException here, so a bad url is
                    // only logged and the listener gets no call, while the GET methods report it
                    // as 30500.
                    ex.printStackTrace();
                } catch (JSONException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();
                } catch (IOException ex) {
                    if (completionListener != null) {
                        completionListener.connectionGotError(30500);
                    }
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows a network error dialog on the UI thread; because it casts context to Activity, it
     * needs the context constructor.
     */
    private void alertInfo() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.netError)
                        .setCancelable(false)
                        .setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelable is false, so this button is the only way to close the
                                // dialog.
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Posts to the UI thread because dialogs are created there, and keeps the dialog in
     * progressDialog for dismissProgressDialog.
     */
    private void showProgressDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.isLoading));
            }
        });

    }

    /**
     * Must follow showProgressDialog. Both post to the same UI thread queue in order, so the show
     * runs before this dismiss; without an earlier show, progressDialog is null.
     */
    private void dismissProgressDialog() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    // convert InputStream to String
    public static String getStringFromInputStream(InputStream is) throws IOException {

        // Collects all bytes first and decodes once at the end, so a multi-byte UTF-8 character
        // split across two 1024-byte reads still decodes correctly; an empty stream gives an empty
        // string.
        ByteArrayOutputStream byteResult = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int length; (length = is.read(buffer)) != -1; ) {
            byteResult.write(buffer, 0, length);
        }
        // Closes the caller's stream after reaching its end, so the caller must not read from it
        // again.
        is.close();

        // Decoding is always UTF-8, whatever charset the server declares.
        String stringResult = byteResult.toString("UTF-8");
        byteResult.close();
        return stringResult;

    }

}

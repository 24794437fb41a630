/*
 * Records named use cases as JSON records and uploads finished logs. usecaseStart builds a record
 * holding device fields and a start timestamp, keeps it in usecasesInfo keyed by title, and
 * persists that object through UserSettings. usecaseEnd and usecaseCancel stamp the end time,
 * merge extra properties, append the record as one JSON line to today's log file under the app
 * files directory, and drop the title. uploadUsecase posts one log file other than today's,
 * deletes it once the server reports success, and then calls itself for the next file.
 * getShareInstance must run first, because it sets the static context and log paths that the other
 * methods read.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.valsario.arabic.dictionary.Interface.InfoResponseListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackUsecase {


    /**
     * Relative endpoint passed to cHelper.request as the target of each upload POST.
     */
    private String uploadAddress = "/eslog/ch103/logs2";

    // Usecase log paths (internal / external).
    private static String ipath;
    /**
     * ipath is the internal log directory. ePath is an external directory, set only when debug is
     * true and storage is mounted; otherwise it is null.
     */
    private static String ePath;
    // Your debug/release mode.
    private static boolean debug;
    // Private context
    private static Context mContext;


    /**
     * Created eagerly, so every caller shares the same instance. Each getShareInstance call
     * overwrites the static context and paths.
     */
    private static TrackUsecase ourInstance = new TrackUsecase();

    private final String TAG = "TrackUsecase.";

    /**
     * Assigned fresh inside getRecords, so uploadUsecase depends on getRecords running before it
     * calls request.
     */
    private ConnectionHelperNext cHelper;
    /**
     * Use cases that have started but not yet ended or been cancelled, keyed by title. Stays null
     * until usecaseStart or loadPreviousUsecaseRecordInfo sets it.
     */
    private JSONObject usecasesInfo;
    private static final String charSet = "UTF-8";

    /**
     * Recomputes both directories on every call; for example, ipath becomes the absolute path of
     * filesDir/usecase_logs.
     */
    public static TrackUsecase getShareInstance(Context context){

        mContext = context;

        File pathFile =  new File (mContext.getFilesDir(), "usecase_logs");

        ipath = pathFile.getAbsolutePath();

        if( isSdcard() && debug){
            ePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/usecase_logs";
        }else{
            ePath = null;
        }

        return ourInstance;
    }

    private static boolean isSdcard(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private TrackUsecase() {
    }

    /**
     * Deletes the files inside the external log directory and leaves the directory itself in
     * place.
     */
    public void clearExternalStorage(){
        // ePath is null unless debug is on with external storage mounted: nothing to clear then.
        if(ePath != null && creatFile(ePath)){
            File logDir = new File(ePath);
            File[] usecaseRecords = logDir.listFiles();
            for(int i = 0; i < usecaseRecords.length; i++){
                usecaseRecords[i].delete();
            }
        }
    }

    // 上传所有除今天以外的usecase
    public void uploadUsecase(){
        // getRecords returns at most one non-today file per call. The success callback below is
        // what walks through the remaining files.
        final String fileName = getRecords();
        if(fileName != null){
            JSONObject usecases = new JSONObject();
            JSONArray records = new JSONArray();
            try {
                File unSendUsecase = new File(fileName);
                FileInputStream fIn = new FileInputStream(unSendUsecase);
                InputStreamReader inputStreamReader = new InputStreamReader(fIn, charSet);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line;
                // writeFile stores one JSON record per line, so each line is parsed separately
                // into one array element.
                while ( (line = bufferedReader.readLine()) != null){
                    JSONObject record = new JSONObject(line);
                    records.put(record);
                }
                bufferedReader.close();
                // If reading or parsing fails, the exception is only printed and the request below
                // still goes out with whatever usecases holds.
                usecases.put("records", records);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only top-level keys become map entries, so "records" maps to the JSONArray object
            // itself.
            HashMap usecasesHashMap = getMapFormJson(usecases);

            cHelper.request("POST", uploadAddress, usecasesHashMap, new InfoResponseListener() {
                @Override
                public void getInfoSuccess(Integer statusCode, JSONObject response) {

                    try {
                        JSONObject res = response.getJSONObject("data");
                        // Success counts only when data.result is true. On false, a parse error or
                        // a failure callback, the file stays on disk for a later uploadUsecase
                        // call.
                        Boolean isUploadSuccess = res.getBoolean("result");
                        if(isUploadSuccess){

                            // Deleting the sent file before recursing lets the next getRecords
                            // pick a different file. The recursion ends once getRecords returns
                            // null.
                            removeRecords(fileName, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {

                                    uploadUsecase();
                                    return true;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void getInfoFailure(Integer statusCode, String errorMessage) {
                }
            });
        }else {
            System.out.println(TAG + "uploadUsecase :  没有多余文件了");
        }
    }

    // 从ipath中取得所有除今天以外的usecase
    private String getRecords(){
        cHelper = new ConnectionHelperNext(mContext);
        // Built the same way as the path written by usecaseEnd and usecaseCancel. Exact string
        // equality with listFiles paths therefore skips the file that is still being appended to
        // today.
        String todaysRecords = ipath + getTodaysLogFile();
        System.out.println(TAG + "getRecords :  今天的logAddress : " + todaysRecords);
        File logDir = new File(ipath);
        if(!logDir.exists()){
            return null;
        }else{
            File[] usecaseRecords = logDir.listFiles();
            List<File> unSendRecords = new ArrayList<File>();

            // listFiles returns null on an I/O error, and that case is treated the same as an
            // empty directory.
            if(usecaseRecords != null && usecaseRecords.length > 0){
                for(int i = 0; i < usecaseRecords.length; i++){

                    // 判断文件是否是今天的log
                    if(!usecaseRecords[i].getAbsolutePath().equals(todaysRecords)){
                        unSendRecords.add(usecaseRecords[i]);
                    }
                }
            }

            if(unSendRecords.size() != 0){
                System.out.println(TAG + "getRecords :  即将要上传的log : " + unSendRecords.get(0).getAbsolutePath());
                // Takes the first entry in listFiles order, and that order is not sorted by date.
                return unSendRecords.get(0).getAbsolutePath();
            }else {
                System.out.println(TAG + "getRecords : 没有除了今天以外的log");
                return null;
            }
        }
    }
    /**
     * @param removeAddress 要删除的地址
     * @param callback 删除后的回调
     */
    private void removeRecords(String removeAddress, Handler.Callback callback){
        System.out.println(TAG + "removeRecords :  即将要删除的log : " + removeAddress);
        File file = new File(removeAddress);
        file.delete();
        // The callback runs synchronously on the calling thread, whether or not delete succeeded.
        callback.handleMessage(new Message());
    }

    // ipath + getTodaysLogFile() 今天的文件
    private String getTodaysLogFile(){


        Calendar cad = Calendar.getInstance();

        // Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, so the
        // ninth day of the third month gives "/usecase_YYYY-3-9.txt".
        String todaysLog = "/usecase_" + String.valueOf(cad.get(Calendar.YEAR)) + "-" + String.valueOf(cad.get(Calendar.MONTH) + 1) + "-" + String.valueOf(cad.get(Calendar.DAY_OF_MONTH)) + ".txt";

        System.out.println( TAG + "getTodaysLogFile : file path: " + todaysLog);

        return todaysLog;

    }

    /**
     * Appends json[title] as a single CRLF-terminated line. Nothing is written when json or tPath
     * is null, or when title is missing, because getJSONObject throws JSONException.
     */
    private void writeFile( JSONObject json, String tPath, String title){

        if(json != null && tPath != null){

            System.out.println("write file info: " + json.toString());

            System.out.println("write file address: " + tPath);

            File file =  new File(tPath);

            try {

                String uc = json.getJSONObject(title).toString();

                System.out.println(TAG + "writeFile : 将要写入本机的数据 : " + uc);

                if(creatFile(tPath)){
                    try {
                        // Append mode, so each day's file accumulates every record ended or
                        // cancelled that day.
                        FileOutputStream fOUt = new FileOutputStream(file, true);
                        OutputStreamWriter myOutWriter =  new OutputStreamWriter(fOUt, charSet);
                        BufferedWriter myBW = new BufferedWriter(myOutWriter);
                        if(uc != null){
                            myBW.write(uc + "\r\n");
                            System.out.println(TAG + "writeFile : 成功写入数据");
                        }else{
                            System.out.println(TAG + "writeFile : 写入的数据为空" );

                        }
                        myBW.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    System.out.println(TAG + "writeFile : createFile : false");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 确保文件存在，不存在则创建
    private Boolean creatFile(String tPath){

        System.out.println(TAG + "creatFile :  tPath : " + tPath);

        File file = new File(tPath);

        if (!file.getParentFile().exists()) {

            if(!file.getParentFile().mkdirs()){
                System.out.println(TAG + "creatFile : creatParentFile false");
            }else{
                System.out.println(TAG + "creatFile : creatParentFile OK");
            }

        }else{

            System.out.println(TAG + "creatFile : ParentFile exists");

        }

        if (!file.exists()) {
            System.out.println(TAG + "creatFile : 创建file");

            try {
                if(file.createNewFile()){
                    return true;
                }else{
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }else{
            System.out.println(TAG + "creatFile : File exists");
            return true;
        }
    }

    /**
     * Copies only non-null values, as strings. A null map yields an empty object.
     */
    private static JSONObject convertHashMapToJSONObject( HashMap<String, Object> map){

        JSONObject ucContent = new JSONObject();

        if(map != null){

            Set<String> keySet = map.keySet();

            for(String key : keySet){

                Object value = map.get(key);

                if(value != null){
                    try {
                        // toString turns numbers and booleans into strings here, whereas
                        // usecaseEnd and usecaseCancel put the raw values.
                        ucContent.put(key, value.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return ucContent;
    }

    /**
     * 开始一个usecase
     * @param ucTitle use case 的 title
     * @param subtitle use case 的 名字
     * @param propertyHashMap 附加信息
     */
    public void usecaseStart(String ucTitle, String subtitle, HashMap<String, Object> propertyHashMap){

        if( ucTitle == null ){
            return;
        }

        JSONObject ucInfo = new JSONObject();

        try {

            ucInfo.put("device_id", DeviceInfoHelper.getDeviceID(mContext));
            ucInfo.put("device_model", DeviceInfoHelper.getDeviceModel());
            ucInfo.put("os", "Android");
            ucInfo.put("os_version", DeviceInfoHelper.getOSVersion());
            ucInfo.put("country", DeviceInfoHelper.getCountry());
            ucInfo.put("country_code", DeviceInfoHelper.getCountryCode());
            ucInfo.put("title", ucTitle);
            if (subtitle != null) {
                ucInfo.put("subtitle", subtitle);
            }else{
                ucInfo.put("subtitle", "");
            }
            // "date" and "usecase_start" come from separate Date calls, but at second precision
            // they almost always match.
            ucInfo.put("date", getTime(new Date()));

            JSONObject content = convertHashMapToJSONObject(propertyHashMap);
            content.put("usecase_start", getTime(new Date()));
            // An empty end time and a false cancel flag mark the record as open until usecaseEnd
            // or usecaseCancel fills them in.
            content.put("usecase_end", "");
            content.put("is_usecase_canceled", false);

            ucInfo.put("content", content);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A title that is already pending is replaced by put below, which restarts its start time.
        if(usecasesInfo == null){
            usecasesInfo = new JSONObject();
        }

        try {
            // Saved after every start, so pending use cases can be restored by
            // loadPreviousUsecaseRecordInfo.
            usecasesInfo.put(ucTitle, ucInfo);
            UserSettings.saveUsecase(mContext, usecasesInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束一个use case
     * @param ucTitle 要结束哪个use case
     * @param subtitle 如果这个use case 的名字需要更改
     * @param propertyHashMap 附加上字段
     */
    public void usecaseEnd(String ucTitle, String subtitle, HashMap<String, Object> propertyHashMap){

        // Titles that are unknown or already finished are ignored, so an end with no matching
        // start writes nothing.
        if(usecasesInfo != null && ucTitle != null && usecasesInfo.has(ucTitle) ){

            if(propertyHashMap == null){
                propertyHashMap = new HashMap<String, Object>();
            }

            try {
                if(subtitle != null){
                    usecasesInfo.getJSONObject(ucTitle).put("subtitle", subtitle);
                }


                JSONObject content = usecasesInfo.getJSONObject(ucTitle).getJSONObject("content");

                content.put("is_usecase_canceled", false);
                content.put("usecase_end", getTime(new Date()));

                Set<String> keySet = propertyHashMap.keySet();

                for(String key : keySet){
                    Object value = propertyHashMap.get(key);
                    if(value != null){
                        // Raw values go in, and they overwrite same-named start properties,
                        // including usecase_end, if a caller passes those keys.
                        content.put(key, value);
                    }
                }

                // 改正usecase info 中的content

                usecasesInfo.getJSONObject(ucTitle).put("content", content);

                // 写入 ipath 文件夹
                String todaysLog = getTodaysLogFile();
                // The whole record is written, not just content: the device fields, title,
                // subtitle, date and content.
                writeFile(usecasesInfo, ipath + todaysLog, ucTitle);

                //debug 状态下尝试写入sdcard 文件夹

                if(debug){
                    writeFile(usecasesInfo, ePath + todaysLog, ucTitle);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // 删除需要结束的usecase title
            usecasesInfo.remove(ucTitle);
            // This sits outside the try, so the title is dropped even if a JSONException skipped
            // the write.
            UserSettings.saveUsecase(mContext, usecasesInfo);
        }
    }

    /**
     * 取消该usecase
     * @param ucTitle use case 的 Title
     * @param subtitle use case 的 名字
     * @param propertyHashMap 附加信息
     */
    public void usecaseCancel(String ucTitle, String subtitle, HashMap<String, Object> propertyHashMap){

        // Same flow as usecaseEnd, except is_usecase_canceled becomes true.
        if(usecasesInfo != null && ucTitle != null && usecasesInfo.has(ucTitle) ){

            if(propertyHashMap == null){
                propertyHashMap = new HashMap<String, Object>();
            }

            if(subtitle != null){
                try {
                    usecasesInfo.getJSONObject(ucTitle).put("subtitle", subtitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 结束该usecase的时间
            try {
                JSONObject content = usecasesInfo.getJSONObject(ucTitle).getJSONObject("content");

                content.put("is_usecase_canceled", true);
                content.put("usecase_end", getTime(new Date()));

                Set<String> keySet = propertyHashMap.keySet();

                for(String key : keySet){
                    Object value = propertyHashMap.get(key);
                    if( value != null){
                        content.put(key, value);
                    }
                }

                // 改正usecase info 中的content

                usecasesInfo.getJSONObject(ucTitle).put("content", content);

                // 写入 ipath 文件夹
                String todaysLog = getTodaysLogFile();
                writeFile(usecasesInfo, ipath + todaysLog, ucTitle);

                //debug 状态下尝试写入sdcard 文件夹

                if(debug){
                    writeFile(usecasesInfo, ePath + todaysLog, ucTitle);
                }

                // 删除需要结束的usecase title
                usecasesInfo.remove(ucTitle);
                // Here removal is inside the try, so a JSONException leaves the use case pending.
                UserSettings.saveUsecase(mContext, usecasesInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadPreviousUsecaseRecordInfo(){

        // Replaces the in-memory pending set with the persisted copy. Calling it after starts that
        // are already in memory discards any not in the saved copy.
        usecasesInfo = UserSettings.getUsecase(mContext);

    }

    /**
     * Reads today's file from the external directory into {"records": [...]}. It creates the file
     * if it is missing and returns an empty object when the file cannot be created.
     */
    public JSONObject getUsecase(){

        String currentTime = ePath + getTodaysLogFile();

        JSONObject usecase = new JSONObject();

        if(creatFile(currentTime)){
            File readUsecaseFile = new File(currentTime);
            JSONArray usecaseArray = new JSONArray();

            try {
                FileInputStream fIn = new FileInputStream(readUsecaseFile);
                InputStreamReader inputStreamReader = new InputStreamReader(fIn, charSet);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                String line;
                while ( (line = bufferedReader.readLine()) != null){
                    JSONObject record = new JSONObject(line);
                    usecaseArray.put(record);
                }
                bufferedReader.close();
                usecase.put("records", usecaseArray);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return usecase;
    }


    /**
     * Raw HashMap of the top-level keys. Null input gives null, and nested JSON objects and arrays
     * are kept as they are.
     */
    private HashMap getMapFormJson(JSONObject jsonObject){

        JSONObject tem = jsonObject;

        if( tem == null){
            return null;
        }

        try {
            Iterator keys =  tem.keys();
            HashMap map = new HashMap();
            while(keys.hasNext()){
                String key = (String) keys.next();
                map.put(key, tem.get(key));
            }

            return map;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getTime(Date date){
        // ZZZZZ prints the offset with a colon, for example "...T14:05:09+08:00". A new formatter
        // is built per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        return format.format(date);
    }

}

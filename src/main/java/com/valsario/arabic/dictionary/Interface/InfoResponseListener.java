/*
 * Callbacks that deliver a task's result as a JSONObject or as an error message, tagged by task
 * code.
 */
package com.valsario.arabic.dictionary.Interface;

import org.json.JSONObject;

public interface InfoResponseListener {
    void getInfoSuccess(Integer taskCode, JSONObject info);
    void getInfoFailure(Integer taskCode,String errorMsg);
}

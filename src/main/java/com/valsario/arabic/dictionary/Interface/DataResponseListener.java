/*
 * Callbacks that report a task's raw JSON text or its error message, tagged by task code.
 */
package com.valsario.arabic.dictionary.Interface;

public interface DataResponseListener {
    void getDataSuccess( Integer taskCode,String json);
    void getDataFailure( Integer taskCode,String errorMsg);
}

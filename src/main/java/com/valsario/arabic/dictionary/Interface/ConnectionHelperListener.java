/*
 * Callbacks for a connection helper: one receives parsed JSON data, the other an integer error
 * code.
 */
package com.valsario.arabic.dictionary.Interface;

import org.json.JSONObject;

public abstract class ConnectionHelperListener
{
    public abstract void connectionGotData(JSONObject msg);
    public abstract void connectionGotError(int code);
}

/*
 * Wraps a raw server reply. getResult must be called first: it parses the REP_BODY object and lets
 * ResponseUtil act on the response code. After that, isSuccess, getMsg and getJsonBody read the
 * parsed object; before it, jsonBody is null.
 */
package com.lk.kbl.pay.beans;

import android.content.Context;

import com.lk.kbl.pay.utils.ResponseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口应答: {"REP_BODY":{"RSPCOD":..,"RSPMSG":..,...}}
 */
public class BasicResponse {
    private final byte[] responseBody;
    private final Context context;
    private JSONObject jsonBody;

    public BasicResponse(byte[] responseBody, Context context) {
        this.responseBody = responseBody;
        this.context = context;
    }

    /**
     * 解析应答; 会话失效的应答码交给ResponseUtil处理
     */
    public BasicResponse getResult() throws JSONException {
        // The bytes are decoded with the platform default charset. A reply without a REP_BODY
        // object throws JSONException.
        jsonBody = new JSONObject(new String(responseBody)).getJSONObject("REP_BODY");
        // The code goes to ResponseUtil for every reply, success or not, before the caller checks
        // it.
        ResponseUtil.response(context, jsonBody.optString(Entity.RSP_COD));
        return this;
    }

    public boolean isSuccess() {
        return Entity.RSP_SUCC.equals(jsonBody.optString(Entity.RSP_COD));
    }

    public JSONObject getJsonBody() {
        return jsonBody;
    }

    public String getMsg() {
        return jsonBody.optString(Entity.RSP_MSG);
    }
}

/*
 * Builds signed POST requests and sends them through one shared AsyncHttpClient. getInstance
 * lazily creates the singleton and attaches a persistent cookie store. Both post overloads hash
 * the password fields, add common fields to the caller's map and sign the map's JSON. They then
 * wrap body and signature as REQ_BODY and REQ_HEAD and send the result as the single form field
 * REQ_MESSAGE. cancle cancels the requests tied to a context.
 */
package com.lk.kbl.pay.async;

import android.content.Context;

import com.google.gson.Gson;
import com.lk.kbl.pay.golbal.Constant;
import com.lk.kbl.pay.golbal.MApplication;
import com.lk.kbl.pay.golbal.Urls;
import com.lk.kbl.pay.tool.Logger;
import com.lk.kbl.pay.utils.MD5Util;
import com.lk.kbl.pay.utils.Utils;

import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpCilentUtil {

    /**
     * Static, so every request goes through one client and one cookie store.
     */
    protected static AsyncHttpClient mAsyncHttpClient = null;
    protected Context mContext;
    private static AsyncHttpCilentUtil asyncHttp = null;

    /**
     * The constructor runs only on the first call. Every call then installs a new
     * PersistentCookieStore built on the application context, so MApplication.mApplicationContext
     * must be set before the first request.
     */
    public static AsyncHttpCilentUtil getInstance() {
        if (asyncHttp == null)
            asyncHttp = new AsyncHttpCilentUtil();
        HttpContext localContext = mAsyncHttpClient.getHttpContext();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(MApplication.mApplicationContext);
        mAsyncHttpClient.setCookieStore(myCookieStore);

        CookieStore cookies = (CookieStore) localContext.getAttribute("http.cookie-store");
        if (cookies != null) {
            for (Cookie cookie : cookies.getCookies()) {

            }
        }

        return asyncHttp;
    }

    public static void cancle(Context activity) {
        mAsyncHttpClient.cancelRequests(activity, true);
    }

    /**
     * Private, so getInstance is the only way in. mContext is assigned only in the branch that
     * creates the client.
     */
    private AsyncHttpCilentUtil() {

        if (mAsyncHttpClient == null)
        {
            mContext = MApplication.mApplicationContext;
            mAsyncHttpClient = new AsyncHttpClient();
        }
        Logger.init("[AsyHttpClientUtils]").hideThreadInfo();
    }

    /**
     * Mutates the caller's map in place, so passing the same map twice hashes custPwd or newPwd a
     * second time and overwrites the common fields. Requests are tied to the application context,
     * so cancle must be given that context to cancel them.
     */
    public void post(String url, HashMap<String, String> map, AsyncHttpResponseHandler mAsyncHttpResponseHandler)
    {
        if (map.containsKey("custPwd")) {
            String pwd = map.get("custPwd");
            pwd = MD5Util.generatePassword(pwd);
            map.put("custPwd", pwd);
        }
        if (map.containsKey("newPwd")) {
            String pwd = map.get("newPwd");
            pwd = MD5Util.generatePassword(pwd);
            map.put("newPwd", pwd);
        }
        //添加公共信息
        map.put("sysType", "1");//系统类型
        map.put("sysVersion", Constant.SYS_VERSIN);// 系统版本
        map.put("appVersion", Utils.getVersion(mContext));// 应用版本
        map.put("sysTerNo", Utils.getLocalIpAddress());//客户端IP
        String custId = MApplication.mSharedPref.getSharePrefString("CUSTID");
        map.put("custId", custId); // 客户号
        map.put("txnDate", Utils.getCurrentDate("yyMMdd"));
        map.put("txnTime", Utils.getCurrentDate("HHmmss"));
        map.put("agentId", "8151100724");//代理机构
        Gson gson = new Gson();

        HashMap<String, Object> postMap = new HashMap<String, Object>();
        HashMap<String, Object> headMap = new HashMap<String, Object>();

        // The signature is computed after all common fields are added, so any field put into map
        // afterwards would not be covered.
        headMap.put("SIGN", MD5Util.generatePassword(gson.toJson(map)));

        postMap.put("REQ_BODY", map);
        postMap.put("REQ_HEAD", headMap);

        RequestParams params = new RequestParams();
        // Gson serializes the nested maps as {"REQ_BODY":{...},"REQ_HEAD":{"SIGN":...}}, and that
        // string is the only form parameter sent.
        params.put("REQ_MESSAGE", gson.toJson(postMap));
        System.out.println("request-->REQ_MESSAGE=" + toLogJson(gson, map, headMap));
        mAsyncHttpClient.post(MApplication.mApplicationContext, Urls.ROOT_URL + url, params, mAsyncHttpResponseHandler);

    }

    /**
     * Builds the request the same way as the overload above, but ties it to ctx so cancle(ctx) can
     * cancel it, and logs through Logger.json.
     */
    public void post(Context ctx, String url, HashMap<String, String> map, AsyncHttpResponseHandler mAsyncHttpResponseHandler) {
        if (map.containsKey("custPwd")) {
            String pwd = map.get("custPwd");
            pwd = MD5Util.generatePassword(pwd);
            map.put("custPwd", pwd);
        }
        if (map.containsKey("newPwd")) {
            String pwd = map.get("newPwd");
            pwd = MD5Util.generatePassword(pwd);
            map.put("newPwd", pwd);
        }
        //添加公共信息
        map.put("sysType", "1");//系统类型
        map.put("sysVersion", Constant.SYS_VERSIN);// 系统版本
        map.put("appVersion", Utils.getVersion(mContext));// 应用版本
        map.put("sysTerNo", Utils.getLocalIpAddress());//客户端IP
        String custId = MApplication.mSharedPref.getSharePrefString("CUSTID");
        map.put("custId", custId); // 客户号
        map.put("txnDate", Utils.getCurrentDate("yyMMdd"));
        map.put("txnTime", Utils.getCurrentDate("HHmmss"));
        map.put("agentId", "8151100724");//代理机构
        Gson gson = new Gson();

        HashMap<String, Object> postMap = new HashMap<String, Object>();
        HashMap<String, Object> headMap = new HashMap<String, Object>();

        headMap.put("SIGN", MD5Util.generatePassword(gson.toJson(map)));

        postMap.put("REQ_BODY", map);
        postMap.put("REQ_HEAD", headMap);

        RequestParams params = new RequestParams();
        params.put("REQ_MESSAGE", gson.toJson(postMap));
        System.out.println("[RequestUrl]==" + Urls.ROOT_URL + url);
        Logger.json("---[Request]---", toLogJson(gson, map, headMap));
        mAsyncHttpClient.post(ctx, Urls.ROOT_URL + url, params, mAsyncHttpResponseHandler);
    }

    /** 日志用请求报文, 隐去密码字段 */
    private static String toLogJson(Gson gson, HashMap<String, String> map, HashMap<String, Object> headMap) {
        // Copies the map so that masking custPwd and newPwd with "***" changes only the logged
        // text, not the body that was signed and sent.
        HashMap<String, String> logBody = new HashMap<String, String>(map);
        if (logBody.containsKey("custPwd")) {
            logBody.put("custPwd", "***");
        }
        if (logBody.containsKey("newPwd")) {
            logBody.put("newPwd", "***");
        }
        HashMap<String, Object> logMap = new HashMap<String, Object>();
        logMap.put("REQ_BODY", logBody);
        logMap.put("REQ_HEAD", headMap);
        return gson.toJson(logMap);
    }
}

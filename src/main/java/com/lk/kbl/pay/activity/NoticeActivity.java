/*
 * Loads and lists system notices. onCreate binds NoticeAdapter to the notices list and calls
 * loadData. loadData posts a first-page request, rebuilds the list from the noticeList array on
 * success, then refreshes the adapter. The adapter reads that same list, so every change to it
 * inside the response callback is followed by notifyDataSetChanged.
 */
package com.lk.kbl.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.async.AsyncHttpCilentUtil;
import com.lk.kbl.pay.beans.BasicResponse;
import com.lk.kbl.pay.beans.NoticeBean;
import com.lk.kbl.pay.golbal.Urls;
import com.lk.kbl.pay.tool.Logger;
import com.lk.kbl.pay.tool.T;
import com.lk.kbl.pay.utils.HtmlUtils;
import com.lk.kbl.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统公告
 */
public class NoticeActivity extends BaseActivity {
    /**
     * Shared by loadData and the adapter. The adapter reads it in getCount and getView, so changes
     * must be followed by notifyDataSetChanged.
     */
    private final List<NoticeBean> notices = new ArrayList<NoticeBean>();
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        ((CommonTitleBar) findViewById(R.id.titlebar_notice)).setActName("系统公告").setCanClickDestory(this, true);
        ListView lv = (ListView) findViewById(R.id.lv_notice);
        // The empty view shows whenever the list has no rows: before the first response, after a
        // failed request, or when the server returns none.
        lv.setEmptyView(findViewById(R.id.empty_notice));
        adapter = new NoticeAdapter();
        lv.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the first ten notices are requested (start 0, pageSize 10); no further pages are
        // fetched.
        params.put("start", "0");
        params.put("pageSize", "10");
        AsyncHttpCilentUtil.getInstance().post(this, Urls.SYSTEM_MESSAGE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json(responseBody);
                try {
                    BasicResponse r = new BasicResponse(responseBody, NoticeActivity.this).getResult();
                    if (r.isSuccess()) {
                        // Cleared only on a success response, so an error reply keeps the rows
                        // already shown.
                        notices.clear();
                        JSONArray array = r.getJsonBody().optJSONArray("noticeList");
                        // A missing noticeList leaves the list empty instead of throwing.
                        for (int i = 0; array != null && i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            // noticeBody arrives as HTML and is stored as plain text from
                            // HtmlUtils so a TextView can show it. The id is stored but never
                            // displayed.
                            notices.add(new NoticeBean(temp.optString("noticeTitle"),
                                    HtmlUtils.getTextFromHtml(temp.optString("noticeBody")),
                                    temp.optString("noticeId"), temp.optString("createDate")));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        T.ss(r.getMsg());
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; no message is shown to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                T.ss("网络连接失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Adapter over notices. Each row shows the title, the date and the body text.
     */
    private class NoticeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since notices carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is passed in. All three texts
            // are set on every call, so a reused row never keeps old values.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.items_nitoce_msg, parent, false);
            }
            NoticeBean bean = notices.get(position);
            ((TextView) convertView.findViewById(R.id.item_tv_notice_title)).setText(bean.getTitle());
            ((TextView) convertView.findViewById(R.id.item_tv_notice_time)).setText(bean.getDate());
            ((TextView) convertView.findViewById(R.id.item_tv_notice_msg)).setText(bean.getBody());
            return convertView;
        }
    }
}

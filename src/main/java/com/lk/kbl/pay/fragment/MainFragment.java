/*
 * Builds the app's home screen: a header with the user's name, account and balance, a notice icon
 * with an unread-count badge, an image carousel and a grid of feature cells. onCreateView wires
 * the header, registers a balance-refresh receiver, builds the grid and then starts three async
 * posts (notices, carousel images, balance), and their callbacks update the views. The grid is
 * kept as a Grid list plus parallel label, URL, picture and colour lists, and onItemClick
 * dispatches on the clicked cell's label. Most actions first check the static status fields on
 * User and show a toast instead of opening a screen when a step is incomplete.
 */
package com.lk.kbl.pay.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.AccountInfoActivity;
import com.lk.kbl.pay.activity.AccountWithdrawActivity;
import com.lk.kbl.pay.activity.AdvancedAuthenticationActivity;
import com.lk.kbl.pay.activity.BindBankCardActivity;
import com.lk.kbl.pay.activity.CashInActivity;
import com.lk.kbl.pay.activity.NoticeActivity;
import com.lk.kbl.pay.activity.RealNameAuthenticationActivity;
import com.lk.kbl.pay.activity.TradeListActivity;
import com.lk.kbl.pay.activity.WebViewActivity;
import com.lk.kbl.pay.activity.swing.CardBalanceActivity;
import com.lk.kbl.pay.activity.swing.SwingBluetoothBalanceActivity;
import com.lk.kbl.pay.activity.swing.qpos.SwingQposCardActivity;
import com.lk.kbl.pay.activity.swing.zxb.DeviceListActivity;
import com.lk.kbl.pay.adapter.IMageAdapter;
import com.lk.kbl.pay.beans.BasicResponse;
import com.lk.kbl.pay.beans.Grid;
import com.lk.kbl.pay.beans.NoticeBean;
import com.lk.kbl.pay.golbal.MApplication;
import com.lk.kbl.pay.golbal.Urls;
import com.lk.kbl.pay.golbal.User;
import com.lk.kbl.pay.tool.Logger;
import com.lk.kbl.pay.async.AsyncHttpCilentUtil;
import com.lk.kbl.pay.tool.T;
import com.lk.kbl.pay.utils.AmountUtils;
import com.lk.kbl.pay.utils.HtmlUtils;
import com.lk.kbl.pay.utils.POSDialogUtil;
import com.lk.kbl.pay.utils.ResponseUtil;
import com.lk.kbl.pay.utils.SPUtil;
import com.lk.kbl.pay.wedget.MyGridView;
import com.lk.kbl.pay.wedget.flashview.FlashView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
    /**
     * Root of the inflated layout; initView reads it later from the ad request's onFinish
     * callback, so it must be assigned before getAdUrl is called.
     */
    private View view;
    private TextView tv_name;
    private TextView tv_account;
    private TextView tv_amt;
    private Context cxt;
    /**
     * Views that get this fragment as click listener in initView; each id has a case in onClick.
     */
    private int[] ids = {R.id.notice_main, R.id.merchant_account_layout, R.id.btn_my_account_safe_quit};
    private FlashView flash;
    /**
     * Carousel image URLs, refilled by getAdUrl's success callback and handed to the FlashView in
     * initView; if the request fails, the list is passed unchanged, which is empty on first load.
     */
    private List<String> imgs = new ArrayList<String>();
    private ImageView notice;
    private BadgeView badgeView;
    /**
     * Number of notices the badge has already counted, persisted through SPUtil; loadData compares
     * the server's count with it to decide how many to show as new.
     */
    private int noticeNumber;
    List<Grid> datas;
    private TextView tv_uaccount;
    /**
     * Label of each grid cell, index-aligned with urls, pic, color and datas; onItemClick branches
     * on the label, not on the position.
     */
    List<String> str = new ArrayList<String>();
    /**
     * Default cell labels in display order, nine entries, one per picture in init's gridPics.
     */
    private String[] strs = new String[]{"我要收款","我要提现","余额查询","实名认证", "绑定银行卡", "信用卡认证", "帮你还", "易贷款", "商城"};
    List<String> tianjias = new ArrayList<String>();
    List<String> urls = new ArrayList<String>();
    List<Integer> pic = new ArrayList<Integer>();
    List<Integer> color = new ArrayList<Integer>();
    /**
     * Chooses between the built-in default grid and the grid list restored from shared preferences
     * in init.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundleInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_layout, null);
        cxt = getActivity();
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_account = (TextView) view.findViewById(R.id.tv_phone);
        tv_amt = (TextView) view.findViewById(R.id.tv_amt);
        tv_uaccount = (TextView) view.findViewById(R.id.tv_uaccount);

        // Defaults to true, so when the key has never been written the built-in grid is used.
        isFirst = MApplication.mSharedPref.getSharePrefBoolean("isFirst", true);//是否第一次登陆

        // Read before loadData runs so the first notice response is compared against the stored
        // count.
        noticeNumber = SPUtil.getInstance().getNoticeNumber(cxt);

        notice = (ImageView) view.findViewById(R.id.notice_main);
        // The badge is drawn over the notice icon; loadData sets its count.
        badgeView = new BadgeView(getActivity());
        badgeView.setTargetView(notice);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);//显示的位置
        badgeView.setBackgroundResource(R.drawable.circle);//设置显示数字的图片背景
        badgeView.setBadgeMargin(0, 4, 0, 0);
        // Registered here and unregistered in onDestroyView, so each created view holds exactly
        // one registration.
        registerBroadCast();
        init(view);//初始化页面
        loadData(0);//获取公告数据
        getAdUrl();//获取广告列表
        // Shows the loading dialog and fills both balance text views when the response arrives.
        queryBalance();//获取账户余额

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-reads the stored count and reloads notices each time the fragment starts, so on first
        // display the notice request is sent from both onCreateView and here.
        noticeNumber = SPUtil.getInstance().getNoticeNumber(cxt);
        loadData(0);
    }

    /**
     * 初始化控件及广告轮播
     */
    private void initView() {
        // Click listeners are attached only here, and initView runs from the ad request's
        // onFinish, so the notice icon and account areas respond only after that request
        // completes.
        for (int i = 0; i < ids.length; i++) {
            view.findViewById(ids[i]).setOnClickListener(this);
        }
        flash = (FlashView) view.findViewById(R.id.cycleview_main);
        flash.setImageUris(imgs);
        flash.setEffect(2);
    }

    /**
     * Adapter used by init to render the datas list.
     */
    public SimpleAdapter adapter;
    Grid info;
    IMageAdapter gridAdapter;
    /**
     * Reader names for the selection dialog in bindDevice; index i here matches images[i] and the
     * which value handled in the dialog's switch.
     */
    private final String[] type = {"蓝牙刷卡器(MS1310)", "蓝牙刷卡器(带键盘)", "蓝牙刷卡器(M188)",
            "音频刷卡器"};
    private int[] images = new int[]{R.drawable.pos3, R.drawable.pos4, R.drawable.pos1,
            R.drawable.pos0};
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private String[] tianjia = {"携程", "快捷打车", "我的快递", "一号店", "手机充值"};
    /**
     * Notices from the latest successful notice response, cleared and refilled on each one.
     */
    private ArrayList<NoticeBean> adaVal = new ArrayList<>();
    /**
     * Set when the notice screen is opened from the icon; the next notice load then clears the
     * badge if no new notices arrived, and resets this flag.
     */
    private boolean isNotice = false;

    /**
     * 初始化功能网格
     *
     * @param view
     */
    private void init(View view) {
        MyGridView gridView = (MyGridView) view.findViewById(R.id.gridView1);
        int gridPics[] = new int[]{
                R.drawable.gathering,
                R.drawable.withdraw_deposit,
                R.drawable.banlce,

                R.drawable.main_certification,
                R.drawable.the_binding_of_bank_cards,
                R.drawable.cid_required,

                R.drawable.bangnihuan,
                R.drawable.yidaikuan,
                R.drawable.shangcheng
        };
        int gridColors[] = new int[]{
                R.color.white,
                R.color.white,
                R.color.white,
                R.color.white,
                R.color.white,
                R.color.white,
                R.color.white,
                R.color.white,
                R.color.white,
                R.color.white
        };


        String gridUrls[] = new String[]{

                "",
                "",
                "",
                "",
                "https://www.baidu.com/?tn=56060048_4_pg",
                "https://www.baidu.com/?tn=56060048_4_pg",

                "https://www.baidu.com/?tn=56060048_4_pg",
                "https://www.baidu.com/?tn=56060048_4_pg",
                "https://www.tmall.com/?spm=a21bo.7724922.8455.1.EpDZav"
        };


        // Clears the shared lists first so calling init again does not append duplicate cells.
        tianjias.clear();
        pic.clear();
        color.clear();
        urls.clear();
        str.clear();
        tianjias.add("携程");
        tianjias.add("快捷打车");
        tianjias.add("我的快递");
        tianjias.add("一号店");
        tianjias.add("手机充值");

        datas = new ArrayList<Grid>();

        // The loop is bounded by gridPics.length, which is 9. gridColors, gridUrls and strs must each
        // have at least 9 entries, and only their first 9 are used. Entry i of every array describes
        // the same grid cell.
        if (isFirst) {
            for (int i = 0; i < gridPics.length; i++) {
                pic.add(gridPics[i]);
                color.add(gridColors[i]);
                urls.add(gridUrls[i]);
                str.add(strs[i]);


            }
            // datas, pic, color, urls and str must stay index-aligned: onItemClick reads urls and
            // str at the adapter position of datas.
            for (int i = 0; i < pic.size(); i++) {
                info = new Grid();
                info.setColor(color.get(i));
                info.setImageview(pic.get(i));
                info.setTextview(str.get(i));
                info.setUrl(urls.get(i));
                datas.add(info);
            }
        } else {
            // Restores a grid saved as JSON under "dates"; this branch depends on that key holding
            // a Grid list, since the list's size is read right after parsing.
            Gson gson = new Gson();
            datas = gson.fromJson(MApplication.mSharedPref.getSharePrefString("dates"), new TypeToken<List<Grid>>() {
            }.getType());
            Log.e("size", "" + datas.size());

            // Rebuilds the parallel lists from the restored cells so onItemClick's index lookups
            // match what the adapter shows.
            for (Grid grid : datas) {
                pic.add(grid.getImageview());
                color.add(grid.getColor());
                urls.add(grid.getUrl());
                str.add(grid.getTextview());
            }
        }
        gridAdapter = new IMageAdapter(getActivity());
        gridAdapter.setDatas(datas);

        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemSelectedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume from User's static fields so changes made on other screens
        // appear when returning here.
        tv_name.setText(User.uName);
        tv_account.setText(User.uAccount);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.notice_main:
                intent.setClass(getActivity(), NoticeActivity.class);
                startActivity(intent);
                // Lets the next notice load reset the badge to zero when the server count has not
                // grown.
                isNotice = true;
                break;

            case R.id.merchant_account_layout:
                //商户信息
                intent.setClass(getActivity(), AccountInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_my_account_safe_quit:
                // Same gate order as the grid's collect cell: chechStatus must return true, then
                // the card binding must be status 2, then at least one terminal must be bound.
                if (MApplication.mApplicationContext.chechStatus()) {
                    if (User.cardBundingStatus != 2) {
                        T.ss("请绑定银行卡通过后再操作");
                    } else {
                        if (User.termNum == 0) {
                            T.ss("请先绑定刷卡器！");
                        } else {
                            intent.setClass(getActivity(), CashInActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.e("position", position + "");
        Intent intent = new Intent();
        // Two dispatch chains: cells with a non-empty URL go through the first, cells with an
        // empty URL through the second. With the default grid, "我要收款" has an empty URL and lands
        // in the later branch, while "绑定银行卡" has a URL and lands in the first chain. The stored
        // URL is only tested for emptiness; each branch opens its own fixed address. Labels such
        // as "转账汇款" or "天猫" are not in strs, so they only match when the restored grid contains
        // them.
        if (!"".equals(urls.get(position))) {
            if ("转账汇款".equals(str.get(position))) {
                String url = "https://life.baifubao.com/interbank/0/start/0";
                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("title", "转账汇款");
                startActivity(intent1);
            } else if ("P2P理财".equals(str.get(position))) {
                String url = "https://user.lu.com/user/lpreg?action=se_lu&seo=se_lu&marketFeedbackCode=eyJ1cmxUaWQiOiItNzc5MCIsInVybFNvdXJjZSI6IjE4MzgyIn0";
                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("title", "P2P理财");
                startActivity(intent1);
            } else if ("商城".equals(str.get(position))) {
                T.ss("该功能尚未开放");
            } else if ("易贷款".equals(str.get(position))) {
                T.ss("该功能尚未开放");
            } else if ("帮你还".equals(str.get(position))) {
                T.ss("该功能尚未开放");
            } else if ("快捷打车".equals(str.get(position))) {
                String url = "http://www.dianping.com/";
                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("title", "快捷打车");
                startActivity(intent1);
            } else if ("我的快递".equals(str.get(position))) {
                String url = "http://www.dianping.com/";
                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("title", "我的快递");
                startActivity(intent1);
            } else if ("一号店".equals(str.get(position))) {
                String url = "http://www.dianping.com/";
                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("title", "一号店");
                startActivity(intent1);
            } else if ("手机充值".equals(str.get(position))) {
                String url = "http://h5.m.taobao.com/app/cz/cost.html";
                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("title", "手机充值");
                startActivity(intent1);
            } else if ("天猫".equals(str.get(position))) {
                String url = "https://www.tmall.com/?20150717&spm=a1z15.419.3393.10417&ad_id=1001316003c39ff113fc&jlogid=a0516534339aa7";
                Intent intent1 = new Intent(getActivity(), WebViewActivity.class);
                intent1.putExtra("url", url);
                intent1.putExtra("title", "天猫");
                startActivity(intent1);
            } else if ("滴滴出行".equals(str.get(position))) {
                String url = "http://www.xiaojukeji.com/passenger-side.html";
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", "滴滴出行");
                startActivity(intent);

            } else if ("信用卡认证".equals(str.get(position))) {//信用卡认证
                if (MApplication.mApplicationContext.chechStatus()) {
                    Intent AdvancedAuthentication = new Intent(getActivity(), AdvancedAuthenticationActivity.class);
                    startActivity(AdvancedAuthentication);
                }
            } else if ("绑定银行卡".equals(str.get(position))) {
                // uStatus 2 means real-name verification passed; only then is the card binding
                // status checked, and statuses 0 or 3 allow opening the binding screen.
                if (User.uStatus == 2) {//已通过
                    if (User.cardBundingStatus == 0 || User.cardBundingStatus == 3) {//未绑定或失败
                        startActivity(new Intent(getActivity(), BindBankCardActivity.class).setAction("绑定银行卡"));
                    } else if (User.cardBundingStatus == 1) {//审核中
                        T.ss("银行卡审核中");
                    } else if (User.cardBundingStatus == 2) {//已通过
                        T.ss("银行卡审核已通过");
                    }
                } else if (User.uStatus == 0) {//未认证
                    T.ss("未进行实名认证");
                } else if (User.uStatus == 1) {
                    T.ss("请在实名认证通过后操作");
                } else if (User.uStatus == 3) {
                    T.ss("实名认证未通过");
                }
            }
        } else if ("快速提现".equals(str.get(position))) {
             startActivity(new Intent(getActivity(), AccountWithdrawActivity.class).setAction("快速提现"));
        } else if ("普通提现".equals(str.get(position))) {
            startActivity(new Intent(getActivity(), AccountWithdrawActivity.class).setAction("普通提现"));
        } else if ("余额查询".equals(str.get(position))) {
            // The balance cell requires, in order, chechStatus, card status 2, a nonzero terminal
            // count and a nonzero Bluetooth reader count before the Bluetooth balance screen
            // opens.
            if (MApplication.mApplicationContext.chechStatus()) {
                if (User.cardBundingStatus != 2) {
                    T.ss("请绑定银行卡通过后再操作");
                } else {
                    if (User.termNum == 0) {
                        T.ss("请先绑定刷卡器！");
                    }else {
                        if (User.bluetoothCont != 0) {
                            startActivity(new Intent(getActivity(), SwingBluetoothBalanceActivity.class));
                        }else {
                            T.ss("未绑定蓝牙刷卡器");
                        }
                    }
                }
            }
        } else if ("交易记录".equals(str.get(position))) {
            startActivity(new Intent(getActivity(), TradeListActivity.class));
        } else if ("我要收款".equals(str.get(position))) {
            //收款
            if (MApplication.mApplicationContext.chechStatus()) {
                if (User.cardBundingStatus != 2) {
                    T.ss("请绑定银行卡通过后再操作");
                } else {
                    if (User.termNum == 0) {
                        T.ss("请先绑定刷卡器！");
                    } else {
                        // Collecting adds one more requirement than balance queries: resultSize
                        // must be nonzero, which the toast treats as advanced verification being
                        // done.
                        if (User.resultSize == 0) {
                            T.ss("尚未进行高级认证");

                        }else{
                            intent.setClass(getActivity(), CashInActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        } else if ("实名认证".equals(str.get(position))) {
            // Any uStatus other than 1 or 2, including 0 and 3, opens the verification screen.
            if (User.uStatus == 1) {
                T.ss("实名认证审核中");
            } else if (User.uStatus == 2) {
                T.ss("实名认证已通过");
            } else {
                startActivity(new Intent(getActivity(), RealNameAuthenticationActivity.class));
            }
        } else if ("我要提现".equals(str.get(position))) {
            //提现
            startActivity(new Intent(getActivity(), AccountWithdrawActivity.class).setAction("快速提现"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取广告栏的图片
     */
    private void getAdUrl() {
        // Sent with an empty parameter map; the response's imgList entries supply relative image
        // paths.
        AsyncHttpCilentUtil.getInstance().post(getActivity(), Urls.MAIN_AD_IMG, new HashMap<String, String>(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Logger.json(responseBody);
                        try {
                            BasicResponse json = new BasicResponse(responseBody, cxt).getResult();
                            if (json.isSuccess()) {
                                imgs.clear();
                                JSONArray array = json.getJsonBody().optJSONArray("imgList");
                                for (int i = 0; i < array.length(); i++) {
                                    String temp = array.getJSONObject(i).optString("appimgPath");
                                    // Empty paths are skipped and the rest are made absolute with
                                    // ROOT_URL, so imgs only holds full URLs.
                                    if (!TextUtils.isEmpty(temp)) {
                                        imgs.add(Urls.ROOT_URL + temp);
                                        System.out.println("url-->" + Urls.ROOT_URL + temp);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or failure alike, so the carousel and the header
                        // click listeners are always set up once the request ends.
                        initView();
                    }

                });
    }

    /**
     * 显示选择刷卡器弹窗
     */
    private void bindDevice() {
        // The which value is the index of the chosen reader in type; for example choosing the
        // third entry gives 2, which opens the Bluetooth balance screen only when a Bluetooth
        // reader is bound.
        POSDialogUtil.showDialog(getActivity(), images, type, list,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent it = new Intent(getActivity(), DeviceListActivity.class);
                                it.putExtra("action", "ACTION＿BALANCE");
                                startActivity(it);
                                break;
                            case 1:
                                Intent intent = new Intent(getActivity(), SwingQposCardActivity.class);
                                intent.putExtra("action", "ACTION＿BALANCE");
                                startActivity(intent);
                                break;
                            case 2:
                                if (User.bluetoothCont != 0) {
                                    startActivity(new Intent(getActivity(), SwingBluetoothBalanceActivity.class));
                                }else {
                                    T.ss("未绑定蓝牙刷卡器");
                                }
                                break;
                            case 3:
                                startActivity(new Intent(getActivity(), CardBalanceActivity.class));
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }

    /**
     * 余额查询
     */
    private void queryBalance() {
        // The loading dialog is shown in onStart and dismissed in onFinish, so it closes on both
        // success and failure.
        AsyncHttpCilentUtil.getInstance().post(cxt, Urls.QUERY_BALANCE, new HashMap<String, String>(), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.json("[余额查询]", responseBody);
                try {
                    BasicResponse r = new BasicResponse(responseBody, cxt).getResult();
                    if (r.isSuccess()) {
                        JSONObject obj = r.getJsonBody();
                        // The four balance fields from the response are converted with
                        // AmountUtils.changeFen2Yuan and stored in User's static fields before the
                        // header is updated.
                        User.amtT0 = AmountUtils.changeFen2Yuan(obj.optString("acT0"));
                        User.amtT1 = AmountUtils.changeFen2Yuan(obj.optString("acT1"));
                        User.amtT1y = AmountUtils.changeFen2Yuan(obj.optString("acT1Y"));
                        User.totalAmt = AmountUtils.changeFen2Yuan(obj.optString("acBal"));
                        // Both header views show the same total balance.
                        tv_amt.setText("￥" + User.totalAmt);
                        tv_uaccount.setText("￥" + User.totalAmt);
                    } else {
                        T.ss(r.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures go to the shared networkError handler; the header keeps its previous
                // text.
                networkError(statusCode, error);
            }
        });
    }

    /**
     * 按键时结束所在的Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the host activity on any key before passing the event to the base class.
        getActivity().finish();
        return super.onKeyDown(keyCode, event);
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other screens broadcast this action to make the header balance refresh while this
            // fragment's view exists.
            if (User.ACTION_BROADCAST_REFRESH_USER_BALANCE.equals(intent.getAction())) {
                // Reissues the full balance request, including its loading dialog.
                queryBalance();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView; unregistering before registering would
        // throw, so the two calls must stay paired per view.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    private void registerBroadCast() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(User.ACTION_BROADCAST_REFRESH_USER_BALANCE);
        getActivity().registerReceiver(mReceiver, mFilter);
    }
    /**
     * Requests the first page of notices, starting at 0 with a page size of 10, and updates the
     * badge from the count returned.
     */
    private void loadData(int id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageSize", "10");//公告条数限制
        params.put("start", "0");
        AsyncHttpCilentUtil.getInstance().post(getActivity(),Urls.SYSTEM_MESSAGE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Parsed directly rather than through BasicResponse: the body sits under REP_BODY
                // and RSPCOD "000000" marks success.
                String response = new String(responseBody);
                Logger.json(response);
                try {
                    JSONObject json = new JSONObject(response).getJSONObject("REP_BODY");
                    if (json.getString("RSPCOD").equals("000000")) {
                        JSONArray array = json.getJSONArray("noticeList");
                        // Cleared so repeated loads from onCreateView and onStart do not
                        // accumulate duplicates.
                        if(adaVal.size()>0){
                            adaVal.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject temp = array.getJSONObject(i);
                            adaVal.add(new NoticeBean(temp.optString("noticeTitle"), HtmlUtils.getTextFromHtml(temp.optString("noticeBody")), temp.optString("noticeId"), temp.optString("createDate")));
                        }
                        //当服务器公告数量大于用户本地记录数量的时候，更新badgeview中数据，以及更新保存在本地的值
                        if (adaVal.size() > noticeNumber) {
                            // Example: stored count 3 and server returns 5 notices, so the badge
                            // shows 2 and 5 is saved; a later load with 5 notices leaves the badge
                            // unchanged unless the notice screen was opened in between, which sets
                            // it to 0.
                            badgeView.setBadgeCount(adaVal.size() - noticeNumber);
                            noticeNumber = adaVal.size();
                            SPUtil.getInstance().SaveNoticeNumber(cxt, noticeNumber);
                            //当用户查看公告后，badgeview中数据为0；
                        }else if(isNotice){
                            badgeView.setBadgeCount(0);
                            isNotice=false;
                        }

                        System.out.println("---------------公告数量-------------------" + adaVal.size());



                    } else if (json.getString("RSPCOD").equals("888888") || json.getString("RSPCOD").equals("888889") || json.getString("RSPCOD").equals("900001")) {
                        ResponseUtil.response(getActivity(), json.getString("RSPCOD"));
                    } else {
                        T.ss(json.getString("RSPMSG"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onStart() {
                super.onStart();
                // Paired with the dismiss in onFinish; the notice load and the balance query each
                // show and dismiss this dialog.
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingDialog();
            }

        });
    }
}

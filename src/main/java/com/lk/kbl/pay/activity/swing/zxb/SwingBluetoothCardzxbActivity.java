/*
 * Drives one card payment through a Bluetooth card reader and hands off to a signature screen.
 * Button taps connect the device passed in the intent. Each reader callback in mListener posts a
 * numbered message to mHandler, which sends the next device command, so each step starts only
 * after the previous one succeeds. The chain is: connect, read device info, fetch keys from the
 * server and load them, open the reader, read track or IC data. The card data is written into the
 * shared PosData singleton before SignaturePadActivity is started.
 */
package com.lk.kbl.pay.activity.swing.zxb;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.icardpay.zxbbluetooth.api.ZxbListener;
import com.icardpay.zxbbluetooth.api.ZxbManager;
import com.icardpay.zxbbluetooth.sdk.utils.Logger;
import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.BaseActivity;
import com.lk.kbl.pay.activity.swing.SignaturePadActivity;
import com.lk.kbl.pay.beans.BasicResponse;
import com.lk.kbl.pay.beans.PosData;
import com.lk.kbl.pay.golbal.Urls;
import com.lk.kbl.pay.async.AsyncHttpCilentUtil;
import com.lk.kbl.pay.utils.AmountUtils;
import com.lk.kbl.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Holds the reader session for a single payment; it finishes itself once card data has been
 * captured.
 */
public class SwingBluetoothCardzxbActivity extends BaseActivity {

    private TextView cashin_account_text;
    private TextView cashin_show_msg_text;
    private Context cxt;
    /**
     * Expiry date, card serial number and field55 data are kept only from the IC path in
     * onGetPbocTradeData.
     */
    private String period =null;
    private String icNumber;
    private String Encrytrack3;
    private String cardNo;
    private String randomNumber;
    private String encTrack2Eq;
    /**
     * Amount comes from PosData in onCreate and is only displayed here; it is not sent to the
     * reader.
     */
    private String amount = "";
    /**
     * Serial number reported by the reader; it is used as the terminal number in the key request
     * and in every PosData record written later.
     */
    private String trmmodno;
    private TextView restBtn;
    /**
     * Target reader from the "device" intent extra; if the extra is missing it is null, and
     * isSelectedDevice then never matches.
     */
    private BluetoothDevice mDevice;
    private ZxbManager mZxbManager;
    /**
     * Key material from the server response; it is combined with the first 8 characters of ztdkcv
     * before being loaded into the reader.
     */
    private String ztdkkey;
    private String ztdkcv;
    private ListView appListView;
    private CommonTitleBar titlebar_swing_ldcard;
    private Button checkBtn;
    private String encBatch;


    /**
     * The listener must be registered before connect can be triggered, and initData must run
     * before initUI because initUI uses the title bar button that initData looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swing_card_audio);
        cxt = this;
        amount = PosData.getPosData().getPayAmt();
        mDevice = getIntent().getParcelableExtra("device");
        mZxbManager = ZxbManager.getInstance(cxt);
        mZxbManager.setZxbListener(mListener);
        mZxbManager.setDebug(true);  // 开启DEBUG信息输出
        initData();
        initUI();
    }

    /**
     * The title bar text button and the btnBT button both call connect on the same device, so
     * either one starts the flow.
     */
    private void initUI() {
        restBtn.setText("连接蓝牙");
        restBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mZxbManager.connect(mDevice);
            }
        });

        // Back disconnects before finishing; onDestroy calls disconnect again as well.
        titlebar_swing_ldcard.getBtn_back().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mZxbManager.disconnect();
                finish();
            }
        });


    }

    /**
     * restBtn is the view returned by showTvMore on the title bar, not a separate layout view.
     */
    private void initData() {
        cashin_account_text = (TextView) findViewById(R.id.cashin_account_text);
        cashin_account_text.setText(AmountUtils.changeFen2Yuan(amount) + "元");
        cashin_show_msg_text = (TextView) findViewById(R.id.cashin_show_msg_text);
        titlebar_swing_ldcard = (CommonTitleBar) this.findViewById(R.id.titlebar_swing_ldcard);
        restBtn = titlebar_swing_ldcard.showTvMore();
        checkBtn = (Button) findViewById(R.id.btnBT);
        checkBtn.setOnClickListener(new MyOnClickListener());
    }

    /**
     * Callbacks that continue the flow post to mHandler instead of calling the manager directly;
     * the others only log or update the status text.
     */
    private ZxbListener mListener = new ZxbListener() {

        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onDeviceFound(BluetoothDevice bluetoothDevice, short rssi) {
        }

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDiscoveryFinished() {
        }

        // Only the reader chosen on the previous screen is auto-confirmed; pairing events from
        // other devices are ignored.
        @Override
        public void onBondStateChanged(BluetoothDevice bluetoothDevice, int bondState) {
            // 正在绑定, 自动确认配对
            if (bondState == BluetoothDevice.BOND_BONDING && isSelectedDevice(bluetoothDevice)) {
                Logger.e("绑定弹窗出现啦");
                Method method = null;
                try {
                    // setPairingConfirmation is looked up by reflection; if the lookup or the call
                    // fails, the stack trace is printed and pairing goes on without confirmation.
                    method = bluetoothDevice.getClass().getMethod("setPairingConfirmation", boolean.class);
                    method.invoke(bluetoothDevice, true);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the connected state moves the flow forward; other states just update the status
        // line.
        @Override
        public void onConnectStateChanged(BluetoothDevice bluetoothDevice, int connState) {
            switch (connState) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    cashin_show_msg_text.setText("连接状态:未连接");
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    cashin_show_msg_text.setText("连接状态:已连接");
                    mHandler.sendEmptyMessage(1003);
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    cashin_show_msg_text.setText("连接状态:正在连接...");
                    break;
            }
        }

        @Override
        public void onError(int errorCode) {
            // Error -3 gets a retry message; every other code is shown raw after the text.
            if (errorCode == -3) {
                cashin_show_msg_text.setText("蓝牙连接失败，请重试");
            } else {
                cashin_show_msg_text.setText("掌芯宝返回错误码" + errorCode);
            }
        }

        // The serial number here is the trigger for the server key download; without this callback
        // the flow stops after connecting.
        @Override
        public void onGetDeviceInfo(String hardwareVersion, String softwareVersion, String serialNumber, int batteryState) {
            System.out.println("--------------------》》》》" + serialNumber);
            trmmodno = serialNumber;
            PosData.getPosData().setTermNo(trmmodno);
            downloadPineky(trmmodno);
        }

        @Override
        public void onUpgradeProgress(int progress) {
        }

        @Override
        public void onUpgradeFirmware(boolean bIsSuccess, String respCode) {
            if (bIsSuccess) {
                Toast.makeText(cxt, "固件升级成功！请重新开关设备！", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(cxt, "固件升级失败！响应码 = " + respCode, Toast.LENGTH_LONG).show();
            }
        }

        // Keys loaded successfully, so the card reader can now be opened through message 1004.
        @Override
        public void onUpdateKey() {
            System.out.println("更新工作密钥成功！");
            mHandler.sendEmptyMessage(1004);
        }

        @Override
        public void onGetCheckcode(String checkcode) {
            System.out.println("Checkcode = " + checkcode);
        }

        @Override
        public void onSetFactor() {
            System.out.println("设置分散因子成功！");
        }

        // Codes "00" and "01" both lead to reading track data, "05" leads to the IC transaction,
        // "02" to "04" show a failure text, and any other code does nothing.
        @Override
        public void onOpenCardReader(String cardType) {
            if (cardType.equals("00")) {
                mHandler.sendEmptyMessage(1005);
            } else if (cardType.equals("01")) {
                mHandler.sendEmptyMessage(1005);
            } else if (cardType.equals("02")) {
                cashin_show_msg_text.setText("刷卡失败");
            } else if (cardType.equals("03")) {
                cashin_show_msg_text.setText("刷卡超时");
            } else if (cardType.equals("04")) {
                cashin_show_msg_text.setText("IC卡已插入，但读卡失败");
            } else if (cardType.equals("05")) {
                mHandler.sendEmptyMessage(1006);
            }
        }

        @Override
        public void onCloseCardReader() {
            System.out.println("关闭读卡器成功！");
        }

        @Override
        public void onReadCardNumber(String cryptogram, String cardNumberEncrypt) {
            System.out.println("随机数 = " + cryptogram);
        }

        // Track path: cardType is set to media "01", with terminal type and pay type "02" and rate
        // "1".
        @Override
        public void onReadTrackData(String cardId, String cryptogram, String encryptTrack2, String encryptTrack3,
                String ksnTrack2, String ksnTrack3) {
            System.out.println("随机数 = " + cryptogram);
            cardNo = cardId;
            PosData.getPosData().setCardNo(cardNo);
            PosData.getPosData().setPayType("02");
            PosData.getPosData().setRate("1");
            PosData.getPosData().setTermNo(trmmodno);
            PosData.getPosData().setTermType("02");
            // Track2 and track3 are joined with "|", for example "A1B2|C3D4".
            PosData.getPosData().setTrack(encryptTrack2 + "|" + encryptTrack3);
            PosData.getPosData().setMediaType("01");
            PosData.getPosData().setType("蓝牙2刷卡器");
            PosData.getPosData().setRandom(cryptogram);
            mHandler.sendEmptyMessage(1007);

        }

        // IC path: same PosData fields as the track path, but with media type "02" plus expiry,
        // card serial number and field55.
        @Override
        public void onGetPbocTradeData(String icResponseCode, String terminalTime, String cryptogram, String cardId,
                String cardSerialNumber, String dateOfValidity, String encryptEquivalentTrack2, String field55) {
            System.out.println("执行结果 = " + icResponseCode);
            System.out.println("终端交易时间 = " + terminalTime);
            System.out.println("随机数 = " + cryptogram);
            cardNo = cardId;
            period=dateOfValidity;
            icNumber=cardSerialNumber;
            encBatch=field55;
            PosData.getPosData().setCardNo(cardNo);
            PosData.getPosData().setPayType("02");
            PosData.getPosData().setRate("1");
            PosData.getPosData().setTermNo(trmmodno);
            PosData.getPosData().setTermType("02");
            // A trailing "|" keeps the same two-part track format as the track path, with an empty
            // second part.
            PosData.getPosData().setTrack(encryptEquivalentTrack2+"|");
            PosData.getPosData().setRandom("1");
            PosData.getPosData().setMediaType("02");
            PosData.getPosData().setPeriod(period);
            PosData.getPosData().setCrdnum(icNumber);
            PosData.getPosData().setIcdata(encBatch);
            // This overwrites the "1" set a few lines above, so the cryptogram is the value that
            // stays.
            PosData.getPosData().setRandom(cryptogram);
            PosData.getPosData().setType("蓝牙2刷卡器");
            mHandler.sendEmptyMessage(1007);
        }

        @Override
        public void onExecutePbocSecondAuth(String icResponseCode, String terminalTime, String cryptogram, String ksn,
                String encryptData) {
        }

        @Override
        public void onEncryptPin(String cryptogram, String encryptPinBlock) {
            System.out.println("随机数 = " + cryptogram);
        }

        @Override
        public void onCalculateMac(String cryptogram, String mac) {
            System.out.println("随机数 = " + cryptogram);
            System.out.println("MAC = " + mac);
        }

        @Override
        public void onChangeToUpgradeMode() {
            System.out.println("切换至升级模式成功！");
        }

        @Override
        public void onTestCommunicate() {
        }

        @Override
        public void onWriteDeviceId() {
            System.out.println("写终端号成功！");
        }

        @Override
        public void onWriteMainKey() {
            System.out.println("写主密钥成功！");
        }
    };

    /**
     * A Handler created with no arguments binds to the looper of the thread that builds the
     * activity, so the manager calls and startActivity here run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1003:// 连接成功后 向设备发送命令

                    // Registers the listener again before asking for device info, which leads to
                    // onGetDeviceInfo.
                    mZxbManager.setZxbListener(mListener);

                    mZxbManager.getDeviceInfo();
                    break;
                case 1004:
                    check();
                    break;
                case 1005:
                    mZxbManager.readTrackData();
                    break;
                case 1006:
                    // Passes "1", a 14-digit timestamp from getTradeDate, and 60 to the IC
                    // transaction; the result arrives in onGetPbocTradeData.
                    mZxbManager.getPbocTradeData("1", getTradeDate(), 60);
                    break;

                // Both read paths end here; the activity finishes so Back from the signature
                // screen does not return to the reader screen.
                case 1007:
                    Intent intent_sign = new Intent(cxt, SignaturePadActivity.class);
                    startActivity(intent_sign);
                    finish();
                    break;
            }
        }
    };


    /**
     * Same connect action as the title bar button; it is attached to btnBT in initData.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mZxbManager.connect(mDevice);
        }
    }

    /**
     * Compares MAC addresses without regard to case; it is false when either device is null.
     */
    private boolean isSelectedDevice(BluetoothDevice bluetoothDevice) {
        return mDevice != null && bluetoothDevice != null
                && mDevice.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress());
    }

    /**
     * The pattern yyyyMMddHHmmss gives a 14-character local time string, with a 24-hour clock
     * because of HH.
     */
    private String getTradeDate() {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        return format.format(now);
    }

    /**
     * Tells the user to swipe or insert a card, then opens the reader; its result comes back in
     * onOpenCardReader.
     */
    private void check() {
        cashin_show_msg_text.setText("请使用刷卡器刷卡或插卡");
        mZxbManager.openCardReader(0, 0);
    }

    /**
     * Registers mListener again so reader callbacks reach this activity when it comes back to the
     * foreground.
     */
    @Override
    protected void onRestart() {
        mZxbManager.setZxbListener(mListener);
        super.onRestart();
    }

    /**
     * Posts termNo, termType "02" and sg_number "1" to the BLUETOOTH_SIGN endpoint; on success the
     * keys are loaded into the reader, and onUpdateKey continues the flow.
     */
    private void downloadPineky(String number) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("termNo", number);
        params.put("termType", "02");
        params.put("sg_number", "1");
        AsyncHttpCilentUtil.getInstance().post(this, Urls.BLUETOOTH_SIGN, params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        System.out.println("----------->>>" + responseBody);
                        try {
                            BasicResponse re = new BasicResponse(responseBody, cxt).getResult();
                            if (re.isSuccess()) {
                                ztdkkey = re.getJsonBody().optString("ztdkkey");
                                ztdkcv = re.getJsonBody().optString("ztdkcv");
                                // The same value is passed for all three keys: ztdkkey followed by
                                // the first 8 characters of ztdkcv, so ztdkcv needs at least 8
                                // characters.
                                mZxbManager.updateKey(ztdkkey + ztdkcv.substring(0, 8), ztdkkey + ztdkcv.substring(0, 8), ztdkkey + ztdkcv.substring(0, 8));

                            } else {
                                showDialog(re.getMsg());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showDialog("服务器应答异常");
                        }
                    }

                    // A network failure stops the flow with a dialog; the user has to reconnect to
                    // try again.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        showDialog("网络错误");
                    }


                    // onStart and onFinish show and hide the loading dialog around the request.
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }
                });
    }



    /**
     * Disconnects the reader whenever the activity is destroyed, including after the handoff at
     * message 1007.
     */
    @Override
    protected void onDestroy() {
        mZxbManager.disconnect();
        super.onDestroy();
    }
}

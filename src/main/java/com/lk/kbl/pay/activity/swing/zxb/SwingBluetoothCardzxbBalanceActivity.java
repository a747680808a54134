/*
 * Runs a balance-query card read on a Bluetooth card reader through ZxbManager, then opens
 * CardBalanceConfirmActivity. The steps run as a chain: a connect tap, the connected callback, a
 * device-info request, a key download from the server, a key update on the reader, opening the
 * card reader, and finally reading stripe or chip data. Most listener callbacks move the chain on
 * by posting message codes 1003 to 1007 to mHandler, which makes the next reader call, so each
 * step starts only after the previous one reports back. Card and terminal details build up in the
 * shared PosData instance.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.icardpay.zxbbluetooth.api.ZxbListener;
import com.icardpay.zxbbluetooth.api.ZxbManager;
import com.icardpay.zxbbluetooth.sdk.utils.Logger;
import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.BaseActivity;
import com.lk.kbl.pay.activity.swing.CardBalanceConfirmActivity;
import com.lk.kbl.pay.beans.BasicResponse;
import com.lk.kbl.pay.beans.PosData;
import com.lk.kbl.pay.golbal.Urls;
import com.lk.kbl.pay.async.AsyncHttpCilentUtil;
import com.lk.kbl.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 
 * 蓝牙2 查询余额 
 *
 */
public class SwingBluetoothCardzxbBalanceActivity extends BaseActivity {

	private TextView cashin_show_msg_text;
	private TextView restBtn;
	private CommonTitleBar titlebar_swing_ldcard;
	private  Button checkBtn;
	private ListView appListView;
	private BluetoothDevice mDevice;
	private Context cxt;
	private ZxbManager mZxbManager;
	private TextView cashin_account_text;
	private LinearLayout cashin_step_two_layout;
	/**
	 * Set from the serial number the reader reports in onGetDeviceInfo, then used as the terminal
	 * number in PosData and in the key request.
	 */
	private String trmmodno;	 //终端号
	private String cardNo;		//卡号
	private String period = null; //卡有效期
	private String icNumber;		//IC卡序列号
	private String encBatch;		//55域数据
	//取主秘钥的接口
	private String ztdkkey; //主秘钥
	/**
	 * Only its first 8 characters are used, appended to ztdkkey for the key update.
	 */
	private String ztdkcv;//验证值
	private String Encrytrack3;//密文
	private String randomNumber;//随机数
	
	private String encTrack2Eq;//二磁道等效	
	
	/**
	 * Receives every reader event from ZxbManager. onGetDeviceInfo starts the key download
	 * directly, while the other steps go through mHandler. The remaining callbacks only log or
	 * show status text.
	 */
	private ZxbListener mListener = new ZxbListener() {
		@Override
		public void onDeviceFound(BluetoothDevice device, short rssi) {
		}

		@Override
		public void onDiscoveryStarted() {
		}

		@Override
		public void onDiscoveryFinished() {
		}

		@Override
		public void onBondStateChanged(BluetoothDevice device, int bondState) {
			if(bondState==BluetoothDevice.BOND_BONDING){
				Logger.e("绑定弹窗出现啦");
			}
		}

		@Override
		public void onStateChanged(int state) {
			
		}
		
		@Override
		public void onConnectStateChanged(BluetoothDevice device, int state) {
			
			// Only STATE_CONNECTED moves the flow on, via message 1003; the other states just
			// update the status line.
			switch (state) {
			case BluetoothProfile.STATE_DISCONNECTED:
				cashin_show_msg_text.setText("连接状态:未连接");
				break;
			case BluetoothProfile.STATE_CONNECTING:
				cashin_show_msg_text.setText("连接状态:正在连接...");
				break;
			case BluetoothProfile.STATE_CONNECTED:
				cashin_show_msg_text.setText("连接状态:已连接");
				mHandler.sendEmptyMessage(1003);
				break;
			default:
				break;
			}
		}




		@Override
		public void onError(int errorCode) {
			// Code -3 gets its own retry message; any other code is shown as a raw number.
			if (errorCode == -3) {
				cashin_show_msg_text.setText("蓝牙连接失败，请重试");
			} else {
				cashin_show_msg_text.setText("掌芯宝返回错误码" + errorCode);
			}
		}

		@Override
		public void onGetDeviceInfo(String deviceVersion, String firmwareVersion, String deviceSn, int electricityLevel) {
			System.out.println("--------------------》》》》"+deviceSn);
			trmmodno = deviceSn;			

			// The key download starts here, so it never runs before the device serial is known.
			PosData.getPosData().setTermNo(trmmodno);


			downloadPineky(trmmodno);			

		}


		@Override
		public void onTestCommunicate() {
			
		}




		@Override
		public void onUpgradeProgress(int progress) {
			
		}

		@Override
		public void onUpgradeFirmware(boolean isSuccess, String errorCode) {
			if(isSuccess){
				Toast.makeText(cxt, "固件升级成功！请重新开关设备！", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(cxt, "固件升级失败！响应码 = "+errorCode, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onUpdateKey() {
			System.out.println("更新工作密钥成功！");

			mHandler.sendEmptyMessage(1004);			

		}

		@Override
		public void onGetCheckcode(String checkcode) {
			System.out.println("Checkcode = "+checkcode);
		}

		@Override
		public void onSetFactor() {
			System.out.println("设置分散因子成功！");
		}

		@Override
		public void onOpenCardReader(String status) {
			// 00 and 01 both lead to a magnetic track read (1005), and 05 leads to a chip read
			// (1006). 02 to 04 only show an error text, and any other status does nothing.
			if(status.equals("00")){
				mHandler.sendEmptyMessage(1005);
			}else if(status.equals("01")){
				mHandler.sendEmptyMessage(1005);				
			}else if(status.equals("02")){
				cashin_show_msg_text.setText("刷卡失败");				
			}else if(status.equals("03")){
				cashin_show_msg_text.setText("刷卡超时");
			}else if(status.equals("04")){
				cashin_show_msg_text.setText("IC卡已插入，但读卡失败");
			}else if(status.equals("05")){
				mHandler.sendEmptyMessage(1006);			
			}
		}

		@Override
		public void onCloseCardReader() {
			System.out.println("关闭读卡器成功！");			

		}

		@Override
		public void onReadCardNumber(String randomNumber, String encryptedCardNumber) {
			System.out.println("随机数 = "+randomNumber);
		}

		@Override
		public void onReadTrackData(String pan, String randomNumber, String encTrack2, String encTrack3, String ksn, String sn) {
			System.out.println("随机数 = "+randomNumber);

			// PosData is filled before 1007 is posted, because the handler leaves this screen as
			// soon as it handles that code.
			cardNo = pan;
			PosData.getPosData().setCardNo(cardNo);
			//支付方式
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setRate("1");
			PosData.getPosData().setTermNo(trmmodno);
			//磁条卡
			PosData.getPosData().setTermType("02");
			// The two encrypted tracks are joined with a bar, so tracks A and B become "A|B".
			PosData.getPosData().setTrack(encTrack2+"|"+encTrack3);
			PosData.getPosData().setMediaType("01");

			PosData.getPosData().setType("蓝牙2刷卡器");

			PosData.getPosData().setRandom(randomNumber);


			mHandler.sendEmptyMessage(1007);


		}

		@Override
		public void onGetPbocTradeData(String result, String tradeDate, String random, String pan, String icSerialNo, String cardExpire, String encryptedTrack2Equivalent, String tlvData) {
			System.out.println("执行结果 = "+result);
			System.out.println("终端交易时间 = "+tradeDate);
			System.out.println("随机数 = "+random);

			cardNo = pan;
			period  = cardExpire;
			icNumber = icSerialNo;
			encBatch = tlvData;
			PosData.getPosData().setCardNo(cardNo);
			//支付方式
			PosData.getPosData().setPayType("02");
			PosData.getPosData().setRate("1");
			PosData.getPosData().setTermNo(trmmodno);
			//IC卡
			PosData.getPosData().setTermType("02");
			// There is no third track here, so the value ends in a bare bar, such as "X|".
			PosData.getPosData().setTrack(encryptedTrack2Equivalent+"|");
			// setRandom(random) further down overwrites this, so PosData keeps the reader's random
			// value.
			PosData.getPosData().setRandom("1");
			PosData.getPosData().setMediaType("02");
			PosData.getPosData().setPeriod(period);
			PosData.getPosData().setCrdnum(icNumber);
			PosData.getPosData().setIcdata(encBatch);

			PosData.getPosData().setRandom(random);
			PosData.getPosData().setType("蓝牙2刷卡器");

			mHandler.sendEmptyMessage(1007);

		}

		@Override
		public void onExecutePbocSecondAuth(String executionResult, String terminalTransactionDate, String random, String tradeData, String mac) {
		}

		/**
		 * 密码键盘
		 */
		@Override
		public void onEncryptPin(String random, String encryptPin) {			
			System.out.println("随机数 = "+random);
		}

		@Override
		public void onCalculateMac(String random, String mac) {
			System.out.println("随机数 = "+random);
			System.out.println("MAC = "+mac);
			
		}

		@Override
		public void onChangeToUpgradeMode() {
			System.out.println("切换至升级模式成功！");
			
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
	 * Built without an explicit Looper, so it binds to the thread that creates the activity, the
	 * UI thread. That lets each step below touch views and start activities.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 1003:
				// Registers the listener again before the request, so the device info reaches this
				// screen's mListener.
				mZxbManager.setZxbListener(mListener);
				mZxbManager.getDeviceInfo();		
				break;

			case 1004:
				check();			
				break;

			case 1005:
				//直接去读取磁条数据						
				mZxbManager.readTrackData();

				break;

			case 1006:
				// Passes the 14-digit time from getTradeDate. The answer arrives in
				// onGetPbocTradeData.
				mZxbManager.getPbocTradeData("1", getTradeDate(), 60);
				break;

			case 1007:
				// Finishing right after the start keeps this screen out of the back stack, and
				// onDestroy then disconnects the reader.
				Intent intents = new Intent(cxt, CardBalanceConfirmActivity.class);
				startActivity(intents);
				finish();

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swing_card_audio);
		cxt=this;
		// The device comes from the "device" extra. Without that extra, mDevice is null and the
		// later connect calls get null.
		mDevice = getIntent().getParcelableExtra("device");
		mZxbManager = ZxbManager.getInstance(cxt);
		mZxbManager.setZxbListener(mListener);
		mZxbManager.setDebug(true);
		// initData must run first, because initUI uses restBtn and titlebar_swing_ldcard, which
		// initData looks up.
		initData();
		initUI();
		
	}
	private void initUI() {
		
		// 连接蓝牙
		restBtn.setText("连接蓝牙");
		// Both this title-bar button and btnBT make the same connect(mDevice) call.
		restBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				mZxbManager.connect(mDevice);
			}
		});
		//返回事件
		titlebar_swing_ldcard.getBtn_back().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				
				// onDestroy calls disconnect again when the finished screen is destroyed.
				mZxbManager.disconnect(); 
				finish();
			}
		});
	}
	/** 初始化数据 */
	private void initData() {

		cashin_account_text=(TextView) findViewById(R.id.cashin_account_text);
		cashin_account_text.setVisibility(View.GONE);
		cashin_step_two_layout=(LinearLayout) findViewById(R.id.cashin_step_two_layout);
		cashin_step_two_layout.setVisibility(View.GONE);
		cashin_show_msg_text=(TextView) findViewById(R.id.cashin_show_msg_text);
		titlebar_swing_ldcard=(CommonTitleBar) findViewById(R.id.titlebar_swing_ldcard);
		// The text view returned by showTvMore serves as the connect button that initUI sets up.
		restBtn = titlebar_swing_ldcard.showTvMore();			
		
		checkBtn = (Button)findViewById(R.id.btnBT);
		checkBtn.setOnClickListener(new MyOnClickListener());

	}
	private String getTradeDate() {
		// The pattern gives 14 digits: a four-digit year, then two digits each for month, day,
		// 24-hour hour, minute and second. A new SimpleDateFormat is made on each call, so no
		// formatter instance is shared.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}
	/** 点击检测 */
	private void check() {
		cashin_show_msg_text.setText("请使用刷卡器刷卡或插卡");
		// The result comes back through onOpenCardReader.
		mZxbManager.openCardReader(0, 0);
	}

	@Override
	protected void onRestart() {		
		// Sets this screen's listener on the manager again on return, so later callbacks go to
		// mListener.
		mZxbManager.setZxbListener(mListener);
		super.onRestart();
	}


	//请求主密钥的接口
	private void downloadPineky(String trmmodno){
		// Sends the reader serial as termNo, together with fixed termType and sg_number values.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("termNo", trmmodno);
		params.put("termType", "02");
		params.put("sg_number", "1");

		AsyncHttpCilentUtil.getInstance().post(this, Urls.BLUETOOTH_SIGN, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("----------->>>" + responseBody);
				try {
					BasicResponse re = new BasicResponse(responseBody,cxt).getResult();
					if (re.isSuccess()) {
						ztdkkey=re.getJsonBody().optString("ztdkkey");
						ztdkcv=re.getJsonBody().optString("ztdkcv");

						// Builds one key string from ztdkkey followed by the first 8 characters of
						// ztdkcv, and passes it in all three positions. Success arrives as
						// onUpdateKey, which leads to opening the card reader. If ztdkcv has fewer
						// than 8 characters, substring throws StringIndexOutOfBoundsException,
						// which is not a JSONException.
						mZxbManager.updateKey(ztdkkey+ztdkcv.substring(0, 8), 
								ztdkkey+ztdkcv.substring(0, 8), ztdkkey+ztdkcv.substring(0, 8));
					} else {
						showDialog(re.getMsg());
					}

				} catch (JSONException e) {
					e.printStackTrace();
					showDialog("服务器应答异常");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showDialog("网络错误");
			}

			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog shown here is dismissed in onFinish, which runs after both
				// success and failure.
				showLoadingDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissLoadingDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases the reader connection whenever the screen is destroyed, including after the
		// hand-off to the confirm screen.
		mZxbManager.disconnect();
		super.onDestroy();
	}

	/**
	 * Click handler for btnBT that makes the same connect call as the title-bar button.
	 */
	class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			mZxbManager.connect(mDevice);		

		}		
	}

}

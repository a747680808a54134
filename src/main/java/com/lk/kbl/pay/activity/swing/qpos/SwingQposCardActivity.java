/*
 * Runs a card-reading flow against a QPOS Bluetooth reader for one of three actions taken from the
 * intent extra "action": binding a reader, paying by card, or querying a balance. onCreate sets up
 * a POSManage instance with a status listener and starts a Bluetooth-opening thread. The button
 * opens QposActivity to pick a device, and onActivityResult starts a terminal-ID thread for the
 * chosen address. Worker threads report back through mHandler: a terminal ID leads to next(), a
 * successful sign-in starts a swipe thread, and a successful swipe fills the shared PosData
 * singleton. check() then opens the next screen and finishes this one.
 */
package com.lk.kbl.pay.activity.swing.qpos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.BaseActivity;
import com.lk.kbl.pay.activity.EquAddConfirmActivity;
import com.lk.kbl.pay.activity.swing.CardBalanceConfirmActivity;
import com.lk.kbl.pay.activity.swing.SignaturePadActivity;
import com.lk.kbl.pay.beans.BasicResponse;
import com.lk.kbl.pay.beans.MPEvent;
import com.lk.kbl.pay.beans.PosData;
import com.lk.kbl.pay.golbal.Urls;
import com.lk.kbl.pay.async.AsyncHttpCilentUtil;
import com.lk.kbl.pay.utils.AmountUtils;
import com.lk.kbl.pay.wedget.CommonTitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.Controller.StatusListener;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;

public class SwingQposCardActivity extends BaseActivity  implements  View.OnTouchListener, View.OnClickListener{
	
	/**
	 * Only its address is set, and only after the picker returns a device that POSManage accepted.
	 */
	public DeviceBean mRemoteDevice;    			//当前已连接蓝牙
	/**
	 * Static, so it outlives this activity instance; the disconnect branch of mHandler interrupts
	 * it and clears it.
	 */
	public static ThreadOpenBluetooth mThreadOpenBluetooth;	//开启蓝牙线程
	POSManage pm;										//QPOS终端管理
	private CommonTitleBar titlebar_swing_ldcard;	
	
	private LinearLayout cashin_step_two_layout;
	private TextView cashin_account_text;
	private String blueTootchAddress;
	/**
	 * Holds the 14-character terminal number cut from the reader's TID in next(); it is also sent
	 * when downloading keys.
	 */
	private String trmmodno;		//设备号
	
	/**
	 * Set only for the payment action; the balance action sends "0" to the swipe thread instead.
	 */
	private String amount;
	private String action;
	
	private Context cxt;
	
	private Button checkBtn;
	
	
	private TextView cashin_show_msg_text;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swing_card_audio);
		cxt=this;
		// The term type is written to PosData before anything else reads it; swing() and balance()
		// write the same value again.
		PosData.getPosData().setTermType("02");
		action=getIntent().getStringExtra("action");
		initData();
		// Must run after initData(), because the title bar field it uses is only looked up there.
		initUI();
		
	
	}
	
	private void initUI(){
		// 返回
		titlebar_swing_ldcard.getBtn_back().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the reader link before leaving so the connection is not left open behind
				// a finished activity.
				pm.Close();
				finish();
			}
		});
		
	}
	
	

	private void initData() {
		cashin_step_two_layout = (LinearLayout) findViewById(R.id.cashin_step_two_layout);
		// The action strings use a full-width underscore, so callers must pass exactly these
		// literals; a missing "action" extra makes this call throw.
		if(action.equals("ACTION＿SWING")){
			amount=PosData.getPosData().getPayAmt();
			
			cashin_account_text = (TextView) findViewById(R.id.cashin_account_text);
			cashin_account_text.setText(AmountUtils.changeFen2Yuan(amount) + "元");
		}else{
			cashin_step_two_layout.setVisibility(View.GONE);
		}
		// Looked up before the Bluetooth thread starts, because mHandler and the status listener
		// write to this view.
		cashin_show_msg_text=(TextView)findViewById(R.id.cashin_show_msg_text);
		cashin_show_msg_text.setText("");
		titlebar_swing_ldcard = (CommonTitleBar) findViewById(R.id.titlebar_swing_ldcard);
		if (action.equals("ACTION＿BANGDING")) {
			titlebar_swing_ldcard.setActName("绑定刷卡器");
		} else if (action.equals("ACTION＿SWING")) {
			titlebar_swing_ldcard.setActName("刷卡支付");
		} else if (action.equals("ACTION＿BALANCE")) {
			titlebar_swing_ldcard.setActName("余额查询");
		}
		checkBtn=(Button)findViewById(R.id.btnBT);
		checkBtn.setVisibility(View.VISIBLE);
		checkBtn.setOnClickListener(new MyOnClickListener());
		
		mRemoteDevice = new DeviceBean();
		// A null result means the SDK could not start; the dialog then offers only to close the
		// activity, and no thread is started.
		pm = POSManage.getInstance(POSManage.BLUETOOTHMODE);
		if (pm == null) {
			new AlertDialog.Builder(this)   
			.setTitle("SDK初始化异常!")   
			.setIcon(android.R.drawable.ic_dialog_alert)   
			.setMessage("请检测当前手机是否存在音频或蓝牙功能并重启程序！")    
			.setPositiveButton("关闭程序", new DialogInterface.OnClickListener() {  
				@Override  
				public void onClick(DialogInterface dialog, int which) {
					finish();  
				}   
			}).show();
		} else {
			pm.setListener(cxt, mStatusListener);
			pm.setDebugMode(true);
			setProgressBarConceal();//隐藏加载风火轮
			mThreadOpenBluetooth = new ThreadOpenBluetooth(mHandler, pm);
			mThreadOpenBluetooth.start();
		}
		
	}
	
	
	
	/**
	 * 隐藏标题栏加载进度
	 */
	private void setProgressBarConceal() {
		setProgressBarIndeterminateVisibility(false);
	}

	/**
	 * 显示标题栏加载进度
	 */
	private void setProgressBarShow() {
		setProgressBarIndeterminateVisibility(true);
	}
	
	
	/**
	 * Receives results from the worker threads, which are all given this handler, and advances the
	 * flow; payment and balance go SN_SUCCESSFUL, then SIGN_IN_SUCCESSFUL, then
	 * SWIPING_CARD_SUCCESSFUL, while binding stops at SN_SUCCESSFUL.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MPEvent.TradeResult.SIGN_IN_SUCCESSFUL:
				cashin_show_msg_text.setText("请刷卡或插卡");
				if(action.equals("ACTION＿SWING")){
					new ThreadSwipCard(mHandler, pm, AmountUtils.changeFen2Yuan(amount)).start();
				}else if(action.equals("ACTION＿BALANCE")){
					new ThreadSwipCard(mHandler, pm, "0").start();
				}
				break;
			case MPEvent.TradeResult.SN_SUCCESSFUL:
				// 已获取终端号
				next();
				break;
			// Interrupts the opening thread if it is still running, then tells the user whether
			// Bluetooth is off or the link simply failed.
			case 11259375:
				// 蓝牙连接断开
				if (mThreadOpenBluetooth != null && mThreadOpenBluetooth.isAlive()) {
					mThreadOpenBluetooth.interrupt();
				}
				mThreadOpenBluetooth = null;
				if (!pm.isBTEnabled()) {
					cashin_show_msg_text.setText("请先打开蓝牙!");
				}else {
					cashin_show_msg_text.setText("连接蓝牙失败，请重新连接");
				}
				break;
			case MPEvent.TradeResult.SN_FAIL:
				cashin_show_msg_text.setText("获取终端号失败");
				break;
			case MPEvent.TradeResult.SIGN_IN_FAIL:
				cashin_show_msg_text.setText("设备签到失败");
				break;
			case MPEvent.TradeResult.SWIPING_CARD_FAIL:
				cashin_show_msg_text.setText("刷卡失败");
				break;
			case MPEvent.TradeResult.SWIPING_CARD_CANCEL:
				cashin_show_msg_text.setText("刷卡取消");
				break;
			case MPEvent.TradeResult.SWIPING_CARD_SUCCESSFUL:
				// 刷卡完成
				if(action.equals("ACTION＿SWING")){
					swing();
				}else if(action.equals("ACTION＿BALANCE")){
					balance();
				}
				break;
			// -1 and a connection success need no action here, since the flow continues only once
			// the terminal ID arrives.
			case -1:
			case MPEvent.TradeResult.CONNECTION_SUCCESSFUL:
				break;
			default:
				pm.isConnected();
				break;
			}
		}
	};
	/**
	 * 连接状态回调
	 */
	private StatusListener mStatusListener = new StatusListener() {

		@Override
		public void LocalBTNameChanged(String name) {
		}

		@Override
		public void RemoteBTDevice(DeviceBean device) {
		}

		@Override
		public void onCommTimeConsuming(long time) {
		}

		@Override
		public void onConnTimeConsuming(long time) {
		}

		@Override
		public void onPlug(boolean isPlug) {
		}

		@Override
		public void onReceiveData(String data) {
		}

		@Override
		public void onSendData(String data) {
		}

		@Override
		public void onStatus(int status) {

		     String statusD = "未知状态";
		        switch (status) {
		            case 8192:
		                statusD = "未连接";
		                break;
		            case 8193:
		                statusD = "等待连接";
		                break;
		            case 8194:
		                statusD = "正在连接";
		                break;
		            case 8195:
		                statusD = "已连接";
		                setProgressBarShow();//显示连接加载风火轮
		                break;
		            case 8196:
		                statusD = "断开连接";
		                setProgressBarConceal();//隐藏加载风火轮
		                break;
		            case 7936:
		                statusD = "蓝牙正在打开";
		                break;
		            case 7937:
		                statusD = "蓝牙已打开";
		                break;
		            case 7938:
		                statusD =  " 蓝牙正在关闭";
		                break;
		            case 7939:
		                statusD = "蓝牙已关闭";
		                break;
		            case 7940:
		                statusD = "正在搜索，一般情况大约12秒结束！";
		                break;
		            case 7941:
		                statusD = "蓝牙搜索结束";
		                break;
		            case 7942:
		                statusD =  " 没有保存终端配对的记录";
		                break;
		            case 7943:
		                statusD = "蓝牙正在绑定";
		                 Toast.makeText(cxt,
                                 statusD
                                 ,
                                 Toast.LENGTH_SHORT).show();
		                break;
		            case 7944:
		                statusD = "蓝牙已绑定";
		                 Toast.makeText(cxt,
                                 statusD
                                 ,
                                 Toast.LENGTH_SHORT).show();
		                break;
		            case 7682:
		        	    statusD = "未知原因的错误，请重试！";
		                Toast.makeText(cxt,
		                        statusD
		                        ,
		                        Toast.LENGTH_SHORT).show();
		                break;
		            default:
		                break;
		        }
		        cashin_show_msg_text.setText(statusD);
		
		}
  
	};
	 class MyOnClickListener implements View.OnClickListener {
		 
		
			@Override
			public void onClick(View view) {
				// The link is closed before the picker opens; onActivityResult reconnects using
				// whatever address comes back.
				pm.Close();
				Intent in = new Intent(cxt, QposActivity.class);
				startActivityForResult(in, 1);
			}
		}
	 
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the result code is checked, not request code 1, and a null intent is ignored.
			if (resultCode == QposActivity.RESULT_DEVICE && data != null) {
				blueTootchAddress = data.getStringExtra("blueTootchAddress");
				System.out
						.println("-------------------blueTootchAddress------------------------>>>"+ blueTootchAddress);
				try {
					cashin_show_msg_text.setText("正在配对连接MPOS设备...");
					// The terminal-ID thread starts only when the address is non-empty and
					// POSManage accepts it; any exception shows the reconnect message instead.
					if (blueTootchAddress != null && !blueTootchAddress.equals("") && pm.SetBlueToothAddress(blueTootchAddress)) {
						mRemoteDevice.setAddress(blueTootchAddress);
						new ThreadGetTerminalIDTest(mHandler, pm).start();
					}
				} catch (Exception e) {
					cashin_show_msg_text.setText("连接蓝牙失败，请重新连接");
				}
			}
		
	}
	/**
	 * 组装pbocData数据
	 */
	private String cardNo=null;
	/**
	 * Reads the card data from the reader after a swipe, stores it in PosData for the payment
	 * screen, and hands off to check().
	 */
	private void swing() {
		String encTrack2 = null;
		String encTrack3 = null;
		String[] encTrack = pm.getCardEncTrackData();
		// With no track array both parts stay null, so the joined string is "null|null".
		if (encTrack != null) {
			encTrack2 = encTrack[0];
			encTrack3 = encTrack[1];
		}
		String track = encTrack2 + "|" + encTrack3;
		String temp55=pm.getIcCardData55();
		String icData55=null;
		// Field 55 data loses its last 8 characters, for example a 20-character string keeps its
		// first 12; empty or null data is kept as it is.
		if(TextUtils.isEmpty(temp55)){
			icData55=temp55;
		}else{
			icData55=temp55.substring(0, temp55.length()-8);
		}
		cardNo=pm.getIcCardNumber();
		String crdnum=pm.getIcCardSerialNum();
		String temptrack=pm.getIcCardEncTrack2Data();
		// Only the first four characters of the expiry date are kept, so getExpiryDate() must
		// return at least four.
		String period=pm.getExpiryDate().substring(0, 4);
		String pin=pm.getPinCipher();
		// Non-empty field 55 data marks an IC card: the track becomes the IC's encrypted track 2
		// plus "|" and the media type is "02". Otherwise the magnetic tracks "track2|track3" are
		// used with media type "01".
		if(icData55!=null&&!icData55.equals("")) {
			//ic卡
			PosData.getPosData().setTrack(temptrack + "|");
			PosData.getPosData().setMediaType("02");

		} else {
			//磁卡
			PosData.getPosData().setTrack(track);
			PosData.getPosData().setMediaType("01");
		}
		PosData.getPosData().setPayType("02");
		PosData.getPosData().setTermType("02");
		PosData.getPosData().setCardNo(cardNo);
		PosData.getPosData().setPeriod(period);
		PosData.getPosData().setPinblok(pin);
		PosData.getPosData().setIcdata(icData55);
		PosData.getPosData().setCrdnum(crdnum);
		PosData.getPosData().setRandom("123");
		PosData.getPosData().setType("QPos蓝牙刷卡器");
		check();
	}

	/**
	 * Same steps as swing(), run for the balance action; the two differ only in which screen
	 * check() then opens.
	 */
	private void balance() {
		String encTrack2 = null;
		String encTrack3 = null;
		String[] encTrack = pm.getCardEncTrackData();
		if (encTrack != null) {
			encTrack2 = encTrack[0];
			encTrack3 = encTrack[1];
		}
		String track = encTrack2 + "|" + encTrack3;
		String temp55=pm.getIcCardData55();
		String icData55=null;
		if(TextUtils.isEmpty(temp55)){
			icData55=temp55;
		}else{
			icData55=temp55.substring(0, temp55.length()-8);
		}
		cardNo=pm.getIcCardNumber();
		String crdnum=pm.getIcCardSerialNum();
		String temptrack=pm.getIcCardEncTrack2Data();
		String period=pm.getExpiryDate().substring(0, 4);
		String pin=pm.getPinCipher();
		if(icData55!=null&&!icData55.equals("")) {
			//ic卡
			PosData.getPosData().setTrack(temptrack + "|");
			PosData.getPosData().setMediaType("02");
		} else {
			//磁卡
			PosData.getPosData().setTrack(track);
			PosData.getPosData().setMediaType("01");
		}
		PosData.getPosData().setPayType("02");
		PosData.getPosData().setTermType("02");
		PosData.getPosData().setCardNo(cardNo);
		PosData.getPosData().setPeriod(period);
		PosData.getPosData().setPinblok(pin);
		PosData.getPosData().setIcdata(icData55);
		PosData.getPosData().setCrdnum(crdnum);
		PosData.getPosData().setRandom("123");
		PosData.getPosData().setType("QPos蓝牙刷卡器");
		check();
	}
	/**
	 * 获取终端号后调用方法
	 */
	private void next() {
		
		// The TID must have at least 16 characters; indices 2 to 15 give the 14-character terminal
		// number.
		trmmodno = pm.getTerminalIDTid();
		trmmodno=trmmodno.substring(2, 16);
		PosData.getPosData().setTermNo(trmmodno);
		// Binding needs only the terminal number, so it goes straight to check(); payment and
		// balance first fetch keys and sign in.
		if("ACTION＿BANGDING".equals(action)) {

			check();

		} else if (action.equals("ACTION＿SWING")) {
			downloadPineky(trmmodno);
		} else if (action.equals("ACTION＿BALANCE")) {
			downloadPineky(trmmodno);
		}
		
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
	public void onClick(View v) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pm != null) {
			pm.Destroy();
		}
	}
	
	/**
	 * Static, so one dialog reference is shared across instances; dismissDialog() clears it after
	 * dismissing.
	 */
	protected static Dialog dialog=null;
	public void dismissDialog() {
		if(null!=dialog){
			dialog.dismiss();
			dialog=null;
		}
	}
	
	 private String pinkey;
	 private String zpincv;
	 private String ztdkkey;
	 private String ztdkcv;
	 String ztd;
	 String pin;
	 /**
	  * Posts the terminal number with type "02" to the Bluetooth sign URL; the loading dialog
	  * spans the request through onStart and onFinish.
	  */
	 private void downloadPineky(String trmmodno) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("termNo", trmmodno);
			params.put("termType", "02");
			AsyncHttpCilentUtil.getInstance().post(SwingQposCardActivity.this, Urls.BLUETOOTH_SIGN, params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							try {
								BasicResponse re = new BasicResponse(responseBody, cxt).getResult();
								if (re.isSuccess()) {
									pinkey = re.getJsonBody().optString("zpinkey");
									zpincv = re.getJsonBody().optString("zpincv");
									ztdkkey = re.getJsonBody().optString("ztdkkey");
									ztdkcv = re.getJsonBody().optString("ztdkcv");
									// Each key is the key field plus the first 8 characters of its
									// check value, for example 32 key characters plus 8 gives 40.
									// optString returns "" for a missing field, and substring then
									// throws.
									ztd = ztdkkey + ztdkcv.substring(0, 8);
									pin = pinkey + zpincv.substring(0, 8);
									// The PIN-derived value is passed twice; when the sign-in
									// thread finishes it posts SIGN_IN_SUCCESSFUL or SIGN_IN_FAIL
									// to mHandler.
									new ThreadDoSign(mHandler, pm, ztd, pin, pin).start();
								} else {
									showDialog(re.getMsg());
								}
							} catch (JSONException e) {
								e.printStackTrace();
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
	 * 按操作类型跳转到绑定确认、签名或余额查询页面
	 */
	private void check() {
		try {
			// Pauses the calling thread for 100 ms before opening the next screen.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if("ACTION＿BANGDING".equals(action)) {
			Intent it = new Intent(SwingQposCardActivity.this, EquAddConfirmActivity.class);
			startActivity(it);

		} else if(action.equals("ACTION＿SWING")){
			Intent it = new Intent(SwingQposCardActivity.this, SignaturePadActivity.class);
			startActivity(it);
		} else if(action.equals("ACTION＿BALANCE")) {
			Intent it = new Intent(SwingQposCardActivity.this, CardBalanceConfirmActivity.class);
			startActivity(it);
		}
		// Runs for every action, even one matching no branch, so the activity always closes here.
		finish();
	}
}

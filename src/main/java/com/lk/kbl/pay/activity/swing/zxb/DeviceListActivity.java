/*
 * A screen that lets the user switch Bluetooth on, lists paired and discovered readers, and acts
 * on the one picked. The action extra decides what happens next: hand the device to the swipe or
 * balance screen, or connect here. ZxbManager callbacks in mListener keep the switch and both
 * lists in step with the adapter and bond state. The in-place connect continues as a chain: a
 * CONNECTED state posts 1003, which requests device info. The info callback stores the serial in
 * PosData and posts 1004, and check then opens the confirm screen, finishes and disconnects.
 */
package com.lk.kbl.pay.activity.swing.zxb;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.icardpay.zxbbluetooth.api.ZxbListener;
import com.icardpay.zxbbluetooth.api.ZxbManager;
import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.EquAddConfirmActivity;
import com.lk.kbl.pay.beans.PosData;
import com.lk.kbl.pay.tool.T;

public class DeviceListActivity extends Activity {

	/**
	 * Must be set by the caller, because startDeviceView calls equals on it. The compared
	 * constants contain a full-width underscore, so callers must pass exactly those characters.
	 */
	private String action;

	private Switch mBluetoothSw;
	private ScrollView mDeviceListSv;
	private LinearLayout mPairedLL;
	private LinearLayout mFoundLL;
	private ProgressBar mFoundPb;

	/**
	 * Set by a row click just before the shared dialog is shown; the dialog's buttons act on
	 * whatever device it holds.
	 */
	private BluetoothDevice mCurrentDevice;

	/**
	 * Built once in initViews and reused for every row; each click only replaces its message.
	 */
	private AlertDialog mDeviceDialog;

	private ZxbManager mZxbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);

		mZxbManager = ZxbManager.getInstance(this);
		mZxbManager.setZxbListener(mListener);
		mZxbManager.setDebug(true);
		action = getIntent().getStringExtra("action");

		// initViews sets the switch from isEnabled(), so the isChecked test below reflects the
		// real adapter state.
		initViews();
		// When Bluetooth is off at start, the list stays hidden until onStateChanged reports
		// STATE_ON, which shows it, loads the paired devices and starts discovery.
		if (mBluetoothSw.isChecked()) {
			mDeviceListSv.setVisibility(View.VISIBLE);
			getBondedDevices();
			mZxbManager.startDiscovery();
		} else {
			mDeviceListSv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_device_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Clears the found rows before rescanning, because every onDeviceFound appends a new row
		// with no duplicate check.
		if (id == R.id.action_discovery) {
			if (mZxbManager.isEnabled()) {
				removeAllFoundDeviceViews();
				mZxbManager.startDiscovery();
			} else {
				Toast.makeText(DeviceListActivity.this, "请先打开蓝牙!",
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		if (id == R.id.action_removeallbond) {
			mZxbManager.removeAllBond();
			Toast.makeText(DeviceListActivity.this, "已清除配对列表",
					Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		// Restores mListener on the manager and resyncs the switch with the adapter before the
		// screen shows again.
		mZxbManager.setZxbListener(mListener);
		mBluetoothSw.setChecked(mZxbManager.isEnabled());
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		mZxbManager.destroy();
		mZxbManager.disconnect();
		super.onDestroy();
	}

	/**
	 * Puts the switch back to the adapter's actual state; the on or off request itself goes
	 * through the checked-change listener set in initViews.
	 */
	public void onSwitchBluetooth(View view) {
		mBluetoothSw.setChecked(mZxbManager.isEnabled());
	}

	private void initViews() {
		mBluetoothSw = (Switch) findViewById(R.id.sw_bluetooth);
		mBluetoothSw.setChecked(mZxbManager.isEnabled());
		// Calls to setChecked elsewhere also fire this listener when the value changes. For
		// example, STATE_TURNING_ON checking the switch calls openBluetooth again.
		mBluetoothSw
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mZxbManager.openBluetooth();
						} else {
							mZxbManager.closeBluetooth();
						}
					}
				});

		mDeviceListSv = (ScrollView) findViewById(R.id.sv_devicelist);
		mPairedLL = (LinearLayout) findViewById(R.id.ll_paired);
		mFoundLL = (LinearLayout) findViewById(R.id.ll_found);
		mFoundPb = (ProgressBar) findViewById(R.id.pb_found);

		// Connect stops discovery before acting on the device. "取消保存" removes the bond, and that
		// change comes back as BOND_NONE in onBondStateChanged, which updates the lists.
		mDeviceDialog = new AlertDialog.Builder(this)
				.setTitle("蓝牙设备")
				.setPositiveButton("连接",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mZxbManager.cancelDiscovery();
								startDeviceView(mCurrentDevice);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNeutralButton("取消保存",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mZxbManager.removeBond(mCurrentDevice);
							}
						}).create();
	}

	/**
	 * For the swipe or balance action, the device goes to the next screen as the "device" extra
	 * and this screen finishes. For any other action it connects here, and the flow continues in
	 * onConnectStateChanged.
	 */
	private void startDeviceView(final BluetoothDevice device) {
		if (action.equals("ACTION＿SWING")) {
			Intent it = new Intent(this, SwingBluetoothCardzxbActivity.class);
			it.putExtra("device", device);
			startActivity(it);
			finish();
		} else if (action.equals("ACTION＿BALANCE")) {
			Intent it = new Intent(this,
					SwingBluetoothCardzxbBalanceActivity.class);
			it.putExtra("device", device);
			startActivity(it);
			finish();
		} else {
			mZxbManager.connect(device);
		}
	}

	/**
	 * Appends a row per bonded device without clearing first, so callers must start from an empty
	 * paired list, as STATE_ON does. It also asks to open Bluetooth on each call.
	 */
	private void getBondedDevices() {
		for (final BluetoothDevice device : mZxbManager.getBondedDevices()) {
			addPairedDeviceView(device);
		}
		mZxbManager.openBluetooth();
	}

	private void addPairedDeviceView(final BluetoothDevice device) {
		View pairedView = getLayoutInflater().inflate(R.layout.item_device,
				null);
		TextView nameTv = (TextView) pairedView
				.findViewById(R.id.tv_device_name);
		nameTv.setText(device.getName());
		pairedView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentDevice = device;
				mDeviceDialog.setMessage(device.getName());
				mDeviceDialog.show();
			}
		});
		// The device is the row's tag so the remove and recover methods can find the row with
		// findViewWithTag, which matches by equals on BluetoothDevice (its address).
		pairedView.setTag(device);
		mPairedLL.addView(pairedView);
	}

	private void removePairedDeviceView(BluetoothDevice device) {
		View pairedView = mPairedLL.findViewWithTag(device);
		mPairedLL.removeView(pairedView);
	}

	private void addFoundDeviceView(final BluetoothDevice device) {
		View foundView = getLayoutInflater().inflate(R.layout.item_device,
				null);
		TextView nameTv = (TextView) foundView.findViewById(R.id.tv_device_name);
		nameTv.setText(device.getName());
		foundView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCurrentDevice = device;
				mDeviceDialog.setMessage(device.getName());
				mDeviceDialog.show();
			}
		});
		foundView.setTag(device);
		mFoundLL.addView(foundView);
	}

	private void removeFoundDeviceView(BluetoothDevice device) {
		View foundView = mFoundLL.findViewWithTag(device);
		mFoundLL.removeView(foundView);
	}

	private void removeAllFoundDeviceViews() {
		mFoundLL.removeAllViews();
	}

	/**
	 * After a bond is dropped, this resets the found row's text to black and the current name; it
	 * does nothing if the device has no found row.
	 */
	private void recoverFoundDeviceView(BluetoothDevice device) {
		View foundView = mFoundLL.findViewWithTag(device);
		if (foundView != null) {
			TextView nameTv = (TextView) foundView
					.findViewById(R.id.tv_device_name);
			nameTv.setTextColor(getResources().getColor(R.color.textcolor_black));
			nameTv.setText(device.getName());
		}
	}

	/**
	 * Only the adapter state, discovery, bond, connection, error and device info callbacks act;
	 * the trade and key callbacks are left empty on this screen.
	 */
	private ZxbListener mListener = new ZxbListener() {

		@Override
		public void onReadCardNumber(String random, String encryptCardNumber) {}

		@Override
		public void onGetPbocTradeData(String result, String tradeDate,
				String random, String account, String icSerialNo,
				String cardExpire, String encryptTrack2, String data55) {}

		@Override
		public void onExecutePbocSecondAuth(String result, String tradeDate,
				String random, String tradeData, String mac) {}

		@Override
		public void onEncryptPin(String random, String encryptPin) {}

		@Override
		public void onCalculateMac(String random, String mac) {}

		@Override
		public void onChangeToUpgradeMode() {}

		@Override
		public void onWriteDeviceId() {}

		@Override
		public void onWriteMainKey() {}

		@Override
		public void onTestCommunicate() {}

		@Override
		public void onReadTrackData(String account, String random,
				String encryptTrack2, String encryptTrack3, String extraData1,
				String extraData2) {}

		@Override
		public void onStateChanged(int state) {
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
				mBluetoothSw.setChecked(false);
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				mBluetoothSw.setChecked(true);
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				mBluetoothSw.setChecked(false);
				// Turning off hides the list and clears found rows; paired rows stay until
				// STATE_ON clears and reloads them.
				mDeviceListSv.setVisibility(View.INVISIBLE);
				mFoundLL.removeAllViews();
				break;
			case BluetoothAdapter.STATE_ON:
				mBluetoothSw.setChecked(true);
				mDeviceListSv.setVisibility(View.VISIBLE);
				// Cleared before getBondedDevices, which only appends, so a repeated STATE_ON does
				// not list paired devices twice.
				mPairedLL.removeAllViews();
				getBondedDevices();
				mZxbManager.startDiscovery();
				break;
			default:
				break;
			}
		}

		@Override
		public void onDeviceFound(BluetoothDevice device, short rssi) {
			addFoundDeviceView(device);

		}

		@Override
		public void onDiscoveryStarted() {
			mFoundPb.setVisibility(View.VISIBLE);
		}

		@Override
		public void onDiscoveryFinished() {
			mFoundPb.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onBondStateChanged(BluetoothDevice device, int bondState) {
			switch (bondState) {
			// A new bond moves the device's row from the found list to the paired list.
			case BluetoothDevice.BOND_BONDED:
				removeFoundDeviceView(device);
				addPairedDeviceView(device);
				break;
			case BluetoothDevice.BOND_BONDING:
				break;
			case BluetoothDevice.BOND_NONE:
				removePairedDeviceView(device);
				recoverFoundDeviceView(device);
				break;
			}
		}

		@Override
		public void onConnectStateChanged(BluetoothDevice device, int state) {
			switch (state) {
			case BluetoothProfile.STATE_CONNECTED:
				// 已连接
				T.ss("连接状态:已连接");
				// Continues the connect chain through mHandler, whose 1003 case asks the reader
				// for its device info.
				mHandler.sendEmptyMessage(1003);
				break;
			case BluetoothProfile.STATE_CONNECTING:
				// 正在连接
				T.ss("连接状态:正在连接...");
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(int errorState) {
			Toast.makeText(DeviceListActivity.this,
					"掌芯宝返回错误码：" + errorState, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onGetDeviceInfo(String deviceVersion,
				String firmwareVersion, String deviceSn, int adc) {
			// The reader serial becomes the terminal number before 1004 sends the user on to the
			// confirm screen.
			PosData.getPosData().setTermNo(deviceSn);
			mHandler.sendEmptyMessage(1004);
		}

		@Override
		public void onUpgradeProgress(int progress) {}

		@Override
		public void onUpgradeFirmware(boolean success, String respCode) {}

		@Override
		public void onUpdateKey() {
		}

		@Override
		public void onGetCheckcode(String checkcode) {}

		@Override
		public void onSetFactor() {}

		@Override
		public void onOpenCardReader(String statusCode) {}

		@Override
		public void onCloseCardReader() {}

	};

	/**
	 * Created with no looper argument, so it handles messages on the thread that built the
	 * activity. It maps 1003 to getDeviceInfo and 1004 to check.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1004:
				check();
				break;
			case 1003:
				mZxbManager.getDeviceInfo();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Sleeps 100 ms on the handler's thread, opens EquAddConfirmActivity and finishes. Only then
	 * does it disconnect the reader, after its serial is already stored in PosData.
	 */
	private void check() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Intent it = new Intent(DeviceListActivity.this,
				EquAddConfirmActivity.class);
		startActivity(it);
		finish();
		mZxbManager.disconnect();
	}
}

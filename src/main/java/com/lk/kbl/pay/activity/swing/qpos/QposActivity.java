/*
 * Lets the user pick an already paired Bluetooth reader. It builds a hint and a list in code and
 * fills the list from the devices POSManage reports as bonded. The chosen address goes back to the
 * caller under "blueTootchAddress" with result code RESULT_DEVICE. Callers start it for a result;
 * pressing back returns RESULT_CANCELED with no data.
 */
package com.lk.kbl.pay.activity.swing.qpos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.kbl.pay.activity.BaseActivity;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;

/**
 * 选择已配对的QPOS蓝牙刷卡器，选中后以结果码 1000 返回地址 "blueTootchAddress"
 */
public class QposActivity extends BaseActivity {

	public static final int RESULT_DEVICE = 1000;

	/**
	 * Starts empty so the screen still works when no POSManage instance exists. Its indexes match
	 * the list rows.
	 */
	private ArrayList<DeviceBean> devices = new ArrayList<DeviceBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择刷卡器");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// 12dp converted to pixels, e.g. 24 px at density 2.0.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);

		TextView hint = new TextView(this);
		hint.setPadding(pad, pad, pad, pad);
		root.addView(hint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(this);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);

		POSManage pm = POSManage.getInstance();
		// With no manager instance the list stays empty, and the hint asks the user to pair a
		// reader first.
		if (pm != null) {
			devices = pm.getBTBondedDevices();
		}
		ArrayList<String> rows = new ArrayList<String>();
		for (DeviceBean d : devices) {
			// A device without a name is shown as unknown. Each row is the name, a line break,
			// then the address.
			rows.add((d.getName() == null ? "未知设备" : d.getName()) + "\n" + d.getAddress());
		}
		if (rows.isEmpty()) {
			hint.setText("没有已配对的刷卡器，请先在系统蓝牙设置中配对");
		} else {
			hint.setText("请选择已配对的刷卡器");
		}

		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes devices directly, because rows was built from devices in the
				// same order.
				data.putExtra("blueTootchAddress", devices.get(position).getAddress());
				setResult(RESULT_DEVICE, data);
				finish();
			}
		});
	}
}

package com.lk.kbl.pay.activity.swing.qpos;

import android.os.Handler;

import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.Controller.util;

public class ThreadOpenBluetooth extends Thread {

    private Handler mHandler;
    private POSManage pm;

    public ThreadOpenBluetooth(Handler mHandler, POSManage pm) {
        this.mHandler = mHandler;
        this.pm = pm;
    }

    @Override
    public void run() {
        try {
            // Calls OpenBT every 300 ms until the adapter is enabled, for at most 100 tries (about
            // 30 s). Running out of tries, or an interrupt, seen here or thrown from sleep, ends
            // the loop and leads to the failure report.
            for (int tries = 0; tries < 100 && !pm.isBTEnabled() && !Thread.interrupted(); tries++) {
                pm.OpenBT();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (pm.isBTEnabled()) {
                util.HandData(mHandler, "打开蓝牙<font color='green'>成功！</font>", 11259375);
            }
            else {
                util.HandData(mHandler, "打开蓝牙<font color='red'>失败！" , 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
            util.HandData(mHandler, "打开蓝牙<font color='red'>失败！</font>"
                    + "失败原因：打开异常！", 0);
        }
    }

}

/*
 * Stand-in for the reader SDK (com.icardpay.zxbbluetooth, not served): the callback interface of the
 * second Bluetooth card reader, with the callbacks DeviceListActivity, SwingBluetoothCardzxbActivity and
 * SwingBluetoothCardzxbBalanceActivity implement. ZxbManager calls them on the main thread.
 */
package com.icardpay.zxbbluetooth.api;

import android.bluetooth.BluetoothDevice;

public interface ZxbListener {

    // ---- Bluetooth (relayed from the system broadcasts) ----

    /** BluetoothAdapter.ACTION_STATE_CHANGED: one of BluetoothAdapter.STATE_*. */
    void onStateChanged(int state);

    /** BluetoothDevice.ACTION_FOUND. */
    void onDeviceFound(BluetoothDevice device, short rssi);

    void onDiscoveryStarted();

    void onDiscoveryFinished();

    /** BluetoothDevice.ACTION_BOND_STATE_CHANGED: one of BluetoothDevice.BOND_*. */
    void onBondStateChanged(BluetoothDevice device, int bondState);

    /** 0 disconnected, 1 connecting, 2 connected (BluetoothProfile.STATE_*). */
    void onConnectStateChanged(BluetoothDevice device, int state);

    /** A negative code; -3 is a failed connection. */
    void onError(int errorCode);

    // ---- reader answers ----

    void onGetDeviceInfo(String hardwareVersion, String firmwareVersion, String serialNumber, int battery);

    void onTestCommunicate();

    void onUpgradeProgress(int progress);

    void onUpgradeFirmware(boolean success, String respCode);

    void onChangeToUpgradeMode();

    void onWriteDeviceId();

    void onWriteMainKey();

    void onUpdateKey();

    void onGetCheckcode(String checkcode);

    void onSetFactor();

    /** "00"/"01" card swiped, "02" swipe failed, "03" time out, "04" IC card read failed, "05" IC card inserted. */
    void onOpenCardReader(String status);

    void onCloseCardReader();

    void onReadCardNumber(String random, String encryptedCardNumber);

    void onReadTrackData(String pan, String random, String encTrack2, String encTrack3, String ksn, String sn);

    void onGetPbocTradeData(String result, String tradeDate, String random, String pan, String icSerialNo,
            String cardExpire, String encTrack2Equivalent, String field55);

    void onExecutePbocSecondAuth(String result, String tradeDate, String random, String tradeData, String mac);

    void onEncryptPin(String random, String encryptPin);

    void onCalculateMac(String random, String mac);
}

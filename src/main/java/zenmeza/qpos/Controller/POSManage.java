/*
 * Drives a card-reader terminal through one shared manager over one of four channels: FSK audio,
 * PSK audio, XAudio or Bluetooth. getInstance(mode) builds the channel object and the manager,
 * changeReader swaps the channel, and Destroy tears both down. Most do… methods check their input,
 * pack a command with Packet.CompositionPacket, send it through thePOS.SendData with a timeout and
 * an expected reply command, and turn the reply into an int status; on success they cache the raw
 * reply, which the matching get… method later slices into hex, falling back to the hex of 10001
 * when nothing is cached or slicing fails. Channel events come back through mEvents, are posted to
 * a Handler on the creating thread's Looper or on a private looper thread, and reach the
 * registered StatusListener. Layout settings such as Tidlength, isRandom, isTradeCent, Pwdlength
 * and the extra-field encoding come from the first corporation group of a bundled XML config and
 * can be switched with setCorporationSchema.
 */
package zenmeza.qpos.Controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import zenmeza.qpos.PosAudio.QposAudio.QPOSFsk;
import zenmeza.qpos.PosAudio.QposAudio.QPOSPsk;
import zenmeza.qpos.PosAudio.XAudio.XPOSAudio;
import zenmeza.qpos.PosBlueTooth.DeviceBean;
import zenmeza.qpos.PosBlueTooth.POSBluetooth;
import zenmeza.qpos.Record.L;
import zenmeza.qpos.Record.Lw;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * QPOS的总控类
 *
 */
 public final class POSManage {


	  /****************1.内部变量***************/
    //1.1 读卡器版本号
	private static final String mVersion = "1.4.2";            
    //FSK模式
    public static final int FSKMODE    = 0xA1;
    //PSK模式
    public static final int PSKMODE    = 0xA2;
    //蓝牙模式
    public static final int BLUETOOTHMODE = 0xB1;
    //免驱模式
	public static final int XAUDIOHMODE = 0xA3;
    //1.2 通信的超时
	public static final int timeout    = 8;
    //1.3 用于通信的对象
    public static POS thePOS = null;
   //1.4读卡器对象
    private static POSManage theCardReader = null;
    //1.5通信模式
    private static int pos_mode; 
    //1.6终端号长度
    public static int Tidlength = 10;
    //1.7调试模式
    private static boolean isDebugModes = false;
    /****************2.外部回调******************/
    //2.1回调映射
    private Context mContext;
    /**
     * Target of dispatchEvent's callbacks; while it is null, dispatchEvent returns at once and the
     * posted message is lost.
     */
    private StatusListener mStatusListener;
    /**
     * Hex of the last MAC returned by the terminal, written by getMacData after a successful reply
     * and read back through getMac.
     */
    private String mac;
    public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

    /****************3.xml数据********************/
  //3.1文件编码前缀
    private StringBuilder mSchema = new StringBuilder();
    //3.2 PID的长度
  	private final int    Pidlength    = 8;
  	//3.3 是否须要随机数
  	private boolean    isRandom     = true;
  	//3.4 交易金额单位
  	private boolean    isTradeCent  = true;
  	//3.5 BCD编码格式
  	private final String BCD          = "";
  	//3.5 ASCII编码格式
  	private final String ASCII        = "ASCII";
  	//3.6 附加域编码方式
  	private StringBuilder ExtraEncoding = new StringBuilder(ASCII);
  	//3.7 PIN密码长度
  	private int        Pwdlength    = 12;
  	//3.8 MAC密码长度
  	private final int    MAClength    = 8;
  	/****************4.锁***********************/
  	//4.事件锁
    private static final byte[] eventLock = new byte[0];
    /****************5.其他不开放问题***********/
    //5.1轮询命令
    private byte[] waitCommand = null;
    //5.2PIN密文长度
    private int  pinLength = 8;
	//5.3配置文件配置
	private ArrayList<Configuration> mArrConfiguration = new ArrayList<Configuration>();//配置文件和内容
	 /****************6.构造方法****************/
    private POSManage(){
    	// The config is parsed first, so the layout settings are in place before any command can
    	// be built.
    	AnalysisFile();
    	// Looper.myLooper() is null on a thread without a message loop. In that case the handler
    	// is built on a dedicated looper thread; otherwise it is bound to the constructing thread,
    	// and callbacks arrive there.
    	looper = Looper.myLooper();

        if (looper == null) {
        	// SubThreadLooper assigns handler inside its run(), so handler exists only once that
        	// thread has prepared its Looper, not as soon as start() returns.
        	mSubThreadLooper = new SubThreadLooper();
        	mSubThreadLooper.start();
        } else {
        	MainThreadLooper();
        }
        // Re-applies the static debug flag, which outlives Destroy because it is static, to L, Lw
        // and the new channel.
        setDebugMode(isDebugModes);
        if(thePOS!=null)
		{
			// mContext is still null here because setListener cannot yet have been called on this
			// new instance; the channel is given mEvents so its events can reach the handler.
			thePOS.setListener(mContext, mEvents);
		}

    }
    /****************7.获取实例类****************/
    //7.1 获取已有实例
    public static synchronized POSManage getInstance(){
    	// Returns null until getInstance(int) has succeeded once, and again after Destroy.
    	return theCardReader;
    }
    //7.2 按通信模式创建实例
    public static synchronized POSManage getInstance(int mode){
    	// Only the first successful call builds the manager. Later calls return the existing
    	// instance whatever mode they pass, so switching channels goes through changeReader.
    	if(null == theCardReader){
    		// getPos returns null for an unknown mode or for the mode already in pos_mode.
    		// pos_mode starts at 0, so any of the four mode constants builds a channel on the
    		// first call; a null channel leaves theCardReader null and null is returned.
    		POS temPOS = getPos(mode);

    		if(null != temPOS){
    			// thePOS and pos_mode are set before the constructor runs because the constructor
    			// reads thePOS to install the event listener.
    			thePOS = temPOS;
    			pos_mode = mode;
    			theCardReader = new POSManage();
    		}
    	}
    	return theCardReader;
    }
    //7.3 更改通信模式
    public boolean changeReader(int mode){
    	System.out.println("mode:" + mode);
    	// Asking for the mode already active yields null, and the method returns false without
    	// touching the current channel.
    	POS temPOS = getPos(mode);
    	if(null != temPOS){
    		// The old channel is destroyed and the cached replies cleared before the new one is
    		// installed. Until new commands succeed, the getters return the 10001 placeholder.
    		DestroyMode();
    		thePOS = temPOS;
    		pos_mode = mode;
    		setDebugMode(isDebugModes);
    		// The context and listener stored by an earlier setListener are handed to the new
    		// channel, so callers need not register again after a switch.
    		thePOS.setListener(mContext, mEvents);
    		return true;
    	}else{
    		return false;
    	}
    }
    /****************8.静态访问****************/
    //8.1根据模式创建通信对象，模式未变时返回null
    private static POS getPos(int mode){
    	POS temPOS = null;
    	// The comparison stops a second request for the active mode from creating a duplicate
    	// channel. The Bluetooth branch takes POSBluetooth's shared instance rather than a new
    	// object.
    	if(pos_mode != mode){
    		if(mode == FSKMODE){
        		temPOS = new QPOSFsk();
        	}else if(mode == PSKMODE){
        		temPOS = new QPOSPsk();
        	}else if(mode == XAUDIOHMODE){
        		temPOS = new XPOSAudio();
        	}else if(mode == BLUETOOTHMODE){
        		temPOS = POSBluetooth.getInstance();
        	}
    	}
    	return temPOS;
    }
    //8.2 访问通信模式
    public int getMode(){
    	// 0 after DestroyMode or before any channel was created.
    	return pos_mode;
    }

    //8.3 日志显示
    public void setDebugMode(boolean isDebugMode)
    {

    	// dispatchEvent reads this static flag to decide whether the sent/received data and timing
    	// callbacks are forwarded.
    	isDebugModes = isDebugMode;
    	L.isOpenLog(isDebugMode);
    	Lw.setWrite(isDebugMode);
    	if(thePOS!=null)
    	{
    		thePOS.setDebugMode(0);
    	}
    }
    /****************9.动态访问****************/
    //9.1 写入监听
    public boolean setListener(Context mContexts, StatusListener mStatusListeners){
    	boolean isSetListener = false;
    	// Both arguments must be non-null, otherwise nothing is stored and false is returned. With
    	// no channel the pair is still stored, and changeReader passes it on later, but the result
    	// is false.
    	if(mContexts != null && mStatusListeners != null){
    		mContext = mContexts;
        	mStatusListener = mStatusListeners;
        	if(null != thePOS){
        		isSetListener = thePOS.setListener(mContext, mEvents);
        	}
    	}
	return isSetListener;
    }

    //9.2 取消监听
    public void CancelListener(){
		if(null != thePOS){
			// The channel is detached first and then the local references are cleared; after that,
			// dispatchEvent ignores further messages.
			thePOS.CancelListener();
		}

    	mContext = null;
    	mStatusListener = null;
	}
    //9.3 断开连接
    public void Close(){
    	if(thePOS != null){
    		thePOS.Close();
			thePOS.isRunning = false;
    	}
	}
    //9.4 销毁POS
    public void Destroy(){
    	// Order matters here. DestroyMode needs thePOS to call its Destroy, and it clears the
    	// cached replies and pos_mode. Then the reference is dropped, the private looper thread
    	// (if one was started) is interrupted and its Looper quit, and finally theCardReader is
    	// cleared so the next getInstance(mode) builds a fresh manager.
    	DestroyMode();
    	//置空
    	thePOS = null;
    	if(mSubThreadLooper != null){
    		mSubThreadLooper.interrupt();//中断线程
    		if(handler != null){
    			// Only the private looper is quit; when the handler runs on the caller's own
    			// thread, that Looper is left alone.
    			handler.getLooper().quit();
    		}
    		mSubThreadLooper = null;
    	}
    	theCardReader = null;
    }
    /**
     * Clears the cached reply arrays of the do/get pairs and resets pos_mode to 0, so getPos
     * treats any mode as a change. mCardInfo, waitCommand, pinLength and mac are not touched here.
     */
    private void DestroyMode(){
    	if(thePOS != null){
    		thePOS.Destroy();
    	}
    	mTerminalInfo = null;
		mTradeInfo = null;
		mUID = null;
		mCPU0Version = null;
		mCPU1Version = null;
		mSwipeTest = null;
		mIcCardTest = null;
		mReversalInfo = null;
		mReversalFlag = null;
		mIcCardDataPwd = null;
		mIcCardScript = null;
		mIcCardBalance = null;
		mIcCardNum = null;
		pos_mode = 0;
    }
    //9.5 断电
    public int powerOff(){
    	// 7684 is what these methods return when no channel exists.
    	if(thePOS == null){
    		return 7684;
    	}
    	byte[] result = thePOS.powerOff();
    	// The channel's reply bytes are converted directly into the int result.
    	return util.byteArrayToInt(result);
    }
    /****************10.获取版本号****************/
    public String getSDKVersion(){
    	return mVersion;
    }
    /***************************11. 通道层回调函数*********************/
    //11.1 回调线程和监听
    private Handler handler ;
    /**
     * Set only when the constructing thread had no Looper; Destroy uses it to tell whether a
     * private loop must be stopped.
     */
    private SubThreadLooper mSubThreadLooper;
    /**
     * Looper of the constructing thread, or null when the private looper thread is used.
     */
    private Looper looper = null;
    //11.2事件
    private Event mEvents = new Event() {
		/**
		 * 将通道层事件投递到回调线程，加锁保证事件依次发送
		 */
		@Override
		public void setEvent(int what, Object obj) {
			// The static lock makes obtaining, filling and queuing each Message one step across
			// channel threads, and the handler delivers them in queue order. handler must already
			// be assigned when this runs; on the private-looper path that happens only after that
			// thread has started.
			synchronized (eventLock) {
				Message msg = Message.obtain();
				msg.what = what;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}
	};
	/***********************************12. 蓝牙连接和相关操作 ********************/
	//12.1 打开蓝牙
	public boolean OpenBT(){
		// The Bluetooth methods below pass straight through to the channel and return false, null
		// or an empty list when there is no channel.
		if(null == thePOS){
			return false;
		}
		return thePOS.OpenBT();
	}
    //12.2 查询蓝牙
	public boolean isBTEnabled(){
		if(null == thePOS){
			return false;
		}
		return thePOS.isBTEnabled();
	}
    //12.3 查询蓝牙名
	public DeviceBean getLocalBTDevice(){
		if(null == thePOS){
			return null;
		}
		return thePOS.getLocalBTDevice();
	}
	//12.4 设置连接的时间
	public boolean setConnectTimer(int timer){
		if(null == thePOS){
			return false;
		}
		return thePOS.setConnectTimer(timer);
	}
	//12.5 获取蓝牙版本
	public String getBTVersion(){
		if(null == thePOS){
			return null;
		}
		return thePOS.getBTVersion();
	}
    //12.6 查阅是否连接
	public boolean isConnected(){
		if(null == thePOS){
			return false;
		}else{
			// The reader counts as connected only when the channel state equals 8195; any other
			// state, or no channel, gives false.
			if(thePOS.getState() == 8195){
				return true;
			}
		}
		return false;
	}
	//12.7 关闭蓝牙
	public boolean closeBT(){
		if(null == thePOS){
			return false;
		}
		return thePOS.CloseBT();
	}
	//12.8 开始蓝牙搜索
	public boolean startBTDiscovery(){
		if(null == thePOS){
			return false;
		}
		return thePOS.startBTDiscovery();
	}
    //12.9 查阅蓝牙是否在搜索
	public boolean isBTDiscovering(){
		if(null == thePOS){
			return false;
		}
		return thePOS.isBTDiscovering();
	}
	//12.10 获取蓝牙列表
	public ArrayList<DeviceBean> getBTBondedDevices(){
		if(null == thePOS){
			// Returns a fresh empty list rather than null, so callers can iterate without a null
			// check.
			return new ArrayList<DeviceBean>();
		}
		return thePOS.getBTBondedDevices();
	}
	//12.11 删除蓝牙列表
	public boolean removeBonded(String bltMac){
		if(null == thePOS){
			return false;
		}
		return thePOS.removeBonded(bltMac);
	}
	//12.12 删除所有
	public boolean removeAllBonded()
	{
		if(null == thePOS){
			return false;
		}
		return thePOS.removeAllBonded();
	}
	//12.13 取消搜索
	public boolean cancelBTDiscovery(){
		if(null == thePOS){
			return false;
		}
		return thePOS.cancelBTDiscovery();
	}
	// 12.14 等待设备连接
	public void setBTAccept(boolean mEnt){
		if(null != thePOS){
			thePOS.setBTAccept(mEnt);
		}
	}
	//12.15 读写器蓝牙设置
	public boolean SetBlueToothAddress(String name){		
		if(null == thePOS){
			return false;
		}
		return thePOS.SetBlueToothAddress(name);
	}
	/**
	 * Tuning pass-throughs to the channel; they do nothing when no channel exists.
	 */
	private void setCS(int value){
		if (null != thePOS)
			thePOS.setCS(value);
	}

	private void setCS(String value){
		if (null != thePOS)
			thePOS.setCS(value);
	}

	private void setULpara(byte threshold_hm, byte threshold_hs, byte threshold_lm, byte threshold_ls,
                           byte pct, byte minslotwidth) {
		if (thePOS != null) {
			thePOS.setULpara(threshold_hm, threshold_hs, threshold_lm, threshold_ls, pct, minslotwidth);
		}
	}
	/**
	 * 通信测试
	 * @param isEncrypt  包头标志
	 * @param data    参数
	 * @param keytype 校验模式
	 */
	public int TestComm(boolean isEncrypt,byte[] data,int keytype){
		// Starts at 7684 so the no-channel branch can return it unchanged.
		int result = 7684;
		if(thePOS == null){
			return result;
		}else if(null == data || data.length == 0){
			return 9985;
		}else if(keytype != Packet.NO_Verify_NO_LENGTH && data.length < 2){
			return 9985;
		}
		//1.直接封包
		byte[] command = Packet.CompositionPacket(isEncrypt, data, keytype);
		// CompositionPacket returns the bytes of 9987 when it does not produce a packet. Most
		// command methods repeat this test and return the int form of those bytes.
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}

		//2.初始化
		byte[] waitCmd = new byte[2];

		// The command is packed with a MAC, but the reply is checked by CRC only. That is why the
		// key type is narrowed after packing and before SendData, which gets a timeout of 240, the
		// longest in this class.
		if(keytype == Packet.MAC_CRC_Verify){
			keytype = Packet.CRC_Verify;
		}
		//等待的返回命令取参数的前两个字节
		if(keytype != Packet.NO_Verify_NO_LENGTH){
			// With NO_Verify_NO_LENGTH the wait command stays two zero bytes.
			System.arraycopy(data, 0, waitCmd, 0, waitCmd.length);
		}

		//3.发送命令
		byte[] result_Cmd = thePOS.SendData(command, 240, waitCmd, keytype);
		//4.接收命令
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			// SendData returns either a full reply packet or a short array holding an error code.
			// Anything shorter than HEADEROPCODE_LEN is read as that code; otherwise the status
			// inside the packet is the result. The command methods below reuse this test.
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	/**
	 * 5.2.测试多包传输
	 ****************************************multiplePackageTest****************************************/
	public int multiplePackageTest(){
		int result = 0;
		if(null != thePOS){
			// Builds a 240-byte raw frame by hand instead of through CompositionPacket: four fixed
			// header bytes, then counter bytes 1, 2, 3 and so on from index 4.
			int rs = 240;
			byte[] send = new byte[rs];
			send[0] = 0x4D;send[1] = 0x00;send[2] = (byte)0xEC;send[3] = (byte)0xFF;
			for(int i = 4,j=0;i<send.length;i++){
				send[i] = (byte)(++j);			
			}
			//CRC
			byte[] crc_data = new byte[rs-4];
			// The CRC covers the 236 bytes from index 3 to 238, and its value replaces the last
			// counter byte at index 239.
			System.arraycopy(send, 3, crc_data, 0, crc_data.length);
			send[rs-1] = Packet.calCRC(crc_data);
			// No wait command and no length framing. Success means the terminal returned exactly
			// 240 bytes; any other length, or null, gives 7682.
			byte[] returnData = thePOS.SendData(send,8, null,Packet.NO_Verify_NO_LENGTH);
			if(null != returnData && returnData.length == rs){
				result = 0;
			}else{
				result = 7682;
			}
		}else{
			result = 7684;
		}
		return result;	
	}
	
	/**
	 * 5.3.放弃交易测试
	 */
	public int giveupTest(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		// The same cancel frame that giveup builds, but sent with SendData, so this call waits up
		// to 8 for a reply instead of only writing.
		byte[] data = new byte[1];//0xFF表示取消
		data[0] = (byte)0xFF;
		byte key = (byte)0x88;
		// The XAudio channel uses 0x08 where the other channels use 0x88 for this command byte;
		// doTrade, giveup and doGetCardNum make the same switch.
		if (pos_mode == XAUDIOHMODE)
			key = 0x08;
		byte[] command = Packet.CompositionPacket(2, key, 8,data,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2不须要默认值
		byte[] waitCmd = new byte[]{
		};
		// An empty wait command is passed here, unlike doSignIn or doGetUID, which name the reply
		// they expect.
		byte[] result_Cmd = thePOS.SendData(command, 8, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	
	/**
	 * 测试-进入屏幕切换
	 * ***************************************************doSwitchScreenTest****************************************
	 */
	public int doSwitchScreenTest(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		// The screen, keyboard, swipe and IC tests differ only in the second command byte (0xFD,
		// 0xFE, 0xFF, 0xFC). All of them send no payload and use 56 as the timeout.
		byte[] command = Packet.CompositionPacket(7, 0xFD, 56,null,Packet.CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		byte[] waitCmd = new byte[]{
			
		};
		byte[] result_Cmd = thePOS.SendData(command, 56, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	/**
	 * 测试-键盘测试
	 */
	public int doKeyboardTest(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		byte[] command = Packet.CompositionPacket(7, 0xFE, 56,null,Packet.CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		//2 默认值为空	
		byte[] waitCmd = new byte[]{};
		byte[] result_Cmd = thePOS.SendData(command, 56, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	/**
	 * 测试-进入刷卡测试
	 * ***************************************** doSwipeTest*******************************************
	 */
	private byte[] mSwipeTest = null; 
	public int doSwipeTest(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		byte[] command = Packet.CompositionPacket(7, 0xFF, 56,null,Packet.CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2 默认值为空
		byte[] waitCmd = new byte[]{};
		byte[] result_Cmd = thePOS.SendData(command, 56, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			// Only a successful reply is cached, so a failed test leaves the previous result for
			// getSwipeTest.
			if(result == 0){
				mSwipeTest = result_Cmd;
			}
		}
		return result;
	}
	
	/**
	 * 测试-得到刷卡测试结果
	 */
	public String getSwipeTest() {
		String data = null;
		if (mSwipeTest == null) {
			data = util.byteArray2Hex(util.IntToHex(10001));
		} else {
			try {
			    // Raw byte 9 is the first byte after the reply header, matching data offset 0 of
			    // getSkipHEADEROPCODE, as the pairing of mTradeInfo[x+9] with offset x elsewhere
			    // shows. It holds the length, and that many bytes from offset 1 are returned as
			    // hex; any slicing error gives the 10001 placeholder.
			    int tagLength = util.byteArrayToInt(mSwipeTest[9]);
			    byte[] tagValue = Packet.getSkipHEADEROPCODE(mSwipeTest, 1, tagLength);
			    data = util.byteArray2Hex(tagValue);
			} catch(Exception e) {
			    data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	
	/**
	 *测试-进入IC卡测试
     * *******************************************doICCardTest**********************************************
	 */
	private byte[] mIcCardTest = null;
	public int doICCardTest(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		byte[] command = Packet.CompositionPacket(7, 0xFC, 56,null,Packet.CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2 默认值为空
		byte[] waitCmd = new byte[]{
		};
		
		byte[] result_Cmd = thePOS.SendData(command, 56, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				// Cached only on success, for getICCardTest.
				mIcCardTest = result_Cmd;
			}
		}
		return result;
		
	}
	
	/**
	 * 测试 - 得到IC卡测试结果
	 */

	  public String getICCardTest() {
		    String data = null;
			if (mIcCardTest == null) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}else {
			    try {
				    // Same layout as getSwipeTest: the length is at raw byte 9 and the value
				    // starts at data offset 1.
				    int tagLength = util.byteArrayToInt(mIcCardTest[9]);
				    byte[] tagValue = Packet.getSkipHEADEROPCODE(mIcCardTest, 1, tagLength);
				    data = util.byteArray2Hex(tagValue);
			    } catch(Exception e) {
			    	data = util.byteArray2Hex(util.IntToHex(10001));
			    }
		    }
		    return data;
	  }
	/**
	 * 测试-签到
     *****************************************doSignIn********************************
	 */
	public int doSignIn(String logoninfo) {
		int result = 7684;
		if (null == thePOS) {
			result = 7684;
			return result;
		}

		// Only null is rejected; an empty or odd-length string still goes on to
		// HexStringToByteArray.
		if (null == logoninfo) {//首先判断是不是为空
			return 9985;
		}

		byte[] param = util.HexStringToByteArray(logoninfo);
		
		byte[] command = Packet.CompositionPacket(13, 15, 8,param,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2 默认值	
		byte[] waitCmd = new byte[]{13, 15};
		// The reply must carry the same command pair, 13 and 15, as the request.
		byte[] result_Cmd = thePOS.SendData(command, 8, waitCmd,Packet.CRC_Verify);
		if (result_Cmd.length < Packet.HEADEROPCODE_LEN) {
			result = util.byteArrayToInt(result_Cmd);
		} else {
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	
	/**
	 * 获取UID
	 */
	
	private byte[] mUID = null;
	public int  doGetUID(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		byte[] command = Packet.CompositionPacket(10, 0x00, 8,null,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}

		// Waits for reply command 10, 0; the two version queries that follow pass an empty wait
		// command instead.
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{10, 0},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mUID = result_Cmd;
			}
		}
		return result;
	}
	
	public String getUID(){
		String data = null;
		if(mUID == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				// getDataFieldLength gives the size of the whole data field, so the entire field
				// from offset 0 is returned.
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mUID, 0, Packet.getDataFieldLength(mUID));
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	
	private byte[] mCPU0Version = null;
	public int doGetCPU0Version(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		byte[] command = Packet.CompositionPacket(10, 0x01, 8,null,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mCPU0Version = result_Cmd;
			}
		}
		return result;
	}
	
	public String getCPU0Version(){
		String data = null;
		if(mCPU0Version == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mCPU0Version, 0, Packet.getDataFieldLength(mCPU0Version));
				// The hex of the data is passed through ASCIItoHex, whereas getCPU1Version returns
				// the plain hex.
				data = util.ASCIItoHex(util.byteArray2Hex(tagValue));
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	
	private byte[] mCPU1Version = null;
	public int doGetCPU1Version(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		byte[] command = Packet.CompositionPacket(10, 0x02, 8,null,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mCPU1Version = result_Cmd;
			}
		}
		return result;
	}
	
	public String getCPU1Version(){
		String data = null;
		if(mCPU1Version == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mCPU1Version, 0, Packet.getDataFieldLength(mCPU1Version));
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}

	/** *********************************doGetShowBalance**************************************/
	/**
	 * 在终端显示金额
	 * @param amount
	 * @return
	 */
	public int doGetShowBalance(String amount){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}else if(null == amount || amount.trim().equals("")||!amount.matches("")){
			return 9985;
		}
		
		byte[] sData = amount.getBytes();
		// The amount may take at most 12 bytes, the same cap that doTrade applies.
		if(sData.length > 12){
			return 9985;
		}

		//1 数据封包
		byte[] command = Packet.CompositionPacket(2, 153, 8,sData,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2 默认值
		byte[] waitCmd = new byte[]{};
		byte[] result_Cmd = thePOS.SendData(command, 8, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	
	/**
	 * 测试 - 写入主密钥
	*/

	public int doWriteKey(String input,String check){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}else if(null == input || input.trim().equals("")||input.length()!=32){
			return 9985;
		}else if(null == check || check.trim().equals("")||check.length()!=16){
			return 9985;
		}
		
		byte[] command = Packet.CompositionPacket(136, 4, 8,util.HexStringToByteArray(input+check.substring(0, 8)),Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2 设置命令默认返回值
		byte[] waitCmd = new byte[]{(byte)0x88, 0x04};
		
		byte[] result_Cmd = thePOS.SendData(command, 8, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	
	/**
	 * 设置POS休眠时间
	 */
	public int setSleepTime(String inputTime){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}else if(null == inputTime || inputTime.trim().equals("")||!inputTime.matches("")){
			return 9985;
		}
		byte[] timers = util.HexStringToByteArray(inputTime);
		byte[] param = new byte[2];
		// A one-byte time is widened to two bytes with a zero high byte, so 1E becomes 00 1E. With
		// more than two bytes, only the first two are kept.
		if(timers.length == 1){
			param[0] = 0x00;
			param[1] = timers[0];
		}else{
			param[0] = timers[0];
			param[1] = timers[1];
		}

		byte[] command = Packet.CompositionPacket(9, 17, 8,param,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		byte[] waitCmd = new byte[]{9, 17};
		//2 发送命令
		byte[] result_Cmd = thePOS.SendData(command, 8, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);	
		}
		return result;
	}

	/**
	 * 安全指令下载
	 * *****************************************doSecurityCommand**********************************************
	 */
	public int doSecurityCommand(byte[] data){
		if(thePOS == null){
			return 7684;
		}else if(null == data || data.length == 0 || data.length%256 != 0){
			return 9985;
		}
		byte[] command = null;
		int result = 0;
		
		//1循环封包，每包128字节
		for(int sendi=0,sendlen = data.length/128;sendi<sendlen;sendi++){
		    byte[] params = new byte[128+2];

			// Each chunk carries a two-byte index that grows by 8 per chunk: 0, 8, 16 and so on.
			int index = sendi*8;//每次递增
			// If IntToHex gives two or more bytes, its first two fill the index; a single byte
			// goes to the low position with a zero high byte.
			if(util.IntToHex(index).length>1){
				params[0] = util.IntToHex(index)[0];
				params[1] = util.IntToHex(index)[1];
			}else{
				params[0] = 0x00;
				params[1] = util.IntToHex(index)[0];
			}
			// The source offset sendi*130 - sendi*2 equals sendi*128, so chunk 1 of a 256-byte
			// input copies bytes 128 to 255 after the index.
			System.arraycopy(data, sendi*params.length-sendi*2, params, 2, params.length-2);
			command = Packet.CompositionPacket(13, 0, 8,params,Packet.MAC_CRC_Verify);
			if(Arrays.equals(command,util.IntToHex(9987))){
				return util.byteArrayToInt(command);
			}
			//2 发送命令
			byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{13, 0},Packet.CRC_Verify,false,true);
			if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
				// A short error reply ends the whole download at once. A non-zero status only
				// breaks the loop, which then skips the finishing steps because result is not 0.
				return util.byteArrayToInt(result_Cmd);
			}else{
				result = Packet.getPacketStatus(result_Cmd);
				if(result != 0)
					break;
			}
		}
		
		//3 查询状态后执行下载
		if(result == 0){
			// Once every chunk is accepted, the status query 13, 3 runs, and only if it succeeds
			// is command 13, 1 sent with the longer timeout of 32.
			command = Packet.CompositionPacket(13, 3, 8,null,Packet.MAC_CRC_Verify);
			if(Arrays.equals(command,util.IntToHex(9987))){
				return util.byteArrayToInt(command);
			}
			byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{},Packet.CRC_Verify,false,true);
			if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
				return util.byteArrayToInt(result_Cmd);
			}
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				command = Packet.CompositionPacket(13, 1, 32,null,Packet.MAC_CRC_Verify);
				if(Arrays.equals(command,util.IntToHex(9987))){
					return util.byteArrayToInt(command);
				}
				result_Cmd = thePOS.SendData(command, 32, new byte[]{},Packet.CRC_Verify);
				if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
					return util.byteArrayToInt(result_Cmd);
				}
				result = Packet.getPacketStatus(result_Cmd);
			}
		}	
		return result;
	}
	/**
	 * 安全指令查询
	 */
	public int doSecurityCommandStatus(){
		int result = 0;
		if(null== thePOS){
			result = 7684;
			return result;
		}
		byte[] command = null;
		// The same status query that doSecurityCommand sends after the chunks, available on its
		// own.
		command = Packet.CompositionPacket(13, 3, 8,null,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		//2默认值
		byte[] waitCmd = new byte[]{};
		byte[] result_Cmd = thePOS.SendData(command, 8, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}

	/**
	 * 交易
	 */
	public int doTradeUnit(String amount,int type,String randomString,String extraString,int timeout) {
		return doTrade(amount,type,randomString,extraString,timeout);
	}

	/**
	 * The reply that the trade getters slice. doTrade fills it directly only on the XAudio
	 * channel; on other channels waitUser fills it.
	 */
	private byte[] mTradeInfo = null;
	/**
	 * Reply from doGetTerminalID, also overwritten by a successful non-XAudio doTrade or
	 * doAgainTrade. Either way, that reply is what getTerminalIDTid and getTerminalIDPid read
	 * next.
	 */
	private byte[] mTerminalInfo = null;
	/**
	 * First step of a trade: builds the payload from amount, random digits and extra field, sends
	 * it, and caches the first reply. On channels other than XAudio, waitUser must follow to read
	 * the card result.
	 */
	@SuppressLint("SimpleDateFormat")
	public int doTrade(String amount,int type,String randomString,String extraString,int timeout) {
		int result = 0;
		if (null == thePOS) {
			result = 7684;
			return result;
		}
		byte[] bMoney = new byte[0];

		String amounts = null;
		
		//1 首先判断输入的金额是否合法
		if(null != amount && !amount.trim().equals("")){  //不能等于空
			amounts = amount.replaceAll("", "$1");
			if(amounts.equals("0") || !amounts.matches("")){//不能等于非法数字
				return 9985;
			}
			
			//2 来判断金额是以分为单位的吗
			if(!isTradeCent){
				// When the configured unit is not cents, the digits get a decimal point two places
				// from the right: 5 becomes 0.05, 50 becomes 0.50 and 1234 becomes 12.34.
				if(null != amounts && amounts.length() == 1){  //1位数的格式化
					amounts = "0.0" + amounts;
				}else if(null != amounts && amounts.length() == 2){  //2位数的格式化
					amounts = "0." + amounts;
				}else if(null != amounts && amounts.length() > 2){  //2位数以上的格式化
					amounts = amounts.substring(0, amounts.length()-2) + "."
							+ amounts.substring(amounts.length()-2, amounts.length());
				}
			}
			// The amount as sent may be at most 12 bytes, counting the decimal point if one was
			// added.
			bMoney = amounts.trim().getBytes();//获取字节
			//3 金额太长直接返回
			if(bMoney.length > 12){
				return 9985;
			}
		}
		
		//2 随机数，须为3位数字
		byte[] bRandom = new byte[0];
		// The random value is used only when the config allows it and it is exactly three digits;
		// otherwise the field goes out empty with length 0.
		if(isRandom && null != randomString && randomString.trim().matches("^[0-9]{3}$")){
			bRandom = randomString.trim().getBytes();
		}
		
		//3 附加域
		byte[] bExtra = new byte[0];
		if(null != extraString && !extraString.trim().equals("")&& extraString.length()>0){
			// When ExtraEncoding equals the BCD setting, the text is parsed as hex; any other
			// setting sends the trimmed text's bytes.
			if(ExtraEncoding.toString().equals(BCD)){//1 16进制
				bExtra = util.HexStringToByteArray(extraString.trim());
			}else if(ExtraEncoding.toString().equals(ASCII)){// 2 这里用ASCII 
				bExtra = extraString.trim().getBytes();
			}else{//3 默认也用ASCII
				bExtra = extraString.trim().getBytes();
			}
		}
		
		//数据封包
		int nTransDataLen = 0;
		int nRandomLen = bRandom.length;
		int nMoneyLen = bMoney.length;
		int nExtraLen = bExtra.length;
		// Layout: type, random length, random, money length, money, extra length, extra. With
		// random 123, money 100 and no extra, that is 3 + 2 + 1 + 3 + 1 + 0 = 10 bytes; type 1
		// adds a tag byte and 6 time bytes, giving 17.
		nTransDataLen = nRandomLen + 2 + 1 + nMoneyLen + 1 + nExtraLen;
		if(type==1){
			nTransDataLen+=1+6;//加上时间域
		}
		byte[] transData = new byte[nTransDataLen];
		transData[0] = (byte) type;//交易类型
		transData[1] = (byte) nRandomLen;
		System.arraycopy(bRandom, 0, transData, 2, nRandomLen);
		// In the 10-byte example, the money length sits at index 5, the money at 6 to 8 and the
		// extra length at 9.
		transData[nRandomLen+2] = (byte) nMoneyLen;
		System.arraycopy(bMoney, 0, transData, nRandomLen+3, nMoneyLen);
		transData[nRandomLen+3+nMoneyLen] = (byte) nExtraLen;
		System.arraycopy(bExtra, 0, transData, nRandomLen+4+nMoneyLen, nExtraLen);
		if(type==1){
			SimpleDateFormat date = new SimpleDateFormat("");
			// For type 1, the tag 0x06 goes 7 bytes from the end (index 10 of 17), and six bytes
			// parsed from the formatted current time fill the rest.
			transData[transData.length-1-6] = 0x06; //如果Type=1，粘贴时间
			System.arraycopy(util.HexStringToByteArray(date.format(new Date())), 0, transData, transData.length-6, 6);
		}	

		//4 初始化
		byte key = (byte)0x88;
	    if(pos_mode == XAUDIOHMODE){
	    	key = 0x08;
		}
		// Stored so that waitUser can wait later for the same command pair.
		waitCommand = new byte[]{2, key};
		//3 数据封包
		byte[] command = Packet.CompositionPacket(2, key, timeout,transData,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		//等待的返回命令
		byte key_d = 0x00;
	    // The immediate reply is matched against 2, 0x00 on most channels, but against 2, 0x08 on
	    // XAudio.
	    if(pos_mode == XAUDIOHMODE){
			key_d = 0x08;
		}
		byte[] result_Cmd = thePOS.SendData(command, timeout, new byte[]{2, key_d},Packet.CRC_Verify,false,true);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				// On XAudio the first reply already holds the card result, so the channel is
				// stopped and the reply goes to mTradeInfo. Other channels put it in mTerminalInfo
				// and need waitUser for the card data.
				if(pos_mode == XAUDIOHMODE){
				  thePOS.Stop();
				  mTradeInfo = result_Cmd;
				  result = 0;
				}else{
				  mTerminalInfo = result_Cmd;
				}
			}
		}
		return result;
	}
	/**
	 * 交易
     * ******************************************doAgainTrade************************************************
	 */
	public int doAgainTradeUnit(String amount,int type,String randomString,String extraString,int timeout) {
		return doAgainTrade(amount,type,randomString,extraString, timeout);
	}

	/**
	 * Same as doTrade except for command byte 0x89 (0x09 on XAudio), which is also the reply key
	 * waited for on XAudio.
	 */
	@SuppressLint("SimpleDateFormat")
	public int doAgainTrade(String amount,int type,String randomString,String extraString,int timeout) {
		int result = 0;
		if (null == thePOS) {
			result = 7684;
			return result;
		}
		byte[] bMoney = new byte[0];

		String amounts = null;
		
		//1 首先判断输入的金额是否合法
		if(null != amount && !amount.trim().equals("")){  //不能等于空
			amounts = amount.replaceAll("", "$1");
			if(amounts.equals("0") || !amounts.matches("")){//不能等于非法数字
				return 9985;
			}
			
			//2 来判断金额是以分为单位的吗
			if(!isTradeCent){
				if(null != amounts && amounts.length() == 1){  //1位数的格式化
					amounts = "0.0" + amounts;
				}else if(null != amounts && amounts.length() == 2){  //2位数的格式化
					amounts = "0." + amounts;
				}else if(null != amounts && amounts.length() > 2){  //2位数以上的格式化
					amounts = amounts.substring(0, amounts.length()-2) + "."
							+ amounts.substring(amounts.length()-2, amounts.length());
				}
			}
			bMoney = amounts.trim().getBytes();//获取字节
			//3 金额太长直接返回
			if(bMoney.length > 12){		
				return 9985;
			}
		}
		
		//2 随机数，须为3位数字
		byte[] bRandom = new byte[0];
		if(isRandom && null != randomString && randomString.trim().matches("^[0-9]{3}$")){
			bRandom = randomString.trim().getBytes();
		}
		
		//3 附加域
		byte[] bExtra = new byte[0];
		if(null != extraString && !extraString.trim().equals("")&& extraString.length()>0){
			if(ExtraEncoding.toString().equals(BCD)){//1 16进制
				bExtra = util.HexStringToByteArray(extraString.trim());
			}else if(ExtraEncoding.toString().equals(ASCII)){// 2 这里用ASCII 
				bExtra = extraString.trim().getBytes();
			}else{//3 默认也用ASCII
				bExtra = extraString.trim().getBytes();
			}
		}
		
		//数据封包
		int nTransDataLen = 0;
		int nRandomLen = bRandom.length;
		int nMoneyLen = bMoney.length;
		int nExtraLen = bExtra.length;
		nTransDataLen = nRandomLen + 2 + 1 + nMoneyLen + 1 + nExtraLen;
		if(type==1){
			nTransDataLen+=1+6;//加上时间域
		}
		byte[] transData = new byte[nTransDataLen];
		transData[0] = (byte) type;//交易类型
		transData[1] = (byte) nRandomLen;
		System.arraycopy(bRandom, 0, transData, 2, nRandomLen);
		transData[nRandomLen+2] = (byte) nMoneyLen;
		System.arraycopy(bMoney, 0, transData, nRandomLen+3, nMoneyLen);
		transData[nRandomLen+3+nMoneyLen] = (byte) nExtraLen;
		System.arraycopy(bExtra, 0, transData, nRandomLen+4+nMoneyLen, nExtraLen);
		if(type==1){
			SimpleDateFormat date = new SimpleDateFormat("");
			transData[transData.length-1-6] = 0x06; //如果Type=1，粘贴时间
			System.arraycopy(util.HexStringToByteArray(date.format(new Date())), 0, transData, transData.length-6, 6);
		}	

		//4 初始化
		byte key = (byte)0x89;
	    if(pos_mode == XAUDIOHMODE){
	    	key = 0x09;
		}
		waitCommand = new byte[]{2, key};
		//3 数据封包
		byte[] command = Packet.CompositionPacket(2, key, timeout,transData,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		//等待的返回命令
		byte key_d = 0x00;
	    if(pos_mode == XAUDIOHMODE){
			key_d = 0x09;
		}
		byte[] result_Cmd = thePOS.SendData(command, timeout, new byte[]{2, key_d},Packet.CRC_Verify,false,true);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				if(pos_mode == XAUDIOHMODE){
				  thePOS.Stop();
				  mTradeInfo = result_Cmd;
				  result = 0;
				}else{
				  mTerminalInfo = result_Cmd;
				}
			}
		}
		return result;
	}
	/**
	 * 等待用户
	 */
	public int waitUser(final int timeout) {
		// Second step of a trade. It must follow doTrade or doAgainTrade, whose waitCommand names
		// the reply to read.
		int result = 0;
		if (null == thePOS) {
			result = 7684;
			return result;
		}

		byte[] result_Cmd = null;
		if(pos_mode == XAUDIOHMODE){
			// XAudio already cached its card result in doTrade, so nothing is read here. Without a
			// cached result, the bytes of 10001 go through the same length test as a reply.
			result_Cmd = mTradeInfo == null ? util.IntToHex(10001) : mTradeInfo;
		}else{
			// A null command is passed, so this call only serves to wait up to timeout for the
			// reply matching waitCommand.
			result_Cmd = thePOS.SendData(null, timeout, waitCommand,Packet.CRC_Verify);
		}
		
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				// On success the reply replaces mTradeInfo for the trade getters.
				mTradeInfo = result_Cmd;
			}
		}
		return result;
	}
	/**
	 * 放弃交易
	 */
	public int giveup() {
		int result = 0;
		if (null == thePOS) {
			result = 7684;
			return result;
		}
		byte[] data = new byte[1];
		data[0] = (byte)0xFF;//0xFF放弃

		byte key = (byte)0x88;
	    if(pos_mode == XAUDIOHMODE){
	    	key = 0x08;
		}
		
		// Same cancel frame as giveupTest, but it is only written, and write's int is the result;
		// no reply is parsed.
		byte[] command = Packet.CompositionPacket(2, key, 8,data,Packet.MAC_CRC_Verify );
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		String sendCmd = util.byteArray2Hex(command);
		// The packed frame is logged as hex before it is written.
		Lw.WriteLog(mContext,"写入的数据："+sendCmd);
		L.e(sendCmd);
		
		//命令发送
		result = thePOS.write(command, Packet.CRC_Verify, 8, true);
		
		return result;
	}
	/**
	 * 获取刷卡结果信息
	 */
	public String getTradeResultCardInfo(){
		String data = null;
		if (mTradeInfo == null) {
			data = util.byteArray2Hex(util.IntToHex(10001));
		}
		else {
			try {
				// The first data byte is the card-info length. The returned slice includes that
				// byte, so tagALen + 1 bytes from offset 0 come back.
				int tagALen = util.byteArrayToInt(mTradeInfo[9]);
				byte[] tagAData = Packet.getSkipHEADEROPCODE(mTradeInfo,0,tagALen+1);
				data = util.byteArray2Hex(tagAData);
			}catch(Exception e) {
				data=util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}

	public String getTradeResultCardPwd(){
		String data = null;
		if (mTradeInfo == null) {
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else {
			try {
				int tagALen = util.byteArrayToInt(mTradeInfo[9]);
				// The PIN block follows the card-info field: it starts at offset tagALen + 1 and
				// is Pwdlength bytes long (12 unless the config sets another value).
				byte[] tagAData = Packet.getSkipHEADEROPCODE(mTradeInfo,tagALen+1,Pwdlength);
				data = util.byteArray2Hex(tagAData);
			}catch(Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}

	public String getTradeResultMacString() {
		String data = null;
 		if (mTradeInfo == null) {
			data = util.byteArray2Hex(util.IntToHex(10001));
		}
		else {
			try {
				int tagLen = mTradeInfo.length;
				// The offset is counted back from the reply length. For a 60-byte reply, 60 - 9 -
				// 5 - 8 = 38, and MAClength (8) bytes are read from there.
				int tagAleng = tagLen-9-5-MAClength;
				byte[] tagB = Packet.getSkipHEADEROPCODE(mTradeInfo,tagAleng,MAClength);
				data = util.byteArray2Hex(tagB);
			}catch(Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}

	public String getPBOCTradeMessage() {
		String data = null;
		if (mTradeInfo == null) {
			data = util.byteArray2Hex(util.IntToHex(10001));
		}
		else {
			try {
			    int tagALen = util.byteArrayToInt(mTradeInfo[9]);
			    // Field B follows card info and PIN. With tagALen 19 and Pwdlength 12, its length
			    // byte is at data offset 32 (raw byte 41) and its data starts at offset 33.
			    int tagAindex = tagALen + 1 + Pwdlength;
			    int tagBLen = util.byteArrayToInt(mTradeInfo[tagAindex+9]);
				byte[] tagBleng=null;
			    // A zero length leaves the slice null, and that null is what gets handed to
			    // byteArray2Hex.
			    if(tagBLen>0)
			     	tagBleng = Packet.getSkipHEADEROPCODE(mTradeInfo,tagAindex+1,tagBLen);
				data = util.byteArray2Hex(tagBleng);
			}catch(Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	public String getPBOCTradeNo55(){
		String data = null;
		if (mTradeInfo == null) {
			data = util.byteArray2Hex(util.IntToHex(10001));
		}
		else {
			try {
			    int tagALen = util.byteArrayToInt(mTradeInfo[9]);
				int tagAindex = tagALen + 1 + Pwdlength;
				int taglenlen = util.byteArrayToInt(mTradeInfo[tagAindex + 9]);
				// Field C follows B: its length byte sits at tagAindex + 1 + B's length, and its
				// data starts one byte later.
				int tagBindex = tagAindex + 1 + taglenlen;
				int tagCLen = util.byteArrayToInt(mTradeInfo[tagBindex + 9]);
				byte[] tagCleng=null;
				if(tagCLen>0)
				tagCleng = Packet.getSkipHEADEROPCODE(mTradeInfo,tagBindex+1,tagCLen);
				data = util.byteArray2Hex(tagCleng);
			}catch(Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	/****************************************** 8.1 IC卡冲正信息 *****************************************/
	private byte[] mReversalInfo = null;
	public int doBankIcCardReversalInfo(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		// The IC card commands below share command byte 7 and differ in the second byte, 0x00 to
		// 0x05. Most of their getters read a one-byte length at data offset 0 followed by the
		// value.
		byte[] command = Packet.CompositionPacket(7, 0x00, 8,null,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{7, 0},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mReversalInfo = result_Cmd;
			}
		}
		return result;		
	}
	
	/**
	 * 获取IC卡冲正域信息
	 */
	public String	getBankIcCardReversalInfo(){
		String data = null;
		if(mReversalInfo == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				// The byte that getPacketData returns for offset 0 is used as the value length.
				int nLen = Packet.getPacketData(mReversalInfo, 0);
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mReversalInfo, 1, nLen);
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	/****************************************** 8.2 IC卡冲正-读写标志 ******************************************/
	private byte[] mReversalFlag = null;
	public int dorw_BankIcCardReversalFlag(boolean rw_flag){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		//1 封包
		byte [] flag = new byte[1];
		if (rw_flag)
			flag[0] = 0x00;//读
		else flag[0] = 0x01;//写
		
		//2 数据通信
		byte[] command = Packet.CompositionPacket(7, 0x01, 8,flag,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mReversalFlag = result_Cmd;
			}
		}
		return result;
	}
	/**
	 * 获取读写标志
	 */
	public String	getrw_BankIcCardReversalFlag(){
		String data = null;
		if(mReversalFlag == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				// The whole data field is returned, as in getUID.
				int nLen = Packet.getDataFieldLength(mReversalFlag);
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mReversalFlag, 0, nLen);
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	/****************************************** 8.3 IC卡脱机PIN信息 *****************************************/
	private byte[] mIcCardDataPwd = null;
	public int doIcCardDataPwd(String Amount,String Transdate,String TransTime){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}else if(null == Amount || Amount.trim().equals("")||!Amount.trim().matches("")){
			return 9985;
		}else if(null == Transdate || Transdate.trim().equals("")||!Transdate.trim().matches("^[0-9]{6}$")){
			return 9985;
		}else if(null == TransTime || TransTime.trim().equals("")||!TransTime.trim().matches("^[0-9]{6}$")){
			return 9985;
		}
		
		//1 数据封包
		String Money = Amount.trim();
		// Normalises the amount to two decimals before the point is removed: .5 becomes 0.5 and
		// then 0.50, 12. becomes 12.00, 12.3 becomes 12.30, and 12 with no point becomes 1200.
		if(Money.lastIndexOf(".")==0){
			Money = "0"+Money;
		}
		if(Money.lastIndexOf(".")==-1 || Money.lastIndexOf(".")==Money.length()-1){
			Money +="00";
		}else if(Money.lastIndexOf(".")==Money.length()-2){
			Money+="0";
		}
		Money = Money.replace(".", "").replaceAll("", "$1");
		
		byte[] m_strBMoney = Money.getBytes();
		// Each six-digit date or time is read as hex and gives three bytes, so the combined
		// date-time length byte is 6.
		byte[] date = util.HexStringToByteArray(Transdate.trim());
		byte[] time = util.HexStringToByteArray(TransTime.trim());

		// Layout: money length, money, date-time length, date, time. With 4 money bytes that is 4
		// + 1 + 1 + 3 + 3 = 12 bytes.
		int nDataLen = m_strBMoney.length+1+1+date.length+time.length;
		byte[] DataEnc = new byte[nDataLen];
		int D0 = m_strBMoney.length;
		DataEnc[0] = (byte) D0;
		System.arraycopy(m_strBMoney, 0, DataEnc, 1, D0);
		DataEnc[1 + D0] = (byte) (date.length+time.length);
		System.arraycopy(date, 0, DataEnc, 1 + D0 + 1, date.length);
		System.arraycopy(time, 0, DataEnc, 1 + D0 + 1 + date.length, time.length);
		
		//2 数据通信
		byte[] command = Packet.CompositionPacket(7, 0x02, 8,DataEnc,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		// Uses a timeout of 80, longer than the other IC commands.
		byte[] result_Cmd = thePOS.SendData(command, 80, new byte[]{},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mIcCardDataPwd = result_Cmd;
			}
		}
		return result;
	}
	
	public String getIcCardDataPwd55(){
		String data = null;
		if(mIcCardDataPwd == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				int nLen = Packet.getPacketData(mIcCardDataPwd, 0);
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mIcCardDataPwd, 1, nLen);
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	
	public String getIcCardDataPwdPin(){
		String data = null;
		if(mIcCardDataPwd == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				int nLen = Packet.getPacketData(mIcCardDataPwd, 0);
				// The PIN length byte follows field 55 at offset nLen + 1, and the PIN starts at
				// nLen + 2.
				int nLenAll = Packet.getPacketData(mIcCardDataPwd, nLen+1);
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mIcCardDataPwd, nLen+2, nLenAll);
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	/****************************************** 8.4 IC卡脚本上送 *********************************************/
	private byte[] mIcCardScript = null;
	public int doBankIcCardScript(String script){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}else if(null == script || script.trim().equals("")||script.length()%2!=0){
			return 9985;
		}
		
		//1 数据通信
		byte[] command = Packet.CompositionPacket(7, 0x03, 8,util.HexStringToByteArray(script),Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mIcCardScript = result_Cmd;
			}
		}
		return result;
	}
	
	public String getBankIcCardScript(){
		String data = null;
		if(mIcCardScript == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				int nLen = Packet.getPacketData(mIcCardScript, 0);
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mIcCardScript, 1, nLen);
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	/****************************************** 8.5 IC脱机卡余额查询 *****************************************/
	private byte[] mIcCardBalance = null;
	public int doBankIcCardBalance(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		byte[] command = Packet.CompositionPacket(7, 0x04, 8,null,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mIcCardBalance = result_Cmd;
			}
		}
		return result;
	}
	
	public String getBankIcCardBalance(){
		String data = null;
		if(mIcCardBalance == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				int nLen = Packet.getPacketData(mIcCardBalance, 0);
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mIcCardBalance, 1, nLen);
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	
	/****************************************** 8.6 IC刷卡测试 *******************************************/
	private byte[] mIcCardNum = null;
	public int doIcCardNum(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		byte[] command = Packet.CompositionPacket(7, 0x05, 8,null,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mIcCardNum = result_Cmd;
			}
		}
		return result;
	}
	
	public String getIcCardNum(){
		String data = null;
		if(mIcCardNum == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				// Here the length is read at data offset 2 and the value starts at offset 3, while
				// getIcCardNumNo55 reads offsets 0 and 1 of the same reply.
				int nLen = Packet.getPacketData(mIcCardNum, 2);
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mIcCardNum, 3, nLen);
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	
	public String getIcCardNumNo55(){
		String data = null;
		if(mIcCardNum == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				int nLen = Packet.getPacketData(mIcCardNum, 0);
				byte[] tagValue = Packet.getSkipHEADEROPCODE(mIcCardNum, 1, nLen);
				data = util.byteArray2Hex(tagValue);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	
	/********************************************************************************************************
	 * 交易加密接口
	 * ********************************************************************************************************
	 */
	public boolean setDesKey(byte[] keyValue) {
		if (null == thePOS) {
			return false;
		}
		// Refused when no channel exists; otherwise Packet.setDesKey's result is returned.
		return Packet.setDesKey(keyValue);
	}
	
	/************************************************9. MAC计算*******************************************************/
	public int getMacData(String macpar){
		if (null == thePOS) {
			return 7684;
		}
		// macpar is converted with hexStringToASCII and then parsed as hex before it is framed.
		String macHex = util.hexStringToASCII(macpar);
		byte[] macbyte = util.HexStringToByteArray(macHex);
		int result = 0;
		int paramlen = 0;
		boolean isParam = false;
		if(macpar != null && macbyte.length > 0){
			paramlen = macbyte.length;
			isParam = true;
		}
		byte[] macpackage = new byte[macbyte.length+2];
		// A two-byte big-endian length goes in front of the body, so a 300-byte body gives 0x01,
		// 0x2C.
		macpackage[0] = (byte)(paramlen/256);
		macpackage[1] = (byte)(paramlen%256);
		if(isParam)
			System.arraycopy(macbyte, 0, macpackage, 2, paramlen);
		byte [] command = Packet.CompositionPacket(2, 10, 8,macpackage,Packet.MAC_CRC_Verify);
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{2, 10},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		if(result == 0){
			// On success, the first data byte is the MAC length, and that many following bytes are
			// stored as hex in mac.
			int length = util.byteArrayToInt(Packet.getSkipHEADEROPCODE(result_Cmd, 0, 1));
			byte[] macBytes = Packet.getSkipHEADEROPCODE(result_Cmd, 1, length);
			mac = util.byteArray2Hex(macBytes);
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}


	/**
	 * Builds tag-length-value entries where the tag is the array index and the length counts the
	 * value plus a trailing 0 byte: a 2-byte value at index 0 becomes tag 0, length 3, the two
	 * bytes, then 0. A null entry gives only its tag and a length of 0. zlength must cover all
	 * entries.
	 */
	private byte[] string2TLV(String[] input, int zlength) {
		byte[] resultByte = new byte[zlength];
		int index = -1;
		for (int i = 0; i < input.length; i++) {
			byte[] dataByte = null;
			if (input[i] != null) {
				try {
					dataByte = input[i].getBytes("");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// index starts at -1 and is incremented before each write, so the first tag lands
				// at position 0.
				index++;
				resultByte[index] = (byte) i;
				index++;
				resultByte[index] = (byte) (dataByte.length + 1);
				index++;
				System.arraycopy(dataByte, 0, resultByte, index, dataByte.length);
				index += dataByte.length;
				resultByte[index] = 0;
			} else {
				index++;
				resultByte[index] = (byte) i;
				index++;
				resultByte[index] = 0;
			}
		}
		return resultByte;
	}
	

	/**
	 * Same encoding as string2TLV, but each entry must be non-null; doPrint ensures this by
	 * replacing nulls first.
	 */
	private byte[] string2TLVAll(String[] input, int zlength) {
		byte[] resultByte = new byte[zlength];
		int index = -1;
		for (int i = 0; i < input.length; i++) {
			byte[] dataByte = null;
			try {
				dataByte = input[i].getBytes("");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			index++;
			resultByte[index] = (byte) i;
			index++;
			resultByte[index] = (byte) (dataByte.length + 1);
			index++;
			System.arraycopy(dataByte, 0, resultByte, index, dataByte.length);
			index += dataByte.length;
			resultByte[index] = 0;
		}
		return resultByte;
	}

	public int doPrint(String[] tlv){
		int result = 7684;
		if(null == thePOS){
        	return result;
        }else if(null == tlv || tlv.length < 33){
        	return 9985;
        }
		int zlength = 0;
		for (int i = 0; i < tlv.length; i++) {
			if (tlv[i] == null) {
				// Null entries are replaced in the caller's own array by four spaces.
				tlv[i] = "    ";
			}
			try {
				byte[] datastring = tlv[i].getBytes("");
				// Each entry adds its byte length plus 3 for tag, length and terminator, which is
				// exactly the size string2TLVAll writes.
				zlength +=  datastring.length + 3;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		byte[] inputdata = string2TLVAll(tlv, zlength);
		// Sent with a timeout of 56 and an empty wait command.
		byte[] command = Packet.CompositionPacket(7, -5, 56, inputdata
				, Packet.MAC_CRC_Verify);
		if (Arrays.equals(command, util.IntToHex(9987))) {
			return util.byteArrayToInt(command);
		}
		byte[] result_Cmd = thePOS.SendData(command, 56, new byte[]{},Packet.CRC_Verify);
		if (result_Cmd.length < Packet.HEADEROPCODE_LEN) {
			result = util.byteArrayToInt(result_Cmd);
		} else {
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	/*******************************************************
	 *         写入回调值并处理回调
	     ***************************************************/
    @SuppressLint("HandlerLeak")
	private void MainThreadLooper() {
        // Handler() with no argument binds to the current thread's Looper, which the constructor
        // has just confirmed exists.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dispatchEvent(msg);
            }
        };
    }

    @SuppressLint("HandlerLeak")
	private class SubThreadLooper extends Thread {
    	@Override
    	public void run() {
    		// prepare must come before the Handler is created so it binds to this thread's Looper;
    		// loop then blocks until Destroy quits it.
    		Looper.prepare();
    		handler = new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				dispatchEvent(msg);
    			}
    		};
    		Looper.loop();
    	}
    }

    private void dispatchEvent(Message msg) {
    	try {
			// Messages that arrive with no listener are dropped.
			if (null == mStatusListener)
				return;
            // what selects the callback: 3073 status, 3074 and 3075 sent and received data, 3076
            // plug state, 3077 local Bluetooth name, 3078 found device, 3079 and 3080 timing. The
            // data and timing callbacks fire only in debug mode. Any other value goes to onStatus,
            // so it must carry an Integer.
            switch (msg.what) {
                case 3073:
                	mStatusListener.onStatus((Integer) msg.obj);
                	break;
                case 3074:
					if (isDebugModes)
						mStatusListener.onSendData((String) msg.obj);
					break;
				case 3075:
					if (isDebugModes)
						mStatusListener.onReceiveData((String) msg.obj);
					break;
                case 3076:
                	mStatusListener.onPlug((Boolean)msg.obj);
                    break;
				case 3077:
					mStatusListener.LocalBTNameChanged((String)msg.obj);
					break;
				case 3078:
					mStatusListener.RemoteBTDevice((DeviceBean)msg.obj);
					break;
				case 3079:
					if (isDebugModes)
						mStatusListener.onConnTimeConsuming((Long)msg.obj);
					break;
				case 3080:
					if (isDebugModes)
						mStatusListener.onCommTimeConsuming((Long)msg.obj);
					break;
                default:
                    mStatusListener.onStatus((Integer) msg.obj);
                    break;
            }
		} catch (Exception e) {
			// An obj of the wrong type for its case throws ClassCastException, which is logged
			// here instead of escaping on the handler's thread.
			L.e("回调发生异常，这种情况只有Event被置空或者obj向下转型错误");
			e.printStackTrace();
		}
    }
    /********************************************************************
     * 初始化配置文件
     *******************************************************************/
    private void AnalysisFile() {
        InputStream is = null;
        try {
        	is = getClass().getResourceAsStream("/assets/QPOS3_0_config.xml");
            // The config is read as a classpath resource. If it is missing or unreadable, the
            // outer catch keeps the field defaults; after a scan with no usable group, get(0)
            // throws and the defaults also stay.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);//设置可以使用命名区域区分
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is, "UTF-8");//设置输入编码
            
            // Only start tags named corporation are examined. One with a non-empty schema becomes
            // a Configuration, and an entry whose numbers fail to parse is skipped by the inner
            // catch.
            for (int eventCode = xpp.getEventType(); eventCode != XmlPullParser.END_DOCUMENT; eventCode = xpp.next()) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        try {
                            String tem = xpp.getName();
                            if ("corporation".equals(tem)) { //如果是corporation 组
                                String tempschema = xpp.getAttributeValue(null, "schema");
                                String tempTidlength = xpp.getAttributeValue(null, "Tidlength");
                                String tempisRandom = xpp.getAttributeValue(null, "isRandom");
                                String tempisTradeCent = xpp.getAttributeValue(null, "isTradeCent");
                                String tempExtraEncoding = xpp.getAttributeValue(null, "ExtraEncoding");
                                String tempPwdlength = xpp.getAttributeValue(null,"");

                                if (null != tempschema && tempschema.trim().length() > 0) {//组别不能为空
                                	
                                	mArrConfiguration.add(new Configuration(tempschema,Integer.valueOf(tempTidlength),
                                			Boolean.valueOf(tempisRandom),Boolean.valueOf(tempisTradeCent),
                                			tempExtraEncoding,Integer.valueOf(tempPwdlength)));
                                }
                            }
                        } catch (Exception e) {
                            // 跳过无法解析的配置项
                        }
                        break;
                }
            }
            //结束扫描，默认使用第一个组别
            setCorporationSchema(mArrConfiguration.get(0).getSchema());
        } catch (Exception e) {
        	// 配置文件不可用时保持默认值
        } finally {
            // The stream is closed whether or not parsing succeeded.
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                	// 忽略关闭异常
                }
            }
        }
    }

    /**
     * 获得组别列表
     */
	public ArrayList<String> getCorporationList() {
		ArrayList<String> tmpArr = new ArrayList<String>();
		// Schemas come back in the order they appear in the config file.
		int num = mArrConfiguration.size();
		for (int i = 0; i < num; i++) {
			tmpArr.add(mArrConfiguration.get(i).getSchema());
		}
		return tmpArr;
	}

    /**
     * 设置当前组别
     */
	public boolean setCorporationSchema(String schema) {
		// Blank input returns false without changing any setting.
		if (null == schema || schema.trim().length() <= 0)
			return false;
		//判断组别是否存在
		int num = mArrConfiguration.size();
		schema=schema.trim();
		for (int i = 0; i < num; i++) {
			// The trimmed name must match exactly. The first match copies all of its settings,
			// including the static Tidlength that getTerminalIDTid uses. With no match, false is
			// returned and the current group is kept.
			if(mArrConfiguration.get(i).getSchema().equals(schema)){
				mSchema.setLength(0);
				mSchema.append(mArrConfiguration.get(i).getSchema());
				Tidlength=mArrConfiguration.get(i).getTidlength();
				isRandom=mArrConfiguration.get(i).isRandom();
				isTradeCent=mArrConfiguration.get(i).isTradeCent();
				Pwdlength=mArrConfiguration.get(i).getPwdlength();
				ExtraEncoding.setLength(0);
				ExtraEncoding.append(mArrConfiguration.get(i).getExtraEncoding());
				
				System.out.println(mSchema.toString()+":"+Tidlength+":"+isRandom+":"
				+isTradeCent+":"+ExtraEncoding.toString()+":"+Pwdlength);
			return true;
				}
			}
		return false;
	}

	/**
	 * 获得当前的组别
	 */
	public String getCorporationSchema() {
		return mSchema.toString();
	}
	
	/****************************************** 写入传输秘钥 **************************************** */
	public int doTransferKey(String transferKey){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}else if(null == transferKey || transferKey.equals("")||transferKey.length()!=32){
			return 9985;
		}
		byte[] param = util.HexStringToByteArray(transferKey);
		byte[] command = Packet.CompositionPacket(136, 9, 8,param,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2 命令发送
		byte[] waitCmd = new byte[]{(byte)0x88, 0x09};
		byte[] result_Cmd = thePOS.SendData(command, 8, waitCmd,Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	/***************************************** 取当前的卡号 *******************************************/
	public int doGetCardNum(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		// Seven-byte payload. Only the first five bytes are set; the last two stay 0.
		byte[] data = new byte[7];
		data[0] = (byte)0xF0;
		data[1] = 0x03;
		data[2] = 0x31;
		data[3] = 0x32;
		data[4] = 0x33;
		
		byte key = (byte)0x88;
	    if(pos_mode == XAUDIOHMODE){
			key = 0x08;
		}
		//2 数据通信		
		byte[] command = Packet.CompositionPacket(2, key, 60,
				data,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}else{
			String sendCmd = util.byteArray2Hex(command);
			System.out.println(sendCmd);
		}
		//3 发送命令
		byte[] result_Cmd = thePOS.SendData(command, 60, new byte[]{2,key},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			// Waits up to 60 for the reply 2, key and, on success, caches it in mCardInfo, which
			// the card getters below read.
			if(result == 0){
				mCardInfo = result_Cmd;
			}
		}
		return result;
	}
	
	/**
	 * Raw reply shared by getCardNum, getPinCipher and the track and IC getters. It is set by
	 * doGetCardNum and doTrade(String), and DestroyMode does not clear it.
	 */
	private byte[] mCardInfo = null;
	
	/**
	 * Returns null rather than the 10001 placeholder when nothing is cached. The length is read at
	 * raw index 9, and the number from raw index 10 is converted from hex with ASCIItoHex.
	 */
	public String getCardNum(){
		if(mCardInfo == null){
			return null;
		}
		int trackNumberLen = Packet.getDateLength(mCardInfo, 9, 1);
		byte[] trackNumber = Packet.getData(mCardInfo, 10, trackNumberLen);
		return util.ASCIItoHex(util.byteArray2Hex(trackNumber));
	}
	/***************************************** 获取终端号和PID *******************************************/
	public int doGetTerminalID(){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		//1 数据封包
		byte[] command = Packet.CompositionPacket(2, 0, 8,null,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2 发送命令
		byte[] result_Cmd = thePOS.SendData(command, 8, new byte[]{2, 0},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
			if(result == 0){
				mTerminalInfo = result_Cmd;
			}
		}
		return result;
	}
	
	public String getTerminalIDTid(){
		String data = null;
		try {
			if(mTerminalInfo == null){
				data = util.byteArray2Hex(util.IntToHex(10001));
			}else{
				// The terminal ID follows the 8-byte PID. Tidlength bytes give 2 × Tidlength hex
				// characters and the first 4 are dropped, so the default Tidlength of 10 yields 16
				// characters.
				data = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTerminalInfo, Pidlength, Tidlength));
				data = data.substring(4);
			}
		} catch (Exception e) {
			data = util.byteArray2Hex(util.IntToHex(10001));
		}
		return data;
	}
	
	public String getTerminalIDPid(){
		String data = null;
		try {
			if(mTerminalInfo == null){
				data = util.byteArray2Hex(util.IntToHex(10001));
			}else{
				// The PID is the first Pidlength (8) data bytes.
				data = util.byteArray2Hex(Packet.getSkipHEADEROPCODE(mTerminalInfo, 0, Pidlength));
			}
		} catch (Exception e) {
			data = util.byteArray2Hex(util.IntToHex(10001));
		}
		return data;
	}
	
	/**
	 * 密钥更换
	 */
	public int changeKey(String MKKey,String PINKey, String MACKey){
		int result = 0;
		if(null == thePOS){
			result = 7684;
			return result;
		}
		// The three keys are concatenated and parsed as hex without length checks; the call uses a
		// timeout of 60 and expects reply 13, 0x0F.
		byte[] data = util.HexStringToByteArray(MKKey + PINKey + MACKey);
		byte[] command = Packet.CompositionPacket(13, 0x0F, 60,data,Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2 发送命令
		byte[] result_Cmd = thePOS.SendData(command, 60, new byte[]{13, 0x0F},Packet.CRC_Verify);
		if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
			result = util.byteArrayToInt(result_Cmd);
		}else{
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}
	
	  /**
	   * One-step trade with a fixed layout: tag 02, amount length, amount, tag 06, date, then the
	   * fixed 0x0102. On success the reply is cached in mCardInfo, and its first data byte sets
	   * pinLength for the card getters.
	   */
	  @SuppressLint("SimpleDateFormat")
	public int doTrade(String amount) {
			int result = 0;
			if (null == thePOS) {
				result = 7684;
				return result;
			}		
			//1、金额长度和金额的ASCII十六进制串
			String amountLenStr = "0"+Integer.toHexString(amount.length());
			String amountAscii = util.StringToAscii(amount);		
			SimpleDateFormat dateFormat=new SimpleDateFormat("");
			String nowdate = dateFormat.format(new Date());		
			StringBuilder paramsStr = new StringBuilder();			
			//构建命令
			//字段 有效性 长度（字节）:1 2-N 1 6 2
			//内容 固定值 02 金额长度 金额 固定值06 交易日期 固定值0x0102
			paramsStr.append("02").append(amountLenStr).append(amountAscii).append("06").append(nowdate).append("0102");			
			byte[] data = util.HexStringToByteArray(paramsStr.toString());		
			byte[] command = Packet.CompositionPacket(2, 0x08, 60,data,Packet.MAC_CRC_Verify);
			
			if(Arrays.equals(command,util.IntToHex(9987))){
				return util.byteArrayToInt(command);
			}
			
			//2 发送命令
			byte[] result_Cmd = thePOS.SendData(command, 60, new byte[]{2, 0x08},Packet.CRC_Verify);
			if(result_Cmd.length<Packet.HEADEROPCODE_LEN){
				result = util.byteArrayToInt(result_Cmd);
			}else{
				result = Packet.getPacketStatus(result_Cmd);
				if(result == 0){
					mCardInfo = result_Cmd;
					// pinLength is the offset base for the getters that follow: the PIN runs from
					// data offset 1, and the track fields come after it.
					pinLength = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, 0, 1);
				}
			}
			
			return result;
			
		}

	public String getPinCipher() {
		String data = null;
		if(mCardInfo == null){
			data = util.byteArray2Hex(util.IntToHex(10001));
		}else{
			try {
				// A zero PIN length means there is no PIN block, reported as null.
				if(pinLength == 0){
					return null;
				}
				byte[] pinCipherByt = Packet.getSkipHEADEROPCODE(mCardInfo, 1, pinLength);
				data = util.byteArray2Hex(pinCipherByt);
			} catch (Exception e) {
				data = util.byteArray2Hex(util.IntToHex(10001));
			}
		}
		return data;
	}
	
	public String[] getCardEncTrackData() {
		String[] data = null;
		if(mCardInfo != null) {
		 	// Magnetic-stripe layout: the track 2 length sits right after the PIN at pinLength +
		 	// 1, then come track 2, a length byte and track 3. A zero track 2 length marks an
		 	// IC-card reply, for which null is returned.
		 	int encTrack2Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1, 1);
		 	if(encTrack2Len == 0)
		 		return null;
		 	data = new String[2];
		 	byte[] encTrack2Byt = Packet.getSkipHEADEROPCODE(mCardInfo, pinLength+1+1, encTrack2Len);
		 	int encTrack3Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, (pinLength+1+1+encTrack2Len), 1);
		 	byte[] encTrack3Byt = Packet.getSkipHEADEROPCODE(mCardInfo, (pinLength+1+1+encTrack2Len)+1, encTrack3Len);
			
			String encTrack2Str = util.byteArray2Hex(encTrack2Byt);
			String encTrack3Str = util.byteArray2Hex(encTrack3Byt);
			
			// A trailing 0 hex digit is dropped from each track, so 1234560 becomes 123456.
			if(!TextUtils.isEmpty(encTrack2Str) && encTrack2Str.endsWith("0"))
				encTrack2Str = encTrack2Str.substring(0, encTrack2Str.length()-1);
			if(!TextUtils.isEmpty(encTrack3Str) && encTrack3Str.endsWith("0"))
				encTrack3Str = encTrack3Str.substring(0, encTrack3Str.length()-1);
			
			data[0] = encTrack2Str;
			data[1] = encTrack3Str;
		}
		return data;
	}
	
	public String getIcCardData55() {
		String data = null;
		if(mCardInfo != null) {
			// IC layout with pinLength 8: the zero track 2 length is at offset 9, a two-byte
			// field-55 length at 11 and 12, and the field-55 data from 13. Magnetic replies give
			// null.
			int encTrack2Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1, 1);
			if (encTrack2Len == 0) {
				int data55Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1+2, 2);
				byte[] data55 = Packet.getSkipHEADEROPCODE(mCardInfo, pinLength+1+2+2, data55Len);
				data = util.byteArray2Hex(data55);
			}
		}
		return data;
	}
	
	/**
	 * Slices the block after field 55: one length byte, then that many bytes. Callers must have
	 * confirmed that mCardInfo is an IC reply.
	 */
	private byte[] getIcCardNoData55() {
		int data55Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1+2, 2);
		int nodata55Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1+2+2+data55Len, 1);
 		return Packet.getSkipHEADEROPCODE(mCardInfo, pinLength+1+2+2+data55Len+1, nodata55Len);
	}
	
	public String getIcCardNumber() {
		byte[] nodata55;
		int cardNumLen;
		byte[] cardNumByt;
		String cardNum = null;
		if(mCardInfo != null) {
		    int encTrack2Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1, 1);
			if (encTrack2Len ==0) {
					nodata55 = getIcCardNoData55();
					// Inside that block the offsets are raw: the card-number length is at index 1
					// and the number starts at index 2. The last hex digit of the number is then
					// cut off.
					cardNumLen = Packet.getDateLength(nodata55, 1, 1);
					cardNumByt = Packet.getData(nodata55, 1+1, cardNumLen);
					cardNum = util.byteArray2Hex(cardNumByt);
					if(cardNum.endsWith(""))
					{
						cardNum = cardNum.substring(0, cardNum.length()-1);
					}
		    }
		}
		return cardNum;
	}
	
	public String getIcCardSerialNum() {
		byte[] nodata55;
		int cardNumLen;
		int serialNumLen;
		byte[] serialNum;
		String serialNumStr = null;
		if(mCardInfo != null) {
		 	int encTrack2Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1, 1);
			if (encTrack2Len ==0) {
					nodata55 = getIcCardNoData55();
					cardNumLen = Packet.getDateLength(nodata55, 1, 1);
					// The serial-number length sits at cardNumLen + 4, two bytes past the end of
					// the number, and a 0 is put in front of the serial's hex.
					serialNumLen = Packet.getDateLength(nodata55, cardNumLen+2+2, 1);
					serialNum = Packet.getData(nodata55, cardNumLen+2+2+1, serialNumLen);
					serialNumStr = "0" + util.byteArray2Hex(serialNum);
		    }
		}
		return serialNumStr;
	}
	
	public String getIcCardEncTrack2Data() {
		byte[] nodata55;
		int cardNumLen;
		int serialNumLen;
		int icEncTrack2Len;
		byte[] icEncTrack2;
		String icEncTrack2Str = null;
		if(mCardInfo != null) {
		 	int encTrack2Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1, 1);
			if (encTrack2Len ==0) {
					nodata55 = getIcCardNoData55();
					cardNumLen = Packet.getDateLength(nodata55, 1, 1);
					serialNumLen = Packet.getDateLength(nodata55, cardNumLen+2+2, 1);
					// The IC track 2 length follows the serial number plus one more byte, at
					// cardNumLen + serialNumLen + 6.
					icEncTrack2Len = Packet.getDateLength(nodata55, cardNumLen+2+2+1+serialNumLen+1, 1);
					icEncTrack2 = Packet.getData(nodata55, cardNumLen+2+2+1+serialNumLen+1+1, icEncTrack2Len);
					icEncTrack2Str = util.byteArray2Hex(icEncTrack2);
		    }
		}
		return icEncTrack2Str;
	}
	
	public String getExpiryDate() {
		int encTrack2Len;
		int data55Len;
		int nodata55Len;
		int expryDateLen;
		byte[] expryDateByt;
		String expryDateStr = null;
		if(mCardInfo == null) {
		    expryDateStr = null;
		} else {
			encTrack2Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1, 1);
			if (encTrack2Len ==0) {
					// The expiry date follows the block after field 55 as a length byte and its
					// bytes. Only the second half of the hex is kept, so 12345678 gives 5678;
					// magnetic replies give 0000.
					data55Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1+2, 2);
					nodata55Len = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1+2+2+data55Len, 1);
					expryDateLen = Packet.getSkipHEADEROPCODEDateLength(mCardInfo, pinLength+1+2+2+data55Len+1+nodata55Len, 1);
					expryDateByt = Packet.getSkipHEADEROPCODE(mCardInfo, pinLength+1+2+2+data55Len+1+nodata55Len+1, expryDateLen);
					expryDateStr = util.byteArray2Hex(expryDateByt);
					expryDateStr = expryDateStr.substring(expryDateStr.length()/2);
		    } else
		    	expryDateStr = "0000";
	    }
		return expryDateStr;
	}
	
	/************************************ 三密钥签到  **********************************************/
	public int doSignIn(String tck, String pinkey, String mackey) {
		int result = 7684;
		if (null == thePOS) {
			result = 7684;
			return result;
		}else if(null == tck || tck.trim().equals("")||tck.length() != 48){
			return 9985;
		}else if(null == pinkey || pinkey.trim().equals("")||pinkey.length() != 48){
			return 9985;
		}else if(null == mackey || mackey.trim().equals("")||mackey.length() != 48){
			return 9985;
		}
		
		//1 封包命令
		byte[] command = Packet.CompositionPacket(13, 15, 8,
				util.HexStringToByteArray(tck.substring(0, 40)+pinkey.substring(0, 40)+mackey.substring(0, 40)),Packet.MAC_CRC_Verify);
		if(Arrays.equals(command,util.IntToHex(9987))){
			return util.byteArrayToInt(command);
		}
		
		//2 命令发送
		byte[] waitCmd = new byte[]{13, 15};
		// Same command and reply pair as the single-string doSignIn.
		byte[] result_Cmd = thePOS.SendData(command, 8, waitCmd,Packet.CRC_Verify);
		if (result_Cmd.length < Packet.HEADEROPCODE_LEN) {
			result = util.byteArrayToInt(result_Cmd);
		} else {
			result = Packet.getPacketStatus(result_Cmd);
		}
		return result;
	}


}

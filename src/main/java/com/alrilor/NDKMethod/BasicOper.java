/*
 * Wraps a native card-reader library: a static block loads the shared libraries, and most members
 * are native declarations that return a status number or a result string. The methods written in
 * Java find a supported USB reader and ask for permission to use it, list serial port paths, and
 * turn pipe-delimited native records into IDCard and HealthCard objects. Those parsers read a
 * record only when it starts with "0000" and otherwise return null. A single static field holds
 * the barcode callback, so the last callback registered gets every message that dc_BardCodeReceive
 * forwards.
 */
package com.alrilor.NDKMethod;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.alrilor.driver.utils.HexDump;
import com.alrilor.driver.utils.SerialPortFinder;
import com.alrilor.entitys.HealthCard;
import com.alrilor.entitys.IDCard;
import com.alrilor.references.DCCallBack;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 基础操作类
 */
public class BasicOper {

	// 条码数据回调
	private static DCCallBack.BarcodeCallBack mBarcodeCallBack;

	static {
		// 加载动态链接库.

		if(Build.VERSION.SDK_INT<=17){
			// On API level 17 and below, two extra libraries are loaded before the main one; newer
			// releases load only the main library. A missing library throws UnsatisfiedLinkError
			// here, and that makes initialization of the whole class fail.
			System.loadLibrary("dcrf32");
			System.loadLibrary("wlt2bmp");
		}

		// This library is loaded on every API level. Because the loading happens in the static
		// initializer, it is done before any native method below can be called.
		System.loadLibrary("dc_mobile_mate");
	}


	/**
	 * # # # # # # # # # # # # # # # # # # # # # # # # # # 身份证操作 Start # # # # #
	 * # # # # # # # # # # # # # # # # # # # #
	 */

	// 接口执行成功
	private final static int SAMAV_RET_NoError = 0x0;

	/**
	 * UsbManager 或权限请求不可用
	 */
	private final static int SAMAV_RET_ReaderNotInitilized = -1;

	/**
	 * 未找到支持的USB读卡器
	 */
	private final static int SAMAV_RET_ThereIsNoReader = -2;


	/**
	 * 读取人员信息.
	 */
	public static native int GZ_ReadPersonInfo(byte[] strReaderInfo, byte[] baName,
                                                byte[] baSex, byte[] baNation, byte[] baBirthday, byte[] baAddress);

	/**
	 * 读取PT信息.
	 */
	public static native int GZ_ReadPTInfo(byte[] strReaderInfo, byte[] baName,
                                            byte[] baSex, byte[] baId);

	/**
	 * 读取卡信息.
	 */
	public static native int GZ_ReadCardInfo(byte[] strReaderInfo, byte[] baName,
                                              byte[] baSex, byte[] baNation, byte[] baBirthday, byte[] baAddress,
                                              byte[] baId);


	/* 申请读卡器usb使用权限 */
	public static int dc_AUSB_ReqPermission(Context context) {
		// usbDevice stays null unless an attached device matches one of the six vendor/product ID
		// pairs below.
		UsbDevice usbDevice = null;
		UsbManager mUsbMgr = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		// The request's outcome is delivered later as a broadcast with this custom action, so a
		// receiver registered for that action learns the user's decision. This method does not
		// wait for that broadcast.
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context,
				0, new Intent("com.alrilor.usb"), 0);
		// Returns -1 when either the USB service or the PendingIntent is null; no device search
		// happens in that case.
		if (mUsbMgr != null && mPermissionIntent != null) {
			// find the specified usb
			HashMap<String, UsbDevice> deviceList = mUsbMgr.getDeviceList();
			// getDeviceList returns a HashMap, so when several supported readers are attached, the
			// one chosen depends on the map's iteration order, not on which was plugged in first.
			Iterator<UsbDevice> iter = deviceList.values().iterator();
			while (iter.hasNext()) {
				UsbDevice tmpDevice = iter.next();
				// 识别产品ID和厂商ID
				if ((tmpDevice.getVendorId() == 0x257B && tmpDevice
						.getProductId() == 0x3011)
                        ||
                        (tmpDevice.getVendorId() == 0x257B && tmpDevice
                                .getProductId() == 0x3012)
                        ||
                        (tmpDevice.getVendorId() == 0x257B && tmpDevice
                                .getProductId() == 0x3010)
                        ||
                        (tmpDevice.getVendorId() == 0x0471 && tmpDevice
                                .getProductId() == 0x7002)
                        ||
                        (tmpDevice.getVendorId() == 0x0471 && tmpDevice
                                .getProductId() == 0x7003)
                        ||
                        (tmpDevice.getVendorId() == 0x0471 && tmpDevice
                                .getProductId() == 0xA112)
						) {
					usbDevice = tmpDevice;
					// The break keeps the first match, and any other supported readers are
					// ignored.
					break;
				}
			}

			// Returns -2 when no attached device matched any pair.
			if (usbDevice == null) {
				return SAMAV_RET_ThereIsNoReader;
			} else {
				// 0 is returned both when permission was already granted and when a request has
				// only just been sent. So 0 does not mean access is granted yet: callers must
				// check hasPermission or wait for the broadcast before using the reader.
				if (!mUsbMgr.hasPermission(usbDevice)) {
					mUsbMgr.requestPermission(usbDevice, mPermissionIntent);
				}
				return SAMAV_RET_NoError;
			}
		} else {
			return SAMAV_RET_ReaderNotInitilized;
		}

	}

	/**
	 * 获取当前设备的串口地址.
	 *
	 * @return 所有的串口地址【字符串数组】.
	 */
	public static String[] dc_getSerialPortPaths() {
		// A new finder is created on every call, and its getAllDevicesPath result is returned
		// directly without being cached in this class.
		SerialPortFinder serialPortFinder = new SerialPortFinder();
		return serialPortFinder.getAllDevicesPath();
	}

	/**
	 * Private; dc_SamAReadCardInfo is its only caller, and it passes type through unchanged.
	 */
	private native static String dc_SamAReadCardInfoString(int type);



	/**
	 * 读取身份证信息（含照片、指纹数据）.
	 *
	 * @return 读取失败时返回 null
	 */

	public static IDCard dc_SamAReadCardInfo(int type) {

		IDCard idCard = null;
		// The native text is a "|"-separated record whose first field is a status. Only a record
		// starting with "0000" is parsed; any other status makes the method return null.
		String text = dc_SamAReadCardInfoString(type);
		String[] ret;
		if (text.startsWith("0000")) {
			// The -1 limit keeps trailing empty fields, so the indices stay fixed when the last
			// fields are empty. For example, "0000|A|" splits into three fields with an empty last
			// one, while the default limit would drop it.
			ret = text.split("\\|", -1);

			idCard = new IDCard();
			// Type 2 fills only extraData, from ret[1]; no name, ID or photo fields are set for
			// that type.
			if (type == 2) {
				idCard.setExtraData(ret[1]);
			} else {
				// For other types, ret[1] selects the layout: "0" needs 13 fields (14 for type 3)
				// and "1" needs 16 (17 for type 3). Any other marker returns an IDCard with
				// nothing set rather than null. A record with too few fields throws
				// ArrayIndexOutOfBoundsException.
				if (ret[1].equals("0")) {
					// 0，表示本国公民
					idCard.setType(0);
					idCard.setName(ret[2]);
					idCard.setSex(ret[3]);
					idCard.setNation(ret[4]);
					idCard.setBirthday(ret[5]);
					idCard.setAddress(ret[6]);
					idCard.setId(ret[7]);
					idCard.setOffice(ret[8]);
					idCard.setStartTime(ret[9]);
					idCard.setEndTime(ret[10]);
					// The photo is kept both as the original hex string and as decoded bytes; the
					// fingerprint is kept only as bytes.
					idCard.setPhotoDataHexStr(ret[11]);
					idCard.setPhotoData(HexDump.hexStringToByteArray(ret[11]));
					idCard.setFingerprintData(HexDump.hexStringToByteArray(ret[12]));
					if (type == 3) {
						idCard.setExtraData(ret[13]);
					}
				} else if (ret[1].equals("1")) {
					// 1，表示外国公民
					idCard.setType(1);
					// In this layout the identity fields take ret[2] to ret[13], which moves the
					// photo and fingerprint hex to ret[14] and ret[15].
					idCard.setForeign_name(ret[2]);
					idCard.setForeign_sex(ret[3]);
					idCard.setForeign_id(ret[4]);
					idCard.setForeign_citizenship(ret[5]);
					idCard.setForeign_chinese_name(ret[6]);
					idCard.setForeign_expire_start_day(ret[7]);
					idCard.setForeign_expire_end_day(ret[8]);
					idCard.setForeign_birth_day(ret[9]);
					idCard.setForeign_version_number(ret[10]);
					idCard.setForeign_department_code(ret[11]);
					idCard.setForeign_type_sign(ret[12]);
					idCard.setForeign_reserved(ret[13]);
					idCard.setPhotoDataHexStr(ret[14]);
					idCard.setPhotoData(HexDump.hexStringToByteArray(ret[14]));
					idCard.setFingerprintData(HexDump.hexStringToByteArray(ret[15]));
					if (type == 3) {
						idCard.setExtraData(ret[16]);
					}
				}
			}
		}

		return idCard;
	}


	/**
	 * Parses the record from dc_get_i_d_raw_string into an IDCard. There is no type marker, so
	 * fields start at ret[1], the type is left unset, no fingerprint is read, and at least 11
	 * fields are needed. Like the other parsers, it returns null unless the record starts with
	 * "0000".
	 */
	public static IDCard dc_get_i_d_raw_info() {

		IDCard idCard = null;
		String text = dc_get_i_d_raw_string();
		String[] ret;
		if (text.startsWith("0000")) {
			ret = text.split("\\|", -1);
			idCard = new IDCard();
			idCard.setName(ret[1]);
			idCard.setSex(ret[2]);
			idCard.setNation(ret[3]);
			idCard.setBirthday(ret[4]);
			idCard.setAddress(ret[5]);
			idCard.setId(ret[6]);
			idCard.setOffice(ret[7]);
			idCard.setStartTime(ret[8]);
			idCard.setEndTime(ret[9]);
			idCard.setPhotoData(HexDump.hexStringToByteArray(ret[10]));
			idCard.setPhotoDataHexStr(ret[10]);
		}

		return idCard;
	}

	/**
	 * # # # # # # # # # # # # # # # # # # # # # # # # # # 身份证操作 End # # # # #
	 * # # # # # # # # # # # # # # # # # # # #
	 */

	// 设置条码数据回调
	public static void dc_SetBarcodeCallback(DCCallBack.BarcodeCallBack mCallBack) {
		// Replaces any earlier callback. Passing null turns forwarding off, because
		// dc_BardCodeReceive skips delivery when the field is null.
		mBarcodeCallBack = mCallBack;
	}

	// 接收条码数据并转发给回调
	public static void dc_BardCodeReceive(byte[] msgSrc) {
		// With no callback registered, the incoming bytes are dropped.
		if (mBarcodeCallBack != null) {
			// The bytes are decoded with the platform default charset, so how non-ASCII barcode
			// content reads depends on that setting.
			String msg = new String(msgSrc);
			mBarcodeCallBack.Receive(msg);
		}
	}


	/**
	 * Unlike most declarations here, dc_open and dc_exit return an int status instead of a result
	 * string.
	 */
	public native static int dc_open(String port, Context context, String userId,
			int baurate);

	public native static int dc_exit();

	public native static int dc_setLanguageEnv(int language);

	public native static String dc_getSdkver();

	public native static String dc_WakeDevice();

	public native static String dc_reset();

	public native static String dc_pro_resetInt_hex();

	public native static String dc_reset_close();

	public native static String dc_halt();

	public native static String dc_pro_halt();

	public native static String dc_card_status();

	public native static String dc_typeab_card_status();

	public native static String dc_card_exist();

	public native static String dc_CheckCard();

	public native static String dc_RfGetCardType();

	public native static String dc_RequestMultiCard();

	public native static String dc_card_hex(int mode);

	public native static String dc_card_n_hex(int mode);

	public native static String dc_card_b_hex();

	public native static String dc_request_b_hex(byte afi, byte mode);

	public native static String dc_attrib(String pupi, int cid);

	public native static String dc_getver();

	public native static String dc_readdevsnr();

	public native static String dc_beep(int beeptime);

	public native static String dc_ctlled(int icdev, int ledstatus);

	public native static String dc_anticoll(int _Mode);

	public native static String dc_anticoll2(int _Mode);

	public native static String dc_select(String snr);

	public native static String dc_select2(String snr);

	public native static String dc_authentication(int mode, int address);

	public native static String dc_pass_key_value(int address);

	public native static String dc_pass_key_value2(int address);

	public native static String dc_load_key_hex(int _Mode, int Snr,
			String _Data);

	public native static String dc_changeb3_hex(int sector, String keyA, byte b0,
			byte b1, byte b2, byte b3, byte bk, String keyB);

	public native static String dc_request(int _Mode);

	public native static String dc_readval(int addr);

	public native static String dc_readval_ml();

	public native static String dc_initval(int addr, int value);

	public native static String dc_initval_ml(int value);

	public native static String dc_increment(int icdev, int value);

	public native static String dc_decrement(int icdev, int value);

	public native static String dc_decrement_ml(int value);

	public native static String dc_transfer(int addr);

	public native static String dc_restore(int addr);

	public native static String dc_readmagcardall(int ms);

	public native static String dc_readmag();

	public native static String dc_startreadmag();

	public native static String dc_stopreadmag();

	public native static String dc_printcharacter(byte[] text);

	public native static String dc_disp_str(String str);

	public native static String dc_lcdclrscrn(int mode);

	public native static String dc_dispinfo(int a, int b, String text);

	public native static String dc_dispinfoSrc(int a, int b, byte[] str);

	public native static String dc_LcdDisplayText(Context context, int x, int y,
			int width, int height, String text);

	public native static String dc_setprint(int width, int hight, int leftinterval,
			int linespace, int imagepixheight, int savemode);

	public native static String dc_printenter(int enterlines);

	public native static String dc_printstatus();

	public native static String dc_checkprint();

	public native static String dc_printOnedimensional(int one_startposition,
			int two_imgheight, int two_imgwidth, byte[] two_imgdata);

	public native static String dc_printPicture(int oneimgwidth, int oneimgheight,
			int Type, int pointx, int pointy, byte[] two_imgdata);

	public native static String dc_cpudown();

	public native static String dc_setcpupara(int mode, int rate, int cpu);

	public native static String dc_cpureset_hex();

	public native static String dc_cpuapdu_hex(String sendlen);

	public native static String dc_setcpu(int mode);

	/**
	 * Supplies the record that dc_get_i_d_raw_info parses. Since it is public, callers can also
	 * get the unparsed text directly.
	 */
	public native static String dc_get_i_d_raw_string();

	public native static String dc_getuid_i_d();

	public native static String dc_getfingerdata();

	public native static String dc_config_card(int mode);

	public native static String dc_ctlbacklight(boolean Value);

	public native static String dc_read_hex(int Address);

	public native static String dc_write_hex(int address, String text);

	public native static String dc_srd_eeprom_hex(int offset, int length);

	public native static String dc_swr_eeprom_hex(int offset, String data);

	public native static String dc_RestDevice();

	public native static String dc_procommandInt_hex(String _Send, int _Mode);

	public native static String dc_pro_commandhex(String _Send, int _Mode);

	public native static String dc_pro_resethex();

	public native static String dc_cpuapduInt_hex(String _Send);

	public native static String dc_pro_commandsource_int(String _Send, int _Mode);

	/**
	 * These two return an int and take arrays for the response length and bytes, because arrays
	 * are the only parameters here through which values can come back to the caller.
	 */
	public native static int cpu_slt_reset(int eReaderPort, int eReaderSlot, int[] iRespondLen,
			byte eRespond[]);

	public native static int cpu_slt_apdu(int eReaderPort, int eReaderSlot, int iCmdLen, byte eCmd[],
			int[] iRespondLen, byte eRespond[]);

	// 4442卡
	public native static String dc_read_4442_hex(int offset, int length);

	public native static String dc_write_4442_hex(int offset, int length, String data);

	public native static String dc_verifypin_4442_hex(String pin);

	public native static String dc_readpin_4442_hex();

	public native static String dc_readpincount_4442();

	public native static String dc_changepin_4442_hex(String pin);

	public native static String dc_readprotect_4442_hex(int offset, int length);

	public native static String dc_writeprotect_4442_hex(int offset, int length, String data);

	// 4428卡
	public native static String dc_read_4428_hex(int offset, int length);

	public native static String dc_write_4428_hex(int offset, int length, String data);

	public native static String dc_verifypin_4428_hex(String pin);

	public native static String dc_readpin_4428_hex();

	public native static String dc_readpincount_4428();

	public native static String dc_changepin_4428_hex(String pin);

	public native static String dc_readprotect_4428_hex(int offset, int length);

	public native static String dc_writeprotect_4428_hex(int offset, int length, String data);

	public native static String dc_down_4442();

	public native static String dc_down_4428();

	public native static String dc_auth_ulc_hex(String _Key);

	public native static String dc_changekey_ulc_hex(String _Key);

	public native static String dc_tripledes_hex(String _Send, int _Mode,
			String _Key);

	public native static String dc_des_hex(String _Send, int _Mode, String _Key);

	/***************************************************************************************/
	/******************************* 自助服务设备相关接口 **********************************/
	/***************************************************************************************/
	// 自助设备配置
	public native static String dc_SelfServiceDeviceConfig(int config);

	public native static String dc_SelfServiceDeviceConfigBack(int sec);

	// 吞卡
	public native static String dc_SelfServiceDeviceCardInject(int distance,
			int between);

	// 出卡
	public native static String dc_SelfServiceDeviceCardEject(int reverse_frond,
			int gate);

	// 移卡
	public native static String dc_SelfServiceDeviceCardMove(int reverse_frond,
			int gate);

	// 查询传感器状态
	public native static String dc_SelfServiceDeviceSensorStatus();

	// 查询卡状态
	public native static String dc_SelfServiceDeviceCardStatus();

	// 检测卡类型
	public native static String dc_SelfServiceDeviceCheckCardType();

	public native static String dc_SelfServiceDeviceConfigPlace(int mode);

	public native static String dc_SelfServiceDeviceConfigFront(int mode);

	// 复位
	public native static String dc_SelfServiceDeviceReset();

	// 获取电量
	public native static String dc_GetBatteryValue();

	// 扫描二维码
	public native static String dc_Scan2DBarcode(int mode);

	// 启动二维码扫描
	public native static String dc_Scan2DBarcodeStart(int mode);

	// 获取扫码数据
	public native static String dc_Scan2DBarcodeGetData();

	// 退出扫码
	public native static String dc_Scan2DBarcodeExit();

	// 语音播放
	public native static String dc_TtsVoicePlay(int voiceId, byte[] voice);

	public native static String dc_Check_4442();

	public native static String dc_Check_4428();

	public native static String dc_Config2DBarcode(int param, int value);

	public native static String dc_ActivateCard(String activate_card_data);

	public native static String dc_ICCardInfo(String reqJson, String appName);

	public native static String dc_TtsVoiceConfig(int mode, int param);

	public native static String dc_SetKbKeyID(int id);

	public native static String dc_InstallKbKey(int mk_index, int sk_index,
			String keyValue);

	public native static String dc_QpbocDebit(String extraData, String pinBuff);

	public native static String dc_PassGet();

	public native static String dc_PassIn(int inputType);

	public native static String dc_PassCancel();

	public native static String dc_GetInputPass(int pin_len);

	public native static String dc_GetEnPass(int pin_len, String cardNo);

	public native static String dc_GetArqc(int pin_len, String username,
			String password);

	// 数据加解密
	public native static String dc_CreatDesData(int keyIndex, int mode, String data);

	public native static String dc_CreatDesDataECB(int keyIndex, int mode, String data);

	public native static String dc_CreatMacDataECB(int keyIndex, int mode, String data);

	public native static String dc_CreatSm4Data(int keyIndex, int mode, String data);

	public native static String dc_CreatSm4DataECB(int keyIndex, int mode, String data);

	// 读取卫生健康卡
	public static HealthCard ReadHealthCard() {

		// Stays null unless the native record starts with "0000".
		HealthCard healthCard = null;

		String text = ReadHealthCardInfo();
		String[] ret;
		if (text.startsWith("0000")){
			// The -1 limit keeps empty trailing fields, so ret[9] keeps its position even when the
			// photo field is empty.
			ret = text.split("\\|", -1);

			healthCard = new HealthCard();

			// Fields are read by fixed position from ret[1] to ret[9], so the record must have at
			// least 10 fields or indexing throws.
			healthCard.setName(ret[1]);
			healthCard.setSex(ret[2]);
			healthCard.setNation(ret[3]);
			healthCard.setBirthday(ret[4]);
			healthCard.setPlaceOfBirth(ret[5]);
			healthCard.setId(ret[6]);
			healthCard.setHealthCardNum(ret[7]);
			healthCard.setRecordNum(ret[8]);
			// A field holding a single space marks a missing photo; in that case photoData is left
			// unset.
			if (!ret[9].equals(" ")){
				healthCard.setPhotoData(HexDump.hexStringToByteArray(ret[9]));
			}


		}

		return healthCard;
	}

	/**
	 * Source of the record that ReadHealthCard parses; being public, it also gives callers the raw
	 * string.
	 */
	public native static String ReadHealthCardInfo();



	// SD_IFD 相关接口
	public native static String SD_IFD_Init();

	public native static String SD_IFD_GetVersion();

	public native static String SD_IFD_ReadSerialNumber();

	public native static String SD_IFD_SetMainKey(int KeyIndex, String KeyValue, String Checkvalue);

	public native static String SD_IFD_PlayVoice(int Voiceid);

	public native static String SD_IFD_LEDDisplay(int PosX, int PosY, String Lednum, int Ledstate);

	public native static String SD_IFD_DrawScreen(String iReturnType);

	public native static String SD_IFD_GetScreenAttribute(int type);

	public native static String SD_IFD_GetPIN();

	public native static String SD_IFD_GetPINPro(int MinLen, int MaxLen);
	
	public native static String SD_IFD_GetEnPIN();
	
	public native static String SD_IFD_GetEnPINPro(int MinLen, int MaxLen, int TimeOut);
	
	public native static String SD_IFD_GetEnPINBlock(int KeyType, int KeyIndex, String Pin, int KeyLen);

	public native static String SD_IFD_SetKeyLength(int iKeyLen);
	
	
	public native static String SD_InstallKey(int KeyIndex, String Key);

	public native static String SD_IFD_ActWorkKey(int KeyType, int KeyIndex);
	
	public native static String SD_IFD_SetWorkKey(int KeyType, int KeyIndex, String Key);

	public native static String SD_IFD_DesCaculate(String SrcData, int DestData);

	public native static String SD_IFD_CreateMac(String Msg);
	
	public native static String SD_IFD_SelecetDes(int DesType);
	
	public native static String SD_IFD_DES(int Command, String Data);
	
	/**
	 * This start, get-data and exit set is separate from dc_Scan2DBarcodeStart,
	 * dc_Scan2DBarcodeGetData and dc_Scan2DBarcodeExit above; nothing in this class links the two
	 * sets.
	 */
	public native static String SD_IFD_Scan2DBarcodeStart(int DesType);
	
	public native static String SD_IFD_Scan2DBarcodeGetData();
	
	public native static String SD_IFD_Scan2DBarcodeExit();

}

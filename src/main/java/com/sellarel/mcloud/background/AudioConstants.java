/*
 * Shared numeric codes for device protocol handling: reply types, status codes for two device
 * kinds, command words, message codes, fixed command frames, blood glucose prompt codes and
 * waveform sampling widths. Every member is a static final value read directly by callers. The
 * class has no methods and no instance state.
 */
package com.sellarel.mcloud.background;

public class AudioConstants {

	//血压计类型
	public static final int BSM_REPLY_TYPE_AFTERSOUND=0xff;
	/**
	 * BSM_REPLY_TYPE_ERROR is the only negative reply type, so it cannot clash with 0xff or the
	 * small positive codes.
	 */
	public static final int BSM_REPLY_TYPE_ERROR=-1;
	public static final int BSM_REPLY_TYPE_RESULT=22;
	public static final int BSM_REPLY_TYPE_ID=1;
	public static final int BSM_REPLY_TYPE_STATUS=21;
	
	//体温计const ushort	
    public static final short  ETM_STATUS0 = 0x0000;//体温计开机,状态为准备测量
    /**
     * Status codes rise in steps of 0x10 and keep their low four bits at zero; for example,
     * ETM_STATUS10 is 10 * 0x10 = 0x00A0.
     */
    public static final short  ETM_STATUS1 = 0x0010;//体温计探头伸出中
    public static final short  ETM_STATUS2 = 0x0020;//体温计探头拉回结束准备测量
    public static final short  ETM_STATUS3 = 0x0030;//体温计，低温报错
    public static final short  ETM_STATUS4 = 0x0040;//体温计，高温报警
    public static final short  ETM_STATUS5 = 0x0050;//体温计测量完整（没有探头伸出，弹出）
    public static final short  ETM_STATUS6 = 0x0060;//测量完毕已自动关机，仅作为通信回应
    public static final short  ETM_STATUS7 = 0x0070;//放耳，进入放体温状态
    public static final short  ETM_STATUS8 = 0x0080;//体温计不在测量状态
    public static final short  ETM_STATUS9 = 0x0090;//固件升级状态，不能开始测量
    public static final short  ETM_STATUS10 = 0x00A0;//开始退出固件升级状态，不能开启测量
    public static final short  ETM_STATUS11 = 0x00B0;//退出组件升级状态成功，可以开启测量
    public static final short  ETM_STATUS12 = 0x00C0;//电量不足状态
    public static final short  ETM_STATUS13 = 0x00D0;//错误状态
    public static final short  ETM_STATUS14 = 0x00E0;//错误状态
    public static final short  ETM_STATUS15 = 0x00F0;//错误状态

    
	// 血氧const ushort
    public static final short BSM_STATUS0 = 0x0000;// 准备搜索状态
    /**
     * These reuse exactly the values 0x0000 to 0x00F0 of the ETM codes above, so a raw status only
     * maps to one meaning once the device type is known.
     */
    public static final short BSM_STATUS1 = 0x0010;// 扫描结束
    public static final short BSM_STATUS2 = 0x0020;// 开始测量
    public static final short BSM_STATUS3 = 0x0030;// 等待10S
    public static final short BSM_STATUS4 = 0x0040;// 测量完整数据
    public static final short BSM_STATUS5 = 0x0050;// 关闭传感器，关机
    public static final short BSM_STATUS6 = 0x0060;// 休眠,不做处理
    public static final short BSM_STATUS7 = 0x0070;// 放耳
    public static final short BSM_STATUS8 = 0x0080;// 取耳
    public static final short BSM_STATUS9 = 0x0090;// 告警 不做处理
    public static final short BSM_STATUS10 = 0x00A0;// 错误
    public static final short BSM_STATUS11 = 0x00B0;// 等待测量
    public static final short BSM_STATUS12 = 0x00C0;// 无手指
    public static final short BSM_STATUS13 = 0x00D0;// 不能量测
    public static final short BSM_STATUS14 = 0x00E0;// 无信号
    public static final short BSM_STATUS15 = 0x00F0;// 信号不稳定
   

    //体温计所基于的协议支持的命令字
    public static final int COMMUNICATE_TYPE_QUERY = 0x01;//查询
    /**
     * The command words are not contiguous: 0x03 has no name here, so a switch over these
     * constants has no case for it.
     */
    public static final int COMMUNICATE_TYPE_START = 0x02;//开始测量
    public static final int COMMUNICATE_TYPE_ADJUST = 0x04;//校准
    public static final int COMMUNICATE_TYPE_REPEAT = 0x05;//复测
    
    //体温计注册地址
    public static final short DEVICE_TYPE_ETM = 4;//体温计
    /**
     * These are plain short numbers, 4 and 5, and are separate from the DeviceType enum values.
     */
    public static final short DEVICE_TYPE_BSM = 5;//血压
    /**
     * Message codes run from 0x47 to 0x50 with gaps at 0x4B, 0x4C and 0x4F. MSG_RECEIVE_DATA and
     * MSG_RECEIVE_DONE are distinct values even though they share a description.
     */
    public static final int MSG_SEND_CMD_OVER = 0x47;//发送完成
    public static final int MSG_RECEIVE_DATA = 0x48;//接收完成
    public static final int MSG_RECEIVE_DONE = 0x49;//接收完成
    
    public static final int MSG_DECODE_ERROR = 0x4A;//解码错误
    public static final int MSG_TOAST = 0x4D;//吐司
    public static final int MSG_DEBUG = 0x4E;//调试
    public static final int MSG_MESSAGE = 0x50;//信息，提示
    
    //体温计血压计测量指令
    public static final int[] ETM_MEASURE_CMD_QUERY_ID ={0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,
	    0x7e,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xab , 0x01,0x31,0xce,0x7e,0x7e};//体温计查询ID；
    /**
     * Frames are stored as int so entries such as 0xaa stay positive. Casting an entry to byte
     * gives the wire value: 0xaa becomes -86 in Java's signed byte. Each frame has 35 entries, and
     * the frames differ only in the two entries before the closing pair of 0x7e.
     */
    public static final int[] ETM_MEASURE_CMD_START  ={0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,
	    0x7e,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xab , 0x01,0x32,0xCD,0x7e,0x7e};//体温计开始测量 ；
    public static final int[] ETM_MEASURE_CMD_ADJUST ={0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,
	    0x7e,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xab , 0x01,0x34,0xCB,0x7e,0x7e};//体温计校准；

    /**
     * BSM_MEASURE_CMD_QUERY_ID and BSM_MEASURE_CMD_START hold the same entries as
     * ETM_MEASURE_CMD_QUERY_ID and ETM_MEASURE_CMD_START, so the frame alone does not tell the two
     * device kinds apart.
     */
    public static final int[] BSM_MEASURE_CMD_QUERY_ID = {0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa
	    ,0xaa,0xaa,0xaa,0xaa,0x7e,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xab,0x01,0x31,0xCE,0x7e,0x7e};//血压计查询ID；
    public static final int[] BSM_MEASURE_CMD_START  = {0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa
	    ,0xaa,0xaa,0xaa,0xaa,0x7e,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xab,0x01,0x32,0xCD,0x7e,0x7e};//血压计开始测量 ；
    /**
     * The repeat frame has no ETM counterpart here, and ETM_MEASURE_CMD_ADJUST has no BSM
     * counterpart.
     */
    public static final int[] BSM_MEASURE_CMD_REPEAT = {0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa
	    ,0xaa,0xaa,0xaa,0xaa,0x7e,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xaa,0xab,0x01,0x35,0xCA,0x7e,0x7e};//血压计复测；

    //-------------------------------------------------------------------------------------------------------------------
    //血糖仪语音提示
    public static final int BLOODGLUCOSE_TEST_STRIP_USED = 0x80;//试纸已使用
    /**
     * Glucose prompt codes also step by 0x10 and overlap the status values numerically; for
     * example, 0x50 equals both ETM_STATUS5 and BSM_STATUS5, so the context decides which meaning
     * applies.
     */
    public static final int BLOODGLUCOSE_TEST_STRIP_REMOVED = 0x90;//请移开血糖试纸避免重复使用
    public static final int BLOODGLUCOSE_AMBIENCE_TEMPERATURE_HIGH = 0x60;//室温过高请至合适环境
    public static final int BLOODGLUCOSE_AMBIENCE_TEMPERATURE_LOW = 0x70;//室温过低请至合适环境
    public static final int BLOODGLUCOSE_LOW_BATTERY = 0xC0;//电量不足请及时更换电池
    public static final int BLOODGLUCOSE_MEASURE_ERROR = 0xB0;//测量错误请核对正确结果
    public static final int BLOODGLUCOSE_LOW_BLOOD_SAMPLE = 0xA0;//血量过低请核对正确结果
    public static final int BLOODGLUCOSE_MEASURE_COMPLETE = 0x50;//测量完毕请使用菜篮子核对结果
    /**
     * ERROR1 to ERROR3 take 0xD0, 0xE0 and 0xF0, the same values as ETM_STATUS13 to ETM_STATUS15,
     * which are also error states.
     */
    public static final int BLOODGLUCOSE_MEASURE_ERROR1 = 0xD0;//测量错误
    public static final int BLOODGLUCOSE_MEASURE_ERROR2 = 0xE0;//测量错误
    public static final int BLOODGLUCOSE_MEASURE_ERROR3 = 0xF0;//测量错误
    
    //*******************以下是心电波形的数据定义*******************
  	public static final int SAMPLES_PER_BIT_16 = 16;
  	
    /**
     * At 16 samples per bit, the short width of 12 is three quarters of one bit, and the long
     * width of 40 spans two and a half bits.
     */
    public static final int SHORT_PULSE_WIDTH_16 = 12;//16行一个位，属于短周期的曲线 
	public static final int LONG_PULSE_WIDTH_16 = 40;//分为32点，属于长周期的曲线 
	
	public static final int SAMPLES_PER_BIT_32 = 32;
	/**
	 * The 32-sample set doubles each 16-sample value (24 = 2 * 12 and 80 = 2 * 40), so the
	 * width-to-bit ratios stay the same.
	 */
	public static final int SHORT_PULSE_WIDTH_32 = 24;//32行一个位，属于短周期的曲线 
	public static final int LONG_PULSE_WIDTH_32 = 80;//分为32点，属于长周期的曲线 
}

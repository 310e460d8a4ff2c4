/*
 * Worker that BFactory creates for the combined blood pressure device type. loadclass must run
 * first so that the factory knows the worker class, its BLE connection and its codes. Framing,
 * parsing, validity checks and timeouts all go to a BloodPressureAllProtocol instance. Each reply
 * from the device is turned into a handler message rather than a follow-up operation.
 */
package com.sellarel.mcloud.background.bloodpressureall;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceRegistration;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.AbstractMeasureWorker;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.DeviceOperation;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.WorkerListener;

import java.util.HashMap;

public class BPALLWorker extends AbstractMeasureWorker {
    private boolean enabled = true;
    private Handler handler = null;
    private BloodPressureAllProtocol protocol = new BloodPressureAllProtocol();

    public BPALLWorker(Handler handler, WorkerListener listener) {
        super(handler,listener);
        this.handler = handler;

    }

    public static void loadclass(){
        DeviceRegistration dregi = new DeviceRegistration();
        dregi.deviceType = DeviceType.BLOOD_PRESSURE_ALL;
        // Main code for this device type; supportedCodes below lists every code this worker
        // answers for.
        dregi.deviceCode = 13;
        // also handles the arm and two-channel blood pressure device codes
        dregi.supportedCodes = new int[]{11, 12, 13, 1};
        dregi.connectionType = BFactory.ConnectionType.BLE;
        dregi.enabled = true;
        dregi.workerClass = BPALLWorker.class;
        // Registration fills in every field before handing the record to the factory, so nothing
        // is registered half set up.
        BFactory.registerMeasureDevice(dregi);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.BLOOD_PRESSURE_ALL;
    }

    @Override
    public byte[] pack(DeviceOperation operation){
        return protocol.pack(operation);
    }

    @Override
    public DeviceOperation onNextOperation(Reply reply) {
        DeviceOperation operation = null;
        boolean isSend = false;
        // With no cases, isSend stays false, so each reply is forwarded and null is returned as
        // the next operation.
        switch(reply.command){
        }
        if(!isSend){
            Message msg = handler.obtainMessage();
            msg.what = 200;
            // Parent type goes in the low bits and device number above bit 16; as an example of
            // the arithmetic, number 3 with parent 1 gives 0x30001.
            msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
                    | BFactory.getDeviceNum(getDeviceType())<<16;
            msg.arg2 = reply.command;
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("status", reply.status);
            // Detail bytes become a String in the platform default charset; a null detail stays
            // null in the map.
            map.put("detail", reply.detail==null?null:new String(reply.detail));
            msg.obj = map;
            // The message is posted with a 100 ms delay rather than handled at once.
            handler.sendMessageDelayed(msg,100);
        }
        return operation;
    }

    @Override
    public Reply[] unpack(int command, byte[] result) {
        return protocol.unpack(command, result);
    }

    @Override
    public boolean isValid(int command,int value) {
        return protocol.isValid(command, value);
    }

    @Override
    public int getExpiration(int command) {
        return protocol.getExpiration(command);
    }

    /**
     * Nothing is prepared before an operation for this device.
     */
    @Override
    public void onPrevOperatrion(HashMap hashmap){
    }
}

/*
 * Worker for the arm blood pressure device, registered with BFactory under code 12 over BLE once
 * loadclass has been called. Packing, unpacking, validity checks and expirations go straight to a
 * BloodPressureArmProtocol instance held per worker. onNextOperation never chains another command:
 * it sends every reply on to the handler as a delayed message of what 200 and returns null.
 */
package com.sellarel.mcloud.background.bloodpressurearm;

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

public class BPAWorker extends AbstractMeasureWorker{
    private Handler handler = null;
    private BloodPressureArmProtocol protocol = new BloodPressureArmProtocol();

    public BPAWorker(Handler hdl, WorkerListener listener){
        super(hdl,listener);
        // The handler is kept here as well as passed up, because onNextOperation posts its
        // messages through it.
        this.handler = hdl;
    }

    public static void loadclass(){
        DeviceRegistration dregi = new DeviceRegistration();
        dregi.deviceType = DeviceType.BLOOD_PRESSURE_ARM;
        dregi.deviceCode = 12;
        // Only code 12 maps to this worker, while the combined worker also lists 12 among its
        // codes.
        dregi.supportedCodes = new int[]{12};
        dregi.connectionType = BFactory.ConnectionType.BLE;
        dregi.enabled = true;
        dregi.workerClass = BPAWorker.class;
        BFactory.registerMeasureDevice(dregi);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.BLOOD_PRESSURE_ARM;
    }

    @Override
    public Reply[] unpack(int command,byte[] result) {
        return protocol.unpack(command,result);
    }


    @Override
    public void onPrevOperatrion(HashMap map) {
    }

    @Override
    public DeviceOperation onNextOperation(Reply reply) {
        DeviceOperation operation = null;
        boolean isSend = false;
        // The switch has no cases, so every reply falls through to the message below.
        switch(reply.command){

        }
        if(!isSend){
            Message msg = handler.obtainMessage();
            msg.what = 200;
            // Low bits hold the parent type, and the device number is shifted 16 bits up into the
            // high half.
            msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
                    | BFactory.getDeviceNum(getDeviceType())<<16;
            msg.arg2 = reply.command;
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("status", reply.status);
            // A null detail is stored as null; otherwise its bytes are decoded with the default
            // charset.
            map.put("detail", reply.detail==null?null:new String(reply.detail));
            msg.obj = map;
            // Receivers get a map with keys status and detail, and arg2 carries the reply command.
            handler.sendMessageDelayed(msg,100);
        }
        return operation;
    }

    @Override
    public int getExpiration(int command) {
        return protocol.getExpiration(command);
    }

    @Override
    public byte[] pack(DeviceOperation operation) {
        return protocol.pack(operation);
    }

    @Override
    public boolean isValid(int command, int value) {
        return protocol.isValid(command, value);
    }
}

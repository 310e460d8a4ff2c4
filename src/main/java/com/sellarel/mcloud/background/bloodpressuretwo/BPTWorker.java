/*
 * Worker for the two-channel blood pressure device, made known to BFactory as code 11 over BLE
 * through loadclass. Its protocol object handles frame building, parsing, validity and timeouts,
 * and the worker only forwards to it. Each reply is posted to the handler 100 ms later as message
 * 200 with the device identity in arg1, the command in arg2 and a status and detail map, and no
 * next operation is ever returned.
 */
package com.sellarel.mcloud.background.bloodpressuretwo;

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

public class BPTWorker extends AbstractMeasureWorker{
    private Handler handler = null;
    private BloodPressureTwoProtocol protocol = new BloodPressureTwoProtocol();

    public BPTWorker(Handler handler, WorkerListener listener) {
        super(handler,listener);
        // Stored so onNextOperation can get messages from it and post them.
        this.handler = handler;

    }
    public static void loadclass(){
        DeviceRegistration dregi = new DeviceRegistration();
        dregi.deviceType = DeviceType.BLOOD_PRESSURE_TWO;
        dregi.deviceCode = 11;
        // This worker answers only for code 11, while the combined worker also lists 11.
        dregi.supportedCodes = new int[]{11};
        dregi.connectionType = BFactory.ConnectionType.BLE;
        dregi.enabled = true;
        dregi.workerClass = BPTWorker.class;
        BFactory.registerMeasureDevice(dregi);
    }
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.BLOOD_PRESSURE_TWO;
    }

    @Override
    public Reply[] unpack(int command,byte[] result) {
        return protocol.unpack(command,result);
    }
    @Override
    public void onPrevOperatrion(HashMap hashmap) {
    }

    @Override
    public DeviceOperation onNextOperation(Reply reply) {
        DeviceOperation operation = null;
        boolean isSend = false;
        switch(reply.command){

            // Only the default branch exists, so isSend keeps its false value for every command.
            default:
                break;
        }
        if(!isSend){
            Message msg = handler.obtainMessage();
            msg.what = 200;
            // The OR puts the parent type in the low bits and the device number shifted left by 16
            // in the high half.
            msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
                    | BFactory.getDeviceNum(getDeviceType())<<16;
            msg.arg2 = reply.command;
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("status", reply.status);
            // Detail is converted with the default charset, and a null detail is passed on as
            // null.
            map.put("detail", reply.detail==null?null:new String(reply.detail));
            msg.obj = map;
            handler.sendMessageDelayed(msg,100);
        }
        // Always null, so no further command follows a reply.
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

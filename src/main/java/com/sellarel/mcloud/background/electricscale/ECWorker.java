/*
 * Worker for the electronic scale, registered with BFactory as code 91 over BLE by loadclass.
 * Unlike the blood pressure workers it sets no supportedCodes list. Every protocol task goes to an
 * ElectricScaleProtocol instance. Replies never lead to another command; each one is passed to the
 * handler as a delayed message 200 carrying the device identity, the reply command and a status
 * and detail map.
 */
package com.sellarel.mcloud.background.electricscale;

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

public class ECWorker extends AbstractMeasureWorker{
    private Handler handler = null;
    private ElectricScaleProtocol protocol = new ElectricScaleProtocol();

    public ECWorker(Handler hdl, WorkerListener listener){
        super(hdl,listener);
        // Kept for onNextOperation, which posts its reply messages through it.
        this.handler = hdl;

    }

    public static void loadclass(){
        DeviceRegistration dregi = new DeviceRegistration();
        dregi.deviceType = DeviceType.ELECTRONIC_SCALE;
        dregi.deviceCode = 91;
        // supportedCodes is left unset here.
        dregi.connectionType = BFactory.ConnectionType.BLE;
        dregi.enabled = true;
        dregi.workerClass = ECWorker.class;
        BFactory.registerMeasureDevice(dregi);
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.ELECTRONIC_SCALE;
    }

    @Override
    public byte[] pack(DeviceOperation operation) {
        return protocol.pack(operation);
    }

    @Override
    public Reply[] unpack(int command, byte[] result) {
        return protocol.unpack(command, result);
    }

    @Override
    public DeviceOperation onNextOperation(Reply reply) {
        DeviceOperation operation = null;
        boolean isSend = false;
        // No case is handled, so every reply goes through the message path.
        switch(reply.command) {

        }
        if(!isSend){
            Message msg = handler.obtainMessage();
            msg.what = 200;
            // Parent type in the low bits OR the device number shifted 16 bits up, so receivers
            // can split the two.
            msg.arg1 = BFactory.getParentType(BFactory.getDeviceNum(getDeviceType()))
                    | BFactory.getDeviceNum(getDeviceType())<<16;
            msg.arg2 = reply.command;
            HashMap<String,Object> map = new HashMap<String,Object>();
            map.put("status", reply.status);
            // Detail is decoded with the default charset, and null stays null.
            map.put("detail", reply.detail==null?null:new String(reply.detail));
            msg.obj = map;
            handler.sendMessageDelayed(msg,100);
        }
        return operation;
    }

    /**
     * Built around this worker when the instance is created, after the protocol field has been
     * set.
     */
    Handler replyHandler = new ElectricScaleHandler(this);        //蓝牙体脂回应

    @Override
    public boolean isValid(int command,int value) {
        return protocol.isValid(command, value);
    }

    @Override
    public int getExpiration(int command) {
        return protocol.getExpiration(command);
    }

    @Override
    public void onPrevOperatrion(HashMap hashmap){

    }
}

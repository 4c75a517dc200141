/*
 * Drives one BLE GATT connection to a single target device and turns queued enable, read and write
 * requests into GATT calls whose results come back through one BluetoothGattCallback. connect()
 * removes any bond, opens a fresh GATT and arms a timeout. If an attempt fails before the link is
 * up, it reopens the GATT after a short delay, a limited number of times. After connecting,
 * service discovery has the subclass fill the characteristic map, and requests find their
 * characteristic there by internal key. Write and descriptor callbacks complete the head task of
 * the shared queue under a lock on the class object, and every callback is also forwarded to the
 * profile listener until release() nulls it.
 */
package com.dravanex.blecenter.opera;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dravanex.blecenter.abstraction.Decoder;
import com.dravanex.blecenter.abstraction.FlowControl;
import com.dravanex.blecenter.abstraction.ProfileListener;
import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.constant.ErrorEnum;
import com.dravanex.blecenter.constant.GattError;
import com.dravanex.blecenter.feature.ComposeTask;
import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.Task;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.feature.request.EnableRequest;
import com.dravanex.blecenter.feature.request.ReadRequest;
import com.dravanex.blecenter.feature.request.WriteRequest;
import com.dravanex.blecenter.model.CharacteristicBean;
import com.dravanex.blecenter.utils.CharacteristicUtils;
import com.dravanex.blecenter.utils.ConvertUtils;
import com.dravanex.blecenter.utils.QNLogger;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * gatt的执行者(核心)
 */
public abstract class BleProfileExecutor extends BaseProfileExecutor {

    /**
     * Receives every GATT event the callback forwards, plus connect-failure and disconnect
     * reports; it is set by initProfileListener and nulled by release, after which all events are
     * dropped.
     */
    protected ProfileListener mProfileListener;

    /**
     * Set by the subclass in initFlowController; release() releases it and then nulls it.
     */
    protected FlowControl<? extends BaseProfileExecutor, ? extends Decoder, ? extends BaseDevice> mFlowController;

    /**
     * 已经发现的特征值以该特征值的internalKey为key
     */
    protected final ConcurrentHashMap<String, CharacteristicBean> mCharacteristicBeanMap = new ConcurrentHashMap<>();

    /**
     * The one live connection: replaced on each connect and reconnect attempt, closed and nulled
     * by release, and checked by every request method, which fails or does nothing when it is
     * null.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Reconnect attempts made for the current connect call; resetConnectStateFlags sets it back to
     * zero, so each connect() starts with a full retry budget.
     */
    private volatile int tryReconnectCount;

    /**
     * The reconnect waiting on mHandler, cancelled with the connect timeout.
     */
    private volatile Runnable reconnectCallback;

    /**
     * Both init hooks run inside this constructor, before any subclass field initializers have
     * run, so subclass implementations cannot rely on their own initialized fields yet.
     */
    protected BleProfileExecutor(Context context, BaseDevice targetBaseDevice) {
        super(context, targetBaseDevice);
        initFlowController();
        initProfileListener();
    }

    /**
     * Hook for the subclass to set mFlowController; it is called once, from the constructor,
     * before initProfileListener.
     */
    protected abstract void initFlowController();

    /**
     * Hook for the subclass to set mProfileListener; it is called once, from the constructor,
     * right after initFlowController.
     */
    protected abstract void initProfileListener();

    /**
     * Called on every onServicesDiscovered, before the listener is told, to fill
     * mCharacteristicBeanMap from the discovered services. The internal keys stored here are the
     * ones that enable, read and write requests look up.
     */
    protected abstract void initCharacteristicBeanMap(BluetoothGatt gatt);

    /**
     * 特征值使能
     */
    public final void enableCharacteristic(SingleTask singleTask) {
        if (null == singleTask) {
            QNLogger.logE(getModuleTag(), "异常的任务调用! enableCharacteristic 传入null");
            return;
        }
        if (!(singleTask instanceof EnableRequest)) {
            QNLogger.logE(getModuleTag(), "异常的任务调用! 传入非EnableRequest对象");
            return;
        }
        EnableRequest enableRequest = (EnableRequest) singleTask;
        String internalKey = enableRequest.getInternalKey();
        try {
            // A true result only means the enable was started, so only failures are answered here;
            // success reaches the request later, through onDescriptorWrite.
            CharacteristicBean bean = this.getCharacteristicBeanByKey(internalKey);
            if (null != bean && null != bean.getBgc()) {
                boolean result = false;
                // Indication wins when the characteristic supports both modes. If it supports
                // neither, result stays false and the request fails with
                // ENABLE_CHARACTERISTIC_FAIL.
                if (bean.supportIndication()) {
                    result = this.enableIndication(bean.getBgc());
                } else if (bean.supportNotify()) {
                    result = this.enableNotification(bean.getBgc());
                }
                if (!result) {
                    QNLogger.logE(getModuleTag(), "使能失败");
                    enableRequest.acceptResponse(TaskResponseCode.ENABLE_CHARACTERISTIC_FAIL);
                }
            } else {
                // An unknown key, or a bean without a characteristic, is answered with
                // DEVICE_CHARACTERISTIC_ABNORMAL rather than an enable failure. One example is a
                // key used before services are discovered.
                QNLogger.logE(getModuleTag(), "异常的任务调用!，enableCharacteristic 找不到对应的特征值");
                enableRequest.acceptResponse(TaskResponseCode.DEVICE_CHARACTERISTIC_ABNORMAL);
            }
        } catch (Exception e) {
            // Any exception while starting the enable becomes ENABLE_CHARACTERISTIC_FAIL, so the
            // request is still answered on this path.
            QNLogger.logE(getModuleTag(), "使能时出现异常: " + e);
            enableRequest.acceptResponse(TaskResponseCode.ENABLE_CHARACTERISTIC_FAIL);
        }

    }

    /**
     * 获取内存中存储的特征值
     */
    public final CharacteristicBean getCharacteristicBeanByKey(String internalKey) {
        // Returns null for an unknown key, including a key looked up before the map is filled or
        // after release clears it.
        return mCharacteristicBeanMap.get(internalKey);
    }

    /**
     * 特征值 使能
     */
    private boolean enableIndication(BluetoothGattCharacteristic indication) {
        // Both enable helpers return false without touching the GATT when there is no connection
        // or no characteristic. Otherwise they return what CharacteristicUtils reports, which
        // enableCharacteristic treats as whether the enable was started.
        if (null == mBluetoothGatt) {
            QNLogger.logE(getModuleTag(), "无法使能 indication,gatt为空");
            return false;
        }
        if (null == indication) {
            QNLogger.logE(getModuleTag(), "无法使能 indication,indication为空");
            return false;
        }
        boolean enableIndicationResult = CharacteristicUtils.enableIndication(mBluetoothGatt, indication);
        QNLogger.logI(getModuleTag(), "使能 " + ConvertUtils.uuidClip(indication.getUuid()) + " indication : " + enableIndicationResult);
        return enableIndicationResult;
    }

    /**
     * 特征值 使能
     */
    private boolean enableNotification(BluetoothGattCharacteristic notification) {
        if (null == mBluetoothGatt) {
            QNLogger.logE(getModuleTag(), "无法使能 notification,gatt为空");
            return false;
        }
        if (null == notification) {
            QNLogger.logE(getModuleTag(), "无法使能 notification,notification为空");
            return false;
        }
        boolean enableNotificationResult = CharacteristicUtils.enableNotification(mBluetoothGatt, notification);
        QNLogger.logI(getModuleTag(), "使能 " + ConvertUtils.uuidClip(notification.getUuid()) + " notification : " + enableNotificationResult);
        return enableNotificationResult;
    }

    /**
     * 释放资源
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void release() {
        // The order matters. The base class and the flow controller are released first. Then the
        // map is cleared and the pending timeout and reconnect are removed from mHandler. Only
        // after that is the GATT closed and are the references dropped, so neither runnable can
        // run against a closed connection.
        super.release();
        if (null != mFlowController) {
            mFlowController.release();
        }
        mCharacteristicBeanMap.clear();
        // 清除重连数
        this.resetConnectStateFlags();
        if (null != mBluetoothGatt) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = null;
        // With the listener null, every later GATT callback skips forwarding, since each one
        // checks it first.
        mProfileListener = null;
        mFlowController = null;
    }

    /**
     * 清除连接状态敏感的标志位
     */
    private void resetConnectStateFlags() {
        // Also cancels any pending connect timeout and reconnect, so a released or restarted
        // executor never reports a stale timeout or opens a stale GATT.
        tryReconnectCount = 0;
        // With isConnected false, a later STATE_DISCONNECTED callback will not call onDisconnected
        // or release again.
        isConnected = false;
        userCallDisconnect = false;
        mHandler.removeCallbacks(connectOverTimeCallback);
        mHandler.removeCallbacks(reconnectCallback);
    }

    /**
     * 建立连接
     */
    @SuppressLint("MissingPermission")
    @Override
    synchronized public void connect() {
        // connect and disconnect both lock on this instance, so they never run at the same time
        // for one executor.
        if (null == mTargetBaseDevice || !mTargetBaseDevice.checkValid()) {
            QNLogger.logE(getModuleTag(), "目标设备不合法或为空");
            return;
        }
        String mac = mTargetBaseDevice.getMac();
        if (null == mac || TextUtils.isEmpty(mac)) {
            QNLogger.logE(getModuleTag(), "mac地址为空");
            return;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
        if (null == device) {
            QNLogger.logE(getModuleTag(), "获取remoteDevice失败: " + mac);
            return;
        }
        // A device that is bonded or bonding is first unbonded through the hidden removeBond
        // method, called by reflection. Any exception is swallowed and removeBondResult stays
        // false; the connect goes ahead either way.
        if (device.getBondState() != BluetoothDevice.BOND_NONE) {
            QNLogger.logI(getModuleTag(), "已绑定，在连接前解绑 " + mac);
            boolean removeBondResult = false;
            try {
                removeBondResult = (boolean) device.getClass().getMethod("removeBond").invoke(device);
            } catch (Exception e) {

            } finally {
                QNLogger.logI(getModuleTag(), "解绑结果: " + removeBondResult);
            }
        }
        QNLogger.logI(getModuleTag(), "Connecting... " + mac);
        // 清除重连数
        this.resetConnectStateFlags();
        // Only one GATT is kept: an earlier one is closed before createGatt replaces it.
        if (null != mBluetoothGatt) {
            QNLogger.logI(getModuleTag(), "Gatt is not null,close firstly");
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        createGatt(device);
        // The timeout is armed only once the GATT exists. It is cancelled by a successful
        // connection, by disconnect while connected, or by resetConnectStateFlags.
        mHandler.postDelayed(connectOverTimeCallback, BleOperator.getBleParamsConfig().getConnectTimeout());
    }

    /**
     * autoConnect is false, so each call makes one direct attempt. From API 26 it asks for LE
     * transport and the 1M PHY, from API 23 for LE transport only, and below that it uses the
     * default transport. Reconnects call this again with the same device.
     */
    @SuppressLint("MissingPermission")
    private void createGatt(BluetoothDevice device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        }
    }

    /**
     * 断开连接
     */
    @SuppressLint("MissingPermission")
    @Override
    synchronized public void disconnect() {
        // When connected, only the link is dropped here, and the STATE_DISCONNECTED callback then
        // reports onDisconnected and calls release. When not connected, for example mid-attempt or
        // from the timeout, release runs at once. In the shown callback, userCallDisconnect is
        // only logged.
        if (isConnected && null != mBluetoothGatt) {
            mHandler.removeCallbacks(connectOverTimeCallback);
            userCallDisconnect = true;
            mBluetoothGatt.disconnect();
        } else {
            release();
        }
    }

    /**
     * 申请更大的MTU
     */
    @SuppressLint("MissingPermission")
    public final void requestMtu(int mtu) {
        // Does nothing without a GATT; the granted MTU arrives through onMtuChanged and goes only
        // to the listener.
        if (null != mBluetoothGatt) {
            mBluetoothGatt.requestMtu(mtu);
        }
    }

    /**
     * 发送完毕后，将期望返回的数据头部及该数据对应的特征值，传入该方法进行校验
     */
    public final void onResponseHead(byte[] receiveData, UUID uuid) {
        // The lock is the class object. It is shared by every executor and by the write and
        // descriptor callbacks, so response checks and write completions never overlap, even
        // across devices.
        synchronized (BleProfileExecutor.class) {
            try {
                // Only the head of the queue is checked, and for a composed task only its first
                // unfinished child; a reply that arrives while any other kind of request is at the
                // head is ignored.
                Task curTask = mTaskQueue.peek();
                if (null != curTask) {
                    if (curTask instanceof ComposeTask) {
                        ComposeTask curComposeTask = (ComposeTask) curTask;
                        SingleTask curSingleTask = curComposeTask.getFirstUndoneChild();
                        if (null != curSingleTask && curSingleTask instanceof WriteRequest) {
                            WriteRequest curWriteRequest = (WriteRequest) curSingleTask;
                            // Every key whose characteristic has this UUID is passed, since one
                            // UUID can sit under more than one internal key; the request compares
                            // its expected reply against that list.
                            curWriteRequest.checkMatchResponse(receiveData, getCharacteristicKeyByUUID(uuid));
                        }
                    } else if (curTask instanceof SingleTask) {
                        if (curTask instanceof WriteRequest) {
                            WriteRequest curWriteRequest = (WriteRequest) curTask;
                            curWriteRequest.checkMatchResponse(receiveData, getCharacteristicKeyByUUID(uuid));
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged with their stack trace and not rethrown, so the caller
                // carries on.
                QNLogger.logE(getModuleTag(), "校验回复头报错: " + e);
                for (StackTraceElement element : e.getStackTrace()) {
                    QNLogger.logE(getModuleTag(), element.toString());
                }
            }
        }
    }

    /**
     * 获取与该uuid对应的所有特征值的internalKey
     */
    private ArrayList<String> getCharacteristicKeyByUUID(UUID uuid) {
        // For example, beans with keys A and B that both hold UUID X give [A, B] for X, and an
        // unknown UUID gives an empty list. Beans without a characteristic are skipped.
        ArrayList<String> keys = new ArrayList<>();
        for (CharacteristicBean bean : mCharacteristicBeanMap.values()) {
            if (null != bean.getBgc() && bean.getBgc().getUuid().equals(uuid)) {
                keys.add(bean.getInternalKey());
            }
        }
        return keys;
    }

    /**
     * 写入特征值
     */
    public final boolean writeCharacteristic(SingleTask singleTask) {
        if (null == singleTask) {
            QNLogger.logE(getModuleTag(), "异常的任务调用! writeCharacteristic 传入null");
            return false;
        }
        if (!(singleTask instanceof WriteRequest)) {
            QNLogger.logE(getModuleTag(), "异常的任务调用! 传入非WriteRequest对象");
            return false;
        }
        WriteRequest writeRequest = (WriteRequest) singleTask;
        String writeInternalKey = writeRequest.getWriteInternalKey();
        byte[] data = writeRequest.getData();
        // This null-GATT path and the missing-bean path below return false without answering the
        // request; only a failed start reported by CharacteristicUtils is answered, with
        // WRITE_CHARACTERISTIC_FAIL.
        if (null == mBluetoothGatt) {
            QNLogger.logE(getModuleTag(), "无法写入数据,gatt为空");
            return false;
        }
        CharacteristicBean characteristicBean = this.getCharacteristicBeanByKey(writeInternalKey);
        if (null != characteristicBean && null != characteristicBean.getBgc()) {
            // A true result means the write was handed on. No-wait requests are finished later in
            // onCharacteristicWrite; other requests are left for onResponseHead to match against
            // the device's reply.
            boolean result = CharacteristicUtils.writeCharacteristic(getModuleTag(), data, mBluetoothGatt, characteristicBean.getBgc());
            if (!result) {
                writeRequest.acceptResponse(TaskResponseCode.WRITE_CHARACTERISTIC_FAIL);
            }
            return result;
        } else {
            QNLogger.logE(getModuleTag(), "无法写入数据,writeBgc为空,writeInternalKey: " + writeInternalKey);
            return false;
        }
    }

    /**
     * 读特征值
     */
    public final boolean readCharacteristic(SingleTask singleTask) {
        if (null == singleTask) {
            QNLogger.logE(getModuleTag(), "异常的任务调用! readCharacteristic 传入null");
            return false;
        }
        if (!(singleTask instanceof ReadRequest)) {
            QNLogger.logE(getModuleTag(), "异常的任务调用! 传入非ReadRequest对象");
            return false;
        }
        ReadRequest readRequest = (ReadRequest) singleTask;
        String internalKey = readRequest.getInternalKey();

        if (null == mBluetoothGatt) {
            QNLogger.logE(getModuleTag(), "无法读取数据,gatt为空");
            return false;
        }
        CharacteristicBean characteristicBean = this.getCharacteristicBeanByKey(internalKey);
        if (null != characteristicBean && null != characteristicBean.getBgc()) {
            boolean result = CharacteristicUtils.readCharacteristic(getModuleTag(), mBluetoothGatt, characteristicBean.getBgc());
            // The read request is answered as soon as the read is started, with SUCCESS or
            // READ_CHARACTERISTIC_FAIL. The value itself arrives in onCharacteristicRead and goes
            // only to the listener.
            readRequest.acceptResponse(result ? TaskResponseCode.SUCCESS : TaskResponseCode.READ_CHARACTERISTIC_FAIL);
            return result;
        } else {
            QNLogger.logE(getModuleTag(), "无法读取数据,readBgc为空,internalKey: " + internalKey);
            return false;
        }
    }

    /**
     * 在开始连接后的设定时间没有完成连接，证明连接超时
     */
    private final Runnable connectOverTimeCallback = new Runnable() {
        // Runs on mHandler when no connection came up within the configured timeout. It reports
        // onConnectFail, then calls disconnect, which goes straight to release because isConnected
        // is still false; that closes the GATT and removes any pending reconnect.
        @Override
        public void run() {
            QNLogger.logE(getModuleTag(), ErrorEnum.ConnectOverTime.toLog());
            if (null != mProfileListener) {
                mProfileListener.onConnectFail(mTargetBaseDevice);
            }
            disconnect();
        }
    };

    /**
     * gatt 回调
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // A successful connect cancels the timeout, marks the link up and tells the listener, then
        // starts service discovery, whose result arrives in onServicesDiscovered.
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            QNLogger.logI(getModuleTag(), "onConnectionStateChange ===> status:" + status + " newState:" + newState);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mHandler.removeCallbacks(connectOverTimeCallback);
                // 更改标记为 已连接
                isConnected = true;
                QNLogger.logI(getModuleTag(), "Connected " + mBluetoothGatt.getDevice().getAddress());
                if (null != mProfileListener) {
                    mProfileListener.onConnected(gatt, mTargetBaseDevice);
                }
                // 开始发现服务
                if (null != gatt) {
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                QNLogger.logI(getModuleTag(), "Disconnected");
                QNLogger.logI(getModuleTag(), "Called disconnect by user: " + userCallDisconnect);
                // Retry trace: the first failure sees count 0, posts a reconnect and raises the
                // count to 1. Failures at counts 1 and 2 retry the same way. The fourth failure
                // sees 3 > 2 and reports onConnectFail, so one connect call makes at most four
                // attempts unless the timeout fires first.
                boolean overCount = tryReconnectCount > 2;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    QNLogger.logE(getModuleTag(), "Error: (0x" + Integer.toHexString(status) + "): " + GattError.parseConnectionError(status));
                    // Retries and the final failure happen only while a listener is set and the
                    // link was never up; a drop after connecting goes to the isConnected branch
                    // below instead.
                    if (null != mProfileListener && !isConnected) {
                        if (overCount) {
                            mProfileListener.onConnectFail(mTargetBaseDevice);
                            // Ends this connect call as the timeout does, so it is reported once.
                            disconnect();
                        } else if (null != mBluetoothGatt) {
                            // 重连
                            mBluetoothGatt.close();
                            // The failed GATT is closed and dropped before the next one is made,
                            // so at most one is open.
                            mBluetoothGatt = null;
                            QNLogger.logI(getModuleTag(), "Now retry count " + tryReconnectCount);
                            tryReconnectCount++;
                            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mTargetBaseDevice.getMac());
                            // The new attempt runs 200 ms later on mHandler through createGatt,
                            // which does not re-arm the timeout, so the first timeout still bounds
                            // all retries. The runnable is kept in reconnectCallback so that
                            // resetConnectStateFlags can cancel it.
                            mHandler.postDelayed(reconnectCallback = new Runnable() {
                                @Override
                                public void run() {
                                    createGatt(device);
                                }
                            }, 200);
                        }

                    }
                }
                // Reached for any disconnect after a successful connect, whether disconnect()
                // asked for it or the device dropped the link. The listener hears onDisconnected,
                // and release then closes the GATT and resets the flags.
                if (isConnected) {
                    if (null != mProfileListener) {
                        mProfileListener.onDisconnected(mTargetBaseDevice);
                    }
                    release();
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // The map is filled before the listener is told, so listener code can already look up
            // characteristics by key; this runs whatever the status.
            initCharacteristicBeanMap(gatt);
            if (null != mProfileListener) {
                mProfileListener.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // Read values are only forwarded; the ReadRequest was already answered when the read
            // was started.
            if (null != mProfileListener) {
                mProfileListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            UUID uuid = characteristic.getUuid();
            QNLogger.logD(getModuleTag(), "onCharacteristicWrite status: " + status);
            QNLogger.logD(getModuleTag(), "onCharacteristicWrite belongs to: " + uuid);
            // Same class-wide lock as onResponseHead, so a write completion and a reply check for
            // the same request cannot overlap.
            synchronized (BleProfileExecutor.class) {
                try {
                    Task curTask = mTaskQueue.peek();
                    if (null != curTask) {
                        if (curTask instanceof ComposeTask) {
                            ComposeTask curComposeTask = (ComposeTask) curTask;
                            SingleTask curSingleTask = curComposeTask.getFirstUndoneChild();
                            if (null != curSingleTask && curSingleTask instanceof WriteRequest) {
                                WriteRequest curWriteRequest = (WriteRequest) curSingleTask;
                                // onWritten is called only on success. A no-wait request is
                                // finished right here with SUCCESS or WRITE_CHARACTERISTIC_FAIL,
                                // while any other write request stays open for onResponseHead.
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    curWriteRequest.onWritten();
                                }
                                if (curWriteRequest.isNoWait()) {
                                    if (status == BluetoothGatt.GATT_SUCCESS) {
                                        curWriteRequest.acceptResponse(TaskResponseCode.SUCCESS);
                                    } else {
                                        curWriteRequest.acceptResponse(TaskResponseCode.WRITE_CHARACTERISTIC_FAIL);
                                    }
                                }
                            }
                        } else if (curTask instanceof SingleTask) {
                            if (curTask instanceof WriteRequest) {
                                WriteRequest curWriteRequest = (WriteRequest) curTask;
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    curWriteRequest.onWritten();
                                }
                                if (curWriteRequest.isNoWait()) {
                                    if (status == BluetoothGatt.GATT_SUCCESS) {
                                        curWriteRequest.acceptResponse(TaskResponseCode.SUCCESS);
                                    } else {
                                        curWriteRequest.acceptResponse(TaskResponseCode.WRITE_CHARACTERISTIC_FAIL);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    QNLogger.logE(getModuleTag(), "校验写入特征值结果报错: " + e);
                    for (StackTraceElement element : e.getStackTrace()) {
                        QNLogger.logE(getModuleTag(), element.toString());
                    }
                }
            }

            // The listener is told after the lock is released, whatever the task handling did or
            // threw.
            if (null != mProfileListener) {
                mProfileListener.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (null != mProfileListener) {
                mProfileListener.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if (null != mProfileListener) {
                mProfileListener.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // The characteristic UUID is only logged; the head EnableRequest is answered without
            // checking that this descriptor belongs to it.
            UUID uuid = descriptor.getCharacteristic().getUuid();
            QNLogger.logD(getModuleTag(), "onDescriptorWrite status: " + status);
            QNLogger.logD(getModuleTag(), "onDescriptorWrite belongs to: " + uuid);
            synchronized (BleProfileExecutor.class) {
                try {
                    Task curTask = mTaskQueue.peek();
                    if (null != curTask) {
                        if (curTask instanceof ComposeTask) {
                            ComposeTask curComposeTask = (ComposeTask) curTask;
                            SingleTask curSingleTask = curComposeTask.getFirstUndoneChild();
                            // Only an EnableRequest at the head, or as the composed task's first
                            // unfinished child, is answered: SUCCESS on GATT_SUCCESS, otherwise
                            // ENABLE_CHARACTERISTIC_FAIL.
                            if (null != curSingleTask && curSingleTask instanceof EnableRequest) {
                                EnableRequest curEnableRequest = (EnableRequest) curSingleTask;
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    curEnableRequest.acceptResponse(TaskResponseCode.SUCCESS);
                                } else {
                                    QNLogger.logE(getModuleTag(), "写入操作符失败 断开");
                                    curEnableRequest.acceptResponse(TaskResponseCode.ENABLE_CHARACTERISTIC_FAIL);
                                }
                            }
                        } else if (curTask instanceof SingleTask) {
                            if (curTask instanceof EnableRequest) {
                                EnableRequest curEnableRequest = (EnableRequest) curTask;
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    curEnableRequest.acceptResponse(TaskResponseCode.SUCCESS);
                                } else {
                                    QNLogger.logE(getModuleTag(), "写入操作符失败 断开");
                                    curEnableRequest.acceptResponse(TaskResponseCode.ENABLE_CHARACTERISTIC_FAIL);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    QNLogger.logE(getModuleTag(), "校验使能结果报错: " + e);
                    for (StackTraceElement element : e.getStackTrace()) {
                        QNLogger.logE(getModuleTag(), element.toString());
                    }
                }
            }

            if (null != mProfileListener) {
                mProfileListener.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            // Reliable-write completion touches no queued task and is only forwarded.
            if (null != mProfileListener) {
                mProfileListener.onReliableWriteCompleted(gatt, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // RSSI readings are only forwarded; nothing here starts an RSSI read.
            if (null != mProfileListener) {
                mProfileListener.onReadRemoteRssi(gatt, rssi, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // The MTU granted after requestMtu is reported only here, to the listener; this class
            // keeps no copy of it.
            if (null != mProfileListener) {
                mProfileListener.onMtuChanged(gatt, mtu, status);
            }
        }

        @Override
        public void onServiceChanged(@NonNull BluetoothGatt gatt) {
            super.onServiceChanged(gatt);
            // Only forwarded: the characteristic map is not rebuilt here, only in
            // onServicesDiscovered.
            if (null != mProfileListener) {
                mProfileListener.onServiceChanged(gatt);
            }
        }
    };


}

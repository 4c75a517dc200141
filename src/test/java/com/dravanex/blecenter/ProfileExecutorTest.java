/*
 * Drives a BleProfileExecutor subclass end to end against Robolectric's Bluetooth shadows:
 * connecting, service discovery, retries after failure, the connect timeout, disconnect and
 * release, and queued enable, write, read, composed and repeating requests. ScaleExecutor maps
 * three characteristics of one service by key. RecordingListener records callbacks and feeds each
 * notification back into the executor's onResponseHead, which is how replies reach waiting
 * requests. Timers are driven by idling the main looper, while queued tasks finish on another
 * thread and are awaited by polling.
 */
package com.dravanex.blecenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.dravanex.blecenter.abstraction.Decoder;
import com.dravanex.blecenter.abstraction.FlowControl;
import com.dravanex.blecenter.abstraction.ProfileListener;
import com.dravanex.blecenter.base.BaseDevice;
import com.dravanex.blecenter.base.LibraryDeviceType;
import com.dravanex.blecenter.constant.GattDescriptor;
import com.dravanex.blecenter.feature.ComposeTask;
import com.dravanex.blecenter.feature.SingleTask;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.feature.request.EnableRequest;
import com.dravanex.blecenter.feature.request.ReadRequest;
import com.dravanex.blecenter.feature.request.WriteRequest;
import com.dravanex.blecenter.model.CharacteristicBean;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.blecenter.opera.BleProfileExecutor;
import com.dravanex.blecenter.utils.ConvertUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * A caller's executor, device, listener and flow control, with Robolectric's Bluetooth shadows
 * as the remote device.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileExecutorTest {

    /**
     * Short ids 0xFFE0 to 0xFFE3 on the Bluetooth base UUID; scaleService builds one service with
     * the last three as its characteristics.
     */
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");

    /**
     * The fields are set directly; the first test passes an empty internalModel to get a device
     * that connect refuses.
     */
    static class ScaleDevice extends BaseDevice {
        ScaleDevice(String mac, String internalModel) {
            this.bluetoothName = "QN-Scale";
            this.mac = mac;
            this.internalModel = internalModel;
            this.libDeviceType = LibraryDeviceType.NORMAL_SCALE;
        }
    }

    /**
     * attach gives the flow its executor and a decoder with no overrides. decode ignores its
     * argument, so the last test can pass null; two decodes still give a single notice until the
     * executor is released.
     */
    static class ScaleFlow extends FlowControl<ScaleExecutor, Decoder, ScaleDevice> {
        ScaleFlow(ScaleExecutor executor) {
            attach(executor);
        }

        /**
         * The last test calls this again after a release to reattach the flow.
         */
        void attach(ScaleExecutor executor) {
            mProfileExecutor = executor;
            mDecoder = new Decoder() {
            };
        }

        @Override
        public void decode(BluetoothGattCharacteristic characteristic) {
            // Each decode asks for a SUCCESS notice, and ScaleExecutor counts the ones that get
            // through.
            noticeAllowInteract(TaskResponseCode.SUCCESS);
        }
    }

    /**
     * The counters stand in for a manager and for interaction: the overrides below only count, so
     * the tests can see when a release or an allow-interact notice happened.
     */
    static class ScaleExecutor extends BleProfileExecutor {
        final AtomicInteger releases = new AtomicInteger();
        final AtomicInteger allowNotices = new AtomicInteger();

        ScaleExecutor(Context context, BaseDevice device, ProfileListener listener) {
            super(context, device);
            mProfileListener = listener;
        }

        ScaleFlow flow() {
            return (ScaleFlow) mFlowController;
        }

        /**
         * flow() casts this field back, so the controller installed here must stay a ScaleFlow.
         */
        @Override
        protected void initFlowController() {
            mFlowController = new ScaleFlow(this);
        }

        @Override
        protected void initProfileListener() {
        }

        /**
         * Maps keys "notify", "write" and "read" to the service's characteristics, and tasks look
         * them up by these keys; an unmapped key such as "unknown" is what makes an enable fail
         * with DEVICE_CHARACTERISTIC_ABNORMAL. With no such service the map stays empty.
         */
        @Override
        protected void initCharacteristicBeanMap(BluetoothGatt gatt) {
            BluetoothGattService service = gatt.getService(SERVICE);
            if (null == service) {
                return;
            }
            mCharacteristicBeanMap.put("notify", new CharacteristicBean(CharacteristicBean.Mode.NOTIFY.value(), "notify", service.getCharacteristic(NOTIFY)));
            mCharacteristicBeanMap.put("write", new CharacteristicBean(CharacteristicBean.Mode.WRITE.value(), "write", service.getCharacteristic(WRITE)));
            mCharacteristicBeanMap.put("read", new CharacteristicBean(CharacteristicBean.Mode.READ.value(), "read", service.getCharacteristic(READ)));
        }

        /**
         * Counts releases instead of removing anything, which lets the timeout and disconnect
         * tests check exactly when the executor let go.
         */
        @Override
        protected void removeSelfFromManager() {
            releases.incrementAndGet();
        }

        @Override
        public void noticeAllowInteract(TaskResponseCode comFrom) {
            allowNotices.incrementAndGet();
        }

        @Override
        public String getModuleTag() {
            return "scale";
        }
    }

    /**
     * Records the events it hears, and hands each notification to the executor as a caller does.
     */
    static class RecordingListener implements ProfileListener {
        /**
         * A copy-on-write list, so events added by callbacks and by queued tasks can be read
         * safely from the test thread.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Set by executor(mac); onCharacteristicChanged uses it directly, so it must point at the
         * current executor before any notification arrives.
         */
        volatile BleProfileExecutor executor;

        @Override
        public void onConnected(BluetoothGatt gatt, BaseDevice baseDevice) {
            events.add("connected");
        }

        @Override
        public void onDisconnected(BaseDevice baseDevice) {
            events.add("disconnected");
        }

        @Override
        public void onConnectFail(BaseDevice baseDevice) {
            events.add("connectFail");
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            events.add("servicesDiscovered");
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            events.add("read");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            events.add("write");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Passes the value and UUID to the executor, which matches them against a waiting
            // request.
            executor.onResponseHead(characteristic.getValue(), characteristic.getUuid());
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }

        @Override
        public void onServiceChanged(BluetoothGatt gatt) {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One listener per test instance, shared by every executor a test creates, so events from
     * several executors land in the same list.
     */
    private final RecordingListener listener = new RecordingListener();

    private BluetoothDevice device(String mac) {
        return app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(mac);
    }

    /**
     * Each connect and each retry leaves a new gatt on the shadow device, and the last one is the
     * current one.
     */
    private BluetoothGatt latestGatt(String mac) {
        List<BluetoothGatt> gatts = shadowOf(device(mac)).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    /**
     * Points the listener at the new executor; model "02030106" gives a device that connect
     * accepts.
     */
    private ScaleExecutor executor(String mac) {
        ScaleExecutor executor = new ScaleExecutor(app, new ScaleDevice(mac, "02030106"), listener);
        listener.executor = executor;
        return executor;
    }

    /**
     * The read characteristic holds 0x05, so a read has a known value to return, and the notify
     * characteristic gets a configuration descriptor that enable can write.
     */
    private static BluetoothGattService scaleService() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION.getUUID(),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        read.setValue(new byte[]{0x05});
        service.addCharacteristic(read);
        return service;
    }

    /**
     * Connects and discovers the scale service, as the device's first replies would.
     */
    private ScaleExecutor connected(String mac) {
        ScaleExecutor executor = executor(mac);
        executor.connect();
        // The service goes onto the gatt that connect just opened before the connection is
        // reported, so the discovery that follows finds it.
        shadowOf(latestGatt(mac)).addDiscoverableService(scaleService());
        shadowOf(device(mac)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return executor;
    }

    private void disconnect(ScaleExecutor executor, String mac) {
        // executor.disconnect only requests the disconnect; the shadow's disconnected report then
        // brings the listener callback and the release, as disconnectReportsThenReleases shows.
        executor.disconnect();
        shadowOf(device(mac)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * The queue's worker runs tasks on a pool thread.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test instead of hanging if the condition never holds within five seconds.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    private static void notifyReply(BluetoothGatt gatt, byte... value) {
        // Sets the value and calls the gatt callback directly, the way a notification from the
        // device would arrive.
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        notify.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    @Test
    public void connectOpensGattThenDiscoversServices() {
        // With an empty internalModel, connect opens no gatt at all.
        ScaleExecutor invalid = new ScaleExecutor(app, new ScaleDevice("AA:BB:CC:00:00:01", ""), listener);
        invalid.connect();
        assertTrue(shadowOf(device("AA:BB:CC:00:00:01")).getBluetoothGatts().isEmpty());
        invalid.disconnect();

        ScaleExecutor executor = connected("AA:BB:CC:00:00:02");
        assertEquals(Arrays.asList("connected", "servicesDiscovered"), listener.events);
        assertTrue(executor.isConnected);
        disconnect(executor, "AA:BB:CC:00:00:02");
    }

    @Test
    public void connectFailureRetriesThreeTimesThenFails() {
        String mac = "AA:BB:CC:00:00:03";
        ScaleExecutor executor = executor(mac);
        executor.connect();
        for (int retry = 1; retry <= 3; retry++) {
            BluetoothGatt gatt = latestGatt(mac);
            // Status 0x85 with a disconnected state is a failed connect. Each failure here leads
            // to a retry that opens a new gatt within 200 ms of looper time, and the listener
            // hears nothing yet.
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0x85, BluetoothProfile.STATE_DISCONNECTED);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(retry + 1, shadowOf(device(mac)).getBluetoothGatts().size());
            assertTrue(listener.events.isEmpty());
        }
        BluetoothGatt gatt = latestGatt(mac);
        // The fourth failure, after three retries, is reported once as connectFail, leaving four
        // gatts in all.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0x85, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(Arrays.asList("connectFail"), listener.events);
        assertEquals(4, shadowOf(device(mac)).getBluetoothGatts().size());
        // The failure ends the connect call, so its timeout reports nothing more.
        assertTrue(shadowOf(gatt).isClosed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
        assertEquals(Arrays.asList("connectFail"), listener.events);

        // A disconnect while a retry waits cancels the retry.
        String waiting = "AA:BB:CC:00:00:0D";
        ScaleExecutor retrying = executor(waiting);
        retrying.connect();
        gatt = latestGatt(waiting);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0x85, BluetoothProfile.STATE_DISCONNECTED);
        retrying.disconnect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, shadowOf(device(waiting)).getBluetoothGatts().size());
    }

    @Test
    public void connectTimeoutFailsAndReleases() {
        // With a 5000 ms timeout, nothing is released at 4999 ms; one millisecond more reports
        // connectFail, releases once and closes the gatt.
        BleOperator.getBleParamsConfig().setConnectTimeout(5000);
        ScaleExecutor executor = executor("AA:BB:CC:00:00:04");
        executor.connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertEquals(0, executor.releases.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("connectFail"), listener.events);
        assertEquals(1, executor.releases.get());
        assertTrue(shadowOf(latestGatt("AA:BB:CC:00:00:04")).isClosed());
    }

    @Test
    public void disconnectReportsThenReleases() {
        ScaleExecutor executor = connected("AA:BB:CC:00:00:05");
        executor.disconnect();
        // disconnect alone does not release; the release waits for the disconnected state.
        assertEquals(0, executor.releases.get());
        shadowOf(device("AA:BB:CC:00:00:05")).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("disconnected", listener.events.get(listener.events.size() - 1));
        assertEquals(1, executor.releases.get());

        ScaleExecutor notConnected = executor("AA:BB:CC:00:00:06");
        // Never connected, so disconnect releases at once with nothing to wait for.
        notConnected.disconnect();
        assertEquals(1, notConnected.releases.get());
    }

    @Test
    public void enableWritesClientConfigurationOrFails() throws InterruptedException {
        String mac = "AA:BB:CC:00:00:07";
        ScaleExecutor executor = connected(mac);
        AtomicReference<TaskResponseCode> notify = new AtomicReference<>();
        AtomicReference<TaskResponseCode> noProperty = new AtomicReference<>();
        AtomicReference<TaskResponseCode> unknown = new AtomicReference<>();
        // Three enables run in turn: the notify characteristic succeeds and writes
        // ENABLE_NOTIFICATION_VALUE to its descriptor, the write-only one fails with
        // ENABLE_CHARACTERISTIC_FAIL, and the unmapped key gives DEVICE_CHARACTERISTIC_ABNORMAL.
        executor.addTask(EnableRequest.buildEnableRequest("notify", executor::enableCharacteristic, notify::set));
        executor.addTask(EnableRequest.buildEnableRequest("write", executor::enableCharacteristic, noProperty::set));
        executor.addTask(EnableRequest.buildEnableRequest("unknown", executor::enableCharacteristic, unknown::set));
        // Waiting only for the last callback relies on the queue finishing its tasks in order.
        await(() -> null != unknown.get());
        assertEquals(TaskResponseCode.SUCCESS, notify.get());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(latestGatt(mac)).getLatestWrittenBytes());
        assertEquals(TaskResponseCode.ENABLE_CHARACTERISTIC_FAIL, noProperty.get());
        assertEquals(TaskResponseCode.DEVICE_CHARACTERISTIC_ABNORMAL, unknown.get());
        disconnect(executor, mac);
    }

    @Test
    public void writeCompletesOnWriteOrOnMatchingReply() throws InterruptedException {
        String mac = "AA:BB:CC:00:00:08";
        ScaleExecutor executor = connected(mac);
        BluetoothGatt gatt = latestGatt(mac);
        AtomicReference<TaskResponseCode> noWait = new AtomicReference<>();
        byte[] command = {0x10, 0x01};
        // A plain write in a compose task succeeds once the write is done, with no reply needed.
        executor.addTask(new ComposeTask(Arrays.asList(WriteRequest.buildWriteRequest(command, "write", executor::writeCharacteristic)), noWait::set));
        await(() -> null != noWait.get());
        assertEquals(TaskResponseCode.SUCCESS, noWait.get());
        assertArrayEquals(command, shadowOf(gatt).getLatestWrittenBytes());

        AtomicReference<byte[]> reply = new AtomicReference<>();
        byte[] query = {0x20, 0x02};
        // The reply must come on the notify characteristic with 0x21 at index 0 and 0x7F at index
        // 2.
        executor.addTask(WriteRequest.buildResponseWriteRequest(query, "write", "notify",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x21), new Pair<>(2, (byte) 0x7F)),
                executor::writeCharacteristic, (receiveData, task) -> {
                    reply.set(receiveData);
                    task.acceptResponse(TaskResponseCode.SUCCESS);
                }));
        // Waits until the query has been written, so the replies arrive while the request is
        // waiting.
        await(() -> Arrays.equals(query, shadowOf(gatt).getLatestWrittenBytes()));
        notifyReply(gatt, new byte[]{0x21, 0x00, 0x7E});
        // 0x7E at index 2 fails the match, so the handler is not called.
        assertNull(reply.get());
        notifyReply(gatt, new byte[]{0x21, 0x00, 0x7F});
        await(() -> null != reply.get());
        assertArrayEquals(new byte[]{0x21, 0x00, 0x7F}, reply.get());
        // A reply shorter than a matched index is no match.
        WriteRequest shortReply = WriteRequest.buildResponseWriteRequest(query, "write", "notify",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x21), new Pair<>(2, (byte) 0x7F)), executor::writeCharacteristic);
        // The one-byte reply has no index 2; the check must return quietly rather than throw.
        shortReply.checkMatchResponse(new byte[]{0x21}, new ArrayList<>(Arrays.asList("notify")));
        disconnect(executor, mac);
    }

    @Test
    public void readStartsAndAnswersOnlyForAKnownCharacteristic() throws InterruptedException {
        String mac = "AA:BB:CC:00:00:09";
        ScaleExecutor executor = connected(mac);
        AtomicReference<TaskResponseCode> known = new AtomicReference<>();
        AtomicReference<TaskResponseCode> unknown = new AtomicReference<>();
        // Two reads are queued; only the mapped key reaches the device, where it reads back 0x05.
        executor.addTask(new ComposeTask(Arrays.asList(ReadRequest.buildReadRequest("read", executor::readCharacteristic)), known::set));
        ReadRequest unknownRead = ReadRequest.buildReadRequest("unknown", executor::readCharacteristic);
        executor.addTask(new ComposeTask(Arrays.asList(unknownRead), unknown::set));
        await(() -> null != known.get());
        assertEquals(TaskResponseCode.SUCCESS, known.get());
        assertArrayEquals(new byte[]{0x05}, shadowOf(latestGatt(mac)).getLatestReadBytes());
        assertTrue(listener.events.contains("read"));
        // The unknown key starts no read and gets no answer, so only its timeout ends it.
        await(unknownRead::isInExecuting);
        // Advancing the looper 3000 ms is enough to fire the timeout of the unanswered read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        await(() -> null != unknown.get());
        assertEquals(TaskResponseCode.TIMEOUT, unknown.get());
        disconnect(executor, mac);
    }

    @Test
    public void composeRunsChildrenInTurnAndStopsAtTheFirstFailure() throws InterruptedException {
        String mac = "AA:BB:CC:00:00:0A";
        ScaleExecutor executor = connected(mac);
        BluetoothGatt gatt = latestGatt(mac);
        byte[] first = {0x30};
        byte[] second = {0x31};
        AtomicReference<TaskResponseCode> done = new AtomicReference<>();
        // The first child waits for a reply starting with 0x30, and the second must not be written
        // until that reply arrives.
        List<SingleTask> children = Arrays.asList(
                WriteRequest.buildResponseWriteRequest(first, "write", "notify",
                        ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x30)), executor::writeCharacteristic),
                WriteRequest.buildWriteRequest(second, "write", executor::writeCharacteristic));
        executor.addTask(new ComposeTask(children, done::set));
        await(() -> Arrays.equals(first, shadowOf(gatt).getLatestWrittenBytes()));
        // After a pause the latest write is still the first command, which shows the second child
        // is held back.
        Thread.sleep(50);
        assertArrayEquals(first, shadowOf(gatt).getLatestWrittenBytes());
        // The matching reply lets the compose task move on to the second write and then succeed.
        notifyReply(gatt, (byte) 0x30);
        await(() -> null != done.get());
        assertEquals(TaskResponseCode.SUCCESS, done.get());
        assertArrayEquals(second, shadowOf(gatt).getLatestWrittenBytes());

        AtomicReference<TaskResponseCode> failed = new AtomicReference<>();
        // The failing enable ends the compose task, so its write never goes out and the latest
        // written bytes are still the second command.
        executor.addTask(new ComposeTask(Arrays.asList(
                EnableRequest.buildEnableRequest("unknown", executor::enableCharacteristic),
                WriteRequest.buildWriteRequest(first, "write", executor::writeCharacteristic)), failed::set));
        await(() -> null != failed.get());
        assertEquals(TaskResponseCode.DEVICE_CHARACTERISTIC_ABNORMAL, failed.get());
        assertArrayEquals(second, shadowOf(gatt).getLatestWrittenBytes());
        disconnect(executor, mac);
    }

    @Test
    public void unansweredStepRepeatsOnTimeoutThenTimesOut() throws InterruptedException {
        String mac = "AA:BB:CC:00:00:0B";
        ScaleExecutor executor = connected(mac);
        AtomicReference<TaskResponseCode> done = new AtomicReference<>();
        // With 1000 and 2 passed here, the write goes out once, again after 1000 ms and after 2000
        // ms of looper time, and one more second without a reply ends the task with TIMEOUT after
        // three writes in all.
        executor.addTask(new ComposeTask(Arrays.asList(WriteRequest.buildRepeatResponseWriteRequest(new byte[]{0x40}, "write", "notify",
                ConvertUtils.createMatchByteList(new Pair<>(0, (byte) 0x40)), 1000, 2, executor::writeCharacteristic)), done::set));
        await(() -> listener.events.contains("write"));
        for (int writes = 2; writes <= 3; writes++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(writes, listener.events.stream().filter("write"::equals).count());
        }
        assertNull(done.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(() -> null != done.get());
        assertEquals(TaskResponseCode.TIMEOUT, done.get());
        assertEquals(3, listener.events.stream().filter("write"::equals).count());
        disconnect(executor, mac);
    }

    @Test
    public void flowControlNoticesTheExecutorOnceUntilRelease() {
        ScaleExecutor executor = executor("AA:BB:CC:00:00:0C");
        ScaleFlow flow = executor.flow();
        // Two decodes yield one notice, because the flow tells the executor only once.
        flow.decode(null);
        flow.decode(null);
        assertEquals(1, executor.allowNotices.get());
        // Disconnecting an executor that never connected releases it, and after reattaching the
        // next decode notices again, making two.
        executor.disconnect();
        flow.attach(executor);
        flow.decode(null);
        assertEquals(2, executor.allowNotices.get());
    }
}

package com.galdaria.thrdevice;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import static org.robolectric.Shadows.shadowOf;

/*
    Stands in for the THR-II amp's USB side; ThrAmp is the amp and ShadowAPIV3EngineInterface the
    engine. A USB device with one USB-MIDI streaming interface (audio class 1, subclass 3) and a
    bulk IN and a bulk OUT endpoint, attached and detached as Android reports it: in
    ShadowUsbManager's device list, with the attach and detach broadcasts.

    Once the app claims its interface (the shadow of UsbDeviceConnection below, listed in
    robolectric.properties shadows=), it reads the USB-MIDI event packets the app writes from that
    connection's outgoing data stream, hands each system exclusive message to ThrAmp and writes
    ThrAmp's answer back as packets with writeIncomingData, in whole transfers of the endpoint's
    packet size.

    It restarts (detaches and attaches again) when ThrAmp enters its firmware update mode and when
    the image is flashed. Its product name is the caller's: one that names the THR model for the
    amp, another for a USB-MIDI device that is not a THR, to which the app sends nothing.
*/

public class ThrUsbDevice {
    public static final int kMaxPacketSize = 64;

    private static int deviceNumber = 1;
    private static volatile ThrUsbDevice attached = null;

    public final UsbDevice usbDevice;

    // The connections the app opened and claimed the MIDI interface on
    public final List<UsbDeviceConnection> connections = new CopyOnWriteArrayList<UsbDeviceConnection>();

    private final Context context = RuntimeEnvironment.getApplication();
    private volatile boolean isAttached = true;

    private ThrUsbDevice(String productName) {
        UsbInterface midiStreaming = new UsbInterface(0, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
        midiStreaming.setEndpoints(new Parcelable[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, kMaxPacketSize, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, kMaxPacketSize, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{midiStreaming});
        usbDevice = new UsbDevice.Builder(String.format("/dev/bus/usb/001/%03d", ++deviceNumber), 0x0499, 0x7000, 0, 0, 0,
                "Yamaha Corporation", productName, "1.00", new UsbConfiguration[]{configuration}, "0", false, false, true, false, false)
                .build(new IUsbSerialReader.Default());
    }

    // Plugs a device in: it joins UsbManager's device list, with permission, and the system broadcasts its attach
    public static ThrUsbDevice attach(String productName) {
        return new ThrUsbDevice(productName).plugIn();
    }

    private ThrUsbDevice plugIn() {
        isAttached = true;
        attached = this;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbDevice, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
        return this;
    }

    public void detach() {
        isAttached = false;
        attached = null;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(usbDevice);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
    }

    // The amp restarts when it enters its firmware update mode and again when the image is flashed
    // (ThrAmp.firmwareUpdateMode cleared): it detaches and attaches again
    private void restart(final ThrAmp amp) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                detach();
                plugIn();
            }
        });
        if (amp.firmwareUpdateMode) {
            Thread watcher = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (amp.firmwareUpdateMode) {
                        LockSupport.parkNanos(10000000);
                    }
                    restart(amp);
                }
            }, "ThrUsbDevice firmware update");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    // A system exclusive message as USB-MIDI event packets on cable 0 (code index 4 to continue,
    // 5, 6 or 7 to end it), padded with empty packets to whole transfers
    public static byte[] packets(byte[] message) {
        byte[] transfer = new byte[((message.length + 2) / 3 * 4 + kMaxPacketSize - 1) / kMaxPacketSize * kMaxPacketSize];
        for (int i = 0, p = 0; i < message.length; i += 3, p += 4) {
            int left = message.length - i;
            transfer[p] = (byte) (left > 3 ? 4 : 4 + left);
            System.arraycopy(message, i, transfer, p + 1, Math.min(3, left));
        }
        return transfer;
    }

    private void claimed(final ShadowUsbDeviceConnection connection, UsbDeviceConnection realConnection) {
        connections.add(realConnection);
        final InputStream outgoing = connection.getOutgoingDataStream();
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                listen(connection, new DataInputStream(outgoing));
            }
        }, "ThrUsbDevice");
        listener.setDaemon(true);
        listener.start();
    }

    // Reads the app's packets, gathers each system exclusive message and answers it from ThrAmp
    private void listen(ShadowUsbDeviceConnection connection, DataInputStream outgoing) {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] packet = new byte[4];
        while (isAttached) {
            try {
                outgoing.readFully(packet);
            } catch (EOFException ex) {
                return; // the app released the interface
            } catch (IOException ex) {
                LockSupport.parkNanos(10000000); // the thread that wrote last has ended: wait for the next write
                continue;
            }
            int codeIndex = packet[0] & 0xF;
            if (codeIndex < 4 || codeIndex > 7) {
                continue;
            }
            message.write(packet, 1, codeIndex == 4 ? 3 : codeIndex - 4);
            if (codeIndex != 4) {
                ThrAmp amp = ThrAmp.sharedInstance();
                boolean firmwareUpdateMode = amp.firmwareUpdateMode;
                byte[] answer = amp.receive(message.toByteArray());
                message.reset();
                if (answer != null) {
                    connection.writeIncomingData(packets(answer));
                }
                if (amp.firmwareUpdateMode != firmwareUpdateMode) {
                    restart(amp);
                }
            }
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class ShadowThrUsbDeviceConnection extends ShadowUsbDeviceConnection {
        @RealObject
        private UsbDeviceConnection realConnection;

        @Override
        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            boolean claimed = super.claimInterface(usbInterface, force);
            ThrUsbDevice device = attached;
            if (claimed && device != null && device.usbDevice.equals(ReflectionHelpers.getField(realConnection, "mDevice"))) {
                device.claimed(this, realConnection);
            }
            return claimed;
        }
    }
}

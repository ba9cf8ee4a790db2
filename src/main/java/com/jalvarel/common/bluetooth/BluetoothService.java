/*
 * Manages one RFCOMM link to a Bluetooth device. connect creates a socket and starts a daemon
 * thread, which connects, publishes the output stream and then reads until the stream ends or
 * fails. mSocket identifies the current link, and each path that ends a link compares its socket
 * with mSocket under this object's lock, so a link that was replaced or stopped exits without
 * reporting. State changes and received bytes go to the supplied Handler as messages, and write
 * sends only while connected.
 */
package com.jalvarel.common.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙串口服务：与车辆蓝牙建立RFCOMM连接，收发命令
 * Handler消息：1 状态变化(arg1为状态)，2 收到的数据(obj为byte[])，5 连接失败或断开
 */
public class BluetoothService {

	//串口服务(SPP)UUID
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	//连接状态：0 无连接，2 正在连接，3 已连接
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final Handler mHandler;

	/**
	 * Read and written only while holding this object's lock.
	 */
	private int mState = STATE_NONE;

	//当前连接
	private BluetoothSocket mSocket = null;

	private OutputStream mOutStream = null;

	/**
	 * The context argument is not stored; only the handler is kept.
	 */
	public BluetoothService(Context context, Handler handler) {
		mHandler = handler;
	}

	/**
	 * 当前连接状态
	 */
	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		mState = state;
		// The message is sent while the lock is held, so state messages are queued in the same
		// order the states were set.
		mHandler.obtainMessage(1, state, -1).sendToTarget();
	}

	/**
	 * 连接蓝牙设备（在子线程中连接并读取数据）
	 */
	public synchronized void connect(BluetoothDevice device) {
		//关闭旧连接
		closeSocket(mSocket);
		// Cleared before the new socket exists, so a late connectionLost from the old read thread
		// finds a different socket and stays silent.
		mSocket = null;
		mOutStream = null;
		final BluetoothSocket socket;
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		} catch (IOException e) {
			e.printStackTrace();
			setState(STATE_NONE);
			// If the socket cannot be created, no thread starts and the failure is reported at
			// once as message 5.
			mHandler.obtainMessage(5).sendToTarget();
			return;
		}
		mSocket = socket;
		setState(STATE_CONNECTING);
		Thread thread = new Thread() {
			@Override
			public void run() {
				runLink(socket);
			}
		};
		// socket.connect and the read loop block on this thread rather than on the caller.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 连接并循环读取车辆返回的数据
	 */
	private void runLink(BluetoothSocket socket) {
		try {
			//连接前停止搜索，搜索会拖慢连接
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null) {
				adapter.cancelDiscovery();
			}
			// A blocking call made outside the lock, so stop or connect can run meanwhile and
			// close this socket, which makes connect throw.
			socket.connect();
			InputStream in = socket.getInputStream();
			synchronized (this) {
				//连接期间已被stop或重新连接
				if (socket != mSocket) {
					closeSocket(socket);
					return;
				}
				mOutStream = socket.getOutputStream();
				setState(STATE_CONNECTED);
			}
			byte[] buffer = new byte[1024];
			int bytes;
			// Loops until read returns -1 or throws. Each chunk is copied before it is posted
			// because buffer is reused by the next read.
			while ((bytes = in.read(buffer)) > 0) {
				//只发送实际读到的字节
				mHandler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after end of stream or after any IOException, including the one caused when stop
		// closes the socket.
		connectionLost(socket);
	}

	/**
	 * 连接失败或断开
	 */
	private synchronized void connectionLost(BluetoothSocket socket) {
		//stop()主动关闭的不再通知
		if (socket != mSocket) {
			return;
		}
		closeSocket(socket);
		mSocket = null;
		mOutStream = null;
		setState(STATE_NONE);
		mHandler.obtainMessage(5).sendToTarget();
	}

	/**
	 * 发送命令
	 */
	public void write(byte[] out) {
		OutputStream os;
		BluetoothSocket socket;
		synchronized (this) {
			// Writes made while connecting or disconnected are dropped with no notice.
			if (mState != STATE_CONNECTED) {
				return;
			}
			// The stream and socket are captured under the lock, and the blocking write then runs
			// without the lock so stop and other synchronized calls are not held up.
			os = mOutStream;
			socket = mSocket;
		}
		try {
			os.write(out);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed write tears the link down through the same path as a failed read, passing
			// the captured socket so a newer link is left untouched.
			connectionLost(socket);
		}
	}

	/**
	 * 断开连接
	 */
	public synchronized void stop() {
		// Nulling mSocket before closing makes the read thread's connectionLost return early, so
		// stop produces no message 5.
		BluetoothSocket socket = mSocket;
		mSocket = null;
		mOutStream = null;
		closeSocket(socket);
		// A state message is sent only if the state actually changes.
		if (mState != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	private void closeSocket(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}

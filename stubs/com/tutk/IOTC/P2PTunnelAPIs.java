// Stand-in for the TUTK IOTC P2PTunnel SDK (proprietary native library, no served artifact): a
// loopback port mapping to a configurable host:port instead of the P2P relay.
package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the TUTK P2PTunnel SDK's agent API (proprietary native library, not served).
 * The real SDK reaches a camera by its UID through the vendor's P2P relay and maps a local port
 * to a port on the camera. Here a session is local bookkeeping, and a port mapping is a loopback
 * listener on the local port that forwards each connection to the host:port set in the system
 * property {@code p2ptunnel.target} (default 127.0.0.1:18080), where the camera stand-in
 * answers; the remote port asked for is not used.
 */
public class P2PTunnelAPIs {

	/** Told about sessions of this agent. */
	public interface IP2PTunnelCallback {
		public void onTunnelStatusChanged(int sID, int tunnelStatus);

		public void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo tunnelinfo);
	}

	private static final String TARGET_PROPERTY = "p2ptunnel.target";
	private static final String DEFAULT_TARGET = "127.0.0.1:18080";
	/** The status reported when a session is disconnected. */
	private static final int TUNNEL_STATUS_DISCONNECTED = -1;
	/** Returned by connect for an empty UID (the agent's "can not find"). */
	private static final int TUNNEL_ER_CAN_NOT_FIND = -19;
	/** Returned for a session this agent does not hold. */
	private static final int TUNNEL_ER_INVALID_SID = -10;
	/** Returned when the local port cannot be bound. */
	private static final int TUNNEL_ER_BIND_LOCAL_SERVICE = -9;

	private static final int VERSION = 0x03000000;

	private final IP2PTunnelCallback mCallback;
	// Like the native library's, sessions and mappings belong to the process, not to one
	// instance: an agent made later can stop what an earlier one set up.
	private static final Object sLock = new Object();
	private static final Map<Integer, String> sSessions = new HashMap<Integer, String>();
	private static final Map<Integer, Mapping> sMappings = new HashMap<Integer, Mapping>();
	private static int sNextSid = 0;
	private static int sNextMapping = 0;

	public P2PTunnelAPIs(IP2PTunnelCallback callback) {
		mCallback = callback;
	}

	public static int P2PTunnel_Version() {
		return VERSION;
	}

	/** @return 0: there is nothing to set up for loopback sessions */
	public int P2PTunnelAgentInitialize(int maxSessions) {
		return 0;
	}

	/**
	 * Opens a session to the device with this UID. The auth data is not checked here; the camera
	 * stand-in checks the HTTP credentials sent through the mapped port.
	 *
	 * @return the session id (>= 0), or a negative error
	 */
	public int P2PTunnelAgent_Connect(String uid, byte[] authData, int authDataLength, int[] errFromDevice) {
		if (errFromDevice != null && errFromDevice.length > 0)
			errFromDevice[0] = 0;
		if (uid == null || uid.trim().length() == 0)
			return TUNNEL_ER_CAN_NOT_FIND;
		int sid;
		synchronized (sLock) {
			sid = sNextSid++;
			sSessions.put(sid, uid.trim());
		}
		if (mCallback != null)
			mCallback.onTunnelSessionInfoChanged(new sP2PTunnelSessionInfo(sid, uid.trim()));
		return sid;
	}

	/** @return 0 for a known session, else a negative error */
	public int P2PTunnel_SetBufSize(int sid, int bufSize) {
		synchronized (sLock) {
			return sSessions.containsKey(sid) ? 0 : TUNNEL_ER_INVALID_SID;
		}
	}

	/**
	 * Listens on 127.0.0.1:localPort and forwards each connection to the target.
	 *
	 * @return the mapping index (>= 0), or a negative error when the session is unknown or the
	 *         port cannot be bound
	 */
	public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
		synchronized (sLock) {
			if (!sSessions.containsKey(sid))
				return TUNNEL_ER_INVALID_SID;
		}
		ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), localPort));
		} catch (IOException e) {
			return TUNNEL_ER_BIND_LOCAL_SERVICE;
		}
		Mapping mapping = new Mapping(sid, server);
		int index;
		synchronized (sLock) {
			index = sNextMapping++;
			sMappings.put(index, mapping);
		}
		mapping.start();
		return index;
	}

	public void P2PTunnelAgent_StopPortMapping(int mapIndex) {
		Mapping mapping;
		synchronized (sLock) {
			mapping = sMappings.remove(mapIndex);
		}
		if (mapping != null)
			mapping.close();
	}

	/**
	 * Ends the session and its port mappings.
	 *
	 * @return 0, or a negative error for an unknown session
	 */
	public int P2PTunnelAgent_Disconnect(int sid) {
		List<Mapping> closing = new ArrayList<Mapping>();
		synchronized (sLock) {
			if (sSessions.remove(sid) == null)
				return TUNNEL_ER_INVALID_SID;
			for (Integer index : new ArrayList<Integer>(sMappings.keySet())) {
				if (sMappings.get(index).mSid == sid)
					closing.add(sMappings.remove(index));
			}
		}
		for (Mapping mapping : closing)
			mapping.close();
		if (mCallback != null)
			mCallback.onTunnelStatusChanged(sid, TUNNEL_STATUS_DISCONNECTED);
		return 0;
	}

	private static InetSocketAddress target() {
		String value = System.getProperty(TARGET_PROPERTY, DEFAULT_TARGET);
		int colon = value.lastIndexOf(':');
		return new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
	}

	/** One local listener and the connections it forwards. */
	private static class Mapping extends Thread {
		final int mSid;
		private final ServerSocket mServer;
		private final List<Socket> mSockets = new ArrayList<Socket>();
		private volatile boolean mClosed = false;

		Mapping(int sid, ServerSocket server) {
			super("P2PTunnel-map-" + server.getLocalPort());
			setDaemon(true);
			mSid = sid;
			mServer = server;
		}

		@Override
		public void run() {
			while (!mClosed) {
				Socket local;
				try {
					local = mServer.accept();
				} catch (IOException e) {
					break;
				}
				Socket remote = new Socket();
				try {
					remote.connect(target(), 10000);
				} catch (IOException e) {
					closeQuietly(local);
					closeQuietly(remote);
					continue;
				}
				synchronized (mSockets) {
					mSockets.add(local);
					mSockets.add(remote);
				}
				AtomicInteger ended = new AtomicInteger();
				pump(local, remote, ended);
				pump(remote, local, ended);
			}
		}

		/**
		 * Copies one direction. At its end the other side's output is shut, so a half-closed
		 * connection still gets its answer; both sockets close when both directions have ended
		 * or either fails.
		 */
		private void pump(final Socket from, final Socket to, final AtomicInteger ended) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] buffer = new byte[8192];
					boolean failed = false;
					try {
						InputStream in = from.getInputStream();
						OutputStream out = to.getOutputStream();
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
							out.flush();
						}
						to.shutdownOutput();
					} catch (IOException e) {
						failed = true;
					}
					if (failed || ended.incrementAndGet() == 2) {
						closeQuietly(from);
						closeQuietly(to);
						synchronized (mSockets) {
							mSockets.remove(from);
							mSockets.remove(to);
						}
					}
				}
			}, getName() + "-pump");
			thread.setDaemon(true);
			thread.start();
		}

		void close() {
			mClosed = true;
			try {
				mServer.close();
			} catch (IOException e) {
				// already closed
			}
			synchronized (mSockets) {
				for (Socket socket : mSockets)
					closeQuietly(socket);
				mSockets.clear();
			}
		}

		private static void closeQuietly(Socket socket) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}

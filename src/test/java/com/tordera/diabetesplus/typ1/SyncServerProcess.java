/*
 * Runs the sync server from stubs/syncserver as a separate java process on a loopback port and
 * hands its URL to the tests. start finds a free port by binding port 0 and closing the socket
 * again, passes that number to the server, and blocks until the server's first output line says
 * "listening". close stops the process and waits for it to end.
 */
package com.tordera.diabetesplus.typ1;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;

/**
 * Runs the sync server stand-in from stubs/ as the README does, on a free loopback port.
 */
final class SyncServerProcess implements AutoCloseable {

	private final Process process;
	private final int port;

	private SyncServerProcess(Process process, int port) {
		this.process = process;
		this.port = port;
	}

	static SyncServerProcess start() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// stderr is merged into stdout, so a startup error becomes the first line read and shows
		// up in the exception message.
		Process process = new ProcessBuilder(java, "stubs/syncserver/SyncServer.java", Integer.toString(port)).redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		if (line == null || !line.contains("listening")) {
			process.destroy();
			throw new IllegalStateException("sync server stand-in did not start: " + line);
		}
		return new SyncServerProcess(process, port);
	}

	String url() {
		return "http://127.0.0.1:" + port;
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		// Waiting for the exit makes sure the server is gone before the next test starts another
		// one.
		process.waitFor();
	}
}

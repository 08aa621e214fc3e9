package com.solvinia.android.http.client;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 使用平台默认证书校验的 SSL 套接字工厂
 */
public class SecureSocketFactory implements LayeredSocketFactory {

	// protocol transport layer protocol: SSL/ TLS..
	public static final String PROTOCOL_SSL = "SSL";
	public static final String PROTOCOL_TLS = "TLS";
	public static final String PROTOCOL_SSLV2 = "SSLv2";

	/**
	 * The factory creating the SSL sockets
	 */
	private SSLSocketFactory sslSocketFactory;

	private HostNameResolver hostNameResolver;

	private X509HostnameVerifier hostnameVerifier = BROWSER_COMPAT_HOSTNAME_VERIFIER;

	/**
	 * define a loose way of transport layer security, accepts everything. no
	 * security guarantee anymore.
	 * 
	 */
	public static final X509HostnameVerifier ALLOW_ALL_HOSTNAME_VERIFIER = new AllowAllHostnameVerifier();

	public static final X509HostnameVerifier BROWSER_COMPAT_HOSTNAME_VERIFIER = new BrowserCompatHostnameVerifier();

	public static final X509HostnameVerifier STRICT_HOSTNAME_VERIFIER = new StrictHostnameVerifier();

	// created after the verifier constants so the instance sees them initialized
	private static final SecureSocketFactory INSTANCE = new SecureSocketFactory();

	/**
	 * Shared instance: setHostnameVerifier on it changes checking for every connection that uses
	 * it.
	 */
	public static SecureSocketFactory getInstance() {
		return INSTANCE;
	}

	@SuppressLint("TrulyRandom")
	public SecureSocketFactory() {

		SSLContext sslcontext;
		try {
			// initialize transport layer protocol
			sslcontext = SSLContext.getInstance(PROTOCOL_TLS);
			// initialize certificate authorization manager
			sslcontext.init(null, (TrustManager[]) null, new SecureRandom());

			this.sslSocketFactory = sslcontext.getSocketFactory();
			this.hostnameVerifier = BROWSER_COMPAT_HOSTNAME_VERIFIER;

		} catch (Exception e) {
			// If the context cannot be created, the exception is only printed and sslSocketFactory
			// stays null, so later socket creation fails with NullPointerException.
			e.printStackTrace();
		}
	}

	/**
	 * Gets a new, unconnected <code>Socket</code>.
	 * 
	 * @return a new SSL socket
	 * @throws IOException
	 *             upon failure creating the new socket
	 */
	@Override
	public Socket createSocket() throws IOException {
		return (SSLSocket) this.sslSocketFactory.createSocket();
	}

	@Override
	public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		if (host == null) {
			throw new IllegalArgumentException("Target host may not be null.");
		}
		if (params == null) {
			throw new IllegalArgumentException("Parameters may not be null.");
		}

		// A socket passed in must be an SSLSocket, otherwise this cast throws ClassCastException.
		SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());

		// Binds only when a local address or a positive port is requested. A negative port is
		// turned into 0 so the system picks one.
		if ((localAddress != null) || (localPort > 0)) {

			// we need to bind explicitly
			if (localPort < 0)
				localPort = 0; // indicates "any"
			sslSocket.bind(new InetSocketAddress(localAddress, localPort));
		}

		// The connect timeout applies only to connect below. The socket timeout is set afterwards
		// and governs later reads. Zero means wait indefinitely.
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress;
		// verify below still receives the original host name, not the address the resolver
		// returned.
		if (this.hostNameResolver != null) {
			remoteAddress = new InetSocketAddress(this.hostNameResolver.resolve(host), port);
		} else {
			remoteAddress = new InetSocketAddress(host, port);
		}

		try {
			sslSocket.connect(remoteAddress, connTimeout);
		} catch (IOException iox) {
			// close a socket created here before re-throwing the exception
			if (socket == null) {
				try {
					sslSocket.close();
				} catch (Exception x) { /* ignore */
				}
			}
			throw iox;
		}

		sslSocket.setSoTimeout(soTimeout);
		sslSocket.setEnabledCipherSuites(sslSocket.getEnabledCipherSuites());

		try {
			// The host name is checked before the socket is returned. On a mismatch the socket is
			// closed first, so a connection with the wrong certificate never reaches the caller.
			this.hostnameVerifier.verify(host, sslSocket);
		} catch (IOException iox) {
			// close the socket before re-throwing the exception
			try {
				sslSocket.close();
			} catch (Exception x) { /* ignore */
			}
			throw iox;
		}

		return sslSocket;
	}

	@Override
	public boolean isSecure(Socket socket) throws IllegalArgumentException {
		if (socket == null) {
			throw new IllegalArgumentException("Socket may not be null.");
		}
		// This instanceof check is in line with createSocket() above.
		if (!(socket instanceof SSLSocket)) {
			throw new IllegalArgumentException("Socket not created by this factory.");
		}
		// This check is performed last since it calls the argument object.
		if (socket.isClosed()) {
			throw new IllegalArgumentException("Socket is closed.");
		}
		// Returns true only for an open SSLSocket; every other case throws instead of returning
		// false.
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// autoClose decides whether closing the returned socket also closes the wrapped one.
		SSLSocket sslSocket = (SSLSocket) this.sslSocketFactory.createSocket(socket, host, port, autoClose);
		try {
			this.hostnameVerifier.verify(host, sslSocket);
		} catch (IOException iox) {
			// close the socket before re-throwing the exception
			try {
				sslSocket.close();
			} catch (Exception x) { /* ignore */
			}
			throw iox;
		}

		return sslSocket;
	}

	public void setHostnameVerifier(X509HostnameVerifier hostnameVerifier) {
		if (hostnameVerifier == null) {
			throw new IllegalArgumentException("Hostname verifier may not be null");
		}
		this.hostnameVerifier = hostnameVerifier;
	}

	public X509HostnameVerifier getHostnameVerifier() {
		return this.hostnameVerifier;
	}

	/**
	 * The trust manager which accepts all certificates.
	 */
	public static class AcceptAllTrustManager implements X509TrustManager {
		public AcceptAllTrustManager() {
			super();
		}

		@Override
		public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
		};

		@Override
		public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return this.issuers;
		}

		private X509Certificate[] issuers;
	}

}

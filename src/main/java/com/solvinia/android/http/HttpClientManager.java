/*
 * Holds one lazily created Apache HttpClient shared by static request helpers and by download
 * code. Each request path first calls prepareClient. That builds the singleton on first use, with
 * a pool of up to 100 connections, 30-second timeouts and an optional proxy, and it schedules
 * idle-connection cleanup. A relative path is then resolved against a configured base URL before
 * the request runs. executeRequest and its JSON variant return the raw status and entity, and
 * downloadFileWithProgress streams a whole file using If-Modified-Since. DownloadTask drives a
 * resumable, chunked download through a DownloadFile temp file using Range requests, and it hands
 * out seekable read streams while it runs.
 */
package com.solvinia.android.http;

import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.http.client.SecureSocketFactory;
import com.solvinia.android.http.client.ThreadSafeHttpClient;
import com.solvinia.android.http.download.DownloadFile;
import com.solvinia.android.http.download.DownloadListener;
import com.solvinia.android.http.entity.Part;
import com.solvinia.android.http.entity.StatusEntity;
import com.solvinia.android.http.entity.part.ValuePart;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientManager {
	
	private static final String TAG = HttpClientManager.class.getSimpleName();
	
	private static volatile HttpClientManager instance = null;
	/**
	 * Null until getInstance runs the constructor; every request method reassigns it from
	 * prepareClient before use, so all threads share the one client.
	 */
	private static ThreadSafeHttpClient client;
	/**
	 * Scratch buffer size for readChunk. Each DownloadTask reads into its own buffer, and each read
	 * stores at most 4096 bytes.
	 */
	private static byte[] buffer = new byte[4096];
	
	/**
	 * HttpClient的参数信息配置和线程安全的客户端的创建
	 */
	private HttpClientManager() {
		//Create and initialize scheme registry
		HttpParams schemeRegParam = new BasicHttpParams();
		// One params object serves both the connection manager and the client: at most 100 pooled
		// connections in total, HTTP/1.1, and 30-second limits for connecting and for each socket
		// read.
		ConnManagerParams.setMaxTotalConnections(schemeRegParam, 100);
		HttpProtocolParams.setVersion(schemeRegParam, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(schemeRegParam, 30000);
		HttpConnectionParams.setSoTimeout(schemeRegParam, 30000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SecureSocketFactory.getInstance(), 443));
		// SchemeRegistry keys schemes by name, so this replaces the registration above; it keeps
		// the default port 443, which https URLs without an explicit port connect to.
		schemeRegistry.register(new Scheme("https", SecureSocketFactory.getInstance(), 443));
		// The proxy goes into the same params before the client is built, and the constructor runs
		// once, so the proxy found at creation time is used for the life of the client.
		configureProxy(schemeRegParam);
		
		//Create an HttpClient with the ThreadSafeClientConnManager.
		//This connection manager must be used if more than one thread will be using the HttpClient.
		ThreadSafeClientConnManager connectionManager = new ThreadSafeClientConnManager(schemeRegParam, schemeRegistry);
		client = new ThreadSafeHttpClient(connectionManager, schemeRegParam);
		
		// The reaper gets the same connection manager so it can close connections the shared
		// client has left idle.
		connectionReaper = new IdleConnectionReaper(connectionManager);
	}
	
	/**
	 * HTTP代理的配置
	 */
	private void configureProxy(HttpParams params) {
		// Any failure here, such as a non-numeric proxy port property, is printed and swallowed,
		// leaving the client with no proxy.
		try {
			String proxyHost = null;
			int proxyPort = -1;
			//Ice Cream Sandwich
			boolean isAboveIcs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
			// From ICE_CREAM_SANDWICH on, the JVM system properties are read and a missing port
			// becomes -1; older releases ask android.net.Proxy using the app context.
			if (isAboveIcs) {
				proxyHost = System.getProperty("http.proxyHost");
				String port = System.getProperty("http.proxyPort");
				proxyPort = Integer.parseInt(port == null ? "-1" : port);
			} else {
				proxyHost = Proxy.getHost(AppContextHolder.getContext());
				proxyPort = Proxy.getPort(AppContextHolder.getContext());
			}
			
			// A proxy is set only when both parts are known; for example, a host with no port
			// property gives -1 and no proxy.
			if (!TextUtils.isEmpty(proxyHost) && proxyPort != -1) {
				HttpHost proxy = new HttpHost(proxyHost, proxyPort, "http");
				//Specifying proxy through HttpParams
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送Http请求，请求参数为Key-Value形式
	 */
	public static StatusEntity executeRequest(UploadEndpoint request,
			Map<String, String> params, List<Part> postParams,
			List<ValuePart> extraParams) throws Exception
	{
		// prepareClient ensures the singleton exists and schedules idle cleanup, so the static
		// client is set before execute is called.
		client = prepareClient();
		String pathStr = buildUrl(request, params);
		String url = resolveUrl(pathStr);
		URI uri = URI.create(url);
		// The endpoint's HttpMethod builds the concrete request and decides how postParams and
		// extraParams are attached.
		HttpUriRequest httpRequest = request.getMethod().createRequest(uri, postParams, extraParams);
		Logger.debug(TAG, "method: " + httpRequest.getMethod() + ", url: " + httpRequest.getURI().toString());
		HttpResponse response = client.execute(httpRequest);
		// The entity is returned unread, so its stream stays tied to a pooled connection until the
		// caller consumes or closes it.
		return new StatusEntity(response.getStatusLine().getStatusCode(), response.getEntity());
	}
	
	/**
	 * Fills #key# placeholders in the endpoint path from params; for example, "/user/#id#/info"
	 * with id=42 gives "/user/42/info". Keys with no placeholder are skipped, and null params
	 * leave the path unchanged. A null value for a matching key makes String.replace throw
	 * NullPointerException.
	 */
	private static String buildUrl(UploadEndpoint request,
			Map<String, String> params) {
		String pathStr = request.getPath();
		if (null != params) {
			Iterator<String> iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				pathStr = pathStr.contains("#"+key+"#") ? pathStr.replace("#"+key+"#", params.get(key)) : pathStr;
			}
		}
		return pathStr;
	}
	
	/**
	 * 实际的发送Http请求的方法
	 */
	public static StatusEntity executeRequestWithEntity(UploadEndpoint request,
			Map<String, String> params, HttpEntity postParams,
			List<ValuePart> extraParams) throws Exception
	{
		// Same flow as executeRequest, except the body is an already built HttpEntity passed to
		// the method's entity overload of createRequest.
		client = prepareClient();
		String pathStr = buildUrl(request, params);
		String url = resolveUrl(pathStr);
		URI uri = URI.create(url);
		HttpUriRequest httpRequest = request.getMethod().createRequest(uri, postParams, extraParams);
		Logger.debug(TAG, "method: " + httpRequest.getMethod() + ", url: " + httpRequest.getURI().toString());
		HttpResponse response = client.execute(httpRequest);
		return new StatusEntity(response.getStatusLine().getStatusCode(), response.getEntity());
	}
	
	/**
	 * 发送Http请求，请求参数为json数据
	 */
	public static StatusEntity executeJsonRequest(UploadEndpoint request,
			Map<String, String> params, String postParams,
			List<ValuePart> extraParams) throws Exception
	{
		// The JSON string is encoded as UTF-8 and labelled application/json, then sent through the
		// entity path.
		StringEntity entity = new StringEntity(postParams, "UTF-8");
		entity.setContentType("application/json");
		return executeRequestWithEntity(request, params, entity, extraParams);
	}
	
	/**
	 * 执行Http请求之间的准备工作
	 */
	private static ThreadSafeHttpClient prepareClient() {
		// getInstance is called for its side effect: on first use it sets both client and
		// connectionReaper, which are read right below.
		getInstance();
		// Schedules at most one pending cleanup; if one is already waiting, this call does
		// nothing.
		connectionReaper.scheduleIdleClose();
		return client;
	}
	
	/**
	 * Http请求的连接管理器的单例创建
	 */
	public static HttpClientManager getInstance() {
		// Double-checked locking; instance is volatile, so a thread that sees it non-null also
		// sees the static fields the constructor wrote.
		if (instance == null) {
			synchronized (HttpClientManager.class) {
				if (instance == null) {
					instance = new HttpClientManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * A path not starting with "http" (any case) is appended as-is to AppConfig.getSecondaryUrl(),
	 * with no slash inserted; absolute http and https URLs pass through unchanged.
	 */
	public static String resolveUrl(String path) {
		String url;
		if (!path.toLowerCase().startsWith("http")) {
			url = AppConfig.getSecondaryUrl() + path;
		} else {
			url = path;
		}
		return url;
	}
	
	/**
	 * Relative download paths get AppConfig.getDownloadPath() plus a leading slash if one is
	 * missing, so "a.jpg" and "/a.jpg" both become base + "/a.jpg". An empty url makes charAt(0)
	 * throw.
	 */
	public static String resolveUrlWithBase(String url)
	{
		if (!url.toLowerCase().startsWith("http")) {
			url = AppConfig.getDownloadPath() + (url.charAt(0)=='/' ? url : '/'+url);
		}
		return url;
	}
	
	
	/**
	 * 对响应内容进行gzip解压的实体包装
	 */
	static class GzipEntityWrapper extends HttpEntityWrapper
	{
		public GzipEntityWrapper(HttpEntity entity) {
			super(entity);
		}
		
		@Override
		public InputStream getContent() throws IOException, IllegalStateException
		{
			// Each call wraps the raw content in a new GZIPInputStream, so readers get
			// decompressed bytes.
			InputStream in = wrappedEntity.getContent();
			return new GZIPInputStream(in);
		}
		
		// 解压后的长度未知
		@Override
		public long getContentLength() {
			return -1;
		}
	}
	
	/**
	 * 下载任务的实际实现类
	 */
	public class DownloadTask {
		/**
		 * targetPath is the finished file. Data is first written through DownloadFile to tempPath
		 * and is moved to targetPath only once the download is complete.
		 */
		private String targetPath;
		private String tempPath;
		private String url;
		/**
		 * Counts bytes written by readChunk in this task only, not data already in the temp file
		 * from an earlier session.
		 */
		private int bytesRead;
		/**
		 * Each task has its own buffer, so concurrent tasks never share one; each readChunk moves
		 * at most 4096 bytes.
		 */
		private final byte[] buffer = new byte[4096];
		
		private HttpGet request;
		private InputStream contentStream;
		private HttpEntity entity;
		/**
		 * Stays null unless the first reply that includes Accept-Ranges: bytes also carries an
		 * Etag header.
		 */
		private String etag = null;
		/**
		 * complete and totalLength are preset when targetPath already exists, so a finished
		 * download is served straight from disk with no request.
		 */
		private boolean complete = false;
		private long totalLength = -1;
		private DownloadFile file;
		
		/** 
		 * @param url download url
		 * @param file File to write data to
		 */
		public DownloadTask(String url, String file) {
			targetPath = file;
			this.url = url;
			// The temp path is the cache dir path directly followed by "down." and the target's
			// file name; two targets with the same name in different folders map to the same temp
			// path.
			tempPath = AppConfig.getCacheDirPath()+"down."+new File(file).getName();
			final File targetFile = new File(file);
			if (targetFile.exists()) {
				complete = true;
				totalLength = targetFile.length();
			}
		}
		
		/**
		 * 开始下载的请求
		 * 
		 * @throws ClientProtocolException
		 * @throws IOException
		 */
		public synchronized void start() throws ClientProtocolException, IOException {
			// Does nothing for a finished task. Otherwise it opens the temp file and positions it,
			// then either moves the file into place if all data is present or connects to fetch
			// from the write position.
			if (!complete) {
				ensureDownloadFile();
				
				// Must run before connect, which builds its Range header from the file's write
				// position.
				file.seekToWaiting();
				if (file.isComplete()) {
					complete = true;
					File targetFile = new File(targetPath);
					file.moveTo(targetFile);
				} else {
					connect();
				}
			}
		}
		
		/**
		 * 创建下载任务的临时文件
		 */
		private void ensureDownloadFile() {
			// Creates the DownloadFile once; both start and openStream call this, so whichever
			// runs first creates it.
			if (file==null) {
				file = new DownloadFile(tempPath);
			}
		}
		
		/**
		 * 是否有打开的输入流
		 */
		public synchronized boolean hasPartialData() {
			// False before any DownloadFile exists; otherwise true while the file counts at least
			// one open input stream.
			return file!=null && file.getInputStreamCount()>0;
		}
		
		/**
		 * 下载资源的连接的建立
		 * 
		 * @throws ClientProtocolException
		 * @throws IOException
		 */
		public synchronized void connect() throws ClientProtocolException, IOException {
			String resolved = resolveUrlWithBase(url);
			Logger.info(TAG, "Download "+resolved);
			request = new HttpGet(resolved);
			client = prepareClient();
			// When resuming, a write position above zero sends an open-ended range: position
			// 1048576 gives "bytes=1048576-". At position 0 the whole resource is requested.
			if (file!=null && file.getWritePosition()>0) {
				String rangeHeader = "bytes="+file.getWritePosition()+"-";
				Logger.info(TAG, "header "+rangeHeader);
				request.addHeader("Range", rangeHeader);
			}
			// logPosition is set only by readChunk after seekIfWaiting and is cleared at its next
			// call.
			if (logPosition) {
				Logger.info(TAG, "http get from "+file.getWritePosition());
			}
			
			HttpResponse response = client.execute(request);
			if (response == null) {
				throw new IOException("DownloadConn no response: " + url);
			}
			int resstatus = response.getStatusLine().getStatusCode();
			// Any non-2xx status drains the body so the pooled connection can be reused, then
			// fails with the status in the message.
			if (resstatus < 200 || resstatus >= 300) {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				throw new IOException("DownloadConn err " + resstatus);
			}
			// The etag is captured once, and only when the first Accept-Ranges header, trimmed, is
			// exactly "bytes".
			if (etag == null) {
				Header[] rangeHeaders = response.getHeaders("Accept-Ranges");
				boolean supportRange = rangeHeaders != null && rangeHeaders.length >= 1 && rangeHeaders[0].getValue().trim().equals("bytes");
				if (supportRange) {
					Header[] eTagHeaders = response.getHeaders("Etag");
					if (eTagHeaders != null && eTagHeaders.length >= 1) {
						etag = eTagHeaders[0].getValue();
					}
				}
			}
			
			entity = response.getEntity();
			// For a 206 reply this is the length of the requested range. totalLength is read back
			// from DownloadFile after setTotalLength instead of being copied from contentLength.
			long contentLength = entity.getContentLength();
			file.setTotalLength(contentLength);
			totalLength = file.getTotalLength();
			Logger.info(TAG, "Pos "+file.getWritePosition()+" Length "+totalLength+"/"+file.getCurrentChunkLimit()+" contentlen "+contentLength);
			
			// The stream stays open for readChunk and is closed only through releaseConnection.
			contentStream = entity.getContent();
		}
		
		/**
		 * Persists the temp file's state, then hands the request and stream to a pool thread so
		 * the abort and close happen off the caller's thread. The fields are cleared at once, so a
		 * following connect can start a new request while the old one is still shutting down.
		 */
		public synchronized void releaseConnection() throws IOException {
			if (file!=null) {
				file.persist();
			}
			// Close request in another thread
			ThreadPoolManager.getInstance().submit(new AbortTask(complete, request, contentStream));
			request = null;
			contentStream = null;
			entity = null;
		}
		
		/**
		 * Cancels the task.
		 * 
		 * @throws IOException
		 */
		public synchronized void cancel() throws IOException {
			// Closes every input stream opened on the temp file before releasing the connection.
			if (file!=null) {
				file.closeAllInputStreams();
			}
			releaseConnection();
		}
		
		/**
		 * 输入流的seek操作
		 * 
		 * @throws ClientProtocolException
		 * @throws IOException
		 */
		public synchronized InputStream openStream(long position) throws ClientProtocolException, IOException {
			// A finished task reads targetPath through a counting stream skipped to position. An
			// unfinished one gets a ChunkInputStream on the temp file, seeked to position, and
			// creates the DownloadFile if no download has started.
			if (complete) {
				Logger.info(TAG, Thread.currentThread().getName()+" Seek complete file "+position);
				InputStream stream = new CountingFileInputStream(targetPath);
				if (position > 0) {
					stream.skip(position);
				}
				return stream;
			} else {
				if (file == null) {
					Logger.info(TAG, Thread.currentThread().getName()+" Seek unopen file "+position);
					ensureDownloadFile();
				} else {
					Logger.info(TAG, Thread.currentThread().getName()+" Seek downloading file "+position);
				}
				DownloadFile.ChunkInputStream stream = file.newInputStream();
				stream.seek(position);
				return stream;
			}
		}
		
		
		/**
		 * Tracks bytes consumed so available() reports what is left of the file; for example, a
		 * 1000-byte file after skip(300) and a 200-byte read reports 500. The length is taken
		 * once, when the stream is opened.
		 */
		private class CountingFileInputStream extends FileInputStream{
			private long fileLength;
			
			private long bytesRead = 0;
			
			public CountingFileInputStream(String path)
					throws FileNotFoundException {
				super(path);
				fileLength = new File(path).length();
			}
			
			@Override
			public int available() throws IOException {
				return (int)(fileLength - bytesRead);
			}
			
			@Override
			public int read() throws IOException {
				int r = super.read();
				// A return of -1 marks end of file and is not counted.
				if (r != -1) bytesRead++;
				return r;
			}
			
			@Override
			public int read(byte[] buffer) throws IOException {
				int r = super.read(buffer);
				// A return of 0 or -1 adds nothing to the count.
				if (r > 0) bytesRead += r;
				return r;
			}
			
			@Override
			public int read(byte[] buffer, int byteOffset, int byteCount)
					throws IOException {
				int r = super.read(buffer, byteOffset, byteCount);
				if (r > 0) bytesRead += r;
				return r;
			}
			
			@Override
			public long skip(long byteCount) throws IOException {
				long r = super.skip(byteCount);
				// skip returns the number of bytes actually skipped, which may be fewer than
				// requested, so that count is what gets added.
				bytesRead += r;
				return r;
			}
		}
		
		/**
		 * 是否在日志中记录下载的位置
		 */
		private boolean logPosition = false;
		
		/**
		 * 下载对应的文件块
		 */
		public synchronized boolean readChunk() throws IllegalStateException, IOException {
			// Call repeatedly after start while it returns true; each call moves up to 4096 bytes
			// from the response into the temp file. It returns false once the file is complete and
			// moved to targetPath, or if the task was already complete. When the current chunk
			// fills, or seekIfWaiting moves the write position, the connection is dropped and
			// reopened from the new position.
			if (!complete) {
				if (logPosition) {
					logPosition = false;
					Logger.info(TAG, "reading from "+file.getWritePosition());
				}
				// contentStream is set by connect, so start or connect must have opened a
				// connection first.
				int read = contentStream.read(buffer);
				// 读取流异常
				if (read == -1) {
					// A filled chunk triggers a reconnect further down before this stream runs
					// dry, so end of stream here means the server sent less than expected.
					throw new IOException("Read error");
				}
				file.write(buffer, 0, read);
				// 当前读取字节数
				bytesRead += read;
				// 文件检查
				if (file.getDownloadedBytes() > file.getTotalLength()) {
					// Stops a server sending past the recorded total; for example, a total of 1000
					// with 990 stored and a 20-byte read gives "1010/1000 + 20".
					throw new IOException("File overrun "+file.getDownloadedBytes()+"/"+file.getTotalLength()+" + "+read);
				}
				if (file.isComplete()) {
					complete = true;
					File targetFile = new File(targetPath);
					file.moveTo(targetFile);
					return false;
				} else {
					if (file.isCurrentChunkComplete()) {
						// The chunk is done but the file is not, so the position moves to the next
						// needed range and the request is reopened with a new Range header.
						file.seekToWaiting();
						releaseConnection();
						connect();
					} else {
						// seekIfWaiting reports a pending jump of the write position. The
						// connection is reopened there, and logPosition makes the next connect and
						// readChunk log the new position.
						if (file.seekIfWaiting()) {
							logPosition = true;
							releaseConnection();
							connect();
						}
					}
				}
			} else {
				return false;
			}
			return true;
		}
		
		public boolean isComplete() {
			return complete;
		}
		
		/**
		 * 当前写入的文件的字节数
		 */
		public int getBytesRead() {
			return bytesRead;
		}
		
		public long getTotalLength() {
			return totalLength;
		}
		
		/**
		 * 当前进度的返回
		 */
		public int getProgressPercent() {
			// Uses the bytes stored in the temp file, so resumed data counts; for example, 2500 of
			// 10000 gives 25. An unknown or zero length gives 0.
			if (complete) {
				return 100;
			}
			if (totalLength <= 0) {
				return 0;
			}
			return (int)(file.getDownloadedBytes()*100f/totalLength);
		}
		
		public File getTargetFile() {
			if (complete) {
				return new File(targetPath);
			} else {
				return null;
			}
		}
		
		/**
		 * 从指定偏移开始剩余的字节数
		 * 
		 * @throws IOException
		 */
		public long getRemainingBytes(long offset) throws IOException {
			// With a known total this is plain subtraction: 10000 with offset 4000 gives 6000.
			// Otherwise a stream is opened at offset, its available() count is used, and the
			// stream is closed.
			if (totalLength >= 0) {
				return totalLength - offset;
			} else {
				InputStream in = openStream(offset);
				try {
					return in.available();
				} finally {
					in.close();
				}
			}
		}
	}
	
	/**
	 * DownloadTask is an inner class, so tasks must be created through a manager instance.
	 */
	public DownloadTask newDownloadTask(String url, String file) {
		return new DownloadTask(url, file);
	}
	
	/**
	 * 下载文件到指定路径
	 * 
	 * @throws Exception
	 */
	public boolean download(String url, String targetPath) throws Exception {
		// Passing true for shouldSave means the free-space check runs before writing.
		return downloadFile(url, targetPath, true);
	}
	
	public boolean downloadFile(String url, String targetFile, boolean shouldSave) throws Exception {
		return downloadFileWithProgress(url, targetFile, shouldSave, null);
	}
	
	/**
	 * Returns false when the server answers 304 for the local file's timestamp, and true after the
	 * file has been rewritten. The server's Last-Modified is copied onto the file so the next call
	 * sends it back as If-Modified-Since. listener is told only when the whole-number percentage
	 * changes.
	 */
	public boolean downloadFileWithProgress(String url, String targetPath, boolean shouldSave, DownloadListener listener) throws Exception {
		File targetFile = new File(targetPath);
		// A missing file passes 0, which openDownloadConnection takes as a request for no
		// If-Modified-Since header.
		HttpResponse response = openDownloadConnection(url, targetFile.exists() ? targetFile.lastModified() : 0);

		String lastModified = null;
		int resstatus = response.getStatusLine().getStatusCode();

		if (resstatus == HttpStatus.SC_NOT_MODIFIED) {
			Logger.info(TAG, " not modified");
			return false;
		} else {
			if (resstatus < 200 || resstatus >= 300) {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				throw new IOException("Download err " + resstatus);
			}
			Header[] timeHeaders = response.getHeaders("Last-Modified");
			if (timeHeaders != null && timeHeaders.length >= 1) {
				lastModified = timeHeaders[0].getValue().trim();
			}
			OutputStream out = null;
			InputStream in = null;
			HttpEntity entity = response.getEntity();
			int progress = 0;
			int progresspct = 0;
			long contentLength = entity.getContentLength();
			// A zero length becomes 1 so the percentage division below never divides by zero.
			if (contentLength == 0) {
				contentLength = 1;
			}
			// 判断是否有足够的空间来处理
			if (shouldSave && !hasEnoughSpace(entity.getContentLength())) {
				throw new Exception("spaceLowException");
			}
			try {
				targetFile.getParentFile().mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An existing file is deleted and recreated empty before any data arrives, so a
			// failure midway leaves a partial file rather than the old one.
			if (targetFile.exists()) {
				targetFile.delete();
				targetFile.createNewFile();
			} else {
				targetFile.getParentFile().mkdirs();
				targetFile.createNewFile();
			}
			try {
			out = new FileOutputStream(targetFile);
			in = entity.getContent();
			byte[] buf = new byte[4000];
			int read;
			// The loop stops at the first read that returns 0 or -1.
			while ((read = in.read(buf)) > 0) {
				out.write(buf, 0, read);
				if (listener != null) {
					progress += read;
					// The listener fires only when the whole-number percent changes: with 10000
					// bytes in 4000-byte reads it gets 40, 80 and then 100.
					if ((int) ((progress * 100.0f) / contentLength) != progresspct) {
						progresspct = Math.min((int) ((progress * 100.0f) / contentLength), 100);
						listener.onProgress(url, progresspct);
					}
				}
			}
			if (lastModified != null) {
				// The deprecated Date(String) parser reads the header, giving the file the same
				// timestamp the server reported.
				targetFile.setLastModified(new Date(lastModified).getTime());
			}
			} finally {
			// Both streams are closed here even after a failure, and errors while closing are only
			// printed.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
			return true;
		}
	}
	
	/**
	 * Returns the raw response, so callers check the status and consume the entity themselves. A
	 * nonzero lastModified is sent as an If-Modified-Since date formatted in GMT with English day
	 * and month names.
	 */
	public HttpResponse openDownloadConnection(String url, long lastModified) throws Exception {
		String resolved = resolveUrlWithBase(url);
		Logger.info(TAG, "Download "+resolved);
		HttpGet httpget = new HttpGet(resolved);
		client = prepareClient();
		if (lastModified != 0L) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			httpget.addHeader("If-Modified-Since", dateFormat.format(new Date(lastModified)));
		}
		HttpResponse response = client.execute(httpget);
		if (response == null) {
			throw new IOException("DownloadConn no response: " + url);
		}
		return response;
	}
	
	/**
	 * Needs free space strictly above twice the length; for example, a 50 MB body needs more than
	 * 100 MB free.
	 */
	private static boolean hasEnoughSpace(long contentLength) {
		long availableSpace = AppContextHolder.getAvailableSpace();
		if (availableSpace > (2 * contentLength)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取服务器响应中携带的时间
	 * 
	 * @throws Exception
	 */
	public long fetchServerTime(String url) throws Exception {
		// Returns the epoch milliseconds parsed from the first Date header; with no Date header,
		// indexing the empty array throws. The entity is drained in finally so the pooled
		// connection is freed, and any error there is ignored.
		HttpResponse response = null;
		try {
			HttpGet httpget = new HttpGet(url);
			client = prepareClient();
			response = client.execute(httpget);
			Header[] dateHeaders = response.getHeaders("Date");
			//获取服务器时间
			String servertime = dateHeaders[0].getValue();
			Calendar calendar = Calendar.getInstance();
			Date date = new Date(servertime);
			calendar.setTime(date);
			//设置时区
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
			
			return calendar.getTimeInMillis();
		} finally {
			try {
				response.getEntity().consumeContent();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Set in the constructor; prepareClient reads it only after getInstance has run.
	 */
	private static IdleConnectionReaper connectionReaper;
	
	/**
	 * Batches cleanup. The first request schedules one task 60 seconds out, and requests made
	 * before it runs add nothing. When it runs, it closes connections idle for 30 seconds or more.
	 * idleTask is guarded by the connection manager's monitor.
	 */
	public static class IdleConnectionReaper {
		
		private final ThreadSafeClientConnManager connManager;
		
		private ScheduledFuture<?> idleTask;
		
		private Runnable closeIdleTask = new Runnable() {
			public void run() {
				synchronized(connManager){
					// The slot is cleared before closing, so a request arriving during the close
					// can schedule the next round.
					idleTask = null;
				}
				connManager.closeIdleConnections(30L, TimeUnit.SECONDS);
			}
		};
		
		public IdleConnectionReaper(ThreadSafeClientConnManager connManager) {
			this.connManager = connManager;
		}
		
		public void scheduleIdleClose() {
			synchronized(connManager){
				if (idleTask == null) {
					idleTask = ThreadPoolManager.getInstance().schedule(closeIdleTask, 60, TimeUnit.SECONDS);
				}
			}
		}
		
		private void cancelScheduledClose() {
			synchronized(connManager){
				if (idleTask != null) {
					// cancel(false) lets a close that is already running finish.
					idleTask.cancel(false);
					idleTask = null;
				}
			}
		}

		/**
		 * Only cancels a pending cleanup; the connection manager and pool stay open.
		 */
		public void shutdown() {
			cancelScheduledClose();
		}
		
	}
	
	/**
	 * 下载的中断
	 */
	private class AbortTask implements Runnable{
		/**
		 * 是否保持连接信息
		 */
		private boolean keepConnection;
		private HttpGet request;
		private InputStream stream;
		
		public AbortTask(boolean keepConnection, HttpGet request,
				InputStream stream) {
			super();
			this.keepConnection = keepConnection;
			this.request = request;
			this.stream = stream;
		}
		
		@Override
		public void run() {
			// abort() drops the connection instead of returning it to the pool. It is skipped once
			// the download is complete, when closing the stream is enough.
			if (!keepConnection && request != null) {
				try {
					request.abort();
				} catch (Exception e) {}
			}
			if (stream!=null) {
				try {
					// Close errors are ignored, since the task is already being released.
					stream.close();
				} catch (Exception e) {}
			}
		}
	}
}

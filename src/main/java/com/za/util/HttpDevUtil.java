/*
 * Sends analytics records to a fixed image endpoint by HTTP GET, with each record URL-encoded into
 * the query string after a prefix such as DATA. upload sends one record. On HTTP 200 it drains the
 * static retry queue through uploadUrlBuffer, which resends queued records through uploadBuf until
 * one fails. On any other result it adds the record to that queue through insertBufUrl. The queue
 * exists only after initQueue runs, so failed records are dropped before that. sendRequest is a
 * separate GET that returns the response body as text.
 */
package com.za.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.Queue;

public class HttpDevUtil {
	private static HttpDevUtil instance = null;
	public static final String TAG = "HttpDevUtil";


	private HttpURLConnection conn = null;
	private URL url = null;
	private OutputStream out = null;
	private InputStream in = null;
	private static final String ENCODE = "UTF-8";
	/**
	 * Static, and rewritten by every constructor call, so upload uses the endpoint chosen from
	 * EventUtil.IS_DEBUG when the instance was built.
	 */
	private static String SERVER = "https://staticdaily.analytics.example/sdk_app.gif?";

	public static final String SERVER_DEBUG = "https://staticdaily.analytics.example/sdk_app.gif?";
	public static final String SERVER_RELEASE = "https://static.analytics.example/sdk_app.gif?";
	public static final String DATA = "data=";
	
	/**
	 * Picks the release or debug endpoint and passes it through Constant.server; the log shows
	 * only characters 7 to 16 of the result, not the whole URL.
	 */
	public HttpDevUtil() {
		if (!EventUtil.IS_DEBUG) {
			SERVER = Constant.server(SERVER_RELEASE);
		} else {
			SERVER = Constant.server(SERVER_DEBUG);
		}
		ZALog.i(TAG, SERVER.substring(7, 17));
	}

	public static HttpDevUtil getInstance() {
		if (null == instance) {
			instance = new HttpDevUtil();
		}
		return instance;
	}

	/**
	 * 上传处理
	 * 
	 * @param url
	 */
	public int upload(String url,String data) {
		// Stays -1 when an exception happens before a response code is read, and the check below
		// then treats that as a failure.
		int code = -1;
		try {
			ZALog.i(TAG, "data:"+url);
			StringBuffer str = new StringBuffer();
			// The request URL is SERVER, then the prefix, then the encoded record; for example
			// record "a b" with prefix "data=" gives SERVER + "data=a+b", because URLEncoder turns
			// spaces into "+".
			str.append(SERVER).append(data).append(URLEncoder.encode(url,ENCODE)); 
			this.url = new URL(str.toString());
			// Kept in the instance field conn, so calls on the shared instance all use this one
			// field.
			conn = (HttpURLConnection) this.url.openConnection();
			conn.setConnectTimeout(3 * 1000);
			conn.setRequestMethod("GET");
			ZALog.d(TAG, "url:" + this.url);
			code = conn.getResponseCode();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ZALog.i(TAG, "code:"+code);
		// Only exactly 200 counts as success; any other code, including -1, queues the raw record,
		// not the encoded URL and without the prefix, for a later resend.
		if (HttpURLConnection.HTTP_OK == code) {
			uploadUrlBuffer();
		} else {
			ZALog.e(TAG, "code:"+code);
			//因服务端问题而失败，需要将url存起来补传
			insertBufUrl(url);
		}
		return code;
	}
	/**
	 * Builds the same request as upload, but with a local connection, and it never touches the
	 * queue, so uploadUrlBuffer can call it without starting another drain.
	 */
	public int uploadBuf(String url,String data) {
		int code = -1;
		ZALog.i(TAG, "uploadBuf:"+url);
		try {
			StringBuffer str = new StringBuffer();
			str.append(SERVER).append(data).append(URLEncoder.encode(url,ENCODE));
			URL bufUrl = new URL(str.toString());
			ZALog.i(TAG, "bufUrl:"+bufUrl);
			HttpURLConnection conn = (HttpURLConnection) bufUrl.openConnection();
			conn.setConnectTimeout(3 * 1000);
			conn.setRequestMethod("GET");
			ZALog.d(TAG, "url:" + this.url);
			code = conn.getResponseCode();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ZALog.i(TAG, "code:"+code);
		return code;
	}

	// 在读取缓冲区的时候进行buffer处理
	//离线数据缓慢补充
	private void uploadUrlBuffer() {
		ZALog.i(TAG, "uploadUrlBuffer");
		try {
			if (null != queue && queue.size() > 0) {
				synchronized (queue) {
					// poll removes each record before it is sent, so a record whose resend fails
					// is not put back; the loop stops at the first non-200 result and leaves the
					// rest queued in order.
					while (null != queue.peek()) {
						ZALog.i(TAG, "queue.size():" + queue.size());
						if (HttpURLConnection.HTTP_OK != uploadBuf(queue.poll(),DATA)) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Queue<String> queue=null;

	/**
	 * Must run before failed records can be kept; calling it again keeps the existing queue and
	 * its contents.
	 */
	public static void initQueue() {
		ZALog.i(TAG, "read url buffer~");
		if (queue == null) {
			queue = new LinkedList<String>();
		} 
	}
	public static void start(){
		ZALog.d(TAG, "start~");
	}
	public static void close(){
		ZALog.d(TAG, "save url start~");
		ZALog.d(TAG, "save url end~");
	}
	/**
	 * Queues lines from reader until a null or empty line, then closes the reader; the queue is
	 * created here only when the first line read is non-null.
	 */
	private static void readBuffer(BufferedReader reader) {
		String line = null;
		try {
			line = reader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (queue == null && null != line) {
			queue = new LinkedList<String>();
		}
		synchronized (queue) {
			try {
				while (!StringUtil.isNull(line)) {
					queue.offer(line);
					line = reader.readLine();
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only logs when initQueue has not run yet; the same record can be queued more than once.
	 */
	public static void insertBufUrl(String url) {
		ZALog.d(TAG, "insertBufUrl:"+url);
		try {
			start();
			if (null != queue) {
				synchronized (queue) {
					queue.offer(url);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		showBufUrl();
	}

	/**
	 * Lists the queued records only when EventUtil.IS_DEBUG is true.
	 */
	public static void showBufUrl() {
		if (!EventUtil.IS_DEBUG) {
			return;
		}
		try {
			if (null != queue && queue.size() > 0) {
				synchronized (queue) {
					ZALog.d(TAG, "showBufUrl start~"+queue.size());
					for (String buf : queue) {
						ZALog.v(TAG, buf);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ZALog.d(TAG, "showBufUrl end~");
	}


	/**
	 * Reads the body whatever the code is and decodes it with the platform default charset. For
	 * codes of 400 and above getInputStream throws, so the result is null, as it is on any failure
	 * such as passing the 3 s connect or 5 s read timeout.
	 */
	public static String sendRequest(String path){
		ZALog.d(TAG, "sendRequest:"+path);
		String ret = null;
		try{
			URL bufUrl = new URL(path);
			ZALog.i(TAG, "bufUrl:"+bufUrl);
			HttpURLConnection conn = (HttpURLConnection) bufUrl.openConnection();
			conn.setConnectTimeout(3 * 1000);
			conn.setReadTimeout(5*1000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			ZALog.i(TAG, "code:"+code);
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream outs = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while((len=is.read(buffer))!=-1){
					outs.write(buffer,0,len);
				}
				is.close();
				outs.close();
				byte[] result = outs.toByteArray();
				ret = new String(result);
				ZALog.i(TAG, "ret:"+ret);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return ret;
	}
}

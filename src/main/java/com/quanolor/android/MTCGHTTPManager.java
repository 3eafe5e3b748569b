/*
 * Runs HTTP requests on background threads and streams each result back to native code through
 * static native callbacks keyed by a caller-chosen id. A request reports its status code first,
 * then each header, then the body in chunks, and ends with exactly one call to either onComplete
 * or onError. A nonempty body turns the request into a POST.
 */
package com.quanolor.android;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CancellationException;

public class MTCGHTTPManager {
	public static HTTPTask load(long id, int connectTimeout, int readTimeout,
			String url, byte[] body) {
		HTTPTask task = new HTTPTask(id, connectTimeout, readTimeout, url, body);
		// Uses the shared thread pool rather than the serial executor, so several requests can be
		// in flight at once.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return task;
	}

	private static native void onResponseCode(long id, int responseCode);

	private static native void onNextField(long id, String field, String value);

	private static native void onNextContent(long id, byte[] bytes, int offset, int length);

	private static native void onError(long id, String error);

	private static native void onComplete(long id,
			HttpURLConnection urlConnection);

	private static class HTTPTask extends AsyncTask<Void, Long, Long> {
		private long id;
		private int connectTimeout;
		private int readTimeout;
		private String url;
		private byte[] content;

		private static int BUFFER_SIZE = 8192;

		public HTTPTask(long id, int connectTimeout, int readTimeout,
				String url, byte[] content) {
			this.id = id;
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
			this.url = url;
			this.content = content;
		}

		protected Long doInBackground(Void... args) {
			long total = 0;
			try {
				URL u = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection) u
						.openConnection();
				urlConnection.setConnectTimeout(connectTimeout);
				urlConnection.setReadTimeout(readTimeout);

				// An empty body keeps the default request method. A null body throws here, and the
				// catch below reports it through onError.
				if (content.length > 0) {
					urlConnection.setRequestMethod("POST");
					urlConnection.setDoOutput(true);

					urlConnection.setFixedLengthStreamingMode(content.length);
					OutputStream out = urlConnection.getOutputStream();
					try {
						out.write(content);
					} finally {
						out.close();
					}
				}

				int responseCode = urlConnection.getResponseCode();
				onResponseCode(id, responseCode);

				int i = 0;
				// Headers are read by index until a null key appears. Field 0 is skipped when its
				// key is null.
				String key = urlConnection.getHeaderFieldKey(i);
				// Some implementations, the JDK's among them, give the status line as field 0 with a
				// null key; the headers follow it.
				if (key == null)
					key = urlConnection.getHeaderFieldKey(++i);
				while (key != null) {
					String value = urlConnection.getHeaderField(i);
					onNextField(id, key, value);

					i++;
					key = urlConnection.getHeaderFieldKey(i);
				}

				byte[] bytes = new byte[BUFFER_SIZE];
				// For an error response the error stream is non-null, so the error body is
				// delivered as content in the same way as a normal body.
				InputStream err = urlConnection.getErrorStream();
				InputStream in = (err != null) ? err : urlConnection
						.getInputStream();
				try {
					int bytesRead;
					if (isCancelled())
						throw new CancellationException();
					while ((bytesRead = in.read(bytes, 0, BUFFER_SIZE)) != -1) {
						// The same buffer is passed on every call, so only bytes 0 to bytesRead-1
						// are valid, and the receiver must copy them before this returns.
						onNextContent(id, bytes, 0, bytesRead);
						total += bytesRead;
						publishProgress(bytesRead * 1l, total);
						// Cancellation is checked before the first read and after each chunk. The
						// exception lands in the catch below, so native code gets onError instead
						// of onComplete.
						if (isCancelled())
							throw new CancellationException();
					}
				} finally {
					in.close();
				}

				onComplete(id, urlConnection);
			} catch (Throwable e) { // important to catch all errors!
				// The error text is the exception's string followed by one stack frame per line.
				StringBuilder builder = new StringBuilder(e.toString());
				String lineSeparator = System.getProperty("line.separator");
				for (StackTraceElement element : e.getStackTrace()) {
					builder.append(lineSeparator).append(element.toString());
				}

				onError(id, builder.toString());
			}
			return total;
		}
	}
}

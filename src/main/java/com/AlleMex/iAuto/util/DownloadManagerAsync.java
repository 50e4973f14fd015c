/*
 * Fetches a URL into a file on a new thread for each download() call. It reports through three
 * listeners: progress as a percentage, completion with the file path, or the exception that
 * stopped the download. The listeners run on the download thread, so any UI work must be posted
 * elsewhere.
 */
package com.AlleMex.iAuto.util;

import com.AlleMex.iAuto.webservice.HttpRequest;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file on its own thread; progress, completion and failure reach the
 * listeners on that thread.
 */
public class DownloadManagerAsync {

	public interface OnDownloadCompleteListener {
		void onDownloadComplete(DownloadManagerAsync manager, Object result);
	}

	public interface OnDownloadUpdateListener {
		void onDownloadUpdate(DownloadManagerAsync manager, int percent);
	}

	public interface OnDownloadErrorListener {
		void onDownloadError(DownloadManagerAsync manager, Exception e);
	}

	private OnDownloadCompleteListener mCompleteListener;
	private OnDownloadUpdateListener mUpdateListener;
	private OnDownloadErrorListener mErrorListener;

	public void setOnDownloadCompleteListener(OnDownloadCompleteListener l) {
		mCompleteListener = l;
	}

	public void setOnDownloadUpdateListener(OnDownloadUpdateListener l) {
		mUpdateListener = l;
	}

	public void setOnDownloadErrorListener(OnDownloadErrorListener l) {
		mErrorListener = l;
	}

	public void download(final String url, final String path) {
		new Thread("DownloadManagerAsync") {
			public void run() {
				doDownload(url, path);
			}
		}.start();
	}

	private void doDownload(String url, String path) {
		try {
			// serverUrl lets the iauto.server property swap the host, the same way it does for
			// other requests.
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpRequest.serverUrl(url)).openConnection();
			// This is -1 when the server sends no length; progress then stays at 0 until the
			// download completes.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(path);
			byte[] buf = new byte[4096];
			long done = 0;
			int last = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// 百分比变化时才通知
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				if (percent != last) {
					last = percent;
					mUpdateListener.onDownloadUpdate(this, percent);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			// The result passed to the listener is the target path.
			mCompleteListener.onDownloadComplete(this, path);
		} catch (Exception e) {
			mErrorListener.onDownloadError(this, e);
		}
	}
}

/*
 * Copies remote files to local paths over a plain URLConnection. downloadFile streams one URL into
 * one file and swallows any failure, deleting the destination so no partial file remains. test
 * calls it in sequence for five letter prefixes, 99 numbered files each, all into one directory.
 */
package com.AlleMex.iAuto.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager {

	public static void test(Context context){
		// mkdir creates only the last path level, and its result is not checked. If the directory
		// cannot be made, each later download fails inside downloadFile and is caught there.
		File f = new File("/sdcard/pics/");
		f.mkdir();
		for(int i=0;i<99;i++){
			String url = "http://m.weather.com.cn/img/a"+i+".gif";
			String path = "/sdcard/pics/a" + i + ".gif";
			downloadFile(context, url, path); 
		}
		for(int i=0;i<99;i++){
			String url = "http://m.weather.com.cn/img/b"+i+".gif";
			String path = "/sdcard/pics/b" + i + ".gif";
			downloadFile(context, url, path); 
		}
		for(int i=0;i<99;i++){
			String url = "http://m.weather.com.cn/img/c"+i+".gif";
			String path = "/sdcard/pics/c" + i + ".gif";
			downloadFile(context, url, path); 
		}
		for(int i=0;i<99;i++){
			String url = "http://m.weather.com.cn/img/d"+i+".gif";
			String path = "/sdcard/pics/d" + i + ".gif";
			downloadFile(context, url, path); 
		}
		for(int i=0;i<99;i++){
			String url = "http://m.weather.com.cn/img/e"+i+".gif";
			String path = "/sdcard/pics/e" + i + ".gif";
			downloadFile(context, url, path); 
		}
	}
	/**
	 * Blocks until the whole body is read or an error occurs; callers get neither a result nor an
	 * exception.
	 */
	public static void downloadFile(Context context,String urlPath,String downloadPath) { 
	  try{ 
	    URL url =new URL(urlPath);
	    URLConnection conn = url.openConnection(); 
	    // 接得输入流 
	    try (InputStream is = conn.getInputStream(); FileOutputStream f = new FileOutputStream(downloadPath)) { 
	      byte[] buf = new byte[1024]; 
	      int numread; 
	      // read returns -1 at end of stream, and only numread bytes are written because the last
	      // chunk is usually shorter than 1024.
	      while ((numread =is.read(buf)) != -1) { 
	        f.write(buf, 0, numread); 
	      } 
	    } 
	  } catch(Exception e){ 
	    e.printStackTrace(); 
	    new File(downloadPath).delete(); // 不留下不完整的文件
	  } 
	}
}

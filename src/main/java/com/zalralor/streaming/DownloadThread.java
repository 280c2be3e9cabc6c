package com.zalralor.streaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.DataRow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Downloads one playlist item's URL into a cache file on a background thread and posts the
 * callback once enough bytes are on disk to start playback.
 */
public class DownloadThread extends Thread {
	
	public static final String TAG = DownloadThread.class.getName();
	public static final String SAVE_DIR = "/livestream";
	/**
	 * Byte threshold for the "ready to play" callback; with 1024-byte reads it fires after about
	 * 157 reads.
	 */
	public static final int BUFFER_BEFORE_PLAY = 160000;
	
	private Context context;
	private File dir;
	private File file;
	private String fileName;
	private URLConnection connection;
	private long currPos;
	private DataRow item;
	private boolean done = false;
	private boolean notified = false;
	private Runnable callback;
	private FileInputStream fdStream;

	public Handler handler = new Handler(Looper.getMainLooper());
	
	public DownloadThread(Context context, DataRow item, Runnable cb) {
		super(StringHelper.build(TAG, "->", "constructor"));
		
		this.callback = cb;
		this.context = context;
		this.item = item;
		
		HttpClient httpClient = HttpClient.getInstance(context);
		this.connection = httpClient.makeUrlConnection(item.getValue("url"));
		
		buildFileName();
	}
	
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		try {
			FileOutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
		    InputStream is = connection.getInputStream();
		    
		    int numRead;
		    
		    // The done flag is checked only after a read returns, so a blocked read still has to
		    // finish before the loop exits.
		    while((numRead = is.read(buffer)) != -1 && done == false) {
		    	output.write(buffer, 0, numRead);
		    	currPos += numRead;
		    	// The notified flag keeps the callback to a single post per download even though
		    	// currPos keeps growing.
		    	if(currPos >= BUFFER_BEFORE_PLAY && !notified) {
		    		// Posted on the main thread through the handler created with this object, with a 1000 ms delay.
		    		handler.postDelayed(callback, 1000);
		    		notified = true;
		    	}
		    }
		    
		    is.close();
		    output.close();
		    output.flush();
	
		} catch(Exception e) {
			// A failed download is logged and not marked done; the callback still goes, so the
			// player plays what arrived or reports its own error instead of waiting for ever.
			Logger.loge(TAG, e.getMessage());
			if (!notified) handler.post(callback);
			return;
		}
		
		// Reached only when the whole stream was read, so isDone() turns true only for a complete file.
		done();
	}
	
	public void buildFileName() {
		// getName() keeps only the last path segment, so a guid containing separators cannot place
		// the file outside the cache directory.
		fileName = new File(item.getValue("guid") + ".mp3").getName();
		dir = new File(context.getCacheDir() + SAVE_DIR);
		dir.mkdirs();
		file = new File(dir.getAbsolutePath(), fileName);
	}
	
	public void done() {
		this.done = true;
	}
	
	public boolean isDone() {
		return this.done;
	}
	
	public String getPath() {
		return file.getAbsolutePath();
	}
	
	public FileDescriptor getFd() {
		FileDescriptor fd = null;
		
		try {
			// The stream stays open (fdStream) so the player can read the descriptor; the one
			// before is closed. It is null on any failure.
			FileInputStream fis = new FileInputStream(file);
			fd = fis.getFD();
			if (fdStream != null) fdStream.close();
			fdStream = fis;
		} catch (Exception e) {
			fd = null;
		}
		
		return fd;
	}
	
	public long getCurrPos() {
		return this.currPos;
	}

}

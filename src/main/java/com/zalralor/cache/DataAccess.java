package com.zalralor.cache;

import android.os.Handler;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.events.OnDiskDataReadyListener;
import com.zalralor.events.OnNetworkDataReadyListener;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Every getInstance call returns a new object, so the thread and listener tables belong to one
 * instance, not to the whole app. Most state describes only the latest request, so a second
 * getData on the same instance overwrites the type, url, key, timeout and start time that the
 * monitor reads.
 */
public class DataAccess {
    
    public static final String TAG = DataAccess.class.getName();
    
    private static boolean suspendTimeoutNotifications = false;
    
    private boolean shouldMonitor, isNetworkCall;
    private Hashtable<Integer, Thread> runningNetworkThreads, runningDiskThreads;
    private Thread monitorThread;
    private String mtype, murl;
    private Integer mkey;
    
    private long timeout, duration, start;
    private HashMap<Integer, OnDataReadyListener> listeners;
    
    public static final int DEFAULT_TIMEOUT = 30000;
    public static final int MINIMUM_TIMEOUT = 5000;
    public static final int TIMEOUT_EXT = 60000;
    
    /**
     * Created when the class loads, which needs a thread with a Looper; in practice that means the
     * main thread.
     */
    private static Handler handler = new Handler();

    private DataAccess() {
        init();
    }
    
    private void init(){
        runningNetworkThreads = new Hashtable<Integer, Thread>();
        runningDiskThreads = new Hashtable<Integer, Thread>();
        listeners = new HashMap<Integer, OnDataReadyListener>();
        
        if (handler == null) handler = new Handler();
        
    }
    
    public static DataAccess getInstance() {
        return new DataAccess();
    }
    
    /**
     * Returns true if the requested url is in the local file cache on disk
     * @param url To be checked for store in cache
     * @return If the url is on disk
     */
    public static boolean isOnDisk(String url) {
        // The cache file is named after the url's hash code, so two urls with the same hash share
        // one file.
        String filename = String.valueOf(url.hashCode()); 
        String path = AppContext.get().getFilesDir().getAbsolutePath();
        String fullPath = StringHelper.build(path, "/", filename);
        File file = new File(fullPath);
        return file.exists();
    }
    

    /**
     * Process a transaction to get data from the network (with disk caching) or from disk.
     * Delivers the data or any associated error to the listener
     * @param url To be requested
     * @param disableDiskCache If cached data is to be checked or if a fresh request from the network is desired
     * @param type The type of callback needed to be sent 
     * @param listener Data success and error listeners
     * @param timeout The amount of time that a request can be held against the caller
     * @param transactionId Accessible in success, error, and disk cache callbacks.  
     * Returns the same transactionId passed via this param.
     */
    public synchronized void getData(
            final String url, 
            final boolean disableDiskCache, 
            final String type, 
            final OnDataReadyListener listener,
            final long timeout, 
            final Object transactionId
    ) {
        
        //should be default timeout value unless something special
        this.timeout = timeout;
        
        //copy submitted values
        this.mtype = type;
        this.murl = url;
        
        //generate unique id for hashmap and storing appropriate listener with correct transaction threads
        this.mkey = murl.hashCode();
        
        addListener(mkey, listener);
        
        //monitor has init
        shouldMonitor = true;
        
        //record request start time
        start = System.currentTimeMillis();
        
        //start processing monitor
        monitorThread = ThreadFactory.newThread(
                monitor,
                StringHelper.build(TAG,".getFeed(): monitor->",type));
        monitorThread.start();
        
        //check for disk copy or a request for a fresh network copy
        if (isOnDisk(url) && !disableDiskCache) {
            isNetworkCall = false;
            startDiskThread(url, mtype, mkey, transactionId);
            
        //if network is not up
        } else if (!Utils.isNetworkUp() && disableDiskCache) {

            showNoNetworkMessage();
            callListenerOnDataError(mkey, new Exception("### NO NETWORK ###"),
                    mtype, transactionId, true);
            // The monitor may still be starting, but with this flag false its loop stops on the
            // next check.
            shouldMonitor = false;
            
        //normal network request thread
        } else {
            isNetworkCall = true;
            startNetworkThread(url, mtype, mkey, true, transactionId);
        }
    }
    
    public synchronized void getData(String url, boolean disableDiskCache, 
            String type, final OnDataReadyListener listener, long timeout) {
        getData(url, disableDiskCache, type, listener, timeout, null);
    }

    
    public synchronized void getData(
            final String url, 
            final boolean disableDiskCache, 
            final String type, 
            final OnDataReadyListener listener
    ) {
        getData(url, disableDiskCache, type, listener, DEFAULT_TIMEOUT);
    }

    private void showNoNetworkMessage() {
        handler.post(new Runnable() {public void run() {
            MoroToast.makeText(R.string.no_network_connectivity, Toast.LENGTH_SHORT);
        }});
    }
    
    public static void setSuspendTimeoutNotifications(boolean shouldNotTimeout) {
        suspendTimeoutNotifications  = shouldNotTimeout;
    }
    
    /**
     * Used to launch a disk cache retrieval thread.
     * @param url
     * @param type
     * @param key
     */
    private void startDiskThread(
            final String url, 
            final String type, 
            final Integer key,
            final Object transactionId
    ) {
        if (!runningDiskThreads.containsKey(key)) {
            DataThreadDisk requestThread = ThreadFactory.newThreadDisk(
                    url,
                    type,
                    new OnDiskCacheListener(),
                    key,
                    transactionId
            );
            // A request without a transaction id runs at highest priority; one with an id, as used
            // in batches, runs at lowest priority.
            if (transactionId == null) {
                requestThread.setPriority(Thread.MAX_PRIORITY);
            } else {
                requestThread.setPriority(Thread.MIN_PRIORITY);
            }
            runningDiskThreads.put(key, requestThread);
            requestThread.start();
        } else {
            // A thread still registered for this key is dropped from the table, and this request
            // gets a thread of its own, so the caller never runs the read itself.
            runningDiskThreads.remove(key);
            startDiskThread(url, type, key, transactionId);
        }
    }

    /**
     * Used to launch a network request thread.
     * @param url
     * @param type
     * @param key
     */
    private void startNetworkThread(
            final String url, 
            final String type, 
            final Integer key,
            final boolean submitCallback,
            final Object transactionId
    ) {
        if (!runningNetworkThreads.containsKey(key)) {
            DataThreadNetwork requestThread = ThreadFactory.newThreadNetwork(
                    url,
                    type,
                    new OnNetworkCacheListener(),
                    key,
                    submitCallback,
                    transactionId
            );
            if (transactionId == null) {
                requestThread.setPriority(Thread.MAX_PRIORITY);
            } else {
                requestThread.setPriority(Thread.MIN_PRIORITY);
            }
            runningNetworkThreads.put(key, requestThread);
            requestThread.start();
        } else {
            // As for the disk: a registered thread, such as a refresh that reports to no one, is
            // dropped, and this request gets a thread of its own.
            runningNetworkThreads.remove(key);
            startNetworkThread(url, type, key, submitCallback, transactionId);
        }
    }

    /**
     * Adds a listener to the hashmap that will later be used for receiving callbacks
     * @param key
     * @param listener
     */
    private void addListener(Integer key, OnDataReadyListener listener) {
        // Only one listener is kept per key; a new request for the same url drops the earlier
        // caller's listener.
        if (listeners.containsKey(key)) {
            listeners.remove(key);
        }
        listeners.put(key, listener);
    }

    /**
     * Abstracted system to route error callbacks to appropriate listener
     * @param key
     * @param e
     */
    private void callListenerOnDataError(Integer key, Exception e, String type, Object transactionId, boolean isFinal) {
        
        OnDataReadyListener listener = listeners.get(key);
        if (listener != null) {
            // All the overloads are called in turn, so a listener can override whichever one it
            // needs. The transaction form is called only when an id was given.
            listener.onDataError(e);
            listener.onDataError(e, type);
            if (transactionId != null) listener.onDataError(e, type, transactionId);
            if (isFinal) listeners.remove(key);
        }
        shouldMonitor = false;
        // Waking the monitor stops its loop at once instead of waiting for the timeout.
        monitorThread.interrupt();
    }

    /**
     * Abstracted system to route success callbacks to appropriate listener
     * @param key
     * @param data
     */
    private void callListenerOnDataReady(Integer key, Object data, String type, Object transactionId, boolean isFinal) {
        
        OnDataReadyListener listener = listeners.get(key);
        if (listener != null) {
            listener.onDataReady(data);
            listener.onDataReady(data, type);
            if (transactionId != null)listener.onDataReady(data, type, transactionId);
            if (isFinal) listeners.remove(key);
        }
        shouldMonitor = false;
        monitorThread.interrupt();
    }
 
    
    /**
     * Listener for all disk cache retrieval threads.  Routes callbacks to appropriate listener.
     */
    private class OnDiskCacheListener implements OnDiskDataReadyListener {
        
        @Override
        public void onCacheReady(Object data, final String url, final String type, final Integer key,
                Object transactionId) {
            
            callListenerOnDataReady(key, data, type, transactionId, true);
            // After a cache hit with no transaction id, a network refresh starts with its callback
            // turned off. It updates the cache without calling the listener a second time, and the
            // listener has already been removed anyway.
            if (transactionId == null) startNetworkThread(url, type, key, false, transactionId);
            runningDiskThreads.remove(key);
            
            Logger.logi(TAG, StringHelper.build("Transaction Duration (Disk): ", String.valueOf(duration), "ms -> ", murl));
        }
        

        @Override
        public void onCacheError(Exception e, final String url, final String type, final Integer key, Object transactionId) {
            // Posted back to the handler, so the retry does not run on the disk thread. The retry
            // goes to the network with the extended timeout of 60000 ms.
            handler.post(new Runnable() {
              public void run() {
                getData(url, true, type, listeners.get(key), TIMEOUT_EXT);
            }});
        }
    }
    

    /**
     * Listener for all network request threads.  Routes callbacks to appropriate listener.
     */
    private class OnNetworkCacheListener implements OnNetworkDataReadyListener {

        @Override
        public void onCacheReady(Object data, Integer key, final String url, String type, Object transactionId) {
            callListenerOnDataReady(key, data, type, transactionId, true);

            Logger.logi(TAG, StringHelper.build("Transaction Duration: ", String.valueOf(duration), "ms -> ", murl));
            runningNetworkThreads.remove(key);
        }

        @Override
        public void onCacheError(Exception e, Integer key, String url, String type, Object transactionId) {
            
            callListenerOnDataError(key, e, type, transactionId, true);
            
            Logger.logi(TAG, StringHelper.build("Transaction Duration: ", String.valueOf(duration), "ms -> ", murl));
            runningNetworkThreads.remove(key);
        }
    }

    
    /**
     * This runnable automatically gets kicked off when a transaction occurs.
     * If a transaction is pending after its expiry then it sends the error callback,
     * posts a timeout notice to the main thread handler and interrupts the request thread.
     */
    private Runnable monitor = new Runnable() {
        public void run() {
            // Spins without sleeping until the listener is gone, the flag is cleared, or the
            // timeout passes.
            while (shouldMonitor && !monitorThread.isInterrupted()) {

                duration = (System.currentTimeMillis() - start);

                
                // With the default timeout this fires once more than 30000 ms have passed, e.g. a
                // start at 1000 times out at 31001, and only while the listener is still waiting.
                if (duration > timeout && listeners.containsKey(mkey)) {
                    
                    
                    Logger.loge(TAG, StringHelper.build("TIMEOUT: occurred for url -> ", murl));
                    
                    callListenerOnDataError(mkey, new Exception(), mtype, null, true);

                    shouldMonitor = false;
                    // The timeout toast can be suppressed for the whole app with
                    // setSuspendTimeoutNotifications; the error callback is always sent.
                    if (!suspendTimeoutNotifications) handler.post(networkTimeout );
                    
                    monitorThread.interrupt();
                    
                    DataThreadNetwork requestThread = (DataThreadNetwork) runningNetworkThreads.get(mkey);
                    if (requestThread != null) {   
                        requestThread.interrupt();
                        
                        System.gc();

                    }
                   
                    runningNetworkThreads.remove(mkey);
                    
                } else {
                    
                    if (!listeners.containsKey(mkey)) {
                        monitorThread.interrupt();
                    }
                }
            }
            monitorThread.interrupt();
        }
    };

    private Runnable networkTimeout = new Runnable() {
        public void run() {
            int msgId = R.string.disk_timeout;
            // isNetworkCall reflects the latest request on this instance, which picks between the
            // disk and network wording.
            if (isNetworkCall) msgId = R.string.network_timeout;
            MoroToast.makeText(msgId, Toast.LENGTH_SHORT);
        }
    };

 
}

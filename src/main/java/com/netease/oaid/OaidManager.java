/*
 * Supplies the device OAID through a shared singleton that checks an in-memory value, then
 * SharedPreferences, before asking OaidProvider. getOaid queues each callback in a shared list.
 * Guarded by the requesting flag and a static lock, it submits an OaidFetchTask to a single-thread
 * executor only when no fetch is marked as running, and posts a delayed timeout on the main
 * thread. The task goes through fetchOaid, which hands a non-empty ID to every queued callback,
 * cancels the timeout, and stores the ID in memory and in preferences. Values OaidValidator
 * rejects count as absent, and a stored value it rejects is deleted.
 */
package com.netease.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OaidManager {
    /**
     * Application context from the latest getOaid or fetchOaid call; readCachedOaid treats a null
     * context as a cache miss, and saveOaid dereferences it.
     */
    private Context context;
    /**
     * Delay in milliseconds before the timeout runnable gives "" to the waiting callbacks.
     */
    private long timeoutMs = 5000;
    /**
     * Last accepted OAID kept in memory; volatile because it is read and written from callers'
     * threads and from the fetch thread.
     */
    private volatile String cachedOaid;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable timeoutRunnable = null;
    /**
     * Callbacks waiting for a fetched ID; getOaid adds the callback without a null check, so every
     * loop over this list skips nulls.
     */
    private CopyOnWriteArrayList<OaidCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Callbacks already given "" by a timeout, so a repeated timeout does not answer them twice; a
     * real result removes them from here.
     */
    private CopyOnWriteArrayList<OaidCallback> timedOut = new CopyOnWriteArrayList<>();
    /**
     * True from submitting a fetch until the fetch answers or the timeout fires; checked once
     * outside the lock and again inside, so only one of several racing callers submits a task.
     */
    private volatile boolean requesting = false;
    private final OaidProvider provider = new OaidProvider();

    /**
     * One worker thread, so fetch tasks submitted later run one after another.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final Object lock = new Object();

    public OaidManager() {
    }

    /**
     * Holder idiom: the shared instance is created the first time getInstance touches this class.
     */
    private static class InstanceHolder{
        private static final OaidManager instance = new OaidManager();
    }


    public static OaidManager getInstance(){
        return InstanceHolder.instance;
    }


    /**
     * Same as getOaid; the ad SDK starts the OAID read through this name.
     */
    public void init(Context context, OaidCallback callback) {
        getOaid(context, callback);
    }

    /**
     * A cached ID is answered at once on the caller's thread. Otherwise the fetch task reports to
     * every callback still waiting, and a timeout gives "" to each one not yet given "".
     */
    public void getOaid(Context context, OaidCallback callback){
        if (context == null) {
            return;
        }
        // The application context is kept instead of the caller's, so the long-lived singleton
        // holds no reference to an Activity.
        this.context = context.getApplicationContext();

        Log.i("OAID_SERVICE", "getOaidFromApi（）, Thread: " + Thread.currentThread());
        // May read SharedPreferences on the caller's thread when the in-memory value is empty.
        String oaid = readCachedOaid();
        if (!TextUtils.isEmpty(oaid)) {
            if (callback != null) {
                callback.onOaidResult(oaid);
            }
            return;
        }

        // Queued before the requesting check, so a caller arriving while a fetch is running is
        // answered by that same fetch.
        callbacks.add(callback);

        if (!requesting) {
            synchronized (lock) {
                if (!requesting) {
                    requesting = true;
                    Log.i("OAID_SERVICE", "getOaidFromApi（）, 开启新线程 请求API");
                    // The fetch runs on the executor thread, and its result goes to everything in
                    // callbacks rather than to this caller alone.
                    executor.submit(new OaidFetchTask(context, callback));

                    timeoutRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // A fetch that found no ID never answers, so the timeout also lets a
                            // later getOaid start a new fetch.
                            requesting = false;
                            // The CopyOnWriteArrayList iterator walks a snapshot, so callbacks
                            // added during this loop are not visited.
                            for (OaidCallback waiting : callbacks) {
                                // addIfAbsent returns false for a callback an earlier timeout
                                // already answered, so each one gets "" at most once until a real
                                // ID removes it from timedOut.
                                if (waiting != null && timedOut.addIfAbsent(waiting)) {
                                    waiting.onOaidResult("");
                                }
                            }
                            Log.i("OAID_SERVICE", "getOaidFromApi（）, 请求超时");
                        }
                    };
                    // If the fetch has not answered in time, the callbacks get "", and a real ID
                    // may still reach them later.
                    mainHandler.postDelayed(timeoutRunnable, timeoutMs);
                }
            }
        }
    }

    /**
     * Reads the cache the same way as getOaid, but on a miss it asks the provider directly, with
     * no queue and no timeout. The callback fires only for a non-empty ID, and only after it fires
     * is that ID cached in memory and saved.
     */
    public void fetchOaid(Context context,OaidCallback callback){
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        cachedOaid = readCachedOaid();
        if(!TextUtils.isEmpty(cachedOaid)){
            if(callback != null){
                callback.onOaidResult(cachedOaid);
            }
            return;
        }

        provider.requestOaid(context, new OaidCallback() {
            @Override
            public void onOaidResult(String oaid) {
                if (!TextUtils.isEmpty(oaid)) {
                    if (callback != null) {
                        callback.onOaidResult(oaid);
                    }
                    cachedOaid = oaid;
                    saveOaid(oaid);
                }
            }
        });

    }

    private String readCachedOaid() {
        // With no context there is no preferences file to read, so "" is returned as a miss.
        if (context == null) {
            return "";
        }
        if (!TextUtils.isEmpty(cachedOaid)) {
            //如果实例变量缓存了有效的OAID，直接使用
            Log.i("OAID_SERVICE", "getOAID（） oaid有缓存  : " + cachedOaid + " Thread: " + Thread.currentThread());
            return cachedOaid;
        }

        // Falls back to SharedPreferences only when the in-memory value is empty; the filtered
        // result is loaded into cachedOaid.
        SharedPreferences preferences = context.getSharedPreferences("oaid_confid", Context.MODE_PRIVATE);
        String cacheLocal = preferences.getString("oaid_key", "");
        cachedOaid = OaidValidator.filterOaid(cacheLocal);
        // Only a non-empty stored value that filtering turned into "" is deleted, so it is not
        // read again; a missing key needs no removal.
        if (!TextUtils.isEmpty(cacheLocal) && TextUtils.isEmpty(cachedOaid)) {
            preferences.edit().remove("oaid_key").commit();
        }
        Log.i("OAID_SERVICE", "getOAID（） Sp 获取OAID : " + cachedOaid);
        if(TextUtils.isEmpty(cachedOaid)){
            Log.i("OAID_SERVICE", "getOAID（） 缓存没拿到有效OAID   请求API获取: ");
        }
        return cachedOaid;
    }

    /**
     * Filters again before writing, so a rejected value is stored as ""; commit writes
     * synchronously on whatever thread delivered the result.
     */
    private void saveOaid(String oaid){
        String validOaid = OaidValidator.filterOaid(oaid);
        context.getSharedPreferences("oaid_confid",Context.MODE_PRIVATE).edit().putString("oaid_key",validOaid).commit();
    }

    /**
     * Runs on the executor thread and routes fetchOaid's result to every queued callback.
     */
    private class OaidFetchTask implements Runnable {
        private Context context;
        private OaidCallback callback;

        public OaidFetchTask(Context context, OaidCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (context == null) {
                return;
            }

            try {
               fetchOaid(context, new OaidCallback() {
                   @Override
                   public void onOaidResult(String oaid) {
                       // Cleared so that a later getOaid that misses the cache can start another
                       // fetch.
                       requesting = false;

                       if(timeoutRunnable != null && mainHandler != null){
                           // Cancels the pending timeout now that this fetch has produced an ID.
                           mainHandler.removeCallbacks(timeoutRunnable);
                       }
                       for (OaidCallback waiting : callbacks) {
                           // Each callback is removed from both lists before it is called. It is
                           // therefore answered once by this fetch, and it can be timed out again
                           // only if it is queued anew.
                           callbacks.remove(waiting);
                           timedOut.remove(waiting);
                           if (waiting != null) {
                               waiting.onOaidResult(oaid);
                           }
                       }
                   }
               });
            } catch (Exception e) {
                // Exceptions thrown on this thread are printed and dropped; if that happens before
                // an answer, requesting stays true until the timeout clears it.
                e.printStackTrace();
            }
        }
    }
}

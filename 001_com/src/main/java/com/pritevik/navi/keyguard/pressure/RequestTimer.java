package com.pritevik.navi.keyguard.pressure;

import android.os.SystemClock;
import android.util.SparseLongArray;

/**
 * Request Timer
 * Matches {@code Invocation -> Result} pairs, so generate unique id for each pair
 */
public class RequestTimer {
	
	private static int nextId = 1;
	
	private static SparseLongArray startTimes = new SparseLongArray();

	public static synchronized int nextRequestId() {
		int requestId = nextId;
		nextId += 1;
		// After Integer.MAX_VALUE the counter wraps negative and restarts at 1, so ids stay
		// positive and -1 is never issued.
		if (nextId < 0) {
			nextId = 1;
		}
		return requestId;
	}
	
    /**
     * beginTimer before Serve-Call, get request-id for sending back
     */
    public static int begin() {
    	int requestId = nextRequestId();
		startTimes.put(requestId, SystemClock.uptimeMillis());
		return requestId;
	}

    /**
     * elapsedMillis once getting server reply
     * @param requestId -1 or an id returned by begin()
     * @return -1 if error happened, such as -1 as id, duplicated call with same requestId 
     */
    public static long elapsedMillis(int requestId) {
    	if (requestId == -1 || startTimes.indexOfKey(requestId) < 0) {
    		return -1;
    	}
    	long startMillis = startTimes.get(requestId, -1);
    	long elapsed = SystemClock.uptimeMillis() - startMillis;
    	// The entry is removed, so a second call with the same id returns -1.
    	startTimes.delete(requestId);
		return elapsed;
	}
}

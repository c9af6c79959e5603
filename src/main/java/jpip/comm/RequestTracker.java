package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records tracked requests in order in a thread-safe list; the same request tracked twice appears
 * twice.
 */
public class RequestTracker {
	final List<JpipRequest> requests = new CopyOnWriteArrayList<JpipRequest>();

	public void track(JpipRequest request) {
		this.requests.add(request);
	}
}

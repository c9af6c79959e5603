/*
 * Fetches a JPIP image in two steps, using the host, port and path given as arguments. The first
 * request asks the server for a new channel and prints its answer and the resulting channel id.
 * The second request asks for a region over that channel. Each answer or error from the handler
 * the factory builds is put on a queue as text. main waits on that queue once per request, so the
 * two requests run strictly in order.
 */
import com.aurora.mscope.emapiclient.jpip.JpipConfig;
import com.aurora.mscope.emapiclient.jpip.JpipRequest;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jpip.comm.ClientConfig;
import jpip.comm.ClientContext;
import jpip.comm.CommLineProvider;
import jpip.comm.ConnectionManager;
import jpip.comm.DelegatingCommLine;
import jpip.comm.ResponseHandler;
import jpip.comm.SessionManager;

public class FetchImage {
	public static void main(String[] args) throws Exception {
		// The handler may run on another thread, so results pass through this queue, and each take
		// blocks until one answer or error has arrived.
		BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		ClientContext context = new ClientContext();
		SessionManager manager = new SessionManager(new ConnectionManager());
		manager.setContext(context);
		// args[0] is the host, args[1] the port (it must parse as an int) and args[2] the path;
		// the protocol is fixed to jpip.
		CommLineProvider provider = new CommLineProvider(manager,
				new ClientConfig("jpip", args[0], Integer.parseInt(args[1]), args[2]), new JpipConfig(true));
		provider.setFactory(commLine -> new ResponseHandler() {
			@Override
			public void onResponse(Map<String, String> headers, InputStream body) throws java.io.IOException {
				answers.add("ok, " + body.readAllBytes().length + " bytes, JPIP-cnew: " + headers.get("JPIP-cnew"));
			}

			@Override
			public void onError(Exception e) {
				answers.add("error: " + e);
			}
		});

		DelegatingCommLine line = provider.getCommLine();
		// cnew=http asks for a new channel. Against stubs/JpipServer started fresh, this request
		// gets session s1 and the header JPIP-cnew: cid=c2,path=jpip,transport=http.
		line.sendRequest(context, new JpipRequest().set("fsiz", "256,256").set("cnew", "http"));
		System.out.println("first answer: " + answers.take());
		System.out.println("channel id: " + line.getChannelId());
		// roff 0,0 with rsiz 128,128 names the top-left quarter of the 256 by 256 frame that fsiz
		// asks for.
		line.sendRequest(context, new JpipRequest().set("fsiz", "256,256").set("roff", "0,0").set("rsiz", "128,128"));
		System.out.println("second answer: " + answers.take());
		provider.close(true);
	}
}

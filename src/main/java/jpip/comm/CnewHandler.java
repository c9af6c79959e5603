/*
 * Replaces the first line of a DelegatingCommLine once response headers arrive. A JPIP-cnew header
 * gives a stateful channel built from a copy of the current target with the header's fields
 * applied; without the header the new line is a stateless one.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipTarget;

import java.util.Map;

class CnewHandler {

	public static void handleCnew(ConnectableCommLine commLine, Map<String, String> headers) {
		ChannelHandle channelHandle;

		// The copy lets header overrides leave the target of the line being replaced unchanged.
		JpipTarget target = commLine.getTarget().copy();
		if (headers.containsKey("JPIP-cnew")) {
			String cid = "";
			// e.g. "cid=C1,port=8080,path=jpip" gives cid C1, port 8080 and path "/jpip"; other
			// keys are skipped, and a non-numeric port throws NumberFormatException out of this
			// method.
			for (String element : headers.get("JPIP-cnew").split(",")) {
				if (element.startsWith("cid=")) {
					cid = element.substring(4);
				} else if (element.startsWith("host=")) {
					target.setHost(element.substring(5));
				} else if (element.startsWith("transport=")) {
					target.setTransport(element.substring(10));
				} else if (element.startsWith("port=")) {
					target.setPort(Integer.parseInt(element.substring(5)));
				} else if (element.startsWith("path=")) {
					target.setPath("/" + element.substring(5));
				}
			}
			channelHandle = commLine.openChannel(target, cid);
		} else {
			channelHandle = commLine.openStatelessChannel(target);
		}

		// A null handle, returned when no connection exists, keeps the current delegate.
		if (channelHandle != null) {
			commLine.getCommLine().setDelegate(channelHandle);
		}
	}
}

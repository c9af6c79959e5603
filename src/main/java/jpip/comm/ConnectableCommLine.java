package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipTarget;

public interface ConnectableCommLine extends CommLineApi {
	ChannelHandle openStatelessChannel(JpipTarget target);

	ChannelHandle openChannel(JpipTarget target, String cid);

	DelegatingCommLine getCommLine();

	JpipTarget getTarget();
}

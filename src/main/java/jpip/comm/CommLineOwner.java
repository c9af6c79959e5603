/*
 * Owner of a comm line, as seen by code that needs its configuration or must shut it down.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipConfig;

public interface CommLineOwner {
    JpipConfig getConfig();

    void shutdown();

    DelegatingCommLine getCommLine();
}

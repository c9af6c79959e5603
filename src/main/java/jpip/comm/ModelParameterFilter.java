/*
 * Removes the "model" parameter at most once, and only from the second filterModel call onward.
 */
package jpip.comm;

import com.aurora.mscope.emapiclient.jpip.JpipConfig;

import java.util.Map;

class ModelParameterFilter {
    private boolean configured;
    private boolean modelRemoved;
    private final JpipConfig config;

    ModelParameterFilter(JpipConfig config) {
        this.config = config;
        this.configured = false;
        this.modelRemoved = false;
    }

    void applyConfig(Map<String, String> params) {
        if (!this.config.isCachingEnabled()) {
        }
    }

    /**
     * e.g. the first call runs applyConfig and sets configured, the second removes "model" and
     * sets modelRemoved, and later calls do nothing.
     */
    void filterModel(Map<String, String> params) {
        if (this.configured) {
            if (!this.modelRemoved) {
                params.remove("model");
                this.modelRemoved = true;
            }
        } else {
            applyConfig(params);
            this.configured = true;
        }
    }
}

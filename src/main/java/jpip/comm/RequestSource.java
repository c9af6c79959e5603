/*
 * Marker interface with no methods; JpipRequest implements it as a request source.
 */
package jpip.comm;

public interface RequestSource {
}

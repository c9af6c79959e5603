/*
 * Marks a channel as a CommLineApi; SharedCommLine.openChannel returns one.
 */
package jpip.comm;

public interface ChannelHandle extends CommLineApi {
}

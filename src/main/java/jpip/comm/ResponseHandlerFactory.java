/*
 * Makes a ResponseHandler for a DelegatingCommLine, as the lambda in FetchImage does.
 */
package jpip.comm;

public interface ResponseHandlerFactory {
	ResponseHandler create(DelegatingCommLine commLine);
}

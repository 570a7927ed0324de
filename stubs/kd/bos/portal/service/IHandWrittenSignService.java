// Stand-in for the platform's hand-written signature service: the signature a user has saved, as a caller sets it.
package kd.bos.portal.service;

public interface IHandWrittenSignService {

    /** The user's saved signature (image data as text), or null when the user has none. */
    String getHandWrittenSign(long userId);
}

// Stand-in for the platform's hand-written signature service: no user has a signature here.
package kd.bos.portal.service;

public class HandWrittenSignServiceImpl implements IHandWrittenSignService {

    @Override
    public String getHandWrittenSign(long userId) {
        return null;
    }
}

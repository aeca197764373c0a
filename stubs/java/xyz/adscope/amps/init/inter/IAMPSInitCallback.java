// Stand-in for AMPS's IAMPSInitCallback (xyz.adscope.amps.init.inter).
package xyz.adscope.amps.init.inter;

import xyz.adscope.amps.common.AMPSError;

public interface IAMPSInitCallback {
    void successCallback();

    void failCallback(AMPSError error);
}

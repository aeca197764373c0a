// Stand-in for AMPS's AMPSError (xyz.adscope.amps.common).
package xyz.adscope.amps.common;

public class AMPSError {
    public static final int CODE_NO_FILL = 20001;
    private final int code;
    private final String message;

    public AMPSError(int code, String message) { this.code = code; this.message = message; }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "AMPSError{code=" + code + ", message=" + message + "}"; }
}

// Stand-in for AMPS's AMPSRequestParameters (xyz.adscope.amps.config).
package xyz.adscope.amps.config;

public class AMPSRequestParameters {
    private final String spaceId;
    private final int timeOut, width, height;

    private AMPSRequestParameters(Builder b) { spaceId = b.spaceId; timeOut = b.timeOut; width = b.width; height = b.height; }

    public String getSpaceId() { return spaceId; }
    public int getTimeOut() { return timeOut; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public static class Builder {
        private String spaceId;
        private int timeOut = 5000, width, height;

        public Builder setSpaceId(String id) { spaceId = id; return this; }
        public Builder setTimeOut(int ms) { timeOut = ms; return this; }
        public Builder setWidth(int w) { width = w; return this; }
        public Builder setHeight(int h) { height = h; return this; }
        public AMPSRequestParameters build() { return new AMPSRequestParameters(this); }
    }
}

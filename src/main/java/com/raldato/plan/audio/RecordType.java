/*
 * Pairs each recording format with an output-format code and the file suffix used when naming
 * saved recordings.
 */
package com.raldato.plan.audio;

public enum RecordType {
    AMR(2, ".amr"),

    AAC(1, ".aac");

    private int outputFormat;

    private String suffix;

    RecordType(int outputFormat, String suffix) {
        this.outputFormat = outputFormat;
        this.suffix = suffix;
    }

    public final String getFileSuffix() {
        return this.suffix;
    }

    public final int getOutputFormat() {
        return this.outputFormat;
    }
}

// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.formatter): a value with a fixed number of decimals.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class DefaultValueFormatter extends ValueFormatter {
    private final int digits;

    public DefaultValueFormatter(int digits) { this.digits = Math.max(0, digits); }

    @Override
    public String getFormattedValue(float value) { return String.format(Locale.getDefault(), "%." + digits + "f", value); }
}

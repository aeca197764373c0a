// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.formatter): the label of index i is values[i].
package com.github.mikephil.charting.formatter;

import java.util.Collection;

public class IndexAxisValueFormatter extends ValueFormatter {
    private String[] values = new String[0];

    public IndexAxisValueFormatter() { }

    public IndexAxisValueFormatter(String[] values) { setValues(values); }

    public IndexAxisValueFormatter(Collection<String> values) { setValues(values.toArray(new String[0])); }

    @Override
    public String getFormattedValue(float value) {
        int i = Math.round(value);
        // This stub labels only exact whole values, while the library also gives values[2] for
        // 2.3.
        return i >= 0 && i < values.length && i == value ? values[i] : "";
    }

    public String[] getValues() { return values; }

    public void setValues(String[] v) { values = v == null ? new String[0] : v; }
}

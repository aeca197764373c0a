// Part of the MPAndroidChart stand-in (com.github.mikephil.charting.components): the text at the chart's bottom right.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public String getText() { return text; }

    public void setText(String t) { text = t == null ? "" : t; }
}

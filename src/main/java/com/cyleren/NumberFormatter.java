/*
 * Holds a decimal formatter that uses US symbols and prints at most four fraction digits,
 * truncated toward zero.
 */
package com.cyleren;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class NumberFormatter {

    public final DecimalFormat decimalFormat;

    public NumberFormatter() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        decimalFormat = new DecimalFormat("#.####", symbols);
        // DOWN truncates instead of rounding: 1.23456 becomes "1.2345", -1.23456 becomes "-1.2345"
        // and 3.0 becomes "3".
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
    }
}

/*
 * Formats BigDecimal amounts as text; both methods return null for null input.
 */
package com.soltafen.benefit.ygex.app.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalHelper
{
    public static String formatDecimalDot00(BigDecimal decimal)
    {
        if (null == decimal)
        {
            return null;
        }

        // Always two decimals: 3 gives "3.00".
        return new DecimalFormat("0.00").format(decimal);
    }

    public static String formatDecimalInteger(BigDecimal decimal)
    {
        if (null == decimal)
        {
            return null;
        }

        // Drops trailing zeros: 3.50 gives "3.5", 3 gives "3".
        return new DecimalFormat("#.##").format(decimal);
    }
}

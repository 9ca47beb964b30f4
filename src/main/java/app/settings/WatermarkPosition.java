/*
 * Names six watermark positions by string and computes where a watermark of a given size sits
 * inside a view. computeOffset turns a margin percentage into margins in the view's units and
 * places the watermark against the matching edges. Offsets count from the view's top-left corner:
 * top rows use the margin directly, while bottom rows subtract the watermark height and margin
 * from the view height. The default setting text-on-image-watermark-position uses the value
 * "bottom-right".
 */
package app.settings;

import util.IntPoint;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum WatermarkPosition {

    TOP_LEFT ("top-left"),
    TOP_CENTRE ("top-centre"),
    TOP_RIGHT ("top-right"),
    BOTTOM_LEFT ("bottom-left"),
    BOTTOM_CENTRE ("bottom-centre"),
    BOTTOM_RIGHT ("bottom-right");

    private final String value;
    private static final Map valueMap = new HashMap();

    static {
        for (WatermarkPosition p : EnumSet.allOf(WatermarkPosition.class)) {
            valueMap.put(p.getValue(), p);
        }
    }

    WatermarkPosition(String value) {
        this.value = value;
    }

    public static WatermarkPosition fromValue(String value) {
        if (value != null) {
            return (WatermarkPosition) valueMap.get(value);
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }

    public static IntPoint computeOffset(
        WatermarkPosition position,
        int scrollViewWidth, int scrollViewHeight,
        int watermarkWidth, int watermarkHeight,
        int marginPercentage) {

        int xOffset = 0;
        int yOffset = 0;
        // Multiplying before dividing keeps precision, and integer division truncates: width 1000
        // with margin 1 gives 10, while width 150 gives 1.
        int horizontalMargin = scrollViewWidth * marginPercentage / 100;
        int verticalMargin = scrollViewHeight * marginPercentage / 100;

        // A null position throws NullPointerException here, as any switch on a null enum does.
        switch (position) {
            case TOP_LEFT:
                xOffset = horizontalMargin;
                yOffset = verticalMargin;
                break;
            case TOP_CENTRE:
                // Centre positions ignore the horizontal margin: with view width 1000 and
                // watermark width 200, x is 500 - 100 = 400.
                xOffset = scrollViewWidth / 2 - watermarkWidth / 2;
                yOffset = verticalMargin;
                break;
            case TOP_RIGHT:
                xOffset = scrollViewWidth - watermarkWidth - horizontalMargin;
                yOffset = verticalMargin;
                break;
            case BOTTOM_LEFT:
                xOffset = horizontalMargin;
                yOffset = scrollViewHeight - watermarkHeight - verticalMargin;
                break;
            case BOTTOM_CENTRE:
                xOffset = scrollViewWidth / 2 - watermarkWidth / 2;
                yOffset = scrollViewHeight - watermarkHeight - verticalMargin;
                break;
            case BOTTOM_RIGHT:
                // Example: a view of 1000 by 2000, a watermark of 200 by 100 and margin 1 give
                // margins of 10 and 20, so x = 1000 - 200 - 10 = 790 and y = 2000 - 100 - 20 =
                // 1880. A watermark wider than the view gives a negative x.
                xOffset = scrollViewWidth - watermarkWidth - horizontalMargin;
                yOffset = scrollViewHeight - watermarkHeight - verticalMargin;
                break;
        }

        return new IntPoint(xOffset, yOffset);
    }
}

/*
 * Chat component whose own contents are the translated prefix and whose child list is the
 * translated badge split into single characters. Each character is coloured by a hue that advances
 * with the wall clock and shifts by a fixed step per character. The child list is rebuilt with
 * fresh colours on every call, so the badge cycles through the spectrum once every CYCLE_MILLIS (3
 * s).
 */
package vallaria.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public final class RainbowComponent implements Component {
    private static final String PREFIX_KEY = "vallaria.jade.skymirror.prefix";
    private static final String BADGE_KEY = "vallaria.jade.skymirror.badge";
    private static final long CYCLE_MILLIS = 3000L;
    private static final double HUE_STEP = 0.13D;
    private static final double SATURATION = 0.85D;

    private final ComponentContents contents;
    private final int[] codePoints;

    private RainbowComponent(ComponentContents contents, int[] codePoints) {
        this.contents = contents;
        this.codePoints = codePoints;
    }

    public static Component create() {
        String prefix = Component.m_237115_(PREFIX_KEY).getString();
        String badge = Component.m_237115_(BADGE_KEY).getString();
        // Both translations are resolved once, at creation. Splitting the badge by code point
        // keeps characters outside the BMP whole.
        return new RainbowComponent(Component.m_237113_(prefix).m_214077_(), badge.codePoints().toArray());
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public List<Component> m_7360_() {
        // A single timestamp is used for every character, so the whole badge shifts in step.
        long now = System.currentTimeMillis();
        List<Component> children = new ArrayList<>(codePoints.length);
        for (int index = 0; index < codePoints.length; index++) {
            int color = colorAt(now, index);
            children.add(Component.m_237113_(new String(Character.toChars(codePoints[index])))
                .m_130948_(Style.f_131099_.m_178520_(color)));
        }
        return children;
    }

    @Override
    public Style m_7383_() {
        return Style.f_131099_;
    }

    @Override
    public FormattedCharSequence m_7532_() {
        return Language.m_128107_().m_5536_(this);
    }

    private static int colorAt(long now, int index) {
        // Example: at now % 3000 = 1500, index 3 gives 0.5 + 0.39 = 0.89, and index 4 gives 1.02,
        // which the floor subtraction wraps to 0.02.
        double hue = ((double) (now % CYCLE_MILLIS)) / CYCLE_MILLIS + index * HUE_STEP;
        hue -= Math.floor(hue);
        return hsvToRgb(hue, SATURATION, 1.0D);
    }

    private static int hsvToRgb(double hue, double saturation, double value) {
        // Six-sector HSV conversion: hue * 6 picks the sector, and fraction is the position inside
        // it. For example, hue 0.02 gives scaled hue 0.12, sector 0, p = 0.15 and t ≈ 0.252, which
        // becomes RGB (255, 64, 38).
        double scaledHue = hue * 6.0D;
        // Because colorAt keeps hue in [0, 1), sector is already 0-5; % 6 only maps a hue of
        // exactly 1.0 back to 0.
        int sector = (int) Math.floor(scaledHue) % 6;
        double fraction = scaledHue - Math.floor(scaledHue);
        double p = value * (1.0D - saturation);
        double q = value * (1.0D - saturation * fraction);
        double t = value * (1.0D - saturation * (1.0D - fraction));
        double red;
        double green;
        double blue;
        switch (sector) {
            case 0 -> {
                red = value;
                green = t;
                blue = p;
            }
            case 1 -> {
                red = q;
                green = value;
                blue = p;
            }
            case 2 -> {
                red = p;
                green = value;
                blue = t;
            }
            case 3 -> {
                red = p;
                green = q;
                blue = value;
            }
            case 4 -> {
                red = t;
                green = p;
                blue = value;
            }
            default -> {
                red = value;
                green = p;
                blue = q;
            }
        }
        // Packs the channels as 0xRRGGBB with no alpha byte.
        return toChannel(red) << 16 | toChannel(green) << 8 | toChannel(blue);
    }

    private static int toChannel(double component) {
        int channel = (int) Math.round(component * 255.0D);
        // Clamps rounding results to 0-255, so a channel never spills into its neighbour's byte.
        return channel < 0 ? 0 : channel > 255 ? 255 : channel;
    }
}

/*
 * Drives the lamp's control screen from the home screen's device list and checks each change
 * twice. First against the state the lamp reports through the SDK's xmIotGetAllConfig, then in the
 * screen's fragment after it is closed and opened again. Tap helpers turn fractions of the colour
 * wheel and the gradient sliders into touch points, and sends polls the lamp until its hue,
 * saturation and brightness match.
 */
package com.pelrelio.activity.iot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.nordaren.core.model.XmIotControlModel;
import com.pelrelio.AppWorld;
import com.pelrelio.R;
import com.pelrelio.activity.login.Screens;
import com.pelrelio.activity.main.V2MainActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lamp's control screen, opened from the device list: each setting reaches the lamp and shows again. */
@RunWith(RobolectricTestRunner.class)
public class IotLampTest {
    /**
     * The home screen used by open and close, built fresh before each test.
     */
    V2MainActivity main;

    @Before
    public void world() throws Exception {
        IotWorld.socketAndLamp();
        main = IotWorld.main();
    }

    @After
    public void after() throws Exception {
        Screens.closeAll();
    }

    /** The lamp's state as the lamp itself has it. */
    XmIotControlModel lamp(IotControlActivity screen) {
        XmIotControlModel arg = new XmIotControlModel();
        // Only the camera id is filled in, so the answer is the lamp's own state and not what the
        // screen shows.
        arg.setCameraId(screen.args.cameraId);
        return AppWorld.sdk().xmIotGetAllConfig(arg);
    }

    IotControlActivity open() {
        return IotWorld.openFromList(main, "Lamp", IotControlActivity.class);
    }

    void close(IotControlActivity screen) {
        screen.findViewById(R.id.btn_bar_back).performClick();
        IotWorld.returnTo(main, screen);
    }

    @Test
    public void switchesOffAndOnAgain() throws Exception {
        IotControlActivity screen = IotWorld.lampScreen(main);
        IotWorld.tap(screen.findViewById(R.id.vItemSwitch));
        IotWorld.shown(screen, "IotLampSwitchFragment");
        // Open state 0 means off: the tab tap switched the lamp off and the switch page took over.
        assertEquals(0, lamp(screen).getOpenState());
        close(screen);

        screen = open();
        LampSwitchFragment off = (LampSwitchFragment) IotWorld.shown(screen, "IotLampSwitchFragment");
        assertEquals(0, ((com.pelrelio.widget.common.tab.tab_item.StateControlTabItemLayout) screen.findViewById(R.id.vItemSwitch)).getState());
        off.getView().findViewById(R.id.vLamp).performClick();
        IotWorld.shown(screen, "IotLampBrightFragment");
        // Tapping the lamp icon turns it back on (open state 1), and the page moves to brightness.
        assertEquals(1, lamp(screen).getOpenState());
    }

    @Test
    public void brightnessReachesTheLampAndShowsAgain() throws Exception {
        IotControlActivity screen = open();
        LampBrightFragment white = (LampBrightFragment) IotWorld.shown(screen, "IotLampBrightFragment");
        SeekBar bright = white.getView().findViewById(R.id.vSeekBright);
        // The lamp starts at brightness 60, so the wait below watches for any other value.
        assertEquals(60, bright.getProgress());
        // The touch lands a quarter of the way along the track, measured between the bar's left
        // and right paddings.
        IotWorld.tap(bright, bright.getPaddingLeft() + (bright.getWidth() - bright.getPaddingLeft() - bright.getPaddingRight()) / 4f, bright.getHeight() / 2f);
        AppWorld.waitFor("brightness sent", () -> lamp(screen).getTempBrightness() != 60);
        int sent = lamp(screen).getTempBrightness();
        // The expected value is 20 with a delta of 1 to absorb rounding from pixel position to
        // progress.
        assertEquals(20, sent, 1);
        assertEquals(4000, lamp(screen).getColorTempKelvin());
        close(screen);

        IotControlActivity again = open();
        white = (LampBrightFragment) IotWorld.shown(again, "IotLampBrightFragment");
        assertEquals(sent, ((SeekBar) white.getView().findViewById(R.id.vSeekBright)).getProgress());
    }

    /** A tap at that point of the colour wheel, given as (x, y) from its centre in parts of its radius. */
    static void tapWheel(android.view.View page, float dx, float dy) {
        android.view.View wheel = page.findViewById(R.id.ivPalette);
        float r = wheel.getWidth() / 2f;
        // The point is the wheel's centre plus (dx, dy) times its radius, taken from the wheel's
        // left and top. For example, (0, -0.5) on a 200 px wheel lands 100 px across and 50 px
        // down from its top.
        IotWorld.tap(page.findViewById(R.id.vPaletteContainer), wheel.getLeft() + r + dx * r, wheel.getTop() + r + dy * r);
    }

    @Test
    public void colourReachesTheLampAndShowsAgain() throws Exception {
        IotControlActivity screen = IotWorld.lampScreen(main);
        IotWorld.tap(screen.findViewById(R.id.vItemColorLight));
        LampColorControlFragment colour = (LampColorControlFragment) IotWorld.shown(screen, "IotLampColorControlFragment");
        // Tapping the colour tab alone switches the lamp to mode 1 before any colour is picked.
        AppWorld.waitFor("colour mode", () -> lamp(screen).getMode() == 1);
        tapWheel(colour.getView(), 0, -0.5f);
        AppWorld.waitFor("colour sent", () -> lamp(screen).mSingleHue != XmIotControlModel.DEFAULT_COLOR[0]);
        assertArrayEquals(new float[]{90, 0.5f, 1}, new float[]{lamp(screen).mSingleHue, lamp(screen).mSingleSaturation, lamp(screen).mSingleBrightness}, 0.01f);
        close(screen);

        IotControlActivity again = open();
        colour = (LampColorControlFragment) IotWorld.shown(again, "IotLampColorControlFragment");
        // The reopened fragment receives the lamp's colour in its args, and the colour tab is
        // marked selected (state 1).
        assertArrayEquals(new float[]{90, 0.5f, 1}, colour.args.color, 0.01f);
        assertEquals(1, ((com.pelrelio.widget.common.tab.tab_item.StateControlTabItemLayout) again.findViewById(R.id.vItemColorLight)).getState());
    }

    @Test
    public void colourChangeReachesTheLampAndShowsAgain() throws Exception {
        IotControlActivity screen = IotWorld.lampScreen(main);
        IotWorld.tap(screen.findViewById(R.id.vItemColorRun));
        LampColorAutoChangeFragment run = (LampColorAutoChangeFragment) IotWorld.shown(screen, "IotLampColorAutoChangeFragment");
        AppWorld.waitFor("colour-change mode", () -> lamp(screen).getMode() == 2);
        // ivColor2 selects the slot at index 2, and the check on index 1 below shows that the
        // wheel changed only that slot.
        run.getView().findViewById(R.id.ivColor2).performClick();
        tapWheel(run.getView(), 0.5f, 0);
        AppWorld.waitFor("colours sent", () -> lamp(screen).getMuiltColors()[2][0] != XmIotControlModel.DEFAULT_COLOR_RUN[2][0]);
        float[][] colours = lamp(screen).getMuiltColors();
        assertArrayEquals(new float[]{0, 0.5f, 1}, colours[2], 0.01f);
        assertArrayEquals(XmIotControlModel.DEFAULT_COLOR_RUN[1], colours[1], 0.01f);
        close(screen);

        IotControlActivity again = open();
        run = (LampColorAutoChangeFragment) IotWorld.shown(again, "IotLampColorAutoChangeFragment");
        assertArrayEquals(new float[]{0, 0.5f, 1}, run.args.colors[2], 0.01f);
    }

    /** A tap at that part (0 to 1) along a gradient slider. */
    static void tapSlider(android.view.View page, int container, int gradient, float part) {
        android.view.View bar = page.findViewById(gradient);
        // Taps the container at a part of the bar's width from its left, halfway down the bar;
        // 0.25 on a 400 px bar is 100 px in.
        IotWorld.tap(page.findViewById(container), bar.getLeft() + part * bar.getWidth(), bar.getTop() + bar.getHeight() / 2f);
    }

    /** What the lamp has as its colour: hue, saturation, brightness. */
    float[] colour(IotControlActivity screen) {
        XmIotControlModel m = lamp(screen);
        return new float[]{m.mSingleHue, m.mSingleSaturation, m.mSingleBrightness};
    }

    void sends(final IotControlActivity screen, float[] expected) throws Exception {
        AppWorld.waitFor("colour " + java.util.Arrays.toString(expected), () -> {
            float[] c = colour(screen);
            // Hue may be off by under half a degree, and saturation and brightness by under 0.01.
            return Math.abs(c[0] - expected[0]) < 0.5f && Math.abs(c[1] - expected[1]) < 0.01f && Math.abs(c[2] - expected[2]) < 0.01f;
        });
    }

    /** Slider place to colour temperature (2000 to 8000 K), wheel place to hue and saturation (a touch off the wheel takes its rim), slider to 1 - part. */
    @Test
    public void touchesTurnIntoLampValues() throws Exception {
        IotControlActivity screen = open();
        LampBrightFragment white = (LampBrightFragment) IotWorld.shown(screen, "IotLampBrightFragment");
        tapSlider(white.getView(), R.id.vTempContainer, R.id.ivTempImage, 0.5f);
        // Halfway along the 2000 to 8000 K range gives 2000 + 0.5 × 6000 = 5000 K, while
        // brightness stays 60.
        AppWorld.waitFor("5000 K", () -> lamp(screen).getColorTempKelvin() == 5000);
        assertEquals(60, lamp(screen).getTempBrightness());

        IotWorld.tap(screen.findViewById(R.id.vItemColorLight));
        android.view.View page = IotWorld.shown(screen, "IotLampColorControlFragment").getView();
        // Waits for the lamp to hold the default colour before the wheel is touched.
        sends(screen, XmIotControlModel.DEFAULT_COLOR);
        tapWheel(page, -0.5f, 0);
        sends(screen, new float[]{180, 0.5f, 1});
        // Hue follows the point's angle with screen y turned upward: up is 90, left 180, down 270,
        // right 0.
        tapWheel(page, 0, 0.5f);
        sends(screen, new float[]{270, 0.5f, 1});
        tapWheel(page, -1.5f, 0);
        // One and a half radii out lies off the wheel, so the tap takes the rim: saturation 1 at
        // hue 180.
        sends(screen, new float[]{180, 1, 1});
        tapSlider(page, R.id.vBrightnessContainer, R.id.ivBrightnessImage, 0.25f);
        // The brightness slider at 0.25 sets brightness to 1 - 0.25 = 0.75, leaving hue and
        // saturation unchanged.
        sends(screen, new float[]{180, 1, 0.75f});
        tapSlider(page, R.id.vSaturationContainer, R.id.ivSaturationImage, 0.5f);
        sends(screen, new float[]{180, 0.5f, 0.75f});
    }
}

package com.quamenix.master.driving.car;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class OptionsTest {
    @Test
    public void probe() {
        GameHost host = new GameHost().toMenu();
        host.frames(60);
        System.out.println("music=" + GameAssets.music + " playing=" + (GameAssets.music != null && GameAssets.music.isPlaying()));
        System.out.println("signedIn=" + GameActivity.bSignedIn + " connecting=" + GameActivity.bConnecting);
        Intent i = shadowOf(host.activity).peekNextStartedActivityForResult() == null ? null : shadowOf(host.activity).peekNextStartedActivityForResult().intent;
        System.out.println("started=" + i);
        System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
        System.out.println(host.describe());
    }
}

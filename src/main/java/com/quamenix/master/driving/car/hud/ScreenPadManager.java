/*
 * Keeps a fixed pool of on-screen touch controls and turns raw touch began, moved and ended
 * coordinates into per-control state that game code polls. Controls are registered with addPad
 * into the first slot whose Type is 0, then made touchable with activatePad or showPad; only
 * active slots are hit-tested. Each touch handler scans every slot and skips touches outside the
 * control's box plus a margin. Type 1 controls act as both a tap button and a rotary wheel that
 * accumulates Angle. Hold, hold-line and joystick controls track whether the finger is inside and
 * its offset from the centre, and clicks are consumed through getClicked.
 */
package com.quamenix.master.driving.car.hud;

import com.quamenix.master.driving.car.GameAssets;
import com.quamenix.master.driving.car.GameActivity;

public class ScreenPadManager {

    /**
     * Size of the slot pool; addPad returns -1 once every slot has a nonzero Type, and no method
     * here sets Type back to 0.
     */
    public static final int DEF_MAX_SCREENPAD = 150;

    // Pad types; 0 marks a free slot
    private static final int TOUCHPAD_BUTTON = 1;
    private static final int TOUCHPAD_BUTTON_HOLD = 2;
    private static final int TOUCHPAD_BUTTON_HOLD_LINE = 3;
    private static final int TOUCHPAD_JOYSTICK = 4;

    /**
     * Filled in the constructor so no slot is null; the indices addPad returns point into this
     * array and are what the other methods take.
     */
    public final TouchControl[] m_ScreenPad =  new TouchControl[DEF_MAX_SCREENPAD];

    /**
     * Net count of began minus ended events; it is not clamped, so unmatched events leave it off
     * by the difference.
     */
    public int m_iTouchCount=0;
    /**
     * Scratch values shared by onBegan and onMoved that hold the last computed angle and Manhattan
     * distance, not per-pad state.
     */
    float fAngle;
    float distance;

    public ScreenPadManager()
    {
        for(int i = 0; i< DEF_MAX_SCREENPAD;i++){
            m_ScreenPad[i]=new TouchControl();
        }
    }

    /**
     * Returns every slot to inactive and hidden and snaps its drawn position back to rest, but
     * keeps Type, so slots stay allocated, and keeps the accumulated Angle.
     */
    public void clearPad() {

        for(int i = 0; i< DEF_MAX_SCREENPAD;i++){

            m_ScreenPad[i].isOn=false;
            m_ScreenPad[i].isVisible=false;
            m_ScreenPad[i].isActive=false;

            m_ScreenPad[i].isClicked=false;
            m_ScreenPad[i].rx=m_ScreenPad[i].x;
            m_ScreenPad[i].ry=m_ScreenPad[i].y;
        }
    }

    /**
     * Unlike clearPad this keeps isVisible, so pads can stay drawn while ignoring touches, and it
     * zeroes the wheel Angle.
     */
    public void deActivatePads() {
        for(int i = 0; i< DEF_MAX_SCREENPAD;i++){
            m_ScreenPad[i].isOn=false;
            m_ScreenPad[i].isActive=false;
            m_ScreenPad[i].isClicked=false;
            m_ScreenPad[i].Angle=0;
            m_ScreenPad[i].rx=m_ScreenPad[i].x;
            m_ScreenPad[i].ry=m_ScreenPad[i].y;
        }
    }


    /**
     * Clears only the touch flags of one pad; Angle and the drawn offset rx, ry are left as they
     * were.
     */
    public void deActivatePad(int n) {

            m_ScreenPad[n].isOn=false;
            m_ScreenPad[n].isActive=false;
            m_ScreenPad[n].isClicked=false;

    }


    /**
     * The early return keeps an already active pad's pressed state and offset from being reset by
     * repeated calls.
     */
    public void activatePad(int n) {
        if(m_ScreenPad[n].isActive)return;
        m_ScreenPad[n].isActive=true;
        m_ScreenPad[n].isVisible=true;
        m_ScreenPad[n].isOn=false;
        m_ScreenPad[n].isClicked=false;
        m_ScreenPad[n].rx=m_ScreenPad[n].x;
        m_ScreenPad[n].ry=m_ScreenPad[n].y;
    }

    public void hidePad(int n) {
        m_ScreenPad[n].isActive=false;
        m_ScreenPad[n].isVisible=false;
        m_ScreenPad[n].isOn=false;
        m_ScreenPad[n].isClicked=false;
    }

    /**
     * Guards on isVisible rather than isActive, so a pad left visible but inactive by
     * deActivatePads is not reactivated here; activatePad does that.
     */
    public void showPad(int n) {
        if(m_ScreenPad[n].isVisible)return;
        m_ScreenPad[n].isActive=true;
        m_ScreenPad[n].isVisible=true;
        m_ScreenPad[n].isOn=false;
        m_ScreenPad[n].isClicked=false;
        m_ScreenPad[n].rx=m_ScreenPad[n].x;
        m_ScreenPad[n].ry=m_ScreenPad[n].y;
    }

    public int addPad(int Type,float x,float y,float halfWidth,float halfHeight) {
        int n;

        // Linear search for the first free slot; halfWidth and halfHeight are distances from the
        // centre, so the hit box spans x±halfWidth by y±halfHeight.
        for(n=0; n<DEF_MAX_SCREENPAD; n++) {
            if(m_ScreenPad[n].Type==0)break;
        }
        if(n>= DEF_MAX_SCREENPAD)return -1;

        // New pads start inactive and hidden, so they ignore touches until activatePad or showPad
        // is called.
        this.m_ScreenPad[n].Type=Type;
        m_ScreenPad[n].isActive=false;
        m_ScreenPad[n].isVisible=false;
        m_ScreenPad[n].isClicked=false;

        m_ScreenPad[n].x=x;
        m_ScreenPad[n].y=y;

        m_ScreenPad[n].rx=x;
        m_ScreenPad[n].ry=y;

        m_ScreenPad[n].szx=halfWidth;
        m_ScreenPad[n].szy=halfHeight;
        return n;
    }

    /**
     * Read-and-clear: a click is reported once, and the click sound plays only for that reported
     * click when sound is enabled and loaded.
     */
    public boolean getClicked(int i) {
        boolean clicked = m_ScreenPad[i].isClicked;

        if((clicked) && !GameActivity.mSaveGame.soundDisabled) {
            if(GameAssets.soundClick!=null) GameAssets.soundClick.play(1.0f);
        }
        m_ScreenPad[i].isClicked = false;
        return(clicked);
    }

    public TouchControl getPadInfo(int i){
        return this.m_ScreenPad[i];
    }

    public void onBegan(float ax, float ay) {
        m_iTouchCount++;

        // The 32-unit margin widens the box; with szx 40 at x 100, ax from 28 to 172 passes.
        for(int i=0; i<DEF_MAX_SCREENPAD; i++) {
            if(m_ScreenPad[i].isActive==false) continue;
            if(ax < m_ScreenPad[i].x-m_ScreenPad[i].szx-32) continue;
            if(ax > m_ScreenPad[i].x+m_ScreenPad[i].szx+32) continue;
            if(ay < m_ScreenPad[i].y-m_ScreenPad[i].szy-32) continue;
            if(ay > m_ScreenPad[i].y+m_ScreenPad[i].szy+32) continue;
            if (m_ScreenPad[i].Type==TOUCHPAD_BUTTON) {
                // Manhattan distance from the centre: a touch at (110,105) on centre (100,100)
                // gives 15, under 24, so it is a tap click and also a wheel touch.
                distance=Math.abs(ax-m_ScreenPad[i].x)+Math.abs(ay-m_ScreenPad[i].y);
                if (distance < 24){
                    m_ScreenPad[i].isClicked=true;
                }
                // A touch at distance 1 or less leaves AngleLast and isOn unchanged, so it neither
                // starts nor turns the wheel.
                if (distance< 180 && distance > 1) {
                    // Touch angle around the pad centre, in degrees
                    fAngle=(float) (Math.atan2(ay-m_ScreenPad[i].y, ax-m_ScreenPad[i].x)*57.29578f);

                    // atan2 gives about -180 to 180 degrees, so each loop runs at most once and
                    // fAngle ends in 0 to 360.
                    while (fAngle < 0) {
                        fAngle+=360;
                    }
                    while (fAngle > 360) {
                        fAngle-=360;
                    }

                    // Accumulate the rotation since the last touch, limited per step and overall
                    if(m_ScreenPad[i].isOn){
                        // Wrapping into -180..180 takes the short way round: AngleLast 350 and
                        // fAngle 10 give -340, wrapped to +20.
                        float fAngleDelta=fAngle-m_ScreenPad[i].AngleLast;
                        while (fAngleDelta > 180) {
                            fAngleDelta-=360;
                        }

                        while (fAngleDelta < -180) {
                            fAngleDelta+=360;
                        }
                        // Each began event adds at most 25 degrees, and the total stays within
                        // ±540, one and a half turns either way.
                        if(fAngleDelta>25) fAngleDelta=25;
                        if(fAngleDelta<-25) fAngleDelta=-25;

                        m_ScreenPad[i].Angle+=fAngleDelta;

                        if(m_ScreenPad[i].Angle > 540) m_ScreenPad[i].Angle=540;
                        else
                        if(m_ScreenPad[i].Angle <-540) m_ScreenPad[i].Angle=-540;

                        m_ScreenPad[i].AngleLast=fAngle;
                    }
                    else m_ScreenPad[i].AngleLast=fAngle;
                    // The first touch only records AngleLast; rotation accrues from the next began
                    // or moved event while isOn stays set.
                    m_ScreenPad[i].isOn=true;
                }
            }
            if((m_ScreenPad[i].Type==TOUCHPAD_BUTTON_HOLD) || (m_ScreenPad[i].Type==TOUCHPAD_BUTTON_HOLD_LINE) || (m_ScreenPad[i].Type==TOUCHPAD_JOYSTICK)) {
                // The hold-type test uses the box with no margin; a touch in the margin band sets
                // isOn false, so a second touch near a held pad releases it.
                if(ax > m_ScreenPad[i].x-m_ScreenPad[i].szx && ax < m_ScreenPad[i].x+m_ScreenPad[i].szx &&
                        ay > m_ScreenPad[i].y-m_ScreenPad[i].szy && ay < m_ScreenPad[i].y+m_ScreenPad[i].szy) {

                    m_ScreenPad[i].isOn=true;
                    // cpx, cpy keep the press point and cx, cy the current point, both relative to
                    // the centre; they match at press time.
                    m_ScreenPad[i].cpx=ax-m_ScreenPad[i].x;
                    m_ScreenPad[i].cpy=ay-m_ScreenPad[i].y;

                    m_ScreenPad[i].cx=ax-m_ScreenPad[i].x;
                    m_ScreenPad[i].cy=ay-m_ScreenPad[i].y;
                }
                else {
                    m_ScreenPad[i].isOn=false;
                }
                if(m_ScreenPad[i].Type==TOUCHPAD_BUTTON_HOLD_LINE) {
                    if(m_ScreenPad[i].isOn) {
                        // A held hold-line pad is drawn offset by 2 on both axes as pressed
                        // feedback.
                        m_ScreenPad[i].rx=m_ScreenPad[i].x+2;
                        m_ScreenPad[i].ry=m_ScreenPad[i].y+2;
                    }
                    else {
                        m_ScreenPad[i].rx=m_ScreenPad[i].x;
                        m_ScreenPad[i].ry=m_ScreenPad[i].y;
                    }

                }
            }

        }
    }

    public void onEnded(float ax, float ay) {
        // The 50-unit margin matches onMoved, so a finger that slid slightly off a pad still
        // resets its drawn position.
        m_iTouchCount--;

        for(int i=0; i<DEF_MAX_SCREENPAD; i++) {
            if(m_ScreenPad[i].isActive==false) continue;
            if(ax < m_ScreenPad[i].x-m_ScreenPad[i].szx-50) continue;
            if(ax > m_ScreenPad[i].x+m_ScreenPad[i].szx+50) continue;
            if(ay < m_ScreenPad[i].y-m_ScreenPad[i].szy-50) continue;
            if(ay > m_ScreenPad[i].y+m_ScreenPad[i].szy+50) continue;

            m_ScreenPad[i].rx=m_ScreenPad[i].x;
            m_ScreenPad[i].ry=m_ScreenPad[i].y;

            // Only releases inside the box, edges included, reach the type handling and clear
            // isOn; a release in the margin band leaves isOn as it was.
            if(ax <m_ScreenPad[i].x-m_ScreenPad[i].szx) continue;
            if(ax >m_ScreenPad[i].x+m_ScreenPad[i].szx) continue;
            if(ay <m_ScreenPad[i].y-m_ScreenPad[i].szy) continue;
            if(ay >m_ScreenPad[i].y+m_ScreenPad[i].szy) continue;

            switch(m_ScreenPad[i].Type) {
                // A hold-line pad clicks on release only while still held, and onMoved clears isOn
                // outside the box, so sliding off before lifting cancels the click.
                case TOUCHPAD_BUTTON_HOLD_LINE:
                    if(m_ScreenPad[i].isOn) {
                        m_ScreenPad[i].isClicked=true;
                    }
                    break;
                case TOUCHPAD_BUTTON:
                    // Clears any tap click set in onBegan, so a type 1 tap is seen only if
                    // getClicked runs before the release is handled.
                    m_ScreenPad[i].isClicked=false;
                    break;
            }

            m_ScreenPad[i].isOn=false;
        }
    }

    public void onMoved(float ax, float ay) {
        for(int i=0; i<DEF_MAX_SCREENPAD; i++) {
            if(m_ScreenPad[i].isActive==false) continue;

            if(ax < m_ScreenPad[i].x-m_ScreenPad[i].szx-50) continue;
            if(ax > m_ScreenPad[i].x+m_ScreenPad[i].szx+50) continue;
            if(ay < m_ScreenPad[i].y-m_ScreenPad[i].szy-50) continue;
            if(ay > m_ScreenPad[i].y+m_ScreenPad[i].szy+50) continue;

            if (m_ScreenPad[i].Type==TOUCHPAD_BUTTON) {
                distance=Math.abs(ax-m_ScreenPad[i].x)+Math.abs(ay-m_ScreenPad[i].y);
                // Moves reach further, up to 200, and step up to 50 degrees; from AngleLast 90 to
                // a touch at 180 the 90-degree delta is cut to 50.
                if (distance< 200 && distance > 1) {
                    // Touch angle around the pad centre, in degrees
                    fAngle=(float) (Math.atan2(ay-m_ScreenPad[i].y, ax-m_ScreenPad[i].x)*57.29578f);

                    while (fAngle < 0) {
                        fAngle+=360;
                    }
                    while (fAngle > 360) {
                        fAngle-=360;
                    }

                    // Accumulate the rotation since the last touch, limited per step and overall
                    if(m_ScreenPad[i].isOn){
                        float fAngleDelta=fAngle-m_ScreenPad[i].AngleLast;
                        while (fAngleDelta > 180) {
                            fAngleDelta-=360;
                        }

                        while (fAngleDelta < -180) {
                            fAngleDelta+=360;
                        }
                        if(fAngleDelta>50) fAngleDelta=50;
                        if(fAngleDelta<-50) fAngleDelta=-50;

                        m_ScreenPad[i].Angle+=fAngleDelta;

                        if(m_ScreenPad[i].Angle > 540) m_ScreenPad[i].Angle=540;
                        else
                        if(m_ScreenPad[i].Angle <-540) m_ScreenPad[i].Angle=-540;

                        m_ScreenPad[i].AngleLast=fAngle;
                    }
                    else m_ScreenPad[i].AngleLast=fAngle;
                    m_ScreenPad[i].isOn=true;
                }
            }
            // isOn is true only while the move stays strictly inside the box.
            if(m_ScreenPad[i].Type==TOUCHPAD_BUTTON_HOLD) {
                if(ax > m_ScreenPad[i].x-m_ScreenPad[i].szx && ax < m_ScreenPad[i].x+m_ScreenPad[i].szx &&
                        ay > m_ScreenPad[i].y-m_ScreenPad[i].szy && ay < m_ScreenPad[i].y+m_ScreenPad[i].szy) {
                    m_ScreenPad[i].isOn=true;
                }
                else {
                    m_ScreenPad[i].isOn=false;
                }
            }
            if(m_ScreenPad[i].Type==TOUCHPAD_BUTTON_HOLD_LINE) {
                if(ax > m_ScreenPad[i].x-m_ScreenPad[i].szx && ax < m_ScreenPad[i].x+m_ScreenPad[i].szx &&
                        ay > m_ScreenPad[i].y-m_ScreenPad[i].szy && ay < m_ScreenPad[i].y+m_ScreenPad[i].szy) {
                    // isOn is not set here, so cpx, cpy stay fixed only after onBegan set isOn;
                    // while off, they follow each move.
                    if(!m_ScreenPad[i].isOn) {
                        m_ScreenPad[i].cpx=ax-m_ScreenPad[i].x;
                        m_ScreenPad[i].cpy=ay-m_ScreenPad[i].y;
                    }
                    m_ScreenPad[i].cx=ax-m_ScreenPad[i].x;
                    m_ScreenPad[i].cy=ay-m_ScreenPad[i].y;
                }
                else {
                    m_ScreenPad[i].isOn=false;
                }
            }

            if(m_ScreenPad[i].Type==TOUCHPAD_BUTTON_HOLD_LINE) {
                if(m_ScreenPad[i].isOn) {
                    m_ScreenPad[i].rx=m_ScreenPad[i].x+2;
                    m_ScreenPad[i].ry=m_ScreenPad[i].y+2;
                }
                else {
                    m_ScreenPad[i].rx=m_ScreenPad[i].x;
                    m_ScreenPad[i].ry=m_ScreenPad[i].y;
                }

            }

            // A move never turns the joystick on; leaving the box turns it off while cx, cy keep
            // the last inside offset.
            if(m_ScreenPad[i].Type==TOUCHPAD_JOYSTICK) {
                if(ax > m_ScreenPad[i].x-m_ScreenPad[i].szx && ax < m_ScreenPad[i].x+m_ScreenPad[i].szx &&
                        ay > m_ScreenPad[i].y-m_ScreenPad[i].szy && ay < m_ScreenPad[i].y+m_ScreenPad[i].szy) {

                    m_ScreenPad[i].cx=ax-m_ScreenPad[i].x;
                    m_ScreenPad[i].cy=ay-m_ScreenPad[i].y;
                }
                else
                {
                    m_ScreenPad[i].isOn=false;
                }
            }
        }
    }
}

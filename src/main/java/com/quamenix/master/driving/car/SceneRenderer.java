/*
 * Draws the 3D driving scene with OpenGL ES 1.0 fixed-function calls: the race world seen from an
 * in-car or chase camera, the mirror insets, the finish-sequence cameras, and single cars for the
 * garage and car-selection screens. Each public-facing render method first places one of the
 * Camera3D objects built in the constructor, using the player car's rectangle and its m_x/m_y
 * point, then applies it, turns on depth test and back-face culling, and calls renderObject.
 * renderObject walks the RaceSimulation state and draws the visible items whose road index lies
 * near the player's. Car drawing goes through renderSCar for the player and the online opponent,
 * and through renderAICar for traffic. World x maps to GL x, world y maps to GL z, and headings
 * are applied as rotations about -y, so a positive angle turns clockwise seen from above.
 */
package com.quamenix.master.driving.car;

import com.quamenix.master.driving.car.hud.CarSpec;
import com.quamenix.master.driving.car.hud.CarState;
import com.quamenix.master.driving.car.hud.TrafficCar;
import com.quamenix.master.driving.car.hud.TrafficSlot;

import lib.engine.core.gl.AmbientLight;
import lib.engine.core.gl.Camera3D;
import lib.engine.core.gl.DirectionalLight;
import lib.engine.core.math.AngleMath;
import lib.engine.core.math.Vec2;
import com.ansangha.framework.impl.GLGraphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * State kept between calls: the cameras, whose positions, targets, up vectors and fov are
 * overwritten by the render methods, a scratch vector, the last camera position read by
 * renderObject, and the optional light objects.
 */
class SceneRenderer {

    /**
     * Instance flag guarding every lighting block in this class. Those blocks call methods on
     * ambientLight and directionalLight, which the constructor creates only under this same flag.
     */
    public boolean DEF_SHADING = false;

    // 모델 목록
    public static final int ENVI_COIN = 0;
    /**
     * Each ENVI constant indexes GameAssets.texEnvis, GameAssets.objEnvis or both. A draw may bind
     * the texture at one index and begin the model at another, as the parking pads and the lamp
     * textures over objBrakes show.
     */
    public static final int ENVI_CONSTRUCTION = 1;
    public static final int ENVI_SHADOW = 2;
    public static final int ENVI_TIRE = 3;
    public static final int ENVI_TIRE_SKID = 4;
    public static final int ENVI_BARRICADE = 5;
    public static final int ENVI_MIST = 6;
    public static final int ENVI_CHECKER = 7;
    public static final int ENVI_STATION = 8;
    public static final int ENVI_SCHOOL = 9;
    public static final int ENVI_ARROW = 10;
    public static final int ENVI_TRAFFICLIGHT = 11;
    public static final int ENVI_LANE = 12;
    public static final int ENVI_FUEL = 13;
    /**
     * Base index for the sky: renderObject binds texture ENVI_SKY + g_iSky but always draws model
     * ENVI_SKY, so g_iSky selects only the texture.
     */
    public static final int ENVI_SKY = 14;
    public static final int ENVI_PARKINGYELLOW = 15;
    public static final int ENVI_PARKINGGREEN = 16;
    /**
     * Base index for the signal head: in the signal mission renderObject draws model ENVI_SIGNAL +
     * g_iSignalState, while the school-zone mission always draws ENVI_SIGNAL itself.
     */
    public static final int ENVI_SIGNAL = 17;
    /**
     * ENVI_BRAKE and ENVI_REVERSE are bound only as textures over the per-car objBrakes model, so
     * the same lamp geometry shows a brake or a reverse light by texture alone.
     */
    public static final int ENVI_BRAKE = 18;
    public static final int ENVI_REVERSE = 19;
    /**
     * Used in this class only as a texture index: every parking pad binds texture ENVI_PARKING and
     * then draws model ENVI_PARKINGYELLOW or ENVI_PARKINGGREEN, chosen by g_bInParkingLot.
     */
    public static final int ENVI_PARKING = 20;
    public static final int ENVI_TRAFFICLEFT = 20;
    public static final int ENVI_TRAFFICRIGHT = 21;
    public static final int ENVI_ICE = 22;
    public static final int ENVI_CONE = 23;
    public static final int ENVI_CONEARROW = 24;
    public static final int ENVI_SPEEDCAMERA = 25;
    public static final int ENVI_TAXICAB = 26;
    /**
     * Texture bound for turn and hazard signals; the signal geometry itself is the car's objBrakes
     * model, so signals light the same lamp shape as brakes.
     */
    public static final int ENVI_BLINKER = 21;

    /**
     * Scratch vector shared by render and renderMirror. Each call sets it to d = rec.center minus
     * (m_x, m_y) and turns it 90 degrees to get a sideways direction; its length equals that
     * offset's, so the sideways shifts below scale with it.
     */
    Vec2 vec;//벡터계산용....

    GLGraphics glGraphics;

    /**
     * render picks from the first three by iPoint: 2 gives camFP, 1 gives camTP, and any other
     * value gives camFloor. camBack, camLeft and camRight are used only by renderMirror.
     */
    Camera3D camTP, camFP, camFloor, camBack, camLeft, camRight;
    /**
     * Two finish cameras: index 0 serves every iFinishCameraType below 2, and index 1 serves every
     * other value.
     */
    Camera3D[] camFinish;

    Camera3D camGarageCar, camSelCar;

    /**
     * Read only by renderFinish. Nothing in this class assigns it, so it stays at its default 0
     * (the orbit at fov 37) until it is set from outside.
     */
    int iFinishCameraType;

    /**
     * Static and read in the constructor, so it must be set before a SceneRenderer is built for
     * camTP to get the top-view arguments. render and renderObject also read it on every pass, for
     * the chase-camera height, the sky and the building window.
     */
    public static boolean DEF_SHOWTOPVIEW = false;
    /**
     * When true, renderObject draws the recL and recR boxes of each nearby road piece with objBox.
     */
    public static boolean DEF_SHOWCOLLISIONBOX = false;

    /**
     * Position of the camera used by the latest placing method; renderObject centres the sky and
     * the mist on it. renderMirror rewrites these only for the back mirror, so the left and right
     * mirror passes use the value left by the previous call.
     */
    float camX, camY, camZ;

    /**
     * Created only in the constructor and only when DEF_SHADING is true there; otherwise they stay
     * null.
     */
    AmbientLight ambientLight;
    DirectionalLight directionalLight;

    /**
     * Builds every camera once from the screen size. Later methods in this class change only
     * positions, targets, up vectors and fov, so every other constructor argument given here stays
     * fixed for the renderer's life.
     */
    SceneRenderer(GLGraphics glGraphics) {
        this.glGraphics = glGraphics;

        int w = glGraphics.getWidth();
        int h = glGraphics.getHeight();
        // rotated도 계산해서 해야된다...
        if (h > w) {
            // Swaps so that w is the longer side: a 1080 x 1920 surface is handled as 1920 x 1080,
            // and every w and h based expression below is computed on that landscape pair.
            int temp = w;
            w = h;
            h = temp;
        }
        vec = new Vec2();
        DEF_SHADING = false;
        camFinish = new Camera3D[2];
        // All these expressions use int arithmetic. For the non-top-view camTP with w = 1920 and h
        // = 1080, h / 2 - 3 * w / 8 is 540 - 720 = -180 and 3 * w / 4 is 1440, and 1920 : 1440
        // matches the 4 / 3 aspect passed in.
        if (DEF_SHOWTOPVIEW) {
            camTP = new Camera3D(50, w / ((float) h), 200, 3000, 0, 0, w, h, 4200, 1.4f, 800);
        } else {
            camTP = new Camera3D(48, 4 / 3.0f, 1, 800, 0, h / 2 - 3 * w / 8, w, 3 * w / 4, 48, 1.4f, 6.2f);
        }
        // With w = 1920, w / 8 and 5 * w / 8 come to 240 and 1200; this camera's aspect is the
        // constant 1.6 rather than w / h.
        camFP = new Camera3D(45, 1.6f, 0.8f, 800, 0, w / 8, w, 5 * w / 8, 0, -6, 0);
        camFloor = new Camera3D(50, w / ((float) h), 0.2f, 800, 0, 0, w, h, 0.9f, 0.6f, 6.4f);
        camFinish[0] = new Camera3D(30, w / ((float) h), 0.2f, 30, 0, 0, w, h, 7, 0.8f, 8);
        // camFinish[1] is built with the same arguments as camFloor; only renderFinish moves it
        // afterwards.
        camFinish[1] = new Camera3D(50, w / ((float) h), 0.2f, 800, 0, 0, w, h, 0.9f, 0.6f, 6.4f);

        // The three mirror cameras share the vertical arguments h - 3 * w / 32. With w = 1920 the
        // first two integer arguments come to 660 and 600 for camBack, 420 and 180 for camLeft,
        // and 1320 and 180 for camRight; read as start and width, these put camBack centred on 960
        // and camLeft and camRight at equal distances on either side of it.
        camBack = new Camera3D(12, -2.5f, 2, 800, 11 * w / 32, h - 3 * w / 32, 5 * w / 16, w / 8, 0, -6, 0);
        camLeft = new Camera3D(30, -1.5f, 0.1f, 800, 7 * w / 32, h - 3 * w / 32, 3 * w / 32, w / 16, 0, -6, 0);
        camRight = new Camera3D(30, -1.5f, 0.1f, 800, 22 * w / 32, h - 3 * w / 32, 3 * w / 32, w / 16, 0, -6, 0);

        camGarageCar = new Camera3D(26, 1.5f, 2, 40, 66 * w / 200, h / 2 - w / 4, 3 * w / 4, w / 2, 24, 0.8f, 11);
        camSelCar = new Camera3D(25, 1, 2, 40, w / 2 - w / 80, h / 2 - w / 4, w / 2, w / 2, 12, 1.2f, 15);
        // Targets are set only here, at fixed heights above the origin; renderGarageCar and
        // renderSelCar move only the positions, so the car stays framed around these points.
        camGarageCar.target().set(0, 0.9f, 0);
        camSelCar.target().set(0, 1.2f, 0);

        if (DEF_SHADING) {
            ambientLight = new AmbientLight();
            ambientLight.setColor(0.05f, 0.08f, 0.08f, 0.5f);
            directionalLight = new DirectionalLight();
            directionalLight.setDirection(-0.5f, -0.1f, 0.5f);
            directionalLight.setAmbient(1f, 1f, 1f, 1);
            directionalLight.setDiffuse(0.75f, 0.75f, 0.75f, 1);
            directionalLight.setSpecular(1, 1, 1, 1);
        }
    }

    /**
     * Draws one traffic car: the body, four tyres and, when bNoLights is false, its signal lamps.
     * The body texture comes from car.iTex while the model comes from car.iType, so one model can
     * wear different textures; the lamp model also follows iType.
     */
    private void renderAICar(TrafficCar car, float g_fTravelTime, boolean bNoLights) {
        GL10 gl = glGraphics.getGL();

        // draw car body
        int iCar = car.iType;
        float x = car.rec.center.x;
        float y = car.rec.center.y;
        float angle = car.rec.angle;
        GameAssets.texCars[car.iTex].bind();
        GameAssets.objCars[iCar].begin();
        // Each part gets its own push and pop, so the translate and rotate of one part never carry
        // into the next.
        gl.glPushMatrix();
        gl.glTranslatef(x, 0, y);
        gl.glRotatef(angle, 0, -1, 0);
        GameAssets.objCars[iCar].draw();
        gl.glPopMatrix();
        GameAssets.objCars[iCar].end();

        // All four tyres share one bind and one begin/end of the tyre model. Each tyre starts at
        // the car centre raised by fWheelHeight, turns with the body, moves sideways by plus or
        // minus fWheelWidthRatio and lengthwise by -fWheelFront (front) or +fWheelBack (rear), and
        // is scaled uniformly by fWheelHeight, so that one value sets both the axle height and the
        // tyre size.
        GameAssets.texEnvis[ENVI_TIRE].bind();
        GameAssets.objEnvis[ENVI_TIRE].begin();
        gl.glPushMatrix();
        gl.glTranslatef(x, car.fWheelHeight, y);
        gl.glRotatef(angle, 0, -1, 0);
        gl.glTranslatef(car.fWheelWidthRatio, 0, -car.fWheelFront);
        // Only the front pair turns by m_WheelAngle; all four roll about x by fAngularDistance.
        // The roll sits nearer the model on the matrix stack, so the tyre spins about its own axle
        // and the steering turn is applied to the already spinning tyre.
        gl.glRotatef(car.m_WheelAngle, 0, -1, 0);
        gl.glRotatef(car.fAngularDistance, -1, 0, 0);
        gl.glScalef(car.fWheelHeight, car.fWheelHeight, car.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(x, car.fWheelHeight, y);
        gl.glRotatef(angle, 0, -1, 0);
        gl.glTranslatef(-car.fWheelWidthRatio, 0, -car.fWheelFront);
        gl.glRotatef(car.m_WheelAngle, 0, -1, 0);
        gl.glRotatef(car.fAngularDistance, -1, 0, 0);
        gl.glScalef(car.fWheelHeight, car.fWheelHeight, car.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(x, car.fWheelHeight, y);
        gl.glRotatef(angle, 0, -1, 0);
        // Rear pair: placed fWheelBack toward +z and given no steering turn, only the roll.
        gl.glTranslatef(car.fWheelWidthRatio, 0, car.fWheelBack);
        gl.glRotatef(car.fAngularDistance, -1, 0, 0);
        gl.glScalef(car.fWheelHeight, car.fWheelHeight, car.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(x, car.fWheelHeight, y);
        gl.glRotatef(angle, 0, -1, 0);
        gl.glTranslatef(-car.fWheelWidthRatio, 0, car.fWheelBack);
        gl.glRotatef(car.fAngularDistance, -1, 0, 0);
        gl.glScalef(car.fWheelHeight, car.fWheelHeight, car.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        GameAssets.objEnvis[ENVI_TIRE].end();

        if (!bNoLights) {
            if (car.iBlink > 0) {
                // The lamp is lit while the fractional part of 1.5 * g_fTravelTime is below 0.5,
                // so it cycles every 1 / 1.5 = 0.667 s and is lit for the first half of each
                // cycle. At t = 0.2 s blinkTime is 0.3 and the lamp is lit; at t = 0.4 s it is 0.6
                // and the lamp is dark.
                float blinkTime = 1.5f * g_fTravelTime;
                if (blinkTime < ((int) blinkTime) + 0.5f) {
                    GameAssets.texEnvis[ENVI_BLINKER].bind();
                    GameAssets.objBrakes[car.iType].begin();
                    // iBlink 1 lights only the lamp as modelled, 2 only the mirrored copy, and 3
                    // or more both, because the two tests are != 2 and > 1.
                    if (car.iBlink != 2) {
                        gl.glPushMatrix();
                        gl.glTranslatef(x, 0, y);
                        gl.glRotatef(angle, 0, -1, 0);
                        GameAssets.objBrakes[car.iType].draw();
                        gl.glPopMatrix();
                    }
                    if (car.iBlink > 1) {
                        // glScalef(-1, 1, 1) mirrors the lamp across the car's centre line, which
                        // reverses the triangle winding. Front faces are therefore switched to
                        // clockwise for this draw and put back to counter-clockwise after it, or
                        // culling would drop this copy and then wrongly cull later draws.
                        gl.glFrontFace(GL10.GL_CW);
                        gl.glPushMatrix();
                        gl.glTranslatef(x, 0, y);
                        gl.glRotatef(angle, 0, -1, 0);
                        gl.glScalef(-1, 1, 1);
                        GameAssets.objBrakes[car.iType].draw();
                        gl.glPopMatrix();
                        gl.glFrontFace(GL10.GL_CCW);
                    }
                    GameAssets.objBrakes[car.iType].end();
                }
            }
        }
    }

    /**
     * Normal pass: lamps and shadows shown, player car drawn.
     */
    private void renderObject(RaceSimulation simulatorCar) {
        renderObject(simulatorCar, false, false);
    }

    /**
     * Draws a car described by CarState: the player, or the opponent in online mode. Unlike
     * renderAICar it offsets the position by fRandomX/fRandomY, uses m_type for both model and
     * texture, can add a taxi roof sign, and shows at most one lamp state, chosen in priority
     * order: brake, then reverse gear, then hazard or turn signals.
     */
    private void renderSCar(CarState car, float g_fTravelTime, boolean bNoLights, boolean bTaxi) {
        GL10 gl = glGraphics.getGL();

        // draw car body
        int iCar = car.m_type;
        float x = car.rec.center.x + car.fRandomX;
        float y = car.rec.center.y + car.fRandomY;
        GameAssets.texCars[iCar].bind();
        GameAssets.objCars[iCar].begin();
        gl.glPushMatrix();
        gl.glTranslatef(x, 0, y);
        gl.glRotatef(car.rec.angle, 0, -1, 0);
        GameAssets.objCars[iCar].draw();
        gl.glPopMatrix();
        GameAssets.objCars[iCar].end();

        if (bTaxi) {
            //draw taxi light
            GameAssets.texEnvis[ENVI_TAXICAB].bind();
            GameAssets.objEnvis[ENVI_TAXICAB].begin();
            gl.glPushMatrix();
            // The taxi sign sits at the catalogue roof height for this model and 0.2 along the
            // car's own z after the heading rotation, the same spot renderSelCar uses.
            gl.glTranslatef(x, CarCatalog.carinfo[iCar].fRoofHeight, y);
            gl.glRotatef(car.rec.angle, 0, -1, 0);
            gl.glTranslatef(0, 0, 0.2f);
            GameAssets.objEnvis[ENVI_TAXICAB].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[ENVI_TAXICAB].end();
        }

        // Tyres are placed, steered and rolled exactly as in renderAICar.
        GameAssets.texEnvis[ENVI_TIRE].bind();
        GameAssets.objEnvis[ENVI_TIRE].begin();

        gl.glPushMatrix();
        gl.glTranslatef(x, car.fWheelHeight, y);
        gl.glRotatef(car.rec.angle, 0, -1, 0);
        gl.glTranslatef(car.fWheelWidthRatio, 0, -car.fWheelFront);
        gl.glRotatef(car.m_WheelAngle, 0, -1, 0);
        gl.glRotatef(car.fAngularDistance, -1, 0, 0);
        gl.glScalef(car.fWheelHeight, car.fWheelHeight, car.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(x, car.fWheelHeight, y);
        gl.glRotatef(car.rec.angle, 0, -1, 0);
        gl.glTranslatef(-car.fWheelWidthRatio, 0, -car.fWheelFront);
        gl.glRotatef(car.m_WheelAngle, 0, -1, 0);
        gl.glRotatef(car.fAngularDistance, -1, 0, 0);
        gl.glScalef(car.fWheelHeight, car.fWheelHeight, car.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(x, car.fWheelHeight, y);
        gl.glRotatef(car.rec.angle, 0, -1, 0);
        gl.glTranslatef(car.fWheelWidthRatio, 0, car.fWheelBack);
        gl.glRotatef(car.fAngularDistance, -1, 0, 0);
        gl.glScalef(car.fWheelHeight, car.fWheelHeight, car.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(x, car.fWheelHeight, y);
        gl.glRotatef(car.rec.angle, 0, -1, 0);
        gl.glTranslatef(-car.fWheelWidthRatio, 0, car.fWheelBack);
        gl.glRotatef(car.fAngularDistance, -1, 0, 0);
        gl.glScalef(car.fWheelHeight, car.fWheelHeight, car.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        GameAssets.objEnvis[ENVI_TIRE].end();

        if (!bNoLights) {
            // Brake lamps reuse the objBrakes geometry with the ENVI_BRAKE texture and always
            // light both sides, the second through the mirrored, clockwise-winding draw.
            if (car.bBrake) {
                GameAssets.texEnvis[ENVI_BRAKE].bind();
                GameAssets.objBrakes[iCar].begin();
                gl.glPushMatrix();
                gl.glTranslatef(x, 0, y);
                gl.glRotatef(car.rec.angle, 0, -1, 0);
                GameAssets.objBrakes[iCar].draw();
                gl.glPopMatrix();

                gl.glFrontFace(GL10.GL_CW);

                gl.glPushMatrix();
                gl.glTranslatef(x, 0, y);
                gl.glRotatef(car.rec.angle, 0, -1, 0);
                gl.glScalef(-1, 1, 1);
                GameAssets.objBrakes[iCar].draw();
                gl.glPopMatrix();

                gl.glFrontFace(GL10.GL_CCW);

                GameAssets.objBrakes[iCar].end();
            } else {
                // Reverse lamps are reached only when the brake is off, and use the same two-sided
                // draw with the ENVI_REVERSE texture.
                if (car.iGear == RaceSimulation.GEAR_R) {
                    GameAssets.texEnvis[ENVI_REVERSE].bind();
                    GameAssets.objBrakes[iCar].begin();
                    gl.glPushMatrix();
                    gl.glTranslatef(x, 0, y);
                    gl.glRotatef(car.rec.angle, 0, -1, 0);
                    GameAssets.objBrakes[iCar].draw();
                    gl.glPopMatrix();

                    gl.glFrontFace(GL10.GL_CW);

                    gl.glPushMatrix();
                    gl.glTranslatef(x, 0, y);
                    gl.glRotatef(car.rec.angle, 0, -1, 0);
                    gl.glScalef(-1, 1, 1);
                    GameAssets.objBrakes[iCar].draw();
                    gl.glPopMatrix();

                    gl.glFrontFace(GL10.GL_CCW);

                    GameAssets.objBrakes[iCar].end();
                } else {
                    // Signals are reached only when neither brake nor reverse applies. g_iBlinker
                    // below 0 lights the lamp as modelled, above 0 the mirrored copy, and
                    // g_bEmergency lights both.
                    if (car.g_bEmergency || car.g_iBlinker != 0) {
                        // Same on/off scheme as renderAICar but with factor 1.09: one cycle takes
                        // 1 / 1.09 = 0.917 s and the lamp is lit for the first half. At t = 1.0 s
                        // blinkTime is 1.09, fractional part 0.09, so the lamp is lit.
                        float blinkTime = 1.09f * g_fTravelTime;
                        if (blinkTime - ((int) blinkTime) < 0.5f) {
                            GameAssets.texEnvis[ENVI_BLINKER].bind();
                            GameAssets.objBrakes[iCar].begin();
                            // left
                            if (car.g_bEmergency || car.g_iBlinker < 0) {
                                gl.glPushMatrix();
                                gl.glTranslatef(x, 0, y);
                                gl.glRotatef(car.rec.angle, 0, -1, 0);
                                GameAssets.objBrakes[iCar].draw();
                                gl.glPopMatrix();
                            }
                            // right
                            if (car.g_bEmergency || car.g_iBlinker > 0) {
                                gl.glFrontFace(GL10.GL_CW);

                                gl.glPushMatrix();
                                gl.glTranslatef(x, 0, y);
                                gl.glRotatef(car.rec.angle, 0, -1, 0);
                                gl.glScalef(-1, 1, 1);
                                GameAssets.objBrakes[iCar].draw();
                                gl.glPopMatrix();

                                gl.glFrontFace(GL10.GL_CCW);
                            }
                            GameAssets.objBrakes[iCar].end();
                        }
                    }
                }
            }
        }
    }

    /**
     * Places one of three in-car or chase cameras from the player's state and draws the world
     * through it. Only the camera at the car's front (iPoint other than 1 or 2) hides the player's
     * own car, through renderObject's bBack.
     */
    void render(RaceSimulation simulatorCar, int iPoint) {
        GL10 gl = glGraphics.getGL();

        Camera3D camera;
        if (iPoint == 2) {
            camera = camFP;
        } else {
            if (iPoint == 1) {
                camera = camTP;
            } else {
                camera = camFloor;
            }
        }

        if (iPoint == 2) {
            // With d = rec.center - (m_x, m_y), the position is center + (eye - 1) * d and the
            // target is center + 7.5 * d, both at eye height, so the view runs along d. Example:
            // center x 10, m_x 9 and eye 1.2 give position x 10.2 and target x 17.5.
            float eye = simulatorCar.player.m_eye;
            camera.position().y = simulatorCar.player.m_eyeheight;
            camera.target().y = simulatorCar.player.m_eyeheight;
            camera.position().x = simulatorCar.player.rec.center.x * eye - simulatorCar.player.m_x * (eye - 1);
            camera.target().x = simulatorCar.player.m_x * -7.5f - simulatorCar.player.rec.center.x * -8.5f;
            camera.position().z = eye * simulatorCar.player.rec.center.y - (eye - 1) * simulatorCar.player.m_y;
            camera.target().z = -7.5f * simulatorCar.player.m_y - -8.5f * simulatorCar.player.rec.center.y;

            //update right, left
            vec.set(simulatorCar.player.rec.center.x - simulatorCar.player.m_x, simulatorCar.player.rec.center.y - simulatorCar.player.m_y);
            // After this turn vec is d rotated 90 degrees. The camera moves 0.12 of it and the
            // target 0.08 of it, toward the side chosen by bRightDriver, so the eye shifts
            // sideways while the view stays close to parallel with d.
            vec.rotate(90.0f);

            if (!GameActivity.mSaveGame.bRightDriver) {
                //when left hand drive
                camera.position().x -= vec.x * 0.12f;
                camera.position().z -= vec.y * 0.12f;
                camera.target().x -= vec.x * 0.08f;
                camera.target().z -= vec.y * 0.08f;
            } else {
                camera.position().x += vec.x * 0.12f;
                camera.position().z += vec.y * 0.12f;
                camera.target().x += vec.x * 0.08f;
                camera.target().z += vec.y * 0.08f;
            }
        } else {
            if (iPoint == 1) {
                float camElevation = simulatorCar.g_fCameraHeight;
                // The chase distance grows with speed and car length: base distance 6, g_fSpeed 50
                // and halfLength 2 give 6 + 2 + 3.6 = 11.6.
                float camDist = camera.distance;
                camDist += simulatorCar.g_fSpeed * 0.04f;//speed fast -> fast
                camDist = camDist + simulatorCar.player.rec.halfLength * 1.8f;
                camera.target().x = simulatorCar.player.rec.center.x;
                camera.target().z = simulatorCar.player.rec.center.y;
                float camAngle;
                // For the first 5 s of travel the camera follows the car's current heading; after
                // that it takes the angle from anglelist.getLastAngle(0.1f). g_fCameraShift is
                // added in both cases.
                if (simulatorCar.g_fTravelTime > 5) {
                    camAngle = simulatorCar.anglelist.getLastAngle(0.1f) + simulatorCar.g_fCameraShift;
                } else {
                    camAngle = simulatorCar.player.rec.angle + simulatorCar.g_fCameraShift;
                }
                if (DEF_SHOWTOPVIEW) {
                    camera.position().y = camera.distance * AngleMath.sin(camElevation);
                } else {
                    // Outside top view the height depends only on eye height, so camElevation only
                    // shortens the horizontal distance through cos.
                    camera.position().y = 0.6f + simulatorCar.player.m_eyeheight * 1.5f;
                }
                // The camera sits on the side opposite the car's forward direction: at camAngle 0
                // it is camDist * cos(camElevation) toward +z of the car, while the front camera
                // below looks toward -z at heading 0.
                camera.position().x = simulatorCar.player.rec.center.x - AngleMath.sin(camAngle) * camDist * AngleMath.cos(camElevation);
                camera.position().z = simulatorCar.player.rec.center.y + camDist * AngleMath.cos(camAngle) * AngleMath.cos(camElevation);
            } else {
                // The front camera sits halfLength ahead of the centre along the heading and looks
                // 10 units further on. At heading 90 both offsets point along +x.
                float angle = simulatorCar.player.rec.angle;
                camera.target().x = simulatorCar.player.rec.center.x + AngleMath.sin(angle) * 10;
                camera.target().z = simulatorCar.player.rec.center.y - AngleMath.cos(angle) * 10;
                camera.position().x = simulatorCar.player.rec.center.x + simulatorCar.player.rec.halfLength * AngleMath.sin(angle);
                camera.position().z = simulatorCar.player.rec.center.y - simulatorCar.player.rec.halfLength * AngleMath.cos(angle);
            }
        }

        if (iPoint != 1) {
            // For every view except the chase camera, the up vector leans against the inertia
            // vector so the picture tilts with the car's motion: vecInertia (10, 0) gives up
            // (-0.06, 1, 0). The chase camera keeps whatever up vector it already holds.
            camera.up().set(-simulatorCar.vecInertia.x * 0.006f, 1, -simulatorCar.vecInertia.y * 0.006f);
        }

        camera.apply(gl);

        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);
        // Stored for renderObject, which centres the sky and mist on this position.
        camX = camera.position().x;
        camY = camera.position().y;
        camZ = camera.position().z;

        // iPoint 0 passes bBack true so the player car, whose front the camera sits at, is not
        // drawn; its shadow still is, because bMirror stays false.
        if (iPoint == 0) {
            renderObject(simulatorCar, false, true);
        } else {
            renderObject(simulatorCar);
        }
        // Depth test and culling are switched off again, so callers get them disabled after every
        // render call.
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
    }

    /**
     * Finish-sequence camera chosen by iFinishCameraType, with fModeTime driving the orbit and
     * zoom. Types 4 and 6 only re-aim camFinish[1] at the player and keep its current position and
     * fov; types 7 and 8 move it; any other value of 2 or more leaves camFinish[1] exactly as it
     * was.
     */
    void renderFinish(RaceSimulation simulatorCar, float fTravelTime, float fModeTime) {
        Camera3D camera;
        if (iFinishCameraType < 2) {
            camera = camFinish[0];
        } else {
            camera = camFinish[1];
        }

        GL10 gl = glGraphics.getGL();

        if (iFinishCameraType < 2) {
            // The orbit turns 18 degrees per second of fModeTime, a full circle in 20 s.
            float angle = 18 * fModeTime;
            if (iFinishCameraType == 1) {
                // Type 1 zooms from fov 30, reaching the 38 cap at fModeTime = 4. Type 0 stays at
                // 37.
                camera.fov = 30 + fModeTime * 2;
                if (camera.fov > 38) {
                    camera.fov = 38;
                }
            } else {
                camera.fov = 37;
            }

            // Orbit of radius distance around the player: at fModeTime 0 the camera is on the -x
            // side of the car, and at 5 s (angle 90) it is on the +z side.
            camera.position().x = simulatorCar.player.rec.center.x - camera.distance * AngleMath.cos(angle);
            camera.position().z = simulatorCar.player.rec.center.y + camera.distance * AngleMath.sin(angle);
            camera.target().x = simulatorCar.player.rec.center.x;
            camera.target().z = simulatorCar.player.rec.center.y;
        } else if (iFinishCameraType == 4 || iFinishCameraType == 6) {
            camera.target().x = simulatorCar.player.rec.center.x;
            camera.target().z = simulatorCar.player.rec.center.y;
        } else if (iFinishCameraType == 7 || iFinishCameraType == 8) {
            float angle;
            if (iFinishCameraType == 7) {
                // Types 7 and 8 sit 7 units from the car along a direction 60 degrees either side
                // of its forward direction, so ahead of it and off to one side. fov stays 50 until
                // 0.5 s, falls linearly to 40 at 1.5 s (45 at 1.0 s), then stays 40. That fov
                // remains on camFinish[1] for later types 4 and 6.
                angle = simulatorCar.player.rec.angle + 60;
            } else {
                angle = simulatorCar.player.rec.angle - 60;
            }
            if (fModeTime > 1.5f) {
                camera.fov = 40;
            } else if (fModeTime > 0.5f) {
                camera.fov = 50 - (fModeTime - 0.5f) * 10;
            } else {
                camera.fov = 50;
            }
            camera.target().x = simulatorCar.player.rec.center.x;
            camera.target().z = simulatorCar.player.rec.center.y;
            camera.position().x = simulatorCar.player.rec.center.x + AngleMath.sin(angle) * 7;
            camera.position().z = simulatorCar.player.rec.center.y - AngleMath.cos(angle) * 7;
        }

        // Stored for the sky and mist in renderObject.
        camX = camera.position().x;
        camY = camera.position().y;
        camZ = camera.position().z;

        camera.apply(gl);

        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);
        renderObject(simulatorCar);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
    }

    /**
     * Shows one catalogue car at the origin. angle turns around it and elevation raises the camera.
     * Tyres are neither steered nor spun.
     */
    void renderGarageCar(int iType, float angle, float elevation) {
        // A point on a sphere of radius distance. elevation = 0 keeps the camera level with the
        // origin, and angle = 0 puts it on +z.
        camGarageCar.position().y = camGarageCar.distance * AngleMath.sin(elevation);
        // With radius d, angle 90 and elevation 0 the camera lands at x = -d, z = 0, so a positive
        // angle swings it toward -x.
        camGarageCar.position().x = -camGarageCar.distance * AngleMath.sin(angle) * AngleMath.cos(elevation);
        camGarageCar.position().z = camGarageCar.distance * AngleMath.cos(angle) * AngleMath.cos(elevation);

        GL10 gl = glGraphics.getGL();
        camGarageCar.apply(gl);

        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);

        // Lighting wraps only this car and is switched off at the end of this method under the
        // same flag, so lighting state does not reach later draws.
        if (DEF_SHADING) {
            gl.glEnable(GL10.GL_LIGHTING);
            gl.glEnable(GL10.GL_COLOR_MATERIAL);
            ambientLight.apply(gl);
            directionalLight.apply(gl, GL10.GL_LIGHT0);
        }

        GameAssets.texCars[iType].bind();
        GameAssets.objCars[iType].begin();
        gl.glPushMatrix();
        GameAssets.objCars[iType].draw();
        gl.glPopMatrix();
        GameAssets.objCars[iType].end();

        // spec supplies the catalogue sizes. The shadow quad is shifted 0.08 toward -x and +z,
        // lifted 0.02, and sized from the half sizes: fHalfWidth 0.9 and fHalfLength 2.2 give
        // scales 1.578 and 2.784.
        CarSpec spec = CarCatalog.carinfo[iType];
        // draw car shadow
        GameAssets.texEnvis[ENVI_SHADOW].bind();
        GameAssets.objEnvis[ENVI_SHADOW].begin();
        gl.glPushMatrix();
        gl.glTranslatef(-0.08f, 0.02f, 0.08f);
        gl.glScalef(spec.fHalfWidth * 1.42f + 0.3f, 1, spec.fHalfLength * 1.22f + 0.1f);
        GameAssets.objEnvis[ENVI_SHADOW].draw();
        gl.glPopMatrix();
        GameAssets.objEnvis[ENVI_SHADOW].end();

        // No heading rotation is applied, because the body is drawn unrotated at the origin; tyres
        // use the same side and lengthwise offsets as in the race.
        GameAssets.texEnvis[ENVI_TIRE].bind();
        GameAssets.objEnvis[ENVI_TIRE].begin();
        gl.glPushMatrix();
        gl.glTranslatef(-spec.fWheelWidthRatio, spec.fWheelHeight, -spec.fWheelFront);
        gl.glScalef(spec.fWheelHeight, spec.fWheelHeight, spec.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(-spec.fWheelWidthRatio, spec.fWheelHeight, spec.fWheelBack);
        gl.glScalef(spec.fWheelHeight, spec.fWheelHeight, spec.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(spec.fWheelWidthRatio, spec.fWheelHeight, -spec.fWheelFront);
        gl.glScalef(spec.fWheelHeight, spec.fWheelHeight, spec.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(spec.fWheelWidthRatio, spec.fWheelHeight, spec.fWheelBack);
        gl.glScalef(spec.fWheelHeight, spec.fWheelHeight, spec.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        GameAssets.objEnvis[ENVI_TIRE].end();

        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);

        if (DEF_SHADING) {
            directionalLight.disable(gl);
            gl.glDisable(GL10.GL_COLOR_MATERIAL);
            gl.glDisable(GL10.GL_LIGHTING);
        }
    }

    /**
     * Draws up to three mirror insets over the frame already rendered. Only the depth buffer is
     * cleared, so the mirror scenes are not hidden by the main view's depth while its colour stays
     * on screen.
     */
    void renderMirror(RaceSimulation simulatorCar, boolean bBackMirror, boolean bLeftMirror, boolean bRightMirror) {
        GL10 gl = glGraphics.getGL();

        vec.set(simulatorCar.player.rec.center.x - simulatorCar.player.m_x, simulatorCar.player.rec.center.y - simulatorCar.player.m_y);
        vec.rotate(90.0f);
        // Both side cameras are placed when either side flag is set, even if only one of them is
        // drawn.
        if (bLeftMirror || bRightMirror) {
            // With d = center - (m_x, m_y), the side cameras sit at center + 0.5 * d and look at
            // center - 1.5 * d, which is backwards. Example: center x 10 and m_x 9 give position x
            // 10.5 and target x 8.5 before the side shift.
            camLeft.position().x = -0.5f * simulatorCar.player.m_x - -1.5f * simulatorCar.player.rec.center.x;
            camLeft.target().x = -0.5f * simulatorCar.player.rec.center.x - -1.5f * simulatorCar.player.m_x;
            camLeft.position().z = -0.5f * simulatorCar.player.m_y - -1.5f * simulatorCar.player.rec.center.y;
            camLeft.target().z = -0.5f * simulatorCar.player.rec.center.y - -1.5f * simulatorCar.player.m_y;
            camRight.position().x = -0.5f * simulatorCar.player.m_x - -1.5f * simulatorCar.player.rec.center.x;
            camRight.target().x = -0.5f * simulatorCar.player.rec.center.x - -1.5f * simulatorCar.player.m_x;
            camRight.position().z = -0.5f * simulatorCar.player.m_y - -1.5f * simulatorCar.player.rec.center.y;
            camRight.target().z = -0.5f * simulatorCar.player.rec.center.y - -1.5f * simulatorCar.player.m_y;

            // Left moves by -vec and right by +vec, the target 1.1 times and the position 1.0
            // times, so each line of sight angles slightly outward.
            camLeft.position().x -= vec.x * 1.0f;
            camLeft.position().z -= vec.y * 1.0f;
            camLeft.target().x -= vec.x * 1.1f;
            camLeft.target().z -= vec.y * 1.1f;
            camRight.position().x += vec.x * 1.0f;
            camRight.position().z += vec.y * 1.0f;
            camRight.target().x += vec.x * 1.1f;
            camRight.target().z += vec.y * 1.1f;

            // Side mirrors sit 0.3 below eye height and aim 0.55 below it, tilting slightly
            // downward.
            camLeft.position().y = simulatorCar.player.m_eyeheight - 0.3f;
            camLeft.target().y = simulatorCar.player.m_eyeheight - 0.55f;
            camRight.position().y = simulatorCar.player.m_eyeheight - 0.3f;
            camRight.target().y = simulatorCar.player.m_eyeheight - 0.55f;
        }

        gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_CULL_FACE);
        // Mirror cameras have a negative aspect, so front faces arrive clockwise. Cars in mirrors
        // are drawn with bMirror true, which skips the light code that would reset the winding to
        // GL_CCW inside this pass.
        gl.glFrontFace(GL10.GL_CW);

        // left mirror rendering
        if (bLeftMirror) {
            camLeft.apply(gl);
            // bMirror true hides lamps and shadows; bBack false keeps the player's own car visible
            // in the side mirrors.
            renderObject(simulatorCar, true, false);
        }

        // right mirror rendering
        if (bRightMirror) {
            camRight.apply(gl);
            renderObject(simulatorCar, true, false);
        }

        // back mirror rendering
        if (bBackMirror) {
            // The back mirror sits at center + 1.5 * d and looks at center - 2.5 * d, at eye
            // height and aiming 0.05 lower. bBack true hides the player's car, which lies between
            // the camera and its target.
            camBack.position().x = -1.5f * simulatorCar.player.m_x - -2.5f * simulatorCar.player.rec.center.x;
            camBack.target().x = -1.5f * simulatorCar.player.rec.center.x - -2.5f * simulatorCar.player.m_x;
            camBack.position().z = -1.5f * simulatorCar.player.m_y - -2.5f * simulatorCar.player.rec.center.y;
            camBack.target().z = -1.5f * simulatorCar.player.rec.center.y - -2.5f * simulatorCar.player.m_y;
            camBack.position().y = simulatorCar.player.m_eyeheight;
            camBack.target().y = simulatorCar.player.m_eyeheight - 0.05f;
            camBack.apply(gl);
            // Only the back mirror updates camX, camY and camZ, so after this method they hold the
            // back mirror's position if it was drawn.
            camX = camBack.position().x;
            camY = camBack.position().y;
            camZ = camBack.position().z;
            renderObject(simulatorCar, true, true);
        }

        gl.glFrontFace(GL10.GL_CCW);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
    }

    /**
     * Car-selection view: the same sphere placement as renderGarageCar with elevation fixed at 6
     * and angle given by rotate, plus an optional taxi sign. Body, shadow and tyres are drawn as
     * in renderGarageCar.
     */
    void renderSelCar(int iType, float rotate, boolean taxi) {
        // With radius d and rotate 0, the camera sits at y = d * sin 6 and z = d * cos 6, slightly
        // above the car's level.
        camSelCar.position().y = camSelCar.distance * AngleMath.sin(6);
        camSelCar.position().x = -camSelCar.distance * AngleMath.sin(rotate) * AngleMath.cos(6);
        camSelCar.position().z = camSelCar.distance * AngleMath.cos(rotate) * AngleMath.cos(6);

        GL10 gl = glGraphics.getGL();
        camSelCar.apply(gl);

        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);

        if (DEF_SHADING) {
            gl.glEnable(GL10.GL_LIGHTING);
            gl.glEnable(GL10.GL_COLOR_MATERIAL);
            ambientLight.apply(gl);
            directionalLight.apply(gl, GL10.GL_LIGHT0);
        }

        GameAssets.texCars[iType].bind();
        GameAssets.objCars[iType].begin();
        gl.glPushMatrix();
        GameAssets.objCars[iType].draw();
        gl.glPopMatrix();
        GameAssets.objCars[iType].end();

        CarSpec spec = CarCatalog.carinfo[iType];

        if (taxi) {
            GameAssets.texEnvis[ENVI_TAXICAB].bind();
            GameAssets.objEnvis[ENVI_TAXICAB].begin();
            gl.glPushMatrix();
            // The sign sits at the catalogue roof height and 0.2 toward +z, matching its placement
            // on the player car in renderSCar.
            gl.glTranslatef(0, spec.fRoofHeight, 0.2f);
            GameAssets.objEnvis[ENVI_TAXICAB].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[ENVI_TAXICAB].end();
        }

        // draw car shadow
        GameAssets.texEnvis[ENVI_SHADOW].bind();
        GameAssets.objEnvis[ENVI_SHADOW].begin();
        gl.glPushMatrix();
        gl.glTranslatef(-0.08f, 0.02f, 0.08f);
        gl.glScalef(spec.fHalfWidth * 1.42f + 0.3f, 1, spec.fHalfLength * 1.22f + 0.1f);
        GameAssets.objEnvis[ENVI_SHADOW].draw();
        gl.glPopMatrix();
        GameAssets.objEnvis[ENVI_SHADOW].end();

        GameAssets.texEnvis[ENVI_TIRE].bind();
        GameAssets.objEnvis[ENVI_TIRE].begin();
        gl.glPushMatrix();
        gl.glTranslatef(-spec.fWheelWidthRatio, spec.fWheelHeight, -spec.fWheelFront);
        gl.glScalef(spec.fWheelHeight, spec.fWheelHeight, spec.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(-spec.fWheelWidthRatio, spec.fWheelHeight, spec.fWheelBack);
        gl.glScalef(spec.fWheelHeight, spec.fWheelHeight, spec.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(spec.fWheelWidthRatio, spec.fWheelHeight, -spec.fWheelFront);
        gl.glScalef(spec.fWheelHeight, spec.fWheelHeight, spec.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        gl.glPushMatrix();
        gl.glTranslatef(spec.fWheelWidthRatio, spec.fWheelHeight, spec.fWheelBack);
        gl.glScalef(spec.fWheelHeight, spec.fWheelHeight, spec.fWheelHeight);
        GameAssets.objEnvis[ENVI_TIRE].draw();
        gl.glPopMatrix();

        GameAssets.objEnvis[ENVI_TIRE].end();

        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);

        if (DEF_SHADING) {
            directionalLight.disable(gl);
            gl.glDisable(GL10.GL_COLOR_MATERIAL);
            gl.glDisable(GL10.GL_LIGHTING);
        }
    }

    /**
     * Draws everything near the player in a fixed order: sky and ground items with blending off;
     * then, with blending on, ice, signals, buildings, taxi markers, cars, skid marks and shadows,
     * and last the cone arrows and mist. Most groups keep only items whose road index lies in a
     * window around player.iRoad, usually 20 behind to 30 ahead. Blending is left enabled on
     * return.
     */
    private void renderObject(RaceSimulation simulatorCar, boolean bMirror, boolean bBack) {
        //bMirror: mirror view (no lights, no shadows), bBack: skip the player's car
        GL10 gl = glGraphics.getGL();
        // landscape background rendering
        gl.glDisable(GL10.GL_BLEND);
        // Sky dome moved to the camera's x and z on every pass, so it stays centred on the viewer.
        // It is skipped in top view and for theme 4.
        if (!DEF_SHOWTOPVIEW && simulatorCar.g_iTheme != 4) {
            GameAssets.texEnvis[ENVI_SKY + simulatorCar.g_iSky].bind();
            GameAssets.objEnvis[ENVI_SKY].begin();
            gl.glPushMatrix();
            gl.glTranslatef(camX, 0, camZ);
            GameAssets.objEnvis[ENVI_SKY].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[ENVI_SKY].end();
        }

        // The checker appears only in the last 50 road pieces: with iRoadLength 300 it shows from
        // iRoad 251 onward.
        if (simulatorCar.checker.bVisible && simulatorCar.player.iRoad > simulatorCar.curstage.iRoadLength - 50) {
            GameAssets.texEnvis[ENVI_CHECKER].bind();
            GameAssets.objEnvis[ENVI_CHECKER].begin();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.checker.rec.center.x, 0, simulatorCar.checker.rec.center.y);
            gl.glRotatef(simulatorCar.checker.rec.angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_CHECKER].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[ENVI_CHECKER].end();
        }

        // draw barricade
        GameAssets.texEnvis[ENVI_BARRICADE].bind();
        GameAssets.objEnvis[ENVI_BARRICADE].begin();
        // Window of 20 behind to 30 ahead, cut to 20 ahead in taxi races. These tests use continue
        // rather than break, so barricades need not be stored in road order.
        for (TrafficSlot barricade : simulatorCar.barricades) {
            if (barricade.bVisible && barricade.iRoad <= simulatorCar.player.iRoad + 30 && barricade.iRoad >= simulatorCar.player.iRoad - 20) {
                if (simulatorCar.g_iRaceType == RaceSimulation.RACE_TAXI) {
                    if (barricade.iRoad > simulatorCar.player.iRoad + 20) {
                        continue;
                    }
                }
                // Wide barricades (halfWidth above 7) get five copies at x offsets -8, -4, 0, 4, 8
                // in the barricade's own frame; narrower ones get three, at -4, 0, 4.
                if (barricade.rec.halfWidth > 7) {
                    for (int j = 0; j < 5; j++) {
                        gl.glPushMatrix();
                        gl.glTranslatef(barricade.rec.center.x, 0, barricade.rec.center.y);
                        gl.glRotatef(barricade.rec.angle, 0, -1, 0);
                        gl.glTranslatef((j - 2) * 4, 0, 0);
                        GameAssets.objEnvis[ENVI_BARRICADE].draw();
                        gl.glPopMatrix();
                    }
                } else {
                    for (int j = 0; j < 3; j++) {
                        gl.glPushMatrix();
                        gl.glTranslatef(barricade.rec.center.x, 0, barricade.rec.center.y);
                        gl.glRotatef(barricade.rec.angle, 0, -1, 0);
                        gl.glTranslatef((j - 1) * 4, 0, 0);
                        GameAssets.objEnvis[ENVI_BARRICADE].draw();
                        gl.glPopMatrix();
                    }
                }
            }
        }
        GameAssets.objEnvis[ENVI_BARRICADE].end();

        // draw coins
        GameAssets.texEnvis[ENVI_COIN].bind();
        GameAssets.objEnvis[ENVI_COIN].begin();
        // The break on the far side relies on coins being stored in ascending iRoad order: the
        // first visible coin beyond player.iRoad + 30 ends the loop, so a nearer coin stored after
        // it would not be drawn. Taxi and championship races narrow the window to 15 on each side.
        for (int j = 0; j < RaceSimulation.DEF_MAX_COINS; j++) {
            if (!simulatorCar.coins[j].bVisible) {
                continue;
            }
            if (simulatorCar.coins[j].iRoad > simulatorCar.player.iRoad + 30) {
                break;
            }
            if (simulatorCar.coins[j].iRoad < simulatorCar.player.iRoad - 20) {
                continue;
            }
            if (simulatorCar.g_iRaceType == RaceSimulation.RACE_TAXI || simulatorCar.g_iRaceType == RaceSimulation.RACE_CHAMPIONSHIP) {
                if (simulatorCar.coins[j].iRoad > simulatorCar.player.iRoad + 15) {
                    break;
                }
                if (simulatorCar.coins[j].iRoad < simulatorCar.player.iRoad - 15) {
                    continue;
                }
            }
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.coins[j].rec.center.x, 0.2f, simulatorCar.coins[j].rec.center.y);
            // Spin of 1000 degrees per second, with a 100-degree phase per index so neighbouring
            // coins turn out of step.
            gl.glRotatef(simulatorCar.g_fTravelTime * 1000 + j * 100, 0, -1, 0);
            GameAssets.objEnvis[ENVI_COIN].draw();
            gl.glPopMatrix();
        }
        GameAssets.objEnvis[ENVI_COIN].end();

        // draw lane
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_LANE || simulatorCar.curstage.iMissionType2 == RaceSimulation.MISSION_LANE) {
            GameAssets.texEnvis[ENVI_LANE].bind();
            GameAssets.objEnvis[ENVI_LANE].begin();
            // Lanes use the same window and the same ascending-iRoad ordering for the break as
            // coins.
            for (int j = 0; j < RaceSimulation.DEF_MAX_LANES; j++) {
                if (simulatorCar.lanes[j].bVisible) {
                    if (simulatorCar.lanes[j].iRoad > simulatorCar.player.iRoad + 30) {
                        break;
                    }
                    if (simulatorCar.lanes[j].iRoad < simulatorCar.player.iRoad - 20) {
                        continue;
                    }
                    gl.glPushMatrix();
                    // Lane markers sit 0.28 below y = 0 and ice sits 0.27 below, so ice draws just
                    // above lane markers when both missions are active.
                    gl.glTranslatef(simulatorCar.lanes[j].rec.center.x, -0.28f, simulatorCar.lanes[j].rec.center.y);
                    gl.glRotatef(simulatorCar.lanes[j].rec.angle, 0, -1, 0);
                    GameAssets.objEnvis[ENVI_LANE].draw();
                    gl.glPopMatrix();
                }
            }
            GameAssets.objEnvis[ENVI_LANE].end();
        }

        // draw construction
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_CONSTRUCTION || simulatorCar.curstage.iMissionType2 == RaceSimulation.MISSION_CONSTRUCTION) {
            GameAssets.texEnvis[ENVI_CONSTRUCTION].bind();
            GameAssets.objEnvis[ENVI_CONSTRUCTION].begin();
            // Construction sites use the same window and ordering rule as coins.
            for (int j = 0; j < RaceSimulation.DEF_MAX_SITES; j++) {
                if (!simulatorCar.constructionSites[j].bVisible) {
                    continue;
                }
                if (simulatorCar.constructionSites[j].iRoad > simulatorCar.player.iRoad + 30) {
                    break;
                }
                if (simulatorCar.constructionSites[j].iRoad < simulatorCar.player.iRoad - 20) {
                    continue;
                }
                gl.glPushMatrix();
                gl.glTranslatef(simulatorCar.constructionSites[j].rec.center.x, 0, simulatorCar.constructionSites[j].rec.center.y);
                gl.glRotatef(simulatorCar.constructionSites[j].rec.angle, 0, -1, 0);
                GameAssets.objEnvis[ENVI_CONSTRUCTION].draw();
                gl.glPopMatrix();
            }
            GameAssets.objEnvis[ENVI_CONSTRUCTION].end();
        }

        //draw fuel
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_FUEL || simulatorCar.curstage.iMissionType2 == RaceSimulation.MISSION_FUEL) {
            GameAssets.texEnvis[ENVI_FUEL].bind();
            GameAssets.objEnvis[ENVI_FUEL].begin();
            // Fuel uses a narrower window, 15 behind to 20 ahead, with the same ordering rule, and
            // spins at 50 degrees per second plus a 100-degree phase per index.
            for (int j = 0; j < RaceSimulation.DEF_MAX_FUELS; j++) {
                if (!simulatorCar.fuels[j].bVisible) {
                    continue;
                }
                if (simulatorCar.fuels[j].iRoad > simulatorCar.player.iRoad + 20) {
                    break;
                }
                if (simulatorCar.fuels[j].iRoad < simulatorCar.player.iRoad - 15) {
                    continue;
                }
                gl.glPushMatrix();
                gl.glTranslatef(simulatorCar.fuels[j].rec.center.x, 0.1f, simulatorCar.fuels[j].rec.center.y);
                gl.glRotatef(50 * simulatorCar.g_fTravelTime + j * 100, 0, -1, 0);
                GameAssets.objEnvis[ENVI_FUEL].draw();
                gl.glPopMatrix();
            }
            GameAssets.objEnvis[ENVI_FUEL].end();
        }

        // draw cone
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_SLALOM || simulatorCar.curstage.iMissionType2 == RaceSimulation.MISSION_SLALOM) {
            GameAssets.texEnvis[ENVI_CONE].bind();
            GameAssets.objEnvis[ENVI_CONE].begin();
            // Cones use the same window and ordering rule as coins and are drawn unrotated.
            for (int j = 0; j < RaceSimulation.DEF_MAX_CONES; j++) {
                if (!simulatorCar.cones[j].bVisible) {
                    continue;
                }
                if (simulatorCar.cones[j].iRoad > simulatorCar.player.iRoad + 30) {
                    break;
                }
                if (simulatorCar.cones[j].iRoad < simulatorCar.player.iRoad - 20) {
                    continue;
                }
                gl.glPushMatrix();
                gl.glTranslatef(simulatorCar.cones[j].rec.center.x, 0, simulatorCar.cones[j].rec.center.y);
                GameAssets.objEnvis[ENVI_CONE].draw();
                gl.glPopMatrix();
            }
            GameAssets.objEnvis[ENVI_CONE].end();
        }

        //move parking
        if (simulatorCar.lot.bVisible) {
            GameAssets.texEnvis[ENVI_PARKING].bind();
            int iPadModel;
            // Green pad once the car is in the lot, yellow otherwise; both use the ENVI_PARKING
            // texture bound above.
            if (simulatorCar.g_bInParkingLot) {
                iPadModel = ENVI_PARKINGGREEN;
            } else {
                iPadModel = ENVI_PARKINGYELLOW;
            }
            GameAssets.objEnvis[iPadModel].begin();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.lot.rec.center.x, 0.04f, simulatorCar.lot.rec.center.y);
            gl.glRotatef(simulatorCar.lot.rec.angle, 0, -1, 0);
            // The pad is scaled by the lot's halfWidth across and by 0.4 of its halfLength along.
            gl.glScalef(simulatorCar.lot.rec.halfWidth, 1.0f, simulatorCar.lot.rec.halfLength * 0.4f);
            GameAssets.objEnvis[iPadModel].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[iPadModel].end();
            //draw arrow
            if (!simulatorCar.g_bInParkingLot) {
                GameAssets.texEnvis[ENVI_ARROW].bind();
                GameAssets.objEnvis[ENVI_ARROW].begin();
                gl.glPushMatrix();
                // The arrow's height, 3 - frac(g_fTravelTime) * 1.5, slides from 3 down to 1.5
                // over each second and then jumps back: at t = 7.4 s it is 2.4.
                gl.glTranslatef(simulatorCar.lot.rec.center.x, 3 - (simulatorCar.g_fTravelTime - ((int) simulatorCar.g_fTravelTime)) * 1.5f, simulatorCar.lot.rec.center.y);
                gl.glRotatef(simulatorCar.lot.rec.angle, 0, -1, 0);
                gl.glScalef(2.0f, 2.0f, 2.0f);
                GameAssets.objEnvis[ENVI_ARROW].draw();
                gl.glPopMatrix();
                GameAssets.objEnvis[ENVI_ARROW].end();
            }
        }

        // Blending stays enabled from here to the end of this method, cars and shadows included,
        // and is not turned off before return.
        gl.glEnable(GL10.GL_BLEND);
        // draw ice
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_ICYROAD || simulatorCar.curstage.iMissionType2 == RaceSimulation.MISSION_ICYROAD) {
            GameAssets.texEnvis[ENVI_ICE].bind();
            GameAssets.objEnvis[ENVI_ICE].begin();
            for (int j = 0; j < RaceSimulation.DEF_MAX_ICES; j++) {
                if (!simulatorCar.ices[j].bVisible) {
                    continue;
                }
                // Ice uses a wider window, 30 behind to 50 ahead, with the same ordering rule for
                // the break.
                if (simulatorCar.ices[j].iRoad > simulatorCar.player.iRoad + 50) {
                    break;
                }
                if (simulatorCar.ices[j].iRoad < simulatorCar.player.iRoad - 30) {
                    continue;
                }
                gl.glPushMatrix();
                gl.glTranslatef(simulatorCar.ices[j].rec.center.x, -0.27f, simulatorCar.ices[j].rec.center.y);
                GameAssets.objEnvis[ENVI_ICE].draw();
                gl.glPopMatrix();
            }
            GameAssets.objEnvis[ENVI_ICE].end();
        }

        // draw road things
        //Front
        GameAssets.texEnvis[ENVI_TRAFFICLIGHT].bind();
        // Here the loop index is itself the road index compared with player.iRoad, giving a window
        // of 20 on each side. No other texture is bound between here and the signal models below,
        // so all of them draw with the ENVI_TRAFFICLIGHT texture.
        for (int j = 0; j < RaceSimulation.DEF_MAX_ROADS; j++) {
            if (!simulatorCar.roads[j].bVisible) {
                continue;
            }
            if (j < simulatorCar.player.iRoad - 20) {
                continue;
            }
            if (j > simulatorCar.player.iRoad + 20) {
                break;
            }

            // For a 90-degree turn the pole stands at the piece two before it, roads[j - 2]; a
            // left turn adds the ENVI_TRAFFICLEFT model and a right turn the ENVI_TRAFFICRIGHT
            // model on the same pole.
            if (simulatorCar.roads[j].iType == RoadPiece.ROAD_LEFT90 || simulatorCar.roads[j].iType == RoadPiece.ROAD_RIGHT90) {//stoplight
                //draw traffic light
                GameAssets.objEnvis[ENVI_TRAFFICLIGHT].begin();
                gl.glPushMatrix();
                gl.glTranslatef(simulatorCar.roads[j - 2].x, 0, simulatorCar.roads[j - 2].y);
                gl.glRotatef(simulatorCar.roads[j - 2].angle, 0, -1, 0);
                GameAssets.objEnvis[ENVI_TRAFFICLIGHT].draw();
                gl.glPopMatrix();
                GameAssets.objEnvis[ENVI_TRAFFICLIGHT].end();
                // draw turningLeftTrafficLight
                if (simulatorCar.roads[j].iType == RoadPiece.ROAD_LEFT90) {
                    GameAssets.objEnvis[ENVI_TRAFFICLEFT].begin();
                    gl.glPushMatrix();
                    gl.glTranslatef(simulatorCar.roads[j - 2].x, 0, simulatorCar.roads[j - 2].y);
                    gl.glRotatef(simulatorCar.roads[j - 2].angle, 0, -1, 0);
                    GameAssets.objEnvis[ENVI_TRAFFICLEFT].draw();
                    gl.glPopMatrix();
                    GameAssets.objEnvis[ENVI_TRAFFICLEFT].end();
                } else {
                    GameAssets.objEnvis[ENVI_TRAFFICRIGHT].begin();
                    gl.glPushMatrix();
                    gl.glTranslatef(simulatorCar.roads[j - 2].x, 0, simulatorCar.roads[j - 2].y);
                    gl.glRotatef(simulatorCar.roads[j - 2].angle, 0, -1, 0);
                    GameAssets.objEnvis[ENVI_TRAFFICRIGHT].draw();
                    gl.glPopMatrix();
                    GameAssets.objEnvis[ENVI_TRAFFICRIGHT].end();
                }
            }
        }

        // draw traffic light
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_SIGNAL/* traffic light*/) {
            // draw background
            GameAssets.objEnvis[ENVI_TRAFFICLIGHT].begin();
            gl.glPushMatrix();
            // Poles at road pieces 60 and 80, drawn on every pass with no road window, so roads
            // must hold at least 81 pieces in this mission.
            gl.glTranslatef(simulatorCar.roads[60].x, 0, simulatorCar.roads[60].y);
            gl.glRotatef(simulatorCar.roads[60].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_TRAFFICLIGHT].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.roads[80].x, 0, simulatorCar.roads[80].y);
            gl.glRotatef(simulatorCar.roads[80].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_TRAFFICLIGHT].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[ENVI_TRAFFICLIGHT].end();
            // draw signal light
            int iSignalModel = ENVI_SIGNAL + simulatorCar.g_iSignalState;
            GameAssets.objEnvis[iSignalModel].begin();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.roads[60].x, 0, simulatorCar.roads[60].y);
            gl.glRotatef(simulatorCar.roads[60].angle, 0, -1, 0);
            GameAssets.objEnvis[iSignalModel].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.roads[80].x, 0, simulatorCar.roads[80].y);
            gl.glRotatef(simulatorCar.roads[80].angle, 0, -1, 0);
            GameAssets.objEnvis[iSignalModel].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[iSignalModel].end();
        }
        // draw traffic light   twosignal
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_SCHOOLZONE/* traffic light*/) {
            // draw background
            GameAssets.objEnvis[ENVI_TRAFFICLIGHT].begin();
            gl.glPushMatrix();
            // School-zone poles at pieces 29 and 38, always with the base ENVI_SIGNAL head.
            gl.glTranslatef(simulatorCar.roads[29].x, 0, simulatorCar.roads[29].y);
            gl.glRotatef(simulatorCar.roads[29].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_TRAFFICLIGHT].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.roads[38].x, 0, simulatorCar.roads[38].y);
            gl.glRotatef(simulatorCar.roads[38].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_TRAFFICLIGHT].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[ENVI_TRAFFICLIGHT].end();
            // draw signal light
            int iSignalModel = ENVI_SIGNAL;
            GameAssets.objEnvis[iSignalModel].begin();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.roads[29].x, 0, simulatorCar.roads[29].y);
            gl.glRotatef(simulatorCar.roads[29].angle, 0, -1, 0);
            GameAssets.objEnvis[iSignalModel].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.roads[38].x, 0, simulatorCar.roads[38].y);
            gl.glRotatef(simulatorCar.roads[38].angle, 0, -1, 0);
            GameAssets.objEnvis[iSignalModel].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[iSignalModel].end();
        }

        //Back
        GameAssets.texBuildings[simulatorCar.g_iTheme].bind();
        // For each building model t from g_iRoadObjMin to g_iRoadObjMax inclusive, all roads are
        // scanned and the pieces whose iObj equals t are drawn, so one begin/end wraps all copies
        // of a model. Outside top view the window is 45 behind to 60 ahead, and the break assumes
        // roads are ordered by id.
        for (int t = simulatorCar.g_iRoadObjMin; t <= simulatorCar.g_iRoadObjMax; t++) {
            GameAssets.objBuildings[t].begin();
            for (RoadPiece road : simulatorCar.roads) {
                if (road.bVisible && road.iObj == t) {
                    if (!DEF_SHOWTOPVIEW) {
                        if (road.id < simulatorCar.player.iRoad - 45) {
                            continue;
                        }
                        if (road.id > simulatorCar.player.iRoad + 60) {
                            break;
                        }
                        // Themes 0 and 1 in taxi and championship races narrow the window to 40 on
                        // each side before the distance test below.
                        if (simulatorCar.g_iTheme < 2) {
                            if (simulatorCar.g_iRaceType == RaceSimulation.RACE_TAXI || simulatorCar.g_iRaceType == RaceSimulation.RACE_CHAMPIONSHIP) {
                                if (road.id < simulatorCar.player.iRoad - 40) {
                                    continue;
                                }
                                if (road.id > simulatorCar.player.iRoad + 40) {
                                    break;
                                }
                                if (road.id < simulatorCar.player.iRoad - 5 || road.id > simulatorCar.player.iRoad + 5) {//앞뒤 5개만 무조건 표시.
                                    // iDis is the index distance turned into a half-size of iDis *
                                    // 8 - 10. A piece 10 indices away gets 70, so its building is
                                    // skipped when the piece lies within 70 units of the player on
                                    // both x and y; a piece 6 away gets 38.
                                    int iDis = road.id - simulatorCar.player.iRoad;
                                    if (iDis < 0) {
                                        iDis = -iDis;
                                    }
                                    iDis = iDis * 8 - 10;
                                    if (road.x > simulatorCar.player.rec.center.x - iDis && road.x < simulatorCar.player.rec.center.x + iDis
                                            && road.y > simulatorCar.player.rec.center.y - iDis && road.y < simulatorCar.player.rec.center.y + iDis) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                    gl.glPushMatrix();
                    gl.glTranslatef(road.x, 0, road.y);
                    gl.glRotatef(road.angle, 0, -1, 0);
                    GameAssets.objBuildings[t].draw();
                    gl.glPopMatrix();
                }
            }
            GameAssets.objBuildings[t].end();
        }

        // side collision box
        if (DEF_SHOWCOLLISIONBOX) {
            // Boxes are scaled by each side rectangle's half sizes, width times 0.99, and drawn
            // with the arrow texture, using the same 45-behind, 60-ahead window as the buildings.
            GameAssets.texEnvis[ENVI_ARROW].bind();
            GameAssets.objBox.begin();
            for (RoadPiece road : simulatorCar.roads) {
                if (road.bVisible && road.id >= simulatorCar.player.iRoad - 45) {
                    if (road.id > simulatorCar.player.iRoad + 60) {
                        break;
                    }
                    gl.glPushMatrix();
                    gl.glTranslatef(road.recL.center.x, 0, road.recL.center.y);
                    gl.glRotatef(road.recL.angle, 0, -1, 0);
                    gl.glScalef(road.recL.halfWidth * 0.99f, 1, road.recL.halfLength);
                    GameAssets.objBox.draw();
                    gl.glPopMatrix();

                    gl.glPushMatrix();
                    gl.glTranslatef(road.recR.center.x, 0, road.recR.center.y);
                    gl.glRotatef(road.recR.angle, 0, -1, 0);
                    gl.glScalef(road.recR.halfWidth * 0.99f, 1, road.recR.halfLength);
                    GameAssets.objBox.draw();
                    gl.glPopMatrix();
                }
            }
            GameAssets.objBox.end();
        }

        //passenger mission
        if (simulatorCar.g_iRaceType == RaceSimulation.RACE_TAXI) {
            // With iCurPassenger in range, only that passenger's end-point markers are drawn: the
            // pad, the arrow while not in the lot, and the station sign at its road piece.
            // Otherwise every visible passenger is drawn. Both cases need the index strictly
            // within 15 road pieces of the player.
            if (simulatorCar.iCurPassenger >= 0 && simulatorCar.iCurPassenger < RaceSimulation.DEF_MAX_PASSENGERS) {
                if (simulatorCar.passengers[simulatorCar.iCurPassenger].iRoad > simulatorCar.player.iRoad - 15 && simulatorCar.passengers[simulatorCar.iCurPassenger].iRoad < simulatorCar.player.iRoad + 15) {
                    //draw end point
                    int iPadModel;
                    if (simulatorCar.g_bInParkingLot) {
                        iPadModel = ENVI_PARKINGGREEN;
                    } else {
                        iPadModel = ENVI_PARKINGYELLOW;
                    }
                    GameAssets.texEnvis[ENVI_PARKING].bind();
                    GameAssets.objEnvis[iPadModel].begin();
                    gl.glPushMatrix();
                    gl.glTranslatef(simulatorCar.passengers[simulatorCar.iCurPassenger].rec.center.x, 0.04f, simulatorCar.passengers[simulatorCar.iCurPassenger].rec.center.y);
                    gl.glRotatef(simulatorCar.passengers[simulatorCar.iCurPassenger].rec.angle, 0, -1, 0);
                    gl.glScalef(simulatorCar.passengers[simulatorCar.iCurPassenger].rec.halfWidth, 1.0f, simulatorCar.passengers[simulatorCar.iCurPassenger].rec.halfLength * 0.4f);
                    GameAssets.objEnvis[iPadModel].draw();
                    gl.glPopMatrix();
                    GameAssets.objEnvis[iPadModel].end();
                    if (!simulatorCar.g_bInParkingLot) {//draw arrow
                        GameAssets.texEnvis[ENVI_ARROW].bind();
                        GameAssets.objEnvis[ENVI_ARROW].begin();
                        gl.glPushMatrix();
                        gl.glTranslatef(simulatorCar.passengers[simulatorCar.iCurPassenger].rec.center.x, 3 - (simulatorCar.g_fTravelTime - ((int) simulatorCar.g_fTravelTime)) * 1.5f, simulatorCar.passengers[simulatorCar.iCurPassenger].rec.center.y);
                        gl.glRotatef(simulatorCar.passengers[simulatorCar.iCurPassenger].rec.angle, 0, -1, 0);
                        gl.glScalef(2.0f, 2.0f, 2.0f);
                        GameAssets.objEnvis[ENVI_ARROW].draw();
                        gl.glPopMatrix();
                        GameAssets.objEnvis[ENVI_ARROW].end();
                    }
                    //draw taxi sign
                    GameAssets.texEnvis[ENVI_STATION].bind();
                    GameAssets.objEnvis[ENVI_STATION].begin();
                    gl.glPushMatrix();
                    gl.glTranslatef(simulatorCar.roads[simulatorCar.passengers[simulatorCar.iCurPassenger].iRoad].x, 0, simulatorCar.roads[simulatorCar.passengers[simulatorCar.iCurPassenger].iRoad].y);
                    gl.glRotatef(simulatorCar.roads[simulatorCar.passengers[simulatorCar.iCurPassenger].iRoad].angle, 0, -1, 0);
                    GameAssets.objEnvis[ENVI_STATION].draw();
                    gl.glPopMatrix();
                    GameAssets.objEnvis[ENVI_STATION].end();
                }
            } else {
                // draw passenger
                for (int j = 0; j < RaceSimulation.DEF_MAX_PASSENGERS; j++) {
                    if (!simulatorCar.passengers[j].bVisible) {
                        continue;
                    }
                    if (simulatorCar.passengers[j].iRoad < simulatorCar.player.iRoad - 15) {
                        continue;
                    }
                    if (simulatorCar.passengers[j].iRoad > simulatorCar.player.iRoad + 15) {
                        continue;
                    }
                    int iPose;
                    // A near-missed passenger holds pose 1; otherwise poses 0 and 1 alternate with
                    // each whole second of travel time. The figure texture cycles through three by
                    // j % 3.
                    if (simulatorCar.passengers[j].bNearMissed) {
                        iPose = 1;
                    } else {
                        iPose = ((int) (simulatorCar.g_fTravelTime)) % 2;
                    }
                    GameAssets.texPassengers[j % 3].bind();
                    GameAssets.objPassengers[iPose].begin();
                    gl.glPushMatrix();
                    gl.glTranslatef(simulatorCar.roads[simulatorCar.passengers[j].iRoad].x, 0, simulatorCar.roads[simulatorCar.passengers[j].iRoad].y);
                    gl.glRotatef(simulatorCar.roads[simulatorCar.passengers[j].iRoad].angle, 0, -1, 0);
                    // The figure stands 11 units along the road piece's own x after the piece's
                    // rotation, turned a further 30 degrees.
                    gl.glTranslatef(11, 0, 0);
                    gl.glRotatef(30, 0, -1, 0);
                    GameAssets.objPassengers[iPose].draw();
                    gl.glPopMatrix();
                    GameAssets.objPassengers[iPose].end();
                    //draw passenger
                    if (simulatorCar.passengers[j].bNearMissed) {
                        GameAssets.texEnvis[ENVI_STATION].bind();
                        GameAssets.objEnvis[ENVI_STATION].begin();
                        gl.glPushMatrix();
                        gl.glTranslatef(simulatorCar.roads[simulatorCar.passengers[j].iRoad].x, 0, simulatorCar.roads[simulatorCar.passengers[j].iRoad].y);
                        gl.glRotatef(simulatorCar.roads[simulatorCar.passengers[j].iRoad].angle, 0, -1, 0);
                        GameAssets.objEnvis[ENVI_STATION].draw();
                        gl.glPopMatrix();
                        GameAssets.objEnvis[ENVI_STATION].end();
                    } else {
                        // Not near-missed: a second figure from texPassengers[3] and
                        // objPassengers[2] at the same spot, plus a pad at the passenger's
                        // rectangle.
                        GameAssets.texPassengers[3].bind();
                        GameAssets.objPassengers[2].begin();
                        gl.glPushMatrix();
                        gl.glTranslatef(simulatorCar.roads[simulatorCar.passengers[j].iRoad].x, 0, simulatorCar.roads[simulatorCar.passengers[j].iRoad].y);
                        gl.glRotatef(simulatorCar.roads[simulatorCar.passengers[j].iRoad].angle, 0, -1, 0);
                        gl.glTranslatef(11, 0, 0);
                        gl.glRotatef(30, 0, -1, 0);
                        GameAssets.objPassengers[2].draw();
                        gl.glPopMatrix();
                        GameAssets.objPassengers[2].end();
                        //draw APass start point
                        int iPadModel;
                        // The pad colour follows g_bInParkingLot, so every drawn passenger pad
                        // shows the same colour in a given pass.
                        if (simulatorCar.g_bInParkingLot) {
                            iPadModel = ENVI_PARKINGGREEN;
                        } else {
                            iPadModel = ENVI_PARKINGYELLOW;
                        }
                        GameAssets.texEnvis[ENVI_PARKING].bind();
                        GameAssets.objEnvis[iPadModel].begin();
                        gl.glPushMatrix();
                        gl.glTranslatef(simulatorCar.passengers[j].rec.center.x, 0.04f, simulatorCar.passengers[j].rec.center.y);
                        gl.glRotatef(simulatorCar.passengers[j].rec.angle, 0, -1, 0);
                        gl.glScalef(simulatorCar.passengers[j].rec.halfWidth, 1.0f, simulatorCar.passengers[j].rec.halfLength * 0.4f);
                        GameAssets.objEnvis[iPadModel].draw();
                        gl.glPopMatrix();
                        GameAssets.objEnvis[iPadModel].end();
                    }
                }
            }
        }

        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_SCHOOLZONE) {
            //draw stopper
            GameAssets.texEnvis[ENVI_SCHOOL].bind();
            GameAssets.objEnvis[ENVI_SCHOOL].begin();
            gl.glPushMatrix();
            // School-zone stoppers at pieces 31, 34 and 37, between the two poles at 29 and 38.
            gl.glTranslatef(simulatorCar.roads[31].x, 0, simulatorCar.roads[31].y);
            gl.glRotatef(simulatorCar.roads[31].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_SCHOOL].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.roads[34].x, 0, simulatorCar.roads[34].y);
            gl.glRotatef(simulatorCar.roads[34].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_SCHOOL].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.roads[37].x, 0, simulatorCar.roads[37].y);
            gl.glRotatef(simulatorCar.roads[37].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_SCHOOL].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[ENVI_SCHOOL].end();
        }

        // draw speed camera
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_CAMERA || simulatorCar.curstage.iMissionType2 == RaceSimulation.MISSION_CAMERA) {
            GameAssets.texEnvis[ENVI_SPEEDCAMERA].bind();
            GameAssets.objEnvis[ENVI_SPEEDCAMERA].begin();
            gl.glPushMatrix();
            // iSpeedCameraRoadID indexes roads directly, with no road window, so it must be a
            // valid piece index whenever this mission is active.
            gl.glTranslatef(simulatorCar.roads[simulatorCar.iSpeedCameraRoadID].x, 0, simulatorCar.roads[simulatorCar.iSpeedCameraRoadID].y);
            gl.glRotatef(simulatorCar.roads[simulatorCar.iSpeedCameraRoadID].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_SPEEDCAMERA].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[ENVI_SPEEDCAMERA].end();
        }

        //touchdown
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_BUS) {
            GameAssets.texEnvis[ENVI_STATION].bind();
            GameAssets.objEnvis[ENVI_STATION].begin();
            gl.glPushMatrix();
            // Bus mission stations at pieces 36 and 72, drawn on every pass.
            gl.glTranslatef(simulatorCar.roads[36].x, 0, simulatorCar.roads[36].y);
            gl.glRotatef(simulatorCar.roads[36].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_STATION].draw();
            gl.glPopMatrix();
            gl.glPushMatrix();
            gl.glTranslatef(simulatorCar.roads[72].x, 0, simulatorCar.roads[72].y);
            gl.glRotatef(simulatorCar.roads[72].angle, 0, -1, 0);
            GameAssets.objEnvis[ENVI_STATION].draw();
            gl.glPopMatrix();
            GameAssets.objEnvis[ENVI_STATION].end();
        }

        //Lighting
        if (DEF_SHADING && !bMirror && !SaveData.bRenderLow) {
            gl.glEnable(GL10.GL_LIGHTING);
            gl.glEnable(GL10.GL_COLOR_MATERIAL);
            ambientLight.apply(gl);
            directionalLight.apply(gl, GL10.GL_LIGHT0);
        }

        // draw AI car
        for (TrafficCar car : simulatorCar.aicars) {
            // AI cars need to be within 20 behind to 30 ahead by road, and within a 700-unit
            // square around (m_x, m_y). The break assumes aicars are ordered by iRoad. bMirror
            // goes in as bNoLights, so mirrors never show traffic signals.
            if (!car.bVisible) {
                continue;
            }
            if (car.iRoad < simulatorCar.player.iRoad - 20) {
                continue;
            }
            if (car.iRoad > simulatorCar.player.iRoad + 30) {
                break;
            }
            if (car.rec.center.x < simulatorCar.player.m_x - 700 || car.rec.center.x > simulatorCar.player.m_x + 700) {
                continue;
            }
            if (car.rec.center.y < simulatorCar.player.m_y - 700 || car.rec.center.y > simulatorCar.player.m_y + 700) {
                continue;
            }
            renderAICar(car, simulatorCar.g_fTravelTime, bMirror);
        }

        // draw player
        if (!bBack) {
            // The player gets the taxi roof sign exactly when the race type is RACE_TAXI.
            renderSCar(simulatorCar.player, simulatorCar.g_fTravelTime, bMirror, simulatorCar.g_iRaceType == RaceSimulation.RACE_TAXI);
        }

        // draw tire print
        if (!SaveData.bRenderLow) {
            GameAssets.texEnvis[ENVI_TIRE_SKID].bind();
            GameAssets.objEnvis[ENVI_TIRE_SKID].begin();
            // One hundred fixed slots; an fX below -90000 marks an empty slot. A mark is 1.52
            // times the player's half width across and 0.04 * fV + 0.3 long, so fV 20 gives 1.1.
            // This rotation is about +y, the opposite axis to the other draws.
            for (int i = 0; i < 100; i++) {
                if (simulatorCar.driftlist.driftinfos[i].fX < -90000) {
                    continue;
                }
                gl.glPushMatrix();
                gl.glTranslatef(simulatorCar.driftlist.driftinfos[i].fX, 0.08f, simulatorCar.driftlist.driftinfos[i].fY);
                gl.glRotatef(simulatorCar.driftlist.driftinfos[i].fAngle, 0f, 1, 0);
                gl.glScalef(simulatorCar.player.rec.halfWidth * 1.52f, 1, simulatorCar.driftlist.driftinfos[i].fV * 0.04f + 0.3f);
                GameAssets.objEnvis[ENVI_TIRE_SKID].draw();
                gl.glPopMatrix();
            }
            GameAssets.objEnvis[ENVI_TIRE_SKID].end();

            // Shadows are skipped in mirrors and, together with skid marks, in low render mode.
            // The AI shadow filter repeats the car filter above, so a shadow appears under exactly
            // the cars that were drawn.
            if (!bMirror) {
                // draw car shadow
                GameAssets.texEnvis[ENVI_SHADOW].bind();
                GameAssets.objEnvis[ENVI_SHADOW].begin();
                for (TrafficCar car : simulatorCar.aicars) {
                    if (!car.bVisible) {
                        continue;
                    }
                    if (car.iRoad < simulatorCar.player.iRoad - 20) {
                        continue;
                    }
                    if (car.iRoad > simulatorCar.player.iRoad + 30) {
                        break;
                    }
                    if (car.rec.center.x < simulatorCar.player.m_x - 700 || car.rec.center.x > simulatorCar.player.m_x + 700) {
                        continue;
                    }
                    if (car.rec.center.y < simulatorCar.player.m_y - 700 || car.rec.center.y > simulatorCar.player.m_y + 700) {
                        continue;
                    }
                    // draw car shadow
                    gl.glPushMatrix();
                    gl.glTranslatef(car.rec.center.x - 0.08f, 0.04f, car.rec.center.y + 0.08f);
                    gl.glRotatef(car.rec.angle, 0, -1, 0);
                    gl.glScalef(car.rec.halfWidth * 1.42f + 0.3f, 1, car.rec.halfLength * 1.22f + 0.1f);
                    GameAssets.objEnvis[ENVI_SHADOW].draw();
                    gl.glPopMatrix();
                }

                // draw car shadow
                gl.glPushMatrix();
                // The player's shadow sits at 0.08 rather than the 0.04 used for AI shadows, and
                // is drawn even when bBack hides the player's car.
                gl.glTranslatef(simulatorCar.player.rec.center.x - 0.08f, 0.08f, simulatorCar.player.rec.center.y + 0.08f);
                gl.glRotatef(simulatorCar.player.rec.angle, 0, -1, 0);
                gl.glScalef(simulatorCar.player.rec.halfWidth * 1.42f + 0.3f, 1, simulatorCar.player.rec.halfLength * 1.22f + 0.1f);
                GameAssets.objEnvis[ENVI_SHADOW].draw();
                gl.glPopMatrix();
                GameAssets.objEnvis[ENVI_SHADOW].end();
            }
        }

        if (simulatorCar.g_bOnlineMode) {
            // The colour is set to 0.2 grey with alpha 0.2 for the opponent only and reset to
            // opaque white after, so later draws are not tinted.
            gl.glColor4f(0.2f, 0.2f, 0.2f, 0.2f);//opponent
            renderSCar(simulatorCar.opponent, simulatorCar.g_fTravelTime, bMirror, false);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        }

        //light off
        if (DEF_SHADING && !bMirror && !SaveData.bRenderLow) {
            directionalLight.disable(gl);
            gl.glDisable(GL10.GL_COLOR_MATERIAL);
            gl.glDisable(GL10.GL_LIGHTING);
        }


        //arrow
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_SLALOM || simulatorCar.curstage.iMissionType2 == RaceSimulation.MISSION_SLALOM) {//cone
            GameAssets.texEnvis[ENVI_CONEARROW].bind();
            GameAssets.objEnvis[ENVI_CONEARROW].begin();
            // Walked from last to first. Both window tests use continue, so storage order does not
            // matter here; the arrows draw after the cars with blending on.
            for (int j = RaceSimulation.DEF_MAX_CONES - 1; j >= 0; j--) {
                if (!simulatorCar.coneArrows[j].bVisible) {
                    continue;
                }
                if (simulatorCar.coneArrows[j].iRoad > simulatorCar.player.iRoad + 30) {
                    continue;
                }
                if (simulatorCar.coneArrows[j].iRoad < simulatorCar.player.iRoad - 20) {
                    continue;
                }
                gl.glPushMatrix();
                gl.glTranslatef(simulatorCar.coneArrows[j].rec.center.x, 0, simulatorCar.coneArrows[j].rec.center.y);
                gl.glRotatef(simulatorCar.coneArrows[j].rec.angle, 0, -1, 0);
                GameAssets.objEnvis[ENVI_CONEARROW].draw();
                gl.glPopMatrix();
            }
            GameAssets.objEnvis[ENVI_CONEARROW].end();
        }
        // draw mist
        if (simulatorCar.curstage.iMissionType == RaceSimulation.MISSION_FOG || simulatorCar.curstage.iMissionType2 == RaceSimulation.MISSION_FOG) {
            GameAssets.texEnvis[ENVI_MIST].bind();
            GameAssets.objEnvis[ENVI_MIST].begin();
            // Eleven mist layers centred on the camera, scaled from 0.67 down to 0.67 - 10 * 0.04
            // = 0.27, all at height camY * 0.6 - 0.8, which is 0.4 when camY is 2.
            float scale = 0.67f;
            float dec = 0.04f;
            for (int i = 0; i <= 10; i++) {
                gl.glPushMatrix();
                gl.glTranslatef(camX, camY * 0.6f - 0.8f, camZ);
                float scale2 = scale - i * dec;
                gl.glScalef(scale2, 1, scale2);
                GameAssets.objEnvis[ENVI_MIST].draw();
                gl.glPopMatrix();
            }
            GameAssets.objEnvis[ENVI_MIST].end();
        }
    }
}

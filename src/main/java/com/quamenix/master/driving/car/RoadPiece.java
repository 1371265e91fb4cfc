/*
 * Describes one placed piece of road. set takes an index, a type code, a switchBlock selector, a
 * position and an angle, and from them stores the piece's transform, its length and an object
 * number in iObj. It also sizes the two HitRects, recL and recR, and moves them into place. The
 * curve types tilt both rectangles by an extra 5, 10 or 15 on top of the angle. The same two
 * HitRects are reused on every call, so a piece can be placed again, while clear only hides it.
 */
package com.quamenix.master.driving.car;

import lib.engine.core.math.AngleMath;
import lib.engine.core.geom.HitRect;

class RoadPiece {
    /**
     * Codes 0-6 run from ROAD_LEFT30 through ROAD_STRAIGHT to ROAD_RIGHT30; 7 and 8 are
     * ROAD_LEFT90 and ROAD_RIGHT90, and 9 and 10 are the school and signal pieces. Each code has
     * its own case in set.
     */
    static final int ROAD_LEFT10 = 2;
    static final int ROAD_LEFT20 = 1;
    static final int ROAD_LEFT30 = 0;
    static final int ROAD_LEFT90 = 7;
    static final int ROAD_RIGHT10 = 4;
    static final int ROAD_RIGHT20 = 5;
    static final int ROAD_RIGHT30 = 6;
    static final int ROAD_RIGHT90 = 8;
    static final int ROAD_SCHOOL = 9;
    static final int ROAD_SIGNAL = 10;
    static final int ROAD_STRAIGHT = 3;
    /**
     * Holds the angle given to set after wrapping it into the range 0 to 360 inclusive.
     */
    public float angle;
    public boolean bVisible;
    /**
     * Set for each type in set; the default case leaves it as the previous call left it, which is
     * 0 on a new piece.
     */
    float fLength;
    /**
     * Starts as iType in set and keeps that value whenever no branch picks another number.
     */
    int iObj;
    public int iType;
    public int id;
    /**
     * Holds the rotation given to both HitRects. It is the piece angle, plus 5, 10 or 15 for right
     * curves or minus those for left curves, wrapped again into 0-360.
     */
    public float rectangle;
    /**
     * Created once with the piece and then resized and placed again by each call to set.
     */
    final HitRect recL = new HitRect();
    final HitRect recR = new HitRect();
    public float x;
    public float y;

    /**
     * Only hides the piece; the position, type and rectangles keep their last values until set
     * runs again.
     */
    public void clear() {
        this.bVisible = false;
    }

    public void set(int nr, int type, int switchBlock, float xOffset, float yOffset, float angle) {
        this.bVisible = true;
        // Wraps the angle by whole turns: -30 becomes 330 and 725 becomes 5, while 360 itself is
        // left unchanged.
        while (angle < 0.0f) {
            angle += 360.0f;
        }
        while (angle > 360.0f) {
            angle -= 360.0f;
        }
        this.x = xOffset;
        this.y = yOffset;
        this.angle = angle;
        this.id = nr;
        this.iType = type;
        this.iObj = this.iType;
        // cos and sin are computed once from the wrapped angle and shared by both placements.
        float cos = AngleMath.cos(angle);
        float sin = AngleMath.sin(angle);
        this.rectangle = angle;
        // recL is placed at (x2, y1), recR at (x1, y2), both rotated by the piece's angle
        float x1, y1, x2, y2;
        switch (this.iType) {
            // The signal piece has a fixed object 6 and length 24, with a y offset of -12, half
            // that length, and it ignores switchBlock.
            case ROAD_SIGNAL /*10*/:
                this.recL.setSize(3.25f, 12.0f);
                this.recR.setSize(3.25f, 12.0f);
                this.fLength = 24.0f;
                this.iObj = 6;
                x1 = 13.25f;
                y1 = -12.0f;
                x2 = -13.25f;
                y2 = -12.0f;
                break;
            // The school piece takes object 3, 4 or 5 from nr % 3, so consecutive nr values cycle
            // through the three; for example, nr 7 gives 4.
            case ROAD_SCHOOL /*9*/:
                this.recL.setSize(3.25f, 6.0f);
                this.recR.setSize(3.25f, 6.0f);
                this.fLength = 12.0f;
                this.iObj = (nr % 3) + 3;
                x1 = 13.25f;
                y1 = -6.0f;
                x2 = -13.25f;
                y2 = -6.0f;
                break;
            // The two 90 pieces share the same geometry and length and differ only in object
            // number, 13 for right and 14 for left. Unlike the curves, they add no tilt to
            // rectangle.
            case ROAD_RIGHT90 /*8*/:
                this.recL.setSize(3.25f, 1.5f);
                this.recR.setSize(3.25f, 1.5f);
                this.fLength = 18.38477f;
                this.iObj = 13;
                x1 = 13.25f;
                y1 = -1.5f;
                x2 = -13.25f;
                y2 = -1.5f;
                break;
            case ROAD_LEFT90 /*7*/:
                this.recL.setSize(3.25f, 1.5f);
                this.recR.setSize(3.25f, 1.5f);
                this.fLength = 18.38477f;
                this.iObj = 14;
                x1 = 13.25f;
                y1 = -1.5f;
                x2 = -13.25f;
                y2 = -1.5f;
                break;
            // Right curves use uneven rectangles, with the left one taller (8.1 against 2.7 here),
            // and tilt both by +15. Each switchBlock group maps to its own object number, and
            // values outside 0-7 keep iObj equal to iType.
            case ROAD_RIGHT30 /*6*/:
                y1 = -8.9165f;
                x1 = 13.864f;
                x2 = -10.861f;
                y2 = -2.2915f;
                this.recL.setSize(3.139f, 8.1f);
                this.recR.setSize(3.139f, 2.7f);
                this.rectangle += 15.0f;
                this.fLength = 11.837133f;
                if (switchBlock == 0 || switchBlock == 1) {
                    this.iObj = 11;
                } else if (switchBlock == 2 || switchBlock == 3) {
                    this.iObj = 20;
                } else if (switchBlock == 4) {
                    this.iObj = 27;
                } else if (switchBlock == 5) {
                    this.iObj = 36;
                } else if (switchBlock == 6) {
                    this.iObj = 45;
                } else if (switchBlock == 7) {
                    this.iObj = 54;
                }
                // Wrapping is needed again because the tilt can push rectangle past 360; for
                // example, an angle of 350 plus 15 gives 365, which becomes 5.
                while (this.rectangle < 0.0f) {
                    this.rectangle += 360.0f;
                }
                while (this.rectangle > 360.0f) {
                    this.rectangle -= 360.0f;
                }
                // Curve cases place their rectangles here and return, so they skip the shared tail
                // after the switch.
                this.recL.setPlacement((((x2 * cos) + xOffset) - (y1 * sin)), (x2 * sin) + yOffset + (y1 * cos), this.rectangle);
                this.recR.setPlacement((xOffset + (x1 * cos)) - (y2 * sin), (x1 * sin) + yOffset + (y2 * cos), this.rectangle);
                return;
            // Same pattern as the sharper right curve, with a +10 tilt and a rectangle height of 7
            // against 2.7.
            case ROAD_RIGHT20 /*5*/:
                y1 = -6.60075f;
                x1 = 13.61475f;
                x2 = -12.086f;
                y2 = -2.06925f;
                this.recL.setSize(3.2005f, 7.0f);
                this.recR.setSize(3.2005f, 2.7f);
                this.rectangle += 10.0f;
                this.fLength = 10.832873f;
                if (switchBlock == 0 || switchBlock == 1) {
                    this.iObj = 9;
                } else if (switchBlock == 2 || switchBlock == 3) {
                    this.iObj = 18;
                } else if (switchBlock == 4) {
                    this.iObj = 25;
                } else if (switchBlock == 5) {
                    this.iObj = 34;
                } else if (switchBlock == 6) {
                    this.iObj = 43;
                } else if (switchBlock == 7) {
                    this.iObj = 52;
                }
                while (this.rectangle < 0.0f) {
                    this.rectangle += 360.0f;
                }
                while (this.rectangle > 360.0f) {
                    this.rectangle -= 360.0f;
                }
                this.recL.setPlacement((((x2 * cos) + xOffset) - (y1 * sin)), (x2 * sin) + yOffset + (y1 * cos), this.rectangle);
                this.recR.setPlacement((xOffset + (x1 * cos)) - (y2 * sin), (x1 * sin) + yOffset + (y2 * cos), this.rectangle);
                return;
            // The mildest right curve tilts by +5, and its rectangle heights are closer together,
            // 5.8 against 3.5.
            case ROAD_RIGHT10 /*4*/:
                y1 = -5.09725f;
                x1 = 13.49475f;
                x2 = -12.8045f;
                y2 = -2.79625f;
                this.recL.setSize(3.2375f, 5.8f);
                this.recR.setSize(3.2375f, 3.5f);
                this.rectangle += 5.0f;
                this.fLength = 11.281729f;
                if (switchBlock == 0 || switchBlock == 1) {
                    this.iObj = 7;
                } else if (switchBlock == 2 || switchBlock == 3) {
                    this.iObj = 16;
                } else if (switchBlock == 4) {
                    this.iObj = 23;
                } else if (switchBlock == 5) {
                    this.iObj = 32;
                } else if (switchBlock == 6) {
                    this.iObj = 41;
                } else if (switchBlock == 7) {
                    this.iObj = 50;
                }
                while (this.rectangle < 0.0f) {
                    this.rectangle += 360.0f;
                }
                while (this.rectangle > 360.0f) {
                    this.rectangle -= 360.0f;
                }
                this.recL.setPlacement((((x2 * cos) + xOffset) - (y1 * sin)), (x2 * sin) + yOffset + (y1 * cos), this.rectangle);
                this.recR.setPlacement((xOffset + (x1 * cos)) - (y2 * sin), (x1 * sin) + yOffset + (y2 * cos), this.rectangle);
                return;
            // Takes an angle of 0 at (100, 50) as an example: with cos 1 and sin 0, recL lands at
            // (86.75, 44) and recR at (113.25, 44), mirrored across the piece's x position.
            case ROAD_STRAIGHT /*3*/:
                y1 = -6.0f;
                x1 = 13.25f;
                x2 = -13.25f;
                y2 = -6.0f;
                this.recL.setSize(3.25f, 6.0f);
                this.recR.setSize(3.25f, 6.0f);
                this.fLength = 12.0f;
                // For switchBlock 0/1, 5, 6 and 7 the object number cycles through three values by
                // nr % 3; for example, nr 7 with switchBlock 5 gives 30. Values 2/3 and 4 each use
                // one fixed number.
                if (switchBlock == 0 || switchBlock == 1) {
                    this.iObj = nr % 3;
                } else if (switchBlock == 2 || switchBlock == 3) {
                    this.iObj = 15;
                } else if (switchBlock == 4) {
                    this.iObj = 22;
                } else if (switchBlock == 5) {
                    this.iObj = (nr % 3) + 29;
                } else if (switchBlock == 6) {
                    this.iObj = (nr % 3) + 38;
                } else if (switchBlock == 7) {
                    this.iObj = (nr % 3) + 47;
                }
                while (this.rectangle < 0.0f) {
                    this.rectangle += 360.0f;
                }
                while (this.rectangle > 360.0f) {
                    this.rectangle -= 360.0f;
                }
                this.recL.setPlacement((((x2 * cos) + xOffset) - (y1 * sin)), (x2 * sin) + yOffset + (y1 * cos), this.rectangle);
                this.recR.setPlacement((xOffset + (x1 * cos)) - (y2 * sin), (x1 * sin) + yOffset + (y2 * cos), this.rectangle);
                return;
            // Left curves mirror the right ones: the x offsets swap places and change sign, the y
            // offsets and rectangle heights swap, and the tilt is subtracted, here by 5.
            case ROAD_LEFT10 /*2*/:
                y1 = -2.79625f;
                x1 = 12.8045f;
                x2 = -13.49475f;
                y2 = -5.09725f;
                this.recL.setSize(3.2375f, 3.5f);
                this.recR.setSize(3.2375f, 5.8f);
                this.rectangle -= 5.0f;
                this.fLength = 11.281729f;
                if (switchBlock == 0 || switchBlock == 1) {
                    this.iObj = 8;
                } else if (switchBlock == 2 || switchBlock == 3) {
                    this.iObj = 17;
                } else if (switchBlock == 4) {
                    this.iObj = 24;
                } else if (switchBlock == 5) {
                    this.iObj = 33;
                } else if (switchBlock == 6) {
                    this.iObj = 42;
                } else if (switchBlock == 7) {
                    this.iObj = 51;
                }
                // Subtracting the tilt can take rectangle below 0; for example, an angle of 3
                // minus 5 gives -2, which becomes 358.
                while (this.rectangle < 0.0f) {
                    this.rectangle += 360.0f;
                }
                while (this.rectangle > 360.0f) {
                    this.rectangle -= 360.0f;
                }
                this.recL.setPlacement((((x2 * cos) + xOffset) - (y1 * sin)), (x2 * sin) + yOffset + (y1 * cos), this.rectangle);
                this.recR.setPlacement((xOffset + (x1 * cos)) - (y2 * sin), (x1 * sin) + yOffset + (y2 * cos), this.rectangle);
                return;
            // This is the mirror of ROAD_RIGHT20, tilted by -10 with heights of 2.7 against 7.
            case ROAD_LEFT20 /*1*/:
                y1 = -2.06925f;
                x1 = 12.086f;
                x2 = -13.61475f;
                y2 = -6.60075f;
                this.recL.setSize(3.2005f, 2.7f);
                this.recR.setSize(3.2005f, 7.0f);
                this.rectangle -= 10.0f;
                this.fLength = 10.832873f;
                if (switchBlock == 0 || switchBlock == 1) {
                    this.iObj = 10;
                } else if (switchBlock == 2 || switchBlock == 3) {
                    this.iObj = 19;
                } else if (switchBlock == 4) {
                    this.iObj = 26;
                } else if (switchBlock == 5) {
                    this.iObj = 35;
                } else if (switchBlock == 6) {
                    this.iObj = 44;
                } else if (switchBlock == 7) {
                    this.iObj = 53;
                }
                while (this.rectangle < 0.0f) {
                    this.rectangle += 360.0f;
                }
                while (this.rectangle > 360.0f) {
                    this.rectangle -= 360.0f;
                }
                this.recL.setPlacement((((x2 * cos) + xOffset) - (y1 * sin)), (x2 * sin) + yOffset + (y1 * cos), this.rectangle);
                this.recR.setPlacement((xOffset + (x1 * cos)) - (y2 * sin), (x1 * sin) + yOffset + (y2 * cos), this.rectangle);
                return;
            // This is the mirror of ROAD_RIGHT30, tilted by -15 with heights of 2.7 against 8.1.
            case ROAD_LEFT30 /*0*/:
                y1 = -2.2915f;
                x1 = 10.861f;
                x2 = -13.864f;
                y2 = -8.9165f;
                this.recL.setSize(3.139f, 2.7f);
                this.recR.setSize(3.139f, 8.1f);
                this.rectangle -= 15.0f;
                this.fLength = 11.837133f;
                if (switchBlock == 0 || switchBlock == 1) {
                    this.iObj = 12;
                } else if (switchBlock == 2 || switchBlock == 3) {
                    this.iObj = 21;
                } else if (switchBlock == 4) {
                    this.iObj = 28;
                } else if (switchBlock == 5) {
                    this.iObj = 37;
                } else if (switchBlock == 6) {
                    this.iObj = 46;
                } else if (switchBlock == 7) {
                    this.iObj = 55;
                }
                while (this.rectangle < 0.0f) {
                    this.rectangle += 360.0f;
                }
                while (this.rectangle > 360.0f) {
                    this.rectangle -= 360.0f;
                }
                this.recL.setPlacement((((x2 * cos) + xOffset) - (y1 * sin)), (x2 * sin) + yOffset + (y1 * cos), this.rectangle);
                this.recR.setPlacement((xOffset + (x1 * cos)) - (y2 * sin), (x1 * sin) + yOffset + (y2 * cos), this.rectangle);
                return;
            // For an unknown type every offset is zero, so both rectangles sit at (xOffset,
            // yOffset) with their previous sizes, and fLength stays unchanged.
            default:
                x1 = 0.0f;
                y1 = 0.0f;
                x2 = 0.0f;
                y2 = 0.0f;
                break;
        }
        // Only the signal, school, 90 and default cases reach this point. Their rectangle equals
        // the already wrapped angle, so these loops leave it unchanged.
        while (this.rectangle < 0.0f) {
            this.rectangle += 360.0f;
        }
        while (this.rectangle > 360.0f) {
            this.rectangle -= 360.0f;
        }
        // With x2 at -13.25 and x1 at +13.25 for the shared cases, the two rectangles sit on
        // opposite sides of the piece's own position.
        this.recL.setPlacement((((x2 * cos) + xOffset) - (y1 * sin)), (x2 * sin) + yOffset + (y1 * cos), this.rectangle);
        this.recR.setPlacement((xOffset + (x1 * cos)) - (y2 * sin), (x1 * sin) + yOffset + (y2 * cos), this.rectangle);
    }
}

/*
 * Holds one dialogue entry: a question flag, two text lines, an action type with two info values,
 * and a character index. set always calls reset first, so str1, str2 and iCharacter return to
 * empty and 0, and callers fill them afterward.
 */
package com.quamenix.master.driving.car.hud;

public class Dialogue
{
    public boolean bQuestion;
    public String str1;
    public String str2;
    public int iActionType;
    public int iInfo1;
    public int iInfo2;
    public int iCharacter;
    
    public Dialogue() {
        reset();
    }
    
    private void reset() {
        bQuestion = false;
        str1 = "";
        str2 = "";
        iActionType = -1;
        iInfo1 = -1;
        iInfo2 = -1;
        iCharacter = 0;
    }
    
    public void set(final boolean bQuestion, final int iActionType, final int iInfo1, final int iInfo2) {
        reset();
        this.bQuestion = bQuestion;
        this.iActionType = iActionType;
        this.iInfo1 = iInfo1;
        this.iInfo2 = iInfo2;
    }
}

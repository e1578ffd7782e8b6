/*
 * Carries one game state change as a mutable message: an int type code, such as one of the
 * constants below, plus one payload field filled by whichever constructor is called.
 */
package com.tordazo.lifelineengine.topics;

public class GameStateChangeTopic
{
    public static final int GameStatePanicLevel = 0;
    public static final int GameStateHulk = 1;
    public static final int GameStateInterface = 2;
    public static final int GameStateDeath = 3;
	public static final int GameStateGameSpeed = 4;
	public static final int GameStatePlacement = 5;
	public static final int GameStateInitialUI = 6;
    
    public int type;
    public boolean flag;
    public int intValue;
	public String sval;
    
    /**
     * Each constructor sets type and one payload field; the rest keep Java defaults, so here flag
     * stays false and sval null.
     */
    public GameStateChangeTopic(int t, int value)
    {
        type = t;
        intValue = value;
    }
    
    public GameStateChangeTopic(int t, boolean b)
    {
        type = t;
        flag = b;
    }
    
    public GameStateChangeTopic(int t, String s)
    {
        type = t;
        sval = s;
    }
}

package com.brinonix.homesys.utils;

public class Utils {
//  Change your Mode FALSE = release Mode
	private static boolean DEBUGMODE = false;
	private static boolean TESTMODE = false;
	
    /**
     * Fixed once, when the class loads, from DEBUGMODE. There is no setter, so switching modes
     * needs a rebuild.
     */
    public static final Debugable debugger = CreateDebugger();

    private static Debugable CreateDebugger(){
        if(DEBUGMODE){
            return new Debug();
        }else{
            return new Release();
        }
    }
    
    /**
     * Check is in debug mode
     * @return DEBUG MODE
     */
    public static boolean isDebugMode(){
    	return DEBUGMODE;
    }

	public static boolean isTESTMODE() {
		return TESTMODE;
	}

	public static void setTESTMODE(boolean TESTMODE) {
		Utils.TESTMODE = TESTMODE;
	}
	
	
}

package com.lanmerix.enginestub;

/** Stand-in side of stubs/lanmerix.c (the engine stand-in): reads back the calls that the engine got. */
public class EngineCalls {

	static {
		System.loadLibrary("lanmerix");
	}

	/** The calls kept since the last take, a line each: "name(arguments) on thread". */
	public static native String take();
}

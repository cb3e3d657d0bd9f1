package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for cocos2d-x's Lua bridge: keeps, in order, each string handed to Lua, so a run can
 * read what Lua would get.
 */
public class Cocos2dxLuaJavaBridge {
	public static final List<String> received = new ArrayList<String>();

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		// Ignores the id; no Lua runs.
		received.add(value);
		return 0;
	}
}

/*
 * Maps scene object ids to drawable resources; every id, known or not, yields R.drawable.info.
 */
package com.dalvetec.infinitestudio.sketchbook;

import com.dalvetec.infinitestudio.R;

public class SceneObjectManager {
	
	public static final int OBJECT_1 = 100;
	
	public static int getObject(int num) {
		
		switch(num) {
		
		case OBJECT_1: return R.drawable.info;
		
		}
		
		return R.drawable.info;
	}

}

/*
 * Base for objects stored whole through FileManager; save and update both write this instance, and
 * subclasses override either to add steps.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.util.FileManager;

import java.io.Serializable;

public abstract class LocalData implements Serializable {

	private static final long serialVersionUID = -820162908040522850L;

	public void save() {
		FileManager.saveData(MyApplication.instance(), this);
	}

	public void update() {
		FileManager.saveData(MyApplication.instance(), this);
	}

}

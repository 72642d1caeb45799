package com.sylerex.minibgl.util;

import com.sylerex.opengles.MiniBgl;

import java.util.HashMap;

/**
 * Process-wide cache of effects keyed first by XML file name, then by effect name. The first
 * request for a file loads it through MiniBgl.bglLoadInitXmlFile, and the first request for an
 * effect creates it and passes it to MiniBgl.bglGetEffectByName. Repeat requests return the cached
 * instance, and uniforms are cached per effect the same way.
 */
public class BGLEffect extends BGLHandle {
	
	private static HashMap<String, HashMap<String, BGLEffect>> sEffects = new HashMap<String, HashMap<String, BGLEffect>>();
	
	private HashMap<String, BGLUniform> mUniforms = new HashMap<String, BGLUniform>();
	
	private String mName;
	
	/**
	 * Private so that instances come only from getEffectByName and are always cached.
	 */
	private BGLEffect(String effectName) {
		mName = effectName;
	}
	
	/**
	 * Get effect by its effect name and effect xml name. 
	 * @param xmlFileName
	 * @param effectName
	 * @return BGLEffect
	 */
	public static BGLEffect getEffectByName(String xmlFileName, String effectName) {
		HashMap<String, BGLEffect> xmlEffects = sEffects.get(xmlFileName);
		if (xmlEffects == null) {
			MiniBgl.bglLoadInitXmlFile(xmlFileName);
			xmlEffects = new HashMap<String, BGLEffect>();
			sEffects.put(xmlFileName, xmlEffects);
		}
		BGLEffect effect = xmlEffects.get(effectName);
		if (effect == null) {
			effect = new BGLEffect(effectName);
			MiniBgl.bglGetEffectByName(effectName, effect);
			xmlEffects.put(effectName, effect);
		}
		return effect;
	}
	
	public BGLUniform getUniformByName(String name) {
		BGLUniform uniform = mUniforms.get(name);
		if (uniform == null) {
			uniform = new BGLUniform(name);
			mUniforms.put(name, uniform);
		}
		return uniform;
	}
	
	/**
	 * Get effect name.
	 * @return String
	 */
	public String getName() {
		return mName;
	}
}

/*
 * Holds one design's name, model id and public params. getPublicParam scans the params in order
 * and returns the first whose key equals the given key, or null. getPublicParams hands out a
 * read-only view. copy() gives each param its own clone, so a cabinet's copy can change defaults
 * and elements without touching the original.
 */
package param.impl;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

import param.MechanicDesign;
import param.MechanicPublicParam;

public class MechanicDesignImpl implements MechanicDesign {
	private String name;
	private UUID modelId;
	/**
	 * Package-visible, so ModelRootImpl can resolve each param after loading.
	 */
	EList<MechanicPublicParamImpl> publicParams = new BasicEList<>();

	@Override
	public String getName() {
		return name;
	}

	@Override
	public UUID getModelId() {
		return modelId;
	}

	@Override
	public MechanicPublicParam getPublicParam(String key) {
		for (MechanicPublicParamImpl param : publicParams) {
			if (param.key != null && param.key.equals(key))
				return param;
		}
		return null;
	}

	@Override
	public List<MechanicPublicParam> getPublicParams() {
		return Collections.unmodifiableList(publicParams);
	}

	@Override
	public MechanicDesign copy() {
		MechanicDesignImpl copy = new MechanicDesignImpl();
		copy.name = name;
		copy.modelId = modelId;
		for (MechanicPublicParamImpl param : publicParams)
			copy.publicParams.add(param.copy());
		return copy;
	}
}

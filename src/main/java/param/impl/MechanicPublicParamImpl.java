/*
 * A design's public parameter as read from disk, with its type def and element held as keys.
 * resolve() looks those keys up in a TypeDefGroup and stores the references that getTypedef and
 * getTypedefelement return. Until then both getters give null, unless setTypedefelement was
 * called.
 */
package param.impl;

import param.MechanicPublicParam;
import param.TypeDef;
import param.TypeDefElement;
import param.TypeDefGroup;

public class MechanicPublicParamImpl implements MechanicPublicParam, Cloneable {
	String key;
	private String userlabel;
	private String description;
	private String defaultvalue;
	private int ui_colspan = 1;
	private int ui_labelColspan = 1;
	private boolean changeable = true;
	// on disk the type def and its element are named by key
	private String typedef;
	private String typedefelement;
	private transient TypeDef typedefRef;
	private transient TypeDefElement elementRef;

	/**
	 * A field-by-field clone: strings and resolved references are shared, and setters on the copy
	 * replace only its own fields.
	 */
	MechanicPublicParamImpl copy() {
		try {
			return (MechanicPublicParamImpl) clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be thrown, because this class implements Cloneable.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The first type def whose key matches is used. If none matches, both references become null;
	 * otherwise the element is looked up by key in that type def.
	 */
	void resolve(TypeDefGroup types) {
		typedefRef = null;
		for (TypeDef type : types.getTypedef()) {
			if (type.getKey().equals(typedef)) {
				typedefRef = type;
				break;
			}
		}
		elementRef = typedefRef == null ? null : typedefRef.getElement(typedefelement);
	}

	@Override
	public int getUi_colspan() {
		return ui_colspan;
	}

	@Override
	public int getUi_labelColspan() {
		return ui_labelColspan;
	}

	@Override
	public String getDefaultvalue() {
		return defaultvalue;
	}

	@Override
	public void setDefaultvalue(String value) {
		this.defaultvalue = value;
	}

	@Override
	public String getUserlabel() {
		return userlabel;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public TypeDef getTypedef() {
		return typedefRef;
	}

	@Override
	public TypeDefElement getTypedefelement() {
		return elementRef;
	}

	@Override
	public void setTypedefelement(TypeDefElement element) {
		this.elementRef = element;
		// The key is kept in step with the reference, so a later resolve() finds the same element.
		this.typedefelement = element == null ? null : element.getKey();
	}

	@Override
	public boolean isChangeable() {
		return changeable;
	}

	@Override
	public void setChangeable(boolean changeable) {
		this.changeable = changeable;
	}
}

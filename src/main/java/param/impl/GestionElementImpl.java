package param.impl;

// common part of the management list entries: a name
public abstract class GestionElementImpl {
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

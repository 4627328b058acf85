package param;

// a numeric param has a default value (mm, as text); otherwise its value is a TypeDefElement of its TypeDef
public interface MechanicPublicParam {
	int getUi_colspan();

	int getUi_labelColspan();

	String getDefaultvalue();

	void setDefaultvalue(String value);

	String getUserlabel();

	String getDescription();

	TypeDef getTypedef();

	TypeDefElement getTypedefelement();

	void setTypedefelement(TypeDefElement element);

	boolean isChangeable();

	void setChangeable(boolean changeable);
}

package dressing.util.dto;

// one group of texture combinations: texture type and source, support, and how many there are
public class TextureComboView {
	public String comboType;
	public String comboSource;
	public String comboSupport;
	public Long comboCount;
	public Long comboSupportId;

	public Long getComboCount() {
		return comboCount;
	}
}

/*
 * Package-private holder for an equipment code, fixed at construction through the setter, and its
 * name in three languages kept as separate fields.
 */
package br.com.cyroto.s7.models;

class Equipment {
	private String code;
	private String nameUS;
	private String nameBR;
	private String nameES;
	
	/**
	 * Only the code is set here; the three names stay null until their setters are called.
	 */
	public Equipment(String code){
		this.setCode(code);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNameUS() {
		return nameUS;
	}

	public void setNameUS(String nameUS) {
		this.nameUS = nameUS;
	}

	public String getNameBR() {
		return nameBR;
	}

	public void setNameBR(String nameBR) {
		this.nameBR = nameBR;
	}

	public String getNameES() {
		return nameES;
	}

	public void setNameES(String nameES) {
		this.nameES = nameES;
	}
	
}

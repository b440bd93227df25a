/*
 * Holds one transit waybill row as strings, filled by setters and read by the list adapters. Three
 * setters clean their input through CleanCode, so getState returns a display label. Once set, the
 * driver name and phone are never null. Every other field is stored as given and may be null.
 */
package cknb.seosan.city.transit;

/**
 * 리스트 Item 클래스
 */
public class TransitItem {

	private String waybill_state;
	private String trans_code;
	private String chemical_name;
	private String chemical_name_en;
	private String chemical_seq;
	private String capacity;
	private String start_location;
	private String start_location_detail;
	private String end_location;
	private String end_location_detail;
	private String trans_name;
	private String trans_seq;
	private String trans_cellphone;
	private String org_name;


	public String getState(){return waybill_state;}
	public String getCode(){return trans_code;}
	public String getChemicalName(){return chemical_name; }
	public String getChemicalNameEN(){return chemical_name_en;}
	public String getChemicalSeq(){return chemical_seq;}
	public String getCapacity(){return capacity;}
	public String getStartLocation(){return start_location;}
	public String getStartLocationDetail(){return start_location_detail;}
	public String getEndLocation(){return end_location;}
	public String getEndLocationDetail(){return end_location_detail;}
	public String getTransName(){return trans_name;}
	public String getTransSeq(){return trans_seq;}
	public String getTransCellphone(){return trans_cellphone;}
	public String getOrgName(){return org_name;}

	/**
	 * For example, setState("I") stores "운송중", while an unknown code such as "X" is stored as "X".
	 */
	public void setState(String state){
		CleanCode cl = new CleanCode();
		state = cl.trans_state(state);
		this.waybill_state = state;
	}
	public void setCode(String code){this.trans_code = code;}
	public void setChemicalName(String chemical_name){
		this.chemical_name = chemical_name;
	}
	public void setChemicalNameEN(String chemical_name_en){
		this.chemical_name_en = chemical_name_en;
	}
	/**
	 * ChemicalAdapter reads this back and returns it to the caller as "data1".
	 */
	public void setChemicalSeq(String chemical_seq){this.chemical_seq = chemical_seq;}
	public void setCapacity(String capacity){this.capacity = capacity;}
	public void setStartLocation(String start){this.start_location = start;}
	public void setStartLocationDetail(String start){this.start_location_detail = start;}
	public void setEndLocation(String end){this.end_location = end;}
	public void setEndLocationDetail(String end) {this.end_location_detail = end;}
	/**
	 * null, "" or "null" is replaced by the placeholder label, so the list row shows that text
	 * instead of a blank.
	 */
	public void setTransName(String name){
		CleanCode cl = new CleanCode();
		name = cl.trans_null(name);
		this.trans_name = name;

	}
	public void setTransSeq(String trans_seq){this.trans_seq = trans_seq; }
	/**
	 * Same placeholder rule as setTransName.
	 */
	public void setTransCellphone(String cellphone){
		CleanCode cl = new CleanCode();
		cellphone = cl.trans_null(cellphone);
		this.trans_cellphone = cellphone;

	}

	public void setOrgName(String org_name){this.org_name = org_name;}

}

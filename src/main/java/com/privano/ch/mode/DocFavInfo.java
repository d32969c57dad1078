package com.privano.ch.mode;

/**
 * Favourited doctor entry. All ids and the collectDocType code are held as strings.
 */
public class DocFavInfo {
	/** 本地需要的id 相亲的商业id+# +分类id*/
	public String localId;
	/**医生的医院Id*/
	public String hospitalID;
	/**医生的Id*/
	public String doctorID;
	/**所属科室id*/
	public String departmentID;
	/**医生姓名*/
	public String doctorName;
	/**地区*/
	public String areaName;
	/**医院*/
	public String hospitalName;
	/**科室*/
	public String departmentName;
	/**医生头像地址*/
	public String docPhoto;
	/**1：专家；2：普通*/
	public String collectDocType;
	/**医生职位字段*/
	public String docPosition;
}

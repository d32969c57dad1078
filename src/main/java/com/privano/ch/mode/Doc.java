package com.privano.ch.mode;

/**
 * Doctor as returned by the consultation API. strIsOnduiy is a role code held as text.
 */
public class Doc {
	/*******咨询接口的值，和下面的不同。***********/
	/**医生名字*/
	public String strPerName;
	/**所属医院*/
	public String strHospital;
	/**所属科室*/
	public String strDepartment;
	/**取到该医生的用户Id，判断是否是供应商用*/
	public String strUserId;
	/***职位*/
	public String strPerPosition;
	/**
	 * 0：表示不是顾问；1：表示是顾问；2：代表是护士；3：代表是营养师；4：护理师；5:专业技术顾问;
	 * 6:就医顾问;7:复诊顾问
	 */
	public String strIsOnduiy;
	/**用户头像*/
	public String strPerPhoto;
	/**用户头像*/
	public String strPerRealPhoto;
	/**医生专长*/
	public String strPerSpacil;
	/**职位*/
	public String strPosition;
}

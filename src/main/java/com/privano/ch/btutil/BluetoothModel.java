package com.privano.ch.btutil;

import java.util.ArrayList;

/**
  * Bluetooth测量数据接收的实体类
  */
public class BluetoothModel {
	/**
	 * Fields are grouped by the labelled device type: body-fat scale, blood routine, blood
	 * pressure and glucose, and lipids.
	 */
	public String time;
	
	/**
	 * 1.体脂称
	 */
	public ArrayList<Integer> list ;
	public float weight;//实际体重
    public float bmi;// 我们需要的BMI值
    public float bone;// 骨量    
    public float water;// 身体水分
    public float fat;
    public float muscle;// 肌肉量
    public int age;// 测量人体年龄
    public double blood;// 血液质量
    public float metabolism;// 新陈代谢
   
    /**
	 * 2,血常规
	 */
    public int hot;//卡路里消耗
    public int HO2;//血氧
    public int heartRate;// 心跳
    
	/**
	 * 3.血压计和血糖仪
	 */
    
	public int bloodpressuresystolic;//收缩压

	public int bloodpressurediastolic;//舒张压
	
	/**
	 * 4,血脂
	 */
	public int hasletFat;//甘油三酯(mes)
	
	public int height;//身高
	
	/**
	 * 总信息
	 */
	public int sex;

}

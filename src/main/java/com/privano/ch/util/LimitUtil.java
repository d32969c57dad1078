/*
 * Classifies a user's body readings from a BluetoothModel into categories and returns each result
 * as an android.os.Message. msg.what holds the category index, msg.obj holds a Chinese advice
 * string, and most methods also put the boundaries they used into the Message's Bundle as a float
 * array under the key "limit". Every public method is static and builds a fresh Message and
 * Bundle, so the methods share no state and can be called in any order. The meaning of a given
 * what value differs from method to method, so callers must read each method's branches.
 * getMuscleLimit relies on the private checkLimit helper.
 */
package com.privano.ch.util;

import android.os.Bundle;
import android.os.Message;

import com.privano.ch.btutil.BluetoothModel;

/**
 * 获取各项体检项的正常范围
 */
public class LimitUtil {

	/**
	 * 内臟脂肪
	 */
	public static final Message getHasletFatLitmit(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// Categories: below 10 gives 0 (normal), 10 through 14 inclusive gives 1, above 14 gives
		// 2. Unlike getHasletFat, values below 1, including 0, count as normal here. Example:
		// hasletFat 12 gives what=1.
		if (model.hasletFat<10) {//正常
			msg.what=0;
			msg.obj="你的内脏脂肪指数在标准范围内，保持标准的内脏脂肪指数可以大幅度降低心脏病、高血压和2型糖尿病的发病风险，请继续保持健康的运动和饮食习惯。";
		}else if (model.hasletFat>=10&&model.hasletFat<=14) {//偏高
			msg.what=1;
			msg.obj="你的内脏脂肪指数偏高，有患心脏病、高血压和糖尿病的风险，建议你向医生咨询，并在医生指导下改善运动和饮食习惯。。";
		}else if (model.hasletFat>14) {//过高
			msg.obj="你的内脏脂肪指数过高，有患心脏病、高血压和糖尿病的风险，建议你向医生咨询，并在医生指导下进行治疗。";
			msg.what=2;
		}
		// The stored boundaries do not depend on which branch was taken.
		float[] limit={10,14};
		data.putFloatArray("limit", limit);
		return msg;
	}
	/**
	 * 骨量
	 */
	public static final Message getBoneLimit(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// what holds the reference bone value minus the measured one. Each band's reference is the
		// midpoint of the limit pair stored with it.
		float what=0;
		// Sex 0 uses weight cut points 45 and 60, and any other sex uses 60 and 75. A weight
		// exactly on a cut point falls in the middle band. Example: sex 1, weight 75 gives
		// reference 2.9 and limits {2.8, 3.0}.
		if (model.sex==0) {
			if (model.weight<45) {//女
				what=1.8F-model.bone;
				float[] limit={1.7F,1.9F};
				data.putFloatArray("limit", limit);
			}else if (model.weight>60) {//重
				what=2.5F-model.bone;
				float[] limit={2.4F,2.6F};
				data.putFloatArray("limit", limit);
			}else {
				what=2.2F-model.bone;//正常
				float[] limit={2.1F,2.3F};
				data.putFloatArray("limit", limit);
			}
		}else {
			if (model.weight<60) {//男
				what=2.5F-model.bone;
				float[] limit={2.4F,2.6F};
				data.putFloatArray("limit", limit);
			}else if (model.weight>75) {//重
				what=3.2F-model.bone;
				float[] limit={3.1F,3.3F};
				data.putFloatArray("limit", limit);
			}else {
				what=2.9F-model.bone;//正常
				float[] limit={2.8F,3.0F};
				data.putFloatArray("limit", limit);
			}
		}
		// Within 0.1 kg of the reference (the band in "limit", readings in tenths) is normal
		// (what=1). A larger difference goes by its sign: a positive one (bone below the reference)
		// gives 0, a negative one gives 2. Example: sex 0, weight 50, bone 2.2 gives what=1.
		if (Math.round(Math.abs(what)*10)>1) {
			if (what>0) {
				msg.what=0;
				msg.obj="你的骨量水平偏低了，这会导致腰酸背痛、驼背、易骨折等症状，建议你向医生咨询，适量补钙，并改善饮食和运动习惯。";
			}else {
				msg.what=2;
				msg.obj="你的骨量水平偏高，由于骨量在短期内不会出现明显变化，只要保持健康的饮食和运动习惯，就能够维持稳定的骨量水平。";
			}
		}else {
			msg.what=1;
			msg.obj="你的骨量水平在标准范围内，这对你的健康很重要，请继续保持健康的饮食和运动习惯。";
		}
		return msg;
	}

	/**
	 * 内脏脂肪，无法识别的数值返回-1
	 */
	public static final Message getHasletFat(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// The limit is stored before classification, so even the unreadable result (-1) carries
		// {10, 14}.
		float[] limit={10,14};
		data.putFloatArray("limit", limit);
		// Only 1 through 9 counts as normal. Anything below 1, including 0, falls to the final
		// else and gives what=-1 with measuring instructions instead of advice.
		if (model.hasletFat>=1&&model.hasletFat<=9) {//正常
			msg.what=0;
			msg.obj="你的内脏脂肪指数在标准范围内，保持标准的内脏脂肪指数可以大幅度降低心脏病、高血压和2型糖尿病的发病风险，请继续保持健康的运动和饮食习惯。";
		}else if (model.hasletFat>=10&&model.hasletFat<=14) {//偏高
			msg.what=1;
			msg.obj="你的内脏脂肪指数偏高，有患心脏病、高血压和糖尿病的风险，建议你向医生咨询，并在医生指导下改善运动和饮食习惯。";
		}else if (model.hasletFat>14) {//过高
			msg.what=2;
			msg.obj="你的内脏脂肪指数过高，有患心脏病、高血压和糖尿病的风险，建议你向医生咨询，并在医生指导下进行治疗。";
		}else {
			msg.what=-1;
			msg.obj="无法获取你的身体数据，请确保按照以下正确方法测量：\n"
					+"√请赤脚称量，穿鞋或袜子较厚将无法成功测量。\n"
					+"√请保持脚底清洁，脚底有脏污时将无法成功测量。\n"
					+"√请将体脂称置于坚硬、平坦的地面。";
		}
		return msg;
	}

	/**
	 * 体脂率
	 */
	public static final Message getFatLimit(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// Each sex has three age bands, each with its own four cut points. Within a band, what
		// runs from 0 (too little fat) to 4 (far too much).
		if (model.sex==0) {//女
			// The age bands are ≤30, 31..59, and >59 in the final else. Each category includes its
			// upper bound. Example: female, age 25, fat 20.0 gives what=0.
			if (model.age<=30) {
				if (model.fat<=20.0f) {
					msg.what=0;
				}else if (model.fat>20.0f&&model.fat<=28.0f) {
					msg.what=1;
				}else if (model.fat>28.0f&&model.fat<=35.0f) {
					msg.what=2;
				}else if (model.fat>35.0f&&model.fat<=40.0f) {
					msg.what=3;
				}else if (model.fat>40.0f) {
					msg.what=4;
				}
				// Only the four inner boundaries are stored.
				float[] limit={20,28,35,40};
				data.putFloatArray("limit", limit);
			}else if (model.age<=59) {
				if (model.fat<=22.0f) {
					msg.what=0;
				}else if (model.fat>22.0f&&model.fat<=29.0f) {
					msg.what=1;
				}else if (model.fat>29.0f&&model.fat<=36.0f) {
					msg.what=2;
				}else if (model.fat>36.0f&&model.fat<=41.0f) {
					msg.what=3;
				}else if (model.fat>41.0f) {
					msg.what=4;
				}
				float[] limit={22,29,36,41};
				data.putFloatArray("limit", limit);
			}else {
				if (model.fat<=23.0f) {
					msg.what=0;
				}else if (model.fat>23.0f&&model.fat<=30.0f) {
					msg.what=1;
				}else if (model.fat>30.0f&&model.fat<=37.0f) {
					msg.what=2;
				}else if (model.fat>37.0f&&model.fat<=42.0f) {
					msg.what=3;
				}else if (model.fat>42.0f) {
					msg.what=4;
				}
				float[] limit={23,30,37,42};
				data.putFloatArray("limit", limit);
			}
		}else {
			// Here the age bands are tested in a different order: 30 or under first, then over 59,
			// and the final else covers 31 to 59. Example: male, age 45, fat 20 goes to the final
			// else, where 18 < 20 ≤ 23 gives what=2.
			if (model.age<=30) {
				if (model.fat<=10) {
					msg.what=0;
				}else if (model.fat>10&&model.fat<=17) {
					msg.what=1;
				}else if (model.fat>17&&model.fat<=22) {
					msg.what=2;
				}else if (model.fat>22&&model.fat<=27) {
					msg.what=3;
				}else if (model.fat>27) {
					msg.what=4;
				}
				float[] limit={10,17,22,27};
				data.putFloatArray("limit", limit);
			}else if (model.age>59) {
				if (model.fat<=13) {
					msg.what=0;
				}else if (model.fat>13&&model.fat<=20) {
					msg.what=1;
				}else if (model.fat>20&&model.fat<=25) {
					msg.what=2;
				}else if (model.fat>25&&model.fat<=30) {
					msg.what=3;
				}else if (model.fat>30) {
					msg.what=4;
				}
				float[] limit={13,20,25,30};
				data.putFloatArray("limit", limit);
			}else {
				if (model.fat<=11) {
					msg.what=0;
				}else if (model.fat>11&&model.fat<=18) {
					msg.what=1;
				}else if (model.fat>18&&model.fat<=23) {
					msg.what=2;
				}else if (model.fat>23&&model.fat<=28) {
					msg.what=3;
				}else if (model.fat>28) {
					msg.what=4;
				}
				float[] limit={11,18,23,28};
				data.putFloatArray("limit", limit);
			}
		}
		// The advice depends only on the category, so every sex and age band shares the same five
		// texts. 0 advises gaining fat, 1 is standard, and 2 to 4 are increasingly urgent advice
		// to lose fat.
		switch (msg.what) {
		case 0:
			msg.obj="你应该增加脂肪了，单独的节食造成的体重下降，减少的不是脂肪，而是肌肉和水分，建议你向医生或营养师咨询，开始改善饮食习惯和运动方式。";
			break;
		case 1:
			msg.obj="你的脂肪率在标准范围内，请继续保持良好的生活习惯并定期进行体检。";
			break;
		case 2:
			msg.obj="你应该减脂啦，过高的体脂肪不仅会造成体型的臃肿，还是各种慢性病的导火线，建议你开始改善饮食习惯和运动方。";
			break;
		case 3:
			msg.obj="你需要立即开始减脂啦，过高的体脂肪不仅会造成体型的臃肿，还是各种慢性病的导火线，建议你去咨询医生或营养师，在医生指导下开始改善饮食习惯和运动方式。";
			break;
		case 4:
			msg.obj="你必须立即开始减脂啦，过高的体脂肪不仅会造成体型的臃肿，还是各种慢性病的导火线，建议你去咨询医生或营养师，在医生指导下开始改善饮食习惯和运动方式。";
			break;
		default:
			msg.obj="无法获取你的身体数据，请确保按照以下正确方法测量：\n"
					+"√请赤脚称量，穿鞋或袜子较厚将无法成功测量。\n"
					+"√请保持脚底清洁，脚底有脏污时将无法成功测量。\n"
					+"√请将体脂称置于坚硬、平坦的地面。";
			break;
		}
		return msg;
	}

	/**
	 * 水分率
	 */
	public static final Message getWaterLimit(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// Both ends of the normal range are inclusive: for sex 0, water from 45 through 60 gives
		// 1, below 45 gives 0, and above 60 gives 2. Example: water 60 gives what=1.
		if (model.sex==0) {//女
			if (model.water<45) {
				msg.what=0;
			}else if (model.water>60) {
				msg.what=2;
			}else {
				msg.what=1;
			}
			float[] limit={45,60};
			data.putFloatArray("limit", limit);
		}else {
			// Any sex other than 0 uses 55 through 65 as the normal range.
			if (model.water<55) {
				msg.what=0;
			}else if (model.water>65) {
				msg.what=2;
			}else {
				msg.what=1;
			}
			float[] limit={55,65};
			data.putFloatArray("limit", limit);
		}
		// The text is chosen after classification, so both sexes share the three messages.
		switch (msg.what) {
		case 0:
			msg.obj="你身体的水分率偏低，这可能会造成新陈代谢障碍，严重时会造成虚脱，甚至有生命危险，建议你培养规律的饮食习惯并每天喝八杯水维持身体正常的水分率。";
			break;
		case 1:
			msg.obj="你身体的水分率在标准范围内，充足的水分可以帮助你更好消化食物并促进代谢排出毒素，请继续保持良好的饮食习惯和充足的饮水量。";
			break;
		case 2:
			msg.obj="你身体的水分率偏高，过量饮水可能会造成“水中毒”，导致人体盐分过度流失，危害身体健康，建议你培养规律的饮食习惯并每天喝八杯水保持身体正常的水分率。";
			break;
		default:
			break;
		}
		return msg;
	}

	public static final Message getBmiLimit(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// The limit array stores 27.9 as its third boundary, while the branches below use 28.0 as
		// the cut between 2 and 3.
		float[] limit={18.5F,23.9F,27.9F};
		data.putFloatArray("limit", limit);
		// 18.5 through 23.9 inclusive gives 1. Above 23.9 and below 28.0 gives 2, and 28.0 or more
		// gives 3. Example: BMI 27.95 gives what=2.
		if (model.bmi<18.5F) {//过低
			msg.what=0;
			msg.obj="根据BMI的计算结果，你的体重偏低，建议你向医生或营养师咨询，并开始改善饮食习惯和运动方式，增加体重";
		}else if (model.bmi>=18.5F&&model.bmi<=23.9F) {//正常
			msg.what=1;
			msg.obj="根据BMI的计算结果，你的体重正常，这对你的健康很重要，请继续保持良好的生活习惯并定期进行体检。";
		}else if (model.bmi>23.9F&&model.bmi<28.0F) {//偏高
			msg.what=2;
			msg.obj="根据BMI的计算结果，你的体重超标了，建议你开始改善饮食习惯和运动方式，减轻体重。";
		}else if (model.bmi>=28.0F) {//过高
			msg.what=3;
			msg.obj="根据BMI的计算结果，你的体重太高了，这需要你改变饮食习惯和体育锻炼方式，建议你去咨询医生或营养师，并在医生指导下开始改善饮食习惯和运动方式，减轻体重。";
		}
		return msg;
	}

	public static final Message getMetabolismLimit(BluetoothModel model){
		// No Bundle is attached here, so callers find no "limit" data on this result.
		Message msg=new Message();
		// edl is an age- and sex-specific factor times weight, minus the measured metabolism. A
		// positive edl means the measured value is below the expected one.
		float edl=0;
		// Ages under 18 match no band, so edl stays 0 and the result is what=0.
		if (model.sex==0) {
			if (model.age>=18&&model.age<=29) {
				edl=23.6F*model.weight-model.metabolism;
			}else if (model.age>29&&model.age<=39) {
				edl=21.7F*model.weight-model.metabolism;
			}else if (model.age>39) {
				edl=20.7F*model.weight-model.metabolism;
			}
		}else {
			if (model.age>=18&&model.age<=29) {
				edl=24.0F*model.weight-model.metabolism;
			}else if (model.age>29&&model.age<=39) {
				edl=22.3F*model.weight-model.metabolism;
			}else if (model.age>39) {
				edl=21.5F*model.weight-model.metabolism;
			}
		}
		// Here 0 means the target is met and 1 means too low. Example: sex 0, age 25, weight 50
		// gives 23.6 × 50 = 1180; a metabolism of 1200 gives edl = -20, so what=0.
		if (edl<=0) {
			msg.what=0;
			msg.obj="你的基础代谢率达标了，这对你的健康很重要，请继续保持健康的饮食和运动习惯。";
		}else if (edl>0) {
			msg.what=1;
			msg.obj="你的基础代谢率偏低，这可能会造成身体肥胖，影响身体健康，建议你医生咨询，并改善饮食和运动习惯。";
		}
		return msg;
	}
	/**
	 * 检测正常范围
	 * @return 0过低1正常2过高
	 */
	private static final int checkLimit(float value,float min,float max){
		// Both bounds are inclusive, so a value equal to min or max returns 1. Example:
		// checkLimit(46.5, 38.5, 46.5) returns 1.
		if (value<min) {
			return 0;
		}else if (value>max) {
			return 2;
		}else {
			return 1;
		}
	}

	/**
	 * 肌肉量
	 */
	public static final Message getMuscleLimit(BluetoothModel model){
		// Writes sex and height to standard output before classifying.
		System.out.println("sex========>>>>>"+model.sex);
		System.out.println("height========>>>>>"+model.height);
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// Only sex 1 takes this branch. Any other value, including 0, is classified with the
		// female ranges, whereas other methods test for sex 0 instead.
		if (model.sex==1) {//男
			// Height cut points are 160 and 170 here and 150 and 160 in the other branch, and a
			// height on a cut point uses the middle range. Example: male, height 170, muscle 50
			// gives checkLimit(50, 44.2, 52.2) = 1.
			if (model.height<160) {
				msg.what=checkLimit(model.muscle, 38.5f, 46.5f);
				float[] limit={38.5f,46.5f};
				data.putFloatArray("limit", limit);
			}else if (model.height>170) {
				msg.what=checkLimit(model.muscle, 49.4f, 59.4f);
				float[] limit={49.4f,59.4f};
				data.putFloatArray("limit", limit);
			}else {
				msg.what=checkLimit(model.muscle, 44.2f, 52.2f);
				float[] limit={44.2f,52.2f};
				data.putFloatArray("limit", limit);
			}
		}else {//女
			if (model.height<150) {
				msg.what=checkLimit(model.muscle, 29.1f, 34.7f);
				float[] limit={29.1f,34.7f};
				data.putFloatArray("limit", limit);
			}else if (model.height>160) {
				msg.what=checkLimit(model.muscle, 36.5f, 42.5f);
				float[] limit={36.5f,42.5f};
				data.putFloatArray("limit", limit);
			}else {
				msg.what=checkLimit(model.muscle, 32.9f, 37.5f);
				float[] limit={32.9f,37.5f};
				data.putFloatArray("limit", limit);
			}
		}
		// checkLimit only returns 0, 1 or 2, so the final else covers what==2.
		if (msg.what==0) {
			msg.obj="你的肌肉量偏低，增加肌肉量可以更快的消耗热量，健康地减掉多余脂肪并减轻体重，建议你开始改善饮食习惯和运动方式。";
		}else if (msg.what==1) {
			msg.obj="你的肌肉量在标准范围内，请继续保持良好的生活习惯并定期进行体检。";
		}else {
			msg.obj="你的肌肉量充足，增加肌肉量可以更快的消耗热量，健康地减掉多余脂肪并减轻体重，请继续保持健康的饮食和运动习惯。";
		}
		return msg;
	}

	public static final Message getPulseLimit(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// 60 through 100 inclusive is normal (1), below is 0 and above is 2. Example: heartRate
		// 100 gives 1.
		float[]limit={60,100};
		data.putFloatArray("limit", limit);
		if (model.heartRate<60) {
			msg.what=0;
			msg.obj="你的脉搏过缓，若伴有有心悸、气短、头晕和乏力等现象，建议你前往医院进行检查，并向医生咨询检查结果。";
		}else if (model.heartRate>100) {
			msg.what=2;
			msg.obj="你的脉搏过快，若你有持续性脉搏过快现象，建议你立即向医生咨询病因，并及早针对病因进行治疗。";
		}else {
			msg.what=1;
			msg.obj="你的脉搏正常，请继续保持良好的生活习惯并定期进行脉搏检查！";
		}
		return msg;
	}
	/**
	 * 血压高值
	 * @param model
	 * @return
	 */
	public static final Message getHighBloodPressure(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// The nested checks climb through the cut points. 90 or less gives 0, above 90 and below
		// 130 gives 1, and each further cut (140, 160, 180) raises what by one, so 180 or more
		// gives 5. Only the lowest cut is inclusive on the low side. Example: 135 gives what=2.
		if (model.bloodpressuresystolic<=90) {
			msg.what=0;
			msg.obj="你的血压值偏低，这会对你的健康造成很糟糕的影响，建议你进行一次血压检查，向医生咨询检查结果，并在医生的指导下开始调节血压。";
		}else {
			if (model.bloodpressuresystolic<130) {
				msg.what=1;
				msg.obj="你的血压很正常，每六个月检查一次血压是很重要的，请定期检查你的血压。";
			}else {
				if (model.bloodpressuresystolic<140) {
					msg.what=2;
					msg.obj="你的血压值虽然正常，但是有患高血压的风险，建议你去医院进行一次血压检查，并向医生咨询检查结果。";
				}else {
					if (model.bloodpressuresystolic<160) {
						msg.what=3;
						msg.obj="你的血压值偏高，这会对你的健康造成不良影响，建议你进行一次血压检查，并向医生咨询检查结果。";
					}else {
						if (model.bloodpressuresystolic<180) {
							msg.what=4;
							msg.obj="你的血压值过高了，这会对你的健康造成很糟糕的影响，建议你进行一次血压检查，向医生咨询检查结果，并在医生的指导下开始降压行动。";
						}else {
							msg.what=5;
							msg.obj="你的血压值太高了，这会对你的健康造成很糟糕的影响，建议你立即进行一次血压复检，向医生咨询检查结果。";
						}
					}
				}
			}
		}
		// These are the same five cut points used above, in ascending order.
		float[]limit={90,130,140,160,180};
		data.putFloatArray("limit", limit);
		return msg;
	}
	/**
	 * 血压低值
	 * @param model
	 * @return
	 */
	public static final Message getLowBloodPressure(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// This has the same structure as the systolic method, with cut points 60, 85, 90, 100 and
		// 110. Example: a diastolic reading of 95 gives what=3.
		if (model.bloodpressurediastolic<=60) {
			msg.what=0;
			msg.obj="你的血压值偏低，这会对你的健康造成很糟糕的影响，建议你进行一次血压检查，向医生咨询检查结果，并在医生的指导下开始调节血压。";
		}else {
			if (model.bloodpressurediastolic<85) {
				msg.what=1;
				msg.obj="你的血压很正常，每六个月检查一次血压是很重要的，请定期检查你的血压。";
			}else {
				if (model.bloodpressurediastolic<90) {
					msg.what=2;
					msg.obj="你的血压值虽然正常，但是有患高血压的风险，建议你去医院进行一次血压检查，并向医生咨询检查结果。";
				}else {
					if (model.bloodpressurediastolic<100) {
						msg.what=3;
						msg.obj="你的血压值偏高，这会对你的健康造成不良影响，建议你进行一次血压检查，并向医生咨询检查结果。";
					}else {
						if (model.bloodpressurediastolic<110) {
							msg.what=4;
							msg.obj="你的血压值过高了，这会对你的健康造成很糟糕的影响，建议你进行一次血压检查，向医生咨询检查结果，并在医生的指导下开始降压行动。";
						}else {
							msg.what=5;
							msg.obj="你的血压值太高了，这会对你的健康造成很糟糕的影响，建议你立即进行一次血压复检，向医生咨询检查结果。";
						}
					}
				}
			}
		}
		float[]limit={60,85,90,100,110};
		data.putFloatArray("limit", limit);
		return msg;
	}
	public static final Message getBloodPressure(BluetoothModel model){
		Message msg=new Message();
		// The Bundle stays empty here; no limit array is stored.
		Bundle data=new Bundle();
		msg.setData(data);
		// A low reading on either side wins first, so 85/120 gives 0. Above that, a level applies
		// only when both readings are under its cuts, so the higher of the two readings decides.
		// Example: 125/92 fails the <85 and <90 diastolic checks and passes <160 and <100, giving
		// what=3.
		if (model.bloodpressuresystolic<=90||model.bloodpressurediastolic<=60) {
			msg.what=0;
			msg.obj="你的血压值偏低，这会对你的健康造成很糟糕的影响，建议你进行一次血压检查，向医生咨询检查结果，并在医生的指导下开始调节血压。";
		}else {
			if (model.bloodpressuresystolic<130&&model.bloodpressurediastolic<85) {
				msg.what=1;
				msg.obj="你的血压很正常，每六个月检查一次血压是很重要的，请定期检查你的血压。";
			}else {
				if (model.bloodpressuresystolic<140&&model.bloodpressurediastolic<90) {
					msg.what=2;
					msg.obj="你的血压值虽然正常，但是有患高血压的风险，建议你去医院进行一次血压检查，并向医生咨询检查结果。";
				}else {
					if (model.bloodpressuresystolic<160&&model.bloodpressurediastolic<100) {
						msg.what=3;
						msg.obj="你的血压值偏高，这会对你的健康造成不良影响，建议你进行一次血压检查，并向医生咨询检查结果。";
					}else {
						if (model.bloodpressuresystolic<180&&model.bloodpressurediastolic<110) {
							msg.what=4;
							msg.obj="你的血压值过高了，这会对你的健康造成很糟糕的影响，建议你进行一次血压检查，向医生咨询检查结果，并在医生的指导下开始降压行动。";
						}else {
							msg.what=5;
							msg.obj="你的血压值太高了，这会对你的健康造成很糟糕的影响，建议你立即进行一次血压复检，向医生咨询检查结果。";
						}
					}
				}
			}
		}
		return msg;
	}
	/**
	 * 血糖
	 * @param model
	 * @return
	 */
	public static final Message getBloodSugarLimit(int type,BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// Type 0 uses a three-level scale where 0 is normal. Any other type uses a six-level
		// fasting scale where 2 is normal, so the same what value means different things depending
		// on type.
		if (type==0) {
			// Example: blood 11.1 gives 1, since the middle range includes both 7.8 and 11.1,
			// while 11.2 gives 2.
			if (model.blood<7.8) {//正常
				msg.what=0;
				msg.obj="你的血糖很正常，每六个月检查一次空腹血糖是很重要的，请定期检查你的空腹血糖。";
			}else if (model.blood>=7.8&&model.blood<=11.1) {
				msg.obj="你血糖偏高，有患上糖尿病的风险，建议去医院进行血常规检查，并向医生咨询检查结果。";
				msg.what=1;
			}else {//过高，去医院进行检查，并在医生指导下降糖行动
				msg.obj="你的血糖太高了，如果你患了糖尿病，每六个月检查一次血常规是很重要的，建议你去医院进行血常规检查，向医生咨询检查结果，并在医生指导下进行降糖行动。";
				msg.what=2;
			}
			float[]limit={7.8f,11.1f};
			data.putFloatArray("limit", limit);
		}else {
			// Each range includes its lower bound and excludes its upper one. Example: blood 6.5
			// falls in 6.1 up to 6.9, so what=3, and 11.0 or more gives 5.
			if (model.blood<2.8) {
				//过低
				msg.what=0;
				msg.obj="你的空腹血糖太低了，这会对你的健康造成影响，严重时甚至会危及生命，建议你向医生咨询检查结果，并在医生指导下进行治疗。";
			}else if (model.blood>=2.8&&model.blood<3.9) {
				//偏低
				msg.what=1;
				msg.obj="你的空腹血糖偏低了，这会对你的健康造成影响，严重时甚至会出现昏迷现象，建议你向医生咨询检查结果，并在医生指导下进行调节。";
			}else if (model.blood>=3.9&&model.blood<6.1) {
				msg.what=2;
				//正常
				msg.obj="你的空腹血糖很正常，每六个月检查一次空腹血糖是很重要的，请定期检查你的空腹血糖。";
			}else if (model.blood>=6.1&&model.blood<6.9) {
				//正常上限的可能
				msg.what=3;
				msg.obj="你空腹血糖可能受损，有患上糖尿病的风险，建议去医院进行血常规检查，并向医生咨询检查结果。";
			}else if (model.blood>=6.9&&model.blood<11.0) {
				//偏高
				msg.what=4;
				msg.obj="你的空腹血糖偏高，有患上糖尿病的风险，建议去医院进行血常规检查，并向医生咨询检查结果。";
			}else {
				//过高
				msg.what=5;
				msg.obj="你的空腹血糖太高了，如果你患了糖尿病，每六个月检查一次血常规是很重要的，建议你去医院进行血常规检查，向医生咨询检查结果，并在医生指导下进行降糖行动。";
			}
			float[]limit={2.8f,3.9f,6.1f,6.9f,11.0f};
			data.putFloatArray("limit", limit);
		}
		return msg;
	}
	/**
	 * 血氧范围
	 *
	 * @param model
	 * @return
	 */
	public static final Message getOxygenLimit(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// A single boundary: 94 or more gives 1, anything lower gives 0.
		float[] limit={94};
		data.putFloatArray("limit", limit);
		if (model.HO2>=94) {
			msg.what=1;
			msg.obj="你的血氧饱和度达标了，这对你的健康很重要，请继续保持健康的饮食和运动习惯。";
		}else {
			msg.what=0;
			msg.obj="你的血氧饱和度不足，可能会造成头晕、无力、呕吐等症状，严重时甚至会危及生命，建议你前往医院进行身体检查，向医生咨询检查结果，并改善饮食和运动习惯。";
		}
		return msg;
	}

	public static final Message getHeartLimit(BluetoothModel model){
		Message msg=new Message();
		Bundle data=new Bundle();
		msg.setData(data);
		// This reads the same heartRate field as getPulseLimit but splits it into five categories.
		// Example: heartRate 100 gives 2 and 120 gives 3.
		if (model.heartRate<40) {//过缓
			msg.what=0;
			msg.obj="你的心率过缓，若你经常有心悸、气短、头晕和乏力等现象，建议你立即前往医院进行检查，并向医生咨询检查结果。";
		}else if (model.heartRate>=40&&model.heartRate<=59) {//偏慢
			msg.what=1;
			msg.obj="你的心率偏慢，这在长期从事重体力劳动者和运动员中属于正常现象，请保持健康的生活习惯并定期进行心率检查。";
		}else if (model.heartRate>=60&&model.heartRate<=100) {//正常
			msg.what=2;
			msg.obj="你的心率正常，这对你的健康很重要，请继续保持良好的生活习惯并定期进行心率检查。";
		}else if (model.heartRate>=101&&model.heartRate<=159) {//偏快
			msg.what=3;
			msg.obj="你的心率偏快，请避免在以下情况测量：运动,情绪紧张,激动,饮酒,喝浓茶或咖啡,沐浴。若你的测量方式正确，有一定概率是由感染,发热,贫血,低氧血症,心功能不全等病症引起的，建议你向医生咨询检查结果，并在医生指导下改善运动和饮食习惯。";
		}else {//过快
			msg.what=4;
			msg.obj="你的心率太快了，请避免在以下情况测量：运动,情绪紧张,激动,饮酒,喝浓茶或咖啡,沐浴。若你的测量方式正确，且有持续性心率过速，建议你立即向医生咨询病因，并及早针对病因进行治疗。";
		}
		// The stored values mark the edges of the categories, from the slow cut at 40 up to 159,
		// the top of the fast band.
		float [] limit={40,59,100,159};
		data.putFloatArray("limit", limit);
		return msg;
	}
}

/*
 * Turns raw accelerometer samples into step events for the registered StepListener objects. Each
 * sample is reduced to its vector magnitude and averaged over 100 ms windows. Peak-to-trough
 * swings between direction reversals are then taken as step candidates when they exceed the
 * sensitivity and match the previous swing. onStep buffers the first sampeCount candidates as a
 * calibration sample. Afterwards it reports each candidate whose swing lies in (0.35, 2) times the
 * running average swing, and it recalibrates when too many candidates fall outside that band.
 * Calibration progress, the running average and the move/no-move state are all shared fields
 * updated under the instance lock.
 */
package com.privano.ch.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 步数检测类(核心类)
 */
public class StepDetector implements SensorEventListener
{
	private static final String TAG = "chenai";
	private static float HIGH_SCALE = 2f;//最高绝对值范围系数
	private static float LOW_SCALE = 0.35f;//最低绝对值范围系数
	private static final long NO_MOVE_DELAY = 1000 * 60 * 2;//2分钟
	/**
	 * The minimum peak-to-trough swing of the acceleration magnitude, in the sensor's units
	 * (m/s²), before a reversal is considered a step candidate.
	 */
	private float mLimit = 10;
	/**
	 * The arrays are sized 6, but only index 0 is used, because a single magnitude is tracked.
	 */
	private float mLastValues[] = new float[3 * 2];
	private float mLastDirections[] = new float[3 * 2];
	/**
	 * Row 0 holds the last minimum and row 1 the last maximum, so their difference is the latest
	 * swing.
	 */
	private float mLastExtremes[][] = { new float[3 * 2], new float[3 * 2] };
	private float mLastDiff[] = new float[3 * 2];
	private int mLastMatch = -1;

	private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();
	private LinkedList<Float> mAvgValues = new LinkedList<Float>();
	private long timestamp;
	private long oldTime;

	private float mAvgDiff;
	private long mNoMoveTime;
	private int mStepCount;
	private boolean isMove;//是否移动（开始移动后走）
	private long oldTime1;
	private int totalStep;
	/**
	 * Candidates buffered before steps are reported one by one. It starts at 14 and is set to 3 or
	 * 8 on recalibration.
	 */
	private int sampeCount = 14;
	private int anomalyCount;
	private LinkedList<Float> samplelist = new LinkedList<Float>();
	private ArrayList<Float> sampleErrorList = new ArrayList<Float>();

	public void setSensitivity(float sensitivity)
	{
		mLimit = sensitivity;
	}

	/**
	 * 添加步数监听器
	 * @param sl
	 */
	public void addStepListener(StepListener sl)
	{
		mStepListeners.add(sl);
	}

	/**
	 * 检查方向
	 * @param cur
	 * @param last
	 * @return 1表示往上走....-1表示往下走
	 */
	private int checkDir(float cur, float last)
	{
		// Changes of 0.9 or less count as no direction, which filters small jitter around a peak.
		return Math.abs(cur - last) > 0.9f ? (cur > last ? 1 : -1) : 0;
	}

	/**
	 * 识别出非正常数据较多的话，重新采样
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		Sensor sensor = event.sensor;
		synchronized (this)
		{
			// More than 2 s since the last candidate ends the current walk. Buffered out-of-band
			// swings are rechecked and counted, candidates in samplelist are dropped uncounted,
			// and calibration restarts with 14 samples.
			if (oldTime != 0 && System.currentTimeMillis() - oldTime > 2000)
			{
				checkSampleOK(sampleErrorList);
				samplelist.clear();
				sampleErrorList.clear();
				Log.e(TAG, "超过2000毫秒");
				sampeCount = 14;
				resetStep();
				oldTime = 0;
			}
			boolean isAccel = false;
			if (sensor.getType() == Sensor.TYPE_ORIENTATION)
			{
			} else if (sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				isAccel = true;
			}
			if (isAccel)
			{
				float vSum = 0;
				for (int i = 0; i < 3; i++)
				{
					final float v = event.values[i];
					vSum += v * v;
				}
				float value = (float) Math.sqrt(vSum);
				long avg = 100l;
				// Events inside the 100 ms window are only queued. The first event after it uses
				// the mean of the queued magnitudes instead of its own, so at most about ten
				// values per second reach the detector.
				if (System.currentTimeMillis() - timestamp < avg && timestamp != 0)
				{
					mAvgValues.add(value);
					return;
				} else if (!mAvgValues.isEmpty())
				{
					float vsum = 0;
					for (Float f : mAvgValues)
					{
						vsum += f;
					}
					value = vsum / mAvgValues.size();
					mAvgValues.clear();
				}
				timestamp = System.currentTimeMillis();

				int j = 0;
				int direction = checkDir(value, mLastValues[j]);
				if (direction != 0 && direction == -mLastDirections[j])
				{
					// Direction changed
					int extType = (direction > 0 ? 0 : 1); // minumum or maximum?
					// If the value now rises, the previous value was a minimum (row 0); if it
					// falls, it was a maximum (row 1).
					mLastExtremes[extType][j] = mLastValues[j]; //记录每次方向变化时的值
					float diff = Math.abs(mLastExtremes[extType][j] - mLastExtremes[1 - extType][j]);
					// Swings at or below mLimit are not steps, but they still become mLastDiff
					// below.
					if (diff > mLimit)
					{
						// Reversals within 200 ms of the last step are ignored. This return also
						// skips updating mLastDiff and the last direction and value, so the next
						// sample is compared with the older turning point.
						if (System.currentTimeMillis() - oldTime1 < 200 && oldTime1 != 0)
						{
							return;
						}
						// The swing must be between two thirds and three times the previous one.
						// For example, with a previous swing of 12, a swing of 15 passes (15 > 8
						// and 12 > 5), but 40 fails (12 is not > 13.3). It also must not follow a
						// match of the opposite extreme.
						boolean isAlmostAsLargeAsPrevious = diff > mLastDiff[j] * 2 / 3;
						boolean isPreviousLargeEnough = mLastDiff[j] > (diff / 3);
						boolean isNotContra = (mLastMatch != 1 - extType);

						if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra)
						{
							oldTime1 = System.currentTimeMillis();
							onStep(value, diff);
							mLastMatch = extType;
						} else
						{
							mLastMatch = -1;
						}
					}
					mLastDiff[j] = diff;
				}
				if (direction != 0)
				{
					mLastDirections[j] = direction;
					mLastValues[j] = value;
				}
			}
			// Checked only when a sensor event arrives and is not swallowed by the 100 ms window:
			// two minutes after the last counted-phase candidate, listeners get onNoMove.
			if (isMove && System.currentTimeMillis() - mNoMoveTime > NO_MOVE_DELAY)
			{
				isMove = false;
				Log.e(TAG, "静止走步");
				for (StepListener stepListener : mStepListeners)
				{
					stepListener.onNoMove();
				}
			}
		}
	}

	/**
	 * 有可能采样的数据，走几步就触发了加速度传感器而且是符合的步伐数据再报给界面
	 */
	private void onStep(float value, float diff)
	{
		oldTime = System.currentTimeMillis();
		// mStepCount passes sampeCount only after the equal case below has settled a calibration,
		// so this branch is the counting phase.
		if (mStepCount > sampeCount)
		{
			mNoMoveTime = oldTime;
			if (!isMove)
			{
				Log.e(TAG, "开始走步");
				isMove = true;
				for (StepListener stepListener : mStepListeners)
				{
					stepListener.onMove();
				}
			}

			// For example, with mAvgDiff 20, swings between 7 and 40 are counted.
			if (checkValueOK(diff))
			{
				Log.d(TAG, "步数值：" + totalStep + "      略过步数：" + (anomalyCount + 1) + "    值：" + value + "   阀值：" + diff + printAvg());
				totalStep++;
				for (StepListener stepListener : mStepListeners)
				{
					stepListener.onStep(1);
				}
				sampleErrorList.clear();
				anomalyCount = 0;

				// Each accepted swing pulls the average halfway toward itself, so recent steps
				// weigh most.
				if (mAvgDiff != 0)
				{
					mAvgDiff = (mAvgDiff + diff) / 2;
				} else
				{
					mAvgDiff = diff;
				}

			} else //错误项
			{
				anomalyCount++;
				sampleErrorList.add(diff);
				Log.e(TAG, "步数值：" + totalStep + "    值：" + value + "   阀值：" + diff + printAvg());
				// Seven out-of-band candidates in a row restart calibration with only 3 samples.
				// Steps already reported stay counted.
				if (anomalyCount > 6)//连续7步数值不是步数类的则重新采样
				{
					anomalyCount = 0;
					sampeCount = 3;
					Log.d(TAG, "====重新采样====");
					resetStep();
				}
			}

		} else if (mStepCount < sampeCount)
		{

			// During calibration the average is updated before the check, so the first swing sets
			// mAvgDiff to itself and always passes.
			if (mAvgDiff != 0)
			{
				mAvgDiff = (mAvgDiff + diff) / 2;
			} else
			{
				mAvgDiff = diff;
			}
			if (!checkValueOK(diff))
			{
				Log.e(TAG, "不符合条件");
				return;
			}

			mStepCount++;
			samplelist.add(diff);
			Log.d(TAG, "步数值：" + totalStep + "      略过步数：" + mStepCount + "    值：" + value + "   阀值：" + diff + printAvg());

		} else //刚好达到采样步数，结算一波采样
		{

			mStepCount++;
			samplelist.add(diff);
			// The buffered sample is only reported here, all at once. If fewer than half of its
			// swings fit the final average (for example, fewer than 7 of 15), calibration restarts
			// with 8 samples.
			int tempStep = checkSampleOK(samplelist);
			checkSampleOK(sampleErrorList);
			samplelist.clear();
			sampleErrorList.clear();

			if (tempStep < mStepCount / 2)
			{
				Log.d(TAG, "====重新采样====");
				sampeCount = 8;
				resetStep();
			}
		}
	}

	/**
	 * 检查采样有多少步不是非正常步数值的
	 * 注：均值数据可能允许偏移程度
	 * @param samplelist
	 */
	private int checkSampleOK(List<Float> samplelist)
	{
		// Counts the entries inside the current band, adds them to totalStep, reports them as one
		// batch and empties the given list.
		int tempStep = 0;
		for (float value : samplelist)
		{

			if (checkValueOK(value))
			{
				tempStep++;
			}
		}
		samplelist.clear();
		Log.e(TAG, "加上" + tempStep + "步");
		totalStep += tempStep;
		if (tempStep != 0)
		{
			for (StepListener stepListener : mStepListeners)
			{
				stepListener.onStep(tempStep);
			}
		}
		return tempStep;
	}

	private String printAvg()
	{
		return "(" + mAvgDiff * LOW_SCALE + "      " + mAvgDiff * HIGH_SCALE + ")";
	}

	private boolean checkValueOK(float diff)
	{
		return diff > mAvgDiff * LOW_SCALE && diff < mAvgDiff * HIGH_SCALE;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/**
	 * Clearing mAvgDiff makes the next swing seed a fresh average, and clearing mStepCount sends
	 * candidates back into calibration.
	 */
	private void resetStep()
	{
		mAvgDiff = 0;
		mStepCount = 0;
	}
}

/*
 * Base for fragments that are handed a TaskInfo through setTaskInfo.
 */
package com.privano.ch.order;

import com.privano.ch.BaseFragment;
import com.privano.ch.mode.TaskInfo;

public abstract class TaskFragment extends BaseFragment{
	public abstract void setTaskInfo(TaskInfo taskInfo);
}

package listener;

import com.welvidor.natives.ivp.chatroom.entity.GoddnessMissionBean;

/**
 * 女神使命接口
 */
public interface GoddessMissionListener {
	/**
	 * 更新任务
	 * @param taskId 任务id
	 * @param isComplete 是否完成
     *@param userData 数据        */
	void onMissionUpdated(int taskId, int isComplete, GoddnessMissionBean userData);
	/**
	 * 任务进度
	 * @param taskId 任务id
	 * @param progress 进度*/
	void onMissionProgress(int taskId, int progress);
}

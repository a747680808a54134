package zenmeza.qpos.Controller;

/**
 * 通道层事件回调：通信对象把状态、收发数据等事件交给 POSManage 投递到回调线程
 */
public interface Event {
	/**
	 * @param what 事件类型（3073 状态，3074 发送数据，3075 接收数据 ...）
	 * @param obj  事件内容
	 */
	void setEvent(int what, Object obj);
}

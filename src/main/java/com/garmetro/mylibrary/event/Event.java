package com.garmetro.mylibrary.event;

/**
 * 事件实体类
 *
 */
public class Event {
    
    /**
     * 事件代码，用于标识不同类型的事件
     */
    int code;
    
    /**
     * 事件携带的数据
     */
    Object data;
    
    /**
     * 创建空数据的事件
     * 
     * @param code 事件代码
     * @return Event 实例
     */
    public static Event createEmpty(int code) {
        // Empty events carry "" rather than null, so getData() on them never returns null.
        return new Event(code, "");
    }
    
    /**
     * 创建带数据的事件
     * 
     * @param code 事件代码
     * @param object 事件数据
     * @return Event 实例
     */
    public static Event create(int code, Object object) {
        return new Event(code, object);
    }
    
    /**
     * 私有构造函数
     * 
     * @param code 事件代码
     * @param object 事件数据
     */
    private Event(int code, Object object) {
        // Instances come only from the two factories, but the fields are package-private and can
        // be changed from this package.
        this.code = code;
        this.data = object;
    }

    /**
     * 获取事件代码
     * 
     * @return 事件代码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取事件数据
     * 
     * @return 事件数据
     */
    public Object getData() {
        return data;
    }
}

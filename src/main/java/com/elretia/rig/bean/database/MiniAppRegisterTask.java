/*
 * Records a task registered by a mini app: which mini app, a task type code, the app's id, product
 * and tenant codes, an interval and four free-form string arguments. TASK_TYPE_CODE_LOCATION is
 * the one type code defined here. Every field is mutable through its setter.
 */
package com.elretia.rig.bean.database;

/**
 * 小程序注册的task。
 */

public class MiniAppRegisterTask {
    /**
     * id
     */
    private Long id;

    /**
     * 小程序的id
     */
    private String miniAppId;

    /**
     * 任务的类型码。
     */
    private String taskTypeCode;

    /**
     * 小程序的应用id。
     */
    private String appId;

    /**
     * 小程序的产品码。
     */
    private String appProductCode;

    /**
     * 小程序的租户码。
     */
    private String appTenantCode;

    /**
     * 任务间隔。
     */
    private Long interval;

    /**
     * 参数。
     */
    private String arg0;

    /**
     * 参数。
     */
    private String arg1;

    /**
     * 参数。
     */
    private String arg2;

    /**
     * 参数。
     */
    private String arg3;

    /**
     * 任务的类型码：位置上报。
     */
    public static final String TASK_TYPE_CODE_LOCATION = "location";

    /**
     * Assigns all eleven values in parameter order with no checks; arg0 to arg3 are four
     * positional Strings at the end, so passing them in another order still compiles and stores
     * them under the wrong names.
     */
    public MiniAppRegisterTask(Long id, String miniAppId, String taskTypeCode,
                               String appId, String appProductCode, String appTenantCode,
                               Long interval, String arg0, String arg1, String arg2,
                               String arg3) {
        this.id = id;
        this.miniAppId = miniAppId;
        this.taskTypeCode = taskTypeCode;
        this.appId = appId;
        this.appProductCode = appProductCode;
        this.appTenantCode = appTenantCode;
        this.interval = interval;
        this.arg0 = arg0;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    /**
     * Leaves every field null, including the boxed id and interval.
     */
    public MiniAppRegisterTask() {
    }

    /**
     * The id is a boxed Long, so it stays null until it is set.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMiniAppId() {
        return miniAppId;
    }

    public void setMiniAppId(String miniAppId) {
        this.miniAppId = miniAppId;
    }

    /**
     * Holds a type code such as TASK_TYPE_CODE_LOCATION; the setter accepts any string, including
     * null.
     */
    public String getTaskTypeCode() {
        return taskTypeCode;
    }

    public void setTaskTypeCode(String taskTypeCode) {
        this.taskTypeCode = taskTypeCode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppProductCode() {
        return appProductCode;
    }

    public void setAppProductCode(String appProductCode) {
        this.appProductCode = appProductCode;
    }

    public String getAppTenantCode() {
        return appTenantCode;
    }

    public void setAppTenantCode(String appTenantCode) {
        this.appTenantCode = appTenantCode;
    }

    /**
     * Boxed Long that may be null; unboxing it to a long without a check throws
     * NullPointerException.
     */
    public Long getInterval() {
        return interval;
    }

    public void setInterval(Long interval) {
        this.interval = interval;
    }

    /**
     * This class gives no fixed meaning to arg0 through arg3; each getter returns whatever string
     * was last set, or null.
     */
    public String getArg0() {
        return arg0;
    }

    public void setArg0(String arg0) {
        this.arg0 = arg0;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }
}

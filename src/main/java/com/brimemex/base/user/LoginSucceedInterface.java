package com.brimemex.base.user;

/**
 * 标记接口：登录成功后，AppManager.finishSubActivity 以此接口为参数处理相关页面。
 */
public interface LoginSucceedInterface {

}

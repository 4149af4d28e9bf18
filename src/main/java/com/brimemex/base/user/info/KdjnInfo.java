package com.brimemex.base.user.info;

/**
 * getMyKdjnRequest 的返回；树中无人读取其字段
 */
public class KdjnInfo {
}

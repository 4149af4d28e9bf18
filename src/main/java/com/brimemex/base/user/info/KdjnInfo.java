package com.brimemex.base.user.info;

/**
 * getMyKdjnRequest 的返回
 */
public class KdjnInfo {
}
